/*
 * Keeps a static reference to the Android application object, which the constructor sets, and sets
 * up the Wandou games SDK with the app key and secret from DataConfig. attachBaseContext runs
 * before onCreate, so the plugin is initialized first; onCreate then builds the API object and
 * stores it in a static field for getWandouGamesApi. The Cocos2d-x app-interface hooks do nothing.
 */
package com.cyledor.fanren.chs.wdj;

import android.app.Application;
import android.content.Context;
import android.view.KeyEvent;

import com.veltevio.jni.usersystem.implement.DataConfig;
import com.wandoujia.mariosdk.plugin.api.api.WandouGamesApi;

import org.cocos2dx.lib.Cocos2dxBaseAppInterface;

public class FRApplication extends Application implements Cocos2dxBaseAppInterface {

	public FRApplication () {
        sharedApplication = this;
    }
	/**
	 * Feature : use this method to obtain the instance of FRApplication.
	 */
	public static FRApplication sharedApplication()
	{
		// If this is called before the system constructs the application, a bare instance is made
		// that has gone through neither attachBaseContext nor onCreate.
		if (sharedApplication == null)
			sharedApplication = new FRApplication();
		return sharedApplication;
	}

    /**
     * Feature : use this method to do something before destroying the application.
     */
    public void beforeDestroy()
    {

    }

    /**
     * Feature : use this method to process onKeyDown event.
     */
    public boolean onKeyDown(final int pKeyCode, final KeyEvent pKeyEvent)
    {
        return false;
    }

	@Override
	public void onCreate() {
		// Logging is turned off before super.onCreate runs.
		wandouGamesApi = new WandouGamesApi.Builder(this, DataConfig.US_APP_KEY, DataConfig.US_APP_SEC_KEY).create();
		wandouGamesApi.setLogEnabled(false);
		super.onCreate();
	}

    @Override
    protected void attachBaseContext(Context base) {
        WandouGamesApi.initPlugin(base, DataConfig.US_APP_KEY, DataConfig.US_APP_SEC_KEY);
        super.attachBaseContext(base);
    }

	/**
	 * Returns null until onCreate has run.
	 */
	public static WandouGamesApi getWandouGamesApi() {
		return wandouGamesApi;
	}

	static FRApplication sharedApplication;

	private static WandouGamesApi wandouGamesApi;
}
