/*
 * Each check runs as a numbered attempt: startCheck and quit both bump mRun, and post and later
 * capture the number when work is scheduled, so work from an earlier attempt, or after quit, is
 * dropped. Connection callbacks only store answers in fields and defer each outcome through post,
 * which runs it on the main looper; that is also where the connections are released and replaced.
 * The RDT path ends in rdtDone, or falls back through rdtFailed to loginCamera(true). The camera
 * path ends in cameraEnded. The static maps carry a device's class and product name from one check
 * to the next check or to EasyWiFiSetting.
 */
package com.lormeto.SmartHome.activity.addDevices;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.lormeto.SmartHome.device.MyCamera;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.SmartHome.ConnectionObserver;
import com.tutk.SmartHome.IOTCHomeAutomationCtrl;
import com.tutk.SmartHome.cmdtype.SHACMDRESULT_4_Cmd_29_DevVersion;
import com.tutk.SmartHome.cmdtype.SHACMDRESULT_4_Cmd_2_DevClassCode;
import com.tutk.SmartHome.cmdtype.SHACMDRESULT_4_Cmd_3_ProdName;
import com.tutk.SmartHome.cmdtype.SHACMDRESULT_4_Cmd_7_Client_Authentication;
import com.tutk.SmartHome.dev.ClassCode;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Checks that a device answers and takes the password. First over RDT: authentication (cmd 7) and version (cmd 29),
 * reported through getRDTDeviceCompleted. A device without an RDT channel, or one that leaves cmd 7 unanswered for 2 s,
 * is tried as a camera (AV login); a camera found so is reported as IP_Camera, and the caller's next check of that UID
 * logs in and hands the camera to getConnected. Results reach the listeners on the main thread.
 */
public class CheckDeviceAlive implements ConnectionObserver, IRegisterIOTCListener {
	/** Class and product name of each UID checked. */
	static final Map<String, ClassCode> sClass = new ConcurrentHashMap<>();
	/**
	 * Both maps are written only when the device accepted the password over RDT (answer 1) or when
	 * a camera probe logged in.
	 */
	static final Map<String, String> sProdName = new ConcurrentHashMap<>();

	private final CheckRDTDevListener mRDTListener;
	private final CheckDevListener mDevListener;
	private final String mName, mUID, mPwd;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private IOTCHomeAutomationCtrl mCtrl;
	private MyCamera mCamera;
	/**
	 * True when the camera login is the fallback from RDT: success then reports IP_Camera to the
	 * RDT listener instead of handing over the camera.
	 */
	private boolean mProbe;
	/**
	 * Set once a result is delivered or quit is called; post drops queued work while it is set.
	 */
	private volatile boolean mEnded;
	/**
	 * Password answer from cmd 7: -1 means no answer yet, 1 accepted, and any other value is
	 * passed on as it came.
	 */
	private volatile short mAuth;
	private ClassCode mClassCode;
	private String mProdName;
	/**
	 * Version from cmd 29; null until it arrives, and reported as null if it never does.
	 */
	private char[] mDevVer;
	/**
	 * One daemon timer thread, shared by all checks, runs the 2 s waits.
	 */
	private static final Timer sTimer = new Timer("CheckDeviceAlive", true);
	/**
	 * Attempt number, bumped by startCheck and quit so post and later can recognise stale work.
	 */
	private volatile int mRun;

	public CheckDeviceAlive(Activity activity, CheckRDTDevListener rdtListener, CheckDevListener devListener, String name, String uid, String pwd) {
		mRDTListener = rdtListener;
		mDevListener = devListener;
		mName = name;
		mUID = uid;
		mPwd = pwd;
	}

	/**
	 * Releases any earlier connection and resets the answers first, so a restart never mixes
	 * fields of two attempts. A UID cached as IP_Camera skips RDT and logs in with probe false, so
	 * success hands the camera to getConnected.
	 */
	public void startCheck() {
		release();
		mRun++;
		mEnded = false;
		mAuth = -1;
		mClassCode = null;
		mProdName = null;
		mDevVer = null;
		if (sClass.get(mUID) == ClassCode.IP_Camera) {
			loginCamera(false);
			return;
		}
		mCtrl = new IOTCHomeAutomationCtrl();
		mCtrl.connect(mUID, 10000, this, false);
	}

