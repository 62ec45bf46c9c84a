/* Stand-in for the P2P network behind the SDK (IOTCAPIs/RDTAPIs): in-process sessions and RDT channels to the devices of Devices. */
package com.tutk.IOTC.standin;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Sessions and RDT channels live only in in-process maps and reach the devices of Devices by
 * direct method calls, so no packet crosses a network, unlike the SDK this stub replaces.
 */
public class Net {
    private static boolean up;
    private static int nextSid, nextRdt;
    private static final Map<Integer, Session> sessions = new ConcurrentHashMap<>(), rdts = new ConcurrentHashMap<>();

    /** One IOTC session from the app to a device. */
    public static class Session {
        public final int sid;
        public volatile Device dev;
        volatile boolean stopped, closed, lost;
        private final LinkedBlockingQueue<byte[]> toApp = new LinkedBlockingQueue<>();
        private byte[] rest;

        Session(int sid) {
            this.sid = sid;
        }

        /** Device to app, read by RDT_Read. */
        public void send(byte[] data) {
            toApp.add(data);
        }
    }

    /** The session for an IOTC session id (for the AV stand-in), or null. */
    public static Session session(int sid) {
        return sessions.get(sid);
    }

    public static synchronized int init(boolean on) {
        if (on && up) return -3;
        up = on;
        return 0;
    }

    public static synchronized int newSession() {
        if (!up) return -12;
        sessions.put(nextSid, new Session(nextSid));
        return nextSid++;
    }

    public static int connect(String uid, int sid) {
        Session s = sessions.get(sid);
        if (s == null) return -14;
        Device d = Devices.get(uid);
        if (d == null) return -10;
        if (!d.online) return -90;
        while (d.hang == 1 && !s.stopped) sleep(20);
        if (s.stopped) return -13;
        s.dev = d;
        d.sessions.add(s);
        return sid;
    }

    public static void stopConnect(int sid) {
        Session s = sessions.get(sid);
        if (s != null) s.stopped = true;
    }

    public static int check(int sid) {
        Session s = sessions.get(sid);
        if (s == null || s.dev == null) return -14;
        return s.lost ? -23 : 0;
    }

    public static void close(int sid) {
        Session s = sessions.remove(sid);
        if (s == null) return;
        s.closed = true;
        if (s.dev != null) s.dev.sessions.remove(s);
    }

    public static int rdtCreate(int sid, int timeoutMs) {
        Session s = sessions.get(sid);
        if (s == null || s.dev == null) return -10008;
        if (s.dev.hang == 2) {
            sleep(timeoutMs);
            return -10007;
        }
        synchronized (Net.class) {
            rdts.put(nextRdt, s);
            return nextRdt++;
        }
    }

    private static Session live(int rdt) {
        Session s = rdts.get(rdt);
        return s == null || s.closed || s.lost ? null : s;
    }

    public static int rdtWrite(int rdt, byte[] buf, int size) {
        Session s = live(rdt);
        if (s == null) return -10010;
        // The device's receive runs on the writer's thread and finishes before this returns, where
        // the SDK sends the bytes over the network.
        s.dev.receive(s, Arrays.copyOf(buf, size));
        return size;
    }

    public static int rdtRead(int rdt, byte[] buf, int size, int timeoutMs) {
        Session s = live(rdt);
        if (s == null) return -10010;
        byte[] b = s.rest;
        s.rest = null;
        try {
            if (b == null) b = s.toApp.poll(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            return -10010;
        }
        if (b == null) return -10007;
        int n = Math.min(size, b.length);
        System.arraycopy(b, 0, buf, 0, n);
        if (n < b.length) s.rest = Arrays.copyOfRange(b, n, b.length);
        return n;
    }

    public static int rdtStatus(int rdt) {
        return live(rdt) == null ? -10010 : 0;
    }

    public static int rdtClose(int rdt) {
        rdts.remove(rdt);
        return 0;
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ignored) {
        }
    }
}
