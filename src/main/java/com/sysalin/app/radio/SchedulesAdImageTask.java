package com.sysalin.app.radio;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import unnamed.Utils;

/**
 * Downloads the partner ad image off the UI thread and shows it in the image slot.
 */
final class SchedulesAdImageTask extends AsyncTask<Void, Void, Void>
{

    final Schedules activity;

    @Override
    protected final Void doInBackground(Void... params)
    {
        bitmap = Utils.loadBitmap(imageUrl);
        return null;
    }

    @Override
    protected final void onPostExecute(Void result)
    {
        // The image slot is shown even when the download returned null; in that case a bundled
        // drawable fills it.
        activity.showAdMode(3);
        if(bitmap != null)
        {
            activity.adView_image.setImageBitmap(bitmap);
            return;
        } else
        {
            activity.adView_image.setImageResource(R.drawable.bg_player_media_1);
            return;
        }
    }

    SchedulesAdImageTask(Schedules activity, String imageUrl)
    {
        super();
        this.activity = activity;
        bitmap = null;
        this.imageUrl = imageUrl;
    }

    private Bitmap bitmap;
    private final String imageUrl;
}
