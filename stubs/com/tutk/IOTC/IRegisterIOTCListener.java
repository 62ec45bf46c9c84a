/* Stand-in for the P2P SDK's com.tutk.IOTC.IRegisterIOTCListener: callbacks of a Camera (from its threads). */
package com.tutk.IOTC;

import android.graphics.Bitmap;

public interface IRegisterIOTCListener {
    void receiveFrameData(Camera camera, int avChannel, Bitmap bmp);

    void receiveFrameData(Camera camera, int avChannel, byte[] imgPixels);

    void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount);

    void receiveSessionInfo(Camera camera, int resultCode);

    void receiveChannelInfo(Camera camera, int avChannel, int resultCode);

    void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data);

    void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int pFrmInfoBuf, byte[] array, boolean isIframe, int codecId);
}
