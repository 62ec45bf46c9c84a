/* Stand-in for the P2P SDK's com.tutk.IOTC.Packet: little-endian conversions. */
package com.tutk.IOTC;

public class Packet {
    public static int byteArrayToInt_Little(byte[] b) {
        return byteArrayToInt_Little(b, 0);
    }

    public static int byteArrayToInt_Little(byte[] b, int from) {
        return (b[from] & 0xFF) | (b[from + 1] & 0xFF) << 8 | (b[from + 2] & 0xFF) << 16 | (b[from + 3] & 0xFF) << 24;
    }

    public static byte[] intToByteArray_Little(int v) {
        return new byte[] {(byte) v, (byte) (v >>> 8), (byte) (v >>> 16), (byte) (v >>> 24)};
    }

    /** The first len bytes of b as an unsigned little-endian number. */
    public static long bytes2Long(byte[] b, int len) {
        long v = 0;
        for (int i = len - 1; i >= 0; i--) v = v << 8 | (b[i] & 0xFF);
        return v;
    }
}
