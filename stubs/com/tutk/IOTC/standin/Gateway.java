/* Stand-in for a home gateway or smart outlet at the far end of an RDT channel: answers each command frame of
   com.tutk.SmartHome.IOTCHomeAutomationCtrl from the state it keeps (password, Wi-Fi, accessories, events, IFTTT rules). */
package com.tutk.IOTC.standin;

import static com.tutk.SmartHome.IOTCHomeAutomationCtrl.HEAD_LEN;

import com.tutk.IOTC.Packet;
import com.tutk.SmartHome.IOTCHomeAutomationCtrl;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds a gateway's state in plain fields and lists rather than hardware, and answers each command
 * frame from it. receive gathers bytes until whole frames arrive and answer dispatches on the
 * command byte. Accessories change on their own only when a test calls pair, trigger or sets the
 * public fields, unlike a real gateway, whose accessories report by radio.
 */
public class Gateway extends Device {
    /** Networks the device sees when it scans for Wi-Fi. */
    public final List<String> airWifi = new ArrayList<>(Arrays.asList("standin-ap-1", "standin-ap-2"));
    public volatile String wifiSsid = "", wifiPwd = "";
    public final int[] version = {1, 2, 0};
    /** Type id of the accessory whose pairing button is pressed next (command 19). */
    public volatile int pairType = 5;
    public final List<Acc> accs = new ArrayList<>();
    public final List<int[]> events = new ArrayList<>(); // {id, aid, type, status, unix s}
    public final byte[][] ifttt = new byte[8][];
    /** Outlet side (command 1): relay on, energy counter, schedule lines. */
    public volatile boolean relayOn;
    public volatile int energy;
    public volatile String schedule = "";
    private int nextEvent = 1;
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

    /** One paired accessory: function code (the GET code, odd) to its u16 values. */
    public static class Acc {
        public final int aid, type;
        public final Map<Integer, int[]> fn = new LinkedHashMap<>();

        Acc(int aid, int type) {
            this.aid = aid;
            this.type = type;
        }
    }

    public Gateway(String uid, int classCode, String password) {
        super(uid, classCode, password);
        Acc g = new Acc(0, 1);
        g.fn.put(0x03, new int[] {0, 0});   // arm, last mode
        g.fn.put(0x05, new int[] {0});      // alarming
        g.fn.put(0x07, new int[] {0});      // SOS
        g.fn.put(0x0F, new int[] {0});      // panic alarm
        g.fn.put(0xFD, chars("Gateway"));
        g.fn.put(0xF7, chars("GWX"));      // firmware model
        g.fn.put(0xF9, chars("1.0.0"));    // firmware version
        accs.add(g);
    }

    /** The GET code of a function code: each EDIT code is its GET code + 1. */
    private static int get(int code) {
        return (code - 1) | 1;
    }

    private static int[] chars(String s) {
        int[] v = new int[s.length()];
        for (int i = 0; i < v.length; i++) v[i] = s.charAt(i);
        return v;
    }

    /** Pairs an accessory of the given type (as its pairing button would), with default function values. */
    public synchronized Acc pair(int type) {
        int aid = 1;
        while (acc(aid) != null) aid++;
        Acc a = new Acc(aid, type);
        if (type == 2 || type == 19 || type == 20) { // lights
            a.fn.put(0x01, new int[] {1});
            a.fn.put(0x03, new int[] {100});
            a.fn.put(0x05, new int[] {255, 255, 255});
            a.fn.put(0x0B, new int[] {100});
            a.fn.put(0x0D, new int[] {50});
        } else if (type == 3 || type == 17 || type == 18) { // plugs
            a.fn.put(0x01, new int[] {1});
            a.fn.put(0x03, new int[] {0});
        } else {                                 // sensors, sirens, radiators
            a.fn.put(0x01, new int[] {1});
            a.fn.put(0x03, new int[] {0});
            a.fn.put(0x0B, new int[] {100});
        }
        if (type == 3 || type == 17 || type == 18 || type == 25)
            a.fn.put(0x99, new int[28]); // two date-schedule slots of 14 values, unused
        a.fn.put(0xFD, chars("Accessory " + aid));
        accs.add(a);
        return a;
    }

    public synchronized Acc acc(int aid) {
        for (Acc a : accs) if (a.aid == aid) return a;
        return null;
    }

