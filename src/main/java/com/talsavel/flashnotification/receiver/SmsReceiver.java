/*
 * Starts a flash blink when an SMS broadcast arrives, if the user's settings allow it. onReceive
 * checks the settings and onReceiveData launches a FlashManager on a new thread without reading
 * the message. onReceiveSMS parses the message PDUs instead, and for messages from one sender
 * string it pulls out a four-character code and rebroadcasts it inside the app. The service
 * helpers start or stop the blink service only after checking whether it is already running.
 */
package com.talsavel.flashnotification.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;
import android.widget.Toast;

import com.talsavel.flashnotification.UserSession;
import com.talsavel.flashnotification.service.FlashBlinkService;
import com.talsavel.flashnotification.service.FlashManager;

public class SmsReceiver extends BroadcastReceiver {

    /**
     * Matched without regard to case, as a substring anywhere in the sender's display address.
     */
    public static final String SMS_ORIGIN = "ODDEVN";
    public static final String OTP_DELIMITER = ":";

    private static final String TAG = SmsReceiver.class.getSimpleName();

    FlashManager flashManager;
    UserSession userSession;

    @Override
    public void onReceive(Context context, Intent intent) {
        userSession = new UserSession(context);
        // Same gate as for calls, but it checks the message flag instead of the call flag.
        if(userSession.getFlashNotificationEnable() && userSession.getFlashState().flashMessage &&
                (userSession.getPhoneStateEnable().flashSilent ||
                        userSession.getPhoneStateEnable().flashVibrate ||
                        userSession.getPhoneStateEnable().flashNormal)) {
            onReceiveData(context, intent);
        }
    }


    /**
     * Each broadcast that passes the gate starts another thread, even if a blink is still running.
     */
    void onReceiveData(Context context, Intent intent) {
        flashManager = FlashManager.getInstance(200, 200, 3, true);
        new Thread(flashManager).start();
    }


    public void startFlashBlinkService(Context context) {
        if (!isBlinkServiceRunning(context)) {
            Intent iService = new Intent(context, FlashBlinkService.class);
            context.startService(iService);
        }
    }

    public void stopFlashBlinkService(Context context) {
        if (isBlinkServiceRunning(context)) {
            Intent iService = new Intent(context, FlashBlinkService.class);
            context.stopService(iService);
        }

    }

    public boolean isBlinkServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if ("com.talsavel.flashnotification.service.FlashBlinkService".equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }


    /**
     * Each PDU in the bundle becomes one SmsMessage, and each one is checked and handled in turn.
     */
    public void onReceiveSMS(Context context, Intent intent) {
        Toast.makeText(context.getApplicationContext(), "SMS Received!", Toast.LENGTH_SHORT).show();
        //---get the SMS message passed in---
        Bundle bundle = intent.getExtras();
        try {

            if (bundle != null) {
                //---retrieve the SMS message received---
                Object[] pdusObj = (Object[]) bundle.get("pdus");
                for (Object aPdusObj : pdusObj) {
                    SmsMessage currentMessage = SmsMessage.createFromPdu((byte[]) aPdusObj);
                    String senderAddress = currentMessage.getDisplayOriginatingAddress();
                    String message = currentMessage.getDisplayMessageBody();

                    Log.e(TAG, "Received SMS, Sender: " + senderAddress);

                    // if the SMS is not from our gateway, ignore the message
                    if (!senderAddress.toLowerCase().contains(SMS_ORIGIN.toLowerCase())) {
                        Log.e(TAG, "SMS is not for our app!");
                        return;
                    }

                    // verification code from sms
                    String verificationCode = getVerificationCode(message);

                    Log.e(TAG, "OTP received");

                    // The code goes out under the "otp" extra of an ACTION_MAIN broadcast.
                    Intent i = new Intent(Intent.ACTION_MAIN).putExtra("otp",
                            verificationCode);
                    // Setting the package limits delivery to receivers in this app.
                    i.setPackage(context.getPackageName());
                    context.sendBroadcast(i);

                }
            }
        } catch (Exception e) {
            // Errors such as a missing "pdus" entry or a message shorter than four characters end
            // up here and are only logged.
            Log.e(TAG, "Exception: " + e.getMessage());
        }
    }

    /**
     * Function to parse verification code: the last four characters of the message
     * */
    private String getVerificationCode(String message) {

        // For "Your code is 1234", length 17 minus 4 gives index 13, so the result is "1234".
        return message.substring(message.length() - 4);
    }

}
