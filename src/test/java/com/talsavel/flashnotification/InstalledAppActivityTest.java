/*
 * Drives the app picker under Robolectric with two fake launcher apps. It checks that ticks are
 * stored as JSON under "apps_list" in "data1" and that saved ticks are restored. It also checks
 * the listener status label. Background loading runs on a paused executor, so each test decides
 * when the load finishes and when its result reaches the main thread.
 */
package com.talsavel.flashnotification;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talsavel.flashnotification.model.AppInfo;
import com.talsavel.flashnotification.model.AppInfoToShow;
import com.talsavel.flashnotification.service.NotificationService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InstalledAppActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Holds AsyncTask work until runAll, so tests can stop between the background load and its
     * delivery.
     */
    private final PausedExecutorService executor = new PausedExecutorService();
    private SharedPreferences data1;

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(executor);
        // The same preferences file the picker reads and writes, used to seed and inspect the
        // stored selection.
        data1 = context.getSharedPreferences("data1", Context.MODE_PRIVATE);
        installLauncherApp("Alpha", "com.example.alpha");
        installLauncherApp("Beta", "com.example.beta");
    }

    @After
    public void tearDown() {
        // Shuts down the executor created for this test instance.
        executor.shutdown();
    }

    /** Installs a package with one launcher activity. */
    static void installLauncherApp(String label, String packageName) {
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageManager.installPackage(packageInfo);
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        // The activity label is what the picker shows as the app name.
        packageManager.addActivityIfNotPresent(component).nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // Without the launcher filter the package would not be treated as a launcher app.
        packageManager.addIntentFilterForActivity(component, filter);
    }

    private ActivityController<InstalledAppActivity> openPicker() {
        ActivityController<InstalledAppActivity> picker = Robolectric.buildActivity(InstalledAppActivity.class).setup();
        // Runs the background load; the main looper then delivers its result to the list.
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        return picker;
    }

    private static int position(ListView listView, String packageName) {
        for (int i = 0; i < listView.getCount(); i++) {
            if (((AppInfoToShow) listView.getItemAtPosition(i)).getPackageName().equals(packageName)) {
                return i;
            }
        }
        // Throws instead of returning -1, so a missing row fails the test with the package named.
        throw new AssertionError(packageName + " is not listed");
    }

    @Test
    public void tappingAnAppTicksItAndStoresTheSelection() {
        ListView listView = openPicker().get().findViewById(R.id.listView);
        int beta = position(listView, "com.example.beta");
        // Only confirms that Alpha is listed too, so an unticked app sits beside the ticked one.
        position(listView, "com.example.alpha");

        listView.performItemClick(null, beta, beta);
        assertTrue(((AppInfoToShow) listView.getItemAtPosition(beta)).isSelected());
        AppInfo[] stored = new Gson().fromJson(data1.getString("apps_list", null), AppInfo[].class);
        // Only Beta is stored. The comparison goes through AppInfo.equals, so the stored selection
        // flag is not compared.
        assertEquals(Arrays.asList(new AppInfo("Beta", "com.example.beta")), Arrays.asList(stored));

        listView.performItemClick(null, beta, beta);
        assertFalse(((AppInfoToShow) listView.getItemAtPosition(beta)).isSelected());
        // Unticking the last app removes the key altogether instead of storing an empty list.
        assertNull(data1.getString("apps_list", null));
    }

    @Test
    public void reopeningTicksSavedAppsFirstAndDropsUninstalledOnes() {
        ArrayList<AppInfo> saved = new ArrayList<>();
        saved.add(new AppInfo("Beta", "com.example.beta"));
        saved.add(new AppInfo("Gone", "com.example.gone"));
        for (AppInfo appInfo : saved) {
            // Stored entries carry the selection flag, as the picker writes them.
            appInfo.setSelected(true);
        }
        data1.edit().putString("apps_list", new Gson().toJson(saved)).commit();

        ListView listView = openPicker().get().findViewById(R.id.listView);
        AppInfoToShow first = (AppInfoToShow) listView.getItemAtPosition(0);
        assertEquals("com.example.beta", first.getPackageName());
        assertTrue(first.isSelected());
        assertFalse(((AppInfoToShow) listView.getItemAtPosition(position(listView, "com.example.alpha"))).isSelected());
        AppInfo[] stored = new Gson().fromJson(data1.getString("apps_list", null), AppInfo[].class);
        // Only Beta is left in storage; "com.example.gone" is not installed and so is dropped.
        assertEquals(Arrays.asList(saved.get(0)), Arrays.asList(stored));
    }

    @Test
    public void tappingWhileLoadingKeepsSavedAppsNotYetShown() {
        ArrayList<AppInfo> saved = new ArrayList<>();
        saved.add(new AppInfo("Alpha", "com.example.alpha"));
        saved.add(new AppInfo("Beta", "com.example.beta"));
        data1.edit().putString("apps_list", new Gson().toJson(saved)).commit();

        ListView listView = Robolectric.buildActivity(InstalledAppActivity.class).setup().get().findViewById(R.id.listView);
        executor.runAll();
        // Runs a single main-thread task, so the tap below comes before the main looper has been
        // idled.
        shadowOf(Looper.getMainLooper()).runOneTask();
        AppInfoToShow shown = (AppInfoToShow) listView.getItemAtPosition(0);
        listView.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        // Ticked rows are listed first.
        AppInfoToShow later = (AppInfoToShow) listView.getItemAtPosition(0);
        assertTrue(later.isSelected());
        AppInfo[] stored = new Gson().fromJson(data1.getString("apps_list", null), AppInfo[].class);
        // After the tap and the finished load, exactly one app is stored, and it is the ticked row
        // listed first.
        assertEquals(Arrays.asList(later.toApplicationInfo()), Arrays.asList(stored));
        // The tapped row ends up unticked, while the other saved app stays stored.
        assertFalse(shown.isSelected());
    }

    @Test
    public void statusFollowsTheListenerAndTitleOpensListenerSettings() {
        ActivityController<InstalledAppActivity> picker = openPicker();
        InstalledAppActivity activity = picker.get();
        TextView status = activity.findViewById(R.id.manage_app_active_text_status);
        assertEquals("OFF", status.getText().toString());
        assertEquals(context.getColor(R.color.status_off), ((ColorDrawable) status.getBackground()).getColor());

        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        // Connecting sets the listener's static active flag, which the picker's status label
        // reflects.
        service.onListenerConnected();
        try {
            // The status is checked again only after a pause and resume.
            picker.pause().resume();
            assertEquals("ON", status.getText().toString());
            assertEquals(context.getColor(R.color.status_on), ((ColorDrawable) status.getBackground()).getColor());
        } finally {
            // Disconnecting in finally clears the static flag even when an assert fails, so other
            // tests start with it off.
            service.onListenerDisconnected();
        }

        activity.findViewById(R.id.manage_app_active_text_title).performClick();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS",
                shadowOf(activity).getNextStartedActivity().getAction());
    }
}
