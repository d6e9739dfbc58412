/*
 * Chooses a folder for cached image files, a subfolder of external storage when it is mounted and
 * the app's cache dir otherwise, and maps each URL to a file there named by the URL's hash code.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public final class CacheDirectory {

    private File directory;

    public CacheDirectory(Context context) {
        try {
            if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                directory = new File(Environment.getExternalStorageDirectory(), "AppRadio");
            } else {
                directory = context.getCacheDir();
            }
            if(!directory.exists()) {
                directory.mkdirs();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public final File fileFor(String url) {
        File f = null;
        try {
            // URLs with equal hash codes share one file; a null url throws, is caught, and null is
            // returned.
            String filename = String.valueOf(url.hashCode());
            f = new File(directory, filename);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return f;
    }
}
