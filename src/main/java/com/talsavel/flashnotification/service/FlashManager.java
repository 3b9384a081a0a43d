/*
 * Drives the camera torch in on/off cycles on whatever thread calls run, using one shared instance
 * whose on length, off length and repeat count are set through getInstance. run opens the camera
 * and starts its preview, toggles the torch with turnOnFlash and turnOffFlash, then stops the
 * preview and releases the camera. The volatile stopped flag is shared between threads: run clears
 * it on entry and sets it on exit, and stop sets it so a running loop ends after its current
 * cycle.
 */
package com.talsavel.flashnotification.service;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.os.SystemClock;

import com.talsavel.flashnotification.utils.Logcat;

import java.io.IOException;

public class FlashManager implements Runnable {

	public static FlashManager instance;
	
	private Camera camera;
	private Camera.Parameters cameraParameters;
	/**
	 * Tracks the torch state last applied, so turnOnFlash and turnOffFlash skip redundant
	 * setParameters calls.
	 */
	private boolean flashOn = false;
	private volatile boolean stopped = true;
	public volatile boolean done = true;

	private int time_on = 200;
	private int time_off = 200;
	private int repeat = 0;

	private boolean normalMode;
	private int normalModeCount;

	
	public int getTime_on() {
		return time_on;
	}

	public void setTime_on(int time_on) {
		this.time_on = time_on;
	}

	public int getTime_off() {
		return time_off;
	}

	public void setTime_off(int time_off) {
		this.time_off = time_off;
	}

	public int getRepeat() {
		return repeat;
	}

	public void setRepeat(int repeat) {
		this.repeat = repeat;
	}

	public boolean isNormalMode() {
		return normalMode;
	}

	public void setNormalMode(boolean normalMode) {
		this.normalMode = normalMode;
	}

	public void increaseCoundNormalMode() {
		normalModeCount++;
	}

	public int getCountNormalMode() {
		return normalModeCount;
	}

	/**
	 * Reuses the shared instance and overwrites its timing and mode on every call, so the latest
	 * caller's values apply to the next run.
	 */
	public static FlashManager getInstance(int timeOn, int timeOff, int repeat, boolean normalMode) {
		if (instance == null) {
			instance = new FlashManager();
		}
		instance.setNormalMode(normalMode);
		instance.setTime_on(timeOn);
		instance.setTime_off(timeOff);
		instance.setRepeat(repeat);
		return instance;
	}

	public static FlashManager getInstance() {
		if (instance == null) {
			instance = new FlashManager();
		}
		return instance;
	}

	/**
	 * These 500 ms values replace the 200 ms field initializers, because the constructor runs
	 * after them.
	 */
	private FlashManager() {
		time_on = 500;
		time_off = 500;
		repeat = 0;
	}
	
	@Override
	public void run() {
		// The check-and-set is synchronized so only one caller enters the loop; a second run while
		// one is active returns at once.
		synchronized (this) {
			if (stopped) {
				stopped = false;
			} else {
				return;
			}
		}
		Logcat.log("Flash run: on " + time_on + " off " + time_off + " repeat " + repeat);
		openCamera();
		// Zero means flash until stop; otherwise, for example, repeat 3 with 200/200 ms gives
		// three cycles taking about 1200 ms in total.
		if (repeat == 0) {
			while (!stopped) {
				turnOnFlash();
				SystemClock.sleep(time_on);
				turnOffFlash();
				SystemClock.sleep(time_off);
			}
		} else {
			for (int i = 0; i < repeat; i++) {
				if (stopped) {
					break;
				}
				turnOnFlash();
				SystemClock.sleep(time_on);
				turnOffFlash();
				SystemClock.sleep(time_off);
			}
		}

		turnOffFlash();

		if (camera != null) {
			try {
				camera.stopPreview();
			} catch (RuntimeException e) {
			}
			try {
				camera.release();
				camera = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Marks the manager idle again, so a finished finite run lets a later run start without
		// stop being called.
		stopped = true;
	}

	/**
	 * Flash on
	 */
	public void turnOnFlash() {
		if (!flashOn) {
			if (camera != null && cameraParameters != null) {
				try {
					cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
					camera.setParameters(cameraParameters);
					// Set only after setParameters succeeds, so a failed call leaves the state off
					// and the next cycle tries again.
					flashOn = true;
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			} else {
				Logcat.log("camera on == null");
			}
		}
	}

	/**
	 * Flash off
	 */
	public void turnOffFlash() {
		if (flashOn) {
			if (camera != null && cameraParameters != null) {
				try {
					cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					camera.setParameters(cameraParameters);
					flashOn = false;
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			} else {
				Logcat.log("camera off == null");
			}
		}
	}

	/**
	 * Init camera
	 */
	private void openCamera() {
		Logcat.log("Get camera");
		// Releases a leftover handle first, so only one camera object is held.
		if (camera != null) {
			try {
				camera.release();
				camera = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (camera == null) {
			try {
				camera = Camera.open();
				cameraParameters = camera.getParameters();
				
				// Nexus devices get a dummy preview texture before the preview starts
				if (Build.MODEL.contains("Nexus")) {
					try {
						camera.setPreviewTexture(new SurfaceTexture(0));
					} catch (IOException e) {
					}
				}
				
				camera.startPreview();
			} catch (RuntimeException e) {
				// If opening fails, camera may stay null and the turn methods then only log.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Only raises the flag; the running thread turns the torch off and releases the camera itself
	 * once its current cycle ends, up to time_on plus time_off later.
	 */
	public void stop() {
		Logcat.log("Flash stop");
		stopped = true;
		normalModeCount = 0;
	}

	public boolean isRunning() {
		return !stopped;
	}
}
