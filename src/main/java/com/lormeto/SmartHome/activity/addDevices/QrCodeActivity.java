/*
 * Scans a QR code with the camera to start adding a device, or offers manual entry instead.
 * ZXingView runs the camera: it starts once CAMERA permission is held, which is asked for at
 * runtime on Android 6.0 and later, and it stops in onStop. A decoded string is classified by its
 * length, confirmed with a beep and a vibration, and passed to Activity_AddDevice_Gi. The manual
 * button opens Activity_AddDevice_Gi_4a. Results from those screens are forwarded to this screen's
 * caller, and then this screen closes.
 */
package com.lormeto.SmartHome.activity.addDevices;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.lormeto.SmartHome.R;
import com.lormeto.SmartHome.activity.ActivityDevicesMain_Gi;
import com.lormeto.SmartHome.base.AppConfig;

import java.io.IOException;

public class QrCodeActivity extends Activity {

	/**
	 * TYPE codes sent with the scan result; onScanQRCodeSuccess picks one from the string's
	 * length.
	 */
	private final int ERROR_DATA = 0;

	private final int UID_DATA = 1;

	private final int UID_SSID_DATA = 2;

	private ZXingView mZXingView = null;
	private Button btnQrcodeManual = null;

	private boolean playBeep;

	private boolean vibrate;

	private MediaPlayer mediaPlayer;

	/**
	 * MediaPlayer volume scale, from 0.0 to 1.0, used for both channels.
	 */
	private static final float BEEP_VOLUME = 0.10f;

	/**
	 * Vibration length in milliseconds.
	 */
	private static final long VIBRATE_DURATION = 200L;

	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getActionBar();


		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.view_titlebar);

		TextView title = (TextView) findViewById(R.id.bar_text);
		title.setText(getText(R.string.title_activity_add_device));
		title.setTextSize(20.0F);

		ImageButton btnBack = (ImageButton) findViewById(R.id.bar_left_back);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setBackgroundResource(R.drawable.btn_action_back);
		btnBack.setOnClickListener(v -> {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		});

		setContentView(R.layout.qr_code_action_land);

		initView();
	}


	private void initView() {
		mZXingView = (ZXingView) findViewById(R.id.mZXingView);
		mZXingView.setDelegate(mDelegate);
		btnQrcodeManual = (Button) findViewById(R.id.button_manual);
		btnQrcodeManual.setOnClickListener(onClickListener);
		//In Android 6.0 and later, the application must have permission to its runtime.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int hasPermission = checkSelfPermission(Manifest.permission.CAMERA);
			if (hasPermission != PackageManager.PERMISSION_GRANTED) { //If you do not have permission
				// Request code 10086 is matched in onRequestPermissionsResult; the camera does not
				// start before the answer.
				requestPermissions(new String[]{Manifest.permission.CAMERA}, 10086); //Requesting permissions
			}else{
				startZxingView();
			}
		}else {
			startZxingView();
		}

		// The beep is turned off when the ringer is silent or vibrate-only; vibration stays on in
		// every ringer mode.
		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeepSound();
		vibrate = true;

	}

	private void startZxingView(){
		mZXingView.startCamera();
		mZXingView.startSpotAndShowRect();
	}

	private void stopZxingView(){
		mZXingView.stopSpot();
		mZXingView.stopCamera();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// A denied or empty result starts nothing, and the screen then offers only manual entry.
		if (requestCode == 10086 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) { // If the request is granted, the camera is turned on and the barcode is scanned.
			startZxingView();
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onStart() {
		Log.i("TocoText", "onStart");
		super.onStart();
		// Restarts scanning each time the screen becomes visible again, such as after returning
		// from the add screen, since onStop stopped it.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
				|| checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
			startZxingView();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		stopZxingView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The view's resources are freed, and the player is released and nulled so no later call
		// uses it.
		mZXingView.onDestroy();
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	private void initBeepSound() {
		// Builds the player only once. It is prepared synchronously, so start() can play right
		// away when a scan succeeds.
		if (playBeep && mediaPlayer == null) {
			// Play the beep on the music stream
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);

			AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
			try {
				// The descriptor is closed after setDataSource and also on the failure path.
				mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
				file.close();
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (IOException e) {
				try {
					file.close();
				} catch (IOException ignored) {
				}
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
	}

	/**
	 * Called once for each accepted scan.
	 */
	private void playBeepSoundAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * When the sound has finished playing, rewind to beginning of the audio so
	 * we can play it again.
	 */
	private final MediaPlayer.OnCompletionListener beepListener = mediaPlayer -> mediaPlayer.seekTo(0);

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Intent intent = new Intent();

		// For requestCode 10, a resultCode of 0 is RESULT_CANCELED; any other code also copies the
		// returned extras. In both cases the result intent targets ActivityDevicesMain_Gi and this
		// screen closes.
		switch (requestCode) {

		case 10:
			if (resultCode != 0) {
				Intent i = intent.setClass(QrCodeActivity.this, ActivityDevicesMain_Gi.class);
				if (data != null) {
					i.putExtras(data.getExtras());
				}
				setResult(resultCode, i);
				finish();
			} else {
				setResult(resultCode, intent.setClass(QrCodeActivity.this, ActivityDevicesMain_Gi.class));
				finish();
			}
			break;
		// Both the scan path and the manual path use this code. The result code and extras are
		// forwarded whatever the outcome, so even a cancel closes the scanner.
		case AppConfig.REQUEST_CODE_ADD_PROHOME:
			if (data != null && data.getExtras() != null) {
				intent.putExtras(data.getExtras());
			}
			setResult(resultCode, intent);
			finish();
			break;
		}
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()){
				case R.id.bar_left_btn:{
					finish();
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					break;
				}
				// Manual entry starts with no extras.
				case R.id.button_manual:{
					Intent intent = new Intent();
					intent.setClass(QrCodeActivity.this, Activity_AddDevice_Gi_4a.class);
					startActivityForResult(intent, AppConfig.REQUEST_CODE_ADD_PROHOME);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					break;
				}
			}
		}
	};

	private QRCodeView.Delegate mDelegate = new QRCodeView.Delegate() {
		@Override
		public void onScanQRCodeSuccess(String result) {
			// A null decode is ignored and scanning keeps running.
			if (result == null) {
				return;
			}
			// Stops detection so the same code is not reported again while the next screen opens;
			// onStart turns it back on.
			mZXingView.stopSpot();

			int dat_type = ERROR_DATA;

			// Example: a 20-character string gives UID_DATA (1), 19 characters give ERROR_DATA
			// (0), and 21 or more give UID_SSID_DATA (2). ERROR_DATA results are still forwarded,
			// with TYPE 0.
			if (result.length() < 20)
				dat_type = ERROR_DATA;
			else if (result.length() == 20)
				dat_type = UID_DATA;
			else
				dat_type = UID_SSID_DATA;

			Log.i("TocoText", "onScanQRCodeSuccess: result = " + result);
			playBeepSoundAndVibrate();

			Intent intent = new Intent().setClass(QrCodeActivity.this, Activity_AddDevice_Gi.class);
			Bundle bundle = new Bundle();
			bundle.putString("SCAN_RESULT", result);
			bundle.putInt("TYPE", dat_type);
			intent.putExtras(bundle);

			startActivityForResult(intent, AppConfig.REQUEST_CODE_ADD_PROHOME);

			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}

		@Override
		public void onCameraAmbientBrightnessChanged(boolean isDark) {
		}

		@Override
		public void onScanQRCodeOpenCameraError() {
		}
	};
}
