/* Stand-in for the P2P SDK's com.tutk.IOTC.Camera: one camera's IOTC session and AV channels over IOTCAPIs/AVAPIs;
   callbacks come from its threads. Video frames are the stand-in's placeholder format (width, height u16, ARGB colour). */
package com.tutk.IOTC;

import android.graphics.Bitmap;

import com.tutk.IOTC.standin.Device;
import com.tutk.IOTC.standin.Devices;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

public class Camera {
    public static final int DEFAULT_AV_CHANNEL = 0;
    public static final int CONNECTION_STATE_NONE = 0, CONNECTION_STATE_CONNECTING = 1, CONNECTION_STATE_CONNECTED = 2,
            CONNECTION_STATE_DISCONNECTED = 3, CONNECTION_STATE_UNKNOWN_DEVICE = 4, CONNECTION_STATE_WRONG_PASSWORD = 5,
            CONNECTION_STATE_TIMEOUT = 6, CONNECTION_STATE_UNSUPPORTED = 7, CONNECTION_STATE_CONNECT_FAILED = 8;

    protected final List<IRegisterIOTCListener> mIOTCListeners = new CopyOnWriteArrayList<>();
    private volatile int sid = -1;
    private volatile Thread session;
    private final Map<Integer, Channel> channels = new ConcurrentHashMap<>();

    /** The devices answering on the local network (the declared, reachable stand-ins), all on loopback. */
    public static st_LanSearchInfo[] SearchLAN() {
        List<st_LanSearchInfo> r = new ArrayList<>();
        for (Device d : Devices.all()) {
            if (!d.online) continue;
            st_LanSearchInfo i = new st_LanSearchInfo();
            System.arraycopy(d.uid.getBytes(), 0, i.UID, 0, Math.min(d.uid.length(), i.UID.length - 1));
            System.arraycopy("127.0.0.1".getBytes(), 0, i.IP, 0, 9);
            r.add(i);
        }
        return r.toArray(new st_LanSearchInfo[0]);
    }

    public void registerIOTCListener(IRegisterIOTCListener l) {
        if (!mIOTCListeners.contains(l)) mIOTCListeners.add(l);
    }

    public void unregisterIOTCListener(IRegisterIOTCListener l) {
        mIOTCListeners.remove(l);
    }

    private void session(int state) {
        for (IRegisterIOTCListener l : mIOTCListeners) l.receiveSessionInfo(this, state);
    }

