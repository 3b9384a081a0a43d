/*
 * Exercises the flash services under Robolectric: the call and SMS receivers starting and stopping
 * FlashBlinkService, the blink loop FlashBlinkService keeps on the main looper, and
 * StopFlashService ending a FlashManager run. The FlashManager singleton outlives a single test,
 * so every test ends by resetting it through FlashTestSupport.
 */
package com.talsavel.flashnotification.service;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;

import com.talsavel.flashnotification.FlashTestSupport;
import com.talsavel.flashnotification.receiver.CallReceiver;
import com.talsavel.flashnotification.receiver.SmsReceiver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FlashServicesTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The shadow application records each started or stopped service intent in a queue that
     * getNextStartedService and getNextStoppedService take from.
     */
    private final ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());

    @After
    public void tearDown() {
        // Resets the FlashManager singleton so a run started in one test cannot leak into the
        // next.
        FlashTestSupport.resetFlashManager();
    }

    @Test
    public void receiversStartAndStopTheBlinkService() {
        new CallReceiver().startFlashBlinkService(context);
        assertEquals(FlashBlinkService.class.getName(), application.getNextStartedService().getComponent().getClassName());

        // Lists FlashBlinkService among the running services so SmsReceiver treats it as already
        // started.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(context, FlashBlinkService.class);
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));
        SmsReceiver smsReceiver = new SmsReceiver();
        smsReceiver.startFlashBlinkService(context);
        // Null means no second start intent was recorded.
        assertEquals("not started twice", null, application.getNextStartedService());
        smsReceiver.stopFlashBlinkService(context);
        assertEquals(FlashBlinkService.class.getName(), application.getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void blinkServiceBlinksFromCreationUntilDestroyed() {
        ShadowLooper mainLooper = shadowOf(Looper.getMainLooper());
        // Called directly: ServiceController idles the main looper, which never empties while it blinks.
        FlashBlinkService service = Robolectric.buildService(FlashBlinkService.class).get();
        long created = SystemClock.uptimeMillis();
        service.onCreate();
        // onCreate runs the first pass before it returns, so the clock has moved on by at least
        // the 200 ms the torch is held on.
        assertTrue("the torch stays lit a while", SystemClock.uptimeMillis() - created >= 200);
        assertTrue("the next pass comes after a pause",
                mainLooper.getNextScheduledTaskTime().toMillis() >= SystemClock.uptimeMillis() + 200);
        mainLooper.runOneTask();
        // Running one pass queues another, so the loop keeps itself going until the service stops
        // it.
        assertFalse(mainLooper.getNextScheduledTaskTime().isZero());

        service.onDestroy();
        // A zero time means nothing is queued: onDestroy has removed the pending pass.
        assertTrue(mainLooper.getNextScheduledTaskTime().isZero());
    }

    @Test
    public void stopFlashServiceStopsTheFlash() throws InterruptedException {
        FlashTestSupport.resetFlashManager();
        // Starts a run of 200 ms on, 200 ms off and repeat 0 on its own thread, then waits for the
        // run to log, so the stop comes after the run has begun.
        new Thread(FlashManager.getInstance(200, 200, 0, true)).start();
        FlashTestSupport.awaitLog("Flash run: on 200 off 200 repeat 0");

        ServiceController<StopFlashService> service = Robolectric.buildService(StopFlashService.class).create().startCommand(0, 1);
        assertFalse(FlashManager.getInstance().isRunning());
        // After stopping the flash, the service stops itself.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}
