// Stand-in for the ad library's obfuscated logger: the callers pass no message, so there is
// nothing to log and each level does nothing.
package com.google.ads.util;

public final class c {
	private c() {
	}

	public static void a() {
	}

	public static void c() {
	}

	public static void d() {
	}

	public static void g() {
	}
}
