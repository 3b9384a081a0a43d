/*
 * Checks that NotificationService flashes only for notifications from apps on its list. The list
 * comes either from the saved preferences, which are read when the listener connects, or from the
 * static addAppList and removeAppList calls. setUp resets the FlashManager singleton and
 * SharePreferenceUtils, then builds a fresh service. Each test connects the listener before it
 * posts.
 */
package com.talsavel.flashnotification.service;

import android.app.Notification;
import android.content.Context;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import com.google.gson.Gson;
import com.talsavel.flashnotification.FlashTestSupport;
import com.talsavel.flashnotification.model.AppInfo;
import com.talsavel.flashnotification.model.AppInfoToShow;
import com.talsavel.flashnotification.utils.SharePreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private NotificationService service;

    @Before
    public void setUp() {
        FlashTestSupport.resetFlashManager();
        // SharePreferenceUtils keeps the first context it is given; each test has a new one.
        ReflectionHelpers.setStaticField(SharePreferenceUtils.class, "instance", null);
        FlashTestSupport.switchOn(context, false, false);
        service = Robolectric.buildService(NotificationService.class).create().get();
    }

    @After
    public void tearDown() {
        // Disconnects the listener so that nothing from this test's connection carries over to the
        // service the next test builds.
        service.onListenerDisconnected();
        FlashTestSupport.resetFlashManager();
    }

    private void post(String packageName) {
        // Posts a notification whose package and op package are both packageName, with id 1, no
        // tag, the test process's uid and user, and a post time of 0.
        service.onNotificationPosted(new StatusBarNotification(packageName, packageName, 1, null,
                Process.myUid(), 0, new Notification(), Process.myUserHandle(), null, 0));
    }

    @Test
    public void notificationFromATickedAppBlinksThreeTimes() throws InterruptedException {
        AppInfo saved = new AppInfo("Beta", "com.example.beta");
        saved.setSelected(true);
        context.getSharedPreferences("data1", Context.MODE_PRIVATE).edit()
                .putString("apps_list", new Gson().toJson(Collections.singletonList(saved))).commit();
        service.onListenerConnected();

        post("com.example.alpha");
        // A null instance shows that alpha, which is not ticked, started no flash.
        assertNull(FlashManager.instance);
        post("com.example.beta");
        // A ticked app gives a run of 200 ms on, 200 ms off, repeated 3 times.
        FlashTestSupport.awaitLog("Flash run: on 200 off 200 repeat 3");
    }

    @Test
    public void tickingAndUntickingChangeTheRunningList() {
        service.onListenerConnected();
        AppInfoToShow alpha = new AppInfoToShow("Alpha", "com.example.alpha");
        NotificationService.addAppList(alpha);
        NotificationService.removeAppList(alpha);
        post("com.example.alpha");
        // Adding and then removing alpha leaves it off the list, so its notification starts no
        // flash.
        assertNull(FlashManager.instance);

        NotificationService.addAppList(alpha);
        post("com.example.alpha");
        // Once alpha is back on the list, posting creates the FlashManager instance.
        assertNotNull(FlashManager.instance);
    }
}
