/*
 * Streams one channel or show at a time through a single static MediaPlayer and drives the
 * PlayerView screen's widgets, which it holds through weak references that are refreshed on each
 * start. A start command rebinds the widgets and, for media type 1, selects the current media:
 * showChannel redraws the header, resetPlayer gives a fresh idle player, and togglePlayback calls
 * prepareAsync. onPrepared then starts playback and a 100 ms progress ticker on the handler. The
 * public static flags isPlaying, isConnecting and isStopped form the play state that
 * togglePlayback branches on. A phone-state listener pauses and resumes around calls, and
 * onDestroy releases the player, clears the flags and cancels the notification.
 */
package com.sysalin.app.radio;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.lang.ref.WeakReference;
import java.util.List;

import unnamed.ChannelAdapter;
import unnamed.Channel;
import unnamed.ChannelDao;
import unnamed.FeedItem;
import unnamed.JsonParser;
import unnamed.PlayerView;
import unnamed.SleepTimerController;
import unnamed.ShowDao;
import unnamed.TimeUtils;
import unnamed.Utils;

/**
 * Acts as its own listener for the player's prepared, error and completion events, for header and
 * transport button clicks, and for the progress seek bar.
 */
public class PLayerServiceListended extends Service implements MediaPlayer.OnPreparedListener,
 MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, View.OnClickListener,SeekBar.OnSeekBarChangeListener{
	/**
	 * These flags are static, so any class can read them without a reference to the service;
	 * isRunning is set in onCreate and onStartCommand and cleared in onDestroy.
	 */
	public static boolean isRunning = false;
	/**
	 * Set in onPrepared and when togglePlayback resumes a paused player; cleared by pause,
	 * resetPlayer, onCompletion and onDestroy.
	 */
	public static boolean isPlaying = false;
	/**
	 * True from a successful prepareAsync until onPrepared; a play tap while it is true abandons
	 * the connection through resetPlayer.
	 */
	public static boolean isConnecting = false;
	/**
	 * False for a fresh player, so that play prepares it. Pausing sets it to true so that start()
	 * resumes; resetPlayer, onCompletion and onDestroy set it back to false.
	 */
	public static boolean isStopped = false;
	/**
	 * Holds the current media only when its id equals ChannelAdapter.selectedChannelId, otherwise
	 * null; it is cleared in onDestroy.
	 */
	public static Channel playingChannel = null;
	/**
	 * resetPlayer replaces this instance on every channel change, so code must read the field
	 * again rather than keep an earlier reference.
	 */
	public static MediaPlayer mediaPlayer = null;	
	/**
	 * Read from the "Media" extra with a default of 0; only the value 1 makes onStartCommand
	 * select and play the current media, and onDestroy sets it to -1.
	 */
	public static int mediaType = -1;
	private PhoneStateListener phoneStateListener;
	private TelephonyManager telephonyManager;
	private NotificationManager notificationManager;
	/**
	 * Every widget reference is rebuilt in onStartCommand from PlayerView's static fields, so the
	 * service always writes to the widgets PlayerView held at the last start.
	 */
	public WeakReference<TextView> channelNameView;
	public WeakReference<ImageView> channelLogoView;
	public WeakReference<ImageView> favoriteButton;
	public WeakReference<TextView> channelDescriptionView;	
	public WeakReference<TextView> positionTextView;
	public WeakReference<TextView> durationTextView;
	public WeakReference<SeekBar> progressBar;
	public WeakReference<ImageButton> playButton;
	public WeakReference<ImageButton> nextButton;
	public WeakReference<ImageButton> previousButton;
	public WeakReference<ImageButton> reloadButton;
	public WeakReference<TextView> volumeTextView;
	private WeakReference<ImageView> backgroundView;	
	/**
	 * These three values remember the last media that was selected, so a repeat start with the
	 * same id, name and description only redraws the screen instead of restarting the stream.
	 */
	private int currentMediaId = -1;
	private String currentTitle = "";
	private String currentDescription = "";
	private Thread updateThread = null;
	private WeakReference<TextView> timerTitleView;
	private WeakReference<TextView> timerValueView;
	private WeakReference<ImageButton> timerButton;
	private WeakReference<TextView> timerStatusView;
	private int minuteMillis = 60000;
	SleepTimerController sleepTimer = null;
	/**
	 * Counts ticks rather than real time: each progress tick adds 100, and onPrepared resets it to
	 * 0.
	 */
	private int elapsedMillis = 0;
	public WeakReference<SeekBar> volumeBar = null;
	public AudioManager audioManager = null;
	/**
	 * Created at construction, so it uses the looper of the thread that builds the service, and
	 * posted ticks run where they can touch views.
	 */
	private Handler handler = new Handler();
	public int channelIndex = 0;
	/**
	 * Set only when a call pauses a stream that was playing, so the idle call state resumes just
	 * what the call paused; resetPlayer clears it.
	 */
	private boolean pausedByCall = false;	
	private JsonParser jsonParser = new JsonParser();	
	/**
	 * Reposts itself every 100 ms until something removes it with removeCallbacks, which
	 * resetPlayer, the seek handlers, resumePlayback and onDestroy all do.
	 */
	private Runnable progressUpdater = new Runnable() {
        public void run() {
			long totalDuration = mediaPlayer.getDuration();
			long currentDuration = mediaPlayer.getCurrentPosition();
			// Because this is a tick count, 600 ticks show 60 000 ms, which is one minute, even if
			// the posts ran late.
			elapsedMillis += 100;
			// Media whose id matches the selected id shows the player's own position and duration;
			// any other media shows the tick-counted elapsed time instead.
			if(PlayerView.currentMedia.getId() == ChannelAdapter.selectedChannelId){
				durationTextView.get().setText(""+TimeUtils.formatDuration(totalDuration));
				positionTextView.get().setText(""+TimeUtils.formatDuration(currentDuration));
			}else{
				positionTextView.get().setText(""+TimeUtils.formatDuration(elapsedMillis));
			}
			// showChannel sets the progress bar's maximum to 100, so the value from
			// Utils.calculateProgress is drawn on that scale.
			int progress = Utils.calculateProgress(currentDuration, totalDuration);
			progressBar.get().setProgress(progress);	
			handler.postDelayed(this, 100);
		}		
	};
	/**
	 * Builds the first player so that togglePlayback has a non-null instance before any channel is
	 * chosen; the buffering listener does nothing.
	 */
	@Override
	public void onCreate() {
		isRunning = true;
		mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener(){
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				
			}        	
        });
		super.onCreate();
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		isRunning = true;
		try{
			// If the intent is null, this line throws, and control goes to the outer catch, which
			// shows the connection alert.
			mediaType = intent.getIntExtra("Media", 0);			
			channelNameView = new WeakReference<TextView>(PlayerView.headerTitle);
			channelDescriptionView = new WeakReference<TextView>(PlayerView.headerDes);
			channelLogoView = new WeakReference<ImageView>(PlayerView.headerHome);
			favoriteButton = new WeakReference<ImageView>(PlayerView.headerStar);
			backgroundView = new WeakReference<ImageView>(PlayerView.playerImage);
			timerTitleView = new WeakReference<TextView>(PlayerView.schedulerText);
			timerValueView = new WeakReference<TextView>(PlayerView.schedulerRadioText);									
			positionTextView = new WeakReference<TextView>(PlayerView.currentDuration);
        	durationTextView = new WeakReference<TextView>(PlayerView.totalDuration);	        	
        	progressBar = new WeakReference<SeekBar>(PlayerView.progressBar);
        	playButton = new WeakReference<ImageButton>(PlayerView.playButton);
        	// The play icon is reset first; showChannel then chooses the play or pause icon again
        	// from the static flags.
        	playButton.get().setImageResource(R.drawable.btn_play);
        	previousButton = new WeakReference<ImageButton>(PlayerView.previousButton);
        	nextButton = new WeakReference<ImageButton>(PlayerView.nextButton);
        	reloadButton = new WeakReference<ImageButton>(PlayerView.reloadButton);
        	timerButton = new WeakReference<ImageButton>(PlayerView.scheduleButton);
        	timerStatusView = new WeakReference<TextView>(PlayerView.scheduleText);
        	volumeBar = new WeakReference<SeekBar>(PlayerView.volumeBar);
        	volumeTextView = new WeakReference<TextView>(PlayerView.volumeText);  
        	
        	//SleepTimer
        	if(sleepTimer != null){
        		sleepTimer.toggleButton = timerButton.get();
        		sleepTimer.timeLabel = timerStatusView.get();	
        		if(sleepTimer.running){
        			sleepTimer.toggleButton.setImageResource(R.drawable.btn_hen_gio_hover);
        		}		
        	}
				
        	// The progress bar and the buttons all report to this service; onClick tells the
        	// buttons apart by view id.
        	progressBar.get().setOnSeekBarChangeListener(this);
			channelLogoView.get().setOnClickListener(this);	
			favoriteButton.get().setOnClickListener(this);	
			previousButton.get().setOnClickListener(this);
			nextButton.get().setOnClickListener(this);
			playButton.get().setOnClickListener(this);
			reloadButton.get().setOnClickListener(this);		
			timerButton.get().setOnClickListener(this);			
			// The header is drawn here for every media type, even when mediaType is not 1 and no
			// stream is started.
			showChannel(PlayerView.currentMedia);
			stopUpdateThread();
				
			// Volume setup sits in its own try, so a failure here is only printed and does not
			// stop the channel selection and call listener set up below.
			try{
				this.audioManager = (AudioManager) PlayerView.activity.getSystemService(Context.AUDIO_SERVICE);
				volumeBar.get().setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
				volumeBar.get().setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
				volumeTextView.get().setText(""+audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
				// Dragging writes straight to the music stream with flags 0, so no system volume
				// panel appears; the label then rereads the stream volume, so it shows the value
				// the system actually applied.
				volumeBar.get().setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
						volumeTextView.get().setText(""+audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {						
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {						
					}
				});
			}catch(Exception ex){
				ex.printStackTrace();
			}
			
	        // Three cases decide what happens. A new id selects the media and restarts the stream.
	        // The same id with the same name and description only redraws. The same id with
	        // changed text selects it again. For example, two starts with an unchanged channel
	        // keep the stream playing.
	        if(mediaType == 1){
	        	if(PlayerView.currentMedia != null){
	        		if((PlayerView.currentMedia.getId()!=this.currentMediaId)){
		        		this.selectChannel(PlayerView.currentMedia);
		        		currentMediaId = PlayerView.currentMedia.getId();
		        		currentTitle     = PlayerView.currentMedia.getName();
		        		currentDescription = PlayerView.currentMedia.getDescription();
		        		if(currentMediaId==ChannelAdapter.selectedChannelId){
		        			PLayerServiceListended.playingChannel = PlayerView.currentMedia;
		        		}else{
		        			PLayerServiceListended.playingChannel = null;
		        		}
		        	}else if((PlayerView.currentMedia.getId()==this.currentMediaId)){
		        		if((PlayerView.currentMedia.getName().equals(currentTitle) && PlayerView.currentMedia.getDescription().equals(currentDescription))){
		        			this.showChannel(PlayerView.currentMedia);
		        		}else{
		        			this.selectChannel(PlayerView.currentMedia);
		        			currentMediaId = PlayerView.currentMedia.getId();
		        			currentTitle     = PlayerView.currentMedia.getName();
		        			currentDescription = PlayerView.currentMedia.getDescription();
		        			if(currentMediaId==ChannelAdapter.selectedChannelId){
			        			PLayerServiceListended.playingChannel = PlayerView.currentMedia;
			        		}else{
			        			PLayerServiceListended.playingChannel = null;
			        		}
		        		}
		        	}    		
	        	}else{
	        		// When the current media is null, selectChannel shows the "not selected"
	        		// header, and both resetPlayer and togglePlayback show a toast without
	        		// touching the player.
	        		this.selectChannel(PlayerView.currentMedia);
	        	}
	        }
	        
	        /*TelephonyManager*/
			telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			// The listener of an earlier start is replaced, so only one acts on the player.
			if (phoneStateListener != null)
				telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
			// Ringing and off-hook pause only a player that is playing; the idle state resumes
			// only when pausedByCall shows that a call caused the pause.
			phoneStateListener = new PhoneStateListener() {
                @Override
                public void onCallStateChanged(int state, String incomingNumber) {
                    switch (state) {
                        case TelephonyManager.CALL_STATE_IDLE:
                            if (mediaPlayer != null && pausedByCall) {
                                pausedByCall = false;
                                resumePlayback();
                            }
                            break;
                        case TelephonyManager.CALL_STATE_OFFHOOK:
                        case TelephonyManager.CALL_STATE_RINGING:
                            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                                pausePlayback();
                                pausedByCall = true;
                            }
                            break;
                    } 
                }
            };
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		} catch(Exception ex){
			Utils.showAlert(PlayerView.activity, PlayerView.activity.getResources().getString(R.string.alert), PlayerView.activity.getResources().getString(R.string.error_connect_info));
			ex.printStackTrace();
		}	
		super.onStart(intent, startId);
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}
	@Override
    public IBinder onBind(Intent intent) {
        return null;
    }    
	/**
	 * The order matters: resetPlayer leaves an idle player with every flag false, so
	 * togglePlayback takes its prepare branch and opens the new source. A null argument keeps the
	 * current media.
	 */
	private void selectChannel(Channel channel){
		if(channel!=null)
			PlayerView.currentMedia = channel;		
		showChannel(PlayerView.currentMedia);
		this.resetPlayer(PlayerView.currentMedia);
		togglePlayback();
	}
	@Override
	public void onClick(View v) {
		try{
			switch(v.getId()){
				// Media whose id matches the selected id is saved or removed in the Show table by
				// source URL; other media has its favourite status flipped in memory and the whole
				// channel written back through ChannelDao.
				case R.id.player_header_star:
					if(PlayerView.currentMedia!=null){								
						if(PlayerView.currentMedia.getId()==ChannelAdapter.selectedChannelId){
							ShowDao showDao = new ShowDao(PlayerView.activity);
							showDao.open();
							if(showDao.existsBySourceUrl(PlayerView.currentMedia.getSourceUrl())){
								showDao.deleteBySourceUrl(PlayerView.currentMedia.getSourceUrl());
								// These icons follow showChannel's rule: a saved entry shows
								// icon_yeu_thich, and a removed one shows icon_yeu_thich_hover.
								this.favoriteButton.get().setImageResource(R.drawable.icon_yeu_thich_hover);							
							}else{
								showDao.insert(PlayerView.currentMedia);
								this.favoriteButton.get().setImageResource(R.drawable.icon_yeu_thich);							
							}						
							showDao.close();
						}else{
							if(PlayerView.currentMedia.getStatusFavourite()==1){
								PlayerView.currentMedia.setStatusFavourite(0);
								this.favoriteButton.get().setImageResource(R.drawable.icon_yeu_thich_hover);							
							}else{
								PlayerView.currentMedia.setStatusFavourite(1);
								this.favoriteButton.get().setImageResource(R.drawable.icon_yeu_thich);							
							}							
							ChannelDao channelDao = new ChannelDao(PlayerView.activity);
							channelDao.open();
							channelDao.update(PlayerView.currentMedia);
							channelDao.close();
						}
					}
					break;
				case R.id.player_header_home:
					// Only media whose id differs from the selected id opens Schedules, passing
					// its id, name and description as the ID, title and des extras.
					if((PlayerView.currentMedia.getId()!=ChannelAdapter.selectedChannelId)){
						Intent intent = new Intent(PlayerView.activity, Schedules.class);
						intent.putExtra("ID", PlayerView.currentMedia.getId());
						intent.putExtra("title", PlayerView.currentMedia.getName());
						intent.putExtra("des", PlayerView.currentMedia.getDescription());
						PlayerView.activity.startActivity(intent);	
					}
					break;
				case R.id.player_btn_play:
					togglePlayback();
					break;		
				case R.id.player_btn_reload: 
					this.selectChannel(PlayerView.currentMedia);								
					break;
				case R.id.player_btn_previous:
					// Stepping works only within ChannelAdapter.channels, and only when the
					// current media's id matches the selected id. It wraps around: in a list of 5,
					// index 0 moves to index 4. If indexOfShow returns -1, nothing happens.
					if(PlayerView.currentMedia==null || PlayerView.currentMedia.getId()==ChannelAdapter.selectedChannelId){
						if(PlayerView.currentMedia==null){
							Toast.makeText(PlayerView.activity, PlayerView.activity.getResources().getString(R.string.channel_not_select),Toast.LENGTH_SHORT).show();
						}else{
							List<FeedItem> channels = ChannelAdapter.channels;
							if(channels!=null && channels.size()>0){
								channelIndex = Utils.indexOfShow(PlayerView.currentMedia, channels);
								if(channelIndex!=-1){
									if(channelIndex>0){
										selectChannel(Utils.toChannel(channels.get(channelIndex-1)));
										channelIndex--;
									}else{						
										selectChannel(Utils.toChannel(channels.get(channels.size()-1)));
										channelIndex = channels.size() -1;
									}
								}
							}
						}
					}
					break;
				case R.id.player_btn_next:
					// This is the mirror of previous: in a list of 5, index 4 wraps to index 0,
					// and any other index moves to the next one.
					if(PlayerView.currentMedia==null || PlayerView.currentMedia.getId()==ChannelAdapter.selectedChannelId){
						if(PlayerView.currentMedia==null){
							Toast.makeText(PlayerView.activity, PlayerView.activity.getResources().getString(R.string.channel_not_select),Toast.LENGTH_SHORT).show();
						}else{
							List<FeedItem> channels = ChannelAdapter.channels;
							if(channels!=null && channels.size()>0){
								channelIndex = Utils.indexOfShow(PlayerView.currentMedia, channels);
								if(channelIndex!=-1){
									if(channelIndex<channels.size()-1){
										selectChannel(Utils.toChannel(channels.get(channelIndex+1)));
										channelIndex++;
									}else{
										selectChannel(Utils.toChannel(channels.get(0)));
										channelIndex = 0;
									}
								}
							}
						}
					}
					break;
				case R.id.player_btn_hen_gio:
					// The timer controller is created on first use and then reused, so the dialog
					// can show a timer that is still running.
					if(sleepTimer==null){
						sleepTimer = new SleepTimerController(timerStatusView.get(), timerButton.get());
					}
					final Dialog dialog = new Dialog(PlayerView.activity);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.getWindow().setBackgroundDrawableResource(R.color.boder_dialog);
					dialog.setContentView(R.layout.timer);					
					final TimePicker picker = (TimePicker)dialog.findViewById(R.id.timePicker);
					// The picker starts at the remaining time. For example, 5 400 000 ms remaining
					// gives hour 1 by integer division, and the minutes come from
					// Utils.getMinutePart.
					picker.setCurrentHour((int)(sleepTimer.getRemainingMillis()/3600000L));
					picker.setCurrentMinute(Utils.getMinutePart(sleepTimer.getRemainingMillis()));
					picker.setIs24HourView(true);
					// Changing the time ticks the toggle, so a new time is taken as a request to
					// start the timer.
					picker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener(){
						@Override
						public void onTimeChanged(TimePicker view, int hourOfDay,
								int minute) {
							((ToggleButton)dialog.findViewById(R.id.toggleButton)).setChecked(true);
						}
					});
					Button enter = (Button)dialog.findViewById(R.id.btnXacNhan);
					Button exit = (Button)dialog.findViewById(R.id.btnHuy);
					final ToggleButton toggleBtn = (ToggleButton)dialog.findViewById(R.id.toggleButton);
					if(sleepTimer.running){
						toggleBtn.setChecked(true);								
					}else{
						toggleBtn.setChecked(false);											
					}					
					enter.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							picker.clearFocus();							
							// For example, 1 h 30 gives (60 + 30) * 60 * 1000 = 5 400 000 ms. The
							// largest value, 23 h 59, is 86 340 000, which still fits in an int.
							long totalMillis = (picker.getCurrentHour()*60 + picker.getCurrentMinute())  * 60 * 1000;	
							// Hour 0 with 45 minutes gives "45" plus the lowercased minute word; 1
							// h 5 gives "1h5", because minutes are not zero-padded.
							String timeAlert = (picker.getCurrentHour()==0)?(picker.getCurrentMinute()+PlayerView.activity.getString(R.string.clock_minute).toLowerCase()):(picker.getCurrentHour()+"h"+picker.getCurrentMinute());
							// The toggle switched off turns a running timer off.
							if(sleepTimer!=null && !toggleBtn.isChecked()){
								sleepTimer.cancel();
							}else if(sleepTimer!=null){
								sleepTimer.start(totalMillis);						
								Toast.makeText(PlayerView.activity, PlayerView.activity.getResources().getString(R.string.clock_alert)+timeAlert,Toast.LENGTH_SHORT).show();
							}
							dialog.dismiss();
						}						
					});
					exit.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {							
							dialog.dismiss();
						}						
					});
					dialog.show();
					break;
				default:
					break;
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}	
	/**
	 * Acts on the current play state. A fresh idle player is prepared and announced with a
	 * notification. A playing player is paused. A pending connection is abandoned. A paused player
	 * is started again. When offline, it only shows the play icon and an alert.
	 */
	private void togglePlayback(){
		try{
			if(PlayerView.currentMedia==null){
				Toast.makeText(PlayerView.activity,PlayerView.activity.getResources().getString(R.string.channel_not_select), Toast.LENGTH_SHORT).show();
				return;
			}
			if(Utils.isOnline(PlayerView.activity) == true){
				if(mediaPlayer!=null){
					// isStopped marks a paused player, which is resumed below instead of being prepared again
					if (isPlaying == false && isConnecting == false && isStopped == false) {
						String source = null;						
						try {							
							source =PlayerView.currentMedia.getSourceUrl();
							// setDataSource is valid only on an idle player, which is why
							// selectChannel calls resetPlayer before this.
							mediaPlayer.setDataSource(source);
							mediaPlayer.prepareAsync();	                        
							notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
							CharSequence tickerText = getString(R.string.app_name);
							long when = System.currentTimeMillis();
							Notification notification = new Notification(R.drawable.ic_launcher, tickerText, when);
							// The ongoing flag keeps the user from swiping the notification away;
							// tapping it opens Radio, and the SINGLE_TOP and CLEAR_TOP flags reuse
							// an existing instance instead of stacking a new one.
							notification.flags = Notification.FLAG_ONGOING_EVENT;
						    Context context = getApplicationContext();
		        			CharSequence contentTitle = PlayerView.currentMedia.getName();
		        			Intent notificationIntent = new Intent(this, Radio.class);
		        			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        			PendingIntent contentIntent = PendingIntent.getActivity(context,0, notificationIntent, 0);		        			
		        			notification.setLatestEventInfo(context, contentTitle, null, contentIntent);		
							// onDestroy cancels the notification with this same id.
							notificationManager.notify(302053, notification);							
							playButton.get().setImageResource(R.drawable.btn_pause);
       					    durationTextView.get().setText(R.string.status_connecting);
							// The flags are set only after prepareAsync returns without throwing;
							// when it fails, they stay false and the open-channel alert is shown.
							isConnecting  = true;
		        	        isPlaying     = false;
						} catch (Exception e) {
							e.printStackTrace();
							Utils.showAlert(PlayerView.activity, PlayerView.activity.getResources().getString(R.string.alert), PlayerView.activity.getResources().getString(R.string.error_open_channel));
						}					
					} else if (mediaPlayer.isPlaying()) {
						mediaPlayer.pause();			
						playButton.get().setImageResource(R.drawable.btn_play);
						isPlaying = false;
						isStopped = true;
					} else if (isConnecting) {						
						playButton.get().setImageResource(R.drawable.btn_play);
       					durationTextView.get().setText("");
						// resetPlayer releases the player that is still preparing, so its
						// onPrepared never starts the abandoned stream.
						resetPlayer(PlayerView.currentMedia);
					}else  {						
						mediaPlayer.start();
						isPlaying = true;
						isStopped = false;
						playButton.get().setImageResource(R.drawable.btn_pause);
					}					
				}
			}else{
				playButton.get().setImageResource(R.drawable.btn_play);
				Utils.showAlert(PlayerView.activity, PlayerView.activity.getResources().getString(R.string.alert), PlayerView.activity.getResources().getString(R.string.error_connect_info));				
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// After an error, the player is replaced with a fresh idle one, so the next play tap
		// prepares the source again from scratch.
		playButton.get().setImageResource(R.drawable.btn_play);				
       	durationTextView.get().setText("");
		resetPlayer(PlayerView.currentMedia);
		Utils.showAlert(PlayerView.activity, PlayerView.activity.getResources().getString(R.string.alert), PlayerView.activity.getResources().getString(R.string.error_open_channel));
		return false;
	}
	@Override
	public void onPrepared(MediaPlayer player) {
		// Playback starts as soon as preparation ends; the connecting text is cleared, and the
		// elapsed count restarts from 0 for the new stream.
		mediaPlayer.start();	
       	durationTextView.get().setText("");
		isPlaying  = true;
		isConnecting = false;
		elapsedMillis = 0;
		this.startProgressUpdates();
	}
	@Override
	public void onCompletion(MediaPlayer player) {
		// After the stream stops, the player is replaced through resetPlayer, so the next play tap
		// opens the source again.
		mediaPlayer.stop();
		isStopped = false;
        isPlaying  = false;
        isConnecting = false;
        playButton.get().setImageResource(R.drawable.btn_play);
		resetPlayer(PlayerView.currentMedia);
	}	
	private void showChannel(Channel channel){
		// With no media, the header shows placeholder text and a toast, and everything else on the
		// screen is left as it was.
		if(channel==null){
			Toast.makeText(getApplicationContext(), PlayerView.activity.getResources().getString(R.string.channel_alert_not_select), Toast.LENGTH_SHORT).show();		
			channelNameView.get().setText(PlayerView.activity.getResources().getString(R.string.channel));
			channelDescriptionView.get().setText(PlayerView.activity.getResources().getString(R.string.channel_not_select));
			return;
		}else{
			backgroundView.get().setImageResource(R.drawable.bg_player_media_1);			
			channelNameView.get().setText(channel.getName());
			channelDescriptionView.get().setText(channel.getDescription());
			// A show is a favourite when the Show table holds its source URL.
			boolean savedShow = false;
			if(channel.getId()==ChannelAdapter.selectedChannelId){
				ShowDao showDao = new ShowDao(PlayerView.activity);
				showDao.open();
				savedShow = showDao.existsBySourceUrl(channel.getSourceUrl());
				showDao.close();
			}
			// For example, a show whose URL is saved gets icon_yeu_thich, and so does a channel
			// with status 1; for media matching the selected id, the status field is ignored.
			if(savedShow || (channel.getStatusFavourite()==1 && (channel.getId()!=ChannelAdapter.selectedChannelId))){
				this.favoriteButton.get().setImageResource(R.drawable.icon_yeu_thich);					
			}else{
				this.favoriteButton.get().setImageResource(R.drawable.icon_yeu_thich_hover);
			}
			// For media matching the selected id, the timer labels and the logo are hidden; the
			// logo is what opens Schedules in onClick. Each view is changed only when its
			// visibility differs.
			if(channel.getId()==ChannelAdapter.selectedChannelId){
				if(timerTitleView.get().getVisibility()==View.VISIBLE){
					this.timerTitleView.get().setVisibility(View.GONE);
					this.timerValueView.get().setVisibility(View.GONE);
				}
				if(channelLogoView.get().getVisibility()==View.VISIBLE){
					channelLogoView.get().setVisibility(View.GONE);
				}
			}else{
				if(timerTitleView.get().getVisibility()==View.GONE){					
					timerTitleView.get().setVisibility(View.VISIBLE);
					timerValueView.get().setVisibility(View.VISIBLE);
				}
				if(channelLogoView.get().getVisibility()==View.GONE){
					channelLogoView.get().setVisibility(View.VISIBLE);
				}
			}
			progressBar.get().setProgress(0);
			progressBar.get().setMax(100);
			// The icon shows pause while playing or connecting, so a redraw during a connection
			// keeps the pause icon.
			if(mediaPlayer!=null && (isPlaying || isConnecting)){
				playButton.get().setImageResource(R.drawable.btn_pause);
			}else{
				playButton.get().setImageResource(R.drawable.btn_play);			
			}
		}
	}	
	private void resetPlayer(Channel channel){
		// A null channel only shows a toast, and the existing player and flags stay untouched.
		if(channel==null){
			Toast.makeText(PlayerView.activity, PlayerView.activity.getResources().getString(R.string.channel_alert_not_select),Toast.LENGTH_SHORT).show();
			return;
		}else{			
			// The ticker is removed first so that no tick reads the player that is released just
			// below.
			handler.removeCallbacks(progressUpdater);
			if(mediaPlayer!=null){				
				mediaPlayer.release();
				mediaPlayer = null;					
			}			
			isStopped = false;
			isPlaying = false;
			isConnecting = false;
			pausedByCall = false;
			// The new player is idle and has the service registered as its listener again;
			// clearing the flags sends the next togglePlayback into the prepare branch.
			mediaPlayer = new MediaPlayer();
	        mediaPlayer.setOnPreparedListener(this);
	        mediaPlayer.setOnErrorListener(this);
	        mediaPlayer.setOnCompletionListener(this);
	        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener(){
				@Override
				public void onBufferingUpdate(MediaPlayer mp, int percent) {
				}	        	
	        });
	
		}
	}
	private void startProgressUpdates() {
		// Each call posts one more ticker chain, so callers remove any pending post before calling
		// this.
		handler.postDelayed(progressUpdater, 100);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// The ticker is stopped while the thumb is dragged, so it does not move the thumb back
		// under the user's finger.
		handler.removeCallbacks(progressUpdater);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		handler.removeCallbacks(progressUpdater);			
			// A seek is applied only while isPlaying is true; otherwise the ticker stays stopped.
			if (isPlaying) {
				int totalDuration = mediaPlayer.getDuration();
				int currentPosition = Utils.progressToPosition(seekBar.getProgress(), totalDuration);
				mediaPlayer.seekTo(currentPosition);
				startProgressUpdates();
			}
	}
	private void stopUpdateThread() {
		// The thread is only interrupted here, and the method does not wait for it to end.
		if (updateThread != null) {
			updateThread.interrupt();
		}
	}	
	/**
	 * Called from the idle call state; it starts the player only if it is not already playing.
	 */
	public final void resumePlayback() {
		if (!mediaPlayer.isPlaying()) {
			mediaPlayer.start();
			// The ticker kept running through the pause; it is restarted, not doubled.
			handler.removeCallbacks(progressUpdater);
			startProgressUpdates();
		}
	}

	/**
	 * This method is static, so it works without an instance through the static player; the call
	 * listener checks for a non-null player before calling it.
	 */
	public static void pausePlayback() {
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}	
	}
	@Override
	public void onDestroy(){
		// The ticker is removed before the player is released. The static flags are then cleared,
		// so any class reading them sees a stopped player after the service ends.
		super.onDestroy();
		isRunning = false;
		mediaType = -1;
		stopUpdateThread();
		handler.removeCallbacks(progressUpdater);
		if (mediaPlayer != null) {
			if(mediaPlayer.isPlaying()){
				mediaPlayer.stop();
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}		
		isPlaying = false;
		isConnecting = false;
		isStopped = false;
		playingChannel = null;		
		if (phoneStateListener != null) {
			// Unregistering the listener stops call-state events from reaching a destroyed service
			// and a released player.
			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		}
		// The ongoing notification cannot be dismissed by the user, so it goes with the service.
		if (notificationManager != null) {
			notificationManager.cancel(302053);
		}
	}
}
