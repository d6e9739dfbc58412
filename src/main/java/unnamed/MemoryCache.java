/*
 * Holds decoded bitmaps by key in an access-ordered map and keeps a running total of their bytes,
 * evicting least recently used entries once the total passes a quarter of the maximum heap.
 */
package unnamed;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class MemoryCache {

    /**
     * Access order moves each read entry to the end, so iteration starts at the least recently
     * used.
     */
    private Map<String, Bitmap> cache = Collections.synchronizedMap(new LinkedHashMap(10, 1.5f, true));
    private long currentSize = 0;
    private long maxSize = 1000000;

    public MemoryCache() {
        // Replaces the starting limit; a 64 MB heap gives a budget of 16 MB.
        this.maxSize = Runtime.getRuntime().maxMemory() / 4;
    }

    public final Bitmap get(String id) {
        Bitmap bitmap = null;
        try {
            if(!this.cache.containsKey(id)) {
                bitmap = null;
            } else {
                bitmap = this.cache.get(id);
            }
        } catch(NullPointerException ex) {
            ex.printStackTrace();
        }
        return bitmap;
    }

    public final void put(String id, Bitmap bitmap) {
        try {
            if(this.cache.containsKey(id)) {
                // Subtracting the replaced bitmap keeps the total from counting one key twice.
                this.currentSize -= sizeOf(this.cache.get(id));
            }
            this.cache.put(id, bitmap);
            this.currentSize += sizeOf(bitmap);
            if(this.currentSize > this.maxSize) {
                try {
                    Iterator<Map.Entry<String, Bitmap>> iter = this.cache.entrySet().iterator();
                    // Removes from the oldest until the total fits; the newest entry is last, so a
                    // bitmap larger than the whole budget empties the cache, itself included.
                    while(iter.hasNext()) {
                        Map.Entry<String, Bitmap> entry = iter.next();
                        this.currentSize -= sizeOf(entry.getValue());
                        iter.remove();
                        if(this.currentSize <= this.maxSize) {
                            break;
                        }
                    }
                } catch(Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch(Throwable th) {
            th.printStackTrace();
        }
    }

    public final void clear() {
        try {
            this.cache.clear();
            this.currentSize = 0;
        } catch(NullPointerException ne) {
            ne.printStackTrace();
        }
    }

    private static long sizeOf(Bitmap bitmap) {
        long result;
        if(bitmap == null) {
            result = 0L;
        } else {
            // Bytes per row times rows: 100 by 75 at 4 bytes per pixel is 400 times 75, so 30,000
            // bytes.
            result = bitmap.getRowBytes() * bitmap.getHeight();
        }
        return result;
    }
}
