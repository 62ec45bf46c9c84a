/*
 * Wraps the native AAC encoder from the "fdk_aac" library, which is loaded once when the class is
 * first used. init creates a native encoder and keeps its handle, Encode passes input and output
 * buffers through it, and release frees it.
 */
package com.tutk.fdk;

public class AACEnc {
    private int encoderHandle;

    static {
        try {
            System.loadLibrary("fdk_aac");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    private native int nativeInitial(int sampleRate, int channels);

    private native void nativeDeInitial(int handle);

    private native int nativeEncode(int handle, byte[] buf, int len, byte[] encbuf);

    public int Encode(byte[] buf, int len, byte[] encbuf) {
        // -1 marks a failed init or a released encoder, so no native call is made with that
        // handle.
        if (encoderHandle == -1) {
            return -1;
        }
        return nativeEncode(encoderHandle, buf, len, encbuf);
    }

    public boolean init(int sampleRate, int channels) {
        encoderHandle = nativeInitial(sampleRate, channels);
        return encoderHandle != -1;
    }

    public void release() {
        if (encoderHandle != -1) {
            nativeDeInitial(encoderHandle);
            // Resetting the handle makes a second release a no-op and makes Encode return -1.
            encoderHandle = -1;
        }
    }
}
