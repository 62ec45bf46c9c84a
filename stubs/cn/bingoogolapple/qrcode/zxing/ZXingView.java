/*
 * Stands in for the BGA QR code library's ZXingView (not served). The phone camera is a device, so the "camera" is the
 * image file named by the system property qrcode.image; it is decoded with zxing core every half second while spotting,
 * and the text goes to the delegate.
 */
package cn.bingoogolapple.qrcode.zxing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;

import cn.bingoogolapple.qrcode.core.QRCodeView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

public class ZXingView extends QRCodeView {
	public static final String IMAGE_PROPERTY = "qrcode.image";

	public ZXingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void startCamera() {
		mCameraOn = System.getProperty(IMAGE_PROPERTY) != null;
		if (!mCameraOn && mDelegate != null) mDelegate.onScanQRCodeOpenCameraError();
	}

	@Override
	protected void spot() {
		if (!mSpotting || !mCameraOn || mDelegate == null) return;
		String text = null;
		Bitmap bmp = BitmapFactory.decodeFile(System.getProperty(IMAGE_PROPERTY, ""));
		if (bmp != null) {
			int w = bmp.getWidth(), h = bmp.getHeight();
			int[] px = new int[w * h];
			bmp.getPixels(px, 0, w, 0, 0, w, h);
			try {
				text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px)))).getText();
			} catch (Exception e) {
				text = null;
			}
		}
		if (text != null) mDelegate.onScanQRCodeSuccess(text);
		else postDelayed(mSpot, 500);
	}
}
