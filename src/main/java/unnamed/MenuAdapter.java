/*
 * Backs the side menu: each row shows a drawable looked up by the item's key, plus the item's
 * text. A tap runs an action chosen by the row's position, not by its item. The actions start an
 * update task, open in-app screens, follow the ads flag, compose mail, open or share the store
 * listing, or show a placeholder toast.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sysalin.app.radio.AboutActivity;
import com.sysalin.app.radio.AppPro;
import com.sysalin.app.radio.HelpActivity;
import com.sysalin.app.radio.R;
import com.sysalin.app.radio.ScreenSlideActivity;

import java.util.List;

public final class MenuAdapter extends ArrayAdapter<KeyValue> {
	/**
	 * Static, and written by the ads item on each tap: 1 when the AppPro screen opens, 0 when it
	 * does not.
	 */
	public static int adsEnabled=0;
	private Activity activity;
	private int layoutId;
	private static LayoutInflater inflater = null;

	public MenuAdapter(Activity activity, List<KeyValue> menuItems) {
		super(activity, R.layout.list_custom_item, menuItems);
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.layoutId = R.layout.list_custom_item;
		this.activity = activity;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		final MenuViewHolder holder;
		// Only newly inflated rows look up their children. The listener is reattached on every
		// bind so that it uses the current position.
		if (view == null) {
			view = inflater.inflate(layoutId, null);
			holder = new MenuViewHolder();
			holder.icon = (ImageView) view
					.findViewById(R.id.list_custom_item_img);
			holder.name = (TextView) view
					.findViewById(R.id.list_custom_item_name);

			view.setTag(holder);
		} else {
			holder = (MenuViewHolder) view.getTag();
		}

		final KeyValue menu = getItem(position);
		holder.name.setText(menu.getValue());
		// The key is used as a drawable resource id, so a key that is not one throws here.
		holder.icon.setImageDrawable(activity.getResources().getDrawable(
				menu.getKey()));

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Actions are tied to positions 0 to 8, so reordering or inserting menu items
				// shifts every action after the change; positions above 8 show the placeholder
				// toast.
				switch (position) {
				case 0:
					// update chanel
					UpdateTask task = new UpdateTask(activity, 0, false);
					task.execute();
					break;
				case 1:
					// about
					Intent intent = new Intent(activity, AboutActivity.class);
					activity.startActivity(intent);
					break;
				case 2:
					Intent guideIntent = new Intent(activity, ScreenSlideActivity.class);
					activity.startActivity(guideIntent);
					
					break;
				case 3:
					// ads banner
					SharedPreferences settings = PreferenceManager
							.getDefaultSharedPreferences(activity);
					// The flag defaults to 1 when it was never stored, so the first tap opens the
					// AppPro screen.
					int current_status = settings.getInt("ADS_FLAG", 1);
					if (current_status == 1) {
						Intent ads = new Intent(activity, AppPro.class);
						activity.startActivity(ads);
						adsEnabled = 1;
					} else {
						adsEnabled = 0;
						Toast.makeText(activity, R.string.active_status_success, Toast.LENGTH_SHORT).show();
					}
					break;
				case 4:

					// send mail
					try {
						// Offline taps do nothing, and any exception while building or starting
						// the mail intent is caught and printed.
						if (Utils.isOnline(activity)) {
							Intent sendIntent = new Intent(Intent.ACTION_SENDTO,
								Uri.fromParts(
								"mailto",
								"contact@app.example",
								null));
							sendIntent.putExtra(Intent.EXTRA_SUBJECT,
								activity.getString(R.string.mail_title_send));
							activity.startActivity(Intent.createChooser(
								sendIntent,
								activity.getString(R.string.
								mail_sending)));
						}
					} catch (Exception e) {
					e.printStackTrace();
					}
					break;
				case 5:
					// rate
					Uri uri = Uri.parse("market://details?id="
							+ activity.getApplicationContext().getPackageName());
					Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
					// Checking for a resolving activity first avoids starting an intent that
					// nothing can handle; without a store app, the rate error toast is shown
					// instead.
					if (activity.getPackageManager()
							.queryIntentActivities(goToMarket, 0).size() > 0) {
						activity.startActivity(goToMarket);
					} else {
						Toast.makeText(activity,
								R.string.app_rate_error,
								Toast.LENGTH_SHORT).show();
					}
					break;
				case 6:
					// share
					 final String appPackageName = activity.getApplicationContext().getPackageName();
					    // The shared text is this package's store web address, sent as plain text
					    // through a chooser.
					    String text = "https://play.google.com/store/apps/details?id=" + appPackageName;

					    //Intent to invoke app chooser
					    final Intent shareIntent = new Intent();
					    shareIntent.setAction(Intent.ACTION_SEND);
					    shareIntent.setType("text/plain");
					    shareIntent.putExtra(Intent.EXTRA_TEXT, text);
					    activity.startActivity(Intent.createChooser(shareIntent,
					    		activity.getResources().getString(R.string.custom_share_title)));
					break;
				case 7:
					Intent helpIntent = new Intent(activity,
							HelpActivity.class);
					activity.startActivity(helpIntent);
					break;
				case 8:
					// more apps of the publisher

					Uri publisherUri = Uri
							.parse("market://search?q=pub:\"Sample+Studio\"");
					Intent goToPublisher = new Intent(Intent.ACTION_VIEW, publisherUri);
					// As for rating: only a store that can resolve the link is started.
					if (activity.getPackageManager()
							.queryIntentActivities(goToPublisher, 0).size() > 0) {
						activity.startActivity(goToPublisher);
					} else {
						Toast.makeText(activity,
								R.string.app_rate_error,
								Toast.LENGTH_SHORT).show();
					}

					break;
				default:
					Toast.makeText(activity, R.string.app_developing,
							Toast.LENGTH_SHORT).show();
					break;
				}
			}

		});
		return view;
	}

	/**
	 * Holds the two child views of a row so that recycled rows skip findViewById.
	 */
	public static final class MenuViewHolder {
		ImageView icon;
		TextView name;
	}
}
