/*
 * Lists the device's launchable apps so the user can tick which ones are tracked, and keeps the
 * ticked set as JSON under "apps_list" in the "data1" preferences. onCreate wires the adapter to
 * the shown-rows list and starts AppLoader. On a background thread, AppLoader loads the saved
 * list, drops packages no longer installed, and writes the result back. It then resolves every
 * launcher activity and publishes each one as a row, and myprogress inserts it on the UI thread
 * with saved apps grouped at the top. Row taps flip a row's tick, update NotificationService when
 * it is running, and rewrite the saved JSON; onResume refreshes the ON/OFF status label.
 */
package com.talsavel.flashnotification;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.talsavel.flashnotification.adapter.AppAdapter;
import com.talsavel.flashnotification.model.AppInfo;
import com.talsavel.flashnotification.model.AppInfoToShow;
import com.talsavel.flashnotification.service.NotificationService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.startapp.android.publish.StartAppAd;

import java.util.ArrayList;
import java.util.Iterator;

public class InstalledAppActivity extends AppCompatActivity {
    AppAdapter appAdapter;
    ListView listView;
    TextView manage_app_active_text_status, manage_app_active_text_title;
    /**
     * Recomputed by isEnabled() on every onResume; here it only feeds the log line.
     */
    private boolean isEnabledNLS = false;
    private static final String TAG_PRE = "[" + NotifyActivity.class.getSimpleName() + "] ";
    private static final String TAG = "SevenNLS";
    /**
     * Secure-settings key whose value is a colon-separated list of flattened listener component
     * names, parsed in isEnabled().
     */
    private static final String ENABLED_NOTIFICATION_LISTENERS = "enabled_notification_listeners";
    private static final String ACTION_NOTIFICATION_LISTENER_SETTINGS = "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS";

    /**
     * The saved selection; starts empty, is replaced by the deserialized list in loadData, and is
     * rewritten after every row tap.
     */
    private ArrayList<AppInfo> appInfoArrayList;
    /**
     * Backing list of the adapter, in display order with ticked rows ahead of unticked ones.
     */
    private ArrayList<AppInfoToShow> appInfoToShowArrayList;
    /**
     * Static so the loader reads it off the UI thread; it must be assigned in onCreate before
     * AppLoader runs, which the order below ensures.
     */
    private static SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private StartAppAd startAppAd = new StartAppAd(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_installed_app);
        appInfoArrayList = new ArrayList<>();
        appInfoToShowArrayList = new ArrayList<>();
        sharedPreferences = getSharedPreferences("data1", MODE_PRIVATE);
        editor = sharedPreferences.edit();
        manage_app_active_text_title = findViewById(R.id.manage_app_active_text_title);
        manage_app_active_text_status = findViewById(R.id.manage_app_active_text_status);
        listView = findViewById(R.id.listView);
        // The adapter holds this same list instance, so adding to it and calling
        // notifyDataSetChanged redraws the ListView; assigning a new list to the field would leave
        // the adapter showing the old one.
        appAdapter = new AppAdapter(this, 0, appInfoToShowArrayList);
        listView.setAdapter(appAdapter);
        // Started only after the adapter is attached, because every progress update inserts into
        // appInfoToShowArrayList and notifies appAdapter.
        new AppLoader(this).execute();

