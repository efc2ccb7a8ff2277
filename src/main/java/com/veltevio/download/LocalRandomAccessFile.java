/*
 * Wraps a RandomAccessFile opened read-write and positioned at a given offset, where a
 * DownloadThread writes its range. write reports failure as -1 instead of throwing.
 */
package com.veltevio.download;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

public class LocalRandomAccessFile implements Serializable
{
	private static final long serialVersionUID = 1L;

	RandomAccessFile savedFile;
	FileLock fileLock = null;
	
	public LocalRandomAccessFile(String filePath,long skip) throws IOException
	{
		savedFile = new RandomAccessFile(filePath,"rw");
		savedFile.seek(skip);
	}

	/**
	 * Synchronized on this instance; each worker opens its own instance, so writes from different
	 * workers go through separate file handles.
	 */
	synchronized public int write(byte[] arr, int start, int len) 
	{
		int result = -1;
		try {
			savedFile.write(arr, start, len);
			result = len;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	synchronized public FileChannel getChannel() 
	{
		return savedFile.getChannel();
	}
	
	public void close() throws IOException
	{
		savedFile.close();
	}
}
