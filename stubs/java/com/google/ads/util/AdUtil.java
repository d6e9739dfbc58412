// Stand-in for the ad library's AdUtil: the device SDK level, and the headers an ad request carries.
package com.google.ads.util;

import android.content.Context;
import android.os.Build;

import java.net.HttpURLConnection;

public final class AdUtil {
	/** The device SDK level. Not final, so a test can pretend to be another level. */
	public static int a = Build.VERSION.SDK_INT;

	private AdUtil() {
	}

	/** Sets the User-Agent: Android release, device model and, given a context, the app's package. */
	public static void a(HttpURLConnection conn, Context context) {
		String userAgent = "Android/" + Build.VERSION.RELEASE + " (" + Build.MODEL + ")";
		if (context != null) {
			userAgent += " " + context.getPackageName();
		}
		conn.setRequestProperty("User-Agent", userAgent);
	}
}
