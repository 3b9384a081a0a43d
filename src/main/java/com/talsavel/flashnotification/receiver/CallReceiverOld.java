package com.talsavel.flashnotification.receiver;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.talsavel.flashnotification.UserSession;

import java.util.Date;

/**
 * Reacts to call-state callbacks: it starts blinking on an incoming call and stops when that call
 * ends.
 */
public class CallReceiverOld extends PhonecallReceiver {

    private static Camera cam = null;
    static Context context;
    /**
     * The handler, the blink loop and the controller are static so they outlive any one receiver
     * instance. A later instance can still stop a loop and switch off a light that an earlier one
     * started.
     */
    private static Handler handler = new Handler();
    static FlashlightController flashlightController;

    UserSession userSession;
    @Override
    protected void onIncomingCallStarted(Context ctx, String number, Date start)
    {
        context = ctx;

        Toast.makeText(ctx.getApplicationContext(), "IncomingCallStarted!", Toast.LENGTH_SHORT).show();

        userSession = new UserSession(ctx);

        if(userSession.getFlashNotificationEnable() && userSession.getFlashState().flashCall) {
            // Each enabled ringer mode calls startFlashBlink, so the loop is started once per
            // enabled flag.
            if(userSession.getPhoneStateEnable().flashSilent) startFlashBlink();

            if(userSession.getPhoneStateEnable().flashVibrate) startFlashBlink();

            if(userSession.getPhoneStateEnable().flashNormal) startFlashBlink();
        }
    }

    @Override
    protected void onOutgoingCallStarted(Context ctx, String number, Date start)
    { }

    @Override
    protected void onIncomingCallEnded(Context ctx, String number, Date start, Date end)
    {
        Log.i("call", "Ended");
        stopFlashBlink();
    }

    @Override
    protected void onOutgoingCallEnded(Context ctx, String number, Date start, Date end)
    { }

    @Override
    protected void onMissedCall(Context ctx, String number, Date start)
    {
        Log.i("call", "Misscall");
        stopFlashBlink();
    }

    /** A safe way to get an instance of the Camera object. */
    public static Camera getCameraInstance(){
        Camera c = null;
        try {
            c = Camera.open(); // attempt to get a Camera instance
        }
        catch (Exception e){
            // Camera is not available (in use or does not exist)
        }
        return c; // returns null if camera is unavailable
    }

    /**
     * Each cycle turns the light on for 200 ms and then off, then reposts itself 200 ms later. It
     * keeps repeating until stopFlashBlink removes the pending post.
     */
    static Runnable blinking = new Runnable() {

        @Override
        public void run() {

            if(flashlightController == null) flashlightController = new FlashlightController(context);
            flashlightController.setFlashlight(true);
             try {
                Thread.sleep(200);
             } catch (InterruptedException e) {
                 e.printStackTrace();
             }
            flashlightController.setFlashlight(false);
            handler.postDelayed(blinking, 200);
        }
    };


    public void startFlashBlink () {
        // The first cycle runs directly on the calling thread, and later cycles arrive through the
        // handler.
        blinking.run();
    }

    public void stopFlashBlink () {
        if (flashlightController != null) flashlightController.setFlashlight(false);
        // Only removes pending posts, so a cycle already running finishes and may post once more.
        handler.removeCallbacks(blinking);
    }



    /**
     * Opens the camera, sets torch mode, starts and stops the preview, then releases the camera
     * and reposts. The loop ends on the first failed open.
     */
    Runnable flashBlinkRunnable = new Runnable() {
        @Override
        public void run() {
            cam = getCameraInstance();

            if (cam != null) {
                Camera.Parameters p = cam.getParameters();
                p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                cam.setParameters(p);
                cam.startPreview();

                cam.stopPreview();
                cam.release();
                cam = null;
                handler.post(flashBlinkRunnable);
            }


        }
    };


    private void stopCamera(Camera cam) {
        if (cam != null) {
            cam.stopPreview();
            cam.release();
        }
    }
}
