/*
 * Sets up process-wide services when the app starts, and keeps a sound pool and a first-login flag
 * for the activities. onCreate initialises the camera manager, the database helper, the Weaver
 * service, the data service's persistence and the image loader. It then loads two sounds and
 * stores their ids in public static fields, which callers pass to playSound.
 */
package com.rentevel.ydt;

import android.app.Application;
import android.location.Location;
import android.location.LocationListener;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;

import com.rentevel.framework.a.api.WeaverService;
import com.rentevel.framework.b.data.DataService;
import com.rentevel.framework.common.Log;
import com.rentevel.ydt.common.CameraManager;
import com.rentevel.ydt.common.DatabaseHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class YdtApplication extends Application implements LocationListener {

	private boolean mIsFirstLogin = false;

	/**
	 * Zero until onCreate stores the ids returned by SoundPool.load.
	 */
	public static int SOUND_ID_RESULT = 0;
	public static int SOUND_ID_COUNT_DOWN = 0;

	private SoundPool mSoundPool;

	public YdtApplication() {
		
		// Up to 10 streams play at once, on the system stream. The pool is created in the
		// constructor, so it already exists when onCreate loads sounds into it.
		mSoundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 0);
	}

	@Override
	public void onCreate() {
		Log.e("JPA", "Application onCreate~");

		CameraManager.init();

		super.onCreate();
		
		DatabaseHelper.init(this);

		WeaverService.getInstance().init(this);

		// Must follow DatabaseHelper.init, because it reads the helper's instance.
		DataService.getInstance().setPersistentHelper(DatabaseHelper.getInstance());

		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		
		// SoundPool loads asynchronously, so a play call made right after start-up can be silent
		// until loading finishes.
		SOUND_ID_RESULT = mSoundPool.load(this, R.raw.result, 1);
		SOUND_ID_COUNT_DOWN = mSoundPool.load(this, R.raw.heart, 1);
	}

	/**
	 * The location callbacks do nothing.
	 */
	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	public boolean isFirstLogin() {
		return mIsFirstLogin;
	}

	public void setFirstLogin(boolean isFirstLogin) {
		mIsFirstLogin = isFirstLogin;
	}
	
	public void playSound(int soundId) {
		// Plays at full volume on both channels, priority 0, no loop, at rate 1.0.
		mSoundPool.play(soundId, 1.0f, 1.0f, 0, 0, 1.0f);
	}
}