    /** The accessory reports a new status (function 0x03, and 0x05, the sensors' trigger): logged as an event and reported to the app (command 30). */
    public synchronized void trigger(int aid, int status) {
        Acc a = acc(aid);
        a.fn.put(0x03, new int[] {status});
        a.fn.put(0x05, new int[] {status});
        events.add(new int[] {nextEvent++, aid, a.type, status, (int) (System.currentTimeMillis() / 1000)});
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        r2(o, a, 0x03);
        r2(o, a, 0x05);
        push(accReply(30, 1, 0, 2, true, o));
    }

    @Override
    protected synchronized void receive(Net.Session s, byte[] data) {
        pending.write(data, 0, data.length);
        byte[] buf = pending.toByteArray();
        int pos = 0;
        for (int size : IOTCHomeAutomationCtrl.checkRDTRecvData(null, buf.length, buf)) {
            if (size < 0) {
                pos = buf.length;
                break;
            }
            answer(s, Arrays.copyOfRange(buf, pos, pos + size));
            pos += size;
        }
        pending.reset();
        pending.write(buf, pos, buf.length - pos);
    }

    private static byte[] frame(int cmd, short pid, byte[] payload) {
        return IOTCHomeAutomationCtrl.makeCmdData(null, pid, (byte) cmd, payload.length, payload);
    }

    private static byte[] frame(int cmd, byte... payload) {
        return frame(cmd, IOTCHomeAutomationCtrl.NO_PID, payload);
    }

    private static String str(byte[] f, int off, int len) {
        int end = off;
        while (end < off + len && f[end] != 0) end++;
        return new String(f, off, end - off, StandardCharsets.UTF_8);
    }

    private static void u16(ByteArrayOutputStream o, int v) {
        o.write(v);
        o.write(v >> 8);
    }

    private static void head(ByteArrayOutputStream o, Acc a) {
        o.write(a.aid);
        o.write(Packet.intToByteArray_Little(a.type), 0, 4);
    }

    /** AID | type u32 | code | amount | amount x u16 */
    private static void r2(ByteArrayOutputStream o, Acc a, int code) {
        int[] v = a.fn.get(get(code));
        head(o, a);
        o.write(code);
        o.write(v.length);
        for (int x : v) u16(o, x);
    }

    /** AID | type u32 | function count | per function: code | amount | amount x u16 */
    private static void r1(ByteArrayOutputStream o, Acc a) {
        head(o, a);
        o.write(a.fn.size());
        for (Map.Entry<Integer, int[]> e : a.fn.entrySet()) {
            o.write(e.getKey());
            o.write(e.getValue().length);
            for (int x : e.getValue()) u16(o, x);
        }
    }

