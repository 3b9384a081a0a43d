/*
 * Reacts to phone-state broadcasts by blinking the camera flash while the phone rings and stopping
 * it when the call is answered or ends. onReceive first checks the user's saved settings, then
 * onReceiveData picks start or stop from the "state" extra. Blinking runs through a shared
 * FlashManager instance on a new thread. The service helpers start or stop a blink service only
 * after checking whether it is already running.
 */
package com.talsavel.flashnotification.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.talsavel.flashnotification.UserSession;
import com.talsavel.flashnotification.service.FlashBlinkService;
import com.talsavel.flashnotification.service.FlashManager;
import com.talsavel.flashnotification.service.StopFlashService;

public class CallReceiver extends BroadcastReceiver {

    private static String TAG = CallReceiver.class.getName();
    FlashManager fm;
    private Context context;

    private UserSession userSession;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        String action = intent.getAction();
        Log.i(TAG, "OnCallReceive" + action);

        if (intent == null) {
            Log.e(TAG, "OnCallReceive: Intent is null");
        }
        else {

            userSession = new UserSession(context);
            // Continues only if flash notifications are on, call flashing is on, and at least one
            // of the silent, vibrate or normal phone-state options is enabled.
            if(userSession.getFlashNotificationEnable() && userSession.getFlashState().flashCall &&
                    (userSession.getPhoneStateEnable().flashSilent || userSession.getPhoneStateEnable().flashVibrate ||
                    userSession.getPhoneStateEnable().flashNormal)) {
                onReceiveData(context, intent);
            }
        }

    }

    /**
     * A missing "state" extra is only logged, and any state other than ringing, idle or offhook
     * does nothing.
     */
    void onReceiveData(Context context, Intent intent){
        if(intent.getStringExtra("state") == null) Log.e("State", "null");
        else if(intent.getStringExtra("state").equals(TelephonyManager.EXTRA_STATE_RINGING)){
            // On a device without a camera flash, ringing starts nothing.
            if (!context.getPackageManager()
                    .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            } else {
                // Same call the SMS path makes, except the third argument is 0 here and 3 there.
                fm = FlashManager.getInstance(200, 200, 0, true);
                new Thread(fm).start();

            }
        }else if(intent.getStringExtra("state").equals(TelephonyManager.EXTRA_STATE_IDLE)
                || intent.getStringExtra("state").equals(TelephonyManager.EXTRA_STATE_OFFHOOK)){
            Log.i("Daaaaaaaaaaaa","Stop");
            // The no-argument getInstance reaches the instance started on ringing, so both
            // answering (offhook) and hanging up or missing the call (idle) stop the blink.
            FlashManager.getInstance().stop();
        }
    }


    private void startStopFlashService (){
        if(context != null) {
            Intent iService = new Intent(context,StopFlashService.class);
            context.startService(iService);
        }
    }


    public void startFlashBlinkService(Context context) {
        // Checking first means a running service is not started again and a stopped one is not
        // asked to stop.
        if(!isBlinkServiceRunning(context)) {
            Intent iService = new Intent(context, FlashBlinkService.class);
            context.startService(iService);
        }
    }

    public void stopFlashBlinkService(Context context) {
        if(isBlinkServiceRunning(context)) {
            Intent iService = new Intent(context, FlashBlinkService.class);
            context.stopService(iService);
        }

    }

    public boolean isBlinkServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Compares each running service's class name with the fully qualified name of
        // FlashBlinkService and returns true on the first match.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if ("com.talsavel.flashnotification.service.FlashBlinkService".equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }


}
