/*
 * Offers an APK update, downloads it and installs it. After the user confirms, the file is
 * downloaded to a path on external storage, and a horizontal progress dialog tracks the download
 * in kilobytes. On success the file is handed to the package installer and the process is
 * terminated. The context and the dialog are static fields shared by every caller, so
 * getInstance(context) must run before startUpdate, because every dialog, download and install
 * uses mContext.
 */
package com.veltevio.download;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.veltevio.R;
import com.veltevio.utils.LanguageHelper;
import com.veltevio.utils.UtilsHelper;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONObject;

public class UpdateManager implements DownloadListener {
	private static UpdateManager sInstance = null;
	private DownloadTask downloadTask;
	private static ProgressDialog progressDialog;
	private static Context mContext;

	public UpdateManager() {

	}

	/**
	 * The singleton is created lazily, but the context is overwritten on every call, so the most
	 * recent caller's context is the one used for dialogs, downloads and installs.
	 */
	public static UpdateManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new UpdateManager();
		}
		mContext = context;
		return sInstance;
	}

	/**
	 * Takes the text after the last slash, so "a/b/game.apk" gives "game.apk". A URL with no slash
	 * makes lastIndexOf return -1, and the whole string is returned.
	 */
	public String getFileNameFromURL(final String apkURL) {
		return apkURL.substring(apkURL.lastIndexOf("/") + 1);
	}

	public void startUpdate(final String apkURL) {

		final String fileName = getFileNameFromURL(apkURL);
		// No separator is inserted, so the file name is appended directly to the storage directory
		// string.
		StringBuilder strBuilder = new StringBuilder(Cocos2dxHelper.getAbsolutePathOnExternalStorage());
		final String savedPath = strBuilder.append(fileName).toString();
		Log.e("cocos2d-x debug", "savedPath = " + savedPath);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(LanguageHelper.getString(R.string.game_name));
		builder.setMessage(LanguageHelper.getString(R.string.update_msg));
		// The dialog has only a positive button and cannot be cancelled, so confirming is the only
		// way to close it, and the download begins only then.
		builder.setPositiveButton(LanguageHelper.getString(R.string.confirm), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				createProgressDialog();
				download(apkURL, savedPath);
			}
		});

		builder.setCancelable(false);
		builder.show();
	}

	/**
	 * A fresh DownloadTask is made on each call, with this manager as its listener, so progress,
	 * error and success all arrive back at the callbacks below.
	 */
	public void download(final String apkURL, String savePath) {
		downloadTask = new DownloadTask(mContext);
		downloadTask.download(this, apkURL, savePath);
	}

	/**
	 * ACTION_VIEW with the APK MIME type hands the file to the system installer, and the app's own
	 * process then terminates. A missing file only shows a toast.
	 */
	public void install(final String filePath) {
		File file = new File(filePath);
		if (file.exists()) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			mContext.startActivity(intent);
			Cocos2dxHelper.terminateProcess();
		} else {
			UtilsHelper.makeToast(LanguageHelper.getString(R.string.update_no_apk), Toast.LENGTH_LONG);
		}
	}

	/**
	 * Any earlier dialog in the static field is replaced. Touching outside and pressing back
	 * cannot dismiss this one.
	 */
	public void createProgressDialog() {
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setTitle(mContext.getApplicationInfo().name);
		progressDialog.setMessage(LanguageHelper.getString(R.string.update_title));
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	/**
	 * Bytes are scaled to kilobytes by integer division, so 5,242,880 bytes gives a max of 5120. A
	 * dialog is created first if none exists yet.
	 */
	public void setMaxProgress(long max) {
		if (progressDialog == null) {
			createProgressDialog();
		}
		progressDialog.setMax((int) (max / 1024));
	}

	/**
	 * Uses the same 1024 divisor as the max so the two stay comparable; 1,048,576 completed bytes
	 * shows as 1024.
	 */
	public void updateProgress(long progess) {
		if (progressDialog == null) {
			createProgressDialog();
		}
		progressDialog.setProgress((int) (progess / 1024));
	}

	/**
	 * Each update resets the max before the progress. A malformed string or a missing key is
	 * caught and printed, and the dialog is left unchanged.
	 */
	@Override
	public void onProgress(String jsonStr) {
		try {
			JSONObject json = new JSONObject(jsonStr);
			long totalBytes = json.getLong(DownloadInfo.KEY_DOWNLOAD_TOTAL_BYTES);
			long completeBytes = json.getLong(DownloadInfo.KEY_DOWNLOAD_COMPLETE_BYTES);
			setMaxProgress(totalBytes);
			updateProgress(completeBytes);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The error appears both as a toast and as the dialog message. The dialog itself stays open.
	 */
	@Override
	public void onError(final String errMsg) {

		Toast.makeText(mContext, errMsg, Toast.LENGTH_LONG).show();
		if (progressDialog != null) {
			progressDialog.setMessage(errMsg);
		}

	}

	@Override
	public void onSuccess(final String savedPath) {

		install(savedPath);
	}
}
