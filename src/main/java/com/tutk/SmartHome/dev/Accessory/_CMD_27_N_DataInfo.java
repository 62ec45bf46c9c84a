/*
 * Builds the six-byte record for one function query. Byte 0 holds the low 8 bits of AID, Type goes
 * in from byte 1 as converted by Packet.intToByteArray_Little, and byte 5 holds the low 8 bits of
 * FunctionCode.
 */
package com.tutk.SmartHome.dev.Accessory;

import com.tutk.IOTC.Packet;

public class _CMD_27_N_DataInfo extends Object{
	public int AID;
	public int Type;
	public int FunctionCode;
	public _CMD_27_N_DataInfo()
	{
		
	}
	public _CMD_27_N_DataInfo(int aid,int _Type,int FunctionCode)
	{
		this.AID=aid;
		this.Type=_Type;
		this.FunctionCode=FunctionCode;
	}
	public byte[] toByteArray()
	{
		byte[] res=new byte[6];
		res[0] = (byte) AID;
		byte inttmp []= Packet.intToByteArray_Little(Type);
		
		System.arraycopy(inttmp, 0, res, 1, inttmp.length);
		
		res[5]=(byte) FunctionCode;
		return res;
	}
}
