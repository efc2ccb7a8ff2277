/*
 * Stand-in for the cocos2d-x engine's activity (the engine itself is not part of this project).
 * Like the engine, it loads the game library after onCreate and then posts NATIVE_LOADER_FINISH.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.veltevio.jni.loader.NativeLoader;

public class Cocos2dxActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Posted, so it runs once the subclass's onCreate has registered its listeners.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                NativeLoader.load(Cocos2dxActivity.this, "game");
                Cocos2dxNotificationCenter.getInstance().postNotification("NATIVE_LOADER_FINISH");
            }
        });
    }

    public void realInit() {
    }
}
