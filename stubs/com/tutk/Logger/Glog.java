/* Stand-in for the P2P SDK's logger (com.tutk.Logger.Glog): logs to android.util.Log. */
package com.tutk.Logger;

import android.util.Log;

public class Glog {
    public static void D(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void E(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void I(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    /** The bytes as hex, space-separated. */
    public static String getGianni_byteString(byte[] data) {
        StringBuilder sb = new StringBuilder();
        if (data != null) for (byte b : data) sb.append(String.format("%02X ", b));
        return sb.toString().trim();
    }
}
