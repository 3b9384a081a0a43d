/*
 * Stores the flash settings as booleans in the private "notification" preferences. The master flag
 * is kept on its own, and the others are grouped into AudioState and FlashState. Each getter
 * builds a new snapshot in which missing keys read as false. Each setter writes all three fields
 * of its group and commits synchronously, so callers read the group first to change a single flag.
 */
package com.talsavel.flashnotification;

import android.content.Context;
import android.content.SharedPreferences;

public class UserSession {

    Context context;
    SharedPreferences prefs;

    public UserSession(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("notification", Context.MODE_PRIVATE);
    }

    public boolean getFlashNotificationEnable() {
        return prefs.getBoolean("flashNotificationTool", false);
    }

    public void setFlashNotificationEnable(boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("flashNotificationTool", value);
        editor.commit();
    }

    /**
     * A fresh object on each call; changing its fields does nothing until it is passed to
     * setPhoneStateEnable.
     */
    public AudioState getPhoneStateEnable() {
        AudioState audioState = new AudioState();
        audioState.flashNormal = prefs.getBoolean("flashNormal", false);
        audioState.flashSilent = prefs.getBoolean("flashSilent", false);
        audioState.flashVibrate = prefs.getBoolean("flashVibrate", false);
        return audioState;
    }

    public void setPhoneStateEnable(AudioState audioState) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("flashNormal", audioState.flashNormal);
        editor.putBoolean("flashVibrate", audioState.flashVibrate);
        editor.putBoolean("flashSilent", audioState.flashSilent);
        editor.commit();
    }

    public FlashState getFlashState() {
        FlashState flashState = new FlashState();
        flashState.flashCall = prefs.getBoolean("flashCall", false);
        flashState.flashMessage = prefs.getBoolean("flashMessage", false);
        flashState.flashNotificationApp = prefs.getBoolean("flashNotificationApp", false);
        return flashState;
    }

    /**
     * All three flags are written together, so a snapshot with stale fields would overwrite newer
     * stored values.
     */
    public void setFlashState(FlashState flashState) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("flashCall", flashState.flashCall);
        editor.putBoolean("flashMessage", flashState.flashMessage);
        editor.putBoolean("flashNotificationApp", flashState.flashNotificationApp);
        editor.commit();
    }

    /**
     * Non-static inner classes, so instances come from a UserSession, as the getters here do.
     */
    public class FlashState {
        public boolean flashCall;
        public boolean flashMessage;
        public boolean flashNotificationApp;
    }

    public class AudioState {
        public boolean flashSilent;
        public boolean flashNormal;
        public boolean flashVibrate;
    }
}
