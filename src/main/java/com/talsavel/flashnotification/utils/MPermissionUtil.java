/*
 * Asks for one runtime permission and reports the outcome through an MPermissionResult callback,
 * using a shared instance whose static context is set by with. On Android M and later,
 * grantPermission answers at once if the permission is held, else requests it, which needs the
 * context to be an Activity. The Activity must forward its onRequestPermissionsResult here so the
 * stored callback gets the answer. Earlier versions always report granted.
 */
package com.talsavel.flashnotification.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class MPermissionUtil {
	// permission
	public final String WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";

	private static final int MY_PERMISSIONS_REQUEST = 11;
	public static MPermissionUtil mPermissionUtil;
	static Context mContext;

	MPermissionResult permissionResult;
	String currPermission;

	public static MPermissionUtil with(Context context) {
		if (mPermissionUtil == null)
			mPermissionUtil = new MPermissionUtil();
		mContext = context;
		return mPermissionUtil;
	}

	private MPermissionUtil() {

	}

	public void grantPermission(String permision, MPermissionResult mPermissionResult) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

			permissionResult = mPermissionResult;
			currPermission = permision;

			if (ContextCompat.checkSelfPermission(mContext,
					currPermission) != PackageManager.PERMISSION_GRANTED) {

				ActivityCompat
						.requestPermissions(((Activity) mContext),
								new String[] { currPermission },
								MY_PERMISSIONS_REQUEST);
			} else {
				mPermissionResult.onGrantPermision(true);
			}

		} else {

			mPermissionResult.onGrantPermision(true);
		}
	}

	/**
	 * Only request code 11 is handled, and only the first grant result is read, matching the
	 * single permission requested.
	 */
	public void onRequestPermissionsResult(int requestCode, String permissions[],
			int[] grantResults) {

		switch (requestCode) {
			case MY_PERMISSIONS_REQUEST: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					permissionResult.onGrantPermision(true);
				} else {

					permissionResult.onGrantPermision(false);
				}

				return;
			}
		}
	}

	public interface MPermissionResult {
		public void onGrantPermision(boolean isGrant);
	}
}
