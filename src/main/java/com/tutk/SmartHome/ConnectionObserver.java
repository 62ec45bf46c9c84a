/*
 * Callback interface for connection events: IOTC and RDT connect results with their codes, a
 * timeout for each, session check updates, and bytes read from or written to an RDT channel.
 */
package com.tutk.SmartHome;

public interface ConnectionObserver {
	void didFinishIOTCConnect(String ContactID, int nIOTCResult);
	void didFinishRDTConnect(String ContactID, int nRDTResult, int pConnectMode);
	void timeoutIOTCConnect();
	void timeoutRDTConnect();
	void onUpdateSessionCheck(String ContactID, int nEnhanced, int nAVChannels, int nIsV2, Object object);

	void onReadFromRDTChannel(String ContactId, int nChannelIndex, int nReadBytes, byte[] pDataBuffer);

	void onWriteToRDTChannel(int nWriteBytes, String ContactId, int nChannelIndex, int nWriteBufLen, byte[] pWriteBuf);
}
