package com.welrevan.QuranAmharicMP3Translation;

import android.os.Environment;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * Checks on the device's state that need no Context.
 */
public final class NetworkUtil {
	private NetworkUtil() {
	}

	/**
	 * True when a network interface other than loopback is up.
	 */
	public static boolean isOnline() {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces != null && interfaces.hasMoreElements()) {
				NetworkInterface networkInterface = interfaces.nextElement();
				if (networkInterface.isUp() && !networkInterface.isLoopback()) {
					return true;
				}
			}
		} catch (SocketException e) {
			return false;
		}
		return false;
	}

	/**
	 * True when external storage, where the audio cache lives, is mounted writable.
	 */
	public static boolean isStorageAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
