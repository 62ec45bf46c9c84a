/*
 * Downloads files from a Camera over an AV client in two modes. startDownload runs DownloadThread
 * on a given session id and hands each received packet to the listeners with first- and
 * last-packet flags. startMultiDownload runs MultiDownloadThread, which takes requests from
 * mRequestQuene one at a time, sends a download request, waits until receiveIOCtrlData reports the
 * session id, starts the client once, and writes the packets to the request's store path before
 * calling getFinish. The handshake meets on responseLock, and idle threads park on downloadLock or
 * multiDownloadLock until the matching start method wakes them. stopDownload cancels both threads
 * and unregisters from the camera.
 */
package com.tutk.IOTC;

import android.graphics.Bitmap;

import com.tutk.Logger.Glog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;

public class LargeDownloadManager implements IRegisterIOTCListener {

	private static String TAG = "LargeDownloadManager";
	/**
	 * Listeners are added and removed under this list's own monitor, and the receiving threads
	 * loop over a copy from snapshotListeners, so a change during a callback does not disturb that
	 * loop.
	 */
	private ArrayList<LargeDownloadListener> listeners = new ArrayList<LargeDownloadListener>();

	private DownloadThread downloadThread;
	private MultiDownloadThread multiDownloadThread;
	private Camera camera;

	/**
	 * Callers enqueue request and store paths here, then call startMultiDownload to wake the
	 * worker; every queue method synchronizes on the queue itself.
	 */
	public RequestQuene mRequestQuene = new RequestQuene();

	private Object downloadLock = new Object();
	private Object responseLock = new Object();
	/**
	 * Set by receiveIOCtrlData when a type 0 download response arrives and cleared before each
	 * request, always under responseLock.
	 */
	private boolean responseReceived = false;
	private Object multiDownloadLock = new Object();

	/**
	 * True once MultiDownloadThread has a started client, so later requests reuse avIndex; cancel
	 * clears it.
	 */
	private boolean connected = false;
	private boolean registered = true;
	
	public class RequestQuene {

		public class DownloadInfo {
			public String req_path;
			public String store_path;
			public DownloadInfo(String req_path, String store_path){
				this.req_path = req_path;
				this.store_path = store_path;
			}
		}

		LinkedList<DownloadInfo> queue = null;

		/**
		 * the constructor
		 */
		public RequestQuene() {
			queue = new LinkedList<DownloadInfo>();
		}

		/**
		 * the enqueue
		 */
		public synchronized void Enqueue(String req_path, String store_path) {
			queue.addLast(new DownloadInfo(req_path, store_path));
		}

