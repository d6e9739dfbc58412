/*
 * Builds the player screen, shows ads from preferences in the same three ways as the list page,
 * and starts one of two playback services. The screen widgets, the activity, the service intent
 * and the current channel are kept in static fields, so each new createView replaces them for
 * every user of this class. createView must run before switchService and refreshView, since it
 * sets the static activity and serviceIntent they read. switchService picks PLayerServiceListended
 * or PlayerService by comparing a channel id with ChannelAdapter.selectedChannelId. In each branch
 * it stops the other service through the last intent when that service's running flag is set, then
 * starts the chosen one.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.sysalin.app.radio.PLayerServiceListended;
import com.sysalin.app.radio.PlayerService;
import com.sysalin.app.radio.R;

/**
 * The Class PlayerView.
 */
public final class PlayerView implements OnClickListener, OnSeekBarChangeListener {
    
    /** The activity. */
    public static Activity activity;

    /** The Header title. */
    public static TextView headerTitle;
    
    /** The Header home. */
    public static ImageView headerHome;
	
	/** The Header star. */
	public static ImageView headerStar;
	
	/** The Header description. */
	public static TextView headerDes;
	
	/** The Album image. */
	public static ImageView playerImage;
    
    /** The Current duration text view. */
    public static TextView currentDuration;
    
    /** The Total duration text view. */
    public static TextView totalDuration;
    
    /** The Progress bar. */
    public static SeekBar progressBar;
    
    /** The Play button. */
    public static ImageButton playButton;  
    
    /** The Previous button. */
    public static ImageButton previousButton;

    /** The Next button. */
    public static ImageButton nextButton;

    /** The Reload button. */
    public static ImageButton reloadButton;
    
    /** The scheduler text */
    public static TextView schedulerText;
    
	/** The scheduler radio text */
	public static TextView schedulerRadioText;    
    
    /** The scheduler button */
    public static ImageButton scheduleButton;
    
    /** The schedule text */
    public static TextView scheduleText;
    
    /** The volume text */
    public static TextView volumeText;
    
    /** The initialized. */
    public boolean initialized = false;

    /** The rootView */
    private View rootView;
    
    /** The ad text view. */
    private WebView adTextView;
    
    /** The ad image view. */
    ImageView adImageView;
    
    /** The ad view. */
    private AdView adView;      
    
    /** The service intent. */
    public static Intent serviceIntent;
    
    /** The started. */
    public static boolean started = false;

    /** The stopping. */
    public static boolean stopping = false;
    
    /** The current media. */
    public static Channel currentMedia = null;
    
    /** The sleeptimer controller */
    public static  SleepTimerController sleepTimer = null;
    
    /** The  volume bar*/
    public static SeekBar volumeBar = null;
    
    /** The  volume audio manager*/
    public static AudioManager audioManager = null;
    
    /** The prefs. */
    SharedPreferences prefs;
    
