/*
 * Main settings screen with a master switch and six dependent switches backed by UserSession
 * preferences. The master switch is stored on its own and enables or disables the others. The
 * audio-mode switches write AudioState and the call and SMS switches write FlashState. Each
 * listener re-reads the stored group before changing one field, so the group's other flags keep
 * their stored values. The notification-apps switch opens InstalledAppActivity instead of saving,
 * and onResume sets it to whether NotificationService is running. onCreate also starts the ad SDK
 * with a splash screen and chains runtime permission requests.
 */
package com.talsavel.flashnotification;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.talsavel.flashnotification.service.NotificationService;
import com.talsavel.flashnotification.utils.MPermissionUtil;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.splash.SplashConfig;

public class NotifyActivity extends AppCompatActivity {

    private Switch switch_silent_mode, switch_vibrate_mode, switch_normal_mode, switch_incomming_call,
            switch1_incomming_sms, switch_notificationapp, switch_notification_main;
    AudioManager audioManager;
    int ringingMode;
    UserSession userSession;
    UserSession.AudioState audioState;
    UserSession.FlashState flashState;
    private StartAppAd startAppAd = new StartAppAd(this);
    String TAG = NotifyActivity.class.getName();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);

        // The splash is shown before setContentView so it appears over the screen while the layout
        // loads.
        StartAppAd.showSplash(this, savedInstanceState, new SplashConfig().setTheme(SplashConfig.Theme.GLOOMY).setLogo(R.mipmap.appicon).setAppName(getResources().getString(R.string.app_name)));

        // Both state groups are read once here only to set the switches' starting positions.
        userSession = new UserSession(this);
        audioState = userSession.getPhoneStateEnable();
        flashState = userSession.getFlashState();

        setContentView(R.layout.activity_notify);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
        audioManager = (AudioManager) getBaseContext().getSystemService(Context.AUDIO_SERVICE);
        ringingMode = audioManager.getRingerMode();

        switch_notification_main = findViewById(R.id.switch_notification_main);
        switch_silent_mode = findViewById(R.id.switch_silent_mode);
        switch_vibrate_mode = findViewById(R.id.switch_vibrate_mode);
        switch_normal_mode = findViewById(R.id.switch_normal_mode);
        switch_incomming_call = findViewById(R.id.switch_incomming_call);
        switch1_incomming_sms = findViewById(R.id.switch1_incomming_sms);
        switch_notificationapp = findViewById(R.id.switch_notificationapp);

        // Initial checked states are set before any listener is attached, so loading them writes
        // nothing back to preferences.
        switch_notification_main.setChecked(userSession.getFlashNotificationEnable());
        // Dependent switches start disabled when the master switch is off.
        allSwitchConnectionState(switch_notification_main.isChecked());

        switch_silent_mode.setChecked(audioState.flashSilent);
        switch_vibrate_mode.setChecked(audioState.flashVibrate);
        switch_normal_mode.setChecked(audioState.flashNormal);

        switch1_incomming_sms.setChecked(flashState.flashMessage);
        switch_incomming_call.setChecked(flashState.flashCall);
        switch_notificationapp.setChecked(flashState.flashNotificationApp);


        switch_notification_main.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the master flag is stored; the dependent switches keep their stored values
                // and are just enabled or disabled.
                userSession.setFlashNotificationEnable(isChecked);
                allSwitchConnectionState(isChecked);

            }
        });

        switch_silent_mode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Re-reading from preferences before the change means the other two audio flags
                // are saved with their current stored values rather than a stale copy.
                audioState = userSession.getPhoneStateEnable();
                audioState.flashSilent = isChecked;

                userSession.setPhoneStateEnable(audioState);
            }
        });
        switch_normal_mode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                audioState = userSession.getPhoneStateEnable();
                audioState.flashNormal = isChecked;
                userSession.setPhoneStateEnable(audioState);
            }
        });
        switch_vibrate_mode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                audioState = userSession.getPhoneStateEnable();
                audioState.flashVibrate = isChecked;
                userSession.setPhoneStateEnable(audioState);
            }
        });
        // A click listener, not a checked listener, so tapping this switch never writes
        // flashNotificationApp; it only opens the app picker.
        switch_notificationapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(NotifyActivity.this, InstalledAppActivity.class);
                startActivity(i);
            }
        });

        switch1_incomming_sms.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same re-read pattern as the audio switches, so flashCall and
                // flashNotificationApp are saved unchanged.
                flashState = userSession.getFlashState();

                flashState.flashMessage = isChecked;
                userSession.setFlashState(flashState);
            }
        });
        switch_incomming_call.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                flashState = userSession.getFlashState();
                flashState.flashCall = isChecked;
                userSession.setFlashState(flashState);
            }
        });

        // Request the needed permissions one after another
        MPermissionUtil.with(this).grantPermission(Manifest.permission.CAMERA, new MPermissionUtil.MPermissionResult() {
            @Override
            public void onGrantPermision(boolean value) {
                // Each callback ignores value and starts the next request, giving the order
                // camera, phone state, outgoing calls, SMS regardless of the reported result.
                MPermissionUtil.with(NotifyActivity.this).grantPermission(Manifest.permission.READ_PHONE_STATE, new MPermissionUtil.MPermissionResult() {
                    @Override
                    public void onGrantPermision(boolean value) {
                        MPermissionUtil.with(NotifyActivity.this).grantPermission(Manifest.permission.PROCESS_OUTGOING_CALLS, new MPermissionUtil.MPermissionResult() {
                            @Override
                            public void onGrantPermision(boolean value) {
                                MPermissionUtil.with(NotifyActivity.this).grantPermission(Manifest.permission.RECEIVE_SMS, new MPermissionUtil.MPermissionResult() {
                                    @Override
                                    public void onGrantPermision(boolean value) {

                                    }
                                });
                            }
                        });
                    }
                });
            }
        });


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results reach MPermissionUtil only through this forward, which lets it invoke
        // the pending callback in the chain.
        MPermissionUtil.with(this).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Changes only whether the dependent switches accept input; their checked states stay as they
     * are.
     */
    public void allSwitchConnectionState(boolean value) {
        switch_silent_mode.setEnabled(value);
        switch_vibrate_mode.setEnabled(value);
        switch_normal_mode.setEnabled(value);
        switch_notificationapp.setEnabled(value);
        switch_incomming_call.setEnabled(value);
        switch1_incomming_sms.setEnabled(value);
    }

    @Override
    protected void onResume() {
        super.onResume();
        startAppAd.onResume();
        // On API 18 and up the switch mirrors whether the service is running; below that it keeps
        // the stored flashNotificationApp value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (NotificationService.isActive()) {
                switch_notificationapp.setChecked(true);

            } else {
                switch_notificationapp.setChecked(false);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        startAppAd.onPause();
    }
}
