/* Stand-in for the P2P SDK's com.tutk.IOTC.SingelDownloadListener: packets of SingleDownloadManager downloads. */
package com.tutk.IOTC;

public interface SingelDownloadListener {
    void getDownload(byte[] data, int size);
}
