/*
 * Drives a power-line outlet over an RDT channel using an ASCII UART protocol. The cmd methods
 * build text frames such as ":05S\n" and send them through mIotcHACtrl.hacmd_Passive, tagged with
 * protocol id 3. onReadFromRDTChannel parses replies framed by '$' and a carriage return, decodes
 * the address and the numeric payload, and reports them to delegate_STT_PLOutlet. Authentication
 * and password-change results are forwarded as well, while parse failures and other operations
 * fall through to SmartDevBase. The connection lifecycle overrides only log and then call the base
 * class.
 */
package com.lormeto.SmartHome.device;

import com.tutk.Logger.Glog;
import com.tutk.SmartHome.IOTCHomeAutomationCtrl;
import com.tutk.SmartHome.cmdtype.SHACMDRESULT_4_Cmd_1_Passive;
import com.tutk.SmartHome.cmdtype.SHACMDRESULT_4_Cmd_7_Client_Authentication;
import com.tutk.SmartHome.cmdtype.SHACMDRESULT_4_Cmd_8_Change_Password;
import com.tutk.SmartHome.dev.ClassCode;
import com.tutk.SmartHome.dev.SmartDevBase;

import java.util.ArrayList;

/**
 * A interface of Outlet_STT_PL module
 * 
 * <h1>control Outlet device</h1>
 * <h1>Get current watt information</h1>
 * <h1>Get current realterm of on ofF</h1>
 * <h1>Protocol : STT_UART_Protocol to control</h1>
 * 
 */
public class Outlet_STT_PL extends SmartDevBase{
	/**
	 * One callback per reply command letter; bAddr is the two-digit decimal address cast to byte,
	 * and the shown parser always passes 0 as the channel argument.
	 */
	public interface IRegisterSTT_PLOutletListener{
		public void didResponse_R(String strUID, byte bAddr, byte bChannel);
		public void didResponse_E(String strUID, byte bAddr, byte bChannel, float fEnergy);
		public void didResponse_M(String strUID, byte bAddr, byte pszMacAddr[]);
		public void didResponse_S(String strUID, byte bAddr, boolean bStatus);
		public void didResponse_Y(String strUID, byte bAddr, boolean bStatus);
		public void didResponse_W(String strUID, byte bAddr, byte bChannel, float fWatt);
		public void didResponse_V(String strUID, byte bAddr, byte bChannel, float fVVV);
		public void didResponse_I(String strUID, byte bAddr, byte bChannel, float dIII);
		
		public void didResponse_P(String strUID, byte bAddr, byte bChannel, float fPPP);
		
		void didResponse_queryDevicePasswordCompleted(String uid,
				short respond);
		
		void didResponse_ChangePassword(String uid, String strOldPwd, String strNewPwd,
				short response);
	}
	
	public static final String TAG="Outlet_STT_PL";
	/**
	 * Protocol id stored in mDevPID and sent with every command; passive replies carrying a
	 * different id (other than -1) are ignored.
	 */
	public static final int STT_UART_Protocol_PID = 3;
	
	//device related
	public boolean mbON;
	public  int mCurrent;
	public  int mWatt;
	/**
	 * Set by init and initWithDb and passed as the protocol id in each hacmd_Passive call.
	 */
	public short mDevPID;
	public IRegisterSTT_PLOutletListener delegate_STT_PLOutlet;
	public int mLastUpdateOnOffTick;
	public int mLastUpdateCurrentTick;
	public int mLastUpdateWattTick;
	public int mLastSendCmdOnOffTick;
	public int mLastSendCmdCurrentTick;
	public int mLastSendCmdWattTick;
	
	public void dealloc(){
		Glog.D(TAG,"dealloc" + mstrUid);
	}	
	
	@Override
	public void init() {	
		Glog.D(TAG,"init" + mstrUid);
		mDevPID = STT_UART_Protocol_PID;
		super.init();
	}
	