    /**
     * Creates the view.
     *
     * @param activity the activity
     * @param media the media
     * @return the view
     */
    public final View createView(Activity activity, Channel media) {
    	    	
    	// Static, so switchService and the ad handlers of every instance use the activity from the
    	// latest createView.
    	PlayerView.activity = activity;
        // No parent is passed, so the root stays detached until the caller adds the returned view.
        rootView = LayoutInflater.from(PlayerView.activity).inflate(R.layout.player, null);
        
        headerTitle = (TextView) rootView.findViewById(R.id.player_header_title);
		headerDes = (TextView) rootView.findViewById(R.id.player_header_des);
		headerHome = (ImageView) rootView.findViewById(R.id.player_header_home);
		headerStar = (ImageView) rootView.findViewById(R.id.player_header_star);
		playerImage = (ImageView) rootView.findViewById(R.id.player_img_view);		
        currentDuration = (TextView) rootView.findViewById(R.id.player_textview_currentDuration);
        totalDuration = (TextView) rootView.findViewById(R.id.player_textview_totalDuration);
        progressBar = (SeekBar) rootView.findViewById(R.id.player_progressBar_timer);

        playButton = (ImageButton) rootView.findViewById(R.id.player_btn_play);
        // Each build starts the play button on the play image.
        playButton.setImageResource(R.drawable.btn_play);
        previousButton = (ImageButton) rootView.findViewById(R.id.player_btn_previous);
        nextButton = (ImageButton) rootView.findViewById(R.id.player_btn_next);
        reloadButton = (ImageButton) rootView.findViewById(R.id.player_btn_reload);  
        schedulerText = (TextView) rootView.findViewById(R.id.player_tv_scheduler);
    	schedulerRadioText = (TextView) rootView.findViewById(R.id.player_tv_scheduler_radio);
    	scheduleButton = (ImageButton) rootView.findViewById(R.id.player_btn_hen_gio);
    	scheduleText = (TextView) rootView.findViewById(R.id.player_tv_hen_gio);
    	volumeBar = (SeekBar) rootView.findViewById(R.id.player_progressBar_volume);
    	volumeText = (TextView) rootView.findViewById(R.id.player_textview_volume);    	
        // Only this instance is flagged, while the widgets assigned above are shared statics.
        initialized = true;
        
        // Held in a field so the ad handlers read ADS_LINK at tap time.
        prefs = PreferenceManager.getDefaultSharedPreferences(activity); 
        adTextView = (WebView) rootView.findViewById(R.id.adView_text);
        adImageView = (ImageView) rootView.findViewById(R.id.adView_img);
        adView = (AdView) rootView.findViewById(R.id.adView);
        
        // The link opens once a tap, when the finger lifts. Returning false leaves the touch to the
        // WebView.
        adTextView.setOnTouchListener(new WebView.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent arg1) {
	        	String Url = prefs.getString("ADS_LINK", "");
				if (arg1.getAction() == MotionEvent.ACTION_UP && !Url.equals("")) {
					if (!Url.startsWith("http://") && !Url.startsWith("https://"))
						Url = "http://" + Url;
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW , Uri.parse(Url));
					PlayerView.activity.startActivity(intent);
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
					PlayerView.activity.startActivity(intent);
		        }
			}

        });
        
        // With no keys stored, ADS_ID defaults to 10 and passes, but ADS_FLAG defaults to 0 and
        // fails, so no ad is chosen.
        if (prefs.getInt("ADS_ID", 10) > 0 && prefs.getInt("ADS_FLAG", 0) == 1 ) {
        	// An unset partner name counts as google, selecting the AdView.
        	if (prefs.getString("ADS_PARTNERNAME", "google").equals("google")) {
        		setAdMode(1);
        		adView.loadAd(new AdRequest());
        	} else {
	        	String adImageLink = prefs.getString("ADS_IMAGE", "");
	        	// A blank image link selects text mode; ADS_NAME is loaded as HTML into the
	        	// WebView.
	        	if (adImageLink.trim().equals("")) {
	        		setAdMode(2);
	        		String adName = prefs.getString("ADS_NAME", "");
	        		adTextView.loadData(adName, "text/html", "UTF-8");
	        	} else {
	            	final String imageUrl = prefs.getString("ADS_IMAGE", "");	     
			    	// The bitmap is fetched on a background thread; onPostExecute runs on the UI
			    	// thread, where the views may be changed.
			    	AsyncTask<Void, Void, Void> adLoader = new AsyncTask<Void, Void, Void>() {  
					    private Bitmap bitmap = null;
			            @Override
			            protected Void doInBackground(Void... params) {
			            	bitmap = Utils.loadBitmap(imageUrl);				                
			                return null;
			            }
			            @Override
			            protected void onPostExecute(Void result) {    
				        	// Mode 3 is set once the fetch ends, even on failure, in which case a
				        	// bundled drawable fills the image view.
				        	setAdMode(3);
			            	if (bitmap != null){
			            		adImageView.setImageBitmap(bitmap);
			            		}
			            	else {
			            		adImageView.setImageResource(R.drawable.bg_player_media_1);
			            		}
			            }
			        };
			        // createView carries on without waiting for the image.
			        adLoader.execute();
	        	}
        	}
        }
        
        // All seven clickable controls share this object's onClick.
        headerHome.setOnClickListener(this);
        headerStar.setOnClickListener(this);
    	nextButton.setOnClickListener(this);
    	previousButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        reloadButton.setOnClickListener(this);
        scheduleButton.setOnClickListener(this);
               
        // A channel already held by PLayerServiceListended takes priority over the media argument,
        // and that service receives a start command again with its own mediaType.
        if (PLayerServiceListended.playingChannel != null) {
        	currentMedia = PLayerServiceListended.playingChannel;
            // Starting a service that is already running delivers another start command to the
            // existing instance rather than creating a second one.
            serviceIntent = new Intent(activity, PLayerServiceListended.class);
            serviceIntent.putExtra("Media", PLayerServiceListended.mediaType);
            activity.startService(serviceIntent);
        } else {
        	// media may be null here, as the list page passes null when it builds this view.
        	currentMedia = media;
            // PlayerService receives its own mediaMode under the same Media extra key.
            serviceIntent = new Intent(activity, PlayerService.class);
            serviceIntent.putExtra("Media", PlayerService.mediaMode);
        	activity.startService(serviceIntent);
        }
        return rootView;
    }

    /**
     * Switch service.
     *
     * @param channel the channel
     */
    public static void switchService(final Channel channel) {
    	// currentMedia is updated before either service is started.
    	currentMedia = channel;
        // For example, a channel with id 7 while selectedChannelId is 7 goes to
        // PLayerServiceListended; any other id goes to PlayerService.
        if (channel.getId() == ChannelAdapter.selectedChannelId) {
        	// stopService is given the current serviceIntent, which names whichever service class
        	// was last started through this field.
        	if (PlayerService.serviceRunning)
        		activity.stopService(serviceIntent);
        	// The field is replaced, so a later switch stops this service through it.
        	serviceIntent = new Intent(activity, PLayerServiceListended.class);
            serviceIntent.putExtra("Media", 1);
            activity.startService(serviceIntent);
        } else {            
        	// Checks the other service's running flag before stopping through the previous intent.
        	if (PLayerServiceListended.isRunning)
        		activity.stopService(serviceIntent);
        	serviceIntent = new Intent(activity, PlayerService.class);
            // Both branches send Media as 1.
            serviceIntent.putExtra("Media", 1);
            activity.startService(serviceIntent);
        }
    }

    /**
     * Refresh view.
     *
     * @return the view
     */
    public final View refreshView() {
    	// Reads preferences anew on each call, so a flag changed since createView is seen here.
    	SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(activity);
        // This only hides ads, when ADS_ID is not above 0 or ADS_FLAG is not 1, as createView
        // shows none then.
        if (setting.getInt("ADS_ID", 10) <= 0 || setting.getInt("ADS_FLAG", 0) != 1) {
        	// INVISIBLE views are not changed.
        	if (adView != null && adView.getVisibility() == View.VISIBLE)
	        	adView.setVisibility(View.GONE);
	        if (adTextView != null && adTextView.getVisibility() == View.VISIBLE)
	        	adTextView.setVisibility(View.GONE);
	        if (adImageView != null && adImageView.getVisibility() == View.VISIBLE)
	        	adImageView.setVisibility(View.GONE);
        }
        // Returns the root from createView; the widgets and the service are not touched.
        return rootView;
    }
    
    /**
     * Sets the ad mode.
     *
     * @param ad_mode the new ad mode
     */
    private void setAdMode(int ad_mode) {
    	// Shows exactly the chosen ad view and hides the other two. Only GONE views are shown and
    	// only VISIBLE ones hidden, so INVISIBLE views stay unchanged. Any mode other than 1, 2 or
    	// 3 changes nothing.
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
    
	public void onClick(View view) {
	}

	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}
    
}
