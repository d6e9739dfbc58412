// Stand-in for the ad library's obfuscated process-wide ad manager: the configuration and a
// handler on the main looper.
package com.google.ads;

import android.os.Handler;
import android.os.Looper;

import com.google.ads.util.Ref;

public final class am {
	/** The ad configuration. */
	public static final class a {
		/** SDK level below which the web view gets the legacy settings. */
		public final Ref<Integer> c = new Ref<Integer>(11);
		/** Where bad ads are reported; the default host does not resolve, a test sets its own. */
		public final Ref<String> h = new Ref<String>("https://badad.invalid/report");
	}

	private static am instance;

	public final Ref<a> b = new Ref<a>(new a());
	public final Ref<Handler> c = new Ref<Handler>(new Handler(Looper.getMainLooper()));

	private am() {
	}

	public static synchronized am a() {
		if (instance == null) {
			instance = new am();
		}
		return instance;
	}
}
