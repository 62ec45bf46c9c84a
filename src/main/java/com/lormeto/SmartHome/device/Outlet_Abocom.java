/*
 * Adds a text-based schedule protocol and one AV channel to the outlet device. For schedules,
 * cmdQuerySchedule sends "G#\n" and onReadFromRDTChannel turns the 'G' reply into timer items for
 * the pending QueryScheduleDelegate. cmdSetSchedule and cmdSetTime send "Scontent:...#" and
 * "Stime:...#". startAvChannel creates the channel and starts three threads: one opens the AV
 * client, one receives IO controls and one drains a send queue. They coordinate through the
 * channel's AV index and the shared mWaitObjectForConnected, and report to the listeners added
 * with registerAVobserver. stop(), which disconnect also runs, stops and joins the threads and
 * empties the channel list.
 */
package com.lormeto.SmartHome.device;

import android.graphics.Bitmap;
import android.util.Log;

import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.Packet;
import com.tutk.Logger.Glog;
import com.tutk.SmartHome.IOTCHomeAutomationCtrl;
import com.tutk.SmartHome.cmdtype.SHACMDRESULT_4_Cmd_1_Passive;
import com.tutk.SmartHome.cmdtype.SIOTCHACTRLINFO;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

public class Outlet_Abocom extends Outlet_STT_PL  implements Serializable {

	public static final String TAG = "Outlet_Abocom";
	/**
	 * Nibble-to-digit table used by getHex; index 12 gives 'C', so byte 0x3C prints as "3C".
	 */
	private static final String HEXES = "0123456789ABCDEF";
	/**
	 * Status codes passed to didChangeAvChannelStatus. ThreadStartDev reports CONNECTING,
	 * CONNECTED, TIMEOUT and WRONG_PASSWORD; this class reports none of the others.
	 */
	public static final int CONNECTION_STATE_NONE = 0;
	public static final int CONNECTION_STATE_CONNECTING = 1;
	public static final int CONNECTION_STATE_CONNECTED = 2;
	public static final int CONNECTION_STATE_DISCONNECTED = 3;
	public static final int CONNECTION_STATE_UNKNOWN_DEVICE = 4;
	public static final int CONNECTION_STATE_WRONG_PASSWORD = 5;
	public static final int CONNECTION_STATE_TIMEOUT = 6;
	public static final int CONNECTION_STATE_UNSUPPORTED = 7;
	public static final int CONNECTION_STATE_CONNECT_FAILED = 8;
	
	public static final int DEF_AV_CHANNEL = 9;
	
	/**
	 * A passive reply is handled here only when its PID equals this value or -1; any other PID is
	 * passed on to the superclass.
	 */
	public static final int STT_UART_Protocol_PID = 3;
	
	public static final int MAX_IOCTRL_BUFFER_SIZE = 1024;
	
	/**
	 * Monitor on which the three channel threads make timed waits while there is no session or AV
	 * index; stop() notifies it, which wakes one waiter early.
	 */
	private final Object mWaitObjectForConnected = new Object();	
	/**
	 * The single channel opened by startAvChannel; while it is non-null, further starts are
	 * refused, until stop() resets it.
	 */
	private AVChannel mAvChannel;
	
	
	/**
	 * Observers that receive channel status and incoming IO controls; they are called from the
	 * worker threads and from onUpdateSessionCheck.
	 */
	private List<Abocom_OutletDelegate> mListeners = Collections.synchronizedList(new Vector<Abocom_OutletDelegate>());
	/**
	 * Every channel whose threads were started. stop() and sendIOCtrlToChannel lock the list
	 * itself while iterating, because the synchronized wrapper requires that for iteration.
	 */
	protected List<AVChannel> mAVChannels = Collections.synchronizedList(new Vector<AVChannel>());
    /**
     * One-element out-parameter that avClientStart2 fills with the resend flag; its value is
     * logged after each start attempt.
     */
    private volatile int mAvResend[] = new int[1];
    private volatile int tempAvIndex = -1;	
	private byte[]	recvIOCtrlBuff = new byte[MAX_IOCTRL_BUFFER_SIZE];
	
	

	
	public Outlet_Abocom ( ) {

	}



