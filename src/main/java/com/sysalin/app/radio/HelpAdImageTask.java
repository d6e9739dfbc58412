/*
 * Calls Utils.loadBitmap with the ADS_IMAGE value in the background, then on the UI thread
 * switches HelpActivity to its image slot. The slot shows the bitmap, or a bundled drawable when
 * the result is null.
 */
package com.sysalin.app.radio;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import unnamed.Utils;

final class HelpAdImageTask extends AsyncTask<Void, Void, Void>
{
    final HelpActivity activity;
    
    private final String imageUrl;
    
    private Bitmap bitmap = null;
    
    HelpAdImageTask(final HelpActivity activity, final String imageUrl)
    {
        this.activity = activity;
        this.imageUrl = imageUrl;
    }
    
    @Override
    protected Void doInBackground(final Void... params)
    {
        // The field set here is read in onPostExecute, and AsyncTask guarantees the UI thread sees
        // it.
        this.bitmap = Utils.loadBitmap(this.imageUrl);
        return null;
    }
    
    @Override
    protected void onPostExecute(final Void result)
    {
        this.activity.setAdState(3);
        if (this.bitmap != null)
        {
            this.activity.adImageView.setImageBitmap(this.bitmap);
        }
        else
        {
            this.activity.adImageView.setImageResource(R.drawable.bg_player_media_1);
        }
    }
}
