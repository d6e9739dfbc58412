// Stand-in for the ad library's obfuscated class ag, of which only the enum a is used.
package com.google.ads;

public final class ag {
	private ag() {
	}

	/** Outcome of a remote call. Callers report the ordinals, so the order matters. */
	public enum a {
		SUCCESS,
		FAILURE,
		TIMEOUT
	}
}