	@Override
	public void disconnect() {
		Glog.D(TAG, "UID:" + mstrUid + " disconnect");
		// The AV threads are stopped and joined before the superclass disconnect runs.
		this.stop();
		super.disconnect();
	}


	
	@Override
	public void onUpdateSessionCheck(String uid, int nSID,
			int iIOTCSessionChk, int iRDTSession, Object pContext) {
		Glog.D(TAG, "UID:" + mstrUid + "onUpdateSessionCheck..." );
		// Read once into a local, so the notify loop sees the same channel even if stop() sets the
		// field to null meanwhile.
		AVChannel avChannel = mAvChannel;
		// Only a valid session whose IOTC or RDT check went negative is examined. An IOTC check of
		// -23 leads to a full disconnect, which also stops the AV threads, followed by
		// connect(12000).
		if (nSID >= 0 && ( iIOTCSessionChk < 0 || iRDTSession < 0) ) {
			Glog.D(TAG, "IOCTSessionChk:" + String.valueOf(iIOTCSessionChk) + 
					"RDTSessionChk:" + String.valueOf(iRDTSession)  );
			
			if (iIOTCSessionChk == -23) {
				this.disconnect();
				this.connect(12000);
			}
		}
		// Listeners receive the base class status value rather than a CONNECTION_STATE constant,
		// and are only called when an AV channel exists.
		for ( int i = 0 ; i < mListeners.size() ; i ++ ) {		// notify list
			Abocom_OutletDelegate tempObserver = mListeners.get(i);
			if (avChannel != null ) {
				tempObserver.didChangeAvChannelStatus(
					avChannel.getChannel(), mConnStatus.getValue() , this);
			
			}
		}
		super.onUpdateSessionCheck(uid, nSID, iIOTCSessionChk, iRDTSession, pContext);
	}




	/**
	 * One schedule entry as exchanged by the G and S text commands: enable flag, hour, minute,
	 * weekday bitmask from calcWeekDayString, on/off action and description bytes.
	 */
	public static class SABOCOMTIMERITEM	{
		boolean bEnable;
		int nHour;
		int nMinute;
		byte byteWeekDay;
		boolean bAction_ONOFF;
		/**
		 * Holds 1024 zero bytes until a parsed reply replaces it with the description's bytes;
		 * cmdSetSchedule turns whatever it holds into a String.
		 */
		byte[] szDesc = new byte[1024];	
	
	}	

	@Override
	public void onReadFromRDTChannel(String uid, int nSessionID, int iChanelID,
			byte[] pData) {
		Glog.D(TAG, "UID:" + mstrUid + " onReadFromRDTChannel..." );

		// The result type is an inner class, so it needs an enclosing IOTCHomeAutomationCtrl
		// instance, hence mIotcHACtrl.new.
		IOTCHomeAutomationCtrl.SHACMDRESULTALL shaAll = mIotcHACtrl.new SHACMDRESULTALL();
		// If parsing fails, the data is dropped entirely; even the superclass handler is not
		// called.
		boolean bParseSuccess = IOTCHomeAutomationCtrl.parseRDTRecvData(null,  pData.length, pData, shaAll);
		// Set to false whenever the reply is not a G or S passive reply for this PID, so that the
		// superclass handles it instead.
		boolean bHandledBothByAbocom= true;
		String strRecv="";
		if (bParseSuccess) 
		{
			switch (shaAll.data.operation)	
			{
				case TYPE_1_PASSIVE_MODE:
					SHACMDRESULT_4_Cmd_1_Passive  shaPassive = (SHACMDRESULT_4_Cmd_1_Passive) shaAll.data;
					if (shaPassive._1_passive.usPID == -1 ||  shaPassive._1_passive.usPID == STT_UART_Protocol_PID)	
					{
						// A 'G' reply is parsed only while a query delegate is pending; otherwise
						// it is dropped without reaching the superclass.
						if (shaPassive._1_passive.pData[0] == 'G')	{
							Glog.D(TAG, String.format("0x%02X ",shaPassive._1_passive.pData[0]));
							Glog.D(TAG, "--------------------------");
							QueryScheduleDelegate obr = this.mQueryScheduleObr;
							if (obr != null) {
								strRecv = new String(shaPassive._1_passive.pData);
								// Skips the 10-character header "Gcontent:\n". Without that
								// header, the whole text is split, starting from 'G'.
								int nPos = strRecv.indexOf("Gcontent:\n");
								if (nPos >= 0)
									strRecv = strRecv.substring(nPos + 10);
								// Has a fixed 40 slots; slots past the parsed count stay null, so
								// the delegate must check for null.
								SABOCOMTIMERITEM psTable[] = new SABOCOMTIMERITEM[MAX_SCHEDULE_NUM];
								// Splitting on runs of newlines means blank lines produce no empty
								// pieces.
								String[] Gcontent = strRecv.split("[\n]+");
								int i = 0;
								for (String G : Gcontent)	{
									if (i >= MAX_SCHEDULE_NUM)
										break;
									// schedule lines start with '0' or '1' (enable flag)
									if (G.length() > 0 && (G.getBytes()[0] == 0x30 || G.getBytes()[0] == 0x31)) 	{
										// Example: "1,07:30,1|3|5,1,lamp" splits into 1, 07, 30,
										// 1|3|5, 1 and lamp. These give enable, hour 7, minute 30,
										// weekday mask 2+8+32 = 42, action on, and the
										// description.
										String[] sAry = G.split("[,:]+");
										psTable[i] = new SABOCOMTIMERITEM();
										for ( int t = 0 ; t < sAry.length ; t ++ ) {
											String strItem = sAry[t];
											Glog.D(TAG,"[" + String.valueOf(t) + "] "  + strItem );
											// An empty token ends this line's fields; fields not
											// yet reached keep their defaults.
											if (strItem.equals("") ) 
												break;
											try {
											// The token index is taken modulo 6, so a seventh
											// token writes the enable flag again.
											switch (t%6)	{
											case 0:
												psTable[i].bEnable = strItem.equals("0")?false:true;
												break;
											case 1:							
												psTable[i].nHour = Integer.valueOf( strItem );
												break;
											case 2:
												psTable[i].nMinute = Integer.valueOf(strItem);
												break;
											case 3:
												psTable[i].byteWeekDay = calcWeekDayString( strItem );
												break;
											case 4:
												psTable[i].bAction_ONOFF = strItem.equals("0")?false:true;
												break;
											case 5:
												psTable[i].szDesc = strItem.getBytes();
												Glog.D(TAG, String.valueOf(i) + "----------");
												break;
											}
											} catch (NumberFormatException e) {
												// A non-numeric hour, minute or weekday token
												// (Byte.parseByte also throws here) ends this line
												// early, but the partly filled item is still kept
												// and counted.
												Glog.D(TAG, "invalid schedule item:" + strItem);
												break;
											}
										}
										// Advances only for lines that passed the 0/1 test, so
										// skipped lines leave no gap in the table.
										i ++ ;
									}
								}
								// The delegate is called on the thread that delivered the RDT
								// data, and is cleared after this single answer.
								obr.responseScheduleWithValue( psTable );
								this.mQueryScheduleObr = null;
							}
						}	else if (shaPassive._1_passive.pData[0] == 'S')	{
							// An 'S' reply is only logged, but it still counts as handled, so the
							// superclass never sees it.
							Glog.D(TAG, new String(shaPassive._1_passive.pData) );
							Glog.D(TAG, "--------------------------");
						}	else	{
							bHandledBothByAbocom = false;
						}
					}	else	{
						Glog.D(TAG, "- Invalid PID !!!");
						bHandledBothByAbocom = false;
					}
					break;
		
				default:
					bHandledBothByAbocom = false;
					break;
			}
			if (!bHandledBothByAbocom)		{			
				super.onReadFromRDTChannel(uid, nSessionID, iChanelID, pData);
			}
		}
	}