		/**
		 * the dequeue
		 */
		public synchronized DownloadInfo Dequeue() {
			// Returns null on an empty queue instead of throwing.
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

	private class DownloadThread extends Thread {

		private int sessionId = -1;
		private int avIndex = -1;

		private int[] resend = new int[1];
		private int[] serviceType = new int[1];

		private boolean running = false;

		public DownloadThread(int sessionId) {
			this.sessionId = sessionId;
		}

		public void cancel() {
			running = false;
			if(avIndex >= 0){
				AVAPIs.avClientStop(avIndex);
			}
		}

		public void run() {
			running = true;
			if (sessionId >= 0) {
				avIndex = AVAPIs.avClientStart2(camera.getMSID(), "admin", "<password>", 30, serviceType, sessionId, resend);
				while (running) {
					if (avIndex >= 0 ) {

						// set client receive ready
						camera.sendIOCtrl(0, 2130706434, AVIOCTRLDEFs.SMsgAVIoctrlSetClientRecvReadyReq.parseContent(sessionId));

						byte[] frmData = new byte[256 * 1024];
						int[] frmInfoBuf = new int[1];
						int[] expectedFrmNo = new int[1];
						byte[] frmNumberBuf = new byte[16];
						int[] actualFrmCount = new int[1];
						int[] frameNumber = new int[1];

						boolean isHead = false, FileOver = false;
						// Each read fills frmData with up to 256 KiB and the frame info in
						// frmNumberBuf; a result of 0 or less means nothing arrived, and the loop
						// sleeps 200 ms and tries again.
						while (!FileOver && running) {

							int readSize = AVAPIs.avRecvFrameData2(avIndex, frmData, frmData.length, 
									frmInfoBuf, expectedFrmNo, frmNumberBuf, frmNumberBuf.length, 
									actualFrmCount, frameNumber);				
							
							Glog.I(TAG, "nReadSize = " + readSize);
							
							if (readSize > 0) {

								// bytes 12 and 13 of the frame info flag the first and last packet
								byte videoHead = frmNumberBuf[12], videoEnd = frmNumberBuf[13];
								
								Glog.I(TAG, "END = "+ videoEnd + "START = " + videoHead + " "+ frameNumber[0]);

								// Packets before the first one flagged as head are dropped, and
								// continue also skips the sleep, so they are drained without
								// delay.
								if (isHead == false) {								
									if(videoHead != 1)
										continue;
									else 
										isHead = true;
								}

								if (frameNumber[0] == 0 && videoHead == 1) {

									// the first packet starts with a 72-byte path
									String path = new String(frmData, 0, 72);
									
									Glog.I(TAG, "path = " + path);
								}

								if (listeners.size() > 0) {
									
									boolean head, end;
									head = videoHead == 1 ? true : false;
									end = videoEnd == 1 ? true : false;
									
									for(LargeDownloadListener listener : snapshotListeners()){
										listener.getDownload(frmData, readSize, head, end);
									}
								}

								if(videoEnd == 1){
									FileOver = true;
								}
							
							}

							try {
								sleep(200);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						
						}

					}
					else
					{
						Glog.I(TAG, "client start err " + avIndex);	
				}
					
					// After a file ends or the client fails to start, the thread parks here until
					// startDownload notifies downloadLock or stopDownload interrupts it; checking
					// running first stops it from parking after cancel.
					synchronized (downloadLock) {
						try {
							if (running) {
								downloadLock.wait();
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

			}
			}
		}
	}
	
	private class MultiDownloadThread extends Thread {

		private int sessionId = -1;
		private int avIndex = -1;

		private int[] resend = new int[1];
		private int[] serviceType = new int[1];

		private boolean running = false;
		private boolean incomplete = true;
		private String store_path;
		RequestQuene.DownloadInfo currentRequest;
		
		public void setSessionId(int sessionId){
			this.sessionId = sessionId;
		}
		
		public void cancel() {
			running = false;
			if(avIndex >= 0){
				AVAPIs.avClientStop(avIndex);
			}
			connected = false;
			// A file cut off before its end flag is deleted, so no partial file is left at
			// store_path.
			if(incomplete){
				if(store_path != null){
					File file = new File(store_path);
					if(file.exists()){
						file.delete();
					}
				}
			}
		}

		public void run() {
			running = true;
			while (running) {
				if(!mRequestQuene.isEmpty()){
					
					currentRequest = mRequestQuene.Dequeue();

					synchronized (responseLock) {
						// Cleared before the request goes out, so only a response that comes after
						// it can release the wait below.
						responseReceived = false;
					}
					
					// download file request
					camera.sendIOCtrl(0, 2130706436, 
							AVIOCTRLDEFs.SMsgAVIoctrlDownloadReq.parseContent(channelIndex, currentRequest.req_path,(byte)0));
					
					synchronized (responseLock) {
						try {
							// The wait is looped because a wakeup can come without a response;
							// stopDownload's interrupt ends it through the caught
							// InterruptedException, after which running is false and the loop
							// breaks.
							while (!responseReceived && running) {
								responseLock.wait();
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					
					// The client is started only once. Later files skip this and reuse avIndex; a
					// file the camera refuses (session id below 0) is skipped.
					if(!connected && sessionId >= 0 && running){
						avIndex = AVAPIs.avClientStart2(camera.getMSID(), "admin", "<password>", 30, serviceType, sessionId, resend);
						// A client that finishes starting after stopDownload is stopped here.
						if(!running && avIndex >= 0){
							AVAPIs.avClientStop(avIndex);
						}
					}
					if(!running){
						break;
					}
					
					if (avIndex >= 0 && sessionId >= 0) {
						// Marking the client connected makes the next request skip avClientStart2
						// and reuse avIndex.
						connected = true;
						// set client receive ready
						camera.sendIOCtrl(0, 2130706434, AVIOCTRLDEFs.SMsgAVIoctrlSetClientRecvReadyReq.parseContent(sessionId));

						byte[] frmData = new byte[256 * 1024];
						int[] frmInfoBuf = new int[1];
						int[] expectedFrmNo = new int[1];
						byte[] frmNumberBuf = new byte[16];
						int[] actualFrmCount = new int[1];
						int[] frameNumber = new int[1];

						boolean isHead = false, FileOver = false;

						// Stays true until the end flag arrives, which lets cancel delete a
						// half-written file.
						incomplete = true;
						
						store_path = currentRequest.store_path;

						File file = new File(store_path);
						FileOutputStream writer = null;
						try {
							// If the file cannot be opened, writer stays null; each write below
							// then throws and is caught, and getFinish is not called for this
							// file.
							writer = new FileOutputStream(file.getPath());
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
						
						
						while (!FileOver && running) {
							int readSize = AVAPIs.avRecvFrameData2(avIndex, frmData, frmData.length, frmInfoBuf, expectedFrmNo, frmNumberBuf, frmNumberBuf.length, actualFrmCount, frameNumber);

							Glog.I(TAG, "nReadSize = " + readSize);

							if (readSize > 0) {
								
								// bytes 12 and 13 of the frame info flag the first and last packet
								byte videoHead = frmNumberBuf[12], videoEnd = frmNumberBuf[13];
								Glog.I(TAG, "END = "+ videoEnd + "START = " + videoHead + " "+ frameNumber[0]);
								
								if (isHead == false) {
									
									if(videoHead != 1)
										continue;
									else 
										isHead = true;
								}

								try {
									// The head packet carries a 72-byte path before its data, so
									// only bytes 72 to readSize are written: a 100-byte head
									// packet adds 28 bytes to the file.
									if(videoHead == 1){
										// the first packet starts with a 72-byte path
										String path = new String(frmData, 0,  72);
										Glog.I(TAG, "path = " + path);	
										if (readSize > 72) {
											writer.write(frmData, 72, readSize - 72);
										}
									}else{
										writer.write(frmData, 0, readSize);			
									}								
									
								} catch (Exception e) {
									e.printStackTrace();
								}	
								
								if(videoEnd == 1){
									incomplete = false;
									if (writer != null && listeners.size() > 0) {
										for(LargeDownloadListener listener : snapshotListeners()){
											listener.getFinish(currentRequest.req_path);
										}							
									}
									FileOver = true;
								}								
							}

							try {
								sleep(200);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}

						}
						
							// The stream is closed both when the file ends and when the thread is
							// stopped.
							try {
								if (writer != null) {
									writer.close();
								}
							} catch (IOException e) {
								e.printStackTrace();
							}
					}					
					
				}else{
					synchronized (multiDownloadLock) {
						try {
							// Parks only while the queue is still empty; startMultiDownload's
							// notifyAll or stopDownload's interrupt wakes it.
							if(mRequestQuene.isEmpty()){
								multiDownloadLock.wait();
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
	public LargeDownloadManager(Camera camera, int at) {
		this.camera = camera;
		this.channelIndex = at;
		// Registering here routes download responses to receiveIOCtrlData, which is why registered
		// starts as true.
		this.camera.registerIOTCListener(this);

	}
	
	private ArrayList<String> items = new ArrayList<String>();
	private int channelIndex = -1;
	
	public void addItem(String req_path){
		items.add(req_path);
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

				// A response needs at least 9 bytes: a little-endian session id at offsets 4–7 and
				// the type byte at offset 8.
				if (data == null || data.length < 9) {
					break;
				}

				int size = 4;		
				int sid = Packet.byteArrayToInt_Little(data, size);
				size += 4;

				byte type = data[size];
				
				Glog.I(TAG, "DOWNLOAD_FILE_RESP " + sid + " perpose " + data[size]);

				// Only type 0, the type this class puts in its download requests, is handled; the
				// session id reaches the worker before responseLock is notified, so the worker
				// sees it when it resumes.
				if (type == 0) {
					if(multiDownloadThread != null){
						multiDownloadThread.setSessionId(sid);						
					}							

					synchronized (responseLock) {
						responseReceived = true;
						responseLock.notifyAll();
					}
				}

			}
			break;
			}		
		}			
	}

	/**
	 * start download file
	 */
	public void startDownload(int sid, LargeDownloadListener listener) {

		// While a thread exists, sid is ignored and the parked thread is only woken, so it reuses
		// the session id it started with.
		if (downloadThread == null) {
			downloadThread = new DownloadThread(sid);
			downloadThread.start();
		} else {
			synchronized (downloadLock) {
				downloadLock.notifyAll();
			}
		}

		synchronized (listeners) {
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}
	
	public void startMultiDownload(LargeDownloadListener listener){
		
		// After stopDownload has unregistered this manager, registering again lets download
		// responses arrive again.
		if (!registered) {
			camera.registerIOTCListener(this);
			registered = true;
		}

		if (multiDownloadThread == null) {
			multiDownloadThread = new MultiDownloadThread();
			multiDownloadThread.start();
		}else{
			synchronized (multiDownloadLock) {
				multiDownloadLock.notifyAll();
			}		
		}
			
		synchronized (listeners) {
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}
		


	/**
	 * stop download file
	 */
	public void stopDownload() {
		if (downloadThread != null) {
			downloadThread.cancel();
			downloadThread.interrupt();
			downloadThread = null;
		}
		
		if(multiDownloadThread != null){
			multiDownloadThread.cancel();
			multiDownloadThread.interrupt();
			multiDownloadThread = null;			
		}
		
		// Each thread is cancelled and interrupted so any wait or sleep ends, and the fields are
		// cleared so the next start call builds new threads.
		camera.unregisterIOTCListener(this);
		registered = false;
	}

	/**
	 * unregister large file download listener
	 */
	public void unregisterLargeDownload(LargeDownloadListener listener) {
		synchronized (listeners) {
			if (listeners.contains(listener)) {
				listeners.remove(listener);
			}
		}
	}

	private ArrayList<LargeDownloadListener> snapshotListeners() {
		synchronized (listeners) {
			// The copy is taken under the lock, so callers can iterate it without holding the
			// lock.
			return new ArrayList<LargeDownloadListener>(listeners);
		}
	}

}
