package com.sysalin.app.radio;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONObject;

import unnamed.Category;
import unnamed.CategoryDao;
import unnamed.CategoryScreen;
import unnamed.CategoryType;
import unnamed.CategoryTypeDao;
import unnamed.Channel;
import unnamed.ChannelDao;
import unnamed.ChannelScreen;
import unnamed.ImageLoader;
import unnamed.JsonFetcher;
import unnamed.JsonParser;
import unnamed.ListPageView;
import unnamed.PhoneUtils;
import unnamed.PlayerView;
import unnamed.RadioUrls;
import unnamed.SearchConfig;
import unnamed.ShowDao;
import unnamed.UpdateTask;

/**
 * The main screen: a tab bar that swaps the screen shown in mainLayout. Tab 0 is the player, 1 the
 * channels, 2 the categories, 3 the favourites and 4 the menu. The screens reach it through the
 * static fields, as their own home buttons do.
 */
public class Radio extends Activity implements View.OnClickListener {

	public static Activity activity;
	public static LinearLayout mainLayout;
	public static PlayerView playerView;
	public static ChannelScreen channelListView;
	public static List<Channel> channels;
	public static CategoryScreen categoryView;
	public static List<Category> categories;
	public static int currentTab = 0;
	/** Loads the channel backgrounds of the player. */
	public static ImageLoader imageLoader;

	private static ListPageView menuView;
	private static View[] tabs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.radio);
		activity = this;
		imageLoader = new ImageLoader(this);
		mainLayout = (LinearLayout) findViewById(R.id.main_layout);
		tabs = new View[] { findViewById(R.id.tab_player), findViewById(R.id.tab_channels),
				findViewById(R.id.tab_categories), findViewById(R.id.tab_favourites),
				findViewById(R.id.tab_menu) };
		for (View tab : tabs) {
			tab.setOnClickListener(this);
		}
		playerView = new PlayerView();
		channelListView = new ChannelScreen();
		categoryView = new CategoryScreen();
		menuView = new ListPageView();
		channels = null;
		categories = null;
		loadFirstCatalogue();
		showTab(0);
		new UpdateTask(this, 0, true).execute();
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				loadAdSettings();
				return null;
			}
		}.execute();
	}

	/**
	 * On the first start the database is empty: it gets the catalogue the app ships, so the lists
	 * have channels and the update asks the backend only for what came later.
	 */
	private void loadFirstCatalogue() {
		ChannelDao channelDao = new ChannelDao(this);
		CategoryDao categoryDao = new CategoryDao(this);
		CategoryTypeDao categoryTypeDao = new CategoryTypeDao(this);
		channelDao.open();
		categoryDao.open();
		categoryTypeDao.open();
		try {
			if (channelDao.getLastUpdate() == null) {
				InputStream in = getAssets().open("first-catalogue.json");
				JSONObject catalogue = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
				in.close();
				for (CategoryType categoryType : JsonParser.parseCategoryTypes(catalogue)) {
					categoryTypeDao.insert(categoryType);
				}
				for (Category category : JsonParser.parseCategories(catalogue)) {
					categoryDao.insert(category);
				}
				for (Channel channel : JsonParser.parseChannels(catalogue)) {
					channelDao.insert(channel);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		categoryTypeDao.close();
		categoryDao.close();
		channelDao.close();
	}

	/**
	 * Asks the backend which ads this device gets and keeps the answer in the settings that the
	 * ad slots and AppPro read. A failed fetch leaves the settings as they were.
	 */
	private void loadAdSettings() {
		JSONObject answer = new JsonFetcher(RadioUrls.buildAdInfoUrl(PhoneUtils.getIMEICode(this))).parseJson();
		if (answer != null) {
			SearchConfig ad = JsonParser.parseAdInfo(answer);
			PreferenceManager.getDefaultSharedPreferences(this).edit()
					.putInt("ADS_ID", ad.getAdId())
					.putInt("ADS_FLAG", ad.getStartIndex())
					.putString("ADS_PARTNERNAME", ad.getPartnerName())
					.putString("ADS_IMAGE", ad.getAdImage())
					.putString("ADS_NAME", ad.getAdName())
					.putString("ADS_LINK", ad.getAdLink())
					.putString("ADS_ADCOMMENT", ad.getAdComment())
					.putString("SMS_NUMBER", ad.getLanguage())
					.putString("SMS_CONTENT", ad.getKeyword())
					.commit();
		}
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < tabs.length; i++) {
			if (tabs[i] == v) {
				showTab(i);
			}
		}
	}

	/**
	 * Shows a tab's screen, built the first time and refreshed after that.
	 */
	private void showTab(int tab) {
		mainLayout.removeAllViews();
		View view;
		if (tab == 0) {
			view = playerView.initialized ? playerView.refreshView() : playerView.createView(this, null);
		} else if (tab == 1) {
			if (channelListView.loaded && channels != null) {
				view = channelListView.reloadChannels();
			} else {
				ChannelDao channelDao = new ChannelDao(this);
				channelDao.open();
				channels = channelDao.getAll();
				channelDao.close();
				view = channelListView.createView(this, channels);
			}
		} else if (tab == 2) {
			if (categoryView.loaded && categories != null) {
				view = categoryView.refreshAds();
			} else {
				CategoryDao categoryDao = new CategoryDao(this);
				categoryDao.open();
				categories = categoryDao.getAll();
				categoryDao.close();
				view = categoryView.createView(this, categories);
			}
		} else if (tab == 3) {
			List<Channel> favourites = new ArrayList<Channel>();
			ChannelDao channelDao = new ChannelDao(this);
			channelDao.open();
			List<Channel> favouriteChannels = channelDao.getFavourites();
			channelDao.close();
			ShowDao showDao = new ShowDao(this);
			showDao.open();
			List<Channel> shows = showDao.getAll();
			showDao.close();
			if (favouriteChannels != null) {
				favourites.addAll(favouriteChannels);
			}
			if (shows != null) {
				favourites.addAll(shows);
			}
			view = new ChannelScreen().createView(this, favourites);
		} else {
			view = menuView.initialized ? menuView.refreshView() : menuView.createView(this);
		}
		mainLayout.addView(view);
		selectTab(tab);
	}

	/**
	 * Marks the tab as the current one. The caller has already put its screen in mainLayout.
	 */
	public static void selectTab(int tab) {
		currentTab = tab;
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setSelected(i == tab);
		}
	}

	/**
	 * Removes the notification the player services show while playing.
	 */
	public static void cancelNotification() {
		((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(302053);
	}
}
