/*
 * Fetches the banner image for ChannelScreen on a worker thread, then on the UI thread switches
 * that screen to image-ad mode and shows the bitmap or a bundled drawable.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.sysalin.app.radio.R;

final class ChannelAdImageTask extends AsyncTask {
    private Bitmap bitmap = null;
    private final String url;
    final ChannelScreen screen;

    ChannelAdImageTask(ChannelScreen screen, String imageLink) {
        super();
        this.screen = screen;
        url = imageLink;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        bitmap = Utils.loadBitmap(url);
        return null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        // Image mode is set even after a failed load, so the fallback drawable shows instead.
        screen.showAdMode(3);
        if (bitmap != null) {
            screen.adImageView.setImageBitmap(bitmap);
        } else {
            screen.adImageView.setImageResource(R.drawable.bg_player_media_1);
        }
    }

}
