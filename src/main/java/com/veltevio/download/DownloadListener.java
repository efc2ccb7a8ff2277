/*
 * Receives DownloadTask's progress JSON, error text, and saved file path on success.
 */
package com.veltevio.download;

public interface DownloadListener
{
	public void onProgress(String data);
	public void onError(String errorMessage);
	public void onSuccess(String fileName);
}