	/**
	 * The pending receiver of the next 'G' reply; it is set by cmdQuerySchedule and cleared on
	 * delivery or by cancelQuery.
	 */
	QueryScheduleDelegate 	mQueryScheduleObr;
	public interface QueryScheduleDelegate	{
		void responseScheduleWithValue(SABOCOMTIMERITEM[] items);
		void responseScheduleTimeOut();
	}
	
	/**
	 * After this, a later 'G' reply is neither delivered nor passed to the superclass.
	 */
	public void cancelQuery () {
		mQueryScheduleObr = null;
	}
	
	
	/**
	 * Only one query can be pending; a second call replaces the delegate, which will then receive
	 * whichever reply arrives first.
	 */
	public void cmdQuerySchedule ( byte cTypeHigh, byte cTypeLow,
			QueryScheduleDelegate obr) {
		mQueryScheduleObr = obr;	
		// The request is the ASCII text "G#\n", so its String length equals its byte count.
		String strSend = String.format("G#\n" );
		mIotcHACtrl.hacmd_Passive(mstrUid, mDevPID, true, strSend.length(), strSend.getBytes(), 700);
	}
	
	

	
	public void cmdSetTime (String szTime) {
		szTime.length();
		// szTime is inserted unchanged between "Stime:" and "#".
		String strSend = String.format("Stime:%s#", szTime);
		Glog.D(TAG,"cmdSetTime ---> "  + strSend );
		mIotcHACtrl.hacmd_Passive(mstrUid, mDevPID, true, strSend.length(), strSend.getBytes(), 700);
	}
	
	/**
	 * Caps both the number of parsed entries and the size of the array given to
	 * responseScheduleWithValue.
	 */
	public final static int MAX_SCHEDULE_NUM = 40;
	/**
	 * nTableNumber must not exceed psTable.length, and each of the first nTableNumber items must
	 * be non-null.
	 */
	public void cmdSetSchedule (byte cTypeHigh, byte cTypeLow,
            SABOCOMTIMERITEM[] psTable , int nTableNumber) 
    {
		String strSend = "";

		for ( int i = 0 ; i < nTableNumber ; i ++ ) {
			// Each entry becomes "enable,HH:MM,days,action,desc\n", the same shape the parser
			// reads. For example, an enabled 7:05 entry with mask 42, action on and "lamp" gives
			// "1,07:05,1|3|5,1,lamp".
			strSend += String.format("%d,%02d:%02d,%s,%d,%s\n",
					psTable[i].bEnable?1:0,
					psTable[i].nHour , psTable[i].nMinute, 
					getWeekDayString( psTable[i].byteWeekDay ), 
					psTable[i].bAction_ONOFF?1:0,
					new String (psTable[i].szDesc) );
			Glog.D(TAG,"cmdSetSchedule count:" + nTableNumber + " --> " + 
					"::" + 
					"new String(psTable[" + i + "].szDesc::) " + 
					new String (psTable[i].szDesc) );
		}
		strSend.length();
		// With zero entries, the command sent is "Scontent:#".
		String strCmd = String.format("Scontent:%s#", strSend );
		Glog.D(TAG,"cmdSetSchedule count:" + nTableNumber + " --> "
                + strCmd + ",strSend:" + strSend );
		// The length is taken from the encoded bytes, so it matches the byte array actually sent.
		mIotcHACtrl.hacmd_Passive(mstrUid, mDevPID, true, strCmd.getBytes().length, strCmd.getBytes(), 700);
    }


