/*
 * Writes debug messages to the Android log under one fixed tag.
 */
package com.talsavel.flashnotification.utils;

import android.util.Log;

public class Logcat {
    public static void log(String log) {
        Log.d("TEST", log);
    }
}
