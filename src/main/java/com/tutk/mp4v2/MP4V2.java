/*
 * Wraps a native MP4 file writer from the "LocalRecord" library, keyed by the long handle that
 * Open stores. Callers open a path, set the audio and video tracks, write buffers, and then Close;
 * every other call passes the stored handle through.
 */
package com.tutk.mp4v2;

public class MP4V2 {
    private long fileHandle;

    static {
        try {
            System.loadLibrary("LocalRecord");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    private native long nativeOpen(String fileName);

    private native void nativeClose(long fileHandle);

    private native boolean nativeSetAudioTrack(long fileHandle, int audioType, int sampleRate);

    private native boolean nativeSetVideoTrack(long fileHandle, int platform, int FPS);

    private native void nativeWriteH264Video(long fileHandle, byte[] buf, int offset, int length);

    private native void nativeWriteH264Audio(long fileHandle, byte[] buf, int offset, int length);

    private native long nativeGetVideoTimeStamp(long fileHandle);

    private native long nativeGetAudioTimeStamp(long fileHandle);

    public void Open(String FilePathName) {
        fileHandle = nativeOpen(FilePathName);
    }

    /**
     * Shares the instance lock with both write methods, so closing cannot interleave with a write
     * on another thread.
     */
    public synchronized void Close() {
        nativeClose(fileHandle);
    }

    public void SetAudioTrack(int audioType, int sampleRate) {
        // The native call's boolean result is not passed back, so callers learn nothing from this
        // method.
        nativeSetAudioTrack(fileHandle, audioType, sampleRate);
    }

    public void SetVideoTrack(int platform, int FPS) {
        nativeSetVideoTrack(fileHandle, platform, FPS);
    }

    /**
     * The timestamp getters are not synchronized and may run alongside a write.
     */
    public long GetVideoTimeStamp() {
        return nativeGetVideoTimeStamp(fileHandle);
    }

    public long GetAudioTimeStamp() {
        return nativeGetAudioTimeStamp(fileHandle);
    }

    /**
     * Video and audio writes use the same lock, so the two streams are written one call at a time.
     */
    public synchronized void WriteVideo(byte[] buf, int offset, int length) {
        nativeWriteH264Video(fileHandle, buf, offset, length);
    }

    public synchronized void WriteAudio(byte[] buf, int offset, int length) {
        nativeWriteH264Audio(fileHandle, buf, offset, length);
    }
}
