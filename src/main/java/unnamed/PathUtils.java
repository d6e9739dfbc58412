package unnamed;

import android.net.Uri;

/**
 * The Class PathUtils.
 */
public final class PathUtils{
    /**
     * Gets the path2.
     *
     * @param uri the uri
     * @return the path2
     */
    public static String getPath2(String uri) {
      DebugLog.logDebug("FileUtils#getPath(%s)", uri);
      if(uri == null || uri.trim().equals(""))
        return null;
      if(uri.startsWith("file://") && uri.length() > "file://".length()){
        return Uri.decode(uri.substring("file://".length()));
      }else{
        return Uri.decode(uri);
      }
    }
}
