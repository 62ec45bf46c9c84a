/* Stand-in for the P2P SDK's com.tutk.IOTC.Monitor: a view that shows the frames of an attached camera channel. */
package com.tutk.IOTC;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

public class Monitor extends ImageView implements IMonitor, IRegisterIOTCListener {
    private Camera camera;
    private int channel;

    public Monitor(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    @Override
    public void SetOnMonitorClickListener(final MonitorClickListener listener) {
        setOnClickListener(v -> {
            if (listener != null) listener.OnClick();
        });
    }

    @Override
    public void setMaxZoom(float zoom) {
        // no pinch zoom in this stand-in
    }

    @Override
    public void enableDither(boolean dither) {
        setDrawingCacheQuality(dither ? DRAWING_CACHE_QUALITY_HIGH : DRAWING_CACHE_QUALITY_AUTO);
    }

    @Override
    public void attachCamera(Camera camera, int avChannel) {
        deattachCamera();
        this.camera = camera;
        this.channel = avChannel;
        camera.registerIOTCListener(this);
    }

    public void deattachCamera() {
        if (camera != null) camera.unregisterIOTCListener(this);
        camera = null;
    }

    @Override
    protected void onDetachedFromWindow() {
        deattachCamera();
        super.onDetachedFromWindow();
    }

    @Override
    public void receiveFrameData(Camera c, int avChannel, final Bitmap bmp) {
        // Frames are shown by swapping the ImageView's bitmap on the UI thread; frames from other
        // cameras or channels are dropped.
        if (c == camera && avChannel == channel) post(() -> setImageBitmap(bmp));
    }

    @Override public void receiveFrameData(Camera c, int ch, byte[] px) {}
    @Override public void receiveFrameInfo(Camera c, int ch, long br, int fps, int on, int n, int bad) {}
    @Override public void receiveSessionInfo(Camera c, int r) {}
    @Override public void receiveChannelInfo(Camera c, int ch, int r) {}
    @Override public void receiveIOCtrlData(Camera c, int ch, int type, byte[] data) {}
    @Override public void receiveFrameDataForMediaCodec(Camera c, int ch, byte[] b, int l, int i, byte[] a, boolean k, int id) {}
}
