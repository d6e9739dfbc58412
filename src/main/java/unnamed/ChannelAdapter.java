/*
 * Binds feed items to channel rows with a name, description, icon and star. On each bind the code
 * asks the show store whether the item's converted source URL is saved, and sets the star to
 * match. Tapping the star adds or removes that entry, and tapping the row swaps the main layout to
 * the player and switches it to the item.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysalin.app.radio.R;
import com.sysalin.app.radio.Radio;

import java.util.ArrayList;
import java.util.List;

public final class ChannelAdapter extends ArrayAdapter<FeedItem> {
	/**
	 * Read by the favourites adapter, which compares channel ids against it.
	 */
	public static int selectedChannelId = -2;
	private Activity activity;
	private int layoutId;
	private static LayoutInflater inflater = null;
	/**
	 * Static, so each constructor replaces it with the list of the newest adapter.
	 */
	public static List<FeedItem> channels = new ArrayList<FeedItem>();
	private ArrayAdapter<FeedItem> adapter = null;

	private ImageLoader imageLoader;
	
	public ChannelAdapter(Activity activity, List<FeedItem> channels) {
		super(activity, R.layout.list_channel_item, channels);
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.activity = activity;
		this.layoutId = R.layout.list_channel_item;
		this.channels = channels;
		this.adapter = this;
		
		imageLoader=new ImageLoader(activity);

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		final ChannelViewHolder holder;
		if (view == null) {
			view = inflater.inflate(layoutId, null);
			holder = new ChannelViewHolder();

			holder.icon = (ImageView) view
					.findViewById(R.id.list_channel_item_img);
			holder.name = (TextView) view
					.findViewById(R.id.list_channel_item_name);
			holder.description = (TextView) view
					.findViewById(R.id.list_channel_item_des);
			holder.star = (ImageView) view
					.findViewById(R.id.list_channel_item_star);
			view.setTag(holder);
		} else {
			holder = (ChannelViewHolder) view.getTag();
		}

		final FeedItem channel = getItem(position);
		holder.name.setText(channel.getName());
		holder.description.setText(channel.getDescription());

		ShowDao showDao = new ShowDao(activity);
		showDao.open();
		Channel tmpChannel = Utils.toChannel(channel);
		// The star is reset on every bind because recycled rows keep the image of whatever item
		// they showed before.
		if (showDao.existsBySourceUrl(tmpChannel.getSourceUrl())) {
			holder.star.setImageResource(R.drawable.icon_star_pressed);
		} else {
			holder.star.setImageResource(R.drawable.icon_star);
		}
		showDao.close();

		/**** LOAD IMAGE */

		imageLoader.displayWithDefault(channel.getIconUrl(), holder.icon);

		holder.star.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ShowDao showDao = new ShowDao(activity);
				showDao.open();

				Channel tmpChannel = Utils.toChannel(channel);
				// Toggle: an existing entry with this source URL is deleted, otherwise a new one
				// is inserted, and the star image follows the new state.
				if (showDao.existsBySourceUrl(tmpChannel.getSourceUrl())) {
					showDao.deleteBySourceUrl(tmpChannel.getSourceUrl());
					holder.star.setImageResource(R.drawable.icon_star);
				} else {
					showDao.insert(Utils.toChannel(channel));
					holder.star.setImageResource(R.drawable.icon_star_pressed);
				}

				showDao.close();

			}

		});
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				Channel gChannel = Utils.toChannel(channel);
				Radio.mainLayout.removeAllViews();
				// If the player is not initialized, the layout is left empty and no channel is
				// switched.
				if (Radio.playerView.initialized) {
					Radio.mainLayout.addView(Radio.playerView.refreshView());
					Radio.playerView.switchService(gChannel);
					Radio.selectTab(0);
				}

			}
		});

		return view;
	}

	public static final class ChannelViewHolder {
		ImageView icon;
		TextView name;
		TextView description;
		ImageView star;
	}

}
