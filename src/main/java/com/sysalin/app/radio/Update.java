/*
 * Runs a data update as a chain of UpdateTask instances. Tapping the update button starts the
 * chain at step 0. Each task does one step off the UI thread and, if it succeeds, starts a new
 * task for the next step from onPostExecute, so steps 0 to 3 never overlap. They share the static
 * lists on unnamed.UpdateTask, which are the input and are each cleared after their step, and the
 * static updateItems list: steps 1 and 2 fill it with icon URLs, and step 3 downloads those icons
 * into ImageDao. A separate ad slot, chosen from shared preferences in onCreate, shows one of
 * three ad views.
 */
package com.sysalin.app.radio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.ByteArrayBuffer;

import unnamed.CachedImage;
import unnamed.CategoryDao;
import unnamed.CategoryTypeDao;
import unnamed.Channel;
import unnamed.ChannelDao;
import unnamed.ImageDao;
import unnamed.LoadingDialog;
import unnamed.Utils;

/**
 * Writes the lists UpdateTask fetched into local storage in four background steps run one after another,
 * then refreshes the cached images.
 */
public class Update extends Activity implements View.OnClickListener {

	private Button updateButton;
	
	private TextView statusText;
	
	/**
	 * Created by the step-0 task in onPreExecute, then dismissed by whichever task ends the chain,
	 * on either success or failure.
	 */
	private LoadingDialog progressDialog;
	
	private WebView adView_text;
	
	private AdView adView;
	
	ImageView adView_image;
	
	/**
	 * Static, so it outlives each task and each activity instance. If a chain stops after step 1
	 * or 2 has added URLs, those entries stay in the list, and the next chain that reaches step 3
	 * downloads them as well.
	 */
	public static List<CachedImage> updateItems = new ArrayList<CachedImage>();
	
	private SharedPreferences prefs;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		updateButton = (Button)findViewById(R.id.btnUpdate);
		statusText = (TextView)findViewById(R.id.txtUpdate);
		updateButton.setOnClickListener(this);
		// Until the chain finishes, the status text shows the "has update" string. On success it
		// is replaced and the button is hidden.
		statusText.setText(this.getString(R.string.hasupdate));
		
