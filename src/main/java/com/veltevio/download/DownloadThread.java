/*
 * A worker thread that downloads one inclusive byte range [startBytes, endBytes] of a URL into a
 * shared file with an HTTP Range request, resuming after completeBytes. It reports its state
 * through a status field that DownloadTask's monitor polls. An instance runs once; DownloadTask
 * replaces a failed worker with a new instance that carries the completed count and the next
 * restart number. stopDownload clears isRunning so the read loop ends after its current buffer.
 */
package com.veltevio.download;

import android.os.Environment;
import android.util.Log;

import com.veltevio.utils.Constants;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadThread extends Thread implements Constants
{
	////////////////////////////////// Constants //////////////////////////////////
	private static final int MAX_BUFFER_SIZE = 8192;
	
	/**
	 * DT_NOT_START is also the status after stopDownload. The monitor treats it and DT_RUNNING
	 * alike, neither counting them as done nor restarting them.
	 */
	public enum DTStatus {
		DT_NOT_START,
		DT_RUNNING,
		DT_SUCCESS,
		DT_FAILED,
		DT_FATAL_ERROR,
		DT_CANCEL,
	}
	
	////////////////////////////////// Variables //////////////////////////////////
	private int             id = -1;
	/**
	 * Starts at 1 and is raised by one per restart; it appears only in logs.
	 */
	private int				restartTimes;
	private String			downloadUrl;
	private String			savedPath;
	private DTStatus		status;
	private long			startBytes;
	private long			endBytes;
	private long			completeBytes;
	/**
	 * Volatile because stopDownload is called from other threads while run() reads the flag in its
	 * loop.
	 */
	private volatile boolean isRunning;
	
	private LocalRandomAccessFile lraFile;
	
	///////////////////////////////// Interface //////////////////////////////////
	public DownloadThread(int id, String urlStr, String filePath, long start, long end) 
	{
		this.id = id;
		restartTimes = 1;
		downloadUrl = urlStr;
		savedPath = filePath;
		startBytes = start;
		endBytes = end;
		completeBytes = 0;
		status = DTStatus.DT_NOT_START;
		isRunning = false;
	}
	
	public int getDownloadID()
	{
		return this.id;
	}
	
	public int getRestartTimes()
	{
		return restartTimes;
	}
	
	public void setRestartTimes(int restartTimes)
	{
		this.restartTimes = restartTimes;
	}
	
	public long getStartBytes()
	{
		return startBytes;
	}
	
	public long getEndBytes()
	{
		return endBytes;
	}
	
	public void setCompleteBytesCount(long count)
	{
		completeBytes = count;
	}
	
	public long getCompleteBytesCount() {
		return completeBytes;
	}

	/**
	 * The range is inclusive, hence the +1: start 0, end 124, complete 100 leaves 25. Zero means
	 * the range is done; a negative value means more than the range was received.
	 */
	public long getRemainingBytesCount()
	{
		synchronized (this) {
			return endBytes - startBytes - completeBytes + 1;
		}
	}
	
	/**
	 * Percentage over end minus start: start 0, end 100, complete 50 gives 50.
	 */
	public int getProgress()
	{
		synchronized (this) {
			return (int)((Float.valueOf(completeBytes) / Float.valueOf(endBytes - startBytes)) * 100);
		}
	}	
	
	public DTStatus getDownloadStatus()
	{
		return status;
	}
	
	public void stopDownload()
	{
		status = DTStatus.DT_NOT_START;
		synchronized (this) {
			isRunning = false;
		}	
	}	
	
	@Override
	public void run()
	{
		status = DTStatus.DT_RUNNING;
		isRunning = true; 	
		
		// Without mounted external storage the worker reports a fatal error, which makes the
		// monitor stop the whole download.
		if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			status = DTStatus.DT_FATAL_ERROR;
		}
		else if(getRemainingBytesCount() == 0) {
			status = DTStatus.DT_SUCCESS;
		}
		else {
			HttpURLConnection conn = null;
			InputStream is = null; 
			
			try {
				// A saved count larger than the range means it cannot be trusted, so the range is
				// fetched again from its start.
				if(getRemainingBytesCount() < 0)
					completeBytes = 0; 
				
				URL url = new URL(downloadUrl);  
				conn = (HttpURLConnection)url.openConnection(); 
				
				conn.setConnectTimeout(15000); 
	            conn.setReadTimeout(10000); 
	            conn.setRequestMethod("GET");
	            conn.setRequestProperty("Connection", "Keep-Alive");
	            conn.setRequestProperty("Accept", "application/vnd.android.package-archive, */*");
				// Example: start 125, complete 25, end 249 requests "bytes=150-249".
				conn.setRequestProperty("Range", String.format("bytes=%d-%d", startBytes + completeBytes, endBytes));
	            
				Log.e("cocos2d-x debug",String.format("Thread No.%02d download range: %08d - %08d, completed: %08d", 
						id, startBytes + completeBytes, endBytes, completeBytes));
				
				conn.connect();
				is = conn.getInputStream();
				// Opened at the first missing byte of this range, so the writes continue where the
				// saved count left off.
				lraFile = new LocalRandomAccessFile(savedPath, startBytes + completeBytes);
				
				byte[] tmp = new byte[MAX_BUFFER_SIZE]; 
				int len=0; 
				
				// A stop request ends the loop with status left as DT_NOT_START, so the monitor
				// neither counts it done nor restarts it; a range cut short or overrun fails.
				while(isRunning && (len = is.read(tmp)) >= 0) {
					// write reports its own IOException as -1; rethrowing it sends control to the
					// catch that marks the worker failed.
					if(lraFile.write(tmp, 0, len) < 0) {
						throw new IOException("write failed");
					}
					completeBytes += len;
				}
				
				if(0 == getRemainingBytesCount()) {
					status = DTStatus.DT_SUCCESS;
				}
				else if(getRemainingBytesCount() < 0 || isRunning) {
					status = DTStatus.DT_FAILED;
				}
				
				conn.disconnect();
				lraFile.close();
				is.close();
				
			} catch (MalformedURLException e) {
	            Log.e("cocos2d-x debug error",String.format("Thread No.%d error occured! %d",id, 1));
				// A bad URL fails the same way on every retry, so it is marked fatal instead of
				// failed.
				status = DTStatus.DT_FATAL_ERROR;
				e.printStackTrace();
			} catch (IOException e) {   
				Log.e("cocos2d-x debug error",String.format("Thread No.%d error occured! %d",id, 2));   
				// A failed worker is recreated by the monitor's next pass, resuming from the bytes
				// counted so far.
				status = DTStatus.DT_FAILED;
				e.printStackTrace();
			} finally {
				if(null != conn) {
					conn.disconnect();
				}
				if(null != lraFile) {
					try {
						lraFile.close();
					} catch (IOException e) {
						Log.e("cocos2d-x debug error",String.format("Thread No.%d error occured! %d",id, 4));
						e.printStackTrace();
					}
				}
				if(null != is) {
					try {
						is.close();
					} catch (IOException e) {   
			            Log.e("cocos2d-x debug error",String.format("Thread No.%d error occured! %d",id, 5));   
						e.printStackTrace();
					}
				}
			}
		}
	}
}
