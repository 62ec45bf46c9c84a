/*
 * Wraps one smart device, identified by a UID, around an IOTCHomeAutomationCtrl and keeps its
 * connection state in public fields. After init or initWithDb creates the controller and sets the
 * state, connect registers this object as the controller's observer. Results then come back
 * through didFinishIOTCConnect, didFinishRDTConnect, the timeout callbacks and the session checks.
 * Each of these updates mConnStatus and mLastIotcErrCode and then tells the registered listener.
 * Channel reads and writes go to the same listener, and firmware version strings are kept with
 * "0.0.0" meaning no data.
 */
package com.tutk.SmartHome.dev;

import android.os.Handler;
import android.util.Log;

import com.tutk.Logger.Glog;
import com.tutk.SmartHome.ConnectionObserver;
import com.tutk.SmartHome.IOTCHomeAutomationCtrl;

public class SmartDevBase implements ConnectionObserver {
	/**
	 * Because this is a compile-time false constant, every timed auto-disconnect post and removal
	 * below is skipped.
	 */
	public static final boolean bEnableOutSourcingLimitionMechanism = false; // (true)启用 5分钟自动关闭连线的机制 ;
	                                                                        // (false)关闭连线的机制;

	private static final int DEF_ForceDisconnectTimeInMins = 5;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds this object, so that
	 * thread needs a looper. The reconnect after a failed session check is also posted through
	 * this handler.
	 */
	private Handler mHandlerAutoDisconnectIn5Mins = new Handler();
	private Runnable mRunnableAutoDisconnectIn5Mins = new Runnable()
  {
		@Override
		public void run()
    {
			Glog.D(TAG, "==== onForceDisconnect_OutSourcing ==== UID:"
					+ mstrUid);
      Log.i("Tamsin","disconnect 101010101010");
			disconnect();
			mHandlerAutoDisconnectIn5Mins.removeCallbacks(this);
		}
	};

	public static final String TAG = "SmartDevBase";
	/**
	 * Shared by every device instance; while it is false, connect fails at once with code -101 and
	 * never reaches the controller.
	 */
	public static boolean isConnectNet = true;
	/**
	 * Sentinel that the firmware setters store for null or empty input, and that the has...Data
	 * checks treat as no data.
	 */
	public static final String DEFAULT_VERSION = "0.0.0";

	private static final String built_Year = "15";
	private static final String built_Month = "7";
	private static final String built_Day = "17";

	public static final String SMARTDEV_BUILD_DATE = "0." + built_Day + "." + built_Month + "." + built_Year;

	/*
	 * ========================================================================
	 */
	/* 变量定义 */
	/*
	 * ========================================================================
	 */
	public String mstrUid;
	public ClassCode musClassCode;
	public String mstrProdName;
	public String mstrPwd;
	public String mstrChangeOldPwd;
	public String mstrChangeNewPwd;

	public String mstrName;
	public int checkPassword = -1;

	private String GGTAG = "Orvel";
	// mnSmartLoc is location id.
	public int mnSmartLoc;
	public boolean mIsOnline;
	public DevConnStatus mConnStatus;
	public int mLastIotcErrCode;

	public IOTCHomeAutomationCtrl mIotcHACtrl;

	public IRegisterSmartDevListener listener;
	
  public static String getSmartDeviceFrameworkVersion () {
    return SMARTDEV_BUILD_DATE;
  }

	/*
	 * ========================================================================
	 */
	/* 函数定义 */
	/*
	 * ========================================================================
	 */
	public SmartDevBase() {

	}

	/**
	 * Resets to defaults through initWithDb: empty UID and names, the UNKNOWN class code, a fixed
	 * default password, location -1, and a new controller.
	 */
	public void init() {
		initWithDb("", ClassCode.UNKNOWN, "", "", "888888", -1);

		mIsOnline = false;
		mConnStatus = DevConnStatus.DevDisconnected;
		mLastIotcErrCode = 0;
	}

	/**
	 * Must run before connect, because it creates the controller and sets mConnStatus, which
	 * connect dereferences. Calling it again replaces the controller and resets the status to
	 * disconnected with code 0, without calling disconnect first.
	 */
	public void initWithDb(String strUID, ClassCode classCode, String strProdName, String strName, String strPwd,
			int nSmartLocId) {
		mstrUid = strUID;
		musClassCode = classCode;
		mstrProdName = strProdName;
		mstrName = strName;
		mstrPwd = strPwd;
		mnSmartLoc = nSmartLocId;

		mIsOnline = false;
		mConnStatus = DevConnStatus.DevDisconnected;
		mLastIotcErrCode = 0;

    mIotcHACtrl = new IOTCHomeAutomationCtrl();
		Glog.D(TAG, "---SmartDevBase initWithDb - SmartDevice.framework version: "+IOTCHomeAutomationCtrl.getSmartDeviceFrameworkVersion());
	}

