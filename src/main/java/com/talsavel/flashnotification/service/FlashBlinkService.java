package com.talsavel.flashnotification.service;

import android.app.Service;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;

/**
 * Started as soon as the service is created and runs until onDestroy. Every pass opens and
 * releases the camera itself, so the static camera is null between passes.
 */
public class FlashBlinkService extends Service {
	private static Camera camera = null;

	private Handler handler = new Handler();

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		startFlashBlink();
	}

	public void startFlashBlink() {
		// The first pass runs right away on the caller's thread (onCreate, the main thread).
		flashBlinkRunnable.run();
	}

	public void stopFlashBlink() {
		handler.removeCallbacks(flashBlinkRunnable);
		stopCamera(camera);
	}

	Runnable flashBlinkRunnable = new Runnable() {
		@Override
		public void run() {
			// Each pass opens, sets torch mode, starts the preview for 200 ms and stops it, then
			// releases, so the camera is never held across passes.
			camera = Camera.open();
			Camera.Parameters param;
			param = camera.getParameters();
			param.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			camera.setParameters(param);
			camera.startPreview();
			SystemClock.sleep(200);
			camera.stopPreview();
			camera.release();
			camera = null;
			// Reposts itself 200 ms later, so passes repeat on the main thread until
			// removeCallbacks stops them.
			handler.postDelayed(flashBlinkRunnable, 200);
		}
	};

	private void stopCamera(Camera camera) {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopFlashBlink();
		handler.removeCallbacks(flashBlinkRunnable);
		stopCamera(camera);
	}
}