	/**
	 * Sets bit n for each day n in a list separated by '|' or whitespace, so "1|3|5" gives 2+8+32
	 * = 42. A repeated day adds twice, so "1|1" gives 4. An empty or non-numeric token throws
	 * NumberFormatException.
	 */
	public static byte calcWeekDayString (String strDays) {
		Glog.D(TAG,"calcWeekDayString");
		String WeekDay[] = strDays.split("[|\\s]+");
		byte byteDay=0;
		// The sum is kept as a double and narrowed to a byte on each pass, so the byte keeps the
		// low 8 bits.
		double exp = 0;
		for  ( int i = 0 ; i < WeekDay.length ; i ++ ) {
			exp += Math.pow(2, Byte.parseByte(WeekDay[i]));
			byteDay = (byte) exp;
		}
		Glog.D(TAG,"-calcWeekDayString ans:" + byteDay);
		
		return byteDay;
	}
	
	/**
	 * Walks bits 0 to 6 of the mask; mask 42 gives "1|3|5", and an empty mask gives "0".
	 */
	public static String getWeekDayString (byte byteWeek) {
		Glog.D(TAG,"getWeekDayString");
		String strQuery="";
		int exp = 0;
		for  ( int i = 0 ; i< 7 ; i ++ ) {
			exp = 1 << i;
			if ( (exp & byteWeek) != 0 ) {
				strQuery+= "|" + String.valueOf(i);
			}
		}
		// Removes only the separator placed before the first day.
		strQuery = strQuery.replaceFirst("[|\\s]", "");
		if (strQuery.equals(""))
			strQuery = "0";
		Glog.D(TAG,"-getWeekDayString ans:" + strQuery);
		return strQuery;
	}
 
	/**
	 * Same bit walk as getWeekDayString, but returns an array: mask 42 gives {"1","3","5"}, and an
	 * empty mask gives one empty string.
	 */
	public static String[] getWeekDaybooltoString (byte byteWeek) {
		Glog.D(TAG,"getWeekDayString");
		String strQuery="";
		int exp = 0;
		for  ( int i = 0 ; i< 7 ; i ++ ) {
			exp = 1 << i;
			if ( (exp & byteWeek) != 0 ) {
				strQuery += "|" + String.valueOf(i);
			}
		}
		String WeekDay[] = strQuery.replaceFirst("[|\\s]", "").split("[|\\s]+");		
		return WeekDay;
	}
	
	
	@Override
	public void didFinishIOTCConnect(String uid, int nSID) {
		Glog.D(TAG, ">>>>Abocom_Outlet>>>>[" + mstrUid + "] didFinishIOTCConnect SID:" + nSID );
		super.didFinishIOTCConnect(uid, nSID);
	
	}
	
	/**
	 * Opens the AV client for the channel. It waits while there is no session, reports CONNECTING,
	 * then calls avClientStart2. A stored index lets the receive and send threads leave their wait
	 * loops on their next check.
	 */
	private class ThreadStartDev extends Thread	{
		private boolean mIsRunning = false;
		private AVChannel mAVChannel;
		private SIOTCHACTRLINFO mpDictData;
		private int mSID;
		private Object mWaitObject = new Object();	
		
		public ThreadStartDev(AVChannel channel)	{
			mAVChannel = channel;
			// The session id is copied once from the connection dictionary, which must hold an
			// entry for mstrUid; later changes to the dictionary are not seen.
			mpDictData = mIotcHACtrl.mConnectDict.get(mstrUid);
			mSID = mpDictData.nSessionID;
		}
		
