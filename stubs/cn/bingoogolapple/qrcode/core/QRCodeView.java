/* Stands in for the BGA QR code library's QRCodeView (not served): the delegate and the calls QrCodeActivity makes. */
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class QRCodeView extends FrameLayout {
	protected Delegate mDelegate;
	protected boolean mCameraOn, mSpotting;
	protected final Runnable mSpot = this::spot;

	public QRCodeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDelegate(Delegate delegate) {
		mDelegate = delegate;
	}

	public abstract void startCamera();

	public void startSpotAndShowRect() {
		mSpotting = true;
		post(mSpot);
	}

	public void stopSpot() {
		mSpotting = false;
		removeCallbacks(mSpot);
	}

	/**
	 * Only clears the flag that spot checks; the library's stopCamera also stops the preview and
	 * releases the camera.
	 */
	public void stopCamera() {
		mCameraOn = false;
	}

	public void onDestroy() {
		stopSpot();
		stopCamera();
		mDelegate = null;
	}

	protected abstract void spot();

	public interface Delegate {
		void onScanQRCodeSuccess(String result);

		void onCameraAmbientBrightnessChanged(boolean isDark);

		void onScanQRCodeOpenCameraError();
	}
}
