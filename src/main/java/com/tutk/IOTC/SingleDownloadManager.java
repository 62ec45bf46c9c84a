/*
 * Downloads files requested by path from a Camera and passes the raw packets to one
 * SingelDownloadListener. RequestThread takes paths from mRequestQuene, sends each as a type 2
 * download request and waits on responseLock until receiveIOCtrlData has handled the response. The
 * first response starts ClientStartThread, which opens the AV client, stores the session and
 * avIndex, and launches ReceiveThread; later responses only send the receive-ready message for the
 * new session id. ReceiveThread reads packets while download_list has entries, then waits on
 * responseLock. stopDownload, synchronized on the manager, cancels the threads and unregisters
 * from the camera.
 */
package com.tutk.IOTC;

import android.graphics.Bitmap;

import com.tutk.Logger.Glog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SingleDownloadManager implements IRegisterIOTCListener {

	private static String TAG = "SingleDownloadManager";
	private SingelDownloadListener listener;

	private ReceiveThread receiveThread;
	private RequestThread requestThread;
	private ClientStartThread clientStartThread;
	private Camera camera;

	public RequestQuene mRequestQuene = new RequestQuene();

	private Object responseLock = new Object();
	/**
	 * Set when a download response has been handled and cleared by RequestThread after its wait,
	 * so one response releases one queued request, even if it comes before the wait begins.
	 */
	private boolean responseArrived = false;
	private Object requestLock = new Object();	
	
	private int channelIndex = -1;
	private int sessionId = -1;
	private int avIndex = -1;
	/**
	 * True once ClientStartThread has started the client; until then a response starts the client
	 * instead of sending receive-ready directly.
	 */
	private boolean clientReady = false;
	private boolean registered = true;

	/**
	 * Filled and emptied by callers: ReceiveThread keeps reading only while it has entries and
	 * never changes it.
	 */
	public List<String> download_list = new ArrayList<String>();

	public class RequestQuene {	

		LinkedList<String> queue = null;

		/**
		 * the constructor
		 */
		public RequestQuene() {
			queue = new LinkedList<String>();
		}

		/**
		 * the enqueue
		 */
		public synchronized void Enqueue(String req_path) {
			queue.addLast(req_path);
		}

		/**
		 * the dequeue
		 */
		public synchronized String Dequeue() {
			return queue.isEmpty() ? null : queue.removeFirst();
		}

		/**
		 * judge whether the queue is empty
		 */
		public synchronized boolean isEmpty() {
			return queue.isEmpty();
		}

		public synchronized void removeAll() {
			if (!queue.isEmpty()) {
				queue.clear();
			}

		}
	}

	private class ReceiveThread extends Thread {

		private int sessionId = -1;
		private int avIndex = -1;

		private int[] resend = new int[1];
		private int[] serviceType = new int[1];

		private boolean running = false;

		public void cancel() {
			running = false;
			if(avIndex >= 0){
				AVAPIs.avClientStop(avIndex);
			}
		}

		public void run() {
			
			running = true;
			// The index and session are copied once at start, so the thread keeps using the client
			// that ClientStartThread opened.
			avIndex = SingleDownloadManager.this.avIndex;
			sessionId = SingleDownloadManager.this.sessionId;
			
			
			while (running) {
				// A negative index means not started, and the thread then just waits on
				// responseLock.
				if (avIndex >= 0) {		
					
					while(download_list.size() > 0 && running){
						
						byte[] frmData = new byte[256 * 1024];
						int[] frmInfoBuf = new int[1];
						int[] expectedFrmNo = new int[1];
						byte[] frmNumberBuf = new byte[16];
						int[] actualFrmCount = new int[1];
						int[] frameNumber = new int[1];

						int readSize = -1;

						// Retries every 200 ms until a read returns 0 or more; each positive read
						// goes to the listener, and the outer loop then reads again while
						// download_list has entries.
						while (readSize < 0 && running) {
							readSize = AVAPIs.avRecvFrameData2(avIndex, 
									frmData, 
									frmData.length, 
									frmInfoBuf, 
									expectedFrmNo, 
									frmNumberBuf, 
									frmNumberBuf.length, 
									actualFrmCount, frameNumber);
							
							Glog.I(TAG, "nReadSize = " + readSize);
							
							if (readSize > 0) {

								if(listener != null){
									listener.getDownload(frmData, readSize);
								}
							}

							try {
								sleep(200);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}

						}
					}

				}
				
				// Woken by the notifyAll sent for each download response; stopDownload's interrupt
				// also ends the wait.
				synchronized (responseLock) {
					try {
						if (running) {
							responseLock.wait();
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}
			}
		}
	}
	

	private class ClientStartThread extends Thread {

		private int sessionId = -1;
		private int avIndex = -1;

		private int[] resend = new int[1];
		private int[] serviceType = new int[1];

		private boolean running = false;

		private boolean cancelled = false;

		public ClientStartThread(int sessionId){
			this.sessionId = sessionId;
		}

		public void cancel() {
			cancelled = true;
		}

		public void run() {
			
			running = true;
			
			// A session id of 0 or less starts nothing, and the thread simply ends.
			if(sessionId > 0){
				
				avIndex = AVAPIs.avClientStart2(camera.getMSID(), "admin", "<password>", 30, serviceType, sessionId, resend);
				Glog.I(TAG, "avClientStart2 " + avIndex + " resend =  " + resend[0]);
				if (avIndex >= 0) {
					
					SingleDownloadManager.this.sessionId = sessionId;
					SingleDownloadManager.this.avIndex = avIndex;

					clientReady = true;
					
					// set client receive ready
					camera.sendIOCtrl(0, 2130706434, 
							AVIOCTRLDEFs.SMsgAVIoctrlSetClientRecvReadyReq.parseContent(sessionId));
					
					synchronized (responseLock) {
						responseArrived = true;
						responseLock.notifyAll();
					}
					
					// Only one ReceiveThread runs at a time; stopDownload ends it.
					synchronized (SingleDownloadManager.this) {
						// Both this block and stopDownload hold the manager's monitor, so either
						// cancelled is already set and the new client is stopped, or stopDownload
						// sees the ReceiveThread made here and cancels it.
						if(cancelled){
							AVAPIs.avClientStop(avIndex);
							clientReady = false;
						}else if(receiveThread == null){
							receiveThread = new ReceiveThread();
							receiveThread.start();
						}
					}
				}

			}
		}
	}

	
	private class RequestThread extends Thread {

		private boolean running = false;

		public void cancel() {
			running = false;
		}

		public void run() {
			running = true;
			while (running) {
				if(!mRequestQuene.isEmpty()){
					
					String req = mRequestQuene.Dequeue();							
					Glog.I(TAG, "send req = " + req);
					// download file request
					camera.sendIOCtrl(0, 2130706436, 
							AVIOCTRLDEFs.SMsgAVIoctrlDownloadReq.parseContent(channelIndex, req, (byte)2));
					
					synchronized (responseLock) {
						try {
							// The flag lets a response that came before the wait release it at
							// once; resetting it afterwards makes the next request wait for its
							// own response.
							if(!responseArrived){
								responseLock.wait();
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						responseArrived = false;
					}
					
					
				}else{
					synchronized (requestLock) {
						try {
							// Checked again under requestLock; startDownload's notifyAll wakes the
							// thread after new paths are queued.
							if(mRequestQuene.isEmpty()){
								requestLock.wait();
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}	
				}
			}
		}
	}
	

	/**
	 * the constructor
	 */
	public SingleDownloadManager(Camera camera, int at) {
		this.camera = camera;
		this.channelIndex = at;
		this.camera.registerIOTCListener(this);

	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate,
			int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel,
			byte[] imgPixels) {
	}

	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int avChannel,
			byte[] buf, int length, int pFrmInfoBuf, byte[] array,
			boolean isIframe, int codecId) {
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
		if(this.camera == camera){
			
			switch (avIOCtrlMsgType) {
			case 2130706437: { // download file response
				
				if (data == null || data.length < 9) {
					break;
				}

				int size = 4;		
				int sid = Packet.byteArrayToInt_Little(data, size);
				size += 4;
				
				byte type = data[size];
				
				Glog.I(TAG, "DOWNLOAD FILE RESP " + sid + " " + type);

				// Only responses with a positive session id and type 2, the type RequestThread
				// sends, are handled.
				if (sid > 0 && camera != null) {
					if(type == 2){
						if(!clientReady){
							// While the client is still starting, a further response starts
							// nothing, because clientStartThread is cleared only by stopDownload.
							if(clientStartThread == null){
								clientStartThread = new ClientStartThread(sid);
								clientStartThread.start();													
							}
						}else{
							// set client receive ready
							camera.sendIOCtrl(0, 2130706434, 
									AVIOCTRLDEFs.SMsgAVIoctrlSetClientRecvReadyReq.parseContent(sid));
							
							synchronized (responseLock) {
								responseArrived = true;
								responseLock.notifyAll();
							}
						}

					}
				}
			}
			break;
			}		
		}			
	}

	public void setSingelDownloadListener(SingelDownloadListener listener){
		this.listener = listener;
	}
	/**
	 * start download file
	 */
	public void startDownload() {
		// After stopDownload has unregistered this manager, registering again lets responses
		// arrive again.
		if (!registered) {
			camera.registerIOTCListener(this);
			registered = true;
		}

		if(requestThread == null){
			requestThread = new RequestThread();
			requestThread.start();
		}
		
		// Wakes a RequestThread parked on an empty queue, so callers should enqueue paths before
		// calling this.
		synchronized (requestLock) {
			requestLock.notifyAll();
		}
	}
		


	/**
	 * stop download file
	 */
	public synchronized void stopDownload() {
		if (requestThread != null) {
			requestThread.cancel();
			requestThread.interrupt();
			requestThread = null;
		}
		
		if(receiveThread != null){
			receiveThread.cancel();
			receiveThread.interrupt();
			receiveThread = null;			
		}
		
		if(clientStartThread != null){
			// An avClientStart2 call already in progress still runs to completion, and the client
			// it starts is then stopped.
			clientStartThread.cancel();
			clientStartThread.interrupt();
			clientStartThread = null;
		}
		
		// Cleared so that after a restart the next response starts a fresh client through a new
		// ClientStartThread.
		clientReady = false;
		camera.unregisterIOTCListener(this);
		registered = false;
	}


	public void unregisterSingleDownload(){
		listener = null;
	}

}