	@Override
	public void initWithDb(String strUid, ClassCode strClassCode, String strPwd, String strName, String strPIN, int nInitFlag){
	
		super.initWithDb(strUid, strClassCode, strPwd, strName, strPIN, nInitFlag);
		Glog.D(TAG,"initWithDb" + mstrUid);
				
		// Assigned after the base call so the protocol id holds whatever the base initialization
		// leaves in the field.
		mDevPID = STT_UART_Protocol_PID;
	}
	
	@Override
	public void connect(int nTimeOut) {
		Glog.D(TAG,"UID:" + mstrUid + "connect with TimeOut:"+ nTimeOut);
		super.connect(nTimeOut);
	}
	
	@Override
	public void disconnect(){
		Glog.D(TAG,"UID:" + mstrUid + "disconnect");
		super.disconnect();
	}
	
	@Override
	public void timeoutIOTCConnect(final Object sParam) {
		Glog.D(TAG,"UID:" + mstrUid + "timeoutIOTCConnect");
		super.timeoutIOTCConnect();
	}

	@Override
	public void didFinishIOTCConnect(final String strUID, final int nSID) {
		Glog.D(TAG,"UID:" + mstrUid + "didFinishIOTCConnect SID:" +nSID);
		
		super.didFinishIOTCConnect(strUID, nSID);
	}
	
	
	@Override
	public void timeoutRDTConnect(final Object sParam) {
		Glog.D(TAG,"UID:" + mstrUid + "timeoutRDTConnect");
		super.timeoutRDTConnect(sParam);
	}

	@Override
	public void didFinishRDTConnect(final String strUID, final int nRDT, final int nSID) {
		Glog.D(TAG,"UID:" + mstrUid + "didFinishRDTConnect idRDT:"+nRDT);
		super.didFinishRDTConnect(strUID, nRDT, nSID);
	}

	@Override
	public void onUpdateSessionCheck(final String strUID, final int nSID, final int nRDT, final int nMode, final Object sParam) {
		
		super.onUpdateSessionCheck(strUID, nSID, nRDT, nMode, sParam);
	}
	
	/**
	 * Reads bytes 1 and 2 as ASCII decimal digits, so "$05S0\r" yields 5; the result goes out
	 * through Address[0], and non-digit bytes make Integer.valueOf throw NumberFormatException.
	 */
	public void getAddress(byte[] pData, int[] Address){
		byte[] addrBytes = new byte[] {0,0};
		addrBytes[0] = pData[1];
		addrBytes[1] = pData[2];
		String strAddr = new String(addrBytes);
		Address[0] = Integer.valueOf(strAddr);
	}
	
	/**
	 * Inserts the same two-character address string at indexes 0 and 1, shifting any entries
	 * already in the list to the right.
	 */
	public void getAddressAndChannel(byte[] pData, ArrayList Channel){
		byte[] addrBytes = new byte[] {0,0};
		addrBytes[0] = pData[1];
		addrBytes[1] = pData[2];
		Channel.add(0, new String(addrBytes));
		addrBytes = new byte[] {0,0};
		addrBytes[0] = pData[1];
		addrBytes[1] = pData[2];
		Channel.add(1, new String(addrBytes));
	}
	
