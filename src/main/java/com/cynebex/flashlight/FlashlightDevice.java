/*
 * Drives the camera flash as a torch through a process-wide singleton. Its synchronized
 * setFlashMode opens the camera lazily, starts a preview on an offscreen SurfaceTexture and sets
 * the flash mode. ON keeps the camera, the texture and a partial wake lock held between calls,
 * while OFF releases all three, so the next ON reopens them. If the camera can't be opened, it
 * broadcasts FLASHLIGHT_ABORT_CAMERA within this package so that FlashlightSwitch stops the
 * service.
 */
package com.cynebex.flashlight;

import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.PowerManager;

import com.cynebex.utils.Log;

public class FlashlightDevice {

	public static final int OFF = 0, ON = 1;

	private static FlashlightDevice sInstance;

	private PowerManager.WakeLock mWakeLock;

	private Context mContext;

	private Camera mCamera = null;
	private SurfaceTexture mSurfaceTexture = null;

	/**
	 * mContext is always null at this point, so the application context is stored; the wake lock
	 * keeps the CPU running while the torch is on.
	 */
	private FlashlightDevice(Context c) {
		if (mContext == null) {
			mContext = c.getApplicationContext();
		}
		PowerManager pm = (PowerManager) c.getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Flashlight");
	}

	public synchronized static FlashlightDevice instance(Context c) {
		if (sInstance == null) {
			sInstance = new FlashlightDevice(c.getApplicationContext());
		}
		return sInstance;
	}

	public synchronized void setFlashMode(int mode) {

		Log.debug("Mode: " + mode);

		if (mCamera == null) {
			try {
				mCamera = Camera.open();
			} catch (Exception e) {
				if (mContext != null) {
					Intent intent = new Intent(FlashlightSwitch.FLASHLIGHT_ABORT_CAMERA).setPackage(mContext.getPackageName());
					mContext.sendBroadcast(intent);
					return;
				}
			}
		}

		// Any mode other than OFF, including values besides ON, takes the torch-on branch.
		if (mode == OFF && mCamera != null) {

			Camera.Parameters p = mCamera.getParameters();
			p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			mCamera.setParameters(p);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
			if (mSurfaceTexture != null) {
				mSurfaceTexture.release();
				mSurfaceTexture = null;
			}
			if (mWakeLock.isHeld()) {
				mWakeLock.release();
			}

		} else {

			if (mSurfaceTexture == null) {
				try {
					// The SurfaceTexture gives the preview a target, so startPreview can run
					// without a visible view.
					mSurfaceTexture = new SurfaceTexture(0);
					mCamera.setPreviewTexture(mSurfaceTexture);
					mCamera.startPreview();
				} catch (Exception e) {
					Log.debug("Exception starting camera preview");
				}
			}

			if (mCamera != null) {
				Camera.Parameters p = mCamera.getParameters();
				p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				mCamera.setParameters(p);
				if (!mWakeLock.isHeld()) {
					mWakeLock.acquire();
				}
			} else {
				Log.debug("NullPointerException getting camera parameters");
			}
		}
	}
}