	/** Stops the check; later answers are dropped. */
	public void quit(boolean isIntent) {
		mEnded = true;
		mRun++;
		release();
	}

	/**
	 * Each connection is closed only if present and its field cleared, so startCheck and quit can
	 * call this at any point.
	 */
	private void release() {
		if (mCtrl != null) {
			mCtrl.disconnect(mUID);
			mCtrl = null;
		}
		if (mCamera != null) {
			mCamera.unregisterIOTCListener(this);
			mCamera.disconnect();
			mCamera = null;
		}
	}

	/**
	 * Logs in as admin with the checked password on the default AV channel. The outcome comes back
	 * through receiveSessionInfo or receiveChannelInfo, which route it to cameraEnded.
	 */
	private void loginCamera(boolean probe) {
		mProbe = probe;
		mCamera = new MyCamera(mName, mUID, "admin", mPwd);
		mCamera.registerIOTCListener(this);
		mCamera.connect(mUID);
		mCamera.start(Camera.DEFAULT_AV_CHANNEL, "admin", mPwd);
	}

	/**
	 * The attempt number is taken now and compared, together with mEnded, when the main thread
	 * runs r.
	 */
	private void post(Runnable r) {
		int run = mRun;
		mHandler.post(() -> {
			if (!mEnded && run == mRun) r.run();
		});
	}

