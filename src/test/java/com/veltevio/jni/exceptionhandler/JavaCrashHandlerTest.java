/*
 * Checks that the crash handler the game installs on start logs an uncaught exception under
 * "cocos2d-x debug" and then hands the same exception on to the handler that was the default
 * before it.
 */
package com.veltevio.jni.exceptionhandler;

import static com.veltevio.GameTestSupport.startGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class JavaCrashHandlerTest {

    @Test
    public void uncaughtExceptionIsLoggedAndHandedOn() {
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        final List<Throwable> handedOn = new ArrayList<Throwable>();
        // Installed before startGame so the game's handler takes this recorder as the one it hands
        // exceptions on to.
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handedOn.add(ex));
        try {
            startGame();
            RuntimeException crash = new IllegalStateException("boom");
            // After startGame the default handler is the game's, so this call goes through it
            // first.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertEquals(1, handedOn.size());
            assertEquals(crash, handedOn.get(0));
            assertTrue(ShadowLog.getLogsForTag("cocos2d-x debug").stream()
                    .anyMatch(item -> item.msg.contains("java.lang.IllegalStateException: boom")));
        } finally {
            // Restores the JVM-wide handler so later tests do not inherit the game's handler or
            // the recorder.
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }
}
