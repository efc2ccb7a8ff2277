/*
 * Downloads one URL into a preallocated file using several DownloadThread workers, each fetching
 * its own byte range, and resumes from per-thread records kept in SharedPreferences under a key
 * built from the URL. download() reads the size, loads and checks the saved records, sizes the
 * file, splits it into ranges and starts the workers. startMonitor() then polls them every 500 ms
 * on its own thread, summing bytes, saving records and restarting failed workers, until success or
 * a fatal error. Results reach the listener as messages through this Handler, so callbacks run on
 * the looper of the thread that constructed the task.
 */
package com.veltevio.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;

import com.veltevio.R;
import com.veltevio.utils.LanguageHelper;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadTask extends Handler
{
	////////////////////////////////// Vars //////////////////////////////////
	SharedPreferences frPreferences;
	Context context;
	DownloadListener listener;

	/**
	 * Also used when download() is given a count of zero or less.
	 */
	public static final int DEFAULT_THREAD_COUNT = 8;
	public static final int MAX_CONNECT_TIMES = 3;
	public static final int MSG_WHAT_PROGRESS = 100;
	public static final int MSG_WHAT_ERROR = 101;
	public static final int MSG_WHAT_SUCCESS = 102;
	
	protected String			downloadUrl;
	protected String			savedPath;
	/**
	 * Rebuilt on each monitor pass from the workers' counts and reset to 0 after the pass.
	 */
	protected int				progress = 0;
	protected long				totalBytes = 0;
	protected long				completeBytes = 0;
	
	/**
	 * A copy-on-write list lets the monitor iterate while stopDownload clears it or a restart
	 * replaces an entry. Workers are added in id order, so a list index equals its thread id,
	 * which restartDownloadThread relies on.
	 */
	protected List<DownloadThread> downloadThreads = null;
	protected SparseArray<DownloadInfo> downloadInfoList = null;
	/**
	 * Volatile because it is written by caller threads and read by the monitor thread; clearing it
	 * ends the monitor loop at its next check.
	 */
	protected volatile boolean	isRunning      = false;
	///////////////////////// Life cycle functions //////////////////////////
	public DownloadTask(Context context)
	{
		this.context = context;
		frPreferences = context.getSharedPreferences("FLAMINGO_DOWNLOAD", Context.MODE_PRIVATE); 
		downloadThreads = new CopyOnWriteArrayList<DownloadThread>();
	}
	
	////////////////////////// Operation functions //////////////////////////
	public void download(DownloadListener listener, String url, String savedPath)
	{
		download(listener, url, savedPath, DEFAULT_THREAD_COUNT);
	}
	
	/**
	 * When no monitor is running, interrupts and removes any leftover workers so that the list
	 * download() fills starts empty. The number of workers comes from download()'s own loop.
	 */
	public void setThreadCount(int count)
	{
		if(!isRunning)
		{	
			for (DownloadThread thread : downloadThreads)
			{
				thread.interrupt();
			}
			downloadThreads.clear();
		}
		else 
		{
			Log.e("cocos2d-x debug","[Warnning] DownloadTask already running ! ignore change of thread count");
		}	
	}
	
	/**
	 * Returns the Content-Length as reported by HttpURLConnection, which is -1 when unknown. HEAD
	 * is only requested on API 11 and later; otherwise the default GET is sent and the connection
	 * is dropped without reading the body.
	 */
	public long getDownloadFileSize(String urlStr) throws MalformedURLException, IOException
	{
		HttpURLConnection conn = null; 
		long connectFileSize = 0;
		
		try {
			URL url = new URL(urlStr);
			conn = (HttpURLConnection)url.openConnection(); 
			conn.setConnectTimeout(15000); 
			conn.setReadTimeout(10000);
			if(Build.VERSION.SDK_INT > 10) { // API level 11+
				conn.setRequestMethod("HEAD");
			}
			connectFileSize = conn.getContentLength();
		} finally {
			if(conn != null) {
				conn.disconnect();
			}
		}
		return connectFileSize;
	}
	
	/**
	 * Blocks the calling thread for the size request and file setup, then returns once the workers
	 * and monitor are started. Records must be loaded before createFile, because createFile clears
	 * them when the file's length differs from the size.
	 */
	public void download(DownloadListener listener, String urlStr, String filePath, int threadCount)
	{
		this.listener     = listener; 
		this.downloadUrl  = urlStr;
		this.savedPath    = filePath;
		
		int connectTimes = 0;
		completeBytes = 0;
		
		// Only an IOException while reading the size loops again, up to MAX_CONNECT_TIMES attempts;
		// sendError has already stopped the threads and notified the listener with the attempt count.
		do {
			// get download file size
			try {
				totalBytes = getDownloadFileSize(urlStr);
			} catch (MalformedURLException e) {
				e.printStackTrace();
				sendError(LanguageHelper.getString(R.string.update_url_error));
				return;
			} catch (IOException e) {
				e.printStackTrace();
				++connectTimes;
				sendError(String.format(LanguageHelper.getString(R.string.update_connect_failed), connectTimes));
				continue;
			}
			// check pre-download records
			{	
				// When no record exists or it fails to parse, the array is empty and every worker
				// starts its range from zero.
				String downloadInfoStr = frPreferences.getString(DownloadInfo.KEY_DOWNLOAD_PREFIX + downloadUrl, "");
				downloadInfoList = DownloadInfo.parse(downloadInfoStr);
				
				//clear download record from sharedpreferences if saved file is lost
				boolean result = new File(filePath).exists();
				// Saved counts only describe bytes already in this file; if the file is gone,
				// reusing them would skip ranges that were never written.
				if(!result)
				{
					clearDownloadInfo();
				}	
			}
			// create file
			{
				try {
	    			// Clears the records just loaded if the existing file's length differs from
	    			// totalBytes, for example when the remote file changed size.
	    			createFile(filePath, totalBytes);
	    		} catch(Exception e) {
	    			// failed
	    			e.printStackTrace();
	    			sendError(LanguageHelper.getString(R.string.update_create_file_error));
	    			return;
	    		}
	    		
	    		// Log parsed download records
	    		Log.e("cocos2d-x debug","parsing download info:");
	    		
	    		for (int i = 0; i < downloadInfoList.size(); ++i)
	    		{
	    			final DownloadInfo dInfo = downloadInfoList.get(downloadInfoList.keyAt(i));
	    			Log.e("cocos2d-x debug",String.format("  No.%02d: S(%09d) E(%09d) C(%09d)",
	    					dInfo.id, dInfo.startBytes, dInfo.endBytes, dInfo.completeBytes));
	    		}
			}
			// Calculate download range for each thread.
			try
			{
				if(threadCount <= 0) {
					threadCount = DEFAULT_THREAD_COUNT;
				}
				
				// check thread count
				setThreadCount(threadCount);
				// Example with totalBytes 1003 and 8 threads: each share is 125, thread 0 gets
				// 0–124, thread 6 gets 750–874, and thread 7 gets 875–1002.
				long eachThreadSize = totalBytes/threadCount;

				for (int i = 0; i < threadCount; ++i) {
					long startPos = i * eachThreadSize;
					long endPos = (i+1) * eachThreadSize - 1;
					
					// the last thread takes the remainder
					if(i == (threadCount-1)) {
						// The last range ends at the last byte index, so it also covers the
						// remainder left by integer division.
						endPos = totalBytes - 1;
					}	

					DownloadThread dt = new DownloadThread(i, urlStr, filePath, startPos, endPos);
					DownloadInfo dInfo = downloadInfoList.get(i, null);
					// A saved count is reused only when its id and its range match the newly
					// computed range. A different thread count or file size shifts the ranges, so
					// those workers restart from zero.
					if(null != dInfo && dInfo.id == i && dInfo.startBytes == startPos && dInfo.endBytes == endPos)
					{
						dt.setCompleteBytesCount(dInfo.completeBytes);
					}
					else
					{
						dt.setCompleteBytesCount(0);
					}	
					dt.start();
					downloadThreads.add(dt);
				}
				
				// Started after the loop so that its first pass sees every worker in the list.
				startMonitor();
				return; // Setup download threads complete successfully! 
			}catch (Exception e)
			{
				// failed!
				e.printStackTrace();
				sendError(LanguageHelper.getString(R.string.update_prepare_error));
				return;
			}
		}while(connectTimes < MAX_CONNECT_TIMES);
	}

	/**
	 * Also called by sendError and sendSuccess. Each worker's flag is cleared, so it stops after
	 * its current buffer, and the monitor exits at its next loop check.
	 */
	public void stopDownload()
	{
		isRunning = false;
		
		for (DownloadThread thread : downloadThreads)
		{
			thread.stopDownload();
			thread.interrupt();
		}	
		downloadThreads.clear();
	}
	
	////////////////////////////// Helper functions //////////////////////////////
 	public void createFile(String filePath, long fileSize) throws IOException
	{
 		Log.e("cocos2d-x debug",String.format("creating file (\"%s\") of size %d", filePath, fileSize));
 		
		RandomAccessFile raFile = new RandomAccessFile(filePath, "rw");
		try {
			//clear cache information if file has changed.
			if(raFile.length() != fileSize)
			{
				clearDownloadInfo();
			}
			
			raFile.setLength(fileSize);
		} finally {
			raFile.close();
		}
	}
	
	protected void startMonitor()
	{
		isRunning = true;
		new Thread()
		{
			public void run()
			{
				final List<DownloadThread> failedThreads = new ArrayList<DownloadThread>();
				
				while(isRunning)
				{
					for (DownloadThread t : downloadThreads)
					{
						// Each worker's own count is added; because the total is zeroed at the end
						// of every pass, this is a fresh sum rather than a running one.
						completeBytes += t.getCompleteBytesCount();
						
						switch (t.getDownloadStatus())
						{
							case DT_SUCCESS:
								break;
							
							case DT_FAILED:
								failedThreads.add(t);
								break;
							
							case DT_FATAL_ERROR:
								sendError(LanguageHelper.getString(R.string.update_download_error));
								// sendError has already stopped and cleared the threads, so the
								// monitor ends here, before the emptied list is saved over the records.
								return;
								
							default:
								break;
						}
					}
					
					// Example: 500 of 2000 bytes gives 25. The result truncates, so 99 percent can
					// hold until the last bytes arrive.
					progress = (int)((Float.valueOf(completeBytes) / Float.valueOf(totalBytes)) * 100);
					
					// send progress data
					sendProgress();
					
					//save current download info 
					saveThreadDownloadInfo();
					
					// Is download process over ?
					if(totalBytes == completeBytes) {
						// yes, finished downloading...
						sendSuccess();
					}
					else {
						// no, restart failed threads
						for (DownloadThread t : failedThreads) {	
							// Failed workers are collected during the pass and only restarted when
							// the file is not yet complete.
							restartDownloadThread(t);
						}
					}	
					
					completeBytes = 0;
					failedThreads.clear();
					
					try {
						// The 500 ms interval sets how often the listener gets progress and how
						// often records are written to SharedPreferences.
						Thread.sleep(500L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} //while(...)
			}
		}.start();
	}

	/**
	 * Clears both the in-memory records and the saved string; commit writes synchronously before
	 * returning.
	 */
	private void clearDownloadInfo()
	{
		if(null != downloadInfoList)
			downloadInfoList.clear();
		
		frPreferences.edit().putString(DownloadInfo.KEY_DOWNLOAD_PREFIX + downloadUrl, "").commit();
	}
	
	/**
	 * Writes one object per current worker in the format DownloadInfo.parse reads back. On resume,
	 * an entry is reused only if its id and range still match.
	 */
	private void saveThreadDownloadInfo()
	{
		JSONArray jsonArr = new JSONArray();
		
		Log.d("cocos2d-x debug","saving download info:");
		
		for (DownloadThread t : downloadThreads)
		{
			try {

				JSONObject downloadInfoObj = new JSONObject();
				downloadInfoObj.put(DownloadInfo.KEY_DOWNLOAD_ID,             t.getDownloadID());
				downloadInfoObj.put(DownloadInfo.KEY_DOWNLOAD_START_BYTES,    t.getStartBytes());
				downloadInfoObj.put(DownloadInfo.KEY_DOWNLOAD_END_BYTES,      t.getEndBytes());
				downloadInfoObj.put(DownloadInfo.KEY_DOWNLOAD_COMPLETE_BYTES, t.getCompleteBytesCount());
				
				jsonArr.put(downloadInfoObj);
				
				Log.d("cocos2d-x debug",String.format("  No.%02d (%02d-%02d) : S(%08d) E(%08d) C(%08d) R(%08d)",
						t.getDownloadID(), 
						t.getDownloadStatus().ordinal(), 
						t.getRestartTimes(),
						t.getStartBytes(),
						t.getEndBytes(),
						t.getCompleteBytesCount(),
						t.getRemainingBytesCount()));
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}	

		frPreferences.edit().putString(DownloadInfo.KEY_DOWNLOAD_PREFIX + downloadUrl, jsonArr.toString()).commit();
	}

	/**
	 * A Java Thread cannot be started twice, so a new worker is built over the same range,
	 * carrying the completed count so its Range request resumes at startBytes + completeBytes. The
	 * restart number is incremented.
	 */
	private void restartDownloadThread(DownloadThread oldThread)
	{
		Log.e("cocos2d-x debug",String.format("Thread No.%02d Recreating... S(%08d) E(%08d) C(%08d) R(%08d)",
				oldThread.getDownloadID(),
				oldThread.getStartBytes(),
				oldThread.getEndBytes(),
				oldThread.getCompleteBytesCount(),
				oldThread.getRemainingBytesCount()));
		
		oldThread.stopDownload();
		DownloadThread newThread = new DownloadThread(oldThread.getDownloadID(), downloadUrl, savedPath, oldThread.getStartBytes(), oldThread.getEndBytes());
		newThread.setCompleteBytesCount(oldThread.getCompleteBytesCount());
		newThread.setRestartTimes(oldThread.getRestartTimes() + 1);
		newThread.start();
		
		// The list slot is chosen by thread id, which matches the index because workers were added
		// in id order.
		downloadThreads.set(oldThread.getDownloadID(), newThread);
	}
	
	/////////////////////////////// Callbacks //////////////////////////////////
	private void sendProgress() {	
		JSONObject json = new JSONObject(); 
		try {
			json.put(DownloadInfo.KEY_DOWNLOAD_PROGRESS, progress);
			json.put(DownloadInfo.KEY_DOWNLOAD_TOTAL_BYTES, totalBytes);
			json.put(DownloadInfo.KEY_DOWNLOAD_COMPLETE_BYTES, completeBytes);
			json.put(DownloadInfo.KEY_DOWNLOAD_FILE_PATH, savedPath);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Message message = obtainMessage();
		message.what = MSG_WHAT_PROGRESS;
		message.obj  = json.toString();
		sendMessage(message);
	} 
	
	/**
	 * Stops all workers before posting, so an error always ends the whole download.
	 */
	private void sendError(String errorMessage) {
		stopDownload();
		Message message = obtainMessage();
		message.what = MSG_WHAT_ERROR;
		message.obj  = errorMessage;
		sendMessage(message);
	}
	
	private void sendSuccess() {
		stopDownload();
		Message message = obtainMessage();
		message.what = MSG_WHAT_SUCCESS;
		message.obj  = savedPath;
		sendMessage(message);
	}

	/**
	 * Runs on the handler's looper. Messages arriving while no listener is set are dropped. obj
	 * can be cast to String because all three senders store a String there.
	 */
	@Override
	public void handleMessage(Message msg) {
		if(null != listener) {
			final String content = (String)msg.obj;
			
			switch(msg.what) {
				case MSG_WHAT_PROGRESS:
					listener.onProgress(content);
					break;
				case MSG_WHAT_ERROR:
					listener.onError(content);
					break;
				case MSG_WHAT_SUCCESS:
					listener.onSuccess(content);
					break;
			}
		}
	}	
}