		/**
		 * Calls avClientExit for this session and channel, then wakes the one-second retry wait so
		 * the loop sees the cleared flag.
		 */
		public void stopThread() 	{
			mIsRunning = false;
			if (mSID >= 0)	{
				Glog.I(TAG, "avClientExit(" + mSID + ", " + mAVChannel.getChannel() + ")");
				AVAPIs.avClientExit(mSID, mAVChannel.getChannel());
			}

			synchronized(mWaitObject)	{
				mWaitObject.notify();
			}
		}
		
		
		public void run() {
			int connectStatus = CONNECTION_STATE_NONE;
			mIsRunning = true;
			
			while (mIsRunning)	{
				// With no session, the thread polls every 100 ms and never reaches avClientStart2.
				if (mSID < 0) {
					try {
						synchronized (mWaitObjectForConnected) {
							mWaitObjectForConnected.wait(100);
						}
						continue;
						
					} catch (Exception e) {
						e.printStackTrace();
						continue;
					}
				}
				for (int i = 0 ; i < mListeners.size() ; i ++ ) {		// notify list
					Abocom_OutletDelegate tempObserver = 	mListeners.get(i);
					tempObserver.didChangeAvChannelStatus(
							mAVChannel.getChannel(),
							CONNECTION_STATE_CONNECTING ,
							Outlet_Abocom.this);
				}
				int[] pnServType = {-1};
				// Called with 30 as its timeout argument; the service type and resend flag come
				// back through the arrays.
				int avIndex = AVAPIs.avClientStart2(mSID,
						mAVChannel.getViewAcc(), mAVChannel.getViewPwd(), 30,
						pnServType, mAVChannel.getChannel(), mAvResend);				
				tempAvIndex = avIndex;
				Glog.I(TAG, "avClientStart2(" +  mAVChannel.getChannel() +
						", " + mAVChannel.getViewAcc() + ", " +
                        mAVChannel.getViewPwd()+ ") in Session(" + mSID + ") returns "
                        + avIndex + " bResend = " + mAvResend[0]);
				long lnServiceType = pnServType[0];
				// Success ends this thread; the stored index is what the other two threads wait
				// for.
				if (avIndex >= 0)	{
					mAVChannel.setAVIndex( avIndex );
					mAVChannel.setServiceType( lnServiceType );
					connectStatus = CONNECTION_STATE_CONNECTED;
					for (int i = 0 ; i < mListeners.size() ; i ++ ) {		// notify list
						Abocom_OutletDelegate tempObserver = 	mListeners.get(i);
						tempObserver.didChangeAvChannelStatus(
								mAVChannel.getChannel(),
								connectStatus,
								Outlet_Abocom.this);
					}
					break;
				} else if( avIndex == -20016 || 	// 閒置時間過久 必重新連線
						avIndex == -20011 )	{
					// These two codes are retried immediately, without the one-second pause, after
					// listeners are told TIMEOUT.
					connectStatus = CONNECTION_STATE_TIMEOUT;	
					for (int i = 0 ; i < mListeners.size() ; i ++ ) {		// notify list
						Abocom_OutletDelegate tempObserver = 	mListeners.get(i);
						tempObserver.didChangeAvChannelStatus(
								mAVChannel.getChannel(),
								connectStatus,
								Outlet_Abocom.this);
					}
					continue;
				} else if(avIndex == -20009)	{	// wrong view account or password
					// This outcome is final: the thread exits and the index stays -1, so the other
					// two threads keep waiting.
					connectStatus = CONNECTION_STATE_WRONG_PASSWORD;	
					for (int i = 0 ; i < mListeners.size() ; i ++ ) {		// notify list
						Abocom_OutletDelegate tempObserver = 	mListeners.get(i);
						tempObserver.didChangeAvChannelStatus(
								mAVChannel.getChannel(),
								connectStatus,
								Outlet_Abocom.this);
					}
					break;
				} else	{
					// Any other result waits up to one second, or until stopThread notifies,
					// before retrying.
					try {
						synchronized (mWaitObject)	{
							mWaitObject.wait(1000);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			Glog.I(TAG, "===ThreadStartDev exit===");
		}
		
	}
	

	
	/**
	 * Once the channel has an index, polls avRecvIOCtrl with timeout 0, copies each payload into
	 * an array of its exact length, and passes it to every listener.
	 */
	private class ThreadRecvIOCtrl extends Thread	{
		private final int TIME_OUT = 0;
		private boolean bIsRunning = false;
		private AVChannel mAVChannel;
		private SIOTCHACTRLINFO mpDictData;
		private int mSID;
		
		public ThreadRecvIOCtrl(AVChannel channel)	{
			mAVChannel = channel;
			mpDictData = mIotcHACtrl.mConnectDict.get(mstrUid);
			mSID = mpDictData.nSessionID;
		}
		
		public void stopThread()	{
			bIsRunning = false;
		}
			
		public void run() {
			bIsRunning = true;

			// Waits in one-second slices until there is both a session and an index, or until
			// stopThread clears the flag.
			while(bIsRunning && (mSID < 0 || mAVChannel.getAVIndex() < 0))	{
					try {
						synchronized (mWaitObjectForConnected) {
							mWaitObjectForConnected.wait(1000);
						}
						continue;
						
					} catch (Exception e) {
						e.printStackTrace();
						continue;
					}
			}
			
			while (bIsRunning)	{
				if (mSID >= 0 && mAVChannel.getAVIndex() >= 0)		{
					int[] ioType = new int[1];
					byte[] ioCtrlBuf = new byte[MAX_IOCTRL_BUFFER_SIZE];
					
					int nRet = AVAPIs.avRecvIOCtrl(mAVChannel.getAVIndex(),
							                      ioType, ioCtrlBuf, MAX_IOCTRL_BUFFER_SIZE, TIME_OUT);
                    Log.i("AVAPIs nRet", "" + nRet);
					if (nRet >= 0)	{
						Glog.I(TAG, "avRecvIOCtrl(" + mAVChannel.getAVIndex() + ", " + 
									"0x" + Integer.toHexString(ioType[0]) + ", " +
                                    "ioCtrlBuf:" + getHex(ioCtrlBuf, nRet) + ")" +
                                        "nRet:" + nRet);
						// nRet is the payload length; copying only that many bytes keeps trailing
						// buffer bytes from reaching listeners.
						byte[] data = new byte[nRet];
						System.arraycopy(ioCtrlBuf, 0, data, 0, nRet);
						// audio codec response: set codec on the first channel that matches
						if (ioType[0] == 811)	{
							// The payload is a little-endian int channel at offset 0 followed by
							// the codec at offset 4.
							int channel = Packet.byteArrayToInt_Little(data, 0);
							int audioCodec = Packet.byteArrayToInt_Little(data, 4);
							for (AVChannel tempChannel : mAVChannels) 	{
								if (tempChannel.getChannel() == channel) 	{
									tempChannel.setAudioCodec(audioCodec);
									break;
								}
							}							
						}
						
					    // Type 913 values are read but only logged; the payload still reaches the
					    // listeners below.
					    if (ioType[0] == 913)	{
							int channel = Packet.byteArrayToInt_Little(data, 0);
							int flowInfoInterval = Packet.byteArrayToInt_Little(data, 4);
							Glog.I(TAG, "AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_FLOWINFO_RESP ++");
						}
						// Every received type, including 811 and 913, is forwarded.
						for ( int i = 0 ; i < mListeners.size() ; i ++ ) {		// notify list
							Abocom_OutletDelegate  tempObserver = mListeners.get(i);
							tempObserver.didReceiveIOCtrlWithType(
									mAVChannel.getChannel(), 
									ioType[0], 
									data,
									Outlet_Abocom.this);
						}
					} else 		{
						// A negative result causes a 100 ms pause before polling again.
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}	
					}
				}
			
			}
			Glog.I(TAG, "===ThreadRecvIOCtrl exit===");
		}
	}

	
	/**
	 * Waits for an index, sends one type-255 message carrying a four-byte zero, then drains the
	 * channel's IOCtrlQueue in FIFO order, sleeping 50 ms whenever the queue is empty.
	 */
	private class ThreadSendIOCtrl extends Thread	{
		private boolean bIsRunning = false;
		private AVChannel mAVChannel;
		private SIOTCHACTRLINFO mpDictData;
		private int mSID;
		
		public ThreadSendIOCtrl(AVChannel channel)	{
				mAVChannel = channel;
				mpDictData = mIotcHACtrl.mConnectDict.get(mstrUid);
				mSID = mpDictData.nSessionID;
		}
		
		/**
		 * avSendIOCtrlExit is called only once the channel has an index; clearing the flag ends
		 * the drain loop at its next check.
		 */
		public void stopThread() 	{
				bIsRunning = false;
				if (mAVChannel.getAVIndex() >= 0)	{
							Glog.I(TAG, "avSendIOCtrlExit(" + mAVChannel.getAVIndex() + ")");
							AVAPIs.avSendIOCtrlExit(mAVChannel.getAVIndex());
				}
		}
		
		public void run() {
				bIsRunning = true;
				while (bIsRunning && (mSID < 0 || mAVChannel.getAVIndex() < 0))	{
						try {
							synchronized (mWaitObjectForConnected) {
								mWaitObjectForConnected.wait(1000);
							}							
						} catch (Exception e) {
							e.printStackTrace();
						}
				}
				

				
				// Sent once, before any queued control, and skipped if the thread was stopped
				// while waiting.
				if (bIsRunning && mSID >= 0 && mAVChannel.getAVIndex() >= 0) {					
					AVAPIs.avSendIOCtrl(mAVChannel.getAVIndex(), 
							255, 
							Packet.intToByteArray_Little(0), 4 );	
					Glog.I(TAG, "avSendIOCtrl(" + mAVChannel.getAVIndex() + ", " + 
								"0x" + Integer.toHexString(255) + ", " +
								getHex(Packet.intToByteArray_Little(0),4)	+ ")" );
				}
				
				while (bIsRunning)	{
						if (mSID >= 0 && mAVChannel.getAVIndex() >= 0)	{
							if (!mAVChannel.IOCtrlQueue.isEmpty())	{
								// Dequeue returns null if the queue emptied after the isEmpty
								// check; the loop then retries.
								IOCtrlQueue.IOCtrlSet ioCtrlSet = mAVChannel.IOCtrlQueue.Dequeue();														
								if (!bIsRunning || ioCtrlSet == null)
									continue;
								
								
								int nRet = AVAPIs.avSendIOCtrl( 
										  	mAVChannel.getAVIndex(), 
											ioCtrlSet.IOCtrlType, 
											ioCtrlSet.IOCtrlBuf, 
											ioCtrlSet.IOCtrlBuf.length );		
								// A failed send is only logged; the item is not put back in the
								// queue.
								if (nRet >= 0)	{
									Glog.I(TAG, "avSendIOCtrl(" + mAVChannel.getAVIndex() + ", " + 
											"0x" + Integer.toHexString(ioCtrlSet.IOCtrlType) + ", " +
                                            getHex(ioCtrlSet.IOCtrlBuf, ioCtrlSet.IOCtrlBuf.length) + ")");
								}	else		{
									Glog.I(TAG, "avSendIOCtrl failed : " + nRet );
								}
							}	else	{
								try {
									Thread.sleep(50);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}	else		{
							try {
								Thread.sleep(50);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}

				}

				Glog.I(TAG, "===ThreadSendIOCtrl exit===");
		}
	}


	/**
	 * Returns at once while a channel exists. All three threads start immediately and coordinate
	 * only through the channel's index and queue.
	 */
	public void startAvChannel (  int iChannel ) {  // monitor限定1
		if (mAvChannel != null)		return;		

		AVChannel channel = new AVChannel(iChannel, "admin", "888888");
		// The channel is listed before its threads start, so sendIOCtrlToChannel can queue
		// controls that the send thread delivers once connected.
		mAVChannels.add(channel);	
		
		channel.threadStartDev = new ThreadStartDev(channel);
		((ThreadStartDev)channel.threadStartDev).start();
		channel.threadRecvIOCtrl = new ThreadRecvIOCtrl(channel);
		((ThreadRecvIOCtrl)channel.threadRecvIOCtrl).start();
		
		channel.threadSendIOCtrl = new ThreadSendIOCtrl(channel);
		((ThreadSendIOCtrl)channel.threadSendIOCtrl).start();
		
		// single channel
		mAvChannel = channel;
		
	}
    /**
     * For each channel: signal all three threads, join the receive and send threads, join the
     * start thread if it is alive, discard queued controls, then stop the AV client. The joins
     * happen under the mAVChannels lock, so sendIOCtrlToChannel blocks until they finish.
     */
    public void stop()
    {
        synchronized (mAVChannels)
        {
        	
            for (AVChannel channel : mAVChannels)
            {
                // stopThread runs for all three threads before any join, so avClientExit and
                // avSendIOCtrlExit are issued before waiting.
                if (channel.threadStartDev != null)
                    ((ThreadStartDev) channel.threadStartDev).stopThread();
                if (channel.threadRecvIOCtrl != null)
                    ((ThreadRecvIOCtrl) channel.threadRecvIOCtrl).stopThread();
                if (channel.threadSendIOCtrl != null)
                    ((ThreadSendIOCtrl) channel.threadSendIOCtrl).stopThread();

                if (channel.threadRecvIOCtrl != null)
                {                
					try	{
						// interrupt cuts short a sleep or wait in progress; the thread still exits
						// only after it rechecks its flag.
						channel.threadRecvIOCtrl.interrupt();
						channel.threadRecvIOCtrl.join();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					channel.threadRecvIOCtrl = null;
                }

                if (channel.threadSendIOCtrl != null)
                {
					try	{
						channel.threadSendIOCtrl.interrupt();
						channel.threadSendIOCtrl.join();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					channel.threadSendIOCtrl = null;
                }

				if (channel.threadStartDev != null)	{
					if (channel.threadStartDev.isAlive())	{
						try {
							channel.threadStartDev.interrupt();
							channel.threadStartDev.join();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				channel.threadStartDev = null;		
				
				// Controls still queued are discarded, not sent.
				channel.IOCtrlQueue.removeAll();
				channel.IOCtrlQueue = null;

				// avClientStop runs only for a channel that obtained an index.
				if(channel.getAVIndex() >= 0) 	{
					AVAPIs.avClientStop(channel.getAVIndex());
					Log.i("IOTCamera", "avClientStop(avIndex = " + channel.getAVIndex() +")");
				}	
			
			}
        }

        synchronized (mAVChannels)	{
        	mAVChannels.clear();
        }
       
        
        // Wakes one thread still waiting on the shared monitor.
        synchronized (mWaitObjectForConnected) 	{
        	mWaitObjectForConnected.notify();
		}
        
        // Once this is null, startAvChannel may open a new channel.
        mAvChannel = null;

    }

	/**
	 * Queues the control rather than sending it; the channel's send thread delivers controls in
	 * the order they were enqueued. If no channel matches, the control is dropped without notice.
	 */
	public void sendIOCtrlToChannel(int channelId, int IOCtrlType, byte[] IOCtrlBuf) 	{
		synchronized (mAVChannels) 		{
			for (AVChannel channel : mAVChannels) 	{
				if (channelId == channel.getChannel())
					channel.IOCtrlQueue.Enqueue(IOCtrlType, IOCtrlBuf);
			}
		}
	}		
	
	
	/**
	 * Formats up to size bytes as uppercase hex pairs, each followed by a space: {0x0A,
	 * (byte)0xFF} gives "0A FF ". Null gives null, and one byte is printed even when size is 0.
	 */
	private static String getHex(byte[] raw, int size) {
		if (raw == null) {
			return null;
		}
		final StringBuilder hex = new StringBuilder(2 * raw.length);
		int iCnt=0;
		for (final byte b : raw) {
			// Masking before the shift keeps the index between 0 and 15 even for negative bytes.
			hex.append(HEXES.charAt((b & 0xF0) >> 4)).append(HEXES.charAt((b & 0x0F))).append( " ");
			iCnt ++ ;
			if (iCnt >= size)	break;
		}
		return hex.toString();
	}


	


	/**
	 * Per-channel state shared by the three threads: the index written by the start thread and
	 * read by the others, credentials, service type, audio codec and the outgoing queue.
	 */
	private class AVChannel 	{
		private volatile int mChannel = -1;		
		/**
		 * Stays -1 until avClientStart2 succeeds; every thread checks for a value of at least 0
		 * before using it.
		 */
		private volatile int mAVIndex = -1;
		
		private String mViewAcc;
		private String mViewPwd;
		private long mServiceType = -1;		
		private int mAudioCodec;
		
		public Thread threadStartDev = null;
		public Thread threadRecvIOCtrl = null;
		public Thread threadSendIOCtrl = null;
		
		public int flowInfoInterval;
		public int AudioBPS;
		public int VideoBPS;
		public int VideoFPS;
		public Bitmap LastFrame;
		
		/**
		 * Outgoing controls; stop() sets this to null.
		 */
		public IOCtrlQueue IOCtrlQueue;
		
		public AVChannel(int channel, String viewAcc, String viewPwd)	{
			mChannel = channel;
			mViewAcc = viewAcc;
			mViewPwd = viewPwd;
			
			mServiceType = -1;
			
			flowInfoInterval = 0;
			AudioBPS = 0;
			VideoBPS = 0;
			VideoFPS=0;
			LastFrame=null;
			
			IOCtrlQueue = new IOCtrlQueue();
		}
		
		public int getChannel()	{
			return mChannel;
		}
		
		public synchronized int getAVIndex()	{
			return mAVIndex;
		}
		
		public synchronized void setAVIndex(int avIndex)	{
			mAVIndex = avIndex;
		}
		
		public synchronized long getServiceType()	{
			return mServiceType;
		}
		
		public synchronized int getAudioCodec()	{
			return mAudioCodec;
		}
		
		public synchronized void setAudioCodec(int audioCodec)	{
			mAudioCodec = audioCodec;
		}	
		
		/**
		 * Overwrites any codec set earlier; a later type 811 reply can overwrite it again.
		 */
		public synchronized void setServiceType(long serviceType)	{
			mServiceType = serviceType;
			// audio codec depends on the 0x1000 service flag
			mAudioCodec = ((mServiceType & 0x1000L) == 0)?
										141:
										139;
		}
		
		public String getViewAcc()	{
			return mViewAcc;
		}
		
		public String getViewPwd()	{
			return mViewPwd;
		}

	}
	

    /**
     * FIFO of pending controls. Each method locks the queue, but isEmpty followed by Dequeue is
     * not atomic, so Dequeue returns null on an empty queue.
     */
    private class IOCtrlQueue
    {
        LinkedList<IOCtrlSet> listData = new LinkedList<IOCtrlSet>();

        public synchronized boolean isEmpty()
        {
            return listData.isEmpty();
        }

        public synchronized void Enqueue(int nIOCtrlType, byte[] byData)
        {
            listData.addLast(new IOCtrlSet(nIOCtrlType, byData));
        }

        public synchronized void Enqueue(int nSessionID, int nIOCtrlType, byte[] byData)
        {
            listData.addLast(new IOCtrlSet(nSessionID, nIOCtrlType, byData));
        }

        public synchronized IOCtrlSet Dequeue()
        {
            return listData.isEmpty() ? null : listData.removeFirst();
        }

        public synchronized void removeAll()
        {
            if (!listData.isEmpty())
                listData.clear();
        }

        /**
         * Keeps the caller's byte array by reference, so changing the array after enqueueing
         * changes what is sent.
         */
        public class IOCtrlSet
        {
            public int IOCtrlType = 0;
            public byte[] IOCtrlBuf = null;

            public IOCtrlSet(int nSessionID, int nIOCtrlType, byte[] byData)
            {
                this.IOCtrlType = nIOCtrlType;
                this.IOCtrlBuf = byData;
            }

            public IOCtrlSet(int nIOCtrlType, byte[] byData)
            {
                this.IOCtrlType = nIOCtrlType;
                this.IOCtrlBuf = byData;
            }
        }
    }

	/**
	 * Duplicates are allowed, so an observer added twice is notified twice.
	 */
	public void registerAVobserver(Abocom_OutletDelegate observer) {		
		mListeners.add(observer);
	}
	
	/**
	 * Removes only the first matching occurrence.
	 */
	public void unregisterAVobserver(Abocom_OutletDelegate observer) {
		mListeners.remove(observer);
		
	}
}
