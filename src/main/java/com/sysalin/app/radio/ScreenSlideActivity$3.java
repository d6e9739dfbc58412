package com.sysalin.app.radio;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import unnamed.Utils;

/**
 * Downloads the partner ad image off the UI thread and shows it in the image slot.
 */
final class ScreenSlideActivity$3 extends AsyncTask
{

    final ScreenSlideActivity this$0;

    @Override
    protected final Object doInBackground(Object aobj[])
    {
        bmp = Utils.loadBitmap(url);
        return null;
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        // The slot is shown even if the download returned null; a bundled drawable is used then.
        this$0.showAdMode(3);
        if(bmp != null)
        {
            this$0.adView_image.setImageBitmap(bmp);
            return;
        } else
        {
            this$0.adView_image.setImageResource(R.drawable.bg_player_media_1);
            return;
        }
    }

    ScreenSlideActivity$3(ScreenSlideActivity activity, String s)
    {
        super();
        this$0 = activity;
        bmp = null;
        url = s;
    }

    private Bitmap bmp;
    private final String url;
}
