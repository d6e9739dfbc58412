package unnamed;

import android.content.Context;

/**
 * The Class AppVersion.
 */
public final class AppVersion {
    /** Gets the version code of the installed package.
     * @param context the context
     * @return the version code, or 0 if it cannot be read
     */
	
	public static int getVersionCode(Context context) {
        // Any failure leaves the default of 0, so callers cannot tell a failed lookup from a real
        // version code of 0.
        int versionCode = 0;
        try {
  			versionCode = context.getPackageManager().getPackageInfo(context.getApplicationInfo().packageName, 0).versionCode;
  		} catch (Exception e) {}
        return versionCode;
    }
}
