/*
 * Pairs a URL with raw image bytes and decodes them on demand. decodeBitmap returns null when no
 * bytes are set, and BitmapFactory also returns null for bytes it cannot decode.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class CachedImage {
    private String url = "";
    private byte[] data = null;

    public final String getUrl() {
        return this.url;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public final Bitmap decodeBitmap() {
        if (this.data == null) {
            return null;
        }
        return BitmapFactory.decodeByteArray(this.data, 0, this.data.length);
    }

    public final byte[] getData() {
        return this.data;
    }

    public final void setData(byte[] data) {
        this.data = data;
    }
}
