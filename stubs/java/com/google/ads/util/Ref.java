// Stand-in for the holders that the ad library's obfuscated fields (an.b, am.c, am.a.h, ...)
// are: one settable value, read with a().
package com.google.ads.util;

public final class Ref<T> {
	private volatile T value;

	public Ref(T value) {
		this.value = value;
	}

	public T a() {
		return value;
	}

	public void set(T value) {
		this.value = value;
	}
}
