/*
 * Shows remote images in ImageViews. Each display call sets the placeholder, records the URL the
 * view now wants, then shows a bitmap from the memory cache or queues a PhotosLoader on a pool of
 * five threads. The loader takes the image from the file cache or downloads it, decodes a
 * downscaled bitmap, stores it in memory and posts a BitmapDisplayer to the handler. Both check
 * imageViewReused, so a view recycled for another URL does not get a stale image. placeholderRes
 * is one field for all loads, so the latest display call decides what a failed load shows.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import com.sysalin.app.radio.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ImageLoader {

    ExecutorService executor;
    /**
     * Bound to the Looper of the thread that builds this loader, so BitmapDisplayer runs there;
     * the loader has to be built on the UI thread for the views to be touched safely.
     */
    Handler handler = new Handler();
    CacheDirectory fileCache;
    MemoryCache memoryCache = new MemoryCache();
    /**
     * Weak keys let views that are gone drop out; the synchronized wrapper is needed because
     * worker threads read it.
     */
    private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap());
    int placeholderRes = R.drawable.icon_default;

    public ImageLoader(Context context) {
        this.fileCache = new CacheDirectory(context);
        this.executor = Executors.newFixedThreadPool(5);
    }

    public final void display(String url, ImageView imageView) {
        this.placeholderRes = R.drawable.bg_player_media_1;
        try {
            // Recorded before any lookup, so a load still running for this view's old URL sees the
            // change and is dropped.
            this.imageViews.put(imageView, url);
            Bitmap bitmap = this.memoryCache.get(url);
            if(bitmap != null) {
                imageView.setImageBitmap(bitmap);
            } else {
                queuePhoto(url, imageView);
                imageView.setImageResource(this.placeholderRes);
            }
        } catch(Exception ex) {
            // empty
        }
    }
    
    public final void displayWithDefault(String url, ImageView imageView) {
        this.placeholderRes = R.drawable.icon_default;
        try {
            this.imageViews.put(imageView, url);
            Bitmap bitmap = this.memoryCache.get(url);
            if(bitmap != null) {
                imageView.setImageBitmap(bitmap);
            } else {
                queuePhoto(url, imageView);
                imageView.setImageResource(this.placeholderRes);
            }
        } catch(Exception ex) {
            // empty
        }
    }

    private void queuePhoto(String url, ImageView imageView) {
        try {
            PhotoToLoad p = new PhotoToLoad(url, imageView);
            this.executor.submit(new PhotosLoader(p));
        } catch(Exception ex) {
            // empty
        }
    }

    private Bitmap getBitmap(String url) {
        Bitmap b = null;
        // The cached file is decoded first; a missing file makes decodeFile return null, which
        // means download.
        File f = this.fileCache.fileFor(url);
        Bitmap bitmap = decodeFile(f);
        if(bitmap != null) {
            b = bitmap;
        } else {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                // Connect and read each time out after 30 seconds; a timeout lands in the catch
                // below.
                conn.setConnectTimeout(30000);
                conn.setReadTimeout(30000);
                conn.setInstanceFollowRedirects(true);
                InputStream is = conn.getInputStream();
                // The file and the connection are closed on every path, a failed copy too.
                try (OutputStream os = new FileOutputStream(f)) {
                    StreamUtils.copyStream(is, os);
                } finally {
                    conn.disconnect();
                }
                // Decoding the written file gives downloads the same downscaling as cache hits.
                Bitmap bmp = decodeFile(f);
                b = bmp;
            } catch (Throwable ex) {
                ex.printStackTrace();
                f.delete(); // a cut-off file is not kept as the cached image
                // On OutOfMemoryError the memory cache is emptied to free its bitmaps, and null is
                // returned.
                if(ex instanceof OutOfMemoryError) {
                    this.memoryCache.clear();
                }
            }
        }
        return b;
    }

    private static Bitmap decodeFile(File f) {
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            // Bounds-only pass: reads width and height without allocating pixels.
            o.inJustDecodeBounds = true;
            FileInputStream stream1 = new FileInputStream(f);
            BitmapFactory.decodeStream(stream1, null, o);
            stream1.close();
            int scale = 1;
            int REQUIRED_SIZE = 70;
            int width_tmp = o.outWidth;
            int height_tmp = o.outHeight;
            // Halves while both sides stay at least 70 after halving. For 400x300: 200x150 at
            // scale 2, 100x75 at scale 4, then 50 is under 70, so inSampleSize is 4.
            while(true) {
                if(width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE) {
                    break;
                }
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            FileInputStream stream2 = new FileInputStream(f);
            Bitmap bitmap = BitmapFactory.decodeStream(stream2, null, o2);
            stream2.close();
            return bitmap;
        } catch(FileNotFoundException e) {
            // empty
        } catch(IOException e) {
            e.printStackTrace();
        }
        // A file not found, the normal cache miss, returns null without a trace.
        return null;
    }

    final boolean imageViewReused(PhotoToLoad photoToLoad) {
        boolean result;
        String tag = this.imageViews.get(photoToLoad.imageView);
        // Reused means the view has no recorded URL or a different one than this load's.
        if(tag != null && tag.equals(photoToLoad.url)) {
            result = false;
        } else {
            result = true;
        }
        return result;
    }

    private final class PhotoToLoad {
        public ImageView imageView;
        public String url;

        public PhotoToLoad(String url, ImageView imageView) {
            this.url = url;
            this.imageView = imageView;
        }
    }

    final class BitmapDisplayer implements Runnable {
        Bitmap bitmap;
        PhotoToLoad photo;

        public BitmapDisplayer(Bitmap bitmapToUse, PhotoToLoad photoToLoad) {
            this.bitmap = bitmapToUse;
            this.photo = photoToLoad;
        }

        @Override
        public final void run() {
            if(!imageViewReused(this.photo)) {
                if(this.bitmap != null) {
                    this.photo.imageView.setImageBitmap(this.bitmap);
                } else {
                    // A failed load leaves the placeholder from the latest display call.
                    this.photo.imageView.setImageResource(placeholderRes);
                }
            }
        }
    }

    final class PhotosLoader implements Runnable {
        PhotoToLoad photoToLoad;

        PhotosLoader(PhotoToLoad photoToLoad) {
            this.photoToLoad = photoToLoad;
        }

        @Override
        public final void run() {
            try {
                // Skips the download when the view already wants another URL.
                if(!imageViewReused(this.photoToLoad)) {
                    Bitmap bmp = getBitmap(this.photoToLoad.url);
                    // A failed load stores null; get then returns null, so the next display queues
                    // the URL again.
                    memoryCache.put(this.photoToLoad.url, bmp);
                    // Checked again because the download may take seconds, in which time the view
                    // can be reused.
                    if(!imageViewReused(this.photoToLoad)) {
                        BitmapDisplayer bd = new BitmapDisplayer(bmp, this.photoToLoad);
                        handler.post(bd);
                    }
                }
            } catch(Throwable th) {
                th.printStackTrace();
            }
        }
    }
}
