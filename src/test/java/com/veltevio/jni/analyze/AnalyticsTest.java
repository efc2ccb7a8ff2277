package com.veltevio.jni.analyze;

import static com.veltevio.GameTestSupport.logged;
import static com.veltevio.GameTestSupport.setChannelID;
import static com.veltevio.GameTestSupport.startGame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    /**
     * Calls each wrapper once, in the same order for both tests, so the only difference between
     * them is the channel ID set beforehand.
     */
    private static void playAndPay() {
        ApparkJNIWrapper.AppSessionStart("appark-id");
        ApparkJNIWrapper.preparePay("alipay", "gem60", 6.0f, 60);
        FlurryJNIWrapper.AppSessionStart("flurry-key");
        FlurryJNIWrapper.logEvent("levelUp");
    }

    @Test
    public void sessionsEventsAndPaymentsReachTheSdks() {
        startGame();
        playAndPay();
        assertTrue(logged("Appark", "initialized appID=appark-id channelID=100001"));
        assertTrue(logged("Appark", "AppSessionStart"));
        assertTrue(logged("Appark", "preparePay purchaseWay=alipay productID=gem60 price=6.0 coin=60"));
        assertTrue(logged("Flurry", "onStartSession flurry-key"));
        // The Flurry event carries the channel ID as a parameter map, so this line fails if the ID
        // is not attached to events.
        assertTrue(logged("Flurry", "logEvent levelUp {ChannelID=100001}"));
    }

    @Test
    public void channel990001TurnsAnalyticsOff() {
        // The channel ID is changed after start but before any wrapper call, so it is the value
        // the wrappers see when deciding whether to log at all.
        setChannelID(startGame(), 990001);
        playAndPay();
        assertTrue(ShadowLog.getLogsForTag("Appark").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("Flurry").isEmpty());
    }
}
