/* Stand-in for the P2P SDK's com.tutk.IOTC.AVAPIs (AV client channels on an IOTC session), pure Java over the
   camera stand-ins (standin.CameraDevice) reached through standin.Net sessions. */
package com.tutk.IOTC;

import com.tutk.IOTC.standin.CameraDevice;
import com.tutk.IOTC.standin.Net;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class AVAPIs {
    public static final int AV_ER_BUFPARA_MAXSIZE_INSUFF = -20001, AV_ER_WRONG_VIEWACCorPWD = -20009,
            AV_ER_INVALID_SID = -20010, AV_ER_TIMEOUT = -20011, AV_ER_DATA_NOREADY = -20012, AV_ER_SESSION_CLOSE_BY_REMOTE = -20015;
    private static final Map<Integer, CameraDevice.Link> links = new ConcurrentHashMap<>();

    public static int avGetAVApiVer() {
        // Fixed in this stub, whereas the SDK's call reports the version of the AV library
        // actually loaded.
        return 0x01070000;
    }

    /** Returns the AV index (0, 1, ...) or an AV_ER_* code. */
    public static int avClientStart2(int sid, String account, String password, long timeoutSec, int[] servType, int channel, int[] resend) {
        Net.Session s = Net.session(sid);
        if (s == null || s.dev == null) return AV_ER_INVALID_SID;
        if (!(s.dev instanceof CameraDevice)) return AV_ER_TIMEOUT;
        // timeoutSec is ignored and the login is answered at once, whereas the SDK waits up to
        // that many seconds for the device.
        Object r = ((CameraDevice) s.dev).login(s, channel, account, password);
        if (r instanceof Integer) return (Integer) r;
        if (servType != null) servType[0] = CameraDevice.SERVICE_SD_FORMAT;
        if (resend != null) resend[0] = 0;
        synchronized (AVAPIs.class) {
            int i = 0;
            while (links.containsKey(i)) i++;
            links.put(i, (CameraDevice.Link) r);
            return i;
        }
    }

    public static void avClientStop(int avIndex) {
        CameraDevice.Link l = links.remove(avIndex);
        if (l != null) ((CameraDevice) l.session.dev).logout(l);
    }

    public static void avClientExit(int sid, int channel) {
        for (Map.Entry<Integer, CameraDevice.Link> e : links.entrySet())
            if (e.getValue().session.sid == sid && e.getValue().channel == channel) avClientStop(e.getKey());
    }

    private static CameraDevice.Link live(int avIndex) {
        CameraDevice.Link l = links.get(avIndex);
        return l == null || l.closed || l.session.dev == null || Net.check(l.session.sid) < 0 ? null : l;
    }

    public static int avSendIOCtrl(int avIndex, int type, byte[] buf, int size) {
        CameraDevice.Link l = live(avIndex);
        if (l == null) return AV_ER_SESSION_CLOSE_BY_REMOTE;
        ((CameraDevice) l.session.dev).ioctrl(l, type, java.util.Arrays.copyOf(buf, size));
        return 0;
    }

    /**
     * Does nothing and returns 0 in this stub, whereas the SDK's call makes a pending avSendIOCtrl
     * on that index give up.
     */
    public static int avSendIOCtrlExit(int avIndex) {
        return 0;
    }

    /** Waits up to timeoutMs for the camera's next IO-control message: its size, or AV_ER_TIMEOUT. */
    public static int avRecvIOCtrl(int avIndex, int[] ioType, byte[] buf, int max, int timeoutMs) {
        CameraDevice.Link l = live(avIndex);
        if (l == null) return AV_ER_SESSION_CLOSE_BY_REMOTE;
        Object[] m;
        try {
            m = l.io.poll(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            return AV_ER_TIMEOUT;
        }
        if (m == null) return AV_ER_TIMEOUT;
        byte[] d = (byte[]) m[1];
        if (d.length > max) return AV_ER_BUFPARA_MAXSIZE_INSUFF;
        ioType[0] = (Integer) m[0];
        System.arraycopy(d, 0, buf, 0, d.length);
        return d.length;
    }

    /** The next frame if one is waiting (its size), else AV_ER_DATA_NOREADY. frmInfo: [12] first packet, [13] last. */
    public static int avRecvFrameData2(int avIndex, byte[] buf, int bufSize, int[] outBufSize, int[] outFrmSize, byte[] frmInfo,
                                       int frmInfoMax, int[] outFrmInfoSize, int[] frmNo) {
        CameraDevice.Link l = live(avIndex);
        if (l == null) return AV_ER_SESSION_CLOSE_BY_REMOTE;
        Object[] f = l.frames.poll();
        if (f == null) return AV_ER_DATA_NOREADY;
        byte[] d = (byte[]) f[0], info = (byte[]) f[1];
        int n = Math.min(d.length, bufSize);
        System.arraycopy(d, 0, buf, 0, n);
        System.arraycopy(info, 0, frmInfo, 0, Math.min(info.length, frmInfoMax));
        outBufSize[0] = outFrmSize[0] = d.length;
        outFrmInfoSize[0] = Math.min(info.length, frmInfoMax);
        frmNo[0] = (Integer) f[2];
        return n;
    }
}
