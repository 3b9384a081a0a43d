/*
 * Keeps a static list of ticked apps, loaded from shared preferences each time the system connects
 * the listener and edited in place by the picker. For every posted notification it reads the
 * user's switches afresh. If the posting package is in the list, it starts one short flash
 * sequence on a new thread. The static active flag lets other screens see whether the listener is
 * connected.
 */
package com.talsavel.flashnotification.service;

import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.talsavel.flashnotification.UserSession;
import com.talsavel.flashnotification.model.AppInfo;
import com.talsavel.flashnotification.model.AppInfoToShow;
import com.talsavel.flashnotification.utils.SharePreferenceUtils;

import java.util.ArrayList;

/**
 * Flashes when an app that the user ticked in InstalledAppActivity posts a notification. The list
 * of ticked apps is static so that the picker can change it while the listener runs.
 */
public class NotificationService extends NotificationListenerService {

    private static boolean active = false;
    /**
     * Replaced wholesale on connect, so picker edits made before connecting only count if they
     * were also saved.
     */
    private static ArrayList<AppInfo> appList = new ArrayList<>();

    /**
     * True while the system has this listener connected.
     */
    public static boolean isActive() {
        return active;
    }

    public static void addAppList(AppInfoToShow appInfoToShow) {
        appList.add(appInfoToShow.toApplicationInfo());
    }

    public static void removeAppList(AppInfoToShow appInfoToShow) {
        // Removal finds the entry through AppInfo.equals, matching package name and label,
        // whatever the selection flag.
        appList.remove(appInfoToShow.toApplicationInfo());
    }

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
        // The same "apps_list" in "data1" that the picker writes.
        appList = SharePreferenceUtils.getInstance(this).getAppList();
        // Set only after the list is loaded, so a true flag means the list matches storage as of
        // connection.
        active = true;
    }

    @Override
    public void onListenerDisconnected() {
        super.onListenerDisconnected();
        active = false;
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // A fresh session on each notification makes switch changes apply at once, without
        // reconnecting the listener.
        UserSession userSession = new UserSession(this);
        // Same gating as the receivers: the master switch and at least one ringer mode.
        if (!userSession.getFlashNotificationEnable() || !(userSession.getPhoneStateEnable().flashSilent ||
                userSession.getPhoneStateEnable().flashVibrate || userSession.getPhoneStateEnable().flashNormal)) {
            return;
        }
        // Only the package name is compared. The first match starts one flash and returns, so
        // duplicate entries still give a single flash.
        for (AppInfo appInfo : appList) {
            if (appInfo.getPackageName().equals(sbn.getPackageName())) {
                // Three blinks on their own thread, as for an SMS.
                new Thread(FlashManager.getInstance(200, 200, 3, true)).start();
                return;
            }
        }
    }
}
