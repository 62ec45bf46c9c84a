/* Stand-in for the P2P SDK's com.tutk.IOTC.AVIOCTRLDEFs: camera IO-control types and their request/record layouts. */
package com.tutk.IOTC;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.TimeZone;

public class AVIOCTRLDEFs {
    public static final int IOTYPE_USER_IPCAM_START = 0x01FF;
    public static final int IOTYPE_USER_IPCAM_STOP = 0x02FF;
    public static final int IOTYPE_USER_IPCAM_LISTEVENT_REQ = 0x0318;
    public static final int IOTYPE_USER_IPCAM_LISTEVENT_RESP = 0x0319;
    public static final int IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_REQ = 0x0328;
    public static final int IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_RESP = 0x0329;
    public static final int IOTYPE_USER_IPCAM_GETAUDIOOUTFORMAT_REQ = 0x032A;
    public static final int IOTYPE_USER_IPCAM_GETAUDIOOUTFORMAT_RESP = 0x032B;
    public static final int IOTYPE_USER_IPCAM_DEVINFO_REQ = 0x0330;
    public static final int IOTYPE_USER_IPCAM_DEVINFO_RESP = 0x0331;
    public static final int IOTYPE_USER_IPCAM_SETPASSWORD_REQ = 0x0332;
    public static final int IOTYPE_USER_IPCAM_SETPASSWORD_RESP = 0x0333;
    public static final int IOTYPE_USER_IPCAM_FORMATEXTSTORAGE_REQ = 0x0380;
    public static final int IOTYPE_USER_IPCAM_FORMATEXTSTORAGE_RESP = 0x0381;
    public static final int IOTYPE_USER_IPCAM_GET_TIMEZONE_REQ = 0x03A0;
    public static final int IOTYPE_USER_IPCAM_GET_TIMEZONE_RESP = 0x03A1;
    public static final int IOTYPE_USER_IPCAM_EVENT_REPORT = 0x1FFF;
    /** Download side channel: client ready, file request, file response. */
    public static final int IOTYPE_USER_SET_CLIENT_RECV_READY = 0x7F000002;
    public static final int IOTYPE_USER_DOWNLOAD_FILE_REQ = 0x7F000004;
    public static final int IOTYPE_USER_DOWNLOAD_FILE_RESP = 0x7F000005;

    static byte[] ints(int... v) {
        byte[] b = new byte[v.length * 4];
        for (int i = 0; i < v.length; i++) System.arraycopy(Packet.intToByteArray_Little(v[i]), 0, b, i * 4, 4);
        return b;
    }

    /**
     * Copies at most max-1 bytes of UTF-8, so the field keeps a closing zero in the zeroed array;
     * longer text is cut, e.g. a 40-byte password in a 32-byte field keeps 31 bytes.
     */
    static void put(byte[] dst, int off, String s, int max) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(b, 0, dst, off, Math.min(b.length, max - 1));
    }

    /** NUL-terminated text of b[off, off+max). */
    static String str(byte[] b, int off, int max) {
        int n = 0;
        while (n < max && off + n < b.length && b[off + n] != 0) n++;
        return new String(b, off, n, StandardCharsets.UTF_8);
    }

    public static class SMsgAVIoctrlDeviceInfoReq {
        public static byte[] parseContent() { return new byte[4]; }
    }

    public static class SMsgAVIoctrlGetSupportStreamReq {
        public static byte[] parseContent() { return new byte[4]; }
    }

    public static class SMsgAVIoctrlGetAudioOutFormatReq {
        public static byte[] parseContent(int channel) { return ints(channel, 0); }
    }

    /** cbSize, supported, GMT offset (minutes), 256-byte zone name. */
    public static class SMsgAVIoctrlTimeZone {
        public static byte[] parseContent() {
            byte[] b = new byte[268];
            System.arraycopy(ints(268), 0, b, 0, 4);
            return b;
        }
    }

    public static class SMsgAVIoctrlFormatExtStorageReq {
        public static byte[] parseContent(int storage) { return ints(storage, 0); }
    }

    public static class SMsgAVIoctrlSetPasswdReq {
        public static byte[] parseContent(String oldPwd, String newPwd) {
            byte[] b = new byte[64];
            put(b, 0, oldPwd, 32);
            put(b, 32, newPwd, 32);
            return b;
        }
    }

    /** channel, start and end (STimeDay, UTC), event type, status. */
    public static class SMsgAVIoctrlListEventReq {
        public static byte[] parseContent(int channel, long startUtcMs, long endUtcMs, byte event, byte status) {
            byte[] b = new byte[24];
            System.arraycopy(ints(channel), 0, b, 0, 4);
            System.arraycopy(STimeDay.parseContent(startUtcMs), 0, b, 4, 8);
            System.arraycopy(STimeDay.parseContent(endUtcMs), 0, b, 12, 8);
            b[20] = event;
            b[21] = status;
            return b;
        }
    }

    public static class SMsgAVIoctrlSetClientRecvReadyReq {
        public static byte[] parseContent(int sid) { return ints(sid, 0); }
    }

    /** channel, 72-byte file path, type (0 large, 2 single). */
    public static class SMsgAVIoctrlDownloadReq {
        public static byte[] parseContent(int channel, String path, byte type) {
            byte[] b = new byte[80];
            System.arraycopy(ints(channel), 0, b, 0, 4);
            put(b, 4, path, 72);
            b[76] = type;
            return b;
        }
    }

    /** year (u16), month, day, weekday, hour, minute, second: a UTC time. */
    public static class STimeDay {
        private final Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

        public STimeDay(byte[] b) {
            cal.clear();
            // The weekday byte b[4] is not read; the UTC time is rebuilt from the other fields,
            // with month 1 to 12 shifted to Calendar's 0 to 11.
            cal.set((b[0] & 0xFF) | (b[1] & 0xFF) << 8, b[2] - 1, b[3], b[5], b[6], b[7]);
        }

        public long getTimeInMillis() {
            return cal.getTimeInMillis();
        }

        public static byte[] parseContent(long utcMs) {
            Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            c.setTimeInMillis(utcMs);
            int y = c.get(Calendar.YEAR);
            // The weekday is written as 0 for Sunday to 6 for Saturday, taken from Calendar's 1 to
            // 7.
            return new byte[] {(byte) y, (byte) (y >> 8), (byte) (c.get(Calendar.MONTH) + 1), (byte) c.get(Calendar.DAY_OF_MONTH),
                    (byte) (c.get(Calendar.DAY_OF_WEEK) - 1), (byte) c.get(Calendar.HOUR_OF_DAY), (byte) c.get(Calendar.MINUTE),
                    (byte) c.get(Calendar.SECOND)};
        }
    }
}
