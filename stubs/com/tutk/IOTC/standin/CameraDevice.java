/* Stand-in for an IP camera on the P2P network (class 1023 in standin-devices.txt): answers AV logins and IO-control requests,
   sends solid placeholder video frames while shown, serves files of its SD card (a folder) over download channels. */
package com.tutk.IOTC.standin;

import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Packet;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class CameraDevice extends Device {
    /** Service-type bit sent at AV login: the camera can format its SD card. */
    public static final int SERVICE_SD_FORMAT = 0x04;
    static final int CHUNK = 16 * 1024;
    /** The SD card's files, by the path the app requests. */
    public volatile File sdcard;
    /** false: the card is not initialised (device info reports total -1) until the app formats it. */
    public volatile boolean sdFormatted = true;
    public volatile int color = 0xFF3366CC;
    final List<long[]> events = new CopyOnWriteArrayList<>();
    final List<Link> links = new CopyOnWriteArrayList<>();
    /** download channel of a session and type -> files waiting for the app's "ready". */
    private final Map<String, LinkedBlockingQueue<String>> pending = new ConcurrentHashMap<>();
    private int nextChannel = 1;

    public CameraDevice(String uid, int classCode, String password) {
        super(uid, classCode, password);
        sdcard = new File(System.getProperty("java.io.tmpdir"), "standin-sd/" + uid);
    }

    /** One AV channel between an app and this camera. */
    public static class Link {
        public final Net.Session session;
        public final int channel;
        public final LinkedBlockingQueue<Object[]> io = new LinkedBlockingQueue<>();
        /** {payload, 16-byte frame info, frame number} */
        public final LinkedBlockingQueue<Object[]> frames = new LinkedBlockingQueue<>();
        public volatile boolean closed, showing;
        int frameNo;

        Link(Net.Session s, int ch) {
            session = s;
            channel = ch;
        }

        void frame(byte[] data, boolean head, boolean end) {
            byte[] info = new byte[16];
            info[2] = 1;
            info[12] = (byte) (head ? 1 : 0);
            info[13] = (byte) (end ? 1 : 0);
            frames.add(new Object[] {data, info, frameNo++});
        }
    }

    /** AV login on channel ch: channel 0 checks the view password; a download channel this camera opened for the session is free. */
    public synchronized Object login(Net.Session s, int ch, String acc, String pwd) {
        boolean download = queue(s.sid, ch) != null;
        // Only account admin on channel 0 with the current password gets a video link; download
        // channels skip the check.
        if (!download && (ch != 0 || !"admin".equals(acc) || !password.equals(pwd))) return AVAPIs.AV_ER_WRONG_VIEWACCorPWD;
        Link l = new Link(s, ch);
        links.add(l);
        return l;
    }

    public void logout(Link l) {
        l.closed = true;
        links.remove(l);
    }

    /** Replies arrive after a network delay, in order. */
    private static final ScheduledExecutorService NET = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "standin-camera-net");
        t.setDaemon(true);
        return t;
    });

    private static void reply(Link l, int type, byte[] data) {
        NET.schedule(() -> l.io.add(new Object[] {type, data}), 10, TimeUnit.MILLISECONDS);
    }

    private static byte[] ints(int... v) {
        byte[] b = new byte[v.length * 4];
        for (int i = 0; i < v.length; i++) System.arraycopy(Packet.intToByteArray_Little(v[i]), 0, b, i * 4, 4);
        return b;
    }

    private static String text(byte[] b, int off, int max) {
        int n = 0;
        while (n < max && off + n < b.length && b[off + n] != 0) n++;
        return new String(b, off, n, StandardCharsets.UTF_8);
    }

    private int usedMB() {
        long n = 0;
        File[] fs = sdcard.listFiles();
        if (fs != null) for (File f : fs) n += f.length();
        return (int) (n >> 20);
    }

    /** An IO-control request from the app on link l. */
    public void ioctrl(Link l, int type, byte[] d) {
        switch (type) {
            case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ: {
                byte[] b = new byte[56];
                System.arraycopy("IPCAM".getBytes(), 0, b, 0, 5);
                System.arraycopy("STANDIN".getBytes(), 0, b, 16, 7);
                // The total is fixed at 1024 MB; free subtracts the files directly in the card
                // folder, truncated to whole MB, so 3.5 MB of files gives 1021.
                System.arraycopy(ints(0x01000000, 1, sdFormatted ? 1024 : -1, sdFormatted ? 1024 - usedMB() : 0), 0, b, 32, 16);
                reply(l, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_RESP, b);
                break;
            }
            case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_REQ:
                reply(l, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_RESP, ints(1, 0));
                break;
            case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETAUDIOOUTFORMAT_REQ:
                reply(l, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETAUDIOOUTFORMAT_RESP, ints(Packet.byteArrayToInt_Little(d), 0x8A, 8000, 0));
                break;
            case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_TIMEZONE_REQ: {
                TimeZone z = TimeZone.getDefault();
                byte[] b = new byte[268];
                System.arraycopy(ints(268, 1, z.getRawOffset() / 60000), 0, b, 0, 12);
                byte[] n = z.getID().getBytes(StandardCharsets.UTF_8);
                System.arraycopy(n, 0, b, 12, Math.min(n.length, 255));
                reply(l, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_TIMEZONE_RESP, b);
                break;
            }
            case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETPASSWORD_REQ: {
                boolean ok = password.equals(text(d, 0, 32));
                if (ok) password = text(d, 32, 32);
                reply(l, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETPASSWORD_RESP, ints(ok ? 0 : -1, 0));
                break;
            }
            case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_FORMATEXTSTORAGE_REQ: {
                File[] fs = sdcard.listFiles();
                if (fs != null) for (File f : fs) f.delete();
                sdFormatted = true;
                byte[] b = ints(Packet.byteArrayToInt_Little(d), 0);
                reply(l, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_FORMATEXTSTORAGE_RESP, b);
                break;
            }
            case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTEVENT_REQ: {
                long from = new AVIOCTRLDEFs.STimeDay(Arrays.copyOfRange(d, 4, 12)).getTimeInMillis();
                long to = new AVIOCTRLDEFs.STimeDay(Arrays.copyOfRange(d, 12, 20)).getTimeInMillis();
                List<long[]> hit = new ArrayList<>();
                // An event matches if it is at or after from and its time cut to the whole second
                // is at or before to, so an event at 12:00:05.700 still matches an end of
                // 12:00:05.
                for (long[] e : events) if (e[0] >= from && e[0] / 1000 * 1000 <= to) hit.add(e);
                byte[] b = new byte[8 + hit.size() * 12];
                System.arraycopy(d, 0, b, 0, 4);
                b[4] = 1;
                b[6] = 1;
                b[7] = (byte) hit.size();
                for (int i = 0; i < hit.size(); i++) {
                    System.arraycopy(AVIOCTRLDEFs.STimeDay.parseContent(hit.get(i)[0]), 0, b, 8 + i * 12, 8);
                    b[16 + i * 12] = (byte) hit.get(i)[1];
                }
                reply(l, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTEVENT_RESP, b);
                break;
            }
            case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_START:
                if (!l.showing) {
                    l.showing = true;
                    new Thread(() -> {
                        while (l.showing && !l.closed) {
                            byte[] px = new byte[8];
                            px[0] = 64;
                            px[2] = 48;
                            System.arraycopy(ints(color), 0, px, 4, 4);
                            // At most 30 frames wait; one is made every 100 ms and dropped while
                            // the queue is full.
                            if (l.frames.size() < 30) l.frame(px, true, true);
                            Net.sleep(100);
                        }
                    }, "standin-camera-video").start();
                }
                break;
            case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_STOP:
                l.showing = false;
                break;
            case AVIOCTRLDEFs.IOTYPE_USER_DOWNLOAD_FILE_REQ: {
                String path = text(d, 4, 72);
                int ch = -1;
                if (new File(sdcard, path).isFile()) {
                    synchronized (this) {
                        for (String k : pending.keySet())
                            if (k.startsWith(l.session.sid + "/") && k.endsWith("/" + d[76])) ch = Integer.parseInt(k.split("/")[1]);
                        if (ch < 0) pending.put(l.session.sid + "/" + (ch = nextChannel++) + "/" + d[76], new LinkedBlockingQueue<>());
                    }
                    queue(l.session.sid, ch).add(path);
                }
                byte[] b = ints(0, ch, d[76]);
                reply(l, AVIOCTRLDEFs.IOTYPE_USER_DOWNLOAD_FILE_RESP, b);
                break;
            }
            case AVIOCTRLDEFs.IOTYPE_USER_SET_CLIENT_RECV_READY: {
                int ch = Packet.byteArrayToInt_Little(d);
                LinkedBlockingQueue<String> q = queue(l.session.sid, ch);
                // Each ready message sends one waiting file, to the link logged in on that channel
                // of the same session.
                String path = q == null ? null : q.poll();
                for (Link dl : links)
                    if (path != null && dl.session == l.session && dl.channel == ch) send(dl, path);
                break;
            }
        }
    }

    private LinkedBlockingQueue<String> queue(int sid, int ch) {
        for (Map.Entry<String, LinkedBlockingQueue<String>> e : pending.entrySet())
            if (e.getKey().startsWith(sid + "/" + ch + "/")) return e.getValue();
        return null;
    }

    /** Sends a file as frames: the first starts with the 72-byte path, the last has the end flag. */
    private void send(Link dl, String path) {
        try {
            byte[] file = Files.readAllBytes(new File(sdcard, path).toPath());
            byte[] head = new byte[72];
            byte[] p = path.getBytes(StandardCharsets.UTF_8);
            System.arraycopy(p, 0, head, 0, Math.min(p.length, 71));
            // The first frame holds the path header and up to 16312 file bytes; a 40000-byte file
            // goes out as 16312, 16384 and 7304 bytes, the last flagged as the end.
            int first = Math.min(file.length, CHUNK - 72);
            byte[] f0 = Arrays.copyOf(head, 72 + first);
            System.arraycopy(file, 0, f0, 72, first);
            dl.frameNo = 0;
            dl.frame(f0, true, first == file.length);
            for (int off = first; off < file.length; off += CHUNK)
                dl.frame(Arrays.copyOfRange(file, off, Math.min(file.length, off + CHUNK)), false, off + CHUNK >= file.length);
        } catch (Exception e) {
            // If reading fails, a single empty 72-byte frame marked head and end is sent.
            dl.frame(new byte[72], true, true);
        }
    }

    /** Something happened in front of the camera (event type as in the SDK, e.g. 1 motion): kept for the event list, reported to every app. */
    public void event(int type) {
        long now = System.currentTimeMillis();
        events.add(new long[] {now, type});
        byte[] b = new byte[24];
        System.arraycopy(AVIOCTRLDEFs.STimeDay.parseContent(now), 0, b, 0, 8);
        System.arraycopy(ints((int) (now / 1000), 0, type), 0, b, 8, 12);
        for (Link l : links) if (l.channel == 0) reply(l, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_EVENT_REPORT, b);
    }
}
