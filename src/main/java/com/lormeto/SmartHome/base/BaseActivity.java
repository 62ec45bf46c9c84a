/*
 * Fragment activity base that satisfies the camera listener interface with empty bodies for every
 * callback. A subclass overrides only the frame, session, channel or IO-control events it handles,
 * and any other event is silently ignored. It adds no state or lifecycle code of its own.
 */
package com.lormeto.SmartHome.base;

import android.graphics.Bitmap;

import androidx.fragment.app.FragmentActivity;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;

public class BaseActivity extends FragmentActivity implements IRegisterIOTCListener{

	@Override
	public void receiveFrameData(Camera camera, int sessionChannel, Bitmap bmp) {}

	@Override
	public void receiveFrameData(Camera camera, int sessionChannel, byte[] imgDate) {}

	@Override
	public void receiveFrameInfo(Camera camera, int sessionChannel, long bitRate, int frameRate, int onlineNm, int frameCount,
			int incompleteFrameCount) {}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {}

	@Override
	public void receiveChannelInfo(Camera camera, int sessionChannel, int resultCode) {}

	@Override
	public void receiveIOCtrlData(Camera camera, int sessionChannel, int avIOCtrlMsgType, byte[] data) {}

	@Override
	public void receiveFrameDataForMediaCodec(Camera c, int sessionChannel, byte[] buf, int length, int nReserve1,
			byte[] pFrmInfoBuf, boolean bIsIframe, int nReserve2) {}
}
