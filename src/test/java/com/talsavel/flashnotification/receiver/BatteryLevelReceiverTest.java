/*
 * Checks that a low-battery broadcast reaches the battery receiver and that it shows the "Battery
 * Drained" toast.
 */
package com.talsavel.flashnotification.receiver;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BatteryLevelReceiverTest {

    @Test
    public void batteryLowShowsTheToast() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        // Delivers the queued broadcast on the main looper before the toast is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Battery Drained", ShadowToast.getTextOfLatestToast());
    }
}
