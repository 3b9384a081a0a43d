/*
 * Sends phone-state broadcasts through the application, so the app's registered call receiver
 * handles them. It checks that ringing starts a FlashManager that repeats until the call goes
 * idle. No FlashManager is made when the call switch is off or the device has no camera flash.
 * Each test starts and ends with no shared FlashManager.
 */
package com.talsavel.flashnotification.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.talsavel.flashnotification.FlashTestSupport;
import com.talsavel.flashnotification.service.FlashManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CallReceiverTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        FlashTestSupport.resetFlashManager();
        // Claims a camera flash, so the receiver's flash check passes unless a test turns it off.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
    }

    @After
    public void tearDown() {
        FlashTestSupport.resetFlashManager();
    }

    private void phoneState(String state) {
        context.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state));
        // Idling the main looper delivers the broadcast before the method returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void ringingBlinksUntilTheCallIsIdle() throws InterruptedException {
        FlashTestSupport.switchOn(context, true, false);
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        // Ringing is logged with repeat 0, and the flash is still running afterwards, until it is
        // stopped.
        FlashTestSupport.awaitLog("Flash run: on 200 off 200 repeat 0");
        assertTrue(FlashManager.getInstance().isRunning());

        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        // The idle broadcast is handled synchronously by phoneState, so the flash is already
        // stopped here.
        assertFalse(FlashManager.getInstance().isRunning());
    }

    @Test
    public void nothingBlinksWithTheCallSwitchOffOrWithoutAFlash() {
        FlashTestSupport.switchOn(context, false, true);
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        // A null instance shows that FlashManager was never created for this ring.
        assertNull(FlashManager.instance);

        FlashTestSupport.switchOn(context, true, false);
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        assertNull(FlashManager.instance);
    }
}