    /** total | index | status | amount | (sid u32) | records */
    private static byte[] accReply(int cmd, int status, int index, int amount, boolean sid, ByteArrayOutputStream records) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.write(1);
        o.write(index);
        o.write(status);
        o.write(amount);
        if (sid) o.write(new byte[4], 0, 4);
        byte[] r = records.toByteArray();
        o.write(r, 0, r.length);
        return frame(cmd, o.toByteArray());
    }

    private byte[] list(int cmd, int type) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        int n = 0;
        for (Acc a : accs)
            if (type < 0 || a.type == type) {
                r1(o, a);
                n++;
            }
        return accReply(cmd, 1, 0, n, false, o);
    }

    private void answer(Net.Session s, byte[] f) {
        int cmd = f[6] & 0xFF, p = HEAD_LEN;
        byte[] r = null;
        switch (cmd) {
            case 1:
                r = passive(f);
                break;
            case 7:
                r = frame(7, (byte) (str(f, p, 32).equals(password) ? 1 : 0));
                if (r[HEAD_LEN] == 1) { // after a good password: its class code (u16) and product name (its own name)
                    s.send(r);
                    s.send(frame(2, (byte) classCode, (byte) (classCode >> 8)));
                    int[] name = acc(0).fn.get(0xFD);
                    r = frame(3, new String(name, 0, name.length).getBytes(StandardCharsets.UTF_8));
                }
                break;
            case 8: {
                boolean ok = str(f, p, 32).equals(password);
                if (ok) password = str(f, p + 32, 32);
                r = frame(8, (byte) (ok ? 1 : 0));
                break;
            }
            case 11: {
                ByteArrayOutputStream o = new ByteArrayOutputStream();
                o.write(f, p, 2);
                o.write(1);
                o.write(0);
                o.write(airWifi.size());
                for (String ssid : airWifi) {
                    o.write(Arrays.copyOf(ssid.getBytes(StandardCharsets.UTF_8), 128), 0, 128);
                    // Signal strengths are fixed, not measured as on a real device: 90 for the
                    // network last set by command 15 and 60 for any other. Every entry also claims
                    // WPA2.
                    o.write(Packet.intToByteArray_Little(ssid.equals(wifiSsid) ? 90 : 60), 0, 4);
                    o.write(Arrays.copyOf("WPA2".getBytes(), 64), 0, 64);
                }
                r = frame(11, o.toByteArray());
                break;
            }
            case 15:
                wifiSsid = str(f, p, 128);
                wifiPwd = str(f, p + 128, 64);
                r = frame(15, (byte) 1);
                break;
            case 16: {
                byte[] b = new byte[128 + 18 + 2 + 32];
                byte[] ssid = wifiSsid.getBytes(StandardCharsets.UTF_8), pw = wifiPwd.getBytes(StandardCharsets.UTF_8);
                System.arraycopy(ssid, 0, b, 0, Math.min(128, ssid.length));
                // A fixed MAC address, where a real device reports its own.
                System.arraycopy("00:11:22:33:44:55".getBytes(), 0, b, 128, 17);
                b[146] = (byte) (wifiPwd.isEmpty() ? 0 : 4);
                b[147] = (byte) (wifiPwd.isEmpty() ? 0 : 2);
                System.arraycopy(pw, 0, b, 148, Math.min(32, pw.length));
                r = frame(16, b);
                break;
            }
            case 17: {
                ByteArrayOutputStream o = new ByteArrayOutputStream();
                o.write(26);
                for (int t = 1; t <= 26; t++) o.write(Packet.intToByteArray_Little(t), 0, 4);
                r = frame(17, o.toByteArray());
                break;
            }
            case 19: {
                ByteArrayOutputStream o = new ByteArrayOutputStream();
                r1(o, pair(pairType));
                r = accReply(19, 1, 0, 1, false, o);
                break;
            }
            case 20: {
                ByteArrayOutputStream o = new ByteArrayOutputStream();
                for (int i = 0; i < (f[p] & 0xFF); i++) {
                    Acc a = acc(f[p + 1 + i] & 0xFF);
                    if (a != null && a.aid != 0) {
                        accs.remove(a);
                        o.write(a.aid);
                    }
                }
                r = accReply(20, 1, 0, o.size(), false, o);
                break;
            }
            case 24:
                r = list(24, Packet.byteArrayToInt_Little(f, p));
                break;
            case 31:
                r = list(31, -1);
                break;
            case 27:
            case 28: {
                ByteArrayOutputStream o = new ByteArrayOutputStream();
                int n = 0;
                for (int i = 0, q = p + 3; i < (f[p + 2] & 0xFF) && q + 6 <= f.length; i++) {
                    Acc a = acc(f[q] & 0xFF);
                    int code = f[q + 5] & 0xFF;
                    q += 6;
                    if (cmd == 28) {
                        int[] v = new int[f[q++] & 0xFF];
                        for (int k = 0; k < v.length; k++, q += 2) v[k] = (f[q] & 0xFF) | (f[q + 1] & 0xFF) << 8;
                        if (a != null) {
                            a.fn.put(get(code), v);
                            if (get(code) == 0x01 || get(code) == 0x03)
                                events.add(new int[] {nextEvent++, a.aid, a.type, v.length > 0 ? v[0] : 0, (int) (System.currentTimeMillis() / 1000)});
                        }
                    }
                    if (a != null && a.fn.containsKey(get(code))) {
                        r2(o, a, code);
                        n++;
                    }
                }
                r = accReply(cmd, 1, 0, n, false, o);
                break;
            }
            case 29:
                r = frame(29, (byte) version[0], (byte) 0, (byte) version[1], (byte) 0, (byte) version[2], (byte) 0);
                break;
            case 34: {
                int type = Packet.byteArrayToInt_Little(f, p), aid = f[p + 4] & 0xFF;
                long from = Packet.byteArrayToInt_Little(f, p + 5) & 0xFFFFFFFFL, to = Packet.byteArrayToInt_Little(f, p + 9) & 0xFFFFFFFFL;
                ByteArrayOutputStream o = new ByteArrayOutputStream();
                int n = 0;
                for (int[] e : events)
                    // AID 0 asks for every accessory, the gateway type for every type, a 0..0 range for all times
                    if ((aid == 0 || e[1] == aid) && (type == 1 || e[2] == type) && (from == 0 && to == 0 || e[4] >= from && e[4] <= to)) {
                        o.write(e[1]);
                        o.write(Packet.intToByteArray_Little(e[2]), 0, 4);
                        u16(o, e[0]);
                        o.write(e[3]);
                        o.write(Packet.intToByteArray_Little(e[4]), 0, 4);
                        n++;
                    }
                r = accReply(34, 1, 0, n, false, o);
                break;
            }
            case 35: {
                for (int i = 0; i < (f[p] & 0xFF); i++) {
                    int id = (f[p + 1 + 2 * i] & 0xFF) | (f[p + 2 + 2 * i] & 0xFF) << 8;
                    events.removeIf(e -> e[0] == id);
                }
                r = frame(35, (byte) 1);
                break;
            }
            case 36: {
                List<byte[]> recs = new ArrayList<>();
                for (byte[] rec : ifttt) if (rec != null) recs.add(rec);
                if (recs.isEmpty()) s.send(frame(36, new byte[99]));
                for (int i = 0; i < recs.size(); i++) {
                    byte[] b = new byte[99];
                    b[0] = (byte) recs.size();
                    b[1] = (byte) i;
                    System.arraycopy(recs.get(i), 0, b, 2, 97);
                    b[2] = (byte) recs.size();
                    s.send(frame(36, b));
                }
                break;
            }
            case 37: {
                int slot = f[p] & 0xFF;
                if (slot >= 1 && slot <= 8) { // later rules move down, keeping the numbers dense
                    System.arraycopy(ifttt, slot, ifttt, slot - 1, 8 - slot);
                    ifttt[7] = null;
                    for (int i = 0; i < 8; i++) if (ifttt[i] != null) ifttt[i][3] = (byte) (i + 1);
                }
                r = frame(37, (byte) 0, (byte) 0);
                break;
            }
            case 38: {
                byte[] rec = Arrays.copyOfRange(f, p, p + 100);
                int slot = rec[0] & 0xFF;
                if (slot < 1 || slot > 8)
                    for (slot = 1; slot < 8 && ifttt[slot - 1] != null; slot++) ;
                rec[3] = (byte) slot;
                ifttt[slot - 1] = rec;
                r = frame(38, (byte) 0, (byte) 0);
                break;
            }
            default: // 25, 26, 30 (the app's echo of a report), 32: no reply
                break;
        }
        if (r != null) s.send(r);
    }

    /** Command 1: the outlet's serial protocol, ":AAc..\n" in, "$AAc...\r" out; Abocom "G#", "S..#". */
    private byte[] passive(byte[] f) {
        short pid = (short) ((f[4] & 0xFF) | (f[5] & 0xFF) << 8);
        String in = new String(f, HEAD_LEN + 1, f.length - HEAD_LEN - 1, StandardCharsets.US_ASCII);
        String out;
        if (in.startsWith("G")) {
            out = "Gcontent:\n" + schedule;
        } else if (in.startsWith("Scontent:")) {
            schedule = in.substring(9, Math.max(9, in.indexOf('#')));
            out = "S ok";
        } else if (in.startsWith("S")) {
            out = "S ok";
        } else if (in.length() >= 5 && in.charAt(0) == ':') {
            String a = in.substring(1, 3), ch = in.length() >= 6 && in.charAt(5) != '\n' ? in.substring(4, 6) : "00";
            int watt = relayOn ? 12000 : 0; // 0.01 W
            switch (in.charAt(3)) {
                case 'Y': relayOn = in.charAt(4) == '0'; out = "$" + a + "Y" + (relayOn ? '0' : '1'); break;
                case 'S': out = "$" + a + "S" + (relayOn ? '0' : '1'); break;
                case 'M': out = "$" + a + "M001122334455"; break;
                case 'R': energy = 0; out = "$" + a + "R" + ch; break;
                case 'W': out = "$" + a + "W" + ch + " +" + watt; break;
                case 'V': out = "$" + a + "V" + ch + " +230000"; break;
                case 'I': out = "$" + a + "I" + ch + " +" + watt * 10 / 230; break;
                case 'P': out = "$" + a + "P" + ch + " +" + (relayOn ? 950 : 0); break;
                case 'E': energy += watt / 100; out = "$" + a + "E" + ch + " +" + energy; break;
                default: return null;
            }
            out += "\r";
        } else {
            return null;
        }
        byte[] d = out.getBytes(StandardCharsets.US_ASCII), b = new byte[1 + d.length];
        b[0] = 1;
        System.arraycopy(d, 0, b, 1, d.length);
        return frame(1, pid, b);
    }
}