	@Override
	public void onReadFromRDTChannel(final String strUID, final int nRDTID, final int nRDTChannel, byte[] pData) {
		Glog.D(TAG,"UID:"+mstrUid + "onReadFromRDTChannel...");
		// Stays true when this class handled the data; false hands the raw bytes to the base class
		// at the end.
		boolean bProcess = true;
			IOTCHomeAutomationCtrl.SHACMDRESULTALL uResult = mIotcHACtrl.new SHACMDRESULTALL();
			
			// parseRDTRecvData fills uResult; if it returns false, the data is passed on unparsed.
			if(IOTCHomeAutomationCtrl.parseRDTRecvData(null, pData.length, pData, uResult) == false){
				bProcess = false;
			}else{

				switch(uResult.data.operation){
					case TYPE_1_PASSIVE_MODE:
						{	
							SHACMDRESULT_4_Cmd_1_Passive cmd = (SHACMDRESULT_4_Cmd_1_Passive)uResult.data;
							// A PID of -1 skips the protocol check; any other value must equal 3.
							if(cmd._1_passive.usPID != -1 ){
								if(cmd._1_passive.usPID != STT_UART_Protocol_PID){
									Glog.D(TAG,"--Invalid PID !!!");
									// This break leaves the outer switch with bProcess still true,
									// so a rejected frame is dropped rather than passed to the
									// base class.
									break;
								}
							}
							// Five bytes is the minimum frame: '$', two address digits, the
							// command letter and the stop byte; nDataLen must also stay within the
							// array.
							if(cmd._1_passive.pData == null || cmd._1_passive.nDataLen < 5 || cmd._1_passive.nDataLen > cmd._1_passive.pData.length){
								Glog.D(TAG,"--Invalid data length !!!");
								break;
							}
							byte byStart = cmd._1_passive.pData[0];			
							byte byStop = cmd._1_passive.pData[(cmd._1_passive.nDataLen -1)];
							if(byStart != '$' || byStop != 0x0D){
								Glog.D(TAG,"--Invalid START or STOP byte !!!");
								break;
							}
							Glog.D(TAG,"--onReadFromRDTChannel:" + new String(cmd._1_passive.pData));
							
							// One-element array used as an out parameter by getAddress.
							int[] Address = new int[] {0};
							ArrayList Channel = new ArrayList(); 
							Channel.add(Address);
							Channel.add(0);
							// The command letter sits right after the two address digits.
							byte byCmd = cmd._1_passive.pData[3];	
							switch(byCmd){
							case 'S':
								getAddress(cmd._1_passive.pData, Address);
								if(delegate_STT_PLOutlet != null)
									delegate_STT_PLOutlet.didResponse_S(strUID, (byte)Address[0], cmd._1_passive.pData[4]=='0'?true:false);	
								break;
							case 'R':
								getAddress(cmd._1_passive.pData, Address);
								getAddressAndChannel(cmd._1_passive.pData, Channel);
								if(delegate_STT_PLOutlet != null)
									delegate_STT_PLOutlet.didResponse_R(strUID, (byte)Address[0], (byte)0);	
								break;
							case 'Y':
								getAddress(cmd._1_passive.pData, Address);
								if(delegate_STT_PLOutlet != null)
									delegate_STT_PLOutlet.didResponse_Y(strUID, (byte)Address[0], cmd._1_passive.pData[4]=='0'?true:false);	
								break;
							case 'M':
								getAddress(cmd._1_passive.pData, Address);
								// Copies at most 10 bytes from index 4. A short frame copies the
								// 0x0D stop byte too and leaves the rest zero; for example,
								// nDataLen 9 copies 5 bytes.
								byte MacAddr[] = new byte[10];
								System.arraycopy(cmd._1_passive.pData, 4, MacAddr, 0, Math.min(cmd._1_passive.nDataLen - 4, MacAddr.length));
								if(delegate_STT_PLOutlet != null)
									delegate_STT_PLOutlet.didResponse_M(strUID, (byte)Address[0], MacAddr);	
								break;
							case 'P':
								// Value replies need at least 8 bytes and a space at index 6; the
								// value runs from index 7 up to the stop byte, and bytes 4 and 5
								// are not read.
								if(cmd._1_passive.nDataLen < 8 || cmd._1_passive.pData[6]!=' '){
									Glog.D(TAG,"--did NOT found <b>");
									break;
								}
								// The power factor must carry an explicit sign, otherwise nothing
								// is reported.
								if(cmd._1_passive.pData[7] == '+' || cmd._1_passive.pData[7] == '-'){
									getAddressAndChannel(cmd._1_passive.pData, Channel);
									// Example: "$05P01 +850\r" has nDataLen 12, so the buffer
									// holds 12-1-7=4 bytes, "+850".
									byte[] bufPower = new byte[((cmd._1_passive.nDataLen -1)-7)];
									System.arraycopy(cmd._1_passive.pData, 7, bufPower, 0, cmd._1_passive.nDataLen - 1 -7);
									String strPowerVerbose = new String(bufPower);
									// Integer.valueOf accepts the leading sign, so "+850" gives
									// 850 and then 0.85; an empty value (nDataLen 8) gives 0.
									int nPower = (strPowerVerbose.equals("")?0:Integer.valueOf(strPowerVerbose));
									// the sign is applied below, so only the magnitude is scaled here
									float fPower = ((nPower!=0)?(float)(0.001*Math.abs(nPower)):0);
									if(cmd._1_passive.pData[7] == '-')
										fPower = 0 - fPower;
									if(delegate_STT_PLOutlet != null)
										delegate_STT_PLOutlet.didResponse_P(strUID, (byte)Address[0], (byte)0, fPower);	
								}
								break;
							case 'E':
								if(cmd._1_passive.nDataLen < 8 || cmd._1_passive.pData[6]!=' '){
									Glog.D(TAG,"--did NOT found <b>");
									break;
								}
								getAddressAndChannel(cmd._1_passive.pData, Channel);
								byte[] bufEnergy = new byte[((cmd._1_passive.nDataLen -1)-7)];
								System.arraycopy(cmd._1_passive.pData, 7, bufEnergy, 0, cmd._1_passive.nDataLen - 1 -7);
								String strEnergyVerbose = new String(bufEnergy);
								int nEnergy = (strEnergyVerbose.equals("")?0:Integer.valueOf(strEnergyVerbose));
								// Scaled by 0.001 with non-positive values clamped to 0, so
								// "12345" reports 12.345.
								float fEnergy = ((nEnergy>0)?(float)(0.001*nEnergy):0);
								if(delegate_STT_PLOutlet != null)
									delegate_STT_PLOutlet.didResponse_E(strUID, (byte)Address[0], (byte)0, fEnergy);	
								break;
							case 'I':
								if(cmd._1_passive.nDataLen < 8 || cmd._1_passive.pData[6]!=' '){
									Glog.D(TAG,"--did NOT found <b>");
									break;
								}
								getAddressAndChannel(cmd._1_passive.pData, Channel);
								byte[] bufCurrent = new byte[((cmd._1_passive.nDataLen -1)-7)];
								System.arraycopy(cmd._1_passive.pData, 7, bufCurrent, 0, cmd._1_passive.nDataLen - 1 -7);
								String strCurrentVerbose = new String(bufCurrent);
								int nCurrent = (strCurrentVerbose.equals("")?0:Integer.valueOf(strCurrentVerbose));
								// Same rule as energy: "1500" reports 1.5, and zero or negative
								// reports 0.
								float fCurrent = ((nCurrent>0)?(float)(0.001*nCurrent):0);
								
								if(delegate_STT_PLOutlet != null)
									delegate_STT_PLOutlet.didResponse_I(strUID, (byte)Address[0], (byte)0, fCurrent);	
								break;
							case 'W':
								if(cmd._1_passive.nDataLen < 8 || cmd._1_passive.pData[6]!=' '){
									Glog.D(TAG,"--did NOT found <b>");
									break;
								}
								getAddressAndChannel(cmd._1_passive.pData, Channel);
								byte[] bufWatt = new byte[((cmd._1_passive.nDataLen -1)-7)];
								System.arraycopy(cmd._1_passive.pData, 7, bufWatt, 0, cmd._1_passive.nDataLen - 1 -7);
								String strWattVerbose = new String(bufWatt);
								int nWatt = (strWattVerbose.equals("")?0:Integer.valueOf(strWattVerbose));
								// Scaled by 0.01 rather than 0.001, so "2305" reports 23.05.
								float fWatt = ((nWatt>0)?(float)(0.01*nWatt):0);
								
								if(delegate_STT_PLOutlet != null)
									delegate_STT_PLOutlet.didResponse_W(strUID, (byte)Address[0], (byte)0, fWatt);	
								break;
							case 'V':
								if(cmd._1_passive.nDataLen < 8 || cmd._1_passive.pData[6]!=' '){
									Glog.D(TAG,"--did NOT found <b>");
									break;
								}	
								getAddressAndChannel(cmd._1_passive.pData, Channel);
								byte[] bufVoltage = new byte[((cmd._1_passive.nDataLen -1)-7)];
								System.arraycopy(cmd._1_passive.pData, 7, bufVoltage, 0, cmd._1_passive.nDataLen - 1 -7);
								String strVoltageVerbose = new String(bufVoltage);
								int nVoltage = (strVoltageVerbose.equals("")?0:Integer.valueOf(strVoltageVerbose));
								// Scaled by 0.001, so "220000" reports 220.0; non-positive values
								// report 0.
								float fVoltage = ((nVoltage>0)?(float)(0.001*nVoltage):0);
								if(delegate_STT_PLOutlet != null)
									delegate_STT_PLOutlet.didResponse_V(strUID, (byte)Address[0], (byte)0, fVoltage);	
								break;
							default:
								// Unknown letters are only logged; bProcess stays true, so the
								// base class never sees them.
								Glog.D(TAG,"--Invalid command :" + String.format("0x%02X ", cmd._1_passive.pData[3]));
							}
						}
						break;
					case TYPE_7_CLIENT_AUTHENTICATION:
					{
						SHACMDRESULT_4_Cmd_7_Client_Authentication cmd = (SHACMDRESULT_4_Cmd_7_Client_Authentication)uResult.data;
						if(this.delegate_STT_PLOutlet != null)
						{
							this.delegate_STT_PLOutlet.didResponse_queryDevicePasswordCompleted(strUID, cmd._7_password.pResponse);
						}
						
						// The base-class listener also gets the password result, followed by the
						// current connection status and last IOTC error code.
						if(this.listener != null)
							{
							listener.didResponse_queryDevicePassword(strUID, cmd._7_password.pResponse);
							listener.connectionStatusChanged(mstrUid, mConnStatus, mLastIotcErrCode);
							}
					}
						break;
					case TYPE_8_CHANGE_PASSWORD:
					{
						SHACMDRESULT_4_Cmd_8_Change_Password cmd = (SHACMDRESULT_4_Cmd_8_Change_Password)uResult.data;
						if(this.delegate_STT_PLOutlet != null)
						{
							// The old and new passwords are not present in the reply, so both are
							// passed as null.
							this.delegate_STT_PLOutlet.didResponse_ChangePassword(strUID, null, null, cmd._8_change_password.pChange_Password_Response);
						}
					}
						break;
					default:
						// Operations this class does not handle go to the base class.
						bProcess = false;
				}
			}
		
		
		
		if(bProcess == false){
			super.onReadFromRDTChannel(strUID, nRDTID, nRDTChannel, pData);
		}
		
	}

