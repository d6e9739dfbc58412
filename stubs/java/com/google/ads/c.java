// Stand-in for the ad library's obfuscated ad listener type.
package com.google.ads;

import android.content.Context;

public interface c {
	/** Whether the listener is ready to take an ad in the given context. */
	boolean b(Context context);
}
