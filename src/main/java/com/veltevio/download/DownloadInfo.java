/*
 * Holds one download worker's byte range and progress, and rebuilds the set of workers' records,
 * keyed by thread id, from the JSON array that DownloadTask saves in SharedPreferences. The JSON
 * keys here are shared with DownloadTask, which writes saved records and progress messages under
 * the same names, so renaming a key stops saved records from being read back.
 */
package com.veltevio.download;

import android.util.SparseArray;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadInfo
{
	public static final String KEY_DOWNLOAD_PREFIX = "downloadinfo_";

	public static final String KEY_DOWNLOAD_ID = "id";
	public static final String KEY_DOWNLOAD_PROGRESS = "progress";
	public static final String KEY_DOWNLOAD_START_BYTES = "startBytes";
	public static final String KEY_DOWNLOAD_END_BYTES = "endBytes";
	public static final String KEY_DOWNLOAD_COMPLETE_BYTES = "completeBytes";
	public static final String KEY_DOWNLOAD_TOTAL_BYTES = "totalBytes";
	public static final String KEY_DOWNLOAD_FILE_PATH = "filePath";
	
	public int id;
	public int progress;
	public long startBytes;
	public long endBytes;
	public long completeBytes;
	
	public DownloadInfo()
	{
		id = 0;
		progress = 0;
		startBytes = 0;
		endBytes = 0;
		completeBytes = 0;
	}
	
	public DownloadInfo(int id, long start, long end, long complete)
	{
		this.id = id;
		this.startBytes = start;
		this.endBytes = end;
		this.completeBytes = complete;
		// Percentage of the range width, truncated toward zero: start 0, end 1000, complete 250
		// gives 25. When end equals start, the float division yields Infinity or NaN, which the
		// int cast turns into Integer.MAX_VALUE or 0.
		this.progress = (int)((Float.valueOf(complete) / Float.valueOf(end - start)) * 100);
	}
	
	/**
	 * Any parse failure or missing key is caught, and the array is returned holding whatever
	 * entries were added before the failure. A string that is not a JSON array therefore gives an
	 * empty result.
	 */
	static SparseArray<DownloadInfo> parse(String downloadInfoStr)
	{
		SparseArray<DownloadInfo> downloadInfoList = new SparseArray<DownloadInfo>();

		try {
			JSONArray jsonArr = new JSONArray(downloadInfoStr);

			for(int i = 0; i < jsonArr.length(); ++i)
			{
				JSONObject downloadInfoObj = jsonArr.getJSONObject(i);
				int threadId = downloadInfoObj.getInt(KEY_DOWNLOAD_ID);
				long startBytes = downloadInfoObj.getLong(KEY_DOWNLOAD_START_BYTES);
				long endBytes = downloadInfoObj.getLong(KEY_DOWNLOAD_END_BYTES);
				long completeBytes = downloadInfoObj.getLong(KEY_DOWNLOAD_COMPLETE_BYTES);
				
				if (null == downloadInfoList.get(threadId, null))
				{
					downloadInfoList.put(threadId, new DownloadInfo(threadId, startBytes, endBytes, completeBytes));
				}
				else
				{
					// duplicate thread id: discard the whole record
					downloadInfoList.clear();
					break;
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}	
		return downloadInfoList;
	}
}
