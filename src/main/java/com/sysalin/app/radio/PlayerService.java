/*
 * Runs the radio player as a started service that drives one Vitamio MediaPlayer and the views of
 * the PlayerView activity, which it reaches through static fields and holds by weak references.
 * Each onStartCommand rebinds those views and listeners and, when the "Media" extra is 1, decides
 * whether to restart playback for PlayerView.currentMedia or only refresh the views. Playback goes
 * from togglePlayback, which sets a source and prepares asynchronously, to onPrepared, which
 * starts the stream and a 100 ms Handler ticker. When playback stops, fails or changes channel,
 * resetPlayer swaps in a fresh player, and the static playing and connecting flags record each
 * step. A background thread polls the channel schedule every minute, and a phone listener pauses
 * and resumes playback around calls.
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

import io.vov.vitamio.MediaPlayer;

import java.lang.ref.WeakReference;
import java.util.List;

import unnamed.Channel;
import unnamed.ChannelAdapter;
import unnamed.ChannelDao;
import unnamed.JsonFetcher;
import unnamed.JsonParser;
import unnamed.LabelCount;
import unnamed.PlayerView;
import unnamed.RadioUrls;
import unnamed.SleepTimerController;
import unnamed.TimeUtils;
import unnamed.Utils;

/**
 * Acts as its own listener for view clicks, the seek bar and every player callback, so each player
 * built in onCreate or resetPlayer must be wired back to this instance.
 */
