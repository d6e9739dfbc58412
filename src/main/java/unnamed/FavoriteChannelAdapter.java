/*
 * Binds stored channels to the same row layout as the feed list. Star and icon handling depend on
 * whether a channel's id equals ChannelAdapter.selectedChannelId. Ordinary channels keep their
 * favourite flag in the channel store and their icon in the image cache. The matching channel is
 * treated as a saved show, keyed by source URL, with its icon loaded through the image loader.
 * Tapping a row hands the channel to the player.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysalin.app.radio.R;
import com.sysalin.app.radio.Radio;

import java.util.List;

public final class FavoriteChannelAdapter extends ArrayAdapter<Channel> {
	private Activity activity;
	private int layoutId;
	private static LayoutInflater inflater = null;

	/**
	 * This is the same list handed to the superclass, so removing from it and calling
	 * notifyDataSetChanged drops the row from the list view.
	 */
	private List<Channel> channels;
	private ArrayAdapter<Channel> adapter = null;
	
	private ImageLoader imageLoader;
	
	
	public FavoriteChannelAdapter(Activity activity,
			List<Channel> channels) {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		final ChannelViewHolder holder;
		if(view==null)
		{
			view = inflater.inflate(layoutId,null);
			holder = new ChannelViewHolder();

			holder.icon = (ImageView) view.findViewById(R.id.list_channel_item_img);
			holder.name = (TextView) view.findViewById(R.id.list_channel_item_name);
			holder.description = (TextView) view.findViewById(R.id.list_channel_item_des);
			holder.star =(ImageView) view.findViewById(R.id.list_channel_item_star);
			view.setTag(holder);
		}else{
			holder = (ChannelViewHolder) view.getTag();
		}

		final Channel channel = getItem(position);
		holder.name.setText(channel.getName());
		holder.description.setText(channel.getDescription());

		// The selected channel shows a pressed star whatever its favourite flag is.
		if (channel.getStatusFavourite() == 1
				|| channel.getId() == ChannelAdapter.selectedChannelId) {
			holder.star.setImageResource(R.drawable.icon_star_pressed);
		} else {
			holder.star.setImageResource(R.drawable.icon_star);
		}
		
		// The selected channel's icon path goes to the image loader. Other icons are read from the
		// local cache, with the default icon for a blank path, a cache miss or an undecodable
		// bitmap.
		if (channel.getId() == ChannelAdapter.selectedChannelId) {
			imageLoader.displayWithDefault(channel.getIconPath(), holder.icon);
		} else {
			ImageDao imageDao = new ImageDao(activity);
			imageDao.open();

			if (!channel.getIconPath().trim().equals("")) {
				CachedImage cachedImage = imageDao.findByUrl(channel
						.getIconPath());
				Bitmap bitmap = null;
				if (cachedImage != null) {
					bitmap = cachedImage.decodeBitmap();
				}
				if (bitmap != null) {
					holder.icon.setImageBitmap(bitmap);
				} else {
					holder.icon.setImageResource(R.drawable.icon_default);
				}
			} else {
				holder.icon.setImageResource(R.drawable.icon_default);
			}
			imageDao.close();
		}
		
		holder.star.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Ordinary channels flip the favourite flag between 1 and 0 and write it back.
				// When the current tab is 3, unfavouriting also removes the row at once.
				if (channel.getId() != ChannelAdapter.selectedChannelId) {
					ChannelDao channelDao = new ChannelDao(activity);
					channelDao.open();

					if (channel.getStatusFavourite() == 1) {
						channel.setStatusFavourite(0);
						holder.star
								.setImageResource(R.drawable.icon_star);
						if (Radio.currentTab == 3) {
							channels.remove(channel);
							adapter.notifyDataSetChanged();
						}
					} else {
						channel.setStatusFavourite(1);
						holder.star
								.setImageResource(R.drawable.icon_star_pressed);
					}
					channelDao.update(channel);
					channelDao.close();
				} else {
					ShowDao showDao = new ShowDao(activity);
					showDao.open();

					if (showDao.existsBySourceUrl(channel.getSourceUrl())) {
						showDao.deleteBySourceUrl(channel.getSourceUrl());
						holder.star
								.setImageResource(R.drawable.icon_star);
						if (Radio.currentTab == 3) {
							channels.remove(channel);
							adapter.notifyDataSetChanged();
						}
					}
					showDao.close();
				}
			}

		});

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Radio.mainLayout.removeAllViews();
				// If the player is not initialized, the layout is left empty.
				if (Radio.playerView.initialized) {
					Radio.mainLayout.addView(Radio.playerView.refreshView());
					Radio.playerView.switchService(channel);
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
