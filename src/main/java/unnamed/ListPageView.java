/*
 * Builds a menu list page from a layout, shows one of three ad forms chosen from default shared
 * preferences, and sends the header home and back buttons back to the player view. Menu titles and
 * menu icons are paired by index into the list adapter. createView must run first, because it sets
 * activity, rootView, prefs and the ad views that refreshView, goHome and setAdMode read.
 * refreshView later returns the same root view and may only hide ads. The initialized flag is set
 * inside createView, the same flag goHome checks on the player view.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.sysalin.app.radio.R;
import com.sysalin.app.radio.Radio;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class ListPageView.
 */
public final class ListPageView implements OnClickListener {

    /** The initialized. */
    public boolean initialized = false;
    
    /** The root view. */
    private View rootView;

    /** The activity. */
    private Activity activity;
    
    /** The list view. */
    private ListView listView;

    /** The home button. */
    private ImageView homeButton;
    
    /** The title view. */
    private TextView titleView;
    
    /** The back_button. */
    private ImageView backButton;
    
    /** The ad text view. */
    private WebView adTextView;
    
    /** The ad image view. */
    ImageView adImageView;
    
    /** The ad view. */
    private AdView adView;   
    
    /** The prefs. */
    private SharedPreferences prefs;

    /**
     * Creates the view.
     *
     * @param activity the activity
     * @return the view
     */
    public final View createView(Activity activity) {

    	// Kept for goHome and for the two ad handlers, which start the browser intent from this
    	// activity.
    	this.activity = activity;
    	
        // No parent is passed, so the view stays detached until whoever receives the returned
        // rootView adds it to a container.
        rootView = LayoutInflater.from(activity).inflate(R.layout.list, null);

        // Stored in a field because the ad handlers read ADS_LINK on each tap, so a changed link
        // takes effect without rebuilding the view.
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);

        listView = (ListView) rootView.findViewById(R.id.list);
        homeButton = (ImageView) rootView.findViewById(R.id.list_header_home);
        titleView = (TextView) rootView.findViewById(R.id.list_header_title);
        backButton = (ImageView) rootView.findViewById(R.id.list_header_back);

        // Both header buttons share this object as listener; onClick tells them apart by view id.
        homeButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        titleView.setText(R.string.title_custom);

        // The list takes the shorter of the two arrays so neither index overruns. For example, 5
        // icons and 4 titles give 4 rows and the fifth icon is unused.
        int listSize = MenuConfig.menuIcons.length > MenuConfig
                .getMenuTitles(activity).length ? MenuConfig.getMenuTitles(activity).length
                : MenuConfig.menuIcons.length;

        List<KeyValue> items = new ArrayList<KeyValue>();
        for (int i = 0; i < listSize; i++) {
            KeyValue item = new KeyValue();
            // Each row stores the title as the value and the icon as the key.
            item.setValue(MenuConfig.getMenuTitles(activity)[i]);
            item.setKey(MenuConfig.menuIcons[i]);
            items.add(item);
        }
        MenuAdapter adapter = new MenuAdapter(activity, items);

        listView.setAdapter(adapter);

        // Set before the ad views are looked up and the ad is chosen.
        initialized = true;

        // Load ads
     	adTextView = (WebView) rootView.findViewById(R.id.adView_text);
        adImageView = (ImageView) rootView.findViewById(R.id.adView_img);
        adView = (AdView) rootView.findViewById(R.id.adView);
        
