/* Stand-in for the P2P SDK's com.tutk.IOTC.LargeDownloadListener: data and end of LargeDownloadManager downloads. */
package com.tutk.IOTC;

public interface LargeDownloadListener {
    void getDownload(byte[] data, int size, boolean head, boolean end);

    void getFinish(String reqPath);
}
