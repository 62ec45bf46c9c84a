/*
 * Holds one device's record, filled from a fixed 276-byte little-endian block, and carries it
 * between Android components as a Parcelable. The constructor runs reset so every field starts at
 * a known default, and valueOf then overwrites the fields in wire order from a byte array.
 * writeToParcel and the private Parcel constructor copy the same fields in their own parcel-only
 * order, so the two must stay in step field for field.
 */
package com.tutk.SmartHome.cmdtype;

import android.os.Parcel;
import android.os.Parcelable;

import com.tutk.SmartHome.dev.ClassCode;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SIOTCDEVINFO implements Parcelable{
   
	//原生UID
	public String uid;                                                         		//24 bytes.
	
    //设备IP
	public String ip;                 	//16 bytes.  
	//设备port
	public short port;                    //2 bytes.
	
    //设备的类型
	public ClassCode dev_class_code;           			//2 bytes,listed as CLASS_CODE.

    /**
     * Decoded from the whole fixed-width field, so trailing zero bytes stay in the String as
     * U+0000 characters; the same holds for uid, ip and the three password fields.
     */
    public String dev_product_name; //128 bytes.
    
    //是否存在于设备列表中
    public boolean bAlreadyInDevList;                     //4 bytes.

    
    //密码验证
    
    //输入的哪个密码
    public String dev_password;                       //32 bytes.
    //密码验证结果
    public short dev_pass_response;                 //2 bytes.
    
    //修改密码
    public String dev_oldpassword;                    //32 bytes.
    public String dev_newpassword;                    //32 bytes.
    //修改密码结果
    public short dev_change_pass_response;
    
    //设置wifi结果
    public int dev_new_set_wifi_response;
    
    public SIOTCDEVINFO()
    {
        reset();
    }
	
    public void reset()
    {
        this.uid = "";
        this.ip = "";
        this.port = 0;
        this.dev_class_code = ClassCode.UNKNOWN;
        this.dev_product_name = "";
        this.bAlreadyInDevList = false;
        
        this.dev_password = "";
        // valueOf can never produce -1, because it reads one unsigned byte (0..255) into this
        // field.
        this.dev_pass_response = -1;
        
        this.dev_oldpassword = "";
        this.dev_newpassword = "";
        this.dev_change_pass_response = 0;
        
        this.dev_new_set_wifi_response = 0;
    }
    
    /**
     * Fields are consumed back to back from o; if fewer than 276 bytes remain, arraycopy or an
     * index throws IndexOutOfBoundsException, which is not caught here, and fields already
     * assigned keep their new values.
     */
    public void valueOf(byte[] b, int o, int l)
    {
    	
    	int offset = o;
    	try {
        	//原生UID
			byte[] uid_b = new byte[24];
	        System.arraycopy(b, offset, uid_b, 0, 24);
	        offset += 24;
	        this.uid = new String(uid_b,"UTF-8");

	        // device's ip
	        uid_b = new byte[16];
	        System.arraycopy(b, offset, uid_b, 0, 16);
	        offset += 16;
	        this.ip = new String(uid_b,"UTF-8");
	        
	        //设备port
	        this.port =  (short)(( b[offset + 0] & 0xFF | (( b[offset + 1]) << 8)) & 0xFFFF);
	        offset += 2;
	        
	        //设备类型
	        this.dev_class_code = ClassCode.map( (short)( ( b[offset + 0] & 0xFF | (( b[offset + 1]) << 8))  & 0xFFFF) );  //class code.
	        offset += 2;
	        
	        //设备名称
	        uid_b = new byte[128];
	        System.arraycopy(b, offset, uid_b, 0, 128);
	        offset += 128;
	        this.dev_product_name=new String(uid_b,"UTF-8");
	        //bAlreadyInDevList, 4 bytes little endian.
	        uid_b = new byte[4];
	        System.arraycopy(b, offset, uid_b, 0, 4);
	        offset += 4;
	        ByteBuffer wrapped = ByteBuffer.wrap(uid_b).order(ByteOrder.LITTLE_ENDIAN); 
	        // Any nonzero 32-bit value counts as true, e.g. 01 00 00 00.
	        this.bAlreadyInDevList = (wrapped.getInt() != 0 ? true : false);

	        //密码验证;
	        //密码
            uid_b = new byte[32];
            System.arraycopy(b, offset, uid_b, 0, 32);
            offset += 32;
            this.dev_password=new String(uid_b,"UTF-8");
	        //验证结果
	        this.dev_pass_response = (short)(b[offset + 0] & 0xFF & 0xFFFF);    //密码验证返信
	        offset += 2;	
	        
	        //修改密码
	        uid_b = new byte[32];
            System.arraycopy(b, offset, uid_b, 0, 32);
            offset += 32;
            this.dev_oldpassword=new String(uid_b,"UTF-8");
            
            uid_b = new byte[32];
            System.arraycopy(b, offset, uid_b, 0, 32);
            offset += 32;
            this.dev_newpassword=new String(uid_b,"UTF-8");
	        
	        // This response is a single byte wide, so the offset moves by 1, from o + 274 to o +
	        // 275.
	        this.dev_change_pass_response = (short)(b[offset + 0] & 0xFF & 0xFFFF);    //密码修改返信
	        offset += 1;
	        
	        //设置wifi
	        this.dev_new_set_wifi_response = (b[offset + 0] & 0xFF );    //设置wifi返信
        } catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this handler is not expected to run.
			e.printStackTrace();
		}
    }
    
    /**
     * Reads in exactly the order writeToParcel writes; the shorts travel as ints and are narrowed
     * back, and the class code is rebuilt from its number.
     */
    private SIOTCDEVINFO(Parcel in)
    {
        this.uid = in.readString();
        this.ip = in.readString();
        this.port = (short) in.readInt();
		this.dev_class_code = ClassCode.map((short) in.readInt());
		this.dev_product_name = in.readString();
		this.dev_password = in.readString();
		this.dev_pass_response = (short) in.readInt();
		this.dev_oldpassword = in.readString();
        this.dev_newpassword = in.readString();
        this.dev_change_pass_response = (short) in.readInt();
        this.dev_new_set_wifi_response = in.readInt();     
        boolean[] bPack = new boolean[1];
		in.readBooleanArray(bPack);
        this.bAlreadyInDevList = bPack[0];
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uid);
        dest.writeString(this.ip);
		dest.writeInt(this.port);           /*port*/
		dest.writeInt(this.dev_class_code.getValue());           /*class_code*/
		dest.writeString(this.dev_product_name);        /*product_name*/
		dest.writeString(this.dev_password);        /*dev_password*/
		dest.writeInt(this.dev_pass_response);			/*dev_pass_response*/
		dest.writeString(this.dev_oldpassword);        /*oldpassword*/
		dest.writeString(this.dev_newpassword);		     /*newpassword*/
		dest.writeInt(this.dev_change_pass_response);		     /*change_pass_response*/
		dest.writeInt(this.dev_new_set_wifi_response);		     /*set_wifi_response*/
        // Written last, unlike its place in the byte layout, as a one-element array; the Parcel
        // constructor reads it back last, into a length-1 array.
        dest.writeBooleanArray(new boolean[] { this.bAlreadyInDevList });
    }

	/**
	 * Android finds this field by the name CREATOR to rebuild instances from a Parcel.
	 */
	public static final Parcelable.Creator<SIOTCDEVINFO> CREATOR
    = new Parcelable.Creator<SIOTCDEVINFO>() {
       public SIOTCDEVINFO createFromParcel(Parcel in) {
           return new SIOTCDEVINFO(in);
       }

       public SIOTCDEVINFO[] newArray(int size) {
           return new SIOTCDEVINFO[size];
       }
   };

	/**
	 * This returns a fixed 276 and does not depend on the field contents. That equals the number
	 * of bytes valueOf reads from its starting offset.
	 */
	public int sizeInBytes()
	{
		return 276;
	}
}