	/** Runs r on the main thread after ms of real time, unless the check ended or restarted. */
	private void later(Runnable r, long ms) {
		int run = mRun;
		sTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Checked twice: here on the timer thread against the attempt at scheduling time,
				// and again in post on the main thread.
				if (run == mRun) post(r);
			}
		}, ms);
	}

	/**
	 * Connect failure, either timeout and the 2 s wait can all fail one attempt. Only the first
	 * switches to the camera probe, because it clears mCtrl and the later ones then return.
	 */
	private void rdtFailed() {
		post(() -> {
			if (mCtrl == null) return;
			release();
			loginCamera(true);
		});
	}

	/**
	 * Without a class report the device counts as TUTKGateway, and without a product name the
	 * given name is used. The maps change only on answer 1, but the listener gets every answer.
	 * Setting mEnded turns a second call into a no-op, since the 2 s wait and the version answer
	 * can both schedule one.
	 */
	private void rdtDone() {
		post(() -> {
			mEnded = true;
			release();
			ClassCode cc = mClassCode != null ? mClassCode : ClassCode.TUTKGateway;
			String prod = mProdName != null ? mProdName : mName;
			if (mAuth == 1) {
				sClass.put(mUID, cc);
				sProdName.put(mUID, prod);
			}
			mRDTListener.getRDTDeviceCompleted(prod, cc, mAuth, 0, mDevVer);
		});
	}

	/**
	 * Only the current camera's result counts. An err of 0 in a probe disconnects and reports
	 * IP_Camera with answer 1, while 0 outside a probe hands the still connected camera to the
	 * device listener. -3 always goes to the device listener, and other errors go to the RDT
	 * listener in a probe, else to the device listener.
	 */
	private void cameraEnded(Camera camera, int err) {
		post(() -> {
			if (camera != mCamera) return;
			mEnded = true;
			MyCamera cam = mCamera;
			cam.unregisterIOTCListener(this);
			mCamera = null;
			if (err == 0 && mProbe) {
				cam.disconnect();
				sClass.put(mUID, ClassCode.IP_Camera);
				sProdName.put(mUID, mName);
				mRDTListener.getRDTDeviceCompleted(mName, ClassCode.IP_Camera, (short) 1, 0, null);
			} else if (err == 0) {
				mDevListener.getConnected(cam);
			} else {
				cam.disconnect();
				if (err == -3) {
					mDevListener.getCheckingErr(-3);
				} else if (mProbe) {
					mRDTListener.getRDTCheckingErr(5566, 7788, err);
				} else {
					mDevListener.getCheckingErr(err);
				}
			}
		});
	}

	// ---- RDT ----
	@Override
	public void didFinishIOTCConnect(String uid, int result) {
		// A negative result fails the RDT path; success waits for the RDT channel callback.
		if (result < 0) rdtFailed();
	}

	@Override
	public void didFinishRDTConnect(String uid, int rdtId, int sid) {
		// Sends the authentication and the version query together, then allows 2 s for the
		// authentication answer; if mAuth is still negative by then, the device is tried as a
		// camera.
		IOTCHomeAutomationCtrl ctrl = mCtrl;
		if (ctrl != null) {
			ctrl.hacmd_ClientAuthentication(mUID, mPwd);
			ctrl.hacmd_29QueryDevVersion(mUID);
			later(() -> {
				if (mAuth < 0) rdtFailed();
			}, 2000);
		}
	}

	@Override
	public void timeoutIOTCConnect() {
		rdtFailed();
	}

	@Override
	public void timeoutRDTConnect() {
		rdtFailed();
	}

	@Override
	public void onUpdateSessionCheck(String uid, int sid, int iotcCheck, int rdtCheck, Object o) {
	}

	@Override
	public void onReadFromRDTChannel(String uid, int sid, int ch, byte[] data) {
		IOTCHomeAutomationCtrl ctrl = mCtrl;
		if (ctrl == null) return;
		// checkRDTRecvData gives the size of each answer in the buffer, so one read can carry
		// several answers. A negative size or one running past the buffer stops the loop, and an
		// answer that doesn't parse is skipped.
		int[] sizes = IOTCHomeAutomationCtrl.checkRDTRecvData(ctrl.devVer, data.length, data);
		int at = 0;
		for (int size : sizes) {
			if (size < 0 || data.length - at < size) break;
			byte[] frame = new byte[size];
			System.arraycopy(data, at, frame, 0, size);
			at += size;
			IOTCHomeAutomationCtrl.SHACMDRESULTALL r = ctrl.new SHACMDRESULTALL();
			if (!IOTCHomeAutomationCtrl.parseRDTRecvData(ctrl.devVer, size, frame, r) || r.data == null) continue;
			switch (r.data.operation) {
				case TYPE_2_REPORT_DEVICE_CLASS:
					mClassCode = ((SHACMDRESULT_4_Cmd_2_DevClassCode) r.data)._2_usDevClassCode;
					break;
				case TYPE_3_REPORT_DEVICE_PRODUCT_NAME:
					SHACMDRESULT_4_Cmd_3_ProdName.SPRODNAME n = ((SHACMDRESULT_4_Cmd_3_ProdName) r.data)._3_prod_name;
					// The length is capped at the array size, and trim also strips NUL padding
					// because it removes every char up to U+0020.
					mProdName = new String(n.pName, 0, Math.min(n.nNameLen, n.pName.length)).trim();
					break;
				case TYPE_7_CLIENT_AUTHENTICATION:
					mAuth = ((SHACMDRESULT_4_Cmd_7_Client_Authentication) r.data)._7_password.pResponse;
					// A refusal, or an accepted password with the version already in, finishes at
					// once. Otherwise the version gets 2 s more, after which rdtDone runs with
					// mDevVer possibly still null.
					if (mAuth != 1 || mDevVer != null) rdtDone();
					else later(this::rdtDone, 2000);
					break;
				case TYPE_29_QUERY_DEVICE_VERSION_FUNCTION:
					mDevVer = ((SHACMDRESULT_4_Cmd_29_DevVersion) r.data)._29_usDevVersion;
					// Finishes early only once the password was accepted; a version answer that
					// comes first just waits for cmd 7.
					if (mAuth == 1) rdtDone();
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void onWriteToRDTChannel(int n, String uid, int ch, int len, byte[] buf) {
	}

	// ---- camera ----
	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
		// Any state above connected is treated as a session failure: wrong password maps to -3,
		// everything else to -5.
		if (resultCode > Camera.CONNECTION_STATE_CONNECTED) {
			cameraEnded(camera, resultCode == Camera.CONNECTION_STATE_WRONG_PASSWORD ? -3 : -5);
		}
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
		// Only the channel reaching connected counts as success; channel failures map to -3 for a
		// wrong password, else -7.
		if (resultCode == Camera.CONNECTION_STATE_CONNECTED) cameraEnded(camera, 0);
		else if (resultCode > Camera.CONNECTION_STATE_CONNECTED) cameraEnded(camera, resultCode == Camera.CONNECTION_STATE_WRONG_PASSWORD ? -3 : -7);
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, byte[] data) {
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int type, byte[] data) {
	}

	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int pFrmNo, byte[] pFrmInfoBuf, boolean isIframe, int codecId) {
	}
}
