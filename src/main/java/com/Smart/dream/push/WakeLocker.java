package com.Smart.dream.push;

import android.content.Context;
import android.os.PowerManager;

/**
 * One partial wake lock for the whole app, held while an incoming message is handled.
 */
public abstract class WakeLocker {

	private static PowerManager.WakeLock wakeLock;

	/**
	 * Releases a lock still held from an earlier call, then takes a new one.
	 */
	public static void acquire(Context context) {
		release();

		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "dream:WakeLock");
		wakeLock.acquire();
	}

	/**
	 * Does nothing when no lock is held.
	 */
	public static void release() {
		if (wakeLock != null && wakeLock.isHeld())
			wakeLock.release();
		wakeLock = null;
	}
}
