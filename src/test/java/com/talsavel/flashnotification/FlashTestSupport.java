/*
 * Test helpers share state through UserSession and the static FlashManager instance. switchOn
 * stores the switches a test needs, and resetFlashManager clears any flash between tests. awaitLog
 * polls Robolectric's captured log, because the flash runs on its own thread and logs
 * asynchronously.
 */
package com.talsavel.flashnotification;

import android.content.Context;

import com.talsavel.flashnotification.service.FlashManager;

import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertTrue;

/**
 * What the flash tests share: the switches as the main screen saves them, a fresh FlashManager,
 * and waiting for its thread's log lines.
 */
public class FlashTestSupport {

    /** The master switch and the normal ringer mode on, calls and SMS as given. */
    public static void switchOn(Context context, boolean call, boolean sms) {
        UserSession userSession = new UserSession(context);
        userSession.setFlashNotificationEnable(true);
        // Reads, changes and writes back the stored state, so ringer flags set earlier stay as
        // they were.
        UserSession.AudioState audioState = userSession.getPhoneStateEnable();
        audioState.flashNormal = true;
        userSession.setPhoneStateEnable(audioState);
        UserSession.FlashState flashState = userSession.getFlashState();
        flashState.flashCall = call;
        flashState.flashMessage = sms;
        userSession.setFlashState(flashState);
    }

    /** Stops a flash left running and drops the shared instance, so each test starts fresh. */
    public static void resetFlashManager() {
        if (FlashManager.instance != null) {
            // Stopping before dropping the reference keeps a flash thread from one test running
            // into the next.
            FlashManager.instance.stop();
        }
        FlashManager.instance = null;
    }

    /** Waits up to five seconds for FlashManager's thread to log the line. */
    public static void awaitLog(String message) throws InterruptedException {
        // At most 500 polls of 10 ms each, which is the five-second limit.
        for (int i = 0; i < 500 && !logged(message); i++) {
            Thread.sleep(10);
        }
        // Checked once more after the loop, so a line that lands during the last sleep still
        // passes.
        assertTrue("logged: " + message, logged(message));
    }

    private static boolean logged(String message) {
        // Only lines under the tag "TEST" are searched; messages must match exactly.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TEST")) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }
}
