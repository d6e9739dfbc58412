package com.sysalin.app.radio;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import unnamed.Utils;

/**
 * Downloads the partner ad image off the UI thread and shows it in the image slot.
 */
final class Update$3 extends AsyncTask
{

    final Update this$0;

    @Override
    protected final Object doInBackground(Object aobj[])
    {
        bitmap = Utils.loadBitmap(imageUrl);
        return null;
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        // The slot is shown even if the download returned null; a bundled drawable fills it then.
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

    Update$3(Update update1, String s)
    {
        super();
        this$0 = update1;
        bitmap = null;
        imageUrl = s;
    }

    private Bitmap bitmap;
    private final String imageUrl;
}
