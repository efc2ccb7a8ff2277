/*
 * Hosts the Cocos2d-x game and wires platform services into it: helpers, crash handlers and a
 * UI-thread Handler are set up in onCreate, and realInit, which needs the native code, runs later
 * on the NATIVE_LOADER_FINISH event. Activity results, push alerts and text-input requests are
 * turned into messages on the static sHandler. Picking or shooting a photo shows a progress
 * dialog, CropThread waits a second and then posts the crop start, and the crop result notifies
 * CameraManager. Static sContext, sHandler and mTextInput are shared by the static entry points.
 * onStop and onResume track whether the app left the foreground to switch push notifications.
 */
package com.veltevio;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.widget.Toast;

import com.veltevio.jni.analyze.ApparkJNIWrapper;
import com.veltevio.jni.analyze.FlurryJNIWrapper;
import com.veltevio.jni.camera.CameraManager;
import com.veltevio.jni.exceptionhandler.JavaCrashHandler;
import com.veltevio.jni.exceptionhandler.NativeCrashHandler;
import com.veltevio.jni.notification.JPushManager;
import com.veltevio.jni.notification.NotificationInfoUtil;
import com.veltevio.jni.notification.PushNotificationCenter;
import com.veltevio.utils.Constants;
import com.veltevio.utils.LanguageHelper;
import com.veltevio.utils.MemoryInfoHelper;
import com.veltevio.utils.UtilsHelper;
import com.veltevio.view.textinput.TextInputPanel;
import com.veltevio.view.textinput.TextInputPanel.TextInputAttribute;

import java.lang.reflect.Method;
import java.util.List;

import joy.audio.JoyAudioLibJNIWrapper;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxNotificationCenter;

@SuppressLint("HandlerLeak")
public class BaseActivity extends Cocos2dxActivity implements Constants {

    /**
     * Stays null until onCreate runs initHandler; static callers and CropThread post through it.
     */
    public static Handler sHandler;
    protected static Context sContext;

    /**
     * These codes are the message what values that the handler switches on.
     */
    protected static final int MSG_SHOW_TEXT_INPUT = 1;
    protected static final int MSG_SHOW_JPUSH_DIALOG = 2;
    protected static final int MSG_PHOTO_ALBUM_CALLBACK = 3;
    protected static final int MSG_CAMERA_CALLBACK = 4;
    protected static final int MSG_CROP_CALLBACK = 5;
    protected static final int MSG_CROP_SHOULD_START = 6;

    /**
     * Holds the album image URI, or null on the camera path; it is set before CropThread starts
     * and read when MSG_CROP_SHOULD_START arrives.
     */
    private static Uri sCropUri = null;
    /**
     * Shown while a crop is pending and dismissed at crop start and again at crop callback.
     */
    private static ProgressDialog sCropDialog = null;

    /**
     * The panel from the most recent MSG_SHOW_TEXT_INPUT; the static text-input methods treat null
     * as no panel.
     */
    protected static TextInputPanel mTextInput ;
    private UtilsHelper mUtilsHelper;

    private AlertDialog alertDialog = null;

