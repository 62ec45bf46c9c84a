/*
 * Opens one P2P connection per device UID, builds length-prefixed command frames and decodes
 * received frames into typed results. connect puts a fresh record into mConnectDict and runs the
 * blocking IOTC connect and RDT channel setup on a worker thread. Then a sender thread drains the
 * command queue, a reader cuts the byte stream into frames and a checker polls the session.
 * Commands only enqueue, and every observer callback is posted to the main looper. stop ends all
 * three loops by clearing isConnectionAlive.
 */
package com.tutk.SmartHome;

import android.os.Handler;
import android.os.Looper;

import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.Packet;
import com.tutk.IOTC.RDTAPIs;
import com.tutk.IOTC.St_RDT_Status;
import com.tutk.IOTC.St_SInfo;
import com.tutk.Logger.Glog;
import com.tutk.SmartHome.cmdtype.*;
import com.tutk.SmartHome.dev.CMDType;
import com.tutk.SmartHome.dev.ClassCode;
import com.tutk.SmartHome.dev.Accessory.Accessory;
import com.tutk.SmartHome.dev.Accessory.AccessoryDataInfo;
import com.tutk.SmartHome.dev.Accessory.Function_Status;
import com.tutk.SmartHome.dev.Accessory._CMD_27_N_DataInfo;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Connection and command layer over the P2P SDK (IOTC session + one RDT channel per device UID).
 * Frame: u32 LE total length | u16 LE PID (0xFFFF = none) | u8 command | payload (HEAD_LEN = 7).
 * Observers get every result on the main looper.
 */
public class IOTCHomeAutomationCtrl {
	private static final String TAG = "IOTCHACtrl";
	public static final int HEAD_LEN = 7;
	public static final short NO_PID = -1;
	private static final int RDT_CHANNEL = 0, CMD_SLEEP_MS = 20, SESSION_CHECK_MS = 2000;
	/** 16 KB; longer length fields mean a broken stream. */
	private static final int MAX_FRAME = 16384;

	/** Per-UID connection state, shared by every ctrl instance (accessories borrow their gateway's). */
	public static final Map<String, SIOTCHACTRLINFO> mConnectDict = new ConcurrentHashMap<>();
	private static boolean sInit;

	public char[] devVer;

	public class SHACMDRESULTALL {
		public SHACMDRESULT data;
	}

	public static String getSmartDeviceFrameworkVersion() {
		return "1.0.0";
	}

	public static synchronized void initIOTC() {
		if (sInit)
			return;
		int r = IOTCAPIs.IOTC_Initialize2(0);
		Glog.D(TAG, "IOTC_Initialize2:" + r + " RDT_Initialize:" + RDTAPIs.RDT_Initialize());
		sInit = true;
	}

	/**
	 * Stops every registered connection and empties the registry before RDT and IOTC are torn
	 * down; the registry is cleared even when sInit is false.
	 */
	public static synchronized void deinitIOTC() {
		for (SIOTCHACTRLINFO info : mConnectDict.values())
			stop(info);
		mConnectDict.clear();
		if (!sInit)
			return;
		RDTAPIs.RDT_DeInitialize();
		IOTCAPIs.IOTC_DeInitialize();
		sInit = false;
	}

