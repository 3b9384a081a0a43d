package com.talsavel.flashnotification.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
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
    private final CallReceiverOld receiver = new CallReceiverOld();
    private final ShadowLooper mainLooper = shadowOf(Looper.getMainLooper());

    private void phoneState(String state) {
        phoneState(receiver, state);
    }

    private void phoneState(CallReceiverOld receiver, String state) {
        receiver.onReceive(context, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "5550100"));
    }

    private String callLog() {
        return ShadowLog.getLogsForTag("call").isEmpty() ? null : ShadowLog.getLogsForTag("call").get(0).msg;
    }

    @Test
    public void answeredCallBlinksFromRingUntilItEnds() {
        FlashTestSupport.switchOn(context, true, false);
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        assertNotNull(CallReceiverOld.flashlightController);
        assertFalse("the next blink is queued", mainLooper.isIdle());
        mainLooper.runOneTask();
        assertFalse("and queues the one after", mainLooper.isIdle());

        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        assertEquals("Ended", callLog());
        assertTrue("no blink is left", mainLooper.isIdle());
    }

    @Test
    public void callUnansweredIsMissedNotEnded() {
        // A new receiver for each broadcast, as Android makes them.
        phoneState(new CallReceiverOld(), TelephonyManager.EXTRA_STATE_RINGING);
        phoneState(new CallReceiverOld(), TelephonyManager.EXTRA_STATE_IDLE);
        assertEquals("Misscall", callLog());
    }
}
