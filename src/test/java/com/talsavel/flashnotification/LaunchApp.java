/*
 * Builds the main activity through its full start-up and prints its action-bar title. It then
 * prints each switch's text, its checked state and whether it is disabled. Finally it lays out the
 * decor view at a fixed 480 by 800 pixels and draws it into a bitmap saved as a PNG file. Native
 * graphics mode makes the drawing produce real pixels.
 */
package com.talsavel.flashnotification;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as Android does, under Robolectric: the README's start command runs it with
 * mvn test -Dtest=LaunchApp. It prints the main screen and writes target/notify-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        // setup runs create, start and resume, as when the app is opened.
        NotifyActivity activity = Robolectric.buildActivity(NotifyActivity.class).setup().get();
        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        int[] ids = {R.id.switch_notification_main, R.id.switch_silent_mode, R.id.switch_vibrate_mode,
                R.id.switch_normal_mode, R.id.switch_incomming_call, R.id.switch1_incomming_sms,
                R.id.switch_notificationapp};
        for (int id : ids) {
            Switch s = activity.findViewById(id);
            // A "(disabled)" suffix shows which switches are greyed out by the master switch.
            System.out.println(s.getText() + ": " + (s.isChecked() ? "on" : "off")
                    + (s.isEnabled() ? "" : " (disabled)"));
        }
        View root = activity.getWindow().getDecorView();
        // No real window sizes the views here, so they are measured and laid out by hand at
        // exactly 480 by 800.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        // The path is relative to the working directory; try-with-resources closes the file even
        // if compress throws.
        try (FileOutputStream out = new FileOutputStream("target/notify-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: target/notify-screen.png");
    }
}
