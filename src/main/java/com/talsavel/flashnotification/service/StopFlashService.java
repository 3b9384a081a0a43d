/*
 * A started service that stops the flash of FlashManager's shared instance and then stops itself
 * straight away. onBind returns null, so it can't be bound. START_NOT_STICKY keeps the system from
 * restarting it after it is killed.
 */
package com.talsavel.flashnotification.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stops the running flash when started, then stops itself.
 */
public class StopFlashService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		FlashManager.getInstance().stop();
		stopSelf();
		return START_NOT_STICKY;
	}
}