	/**
	 * Starts an asynchronous connect with the timeout given in ms; the outcome comes later through
	 * the observer callbacks, not from this call.
	 */
	public void connect(int nConnTimeoutInMs) {

		if (isConnectNet == false) {
			mConnStatus = DevConnStatus.DevConntError;

			// -101: no network available
			if (listener != null)
				listener.connectionStatusChanged(mstrUid, mConnStatus,
						-101);
			return;
		}

		// A repeat call while connected or connecting returns without notifying anyone, so a
		// second attempt is not started.
		if (mConnStatus.equals(DevConnStatus.DevConnected)) {
			return;
		} else if (mConnStatus.equals(DevConnStatus.DevConnecting))
			return;

		// The error code is cleared before the listener is told, so the connecting state is always
		// reported with code 0.
		mConnStatus = DevConnStatus.DevConnecting;
		mLastIotcErrCode = 0;

		if (listener != null) {
			listener.connectionStatusChanged(mstrUid, mConnStatus,
					mLastIotcErrCode);
		}

		// Passing this object as the observer sends the result back into didFinishIOTCConnect,
		// didFinishRDTConnect and the timeout handlers.
		mIotcHACtrl.connect(mstrUid, nConnTimeoutInMs, this, true);
		if (bEnableOutSourcingLimitionMechanism) {
			// With the flag on, the auto-disconnect runnable fires 5 * 60 * 1000 = 300000 ms
			// later.
			mHandlerAutoDisconnectIn5Mins.postDelayed(
					mRunnableAutoDisconnectIn5Mins,
					DEF_ForceDisconnectTimeInMins * 60 * 1000);
		}

	}

	/**
	 * Also cancels any pending auto-disconnect, so it cannot fire after a manual close.
	 */
	public void disconnect() {
    disconnect(null);
		if (bEnableOutSourcingLimitionMechanism) {
			mHandlerAutoDisconnectIn5Mins
					.removeCallbacks(mRunnableAutoDisconnectIn5Mins);
		}
	}

  public interface DisconnectListener {
    void finish();
  }

  /**
   * The state becomes disconnected with code -103, and the listener hears this on the caller's
   * thread before the controller disconnect starts. The controller call then runs on a new thread,
   * and disconnectListener.finish is called on that same thread once it returns.
   */
  public void disconnect(DisconnectListener disconnectListener) {
			mIsOnline = false;
			mConnStatus = DevConnStatus.DevDisconnected;
			mLastIotcErrCode = DeviceErrCode_Disconnect;
			if (listener != null) {
        Glog.I("Tamsin","UID:" + mstrUid+"  disconnect connectionStatusChanged");
				listener.connectionStatusChanged(mstrUid, mConnStatus,
						mLastIotcErrCode);
			}

		new Thread(new Runnable() {
			@Override
			public void run() {
        Log.i("Tamsin","disconnect55555555");
        mIotcHACtrl.disconnect(mstrUid);
        if (disconnectListener != null) {
          disconnectListener.finish();
        }
			}
		}).start();
	}


	/**
	 * Unlike disconnect, this calls the controller on the caller's thread, sets the password-error
	 * status and keeps the previous mLastIotcErrCode instead of -103.
	 */
	public void disconnect_pwd_err() {
		Log.i("Tamsin","disconnect6666666");
		mIotcHACtrl.disconnect(mstrUid);
		mIsOnline = false;
		mConnStatus = DevConnStatus.DevConntPwdError;
		if (listener != null)
			listener.connectionStatusChanged(mstrUid, mConnStatus,
					mLastIotcErrCode);

	}

	/**
	 * Holds the last password passed to checkThePassword; cmd7ClientAuthentication does not update
	 * it.
	 */
	public String temporaryPassword = "";

	/**
	 * Records the password, then returns the controller's authentication result unchanged.
	 */
	public int checkThePassword(String password) {

		temporaryPassword = password;
		return mIotcHACtrl.hacmd_ClientAuthentication(mstrUid, password);
	}

	/**
	 * Local codes sent to the listener: -102 for an IOTC timeout and -103 for a disconnect, beside
	 * the -101 that connect uses when there is no network.
	 */
	private final int DeviceErrCode_TimeOut = -102;
	private final int DeviceErrCode_Disconnect = -103;
	