public class PlayerService extends Service implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnInfoListener,
		MediaPlayer.OnPreparedListener {

	/**
	 * Public static so this state can be read without binding, which onBind does not allow;
	 * onDestroy resets it.
	 */
	public static boolean serviceRunning = false;
	/**
	 * playing is true only between onPrepared and the next stop, reset, completion or lost
	 * connection; connecting covers the time from prepareAsync to onPrepared, and togglePlayback
	 * starts a prepare only when both are false.
	 */
	public static boolean playing = false;
	public static boolean connecting = false;

	/**
	 * Holds the current channel only when its id equals ChannelAdapter.selectedChannelId;
	 * otherwise it stays null.
	 */
	public static Channel currentChannel = null;

	/**
	 * Replaced by a new instance in resetPlayer, so any reference kept elsewhere can point to a
	 * released player.
	 */
	public static MediaPlayer mediaPlayer = null;
	/**
	 * Taken from the "Media" extra, which defaults to 0; only 1 makes onStartCommand act on the
	 * channel, and onDestroy sets it back to -1.
	 */
	public static int mediaMode = -1;

	private NotificationManager notificationManager;

	/**
	 * Weak references let the activity's views be collected while the service lives on; get() then
	 * returns null, and each start fills them again.
	 */
	public WeakReference<TextView> nameView;
	public WeakReference<ImageView> logoView;
	public WeakReference<ImageView> favoriteIconView;
	public WeakReference<TextView> descriptionView;
	public WeakReference<TextView> currentTimeView;
	public WeakReference<TextView> statusView;
	public WeakReference<SeekBar> progressBar;
	public WeakReference<ImageButton> playButton;
	public WeakReference<ImageButton> previousButton;
	public WeakReference<ImageButton> nextButton;
	public WeakReference<ImageButton> reloadButton;
	private WeakReference<TextView> scheduleHeaderView;
	private WeakReference<TextView> scheduleTextView;

	private WeakReference<ImageView> channelImageView;

	/**
	 * The -1 start value lets the first start with any real channel id take the "different
	 * channel" path and begin playback.
	 */
	private int lastChannelId = -1;
	/**
	 * Compared with the name on a later start to tell a renamed or different entry with the same
	 * id apart from the channel already playing.
	 */
	private String lastChannelName = "";

	private Thread loaderThread = null;
	private Thread scheduleThread = null;
	/**
	 * Pause between schedule fetches, in milliseconds.
	 */
	private int refreshInterval = 60000; // 1 minute
	private JsonFetcher scheduleFetcher;
	private JsonParser scheduleParser = new JsonParser();
	/**
	 * Written by the schedule thread and read inside the Runnable it posts to the UI thread.
	 */
	private List<LabelCount> morningSchedules;
	private List<LabelCount> afternoonSchedules;
	private List<LabelCount> eveningSchedules;

	// Sleep Timer
	SleepTimerController sleepTimer = null;
	/**
	 * The timer button and label are also handed to sleepTimer, which keeps its own references to
	 * them.
	 */
	private WeakReference<ImageButton> timerButton;
	private WeakReference<TextView> timerTextView;
	/**
	 * Counts the milliseconds of playback shown for non-selected channels; onPrepared zeroes it
	 * and each 100 ms tick adds 100.
	 */
	private int elapsedMillis = 0;

	// AudioManager
	public WeakReference<SeekBar> volumeBar = null;
	public WeakReference<TextView> volumeTextView;
	public AudioManager audioManager = null;

	// watting call events
	private TelephonyManager telephonyManager;
	/**
	 * Kept so a later start or onDestroy can unregister the listener registered here.
	 */
	private PhoneStateListener phoneStateListener;

	// Handler to update UI timer, progress bar etc,.
	private Handler handler = new Handler();

	// save position channel in channels
	public int channelIndex = 0;

	// Pause
	private boolean pausedByCall = false;

	///////////////////////////////////////////////////
	// Create new service 
	///////////////////////////////////////////////////
	@Override
	public void onCreate() {
		// The player needs PlayerView.activity as context, so the activity must exist before the
		// service is created.
		serviceRunning = true;
		mediaPlayer = new MediaPlayer(PlayerView.activity);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnInfoListener(this);
		// The buffering listener does nothing, and the same no-op is set again on every player
		// built in resetPlayer.
		mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
			}
		});
		super.onCreate();
	}

	///////////////////////////////////////////////////
	// Onstart call method
	///////////////////////////////////////////////////
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		serviceRunning = true;
		try {
			// A null intent ends in the outer catch, which shows the connection alert before any
			// view is bound.
			mediaMode = intent.getIntExtra("Media", 0);

			// Views are rebound on every start because the activity may have created new view
			// instances since the previous start.
			nameView = new WeakReference<TextView>(PlayerView.headerTitle);
			descriptionView = new WeakReference<TextView>(PlayerView.headerDes);
			logoView = new WeakReference<ImageView>(PlayerView.headerHome);
			favoriteIconView = new WeakReference<ImageView>(PlayerView.headerStar);
			channelImageView = new WeakReference<ImageView>(PlayerView.playerImage);

			scheduleHeaderView = new WeakReference<TextView>(PlayerView.schedulerText);
			scheduleTextView = new WeakReference<TextView>(PlayerView.schedulerRadioText);

			currentTimeView = new WeakReference<TextView>(PlayerView.currentDuration);
			statusView = new WeakReference<TextView>(PlayerView.totalDuration);
			progressBar = new WeakReference<SeekBar>(PlayerView.progressBar);
			playButton = new WeakReference<ImageButton>(PlayerView.playButton);
			
			playButton.get().setImageResource(R.drawable.btn_play);

			previousButton = new WeakReference<ImageButton>(PlayerView.previousButton);
			nextButton = new WeakReference<ImageButton>(PlayerView.nextButton);
			reloadButton = new WeakReference<ImageButton>(PlayerView.reloadButton);

			timerButton = new WeakReference<ImageButton>(PlayerView.scheduleButton);
			timerTextView = new WeakReference<TextView>(PlayerView.scheduleText);

			volumeBar = new WeakReference<SeekBar>(PlayerView.volumeBar);
			volumeTextView = new WeakReference<TextView>(PlayerView.volumeText);

			// A timer that survives an activity rebuild gets the new button and label, and its
			// running look is restored.
			if (sleepTimer != null) {
				sleepTimer.toggleButton = timerButton.get();
				sleepTimer.timeLabel = timerTextView.get();
				if (sleepTimer.running) {
					sleepTimer.toggleButton.setImageResource(R.drawable.btn_hen_gio_hover);
				}
			}

			progressBar.get().setOnSeekBarChangeListener(this);
			logoView.get().setOnClickListener(this);
			favoriteIconView.get().setOnClickListener(this);
			nextButton.get().setOnClickListener(this);
			previousButton.get().setOnClickListener(this);
			playButton.get().setOnClickListener(this);
			reloadButton.get().setOnClickListener(this);
			timerButton.get().setOnClickListener(this);

			updateChannelViews(PlayerView.currentMedia);

			// Interrupting the old schedule thread before starting a new one keeps a single poller
			// on the current channel.
			stopThreads();
			startScheduleThread();

			showChannelImage();

			// Load AudioManager
			try {
				audioManager = (AudioManager) PlayerView.activity.getSystemService(Context.AUDIO_SERVICE);
				// The bar's range matches the music stream's steps, so a progress value is a
				// volume index; with a maximum of 15, progress 7 sets index 7.
				volumeBar.get().setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
				volumeBar.get().setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
				volumeTextView.get().setText(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + "");
				// The listener is attached after setProgress, so setting the bar from the current
				// volume does not write the volume back.
				volumeBar.get().setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// This runs for programmatic changes as well as user drags, and the label
						// shows the volume the system actually applied.
						audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
						volumeTextView.get().setText(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + "");
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Three cases follow: a new id restarts playback and the notification, the same id
			// with the same name only refreshes the views, and no channel at all only shows the
			// "not selected" messages because selectChannel leaves the player alone for null.
			if (mediaMode == 1) {
				// When the ID matches, the name decides
				// whether this is the same channel (views only) or a different one (restart
				// playback).
				if (PlayerView.currentMedia != null
						&& PlayerView.currentMedia.getId() != lastChannelId) {
					// selectChannel resets the player first, which clears both flags, so its
					// togglePlayback always starts a new prepare here.
					selectChannel(PlayerView.currentMedia);
					showNotification();
					lastChannelId = PlayerView.currentMedia.getId();
					lastChannelName = PlayerView.currentMedia.getName();
					if (lastChannelId == ChannelAdapter.selectedChannelId) {
						currentChannel = PlayerView.currentMedia;
					} else {
						currentChannel = null;
					}
				} else if (PlayerView.currentMedia != null
						&& PlayerView.currentMedia.getId() == lastChannelId) {
					if (PlayerView.currentMedia.getName().equals(lastChannelName)) {
						updateChannelViews(PlayerView.currentMedia);
					} else {
						selectChannel(PlayerView.currentMedia);
						showNotification();
						lastChannelId = PlayerView.currentMedia.getId();
						lastChannelName = PlayerView.currentMedia.getName();
						if (lastChannelId == ChannelAdapter.selectedChannelId) {
							currentChannel = PlayerView.currentMedia;
						} else {
							currentChannel = null;
						}
					}
				} else if (PlayerView.currentMedia == null) {
					selectChannel(PlayerView.currentMedia);
				}
			}

			// Load Pause Playing when Incomming call
			telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			// The listener of an earlier start is replaced, so only one acts on the player.
			if (phoneStateListener != null)
				telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
			phoneStateListener = new PhoneStateListener() {
				@Override
				public void onCallStateChanged(int state, String incomingNumber) {
					switch (state) {
						// Ringing and an active call both pause, but pausedByCall is set only if
						// the player was playing, so a call never resumes a stream the user had
						// stopped.
						case TelephonyManager.CALL_STATE_OFFHOOK:
						case TelephonyManager.CALL_STATE_RINGING:
							if (mediaPlayer != null && mediaPlayer.isPlaying()) {
								pause();
								pausedByCall = true;
							}
							break;
						case TelephonyManager.CALL_STATE_IDLE:
							if (mediaPlayer != null && pausedByCall) {
								pausedByCall = false;
								resume();
							}
							break;
					}
				}
			};
			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

			
		} catch (Exception e) {
			Utils.showAlert(PlayerView.activity, 
					PlayerView.activity.getResources().getString(R.string.alert),
					PlayerView.activity.getResources().getString(R.string.error_connect_info));
			e.printStackTrace();
		}

		// START_STICKY asks the system to recreate the service after it is killed.
		super.onStart(intent, startId);
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	///////////////////////////////////////////////////////
	// Play channel with channel was selected
	///////////////////////////////////////////////////////
	private void selectChannel(Channel channel) {
		// With null, the previous PlayerView.currentMedia is kept, and the three calls below then
		// show the "not selected" toast instead of touching the player.
		if (channel != null) {
			PlayerView.currentMedia = channel;
		}
		updateChannelViews(PlayerView.currentMedia);
		// The reset comes before togglePlayback because togglePlayback only prepares when playing
		// and connecting are both false, which resetPlayer guarantees.
		resetPlayer(PlayerView.currentMedia);
		togglePlayback();
	}

	///////////////////////////////////////////////////////
	// Event onclick
	///////////////////////////////////////////////////////
	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
				case R.id.player_btn_previous: {// Chuyển Kênh Trước
					// The selectedChannelId channel does not move with previous or next; with no
					// channel a toast is shown, and the thread and image refresh below then do
					// nothing.
					if (PlayerView.currentMedia == null || PlayerView.currentMedia.getId() != ChannelAdapter.selectedChannelId) {
						try {
							if (PlayerView.currentMedia == null) {
								Toast.makeText(PlayerView.activity, 
										PlayerView.activity.getResources().getString(R.string.channel_not_select), 
										Toast.LENGTH_SHORT).show();
							} else {
								// The list is read from the database each time so the position
								// reflects the stored channel order.
								ChannelDao channelDao = new ChannelDao(PlayerView.activity);
								channelDao.open();
								List<Channel> channels = channelDao.getAll();
								channelDao.close();
								channelIndex = Utils.indexOfChannel(PlayerView.currentMedia, channels);
								// Steps back and wraps to the end: with 5 channels, index 2 goes
								// to 1 and index 0 goes to 4.
								if (channelIndex > 0) {
									selectChannel(channels.get(channelIndex - 1));
									channelIndex--;
								} else {
									selectChannel(channels.get(channels.size() - 1));
									channelIndex = channels.size() - 1;
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						stopThreads();
						startScheduleThread();
						showChannelImage();
					}
					break;
				}
				case R.id.player_btn_next: {// Chuyển Kênh Sau
					if (PlayerView.currentMedia == null || PlayerView.currentMedia.getId() != ChannelAdapter.selectedChannelId) {
						try {
							if (PlayerView.currentMedia == null) {
								Toast.makeText(PlayerView.activity, 
										PlayerView.activity.getResources().getString(R.string.channel_not_select), 
										Toast.LENGTH_SHORT).show();
							} else {
								ChannelDao channelDao = new ChannelDao(PlayerView.activity);
								channelDao.open();
								List<Channel> channels = channelDao.getAll();
								channelDao.close();
								channelIndex = Utils.indexOfChannel(PlayerView.currentMedia, channels);
								// Steps forward and wraps to the start: with 5 channels, index 3
								// goes to 4 and index 4 goes to 0.
								if (channelIndex < channels.size() - 1) {
									selectChannel(channels.get(channelIndex + 1));
									channelIndex++;
								} else {
									selectChannel(channels.get(0));
									channelIndex = 0;
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						stopThreads();
						startScheduleThread();
						showChannelImage();
					}
					break;
				}
				case R.id.player_btn_play: {// Button Play or Pause
					togglePlayback();
					break;
				}
				case R.id.player_btn_hen_gio: {
					// Created on the first tap and reused after that, so a running timer keeps
					// counting while the dialog is closed.
					if (sleepTimer == null)
						sleepTimer = new SleepTimerController(timerTextView.get(), timerButton.get());
					final Dialog dialog = new Dialog(PlayerView.activity);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.getWindow().setBackgroundDrawableResource(R.color.boder_dialog);
					dialog.setContentView(R.layout.timer);
					final ToggleButton button = (ToggleButton) dialog.findViewById(R.id.toggleButton);
					final TimePicker picker = (TimePicker) dialog.findViewById(R.id.timePicker);
					picker.setIs24HourView(true);
					// Shows the remaining time as hours and minutes; 5,400,000 ms left gives hour
					// 1, and the minutes come from Utils.getMinutePart.
					picker.setCurrentHour((int) (sleepTimer.getRemainingMillis() / (1000 * 60 * 60)));
					picker.setCurrentMinute(Utils.getMinutePart(sleepTimer.getRemainingMillis()));
					picker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
						@Override
						public void onTimeChanged(TimePicker view,
								int hourOfDay, int minute) {
							// Any change to the picked time arms the toggle, so submitting after
							// editing starts the timer.
							button.setChecked(true);
						}
					});
					Button btnSubmit = (Button) dialog.findViewById(R.id.btnXacNhan);
					Button btnCancel = (Button) dialog.findViewById(R.id.btnHuy);
					if (sleepTimer.running)
						button.setChecked(true);
					else
						button.setChecked(false);
					btnSubmit.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							picker.clearFocus();
							// Converts the picked time to milliseconds: 1 h 30 gives 90 minutes
							// and 5,400,000 ms.
							int totalMinutes = picker.getCurrentHour() * 60 + picker.getCurrentMinute();
							int millis = totalMinutes * 60 * 1000;
							String description = "";
							// The label is the minutes plus the localized minute word when no hour
							// is set, otherwise hours, "h" and minutes without padding, so 1 h 5
							// shows as "1h5".
							if (picker.getCurrentHour() == 0)
								description = picker.getCurrentMinute() + PlayerView.activity.getString(R.string.clock_minute).toLowerCase();
							else
								description = picker.getCurrentHour() + "h" + picker.getCurrentMinute();
							// The toggle switched off turns a running timer off.
							if (sleepTimer != null && !button.isChecked()) {
								sleepTimer.cancel();
							} else if (sleepTimer != null) {
								sleepTimer.start(millis);
								Toast.makeText(PlayerView.activity, 
											PlayerView.activity.getResources().getString(R.string.clock_alert) + description, 
											Toast.LENGTH_SHORT).show();
							}
							dialog.dismiss();
						}
					});
					btnCancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.show();
					break;
				}
				case R.id.player_btn_reload: {
					// Rebuilds the player and starts a new prepare for the same channel, even
					// while it is playing or connecting.
					selectChannel(PlayerView.currentMedia);
					break;
				}
				case R.id.player_header_star: {// Thêm Yêu Thích
					// Favorites are kept only for channels other than the selectedChannelId one,
					// and each tap flips the status between 1 and 0.
					if (PlayerView.currentMedia != null && PlayerView.currentMedia.getId() != ChannelAdapter.selectedChannelId) {
						if (PlayerView.currentMedia.getStatusFavourite() == 1) {
							PlayerView.currentMedia.setStatusFavourite(0);
							// The icon pairing (0 gives the hover icon, 1 the plain one) matches
							// updateChannelViews, so the two stay in step.
							favoriteIconView.get().setImageResource(R.drawable.icon_yeu_thich_hover);
						} else {
							PlayerView.currentMedia.setStatusFavourite(1);
							favoriteIconView.get().setImageResource(R.drawable.icon_yeu_thich);
						}
						// The changed favorite is written to the database right away.
						ChannelDao channelDao = new ChannelDao(PlayerView.activity);
						channelDao.open();
						channelDao.update(PlayerView.currentMedia);
						channelDao.close();
					}
					break;
				}
				case R.id.player_header_home: {// Mở Chương Trình Radio
					if (PlayerView.currentMedia.getId() != ChannelAdapter.selectedChannelId) {
						// Opens the schedule screen for the current channel, passing its id, name
						// and description as extras.
						Intent intent = new Intent(PlayerView.activity, Schedules.class);
						intent.putExtra("ID", PlayerView.currentMedia.getId());
						intent.putExtra("title", PlayerView.currentMedia.getName());
						intent.putExtra("des", PlayerView.currentMedia.getDescription());
						PlayerView.activity.startActivity(intent);
					}
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Either starts a prepare or tears playback down, depending on the playing and connecting
	 * flags; being offline only resets the button and shows an alert.
	 */
	private void togglePlayback() {
		try {
			if (PlayerView.currentMedia == null) {
				Toast.makeText(PlayerView.activity, 
						PlayerView.activity.getResources().getString(R.string.channel_not_select), 
						Toast.LENGTH_SHORT).show();
			} else if (Utils.isOnline(PlayerView.activity)) {
				if (mediaPlayer != null) {
					if (!playing && !connecting) {
						try {
							// The player must be fresh from resetPlayer or onCreate, since a
							// source can only be set once per player.
							mediaPlayer.setDataSource(PlayerView.currentMedia.getSourceUrl());
						} catch (Exception e) {
							e.printStackTrace();
							// If the source cannot be set, the flags, button and status are left
							// unchanged, nothing is prepared and the user is told.
							Utils.showAlert(PlayerView.activity, 
									PlayerView.activity.getResources().getString(R.string.alert),
									PlayerView.activity.getResources().getString(R.string.error_open_channel));
							return;
						}
						// Preparation runs in the background and ends in onPrepared or onError;
						// the button shows pause at once so the user can cancel while connecting.
						mediaPlayer.prepareAsync();
						showNotification(); // Hiển thị Notification
						playButton.get().setImageResource(R.drawable.btn_pause);
						statusView.get().setText(R.string.status_connecting);
						connecting = true;
						playing = false;
					} else {
						// Stopping also works as a cancel during connecting; resetPlayer then
						// clears the flags and leaves an unused player for the next tap.
						mediaPlayer.stop();
						resetPlayer(PlayerView.currentMedia);
						playButton.get().setImageResource(R.drawable.btn_play);
						statusView.get().setText("");
						currentTimeView.get().setText("0:00");
					}
				}
			} else {
				playButton.get().setImageResource(R.drawable.btn_play);
				Utils.showAlert(PlayerView.activity, 
						PlayerView.activity.getResources().getString(R.string.alert),
						PlayerView.activity.getResources().getString(R.string.error_connect_info));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// The button and status go back to idle and the stream is stopped; the player is only
		// rebuilt on a later reset.
		playButton.get().setImageResource(R.drawable.btn_play);
		statusView.get().setText("");
		mp.stop();
		Utils.showAlert(PlayerView.activity, 
						PlayerView.activity.getResources().getString(R.string.alert),
						PlayerView.activity.getResources().getString(R.string.error_open_channel));
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Reached only after prepareAsync succeeds, so this is the moment the stream really plays.
		mediaPlayer.start();

		statusView.get().setText("");
		playing = true;
		connecting = false;
		// Zeroed so the elapsed time shown for a radio channel counts from this start.
		elapsedMillis = 0;
		startProgressUpdates();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		mediaPlayer.stop();
		playing = false;
		connecting = false;
		// A stopped player cannot take a new source, so the next play tap gets a fresh one.
		playButton.get().setImageResource(R.drawable.btn_play);
		resetPlayer(PlayerView.currentMedia);
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		// Only when a started stream, not paused by a call, still does not play after the end of
		// buffering is the connection treated as lost: updates stop, the player is rebuilt
		// and both flags are cleared, so the next play tap starts a fresh prepare.
		if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END && playing && !pausedByCall && !mp.isPlaying()) {
			handler.removeCallbacks(progressUpdater);
			resetPlayer(PlayerView.currentMedia);
			playButton.get().setImageResource(R.drawable.btn_play);
			statusView.get().setText(R.string.status_error_connect);
			playing = false;
			connecting = false;
		}
		return false;
	}

	/**
	 * Fills the header from the channel and shows the schedule and logo views only for channels
	 * other than the selectedChannelId one.
	 */
	private void updateChannelViews(Channel channel) {
		if (channel == null) {
			Toast.makeText(getApplicationContext(), 
					PlayerView.activity.getResources().getString(R.string.channel_alert_not_select), 
					Toast.LENGTH_SHORT).show();
			nameView.get().setText(PlayerView.activity.getResources().getString(R.string.channel));
			descriptionView.get().setText(PlayerView.activity.getResources().getString(R.string.channel_not_select));
		} else {
			nameView.get().setText(channel.getName());
			descriptionView.get().setText(channel.getDescription());
			if (channel.getStatusFavourite() == 1 
					&& channel.getId() != ChannelAdapter.selectedChannelId) {
				favoriteIconView.get().setImageResource(R.drawable.icon_yeu_thich);
			} else {
				favoriteIconView.get().setImageResource(R.drawable.icon_yeu_thich_hover);
			}

			// The selectedChannelId channel gets no schedule or logo; the visibility checks only
			// change a view that is in the other state.
			if (channel.getId() == ChannelAdapter.selectedChannelId) {// Kênh Nhạc
				if (scheduleHeaderView.get().getVisibility() == View.VISIBLE) {
					scheduleHeaderView.get().setVisibility(View.GONE);
					scheduleTextView.get().setVisibility(View.GONE);
				}
				if (logoView.get().getVisibility() == View.VISIBLE) {
					logoView.get().setVisibility(View.GONE);
				}
			} else {// Kênh Radio
				if (scheduleHeaderView.get().getVisibility() == View.GONE) {
					scheduleHeaderView.get().setVisibility(View.VISIBLE);
					scheduleTextView.get().setVisibility(View.VISIBLE);
				}
				if (logoView.get().getVisibility() == View.GONE) {
					logoView.get().setVisibility(View.VISIBLE);
				}
			}
			// Progress is a 0 to 100 percentage, which Utils.calculateProgress and
			// Utils.progressToPosition both work with.
			progressBar.get().setProgress(0);
			progressBar.get().setMax(100);
			// The play button follows the flags, so rebinding during a prepare still shows pause.
			if (mediaPlayer != null && (playing || connecting)) {
				playButton.get().setImageResource(R.drawable.btn_pause);
			} else {
				playButton.get().setImageResource(R.drawable.btn_play);
			}
		}
	}

	/**
	 * With no channel only a toast appears and the old player stays; otherwise the ticker is
	 * stopped before the release, because it reads the player.
	 */
	private void resetPlayer(Channel channel) {
		if (channel == null) {
			Toast.makeText(PlayerView.activity, 
					PlayerView.activity.getResources().getString(R.string.channel_alert_not_select), 
					Toast.LENGTH_SHORT).show();
		} else {
			handler.removeCallbacks(progressUpdater);
			if (mediaPlayer != null) {
				mediaPlayer.release();
				mediaPlayer = null;
			}
			playing = false;
			connecting = false;
			// Clearing pausedByCall here keeps a call that ends after a channel change from
			// resuming the new player.
			pausedByCall = false;

			mediaPlayer = new MediaPlayer(PlayerView.activity);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnErrorListener(this);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnInfoListener(this);
			mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
				@Override
				public void onBufferingUpdate(MediaPlayer mp, int percent) {
				}
			});
		}
	}

	/**
	 * Runs on the service's Handler every 100 ms and reposts itself until removeCallbacks stops
	 * it.
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			long duration = mediaPlayer.getDuration();
			long currentDuration = mediaPlayer.getCurrentPosition();
			// Counts ticks rather than reading the player, so after 50 ticks a radio channel shows
			// 5,000 ms whatever the stream reports.
			elapsedMillis += 100;

			// The selectedChannelId channel shows real duration and position; other channels show
			// only the ticked elapsed time.
			if (PlayerView.currentMedia.getId() == ChannelAdapter.selectedChannelId) {
				statusView.get().setText("" + TimeUtils.formatDuration(duration));
				currentTimeView.get().setText("" + TimeUtils.formatDuration(currentDuration));
			} else {
				currentTimeView.get().setText("" + TimeUtils.formatDuration(elapsedMillis));
			}

			int progress = Utils.calculateProgress(currentDuration, duration);
			progressBar.get().setProgress(progress);

			handler.postDelayed(this, 100);
		}
	};

	private void startProgressUpdates() {
		handler.postDelayed(progressUpdater, 100);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Remove message Handler from updating progress bar
		handler.removeCallbacks(progressUpdater);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// remove message Handler from updating progress bar
		handler.removeCallbacks(progressUpdater);
		// The seek applies only while playing; otherwise the ticker stays stopped until the next
		// onPrepared or resume.
		if (playing) {
			int totalDuration = (int) mediaPlayer.getDuration();
			// Turns the 0 to 100 bar value into milliseconds of the current duration.
			int currentPosition = Utils.progressToPosition(seekBar.getProgress(), totalDuration);
			// forward or backward to certain seconds
			mediaPlayer.seekTo(currentPosition);
			// update timer progress again
			startProgressUpdates();
		}
	}

	///////////////////////////////////////////////////////
	// Load the channel background image
	///////////////////////////////////////////////////////
	private void showChannelImage() {
		// Nothing is loaded without a channel, so the previous image stays.
		if (PlayerView.currentMedia != null) {
			Radio.imageLoader.display(PlayerView.currentMedia.getBackgroundPath(),
					channelImageView.get());
		}
	}

	/**
	 * The loop reads PlayerView.currentMedia on each pass, so it follows channel changes, and it
	 * is started only when a channel exists.
	 */
	private void startScheduleThread() {
		scheduleThread = new Thread() {
			@Override
			public void run() {
				while (true) {
					try {
						// The three sections are parsed from the fetcher by the keys "Morning",
						// "Afternoon" and "Everning", which must match the feed.
						scheduleFetcher = new JsonFetcher(RadioUrls.buildScheduleUrl(PlayerView.currentMedia.getId()));
						morningSchedules = scheduleParser.parseSchedules(
								scheduleFetcher.parseJson(), "Morning");
						afternoonSchedules = scheduleParser.parseSchedules(
								scheduleFetcher.parseJson(), "Afternoon");
						eveningSchedules = scheduleParser.parseSchedules(
								scheduleFetcher.parseJson(), "Everning");

						PlayerView.activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									if (scheduleHeaderView.get().getVisibility() == View.GONE) {
										scheduleHeaderView.get().setVisibility(View.VISIBLE);
										scheduleTextView.get().setVisibility(View.VISIBLE);
									}
									// Later matches overwrite earlier ones in morning, afternoon,
									// evening order, so an evening entry marked playing wins; with
									// no match both schedule views are hidden.
									boolean scheduleWasFound = false;
									if (morningSchedules != null && morningSchedules.size() > 0) {
										for (int i = 0; i < morningSchedules.size(); i++) {
											if (morningSchedules.get(i).getPlaying() == 1) {
												scheduleTextView.get().setText(morningSchedules.get(i).getTime() + "  " +morningSchedules.get(i).getName());
												scheduleWasFound = true;
											}
										}
									}
									if (afternoonSchedules != null && afternoonSchedules.size() > 0) {
										for (int i = 0; i < afternoonSchedules.size(); i++) {
											if (afternoonSchedules.get(i).getPlaying() == 1) {
												scheduleTextView.get().setText(afternoonSchedules.get(i).getTime() + "  " + afternoonSchedules.get(i).getName());
												scheduleWasFound = true;
											}
										}
									}
									if (eveningSchedules != null && eveningSchedules.size() > 0) {
										for (int i = 0; i < eveningSchedules.size(); i++) {
											if (eveningSchedules.get(i).getPlaying() == 1) {
												scheduleTextView.get().setText(eveningSchedules.get(i).getTime() + "  " + eveningSchedules.get(i).getName());
												scheduleWasFound = true;
											}
										}
									}
									if (!scheduleWasFound) {
										scheduleTextView.get().setVisibility(View.GONE);
										scheduleHeaderView.get().setVisibility(View.GONE);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});

						// An interrupt during the sleep, or one still pending when the sleep
						// begins, throws here and ends the thread.
						Thread.sleep(refreshInterval);
					} catch (InterruptedException e) {
						e.printStackTrace();
						// stopThreads() interrupts this thread to end it
						return;
					}
				}
			}
		};
		if (PlayerView.currentMedia != null) {
			scheduleThread.start();
		}
	}

	private void stopThreads() {
		if (scheduleThread != null) {
			// Interrupting only asks the threads to end; the schedule thread stops at its next
			// sleep.
			scheduleThread.interrupt();
		}
		if (loaderThread != null) {
			loaderThread.interrupt();
		}
	}

	/**
	 * Called from the call listener once the call goes idle.
	 */
	public void resume() {
		if (!mediaPlayer.isPlaying()) {
			mediaPlayer.start();
			// The ticker kept running through the pause; it is restarted, not doubled.
			handler.removeCallbacks(progressUpdater);
			startProgressUpdates();
		}
	}

	/**
	 * Static so other code can pause without a service reference; it leaves the ticker and the
	 * flags as they are.
	 */
	public static void pause() {
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
	}

	@Override
	public void onDestroy() {
		// Cleanup stops the threads and the ticker before the player is released, since both read
		// shared state.
		super.onDestroy();
		serviceRunning = false;
		mediaMode = -1;
		stopThreads();
		handler.removeCallbacks(progressUpdater);

		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}

		playing = false;
		connecting = false;
		currentChannel = null;

		if (phoneStateListener != null) {
			// Unregistering keeps calls from reaching a player that no longer exists.
			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		}
		// The ongoing notification cannot be dismissed by the user, so it goes with the service.
		if (notificationManager != null) {
			// Uses the same id as showNotification, so the one notification it posted is removed.
			notificationManager.cancel(302053);
		}

	}

	///////////////////////////////////////////////////
	// Show Notification
	///////////////////////////////////////////////////
	private void showNotification() {
		try {
			// Posting again with the fixed id 302053 replaces the earlier notification, so only
			// one ever shows.
			notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
			CharSequence from = this.getString(R.string.app_name);
			CharSequence message = PlayerView.currentMedia.getName();
			Notification notification = new Notification(R.drawable.ic_launcher, from, System.currentTimeMillis());
			notification.flags = Notification.FLAG_ONGOING_EVENT;
			Context context = getApplicationContext();
			Intent notificationIntent = new Intent(this, Radio.class);
			// CLEAR_TOP with SINGLE_TOP brings back an existing Radio activity instead of stacking
			// a new one when the notification is tapped.
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
			notification.setLatestEventInfo(context, message, null, contentIntent);
			notificationManager.notify(302053, notification);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