	@Override
	public void onWriteToRDTChannel(final int nRet, final String strUID, final int nRDTID, final int nRDTChannel, final byte[] pData) {
		Glog.D(TAG,"UID:"+mstrUid + " onWriteToRDTChannel...");
		super.onWriteToRDTChannel(nRet, strUID, nRDTID, nRDTChannel, pData);
	}
	
	//===================================================================================//
	// Command Set													                         //
	//===================================================================================//
	
	public void cmdQueryFirmwareVersion(byte byAddr){
		// Address 5 gives ":05M\n", 5 bytes; the fixed length of 5 fits only addresses 0 to 99,
		// which format as two digits.
		String strCmd = String.format(":%02dM\n", byAddr);
		byte[] bufCmd = strCmd.getBytes();
		mIotcHACtrl.hacmd_Passive(mstrUid, mDevPID, true, 5, bufCmd, 700);
	}
	
	public void cmdResetEnergy(byte byAddr, byte byChannel){
		// Address 5, channel 1 gives ":05R01\n", 7 bytes, matching the fixed length used by all
		// two-argument queries.
		String strCmd = String.format(":%02dR%02d\n", byAddr, (int)byChannel);
		byte[] bufCmd = strCmd.getBytes();
		mIotcHACtrl.hacmd_Passive(mstrUid, mDevPID, true, 7, bufCmd, 700);
	}
	