		adView_text = (WebView)findViewById(R.id.adView_text);
		adView_image = (ImageView)findViewById(R.id.adView_img);
		adView = (AdView)findViewById(R.id.adView);
		adView_text.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				String ads_link = prefs.getString("ADS_LINK", "");
				if (arg1.getAction() == MotionEvent.ACTION_UP && !ads_link.equals("")) {
					// open browser
					if (!ads_link.startsWith("http://")
							&& !ads_link.startsWith("https://")) {
						ads_link = "http://" + ads_link;
					}
					Intent openNY = new Intent(Intent.ACTION_VIEW,
							Uri.parse(ads_link));
					startActivity(openNY);
				}
				return false;
			}
		});
		adView_image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String ads_link = prefs.getString("ADS_LINK", "");
				if (!ads_link.equals("")) {
					// open browser
					if (!ads_link.startsWith("http://")
							&& !ads_link.startsWith("https://")) {
						ads_link = "http://" + ads_link;
					}
					Intent openNY = new Intent(Intent.ACTION_VIEW,
							Uri.parse(ads_link));
					startActivity(openNY);
				}
			}
		});
		// check if have ads
		int ads_id = prefs.getInt("ADS_ID", 10);
		// ADS_ID defaults to 10, so a missing key still allows ads. Then only ADS_FLAG == 1 shows
		// one. A "google" partner, which is also the default, uses the AdView. An empty image
		// value uses the HTML stored under ADS_NAME. Any other image value goes to
		// UpdateAdImageTask.
		if (ads_id > 0) {
			int ads_type = prefs.getInt("ADS_FLAG", 0);
			if (ads_type == 1) {
				// show ads
				String partnername = prefs.getString("ADS_PARTNERNAME",
						"google");
				if (partnername.equals("google")) {
					showAdMode(1);
					adView.loadAd(new AdRequest());
				} else {
					String partnerimg = prefs.getString("ADS_IMAGE", "");
					if (partnerimg.trim().equals("")) {
						showAdMode(2);
						String partnertxt = prefs.getString("ADS_NAME", "");
						adView_text.loadData(partnertxt, "text/html", "UTF-8");
					} else {
						new UpdateAdImageTask(this, partnerimg).execute();
					}
				}
			}

		}

	}
	
	/**
	 * Each instance runs exactly one step, given by the step field. Context is the activity, and
	 * it is used for the DAOs, the dialog and the toast.
	 */
	public final class UpdateTask extends AsyncTask<Void, Void, Boolean>{
		
	    private Context context;
	    
	    /**
	     * Holds 0 to 3 while the task runs. onPostExecute adds one, and a result of 4 ends the
	     * chain.
	     */
	    private int step;

	    @Override
	    protected final Boolean doInBackground(Void... params) {
	        // DAO writes and image downloads both happen here, on the background thread. Only the
	        // result goes back to onPostExecute.
	        return performUpdateStep();
	    }

	    @Override
	    protected final void onPostExecute(Boolean succeeded)
	    {
	        // A failed step ends the chain. The dialog closes and a long toast
	        // reports the error. Later steps never run.
	        if(!succeeded)
	        {
	            progressDialog.dismiss();
	            Toast.makeText(context, context.getString(R.string.error_connect), Toast.LENGTH_LONG).show();
	            return;
	        }
	        // Once step 3 succeeds, step becomes 4. The cached Radio lists are then reset and
	        // their loaded flags cleared, and the button is hidden.
	        step++;
	        // Example: step 0 succeeds, so step becomes 1 and a new UpdateTask(context, 1) runs.
	        // After step 3 succeeds, step becomes 4, no further task starts, and the finishing
	        // block below runs instead.
	        if(step < 4)
	            (new UpdateTask(context, step)).execute();
	        if(step == 4)
	        {
	            Radio.channelListView.loaded = false;
	            Radio.channels = null;
	            Radio.categoryView.loaded = false;
	            Radio.categories = null;
	            progressDialog.dismiss();
	            statusText.setText(Update.this.getString(R.string.updatesuccess));
	            updateButton.setVisibility(View.GONE);
	        }
	    }

	    @Override
	    protected final void onPreExecute()
	    {
	        // Only the first task creates and shows the dialog. Later steps find it already
	        // showing, so it stays up through the whole chain.
	        if(step == 0)
	        {
	            progressDialog = new LoadingDialog(context);
	            progressDialog.show("", context.getString(R.string.loading));
	        }
	    }
	    
	    public UpdateTask(Context context, int step)
	    {
	        this.context = context;
	        this.step = step;
	    }

	    /**
	     * Any exception thrown by a DAO turns into false. The fetched list of that step is then
	     * left uncleared, because the clear comes after the loop.
	     */
	    private Boolean performUpdateStep()
	    {
	        int i;
	        try{
		        // Steps 0 to 2 each upsert one fetched list: a row whose id already exists is
		        // updated, and any other row is inserted. Category types are keyed by getTypeId,
		        // and categories and channels by getId.
		        if(step == 0) {
		        	CategoryTypeDao categoryTypeDao = new CategoryTypeDao(context);
		        	categoryTypeDao.open();
		            for(i = 0; i < unnamed.UpdateTask.categoryTypes.size(); i++)
		                if(categoryTypeDao.exists(unnamed.UpdateTask.categoryTypes.get(i).getTypeId()))
		                    categoryTypeDao.update(unnamed.UpdateTask.categoryTypes.get(i));
		                else
		                    categoryTypeDao.insert(unnamed.UpdateTask.categoryTypes.get(i));
		
		            unnamed.UpdateTask.categoryTypes.clear();
		            categoryTypeDao.close();
		        } else 
		        if(step == 1) {
		        	CategoryDao categoryDao = new CategoryDao(context);
		        	categoryDao.open();
		            for(i = 0; i < unnamed.UpdateTask.categories.size(); i++)
		            {
		                if(categoryDao.exists(unnamed.UpdateTask.categories.get(i).getId()))
		                    categoryDao.update(unnamed.UpdateTask.categories.get(i));
		                else
		                    categoryDao.insert(unnamed.UpdateTask.categories.get(i));
		                // Only the icon URL is recorded here. Step 3 fetches the bytes later.
		                CachedImage cachedImage = new CachedImage();
		                cachedImage.setUrl(unnamed.UpdateTask.categories.get(i).getIconPath());
		                updateItems.add(cachedImage);
		            }
		
		            unnamed.UpdateTask.categories.clear();
		            categoryDao.close();
		        } else 
		        if(step == 2) {
			        	ChannelDao channelDao =  new ChannelDao(context);
			        	channelDao.open();
			        	// The server's rows carry no favourite flag, so the user's stars are kept.
			        	List<Channel> favourites = channelDao.getFavourites();
			            for(i = 0; i < unnamed.UpdateTask.channels.size(); i++)
			            {
			                // A channel found in the stored favourites is marked with flag 1
			                // before it is written, so an update keeps it starred.
			                // Utils.indexOfChannel returning -1 means no match. A null favourites
			                // list skips the check.
			                if(favourites != null && Utils.indexOfChannel(unnamed.UpdateTask.channels.get(i), favourites) != -1)
			                    unnamed.UpdateTask.channels.get(i).setStatusFavourite(1);
			                if(channelDao.exists(unnamed.UpdateTask.channels.get(i).getId()))
			                    channelDao.update(unnamed.UpdateTask.channels.get(i));
			                else
			                    channelDao.insert(unnamed.UpdateTask.channels.get(i));
			                CachedImage cachedImage = new CachedImage();
			                cachedImage.setUrl(unnamed.UpdateTask.channels.get(i).getIconPath());
			                updateItems.add(cachedImage);
			            }
			
			            unnamed.UpdateTask.channels.clear();
			            channelDao.close();	
			    } else {
			        if(step == 3) {
			        	ImageDao imageDao =  new ImageDao(context);
			        	imageDao.open();
			            // With no collected URLs, the downloads are skipped, but the list is still
			            // cleared and the DAO closed.
			            if(updateItems != null && updateItems.size() > 0)
			            {
			                // This one object is reused for every URL. Each pass sets both its URL
			                // and its data before use, so no bytes carry over from the previous
			                // image.
			                CachedImage cachedImage = new CachedImage();
			                for(i = 0; i < updateItems.size(); i++) {
			                    // Blank URLs are skipped and never downloaded.
			                    if(updateItems.get(i).getUrl().trim().equals(""))
			                        continue;
			                    cachedImage.setUrl(updateItems.get(i).getUrl());
			                    // The stream is closed on every path, a failed read too.
			                    try (InputStream inputstream = new URL(updateItems.get(i).getUrl()).openConnection().getInputStream())
			                    {
			                        // Reads one byte at a time through a 128-byte buffer into a
			                        // growable buffer that starts at 128 bytes. The loop stops
			                        // when read returns -1 at the end of the stream.
			                        BufferedInputStream bufferedinputstream = new BufferedInputStream(inputstream, 128);
			                        ByteArrayBuffer bytearraybuffer = new ByteArrayBuffer(128);
			                        int j;
			                        do
			                        {
			                            j = bufferedinputstream.read();
			                            if(j == -1)
			                                break;
			                            bytearraybuffer.append((byte)j);
			                        } while(true);
			                        cachedImage.setData(bytearraybuffer.toByteArray());
			                    }
			                    catch(Exception exception)
			                    {
			                        // Download errors are caught per image, so one bad URL does
			                        // not fail the step, and the image stored for it stays.
			                        cachedImage.setData(null);
			                    }
			                    // Only a download that returned bytes replaces the stored image:
			                    // the old entry is deleted, then the new one inserted.
			                    if(cachedImage.getData() != null) {
			                        imageDao.delete(cachedImage);
			                        imageDao.insert(cachedImage);
			                    }
			                }
			
			            }
			            updateItems.clear();
			            imageDao.close();
			        }
			    }
	        }
	        catch(Exception e){
	        	// Any DAO or other exception from the step ends here and returns false, and
	        	// onPostExecute then stops the chain with the error toast.
	        	e.printStackTrace();
	        	return Boolean.valueOf(false);
	        }
	        return Boolean.valueOf(true);
	    }

		
	}

	@Override
	public void onClick(View v) {
		// Only the update button starts a chain, and it always begins at step 0.
		if(v.getId() == updateButton.getId()){
			(new UpdateTask(this,0)).execute();
		}
		
	}

	// show ads
	final void showAdMode(int mode) {
		// Shows exactly one ad view for modes 1 (AdView), 2 (WebView) and 3 (ImageView), and hides
		// the others. Other modes leave everything unchanged.
		if (mode == 1) {
			if (adView.getVisibility() == View.GONE) {
				adView.setVisibility(View.VISIBLE);
			}
			if (adView_text.getVisibility() == View.VISIBLE) {
				adView_text.setVisibility(View.GONE);
			}
			if (adView_image.getVisibility() == View.VISIBLE) {
				adView_image.setVisibility(View.GONE);
			}
		} else if (mode == 2) {
			if (adView.getVisibility() == View.VISIBLE) {
				adView.setVisibility(View.GONE);
			}
			if (adView_text.getVisibility() == View.GONE) {
				adView_text.setVisibility(View.VISIBLE);
			}
			if (adView_image.getVisibility() == View.VISIBLE) {
				adView_image.setVisibility(View.GONE);
			}
		} else if (mode == 3) {
			if (adView.getVisibility() == View.VISIBLE) {
				adView.setVisibility(View.GONE);
			}
			if (adView_text.getVisibility() == View.VISIBLE) {
				adView_text.setVisibility(View.GONE);
			}
			if (adView_image.getVisibility() == View.GONE) {
				adView_image.setVisibility(View.VISIBLE);
			}
		}
	}
	
}
