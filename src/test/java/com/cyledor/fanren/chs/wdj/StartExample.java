package com.cyledor.fanren.chs.wdj;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: launches FanRen on Robolectric, the host, with its log on the console.
 * Run it with: mvn -B test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() {
        // External storage is mounted before launch, as in startGame.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Robolectric's log goes to the console, so the run can be followed there.
        ShadowLog.stream = System.out;
        FanRen activity = Robolectric.buildActivity(FanRen.class).setup().get();
        // the engine posts NATIVE_LOADER_FINISH, which runs realInit
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing is asserted. A pass only means the launch threw nothing.
        System.out.println("FanRen resumed: " + activity.isResumed());
    }
}