        manage_app_active_text_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNotificationAccess();

            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int count = 0;
                // A tap toggles the row: a ticked row is unticked and removed from the running
                // service, and an unticked row is ticked and added to it.
                if (appInfoToShowArrayList.get(position).isSelected()) {
                    // NotificationService is consulted only on API 18 and up; otherwise, or when
                    // it is not running, only the stored list changes.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        if (NotificationService.isActive()) {

                            NotificationService.removeAppList(appInfoToShowArrayList.get(position));
                        }
                    }
                    appInfoToShowArrayList.get(position).setSelected(false);

                } else {
                    for (AppInfoToShow applicationInfoToShow : appInfoToShowArrayList) {
                        if (applicationInfoToShow.isSelected()) {
                            count++;
                        }
                    }
                    appInfoToShowArrayList.get(position).setSelected(true);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        if (NotificationService.isActive()) {

                            NotificationService.addAppList(appInfoToShowArrayList.get(position));
                        }
                    }
                }
                appAdapter.notifyDataSetChanged();
                // Every shown row's entry is replaced by its ticked state, so the stored list
                // mirrors the screen and keeps saved apps that are still loading.
                for (AppInfoToShow applicationInfoToShow : appInfoToShowArrayList) {
                    appInfoArrayList.remove(applicationInfoToShow.toApplicationInfo());
                    if (applicationInfoToShow.isSelected()) {
                        appInfoArrayList.add(applicationInfoToShow.toApplicationInfo());
                    }
                }
                // An empty selection is stored as null, which makes loadData skip parsing on the
                // next start.
                if (appInfoArrayList.isEmpty()) {
                    editor.putString("apps_list", null);
                    editor.commit();
                } else {
                    Log.d("TEST", "Save selected list: " + appInfoArrayList.size());

                    // The whole list replaces the previous JSON, and commit writes synchronously
                    // before the click handler returns.
                    Gson gson = new Gson();
                    String string = gson.toJson(appInfoArrayList);
                    editor.putString("apps_list", string);
                    editor.commit();
                }
            }
        });

    }

    @Override
    protected void onResume() {
        // The status label is recomputed on each resume, so returning from the system listener
        // settings shows the current service state.
        super.onResume();
        startAppAd.onResume();
        isEnabledNLS = isEnabled();
        logNLS("isEnabledNLS = " + isEnabledNLS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // ON and OFF follow NotificationService.isActive(), not the settings check above.
            if (!NotificationService.isActive()) {


                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    manage_app_active_text_title.setText(getString(R.string.tab_to_turn_on));
                    manage_app_active_text_status.setText("OFF");
                    manage_app_active_text_status.setBackgroundColor(getResources().getColor(R.color.status_off));


                }
            } else {

                manage_app_active_text_title.setText(getString(R.string.tab_to_turn_off));
                manage_app_active_text_status.setText("ON");
                manage_app_active_text_status.setBackgroundColor(getResources().getColor(R.color.status_on));

            }
        } else {
            // Below API 18 the status always reads OFF.
            manage_app_active_text_title.setText(getString(R.string.tab_to_turn_on));
            manage_app_active_text_status.setText("OFF");
            manage_app_active_text_status.setBackgroundColor(getResources().getColor(R.color.status_off));
        }
    }

    /**
     * Reports whether any enabled listener component belongs to this package. Example: a setting
     * of "a.b/.L:c.d/.M" splits into two names, and the method returns true only if
     * getPackageName() is "a.b" or "c.d". A null or empty setting, or entries that fail to
     * unflatten, lead to false.
     */
    private boolean isEnabled() {
        String pkgName = getPackageName();
        final String flat = Settings.Secure.getString(getContentResolver(), ENABLED_NOTIFICATION_LISTENERS);
        if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {
                final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                if (cn != null) {
                    if (TextUtils.equals(pkgName, cn.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Publishes one AppInfoToShow per resolved app, so rows appear one at a time while resolving
     * continues. doInBackground runs off the UI thread, and the progress callbacks run on it.
     */
    private class AppLoader extends AsyncTask<Void, AppInfoToShow, Void> {
        InstalledAppActivity installedAppActivity;

        public AppLoader(InstalledAppActivity installedAppActivity) {
            this.installedAppActivity = installedAppActivity;
        }

        @Override
        protected Void doInBackground(Void... params) {

            loadData();
            return null;
        }

        @Override
        protected void onProgressUpdate(AppInfoToShow... values) {
            super.onProgressUpdate(values);
            // Delegates to myprogress, which does the insertion.
            myprogress(values);


        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

        }

        /**
         * The saved list is loaded and pruned before any row is published, because myprogress
         * checks each new row against it to decide whether the row starts ticked.
         */
        private void loadData() {

            String string = sharedPreferences.getString("apps_list", null);
            if (string != null) {
                Gson gson = new Gson();
                // Replaces the empty list created in onCreate, so later row taps edit the loaded
                // selection.
                installedAppActivity.appInfoArrayList = gson.fromJson(string, new MyTypeToken().getType());
                Log.i("Saved App List Size", installedAppActivity.appInfoArrayList.size() + "");
                // The loop walks a copy, so removing from the real list during iteration cannot
                // throw ConcurrentModificationException.
                ArrayList<AppInfo> tempAppInfoArrayList = new ArrayList<>();
                tempAppInfoArrayList.addAll(installedAppActivity.appInfoArrayList);
                for (AppInfo app : tempAppInfoArrayList) {
                    if (!isAppInstalled(app.getPackageName()))
                        installedAppActivity.appInfoArrayList.remove(app);
                }
                // The pruned list is written back at once; if every saved app was uninstalled, the
                // key is cleared to null.
                if (installedAppActivity.appInfoArrayList.isEmpty()) {
                    installedAppActivity.editor.putString("apps_list", null);
                    installedAppActivity.editor.commit();
                } else {
                    Log.d("TEST", "Save selected list after check: " + installedAppActivity.appInfoArrayList.size());

                    String string2 = new Gson().toJson(installedAppActivity.appInfoArrayList);
                    installedAppActivity.editor.putString("apps_list", string2);
                    installedAppActivity.editor.commit();
                }
            }


            PackageManager pm = installedAppActivity.getApplicationContext().getPackageManager();
            ArrayList<ApplicationInfo> packages = new ArrayList<ApplicationInfo>();
            // Only activities with a launcher entry are listed, and each ResolveInfo becomes its
            // own row, so an app with two launcher activities shows twice.
            Intent main = new Intent(Intent.ACTION_MAIN, null);
            main.addCategory(Intent.CATEGORY_LAUNCHER);
            ArrayList<ResolveInfo> packages1 = (ArrayList<ResolveInfo>) installedAppActivity.getApplicationContext().getPackageManager().queryIntentActivities(
                    main, 0);
            for (ResolveInfo resolveInfo : packages1) {
                // Label and icon are loaded here on the background thread instead of in the
                // adapter.
                AppInfoToShow applicationInfoToShow = new AppInfoToShow(resolveInfo.loadLabel(pm).toString(), resolveInfo.activityInfo.packageName);
                applicationInfoToShow.setIcon(resolveInfo.loadIcon(pm));
                Log.i("appp name", resolveInfo.loadLabel(pm).toString());
                publishProgress(applicationInfoToShow);
            }
        }


        /**
         * Places one published row. Only the first value is read, which matches loadData
         * publishing one item per call.
         */
        protected void myprogress(AppInfoToShow... applicationInfoToShow1) {
            super.onProgressUpdate(applicationInfoToShow1);

            AppInfoToShow applicationInfoToShow = applicationInfoToShow1[0];


            for (int i = 0; i < appInfoArrayList.size(); i++) {
                Log.i("i", appInfoArrayList.get(i).getName());
            }
            // A saved app is ticked and placed at the end of the ticked block; any other app is
            // appended. Example: with rows [A✓, B✓, C, D], a saved E finds C unticked at index 2
            // and yields [A, B, E, C, D].
            if (installedAppActivity.appInfoArrayList.contains(applicationInfoToShow.toApplicationInfo())) {
                Log.i("applicationInfoToShow", applicationInfoToShow.getName());
                applicationInfoToShow.setSelected(true);
                // The first row goes straight to index 0.
                if (installedAppActivity.appInfoToShowArrayList.isEmpty()) {

                    installedAppActivity.appInfoToShowArrayList.add(0, applicationInfoToShow);
                } else {
                    int i = 0;
                    // The scan runs over a snapshot of the rows taken before the insertion.
                    ArrayList<AppInfoToShow> tempAppInfoToShowArrayList = new ArrayList<>();
                    tempAppInfoToShowArrayList.addAll(installedAppActivity.appInfoToShowArrayList);

                    // Insert selected apps before the first unselected one
                    for (i = 0; i < tempAppInfoToShowArrayList.size(); i++) {
                        if (!tempAppInfoToShowArrayList.get(i).isSelected()) {
                            installedAppActivity.appInfoToShowArrayList.add(i, applicationInfoToShow);
                            break;
                        }

                    }
                    // i reaches the size only when the loop ran to the end without finding an
                    // unticked row, e.g. [A✓, B✓] plus E gives [A, B, E].
                    if (i == tempAppInfoToShowArrayList.size()) {
                        installedAppActivity.appInfoToShowArrayList.add(applicationInfoToShow);


                    }
                }
            } else {
                installedAppActivity.appInfoToShowArrayList.add(applicationInfoToShow);
            }
            installedAppActivity.appAdapter.notifyDataSetChanged();
        }

        /**
         * The subclass keeps the full generic type ArrayList<AppInfo> at runtime, so Gson builds
         * AppInfo elements instead of generic maps.
         */
        class MyTypeToken extends TypeToken<ArrayList<AppInfo>> {
        }

    }

    /**
     * Checks any installed package, launchable or not; NameNotFoundException maps to false. It is
     * called from the loader's background thread.
     */
    private boolean isAppInstalled(String packageName) {
        PackageManager pm = getPackageManager();
        boolean app_installed = false;
        try {
            PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * OK opens the system listener-access screen through openNotificationAccess, and Cancel only
     * closes the dialog.
     */
    private void showConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Please enable NotificationMonitor access")
                .setTitle("Notification Access")
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setCancelable(true)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                openNotificationAccess();
                            }
                        })
                .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                            }
                        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Opens the system screen where the user grants or revokes notification listener access.
     */
    private void openNotificationAccess() {
        startActivity(new Intent(ACTION_NOTIFICATION_LISTENER_SETTINGS));
    }

    private void logNLS(Object object) {
        Log.i(TAG, TAG_PRE + object);
    }

    @Override
    protected void onPause() {
        super.onPause();
        startAppAd.onPause();
    }

    @Override
    public void onBackPressed() {
        // The ad SDK handles the back press before the activity finishes.
        startAppAd.onBackPressed();
        super.onBackPressed();
    }
}
