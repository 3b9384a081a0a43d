/*
 * Reads and writes the app's settings in one SharedPreferences file through a lazily created
 * shared instance. Each setter writes through a single editor kept for the instance's lifetime and
 * commits at once, so the value is on disk when the call returns. Getters fall back to fixed
 * defaults for keys never written, and the app list is stored as one JSON string built by Gson.
 */
package com.talsavel.flashnotification.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.talsavel.flashnotification.model.AppInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class SharePreferenceUtils {
    private static SharePreferenceUtils instance;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    private Context context;

    private SharePreferenceUtils(Context context) {
        this.context = context;
        // On Honeycomb and later the file is opened in multi-process mode, so a
        // getSharedPreferences call in another process of the app reloads it after changes; older
        // versions use private mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            preferences = context.getSharedPreferences(SharePreferenceConstant.KEY_DATA, Context.MODE_MULTI_PROCESS);
        } else {
            preferences = context.getSharedPreferences(SharePreferenceConstant.KEY_DATA, Context.MODE_PRIVATE);
        }
        // One editor is reused by every setter, and each setter commits right after its put.
        editor = preferences.edit();
    }

    /**
     * The context from the first call is kept; contexts passed later are ignored.
     */
    public static SharePreferenceUtils getInstance(Context context) {
        if (instance == null) {
            instance = new SharePreferenceUtils(context);
        }
        return instance;
    }

    /**
     * Serializes the whole list as one JSON string, replacing any list saved before.
     */
    public void saveAppList(ArrayList<AppInfo> list) {
        Gson gson = new Gson();
        String json = gson.toJson(list);
        editor.putString(SharePreferenceConstant.KEY_APPS_LIST, json);
        editor.commit();
    }

    /**
     * Returns an empty list when nothing was saved; the anonymous TypeToken subclass keeps the
     * ArrayList<AppInfo> element type, which Gson would otherwise lose to erasure.
     */
    public ArrayList<AppInfo> getAppList() {
        ArrayList<AppInfo> tmp = new ArrayList<>();
        Type sampleTypeList = new TypeToken<ArrayList<AppInfo>>() {
        }.getType();
        Gson gson = new Gson();
        String values = preferences.getString(SharePreferenceConstant.KEY_APPS_LIST, null);
        if (values != null) {
            tmp = gson.fromJson(values, sampleTypeList);
        }
        return tmp;
    }

    /**
     * Generic accessors for any key, for settings without a dedicated method.
     */
    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void setBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Also logs the new value under the same debug tag Logcat uses.
     */
    public void setFlashOnOff(boolean isOnOff) {
        Log.d("TEST", "set on off: " + isOnOff);
        editor.putBoolean(SharePreferenceConstant.KEY_FLASH_ALERT, isOnOff);
        editor.commit();
    }

    public boolean isFlashOnOff() {
        // Flash alerts, calls, SMS and each of the three mode flags default to true until a value
        // is stored.
        return preferences.getBoolean(SharePreferenceConstant.KEY_FLASH_ALERT, true);
    }

    public boolean isCall() {
        return preferences.getBoolean(SharePreferenceConstant.KEY_CALL, true);
    }

    public void setCall(boolean isCall) {
        editor.putBoolean(SharePreferenceConstant.KEY_CALL, isCall);
        editor.commit();
    }

    public boolean isSMS() {
        return preferences.getBoolean(SharePreferenceConstant.KEY_SMS, true);
    }

    public void setSMS(boolean isSMS) {
        editor.putBoolean(SharePreferenceConstant.KEY_SMS, isSMS);
        editor.commit();
    }

    public boolean isNormalMode() {
        return preferences.getBoolean(SharePreferenceConstant.KEY_NORMAL_MODE, true);
    }

    public void setNormalMode(boolean isNormalMode) {
        editor.putBoolean(SharePreferenceConstant.KEY_NORMAL_MODE, isNormalMode);
        editor.commit();
    }

    public boolean isVibrateMode() {
        return preferences.getBoolean(SharePreferenceConstant.KEY_VIBRATE_MODE, true);
    }

    public void setVibrateMode(boolean isVibrateMode) {
        editor.putBoolean(SharePreferenceConstant.KEY_VIBRATE_MODE, isVibrateMode);
        editor.commit();
    }

    public boolean isSilentMode() {
        return preferences.getBoolean(SharePreferenceConstant.KEY_SILENT_MODE, true);
    }

    public void setSilentMode(boolean isSilentMode) {
        editor.putBoolean(SharePreferenceConstant.KEY_SILENT_MODE, isSilentMode);
        editor.commit();
    }

    public int getCallOnLength() {
        // Each on and off length defaults to 500 when unset, the same value FlashManager's
        // constructor uses.
        return preferences.getInt(SharePreferenceConstant.KEY_CALL_ON_LENGTH, 500);
    }

    public void setCallOnLength(int length) {
        editor.putInt(SharePreferenceConstant.KEY_CALL_ON_LENGTH, length);
        editor.commit();
    }

    public int getCallOffLength() {
        return preferences.getInt(SharePreferenceConstant.KEY_CALL_OFF_LENGTH, 500);
    }

    public void setCallOffLength(int length) {
        editor.putInt(SharePreferenceConstant.KEY_CALL_OFF_LENGTH, length);
        editor.commit();
    }

    public int getSMSOnLength() {
        return preferences.getInt(SharePreferenceConstant.KEY_SMS_ON_LENGTH, 500);
    }

    public void setSMSOnLength(int length) {
        editor.putInt(SharePreferenceConstant.KEY_SMS_ON_LENGTH, length);
        editor.commit();
    }

    public int getSMSOffLength() {
        return preferences.getInt(SharePreferenceConstant.KEY_SMS_OFF_LENGTH, 500);
    }

    public void setSMSOffLength(int length) {
        editor.putInt(SharePreferenceConstant.KEY_SMS_OFF_LENGTH, length);
        editor.commit();
    }

    public int getTimes() {
        // The count under KEY_TIME defaults to 3, and the battery value below to 0.
        return preferences.getInt(SharePreferenceConstant.KEY_TIME, 3);
    }

    public void setTimes(int length) {
        editor.putInt(SharePreferenceConstant.KEY_TIME, length);
        editor.commit();
    }

    public int getBattery() {
        return preferences.getInt(SharePreferenceConstant.KEY_BATTERY, 0);
    }

    public void setBattery(int length) {
        editor.putInt(SharePreferenceConstant.KEY_BATTERY, length);
        editor.commit();
    }

    public boolean isDNDOnOff() {
        // Do-not-disturb defaults to off, and its start and stop values default to 0; all are
        // stored as plain ints or booleans with no range check.
        return preferences.getBoolean(SharePreferenceConstant.KEY_DND, false);
    }

    public void setDNDOnOff(boolean state) {
        editor.putBoolean(SharePreferenceConstant.KEY_DND, state);
        editor.commit();
    }

    public int getDNDStartTime() {
        return preferences.getInt(SharePreferenceConstant.KEY_DND_START, 0);
    }

    public void setDNDStartTime(int time) {
        editor.putInt(SharePreferenceConstant.KEY_DND_START, time);
        editor.commit();
    }

    public int getDNDStopTime() {
        return preferences.getInt(SharePreferenceConstant.KEY_DND_STOP, 0);
    }

    public void setDNDStopTime(int time) {
        editor.putInt(SharePreferenceConstant.KEY_DND_STOP, time);
        editor.commit();
    }
}
