// Stand-in for the Vitamio player library's start-up check, which no registry here serves:
// the stand-in player hands on to android.media.MediaPlayer, so that is the library checked for.
package io.vov.vitamio;

import android.app.Activity;

public final class LibsChecker {
	private LibsChecker() {
	}

	/** True when android.media.MediaPlayer, which the stand-in player needs, can be loaded. */
	public static boolean checkVitamioLibs(Activity activity) {
		try {
			Class.forName("android.media.MediaPlayer", false, LibsChecker.class.getClassLoader());
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		} catch (LinkageError e) {
			return false;
		}
	}
}