	public void timeoutIOTCConnect(Object obj) {
		mConnStatus = DevConnStatus.DevConntTimeOut;
		mLastIotcErrCode = DeviceErrCode_TimeOut;
		if (listener != null) {
			Glog.I("Tamsin","UID:" + mstrUid+"timeoutIOTCConnect connectionStatusChanged");

			listener.connectionStatusChanged(mstrUid, mConnStatus,
					mLastIotcErrCode);
		}
	}
	
	// 处理 : didfinishIOTCConnect 连线建立失败
	@Override
	public void didFinishIOTCConnect(String uid, int nSID) {
		Glog.D(GGTAG, "UID:" + mstrUid + ",didFinishIOTCConnect SID:" + nSID);

		// Only failures are handled here; a non-negative nSID leaves the state alone, and
		// DevConnected is set only in didFinishRDTConnect.
		if (nSID < 0) {
			// -90, -23 and -22 map to plain disconnected, -20009 maps to password error, and any
			// other negative value maps to connection error. For example, nSID -20009 leaves the
			// status at DevConntPwdError and mLastIotcErrCode at -20009.
			switch (nSID) {
			case -90:
			case -23:
			case -22:
				mConnStatus = DevConnStatus.DevDisconnected;
				break;
			case -20009:
				mConnStatus = DevConnStatus.DevConntPwdError;
				break;
			default:
				mConnStatus = DevConnStatus.DevConntError;
			}

			mLastIotcErrCode = nSID;
			if (listener != null) {
				Glog.I("Tamsin","UID:" + mstrUid+",didFinishIOTCConnect connectionStatusChanged SID:" + nSID);

				listener.connectionStatusChanged(mstrUid, mConnStatus,
						mLastIotcErrCode);
			}
		}
	}

	@Override
	public void timeoutRDTConnect() {
		// Delegates to the Object overload, which ignores its argument.
		timeoutRDTConnect(null);
	}

	// 处理 : didfinishRDTConnect 连线建立失败
	public void timeoutRDTConnect(Object obj) {
		Glog.D("Tamsin", "UID:" + mstrUid + "timeoutRDTConnect");
		// Unlike the IOTC timeout, this leaves the error code as it was, so the listener gets
		// whatever code the last state change set.
		mConnStatus = DevConnStatus.DevConntTimeOut;
		if (listener != null) {
      Glog.I("Tamsin","UID:" + mstrUid+"timeoutRDTConnect 333 ");
			listener.connectionStatusChanged(mstrUid, mConnStatus,
					mLastIotcErrCode);
		}
	}

	@Override
	public void didFinishRDTConnect(String strDeviceId, int nSID, int nSessionID) {
		// Marks the device online and connected, then authenticates with the stored password,
		// which is also recorded in temporaryPassword. The authentication result is not checked
		// here.
		mIsOnline = true;
		mConnStatus = DevConnStatus.DevConnected;
    checkThePassword(mstrPwd);
		if (listener != null) {
      Glog.I("Tamsin","UID:" + mstrUid+"didFinishRDTConnect connectionStatusChanged 333 ");
			// The listener gets the UID from the callback argument, not from mstrUid.
			listener.connectionStatusChanged(strDeviceId, mConnStatus,
					mLastIotcErrCode);
		}
	}

	@Override
	public void onUpdateSessionCheck(String strDeviceId, int nSID,
			int nIotcSessionCheck, int nRDTSessionCheck, Object objData) {
		// Acts only on an open session (nSID >= 0) with a negative IOTC or RDT check; negative
		// values other than the IOTC -23 case are only logged.
		if (nSID >= 0) {
			if (nIotcSessionCheck < 0 || nRDTSessionCheck < 0) {
				Glog.D("SmartDevBase", "IOTCSessionCheck-->" + nIotcSessionCheck
						+ ", RDTSessionCheck-->" + nRDTSessionCheck);
				Glog.D(GGTAG, "IOTCSessionCheck-->" + nIotcSessionCheck
						+ ", RDTSessionCheck-->" + nRDTSessionCheck);

				// reconnect when the IOTC session check reports -23
				if (nIotcSessionCheck == -23) {
          Log.i("Tamsin","UID:" + mstrUid+"disconnect 0000000000");
					// The reconnect waits for the background disconnect to finish, and then finish
					// posts connect(12000) back onto the handler's thread. connect goes ahead
					// because disconnect has already set the status to disconnected.
					disconnect(new DisconnectListener() {
						@Override
						public void finish() {
							mHandlerAutoDisconnectIn5Mins.post(new Runnable() {
								@Override
								public void run() {
									connect(12000);
								}
							});
						}
					});
					if (bEnableOutSourcingLimitionMechanism) {
						mHandlerAutoDisconnectIn5Mins
								.removeCallbacks(mRunnableAutoDisconnectIn5Mins);
					}
				}

			}
		}
	}

