package unnamed;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public final class PhoneUtils {

    /**
     * The device id that identifies this phone to the backend. Where the system does not give it
     * out, the Android id takes its place.
     */
    public static String getIMEICode(Context context) {
        String id = null;
        try {
            id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (id == null) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return id;
    }
}