	/**
	 * Starts true; only onStop clears it, and only when the process itself has left the
	 * foreground.
	 */
	private boolean isAppForeground = true;
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("cocos2d-x debug", "requestCode = " + requestCode + " | data == null? " + (data == null));
        // Any request code other than the three camera codes is ignored.
        switch (requestCode) {
            case CameraManager.REQUEST_PHOTO_ALBUM:
                Message photoAlbumMsg = new Message();
                photoAlbumMsg.what = MSG_PHOTO_ALBUM_CALLBACK;
                photoAlbumMsg.arg1 = resultCode;
                // data is null when nothing came back, such as on cancel, so a null URI is passed
                // on.
                photoAlbumMsg.obj = (data == null) ? null : data.getData();
                sHandler.sendMessage(photoAlbumMsg);
                break;
            case CameraManager.REQUEST_CAMERA:
                Message cameraMsg = new Message();
                cameraMsg.what = MSG_CAMERA_CALLBACK;
                cameraMsg.arg1 = resultCode;
                // The camera result carries no URI, so only the result code is sent.
                sHandler.sendMessage(cameraMsg);
                break;
            case CameraManager.REQUEST_CROP:
                // The crop result code is not examined; the callback fires for any outcome.
                sHandler.sendEmptyMessage(MSG_CROP_CALLBACK);
                break;
            default:
                break;
        }
    }

    /**
     * Runs only when the native loader posts NATIVE_LOADER_FINISH, so the native parts of helpers
     * and push are not set up until the native code is loaded.
     */
    @Override
    public void realInit() {
        super.realInit();
        mUtilsHelper.initNative();
        
        initPush();
        checkOldFiles();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;

        // Runs before initHandler because the handler uses sCropDialog, and realInit uses
        // mUtilsHelper, both created here.
        initHelpers();
        // sHandler is created here, before the first onResume, which may already send to it.
        initHandler();

        Cocos2dxHelper.setResourceDirname(LanguageHelper.getString(R.string.game_res_dir));
        
        Method method;
        try {
            // The lookup needs realInit to stay public with no parameters; if it fails, only a
            // stack trace is printed and the listener is never registered.
            method = BaseActivity.class.getMethod("realInit");
            Cocos2dxNotificationCenter.getInstance().addEventListener(this, "NATIVE_LOADER_FINISH", method);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        // An empty string means no pending alert; while the stored alert is non-empty, every
        // resume posts a new dialog.
        String jPushAlert = NotificationInfoUtil.shareNotificationInfoUtil(sContext).getJPushAlert();
        if (!jPushAlert.equals("")) {
            Message msg = new Message();
            msg.obj = jPushAlert;
            msg.what = MSG_SHOW_JPUSH_DIALOG;
            BaseActivity.sHandler.sendMessage(msg);
        }
        /*
         * 切换为前台
         */
		if (!isAppForeground) {
			isAppForeground = true;
			PushNotificationCenter.toStopNotification(sContext);
		}
    }

    @Override
    protected void onStop() {
        super.onStop();
		// onStop also runs when another screen covers this activity, so the process importance is
		// checked to count only a real move to the background.
		if (!isAppOnForeground()) {
			isAppForeground = false;
			PushNotificationCenter.getInstance().switchToBackstage();
		}
    }

    @Override
    protected void onDestroy() {
        ApparkJNIWrapper.AppSessionEnd();
        FlurryJNIWrapper.AppSessionEnd();
        
        super.onDestroy();
    }
    
    /**
     * 判断应用是否在前台
     */
	public boolean isAppOnForeground() {
		// Returns a list of application processes that are running on the
		// device
		ActivityManager activityManager = (ActivityManager) getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();

		List<RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		// A null process list is treated as not in the foreground.
		if (appProcesses == null)
			return false;

		// Matches the process named after the package and requires IMPORTANCE_FOREGROUND; any
		// other importance, such as visible, returns false.
		for (RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

    /**
     * Both getters return the same activity context, null before onCreate.
     */
    public static Context getStaticContext() {
        return sContext;
    }
    public static Context getContext() {
        return sContext;
    }

    private void initHelpers() {
    	JoyAudioLibJNIWrapper.sharedInstance().initFromJava(this);
    	ApparkJNIWrapper.initFromJava(this);
    	FlurryJNIWrapper.initFromJava(this);
        MemoryInfoHelper.initFromJava(this);
        NativeCrashHandler.initFromJava(this);
        CameraManager.initFromJava(this);
        LanguageHelper.initFromJava(this);

        JavaCrashHandler.getInstance().init(this);
        mUtilsHelper = new UtilsHelper(this);
        sCropDialog = new ProgressDialog(this);
    }

    private void initHandler() {
        // The no-argument Handler binds to the looper of the thread that runs onCreate, so every
        // case below runs on the UI thread.
        sHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch(msg.what) {
                case MSG_SHOW_TEXT_INPUT :
                    // Each message builds a new panel and replaces mTextInput.
                    TextInputAttribute attr = (TextInputAttribute)msg.obj;
                    mTextInput = new TextInputPanel(sContext, attr);
                    mTextInput.show();
                    break;
                case MSG_CROP_CALLBACK:
                    sCropDialog.dismiss();
                    Log.e("cocos2d-x debug", "handling MSG_CROP_CALLBACK");
                    CameraManager.capturedNotify();
                    break;
                case MSG_SHOW_JPUSH_DIALOG:
                	AlertDialog.Builder aBuilder = new AlertDialog.Builder(sContext);
					// Not cancelable, so only the confirm button closes it, and that clears the
					// stored alert so the next onResume does not show it again.
					aBuilder.setCancelable(false);
					String jPushAlertString = (String) msg.obj;
					aBuilder.setTitle(LanguageHelper.getString(R.string.hint))
							.setMessage(jPushAlertString)
							.setPositiveButton(
									LanguageHelper.getString(R.string.confirm),
									new OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialogInterface,
												int which) {
											NotificationInfoUtil
													.shareNotificationInfoUtil(
															sContext)
													.setJPushAlert("");
											// alertDialog holds the dialog most recently created.
											alertDialog.dismiss();
										}
									});
					alertDialog = aBuilder.create();
					alertDialog.show();
					break;
                case MSG_CROP_SHOULD_START:
                    sCropDialog.dismiss();
                    // Requests a 512 by 512 crop; on the camera path sCropUri is null.
                    CameraManager.cropPicture(sCropUri, 512, 512);
                    break;
                case MSG_PHOTO_ALBUM_CALLBACK :
                    // RESULT_OK is -1; any other code is put in the toast, for example "(0)" for a
                    // cancelled pick.
                    if(msg.arg1 == RESULT_OK) {
                        sCropUri = (Uri) msg.obj;
                        if (sCropUri != null)
                            Log.e("cocos2d-x debug", "uri.getPath() = " + sCropUri.getPath());
                        // The dialog stays up through the one-second delay in CropThread until
                        // MSG_CROP_SHOULD_START.
                        sCropDialog.show();
                        new CropThread().start();
                    } else {
                        UtilsHelper.makeToast(LanguageHelper.getString(R.string.camera_select_failed) +
                                "(" + msg.arg1 + ")", Toast.LENGTH_LONG);
                    }
                    break;
                case MSG_CAMERA_CALLBACK :
                	if (msg.arg1 == RESULT_OK){
                        // Clears any URI left from an earlier album pick.
                        sCropUri = null;
                        sCropDialog.show();
                        new CropThread().start();
                    } else {
                        UtilsHelper.makeToast(LanguageHelper.getString(R.string.camera_snap_failed) +
                                "(" + msg.arg1 + ")", Toast.LENGTH_LONG);
                    }
                    break;
                default:
                    break;
                }
            }
        };
    }
    
    /**
     * 初始化推送
     */
    public void initPush() {
        // Registers the push center as the Cocos2d-x push delegate before JPush gets its context
        // and starts.
        Cocos2dxHelper.setPushDelegate(PushNotificationCenter.getInstance());
        JPushManager.setJPushContext(sContext);
        JPushManager.initJPush();
    }

    public void checkOldFiles() {
        Thread checkThread = new Thread() {
            public void run() {
                // Deletes the FanrenRes directory under the SD path on a background thread,
                // keeping the file work off the UI thread.
                UtilsHelper.removeDirectory(Cocos2dxHelper.getSDPath() + "/FanrenRes");
            }
        };
        checkThread.start();
    }

    /**
     * May be called from any thread; the panel is built on the handler's thread. onCreate creates
     * sHandler.
     */
    public static void showTextInput(String orignalText, String hintText, int maxLength, boolean isMultiLine) {
        // The attribute object carries all four arguments to the handler in msg.obj.
        TextInputAttribute attr = new TextInputAttribute(orignalText, hintText, maxLength, isMultiLine);
        Message msg = new Message();
        msg.what = MSG_SHOW_TEXT_INPUT;
        msg.obj = attr;
        sHandler.sendMessage(msg);
    }

    public static void closeTextInput(){
    	if(mTextInput != null)
    		mTextInput.dismiss();
    }

    public static void setTextInputReturnType(int type){
    	if(mTextInput != null)
    		mTextInput.setKeyBoardReturnType(type);
    }

    public static int getTextInputReturnType() {
        // InputType.TYPE_NULL is returned when no panel has been shown.
        return (mTextInput != null) ? mTextInput.getKeyBoardReturnType()
                                    : InputType.TYPE_NULL;
    }

    public static void setTextInputInputType(int type) {
        if (mTextInput != null) {
            mTextInput.setKeyBoardInputType(type);
        }
    }

    /**
     * Sleeps 1000 ms and then posts MSG_CROP_SHOULD_START; if the sleep is interrupted, nothing is
     * posted.
     */
    public class CropThread extends Thread {
        public void run() {
            try {
                sleep(1000);
                sHandler.sendEmptyMessage(MSG_CROP_SHOULD_START);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