	@Override
	public void onReadFromRDTChannel(String strDeviceId, int nSID,
			int nSessionID, byte[] read_buff) {
		Glog.D("SmartDevBase", "UID:" + mstrUid + " ,onReadFromRDTChannel...");
		// read_buff must hold at least seven bytes; a value of 29 at index 6 only adds an
		// error-level log of the whole buffer.
		if (read_buff[6] == 29) {
			Glog.E(GGTAG, "UID:" + mstrUid
					+ " ,GetDeviceVersion,onReadFromRDTChannel...read_buff:"
					+ Glog.getGianni_byteString(read_buff));
		}
		// nSID and nSessionID fill the listener's session and channel slots, and the read size is
		// the whole buffer length.
		if (listener != null)
			listener.didCompleteReadData(strDeviceId, nSID, nSessionID,
					read_buff.length, read_buff);
	}

	@Override
	public void onWriteToRDTChannel(int nSID, String strDeviceId,
			int nSessionID, int nTimeout, byte[] write_buff) {
		Glog.D("SmartDevBase", "UID:" + mstrUid + "onWriteToRDTChannel...");
		// The write is reported with the buffer length as its size, and nothing here checks the
		// write's outcome.
		if (listener != null)
			listener.didCompleteWriteData(nSID, strDeviceId, nSessionID,
					nTimeout, write_buff.length, write_buff);
	}

	/**
	 * Sends the same authentication as checkThePassword but drops the result and does not record
	 * the password.
	 */
	public void cmd7ClientAuthentication(String strPwd) {
		mIotcHACtrl.hacmd_ClientAuthentication(mstrUid, strPwd);
	}

	/**
	 * Forwards both passwords to the controller; mstrPwd is not updated here.
	 */
	public void cmd8ChangePassword(String strOldPwd, String strNewPwd) {
		mIotcHACtrl.hacmd_ChangePassword(mstrUid, strOldPwd, strNewPwd);
	}

	/**
	 * Observer entry for an IOTC connect timeout: the status becomes timed out with code -102, the
	 * same as the Object overload.
	 */
	@Override
	public void timeoutIOTCConnect() {
		mConnStatus = DevConnStatus.DevConntTimeOut;
		mLastIotcErrCode = DeviceErrCode_TimeOut;
		if (listener != null) {
			Log.i("Tamsin","uid:" + mstrUid+" timeoutIOTCConnect connectionStatusChanged");
			listener.connectionStatusChanged(mstrUid, mConnStatus,
					mLastIotcErrCode);
		}
	}


  protected String mFWVersion = DEFAULT_VERSION; // Firmware version
  protected String mLatestFWVersion = DEFAULT_VERSION; // Latest firmware version

  public String getFWVersion(){
    return mFWVersion;
  }
  public void setFWVersion(String strVersion){
    // Null or empty input is stored as DEFAULT_VERSION, so a cleared version reads as no data.
    mFWVersion = (strVersion == null || strVersion.isEmpty()) ? DEFAULT_VERSION : strVersion;
  }
  public String getLatestFWVersion(){
    return mLatestFWVersion;
  }
  public void setLatestFWVersion(String strVersion){
    mLatestFWVersion = (strVersion == null || strVersion.isEmpty()) ? DEFAULT_VERSION : strVersion;
  }
  /**
   * A device that really reports "0.0.0" cannot be told apart from one with no data.
   */
  public boolean hasFWVersionData(){
    if(getFWVersion().equals(DEFAULT_VERSION)){
      return false;
    }else{
      return true;
    }
  }
  public boolean hasLatestFWVersionData(){
    if(getLatestFWVersion().equals(DEFAULT_VERSION)){
      return false;
    }else{
      return true;
    }
  }
  /**
   * True only when both versions are known and differ as strings, and no ordering is compared. So
   * current "1.2.0" with latest "1.1.9" also returns true, while "1.2.0" with "1.2.0" returns
   * false.
   */
  public boolean checkNewFWVersion () {
    if(!hasFWVersionData()){
      return false;
    }else if(!hasLatestFWVersionData()){
      return false;
    }else{
      if(getFWVersion().equals(getLatestFWVersion())){
        return false;
      }else{
        return true;
      }
    }
  }

}
