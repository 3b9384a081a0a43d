/*
 * Checks the main screen against stored UserSession values. Switches start from stored flags, each
 * click saves only its own flag, and turning the master switch off disables every other switch
 * while keeping its value. It also checks that runtime permissions are requested one at a time in
 * a fixed order, and that the app-notifications switch opens the picker.
 */
package com.talsavel.flashnotification;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotifyActivityTest {

    @Test
    public void switchesAreRestoredSavedAndFollowTheMasterSwitch() {
        UserSession userSession = new UserSession(RuntimeEnvironment.getApplication());
        userSession.setFlashNotificationEnable(true);
        UserSession.AudioState audioState = userSession.getPhoneStateEnable();
        audioState.flashVibrate = true;
        // Stored before the activity is built, so the screen has to read these values when it
        // starts.
        userSession.setPhoneStateEnable(audioState);

        NotifyActivity activity = Robolectric.buildActivity(NotifyActivity.class).setup().get();
        assertEquals("Flash Notification", activity.getSupportActionBar().getTitle());
        Switch main = activity.findViewById(R.id.switch_notification_main);
        Switch vibrate = activity.findViewById(R.id.switch_vibrate_mode);
        Switch sms = activity.findViewById(R.id.switch1_incomming_sms);
        assertTrue(main.isChecked());
        assertTrue(vibrate.isChecked() && vibrate.isEnabled());

        sms.performClick();
        assertTrue(userSession.getFlashState().flashMessage);
        // Each switch saves its own flag without undoing the others.
        assertTrue(userSession.getPhoneStateEnable().flashVibrate);

        main.performClick();
        assertFalse(userSession.getFlashNotificationEnable());
        int[] dependents = {R.id.switch_silent_mode, R.id.switch_vibrate_mode, R.id.switch_normal_mode,
                R.id.switch_incomming_call, R.id.switch1_incomming_sms, R.id.switch_notificationapp};
        for (int id : dependents) {
            assertFalse(activity.findViewById(id).isEnabled());
        }
        // Disabling a switch leaves its checked state alone, so turning the master switch back on
        // restores the earlier choices.
        assertTrue("their values are kept", vibrate.isChecked());
    }

    @Test
    public void permissionsAreAskedOneAfterAnother() {
        NotifyActivity activity = Robolectric.buildActivity(NotifyActivity.class).setup().get();
        // The order in which each answer must trigger the next request; CAMERA is asked when the
        // activity starts.
        String[] order = {Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.PROCESS_OUTGOING_CALLS, Manifest.permission.RECEIVE_SMS};
        for (int i = 0; i < order.length; i++) {
            String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
            assertEquals(order[i], asked[0]);
            // A denial moves the chain on as a grant does.
            int result = i % 2 == 0 ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED;
            Intent data = new Intent()
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result});
            // The answer arrives as Android delivers it, which ends the request in flight.
            ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                    ClassParameter.from(int.class, 11), ClassParameter.from(Intent.class, data));
        }
        // After the final answer no further request is made, so RECEIVE_SMS is still the last one
        // asked.
        assertEquals(Manifest.permission.RECEIVE_SMS,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void appNotificationsSwitchOpensThePicker() {
        // With the master switch off the app switch would be disabled, so it is turned on first.
        new UserSession(RuntimeEnvironment.getApplication()).setFlashNotificationEnable(true);
        NotifyActivity activity = Robolectric.buildActivity(NotifyActivity.class).setup().get();
        activity.findViewById(R.id.switch_notificationapp).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(InstalledAppActivity.class.getName(), started.getComponent().getClassName());
    }
}