        // The link opens once a tap, when the finger lifts.
        // Returning false lets the WebView still handle the touch itself.
        adTextView.setOnTouchListener(new WebView.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent arg1) {
	        	String Url = prefs.getString("ADS_LINK", "");
				if (arg1.getAction() == MotionEvent.ACTION_UP && !Url.equals("")) {
					if (!Url.startsWith("http://") && !Url.startsWith("https://"))
						Url = "http://" + Url;
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW , Uri.parse(Url));
					ListPageView.this.activity.startActivity(intent);
		        }
				return false;
			}
		});
        
        adImageView.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				String Url = prefs.getString("ADS_LINK", "");
				if (!Url.equals("")) {
					if (!Url.startsWith("http://") && !Url.startsWith("https://"))
						Url = "http://" + Url;
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW , Uri.parse(Url));
					ListPageView.this.activity.startActivity(intent);
		        }
			}

        });
        
        // With neither key stored, ADS_ID falls back to 10 and passes, but ADS_FLAG falls back to
        // 0 and fails, so no ad is shown and all three ad views keep their layout visibility.
        if (prefs.getInt("ADS_ID", 10) > 0 && prefs.getInt("ADS_FLAG", 0) == 1 ) {
        	// An unset partner name counts as google, so flag 1 alone selects the AdView, mode 1.
        	if (prefs.getString("ADS_PARTNERNAME", "google").equals("google")) {
        		setAdMode(1);
        		adView.loadAd(new AdRequest());
        	} else {
	        	String adImageLink = prefs.getString("ADS_IMAGE", "");
	        	// A blank or whitespace-only image link selects text mode 2, where ADS_NAME is
	        	// loaded into the WebView as HTML.
	        	if (adImageLink.trim().equals("")) {
	        		setAdMode(2);
	        		String adName = prefs.getString("ADS_NAME", "");
	        		adTextView.loadData(adName, "text/html", "UTF-8");
	        	} else {
	            	// Read again into a final local so the anonymous task can capture it.
	            	final String imageUrl = prefs.getString("ADS_IMAGE", "");	     
			    	// doInBackground fetches the bitmap off the UI thread; onPostExecute runs on
			    	// the UI thread, where the views may be changed.
			    	AsyncTask<Void, Void, Void> adLoader = new AsyncTask<Void, Void, Void>() {  
					    private Bitmap bitmap = null;
			            @Override
			            protected Void doInBackground(Void... params) {
			            	bitmap = Utils.loadBitmap(imageUrl);				                
			                return null;
			            }
			            @Override
			            protected void onPostExecute(Void result) {    
				        	// Mode 3 is set once the fetch ends, whether or not it worked; a null
				        	// bitmap shows a bundled drawable instead.
				        	setAdMode(3);
			            	if (bitmap != null){
			            		adImageView.setImageBitmap(bitmap);
			            		}
			            	else {
			            		adImageView.setImageResource(R.drawable.bg_player_media_1);
			            		}
			            }
			        };
			        // createView returns before the image arrives, so the ad area fills in later.
			        adLoader.execute();
	        	}
        	}
        }
        return rootView;
    }

    /**
     * Refresh view.
     *
     * @return the view
     */
    public final View refreshView() {   
    	SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(activity);
        // This only hides ads and never shows them again, when ADS_ID is not above 0 or ADS_FLAG
        // is not 1, as createView shows none then.
        if (setting.getInt("ADS_ID", 10) <= 0 || setting.getInt("ADS_FLAG", 0) != 1) {
        	// Views that are INVISIBLE are left as they are.
        	if (adView != null && adView.getVisibility() == View.VISIBLE)
	        	adView.setVisibility(View.GONE);
	        if (adTextView != null && adTextView.getVisibility() == View.VISIBLE)
	        	adTextView.setVisibility(View.GONE);
	        if (adImageView != null && adImageView.getVisibility() == View.VISIBLE)
	        	adImageView.setVisibility(View.GONE);
        }

        // Returns the root built by createView without rebuilding the list, so the same view
        // object is added again.
        return rootView;
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    public final void onClick(View v) {

        // Home and back both run goHome; any other id is ignored.
        switch (v.getId()) {
            case R.id.list_header_home:
                goHome();
                break;

            case R.id.list_header_back:
                goHome();
                break;

            default:
                break;
        }
    }

    /**
     * Go home.
     */
    private void goHome() {
    	// The container is emptied first so only the player view remains in it.
    	Radio.mainLayout.removeAllViews();
    	// An initialized player view is reused through refreshView; otherwise it is built with no
    	// channel.
    	if (Radio.playerView.initialized) {
    		Radio.mainLayout.addView(Radio.playerView.refreshView());
    	} else {
    		// Passing null media means PlayerView takes the playing channel if one exists, else
    		// its current media becomes null.
    		Radio.mainLayout.addView(Radio.playerView.createView(activity, null));
    	}
        Radio.selectTab(0);
    }

    /**
     * Sets the ad mode.
     *
     * @param ad_mode the new ad mode
     */
    private void setAdMode(int ad_mode) {
    	// Makes exactly the chosen ad view visible and hides the other two. Only GONE views are
    	// shown and only VISIBLE ones hidden, so an INVISIBLE view is left as it is. Any mode
    	// other than 1, 2 or 3 changes nothing.
    	if (ad_mode == 1) {
        	if (adView.getVisibility() == View.GONE)
        		adView.setVisibility(View.VISIBLE);
        	if (adTextView.getVisibility() == View.VISIBLE)
        		adTextView.setVisibility(View.GONE);	
        	if (adImageView.getVisibility() == View.VISIBLE)
        		adImageView.setVisibility(View.GONE);			
        } else if (ad_mode == 2) {
        	if (adView.getVisibility() == View.VISIBLE)
        		adView.setVisibility(View.GONE);		
        	if (adTextView.getVisibility() == View.GONE)
        		adTextView.setVisibility(View.VISIBLE);     
        	if (adImageView.getVisibility() == View.VISIBLE)
        		adImageView.setVisibility(View.GONE);	
        } else if (ad_mode == 3) {
        	if (adView.getVisibility() == View.VISIBLE)
        		adView.setVisibility(View.GONE);		
        	if (adTextView.getVisibility() == View.VISIBLE)
        		adTextView.setVisibility(View.GONE);              	
        	if (adImageView.getVisibility() == View.GONE)
        		adImageView.setVisibility(View.VISIBLE);
        }
    }
    
}
