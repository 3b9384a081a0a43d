/*
 * Drives CallReceiverOld by calling onReceive directly with phone-state intents, one new receiver
 * per broadcast. It checks that ringing turns the light on at once and then keeps scheduling
 * blinks on the main looper. It also checks the log line written when the call goes idle, and that
 * the blinking stops then.
 */
package com.talsavel.flashnotification.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.talsavel.flashnotification.FlashTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CallReceiverOldTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Blinks are scheduled on the main looper, so its queue shows whether blinking is still going.
     */
    private final ShadowLooper mainLooper = shadowOf(Looper.getMainLooper());

    /** A new receiver for each broadcast, as Android makes them. */
    private void phoneState(String state) {
        new CallReceiverOld().onReceive(context, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "5550100"));
    }

    private String callLog() {
        // The first line under the "call" tag, or null when none was logged.
        return ShadowLog.getLogsForTag("call").isEmpty() ? null : ShadowLog.getLogsForTag("call").get(0).msg;
    }

    @Test
    public void answeredCallBlinksFromRingUntilItEnds() {
        FlashTestSupport.switchOn(context, true, false);
        long ringing = System.nanoTime();
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        // onReceive blocks for at least 200 ms while the light is on, before it returns.
        assertTrue("the light stays on a while", System.nanoTime() - ringing >= 200_000_000L);
        assertNotNull(CallReceiverOld.flashlightController);
        assertTrue("the next blink comes after a pause",
                mainLooper.getNextScheduledTaskTime().toMillis() >= SystemClock.uptimeMillis() + 200);
        mainLooper.runOneTask();
        // Running one blink queues another, so blinking goes on until the call ends.
        assertFalse("and queues the one after", mainLooper.getNextScheduledTaskTime().isZero());

        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        assertEquals("Ended", callLog());
        // An empty queue reports a next-task time of zero.
        assertTrue("no blink is left", mainLooper.getNextScheduledTaskTime().isZero());
    }

    @Test
    public void callUnansweredIsMissedNotEnded() {
        FlashTestSupport.switchOn(context, true, false);
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        // Ringing straight to idle is logged as "Misscall", not "Ended".
        assertEquals("Misscall", callLog());
        assertTrue("the blinking stops", mainLooper.getNextScheduledTaskTime().isZero());
    }
}