    /** Opens the session in the background; reports CONNECTING, then CONNECTED or why not. */
    public synchronized void connect(final String uid) {
        if (session != null) return;
        session = new Thread(() -> {
            session(CONNECTION_STATE_CONNECTING);
            int s = IOTCAPIs.IOTC_Get_SessionID();
            int r = s < 0 ? s : IOTCAPIs.IOTC_Connect_ByUID_Parallel(uid, s);
            if (r < 0) {
                if (s >= 0) IOTCAPIs.IOTC_Session_Close(s);
                synchronized (this) {
                    if (session == Thread.currentThread()) session = null;
                }
                session(r == IOTCAPIs.IOTC_ER_UNLICENSE ? CONNECTION_STATE_UNKNOWN_DEVICE
                        : r == IOTCAPIs.IOTC_ER_TIMEOUT ? CONNECTION_STATE_TIMEOUT : CONNECTION_STATE_CONNECT_FAILED);
                return;
            }
            synchronized (this) {
                if (session != Thread.currentThread()) {
                    IOTCAPIs.IOTC_Session_Close(r);
                    return;
                }
                sid = r;
            }
            session(CONNECTION_STATE_CONNECTED);
            while (session == Thread.currentThread()) {
                if (IOTCAPIs.IOTC_Session_Check(r, new St_SInfo()) < 0) {
                    session(CONNECTION_STATE_DISCONNECTED);
                    disconnect();
                    break;
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }, "Camera-session-" + uid);
        session.start();
    }

    public void disconnect() {
        for (Integer ch : channels.keySet()) stop(ch);
        synchronized (this) {
            if (session != null) session.interrupt();
            session = null;
            if (sid >= 0) IOTCAPIs.IOTC_Session_Close(sid);
            sid = -1;
        }
    }

    /** Logs in on an AV channel (once the session is up); reports it through receiveChannelInfo. */
    public void start(int ch, String account, String password) {
        if (channels.containsKey(ch)) return;
        Channel c = new Channel(ch, account, password);
        channels.put(ch, c);
        c.start();
    }

    public void stop(int ch) {
        Channel c = channels.remove(ch);
        if (c != null) c.quit = true;
    }

    /** Queued and sent in order once the channel is logged in. */
    public void sendIOCtrl(int ch, int type, byte[] data) {
        Channel c = channels.get(ch);
        if (c != null) c.out.add(new Object[] {type, data});
    }

    public boolean isSessionConnected() {
        return sid >= 0;
    }

    public int getMSID() {
        return sid;
    }

    public boolean getSDCardFormatSupported(int ch) {
        Channel c = channels.get(ch);
        return c != null && (c.servType[0] & 0x04) != 0;
    }

    /**
     * withAudio, softDecode and fluent are ignored: no audio is received and no decoder runs; this
     * stub only sends IPCAM_START, and its channel thread paints each frame as a solid bitmap.
     */
    public void startShow(int ch, boolean withAudio, boolean softDecode, boolean fluent) {
        Channel c = channels.get(ch);
        if (c == null || c.showing) return;
        c.showing = true;
        sendIOCtrl(ch, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_START, AVIOCTRLDEFs.ints(ch, 0));
    }

    public void stopShow(int ch) {
        Channel c = channels.get(ch);
        if (c == null || !c.showing) return;
        c.showing = false;
        sendIOCtrl(ch, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_STOP, AVIOCTRLDEFs.ints(ch, 0));
    }

    private class Channel extends Thread {
        final int ch;
        final String account, password;
        final int[] servType = new int[1];
        final LinkedBlockingQueue<Object[]> out = new LinkedBlockingQueue<>();
        volatile boolean quit, showing;

        Channel(int ch, String account, String password) {
            super("Camera-channel-" + ch);
            this.ch = ch;
            this.account = account;
            this.password = password;
        }

        private void info(int state) {
            for (IRegisterIOTCListener l : mIOTCListeners) l.receiveChannelInfo(Camera.this, ch, state);
        }

        public void run() {
            while (sid < 0 && !quit && session != null) sleepMs(20);
            // The login waits here in 20 ms steps until connect has set sid, so start may be
            // called before the session is up; a failed connect ends the wait by clearing session.
            int av = quit || sid < 0 ? -1 : AVAPIs.avClientStart2(sid, account, password, 30, servType, ch, new int[1]);
            if (av < 0) {
                channels.remove(ch, this);
                if (!quit) info(av == AVAPIs.AV_ER_WRONG_VIEWACCorPWD ? CONNECTION_STATE_WRONG_PASSWORD : CONNECTION_STATE_CONNECT_FAILED);
                return;
            }
            info(CONNECTION_STATE_CONNECTED);
            byte[] buf = new byte[64 * 1024], info = new byte[16];
            int[] type = new int[1], n1 = new int[1], n2 = new int[1], n3 = new int[1], no = new int[1];
            int frames = 0;
            while (!quit) {
                for (Object[] m; (m = out.poll()) != null; ) {
                    byte[] d = (byte[]) m[1];
                    AVAPIs.avSendIOCtrl(av, (Integer) m[0], d, d.length);
                }
                int n = AVAPIs.avRecvIOCtrl(av, type, buf, buf.length, 20);
                if (n == AVAPIs.AV_ER_SESSION_CLOSE_BY_REMOTE) break;
                if (n >= 0) {
                    byte[] d = java.util.Arrays.copyOf(buf, n);
                    for (IRegisterIOTCListener l : mIOTCListeners) l.receiveIOCtrlData(Camera.this, ch, type[0], d);
                }
                // Only the Bitmap overload of receiveFrameData is called by this stub; the
                // pixel-array and MediaCodec callbacks never fire.
                if (showing && AVAPIs.avRecvFrameData2(av, buf, buf.length, n1, n2, info, 16, n3, no) >= 8) {
                    Bitmap bmp = Bitmap.createBitmap((buf[0] & 0xFF) | (buf[1] & 0xFF) << 8, (buf[2] & 0xFF) | (buf[3] & 0xFF) << 8,
                            Bitmap.Config.ARGB_8888);
                    bmp.eraseColor(Packet.byteArrayToInt_Little(buf, 4));
                    frames++;
                    for (IRegisterIOTCListener l : mIOTCListeners) {
                        l.receiveFrameData(Camera.this, ch, bmp);
                        // The bit rate is derived from one frame's size (n1 bytes × 8 × 10); the
                        // frame rate 10, viewer count 1 and incomplete count 0 are fixed here
                        // rather than measured as the SDK does.
                        l.receiveFrameInfo(Camera.this, ch, n1[0] * 8 * 10, 10, 1, frames, 0);
                    }
                }
            }
            AVAPIs.avClientStop(av);
            channels.remove(ch, this);
        }
    }

    static void sleepMs(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ignored) {
        }
    }
}
