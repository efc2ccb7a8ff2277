/*
 * Stand-in for the audio engine's Java wrapper (the audio engine is not part of this project).
 */
package joy.audio;

import android.app.Activity;
import android.util.Log;

public class JoyAudioLibJNIWrapper {

    private static JoyAudioLibJNIWrapper sInstance = null;

    public static JoyAudioLibJNIWrapper sharedInstance() {
        if (sInstance == null) {
            sInstance = new JoyAudioLibJNIWrapper();
        }
        return sInstance;
    }

    public void initFromJava(Activity activity) {
        Log.d("JoyAudio", "initFromJava " + activity.getLocalClassName());
    }
}