	public void cmdQueryCurrent(byte byAddr, byte byChannel){
		// Asks for the value decoded by the 'I' branch, with the address and channel each padded
		// to two digits.
		String strCmd = String.format(":%02dI%02d\n", byAddr, (int)byChannel);
		byte[] bufCmd = strCmd.getBytes();
		mIotcHACtrl.hacmd_Passive(mstrUid, mDevPID, true, 7, bufCmd, 700);
	}
	
	public void cmdQueryVoltage(byte byAddr, byte byChannel){
		// Asks for the value decoded by the 'V' branch; the reply value is scaled by 0.001.
		String strCmd = String.format(":%02dV%02d\n", byAddr, (int)byChannel);
		byte[] bufCmd = strCmd.getBytes();
		mIotcHACtrl.hacmd_Passive(mstrUid, mDevPID, true, 7, bufCmd, 700);
	}
	
	public void cmdQueryPowerInWatt(byte byAddr, byte byChannel){
		// Asks for the value decoded by the 'W' branch, whose reply is scaled by 0.01 rather than
		// 0.001.
		String strCmd = String.format(":%02dW%02d\n", byAddr, (int)byChannel);
		byte[] bufCmd = strCmd.getBytes();
		mIotcHACtrl.hacmd_Passive(mstrUid, mDevPID, true, 7, bufCmd, 700);
	}

	
	public void cmdQueryEnergy(byte byAddr, byte byChannel){
		// Asks for the value decoded by the 'E' branch; the frame layout is the same as the other
		// channel queries.
		String strCmd = String.format(":%02dE%02d\n", byAddr, (int)byChannel);
		byte[] bufCmd = strCmd.getBytes();
		mIotcHACtrl.hacmd_Passive(mstrUid, mDevPID, true, 7, bufCmd, 700);
	}
	

