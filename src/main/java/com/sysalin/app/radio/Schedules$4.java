package com.sysalin.app.radio;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import unnamed.Utils;

/**
 * Downloads the partner ad image off the UI thread and shows it in the image slot.
 */
final class Schedules$4 extends AsyncTask
{

    final Schedules this$0;

    @Override
    protected final Object doInBackground(Object aobj[])
    {
        bitmap = Utils.loadBitmap(imageUrl);
        return null;
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        // The image slot is shown even when the download returned null; in that case a bundled
        // drawable fills it.
        this$0.showAdMode(3);
        if(bitmap != null)
        {
            this$0.adView_image.setImageBitmap(bitmap);
            return;
        } else
        {
            this$0.adView_image.setImageResource(R.drawable.bg_player_media_1);
            return;
        }
    }

    Schedules$4(Schedules schedules1, String s)
    {
        super();
        this$0 = schedules1;
        bitmap = null;
        imageUrl = s;
    }

    private Bitmap bitmap;
    private final String imageUrl;
}
