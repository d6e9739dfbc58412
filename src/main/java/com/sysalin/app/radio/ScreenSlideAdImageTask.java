package com.sysalin.app.radio;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import unnamed.Utils;

/**
 * Downloads the partner ad image off the UI thread and shows it in the image slot.
 */
final class ScreenSlideAdImageTask extends AsyncTask<Void, Void, Void>
{

    final ScreenSlideActivity activity;

    @Override
    protected final Void doInBackground(Void... params)
    {
        bmp = Utils.loadBitmap(url);
        return null;
    }

    @Override
    protected final void onPostExecute(Void result)
    {
        // The slot is shown even if the download returned null; a bundled drawable is used then.
        activity.showAdMode(3);
        if(bmp != null)
        {
            activity.adView_image.setImageBitmap(bmp);
            return;
        } else
        {
            activity.adView_image.setImageResource(R.drawable.bg_player_media_1);
            return;
        }
    }

    ScreenSlideAdImageTask(ScreenSlideActivity activity, String url)
    {
        super();
        this.activity = activity;
        bmp = null;
        this.url = url;
    }

    private Bitmap bmp;
    private final String url;
}