	public void cmdQueryPowerFactor(byte byAddr, byte byChannel){
		// Asks for the signed value decoded by the 'P' branch.
		String strCmd = String.format(":%02dP%02d\n", byAddr, (int)byChannel);
		byte[] bufCmd = strCmd.getBytes();
		mIotcHACtrl.hacmd_Passive(mstrUid, mDevPID, true, 7, bufCmd, 700);
	}
	
	public void cmdSetOnOff(byte byAddr, boolean bOn){
		// On is encoded as 0 and off as 1, the same convention the 'S' and 'Y' replies are decoded
		// with.
		int nOnOff = (bOn?0:1);
		String strCmd = String.format(":%02dY%1d\n", byAddr, nOnOff);
		byte[] bufCmd = strCmd.getBytes();
		// The length is taken from the buffer itself rather than fixed, so the frame size is
		// always right: ":05Y0\n" is 6 bytes.
		mIotcHACtrl.hacmd_Passive(mstrUid, mDevPID, true, bufCmd.length, bufCmd, 700);
	}
	
	
	public void cmdQueryOnOff(byte byAddr){
		// Address 5 gives ":05S\n"; the reply's byte 4 reports the on/off state.
		String strCmd = String.format(":%02dS\n", byAddr);
		byte[] bufCmd = strCmd.getBytes();
		mIotcHACtrl.hacmd_Passive(mstrUid, mDevPID, true, 5, bufCmd, 700);
	}
	
	
}