	private static Thread spawn(Runnable r, String name) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
		return t;
	}

	/**
	 * Every observer callback goes through here, so ConnectionObserver methods run on the main
	 * thread, one at a time, in posting order.
	 */
	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	// ---------------------------------------------------------------- connection

	public void connect(final String uid, final int timeoutMs, final ConnectionObserver obs, boolean bWithSessionChk) {
		initIOTC();
		final SIOTCHACTRLINFO info = new SIOTCHACTRLINFO();
		info.delegate = obs;
		info.bWithSessionChk = bWithSessionChk;
		info.nConnt_Timeout = timeoutMs;
		info.rdtFIFO = new ArrayList<>();
		info.rdtCmdFIFO = new ArrayList<>();
		info.nSessionID = info.nChannelID = info.nSessionIDConnStop = -1;
		// put replaces any earlier record for this UID. That record is no longer reachable through
		// the map, so it must be stopped here or its threads and session keep running.
		SIOTCHACTRLINFO old = mConnectDict.put(uid, info);
		if (old != null) {
			// a reconnect overtook the disconnect of the old session: close it now, and let that
			// late disconnect(uid) pass over the new one
			info.nSessionIDConnStop = old.nSessionID;
			stop(old);
		}
		spawn(() -> runConnect(uid, info), "HAConnect-" + uid);
	}

	/**
	 * Connect-thread body: get a session id, connect under a watchdog, read the session mode,
	 * create the RDT channel, then start the loops. Each failure closes what it opened and reports
	 * through fail, which says nothing once this record has been replaced or removed.
	 */
	private void runConnect(final String uid, final SIOTCHACTRLINFO info) {
		final ConnectionObserver obs = info.delegate;
		int sid = IOTCAPIs.IOTC_Get_SessionID();
		if (sid < 0) {
			fail(uid, info, () -> obs.didFinishIOTCConnect(uid, sid));
			return;
		}
		info.nSessionID = sid;
		// An array so the watchdog lambda can set it; it lets a connect cut short by the timeout
		// be told apart from one the SDK refused.
		final boolean[] timedOut = {false};
		// Sleeps for the connect timeout and then aborts the blocking connect on this session. The
		// interrupt after the connect returns wakes the sleep early, so the abort is skipped.
		Thread watchdog = spawn(() -> {
			try {
				Thread.sleep(info.nConnt_Timeout);
				timedOut[0] = true;
				IOTCAPIs.IOTC_Connect_Stop_BySID(sid);
			} catch (InterruptedException ignored) {
			}
		}, "HAWatch-" + uid);
		// Blocks until connected, refused, or stopped by the watchdog or by stop(), which can
		// reach it because nSessionID is already set.
		final int ret = IOTCAPIs.IOTC_Connect_ByUID_Parallel(uid, sid);
		watchdog.interrupt();
		if (ret < 0) {
			IOTCAPIs.IOTC_Session_Close(sid);
			// Example: if the watchdog fired, the connect returns a negative code with timedOut
			// set, so timeoutIOTCConnect is reported instead of didFinishIOTCConnect with that
			// code.
			fail(uid, info, timedOut[0] ? obs::timeoutIOTCConnect : () -> obs.didFinishIOTCConnect(uid, ret));
			return;
		}
		// The IOTC step is reported as done before the channel exists; didFinishRDTConnect follows
		// only if the channel comes up.
		post(() -> obs.didFinishIOTCConnect(uid, ret));
		info.pSessionStatus = new St_SInfo();
		info.pChannelStatus = new St_RDT_Status();
		if (IOTCAPIs.IOTC_Session_Check(sid, info.pSessionStatus) >= 0) {
			info.nConntMode = info.pSessionStatus.Mode;
			info.nDevNAT = info.pSessionStatus.NatType;
		}
		int rdt = RDTAPIs.RDT_Create(sid, info.nConnt_Timeout, RDT_CHANNEL);
		synchronized (info) { // against stop() of a connection disconnected meanwhile
			// A record no longer mapped was disconnected or replaced while RDT_Create blocked. Its
			// nChannelID is still -1, so stop() will not destroy this new channel, and it is
			// destroyed here.
			if (rdt < 0 || mConnectDict.get(uid) != info) {
				Glog.E(TAG, "UID:" + uid + " RDT_Create:" + rdt);
				if (rdt >= 0)
					RDTAPIs.RDT_Destroy(rdt);
				IOTCAPIs.IOTC_Session_Close(sid);
				fail(uid, info, obs::timeoutRDTConnect);
				return;
			}
			// Setting both under the lock means any stop() that gets the lock afterwards sees the
			// channel id and destroys it.
			info.nChannelID = rdt;
			info.isConnectionAlive = 1;
		}
		// All three loops run while isConnectionAlive is 1 and end after their current wait, read
		// or sleep once stop() clears it.
		spawn(() -> txLoop(uid, info), "HATx-" + uid);
		spawn(() -> rxLoop(uid, info), "HARx-" + uid);
		spawn(() -> checkLoop(uid, info), "HAChk-" + uid);
		post(() -> {
			if (info.isConnectionAlive == 1)
				obs.didFinishRDTConnect(uid, rdt, sid);
		});
	}

	/**
	 * remove(uid, info) succeeds only while this exact record is mapped, so a failure of a record
	 * that was replaced or disconnected is not reported.
	 */
	private static void fail(String uid, SIOTCHACTRLINFO info, Runnable report) {
		if (mConnectDict.remove(uid, info))
			post(report);
	}

	/**
	 * If a reconnect flagged this record, the first disconnect only clears the flag and leaves the
	 * connection up. Otherwise the record is unmapped, if still mapped, and stopped.
	 */
	public void disconnect(String uid) {
		SIOTCHACTRLINFO info = mConnectDict.get(uid);
		if (info == null)
			return;
		synchronized (info) {
			if (info.nSessionIDConnStop != -1) {
				info.nSessionIDConnStop = -1;
				return;
			}
		}
		mConnectDict.remove(uid, info);
		stop(info);
	}

	/**
	 * Order: mark the record dead so loops and pending callbacks back off, wake the sender, drop
	 * the channel, then the session. Ids still at -1 skip their steps.
	 */
	private static void stop(SIOTCHACTRLINFO info) {
		if (info == null)
			return;
		synchronized (info) {
			info.isConnectionAlive = 0;
		}
		// Queued commands are dropped, and notifyAll wakes txLoop so it rechecks the alive flag
		// instead of waiting out its 500 ms.
		synchronized (info.rdtCmdFIFO) {
			info.rdtCmdFIFO.clear();
			info.rdtCmdFIFO.notifyAll();
		}
		if (info.nChannelID >= 0) {
			RDTAPIs.RDT_Abort(info.nChannelID);
			RDTAPIs.RDT_Destroy(info.nChannelID);
		}
		if (info.nSessionID >= 0) {
			IOTCAPIs.IOTC_Connect_Stop_BySID(info.nSessionID);
			IOTCAPIs.IOTC_Session_Close(info.nSessionID);
		}
	}

	/**
	 * Sender: takes queued commands in FIFO order, writes each, posts the result and the bytes to
	 * the observer, then sleeps the item's delay to space commands out. An empty queue is waited
	 * on for up to 500 ms before the alive flag is read again.
	 */
	private static void txLoop(final String uid, SIOTCHACTRLINFO info) {
		while (info.isConnectionAlive == 1) {
			SCMDFIFOITEM item;
			synchronized (info.rdtCmdFIFO) {
				if (info.rdtCmdFIFO.isEmpty()) {
					try {
						info.rdtCmdFIFO.wait(500);
					} catch (InterruptedException e) {
						return;
					}
					continue;
				}
				item = info.rdtCmdFIFO.remove(0);
			}
			final byte[] sent = item.data;
			final int r = RDTAPIs.RDT_Write(info.nChannelID, sent, sent.length);
			final int rdt = info.nChannelID;
			final ConnectionObserver obs = info.delegate;
			post(() -> obs.onWriteToRDTChannel(r, uid, rdt, sent.length, sent));
			try {
				Thread.sleep(item.nSleepInMS);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/**
	 * Reader: appends each chunk to rdtFIFO, joins the pending bytes, posts every complete frame
	 * and keeps only the unfinished tail. A read timeout just loops; any other negative result
	 * ends the reader.
	 */
	private static void rxLoop(final String uid, SIOTCHACTRLINFO info) {
		byte[] buf = new byte[2048];
		while (info.isConnectionAlive == 1) {
			int n = RDTAPIs.RDT_Read(info.nChannelID, buf, buf.length, 500);
			if (n == RDTAPIs.RDT_ER_TIMEOUT)
				continue;
			if (n < 0)
				return;
			info.rdtFIFO.add(Arrays.copyOf(buf, n));
			ByteArrayOutputStream all = new ByteArrayOutputStream();
			for (byte[] b : info.rdtFIFO)
				all.write(b, 0, b.length);
			byte[] data = all.toByteArray();
			// Example: 30 buffered bytes whose first header says 12 and second says 20 give sizes
			// [12]. The 12-byte frame is posted and the other 18 bytes are kept until more arrive.
			int[] sizes = checkRDTRecvData(null, data.length, data);
			int pos = 0;
			for (int size : sizes) {
				if (size < 0) { // broken stream: drop what was buffered
					pos = data.length;
					break;
				}
				final byte[] frame = Arrays.copyOfRange(data, pos, pos + size);
				pos += size;
				final ConnectionObserver obs = info.delegate;
				final int rdt = info.nChannelID, sid = info.nSessionID;
				post(() -> obs.onReadFromRDTChannel(uid, rdt, sid, frame));
			}
			info.rdtFIFO.clear();
			if (pos < data.length)
				info.rdtFIFO.add(Arrays.copyOfRange(data, pos, data.length));
		}
	}

	/**
	 * Polls session and channel status every SESSION_CHECK_MS into the shared status objects;
	 * results reach the observer only when connect asked for session checks.
	 */
	private static void checkLoop(final String uid, final SIOTCHACTRLINFO info) {
		while (info.isConnectionAlive == 1) {
			try {
				Thread.sleep(SESSION_CHECK_MS);
			} catch (InterruptedException e) {
				return;
			}
			if (info.isConnectionAlive != 1)
				return;
			final int r1 = IOTCAPIs.IOTC_Session_Check(info.nSessionID, info.pSessionStatus);
			final int r2 = RDTAPIs.RDT_Status_Check(info.nChannelID, info.pChannelStatus);
			if (info.bWithSessionChk) {
				final int sid = info.nSessionID;
				post(() -> {
					if (info.isConnectionAlive == 1)
						info.delegate.onUpdateSessionCheck(uid, sid, r1, r2, info);
				});
			}
		}
	}

	/**
	 * Enqueues only: 0 means queued, not written, and -1 means there is no record for uid.
	 * Commands sent after connect() but before the channel is up wait in the queue.
	 */
	private int send(String uid, byte[] frame, int sleepMs) {
		SIOTCHACTRLINFO info = mConnectDict.get(uid);
		if (info == null)
			return -1;
		synchronized (info.rdtCmdFIFO) {
			info.rdtCmdFIFO.add(new SCMDFIFOITEM(frame, sleepMs));
			info.rdtCmdFIFO.notifyAll();
		}
		return 0;
	}

	private int send(String uid, int cmd, byte[] payload) {
		return send(uid, makeCmdData(devVer, NO_PID, (byte) cmd, payload.length, payload), CMD_SLEEP_MS);
	}

	// ---------------------------------------------------------------- frames

	public static byte[] makeCmdData(char[] devVer, short pid, byte cmd, int payloadLen, byte[] payload) {
		// Example: command 17 with no payload gives 7 bytes: length 7 as u32 LE, FF FF for NO_PID,
		// then 17. A payload shorter than payloadLen leaves trailing zeros.
		byte[] f = new byte[HEAD_LEN + payloadLen];
		System.arraycopy(Packet.intToByteArray_Little(f.length), 0, f, 0, 4);
		f[4] = (byte) pid;
		f[5] = (byte) (pid >> 8);
		f[6] = cmd;
		if (payload != null)
			System.arraycopy(payload, 0, f, HEAD_LEN, Math.min(payloadLen, payload.length));
		return f;
	}

	/** Lengths of the whole frames at the start of buf; a -1 entry marks a broken header. */
	public static int[] checkRDTRecvData(char[] devVer, int len, byte[] buf) {
		ArrayList<Integer> sizes = new ArrayList<>();
		int pos = 0;
		// Scans only the first len bytes and stops when less than a header remains or the next
		// frame is still incomplete.
		while (len - pos >= HEAD_LEN) {
			int size = Packet.byteArrayToInt_Little(buf, pos);
			// A length below the header size or above MAX_FRAME cannot be resynchronised, so -1 is
			// appended and the scan stops; rxLoop then drops everything buffered.
			if (size < HEAD_LEN || size > MAX_FRAME) {
				sizes.add(-1);
				break;
			}
			if (len - pos < size)
				break;
			sizes.add(size);
			pos += size;
		}
		int[] r = new int[sizes.size()];
		for (int i = 0; i < r.length; i++)
			r[i] = sizes.get(i);
		return r;
	}

	private static int u8(byte[] b, int i) {
		return b[i] & 0xFF;
	}

	private static int u16(byte[] b, int i) {
		return (b[i] & 0xFF) | (b[i + 1] & 0xFF) << 8;
	}

	/**
	 * Decodes one complete frame by its command byte. Returns false when the frame is shorter than
	 * a header, longer than the array, or its length field differs from len. It also returns false
	 * for an unknown or unhandled command, and when a fixed-offset read passes the end of the
	 * array. Offsets count from the frame start.
	 */
	public static boolean parseRDTRecvData(char[] devVer, int len, byte[] f, SHACMDRESULTALL out) {
		if (f == null || len < HEAD_LEN || len > f.length || Packet.byteArrayToInt_Little(f, 0) != len)
			return false;
		CMDType op = CMDType.map(u8(f, 6));
		if (op == null)
			return false;
		SHACMDRESULT r;
		try {
			switch (op) {
				case TYPE_1_PASSIVE_MODE: {
					SHACMDRESULT_4_Cmd_1_Passive p = new SHACMDRESULT_4_Cmd_1_Passive();
					p._1_passive.usPID = (short) u16(f, 4);
					p._1_passive.bACK = f[7] != 0;
					p._1_passive.pData = Arrays.copyOfRange(f, 8, len);
					p._1_passive.nDataLen = len - 8;
					r = p;
					break;
				}
				case TYPE_2_REPORT_DEVICE_CLASS: {
					SHACMDRESULT_4_Cmd_2_DevClassCode p = new SHACMDRESULT_4_Cmd_2_DevClassCode();
					p._2_usDevClassCode = ClassCode.map(u16(f, 7));
					r = p;
					break;
				}
				case TYPE_3_REPORT_DEVICE_PRODUCT_NAME: {
					// the product name fills the payload
					SHACMDRESULT_4_Cmd_3_ProdName p = new SHACMDRESULT_4_Cmd_3_ProdName();
					p._3_prod_name.pName = Arrays.copyOfRange(f, 7, len);
					p._3_prod_name.nNameLen = len - 7;
					r = p;
					break;
				}
				case TYPE_7_CLIENT_AUTHENTICATION: {
					SHACMDRESULT_4_Cmd_7_Client_Authentication p = new SHACMDRESULT_4_Cmd_7_Client_Authentication();
					p._7_password.pResponse = (short) u8(f, 7);
					r = p;
					break;
				}
				case TYPE_8_CHANGE_PASSWORD: {
					SHACMDRESULT_4_Cmd_8_Change_Password p = new SHACMDRESULT_4_Cmd_8_Change_Password();
					p._8_change_password.pChange_Password_Response = (short) u8(f, 7);
					r = p;
					break;
				}
				case TYPE_11_GET_WIFI_LIST: {
					SHACMDRESULT_4_Cmd_11_Get_Wifi_List p = new SHACMDRESULT_4_Cmd_11_Get_Wifi_List();
					SHACMDRESULT_4_Cmd_11_Get_Wifi_List.SGetWifiList w = p._11_get_wifi_list;
					w.nSessionId = (short) u16(f, 7);
					w.nRespTotal = u8(f, 9);
					w.nRespIndex = u8(f, 10);
					w.nAmount = u8(f, 11);
					// Each access point record is 196 bytes: 128 SSID, u32 signal and 64 security.
					// The loop also stops at the first record that would pass len, so len 404
					// holds two records (12 + 2 * 196).
					for (int i = 0, o = 12; i < w.nAmount && o + 196 <= len; i++, o += 196) {
						CMD_11_WifiInfo ap = new CMD_11_WifiInfo();
						System.arraycopy(f, o, ap.pSSID, 0, 128);
						ap.nSignal = Packet.byteArrayToInt_Little(f, o + 128);
						System.arraycopy(f, o + 132, ap.pSecurity, 0, 64);
						w.pCMD11WifiInfo.add(ap);
					}
					r = p;
					break;
				}
				case TYPE_15_NEW_SET_WIFI_PARAMETER: {
					SHACMDRESULT_4_Cmd_15_New_Set_Wifi_Parameter p = new SHACMDRESULT_4_Cmd_15_New_Set_Wifi_Parameter();
					p._15_new_set_wifi_parameter.pResponse = (short) u8(f, 7);
					r = p;
					break;
				}
				case TYPE_16_GET_WIFI_PARAMETER: {
					SHACMDRESULT_4_Cmd_16_Get_Wifi_Parameter p = new SHACMDRESULT_4_Cmd_16_Get_Wifi_Parameter();
					Gi_16_GetWifi g = p._16_get_wifi_parameter;
					System.arraycopy(f, 7, g.pSSID, 0, 128);
					System.arraycopy(f, 135, g.pMac_Addr, 0, 18);
					g.pSecurity_Mode = u8(f, 153);
					g.pEncryption_Type = u8(f, 154);
					System.arraycopy(f, 155, g.pPass_Phrase, 0, 32);
					r = p;
					break;
				}
				case TYPE_17_GET_ALL_TYPE: {
					SHACMDRESULT_4_Cmd_17_GetAllType p = new SHACMDRESULT_4_Cmd_17_GetAllType();
					p._17_get_all_type.nNumOfGetAllType = u8(f, 7);
					for (int i = 0; i < p._17_get_all_type.nNumOfGetAllType; i++)
						p._17_get_all_type.pGetAllType.add(Packet.byteArrayToInt_Little(f, 8 + 4 * i));
					r = p;
					break;
				}
				case TYPE_29_QUERY_DEVICE_VERSION_FUNCTION: {
					SHACMDRESULT_4_Cmd_29_DevVersion p = new SHACMDRESULT_4_Cmd_29_DevVersion();
					p._29_usDevVersion = new char[] {(char) u16(f, 7), (char) u16(f, 9), (char) u16(f, 11)};
					r = p;
					break;
				}
				case TYPE_35_DELETE_ACCESSORY_EVENTS: {
					SHACMDRESULT_4_Cmd_35_Delete_EventList_Function p = new SHACMDRESULT_4_Cmd_35_Delete_EventList_Function();
					p.flag = u8(f, 7);
					r = p;
					break;
				}
				case TYPE_36_GET_IFTTT:
				case TYPE_37_DELETE_IFTTT:
				case TYPE_38_EDIT_IFTTT: {
					// total u8 | index u8 | record
					SHACMDRESULT_4_Cmd_36_CMD_STRUCTURE p = new SHACMDRESULT_4_Cmd_36_CMD_STRUCTURE();
					// Math.min keeps the start from passing len: a frame with no payload gives an
					// empty record instead of an exception from copyOfRange.
					p.p_N_DataInfo = Arrays.copyOfRange(f, Math.min(9, len), len);
					r = p;
					break;
				}
				case TYPE_19_ADD_ACCESSORY_ITEMS:
				case TYPE_20_DELETE_ACCESSORY_ITEMS:
				case TYPE_24_GET_ACCESSORY_ITEMS:
				case TYPE_27_QUERY_FUNCTION:
				case TYPE_28_EDIT_QUERY_FUNCTION:
				case TYPE_31_GET_ALL_TYPE_AND_ACCESSORY_ITEMS:
				case TYPE_34_GET_EVENTLIST:
				case TYPE_30_DEVICE_REPORT_TO_CLIENT_FUNCTION:
				case TYPE_32_DEVICE_PUSH_TO_CLIENT_FUNCTION:
				case TYPE_33_DEVICE_PUSH_TO_CLIENT_FUNCTION: {
					// total u8 | index u8 | status u8 | amount u8 | (30/32/33: sid u32) | records
					SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE p;
					// o starts at 11, just past the four count bytes. Commands 30, 32 and 33 read
					// a u32 sid there; the others step back 4 so the shared o += 4 leaves their
					// records at 11.
					int o = 11;
					if (op == CMDType.TYPE_30_DEVICE_REPORT_TO_CLIENT_FUNCTION) {
						SHACMDRESULT_4_Cmd_30_Device_Report_to_Client_Function q = new SHACMDRESULT_4_Cmd_30_Device_Report_to_Client_Function();
						q.sid = Packet.byteArrayToInt_Little(f, o);
						p = q;
					} else if (op == CMDType.TYPE_32_DEVICE_PUSH_TO_CLIENT_FUNCTION) {
						SHACMDRESULT_4_Cmd_32_Device_Push_To_Client_Function q = new SHACMDRESULT_4_Cmd_32_Device_Push_To_Client_Function();
						q.sid = Packet.byteArrayToInt_Little(f, o);
						p = q;
					} else if (op == CMDType.TYPE_33_DEVICE_PUSH_TO_CLIENT_FUNCTION) {
						SHACMDRESULT_4_Cmd_33_Device_Push_To_Client_Function q = new SHACMDRESULT_4_Cmd_33_Device_Push_To_Client_Function();
						q.sid = Packet.byteArrayToInt_Little(f, o);
						p = q;
					} else {
						p = new SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE();
						o -= 4;
					}
					o += 4;
					p.nTotalcount = u8(f, 7);
					p.nCountIndex = u8(f, 8);
					p.nParingStatus = u8(f, 9);
					p.nAmount = u8(f, 10);
					p.p_N_DataInfo = Arrays.copyOfRange(f, o, len);
					// Multi-part replies: with total 3, index 2 is the last part; total 0 also
					// counts as last.
					p.isLastCMD = p.nCountIndex + 1 >= p.nTotalcount;
					r = p;
					break;
				}
				default:
					return false;
			}
		} catch (IndexOutOfBoundsException e) {
			Glog.E(TAG, "short frame for " + op);
			return false;
		}
		r.operation = op;
		r.cmdLength = len;
		r.stage = hAConntStage.conntST_Ready.getValue();
		out.data = r;
		return true;
	}

	// ---------------------------------------------------------------- commands

	private static byte[] fixed(String s, int n) {
		// Zero-pads or cuts the UTF-8 bytes to exactly n, and a null string becomes n zero bytes;
		// a cut can split a multibyte character.
		return Arrays.copyOf(s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8), n);
	}

	private static byte[] cat(byte[]... parts) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		for (byte[] p : parts)
			o.write(p, 0, p.length);
		return o.toByteArray();
	}

	private static void record(ByteArrayOutputStream o, int aid, int type, int code) {
		o.write(aid);
		o.write(Packet.intToByteArray_Little(type), 0, 4);
		o.write(code);
	}

	/** total | index | amount | (sid) | AID u8, type u32, code u8, amount u8, amount x u16 per record. */
	private static byte[] accData(int total, int index, int amount, Integer sid, List<AccessoryDataInfo> list, boolean values) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.write(total);
		o.write(index);
		// The amount byte is the list size; a null list writes 0 and no records.
		o.write(list == null ? 0 : list.size());
		if (sid != null)
			o.write(Packet.intToByteArray_Little(sid), 0, 4);
		if (list != null)
			for (AccessoryDataInfo a : list) {
				record(o, a.nAID, a.nAccessoryType == null ? 0 : a.nAccessoryType.getTypeID(), a.nFunctionCode);
				if (!values)
					continue;
				o.write(a.nFunctionCodeAmount);
				// Each value goes out as u16 low byte first, and missing ones are sent as 0:
				// amount 2 with values [0x0102] writes 02 01 00 00.
				for (int i = 0; i < a.nFunctionCodeAmount; i++) {
					int v = i < a.pFunctionCodeInfo.size() ? a.pFunctionCodeInfo.get(i) : 0;
					o.write(v);
					o.write(v >> 8);
				}
			}
		return o.toByteArray();
	}

	/**
	 * The payload is the ACK flag then len bytes of data, zero-padded if data is shorter; pid and
	 * sleepMs replace the defaults the other commands use.
	 */
	public int hacmd_Passive(String uid, short pid, boolean bAck, int len, byte[] data, int sleepMs) {
		byte[] p = new byte[1 + len];
		p[0] = (byte) (bAck ? 1 : 0);
		System.arraycopy(data, 0, p, 1, Math.min(len, data.length));
		return send(uid, makeCmdData(devVer, pid, (byte) 1, p.length, p), sleepMs);
	}

	public int hacmd_ClientAuthentication(String uid, String pwd) {
		return send(uid, 7, fixed(pwd, 32));
	}

	public int hacmd_ChangePassword(String uid, String oldPwd, String newPwd) {
		return send(uid, 8, cat(fixed(oldPwd, 32), fixed(newPwd, 32)));
	}

	public int hacmd_11GetWifiList(String uid, short sessionId) {
		return send(uid, 11, new byte[] {(byte) sessionId, (byte) (sessionId >> 8)});
	}

	public int hacmd_15NewSetWifi(String uid, String ssid, String pwd) {
		return send(uid, 15, cat(fixed(ssid, 128), fixed(pwd, 64)));
	}

	public int hacmd_16GetWiFi(String uid) {
		return send(uid, 16, new byte[0]);
	}

	public int hacmd_17GetAllType(String uid) {
		return send(uid, 17, new byte[0]);
	}

	public int hacmd_19AddAccessoryItems(String uid) {
		return send(uid, 19, new byte[0]);
	}

	/**
	 * Count byte then one byte per AID; aids needs at least amount entries, and the count wraps
	 * above 255.
	 */
	public int hacmd_20DeleteAccessoryItems(String uid, int amount, int[] aids) {
		byte[] p = new byte[1 + amount];
		p[0] = (byte) amount;
		for (int i = 0; i < amount; i++)
			p[1 + i] = (byte) aids[i];
		return send(uid, 20, p);
	}

	public int hacmd_24GetAccessoryItems(String uid, int typeId) {
		return send(uid, 24, Packet.intToByteArray_Little(typeId));
	}

	/**
	 * The int parameter named send does not hide the method: Java looks up method calls and
	 * variables separately.
	 */
	public int hacmd_25ChangeMessageRecording(String uid, int send) {
		return send(uid, 25, Packet.intToByteArray_Little(send));
	}

	public int hacmd_26EditChangeMessageRecording(String uid, int total, int index, int amount, ArrayList<AccessoryDataInfo> list) {
		return send(uid, 26, accData(total, index, amount, null, list, true));
	}

	public int hacmd_27QueryFunction(String uid, int total, int index, int amount, ArrayList<AccessoryDataInfo> list) {
		return send(uid, 27, accData(total, index, amount, null, list, false));
	}

	public int hacmd_27QueryFunction(String uid, _CMD_27_N_DataInfo[] items) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.write(1);
		o.write(0);
		o.write(items.length);
		for (_CMD_27_N_DataInfo d : items) {
			byte[] b = d.toByteArray();
			o.write(b, 0, b.length);
		}
		return send(uid, 27, o.toByteArray());
	}

	public int hacmd_28EditQueryFunction(String uid, int total, int index, int amount, ArrayList<AccessoryDataInfo> list) {
		return send(uid, 28, accData(total, index, amount, null, list, true));
	}

	/** One record per function status of each accessory; 1-byte values are widened to u16. */
	public int hacmd_28EditQueryFunction(String uid, List<Accessory> accs) {
		ArrayList<AccessoryDataInfo> list = new ArrayList<>();
		for (Accessory a : accs)
			for (Function_Status fs : a.getFunctionStatus()) {
				AccessoryDataInfo d = new AccessoryDataInfo();
				d.nAID = a.getAID();
				d.nAccessoryType = a.getType();
				d.nFunctionCode = fs.nFunctionCode;
				d.nFunctionCodeAmount = fs.nFunctionCodeAmount;
				byte[] v = fs._V_FCI == null ? new byte[0] : fs._V_FCI;
				// Raw bytes are read as u16 pairs when there are at least two per value, otherwise
				// as one byte per value. Amount 2 with bytes [1, 0, 5, 0] or [1, 5] gives 1 and 5.
				boolean wide = v.length >= 2 * fs.nFunctionCodeAmount;
				for (int i = 0; i < fs.nFunctionCodeAmount; i++) {
					int lo = wide ? 2 * i : i;
					d.pFunctionCodeInfo.add((short) (lo < v.length ? (v[lo] & 0xFF) | (wide ? (v[lo + 1] & 0xFF) << 8 : 0) : 0));
				}
				list.add(d);
			}
		return send(uid, 28, accData(1, 0, list.size(), null, list, true));
	}

	public int hacmd_29QueryDevVersion(String uid) {
		return send(uid, 29, new byte[0]);
	}

	public int hacmd_30DeviceReporttoClientFunction(String uid, int sid, int total, int index, int amount, ArrayList<AccessoryDataInfo> list) {
		return send(uid, 30, accData(total, index, amount, sid, list, true));
	}

	public int hacmd_31GetAllTypeandAccessoryItems(String uid) {
		return send(uid, 31, new byte[0]);
	}

	/**
	 * serial fills the index byte, and sid fills the u32 after the count bytes.
	 */
	public int hacmd_32DevicePushToClientFunction(String uid, int serial, int total, int sid, int amount, ArrayList<AccessoryDataInfo> list) {
		return send(uid, 32, accData(total, serial, amount, sid, list, true));
	}

	/** type u32 | AID u8 | start u32 | end u32 (Unix seconds). */
	public int hacmd_34GetEventList(String uid, int typeId, int aid, long startSec, long endSec) {
		return send(uid, 34, cat(Packet.intToByteArray_Little(typeId), new byte[] {(byte) aid},
				Packet.intToByteArray_Little((int) startSec), Packet.intToByteArray_Little((int) endSec)));
	}

	/**
	 * Count byte then each event id as u16 low byte first; ids above 0xFFFF lose their high bits.
	 */
	public int hacmd_35DelEventList(String uid, int amount, List<Integer> eventIds) {
		byte[] p = new byte[1 + 2 * amount];
		p[0] = (byte) amount;
		for (int i = 0; i < amount; i++) {
			p[1 + 2 * i] = (byte) (int) eventIds.get(i);
			p[2 + 2 * i] = (byte) (eventIds.get(i) >> 8);
		}
		return send(uid, 35, p);
	}

	public int hacmd_36GetIfttt(String uid, int index, int aid) {
		return send(uid, 36, new byte[] {(byte) index, (byte) aid});
	}

	public int hacmd_37DeleteIfttt(String uid, int slot) {
		return send(uid, 37, new byte[] {(byte) slot});
	}

	/**
	 * The record is cut or zero-padded to exactly 100 bytes.
	 */
	public int hacmd_38EditIfttt(String uid, byte[] record) {
		return send(uid, 38, Arrays.copyOf(record, 100));
	}
}
