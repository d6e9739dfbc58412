// Stand-in for the ad library's obfuscated ad class: an ad with no content of its own.
package com.google.ads;

import android.content.Context;

public class d {
	public d() {
	}

	/** The ad to hold for the given ad and context: the ad itself. */
	public static d a(d ad, Context context) {
		return ad;
	}
}
