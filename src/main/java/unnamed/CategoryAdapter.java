/*
 * Binds a list of categories to rows that show a name and an icon, and turns a row tap into a
 * screen swap in the main layout. getView reuses recycled rows through a holder stored in the view
 * tag and reads the icon from the local image cache. Its click listener clears the main layout and
 * adds either a channel list built from locally stored channels or a fetch screen keyed by the
 * category id.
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

public final class CategoryAdapter extends ArrayAdapter<Category> {
	
	public CategoryAdapter(Activity activity, List<Category> categories) {
		super(activity, R.layout.list_categories_item, categories);
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.activity = activity;
		this.layoutId = R.layout.list_categories_item;
	}

	/**
	 * Static, so each new adapter replaces the inflater that every instance uses.
	 */
	private static LayoutInflater inflater = null;
	private Activity activity;
	private int layoutId;
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		final CategoryViewHolder holder;
		// A fresh row is inflated and its child views are looked up once; recycled rows get them
		// back from the tag.
		if (view == null) {
			view = inflater.inflate(layoutId, null);
			holder = new CategoryViewHolder();
			holder.icon = (ImageView) view
					.findViewById(R.id.list_categories_item_img);

			holder.title = (TextView) view
					.findViewById(R.id.list_categories_item_name);
			view.setTag(holder);
		} else {
			holder = (CategoryViewHolder) view.getTag();
		}

		final Category category = getItem(position);
		holder.title.setText(category.getName());

		/*** LOAD IMAGE */
		ImageDao imageDao = new ImageDao(activity);
		imageDao.open();
		// A blank or whitespace-only icon path, a cache miss, or a bitmap that fails to decode all
		// fall back to the default icon.
		if (!category.getIconPath().trim().equals("")) {
			CachedImage cimage = imageDao
					.findByUrl(category.getIconPath());
			Bitmap bitmap = null;
			if (cimage != null) {
				bitmap = cimage.decodeBitmap();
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

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// Type 1 lists the channels already stored locally for this category; any other
				// type hands the category id to a fetch screen.
				if (category.getChannelTypeId() == 1) {

					Radio.mainLayout.removeAllViews();
					ChannelDao channelDao = new ChannelDao(activity);
					channelDao.open();
					List<Channel> listChannel = channelDao.getByCategory(category);
					channelDao.close();
					
					CategoryScreen.mode = 1;
					ChannelScreen channelScreen = new ChannelScreen();
					View tabContentView = channelScreen.createView(activity,
							listChannel);
					channelScreen.setTitle(category.getName());

					Radio.mainLayout.addView(tabContentView);

				} else {
					Radio.mainLayout.removeAllViews();
					CategoryScreen.mode = 1;
					CategoryFetchScreen fetchScreen = new CategoryFetchScreen();
					View tabContentView = fetchScreen.createView(activity,
							category.getId());
					fetchScreen.setTitle(category.getName());

					Radio.mainLayout.addView(tabContentView);
				}

			}
		});
		return view;
	}

	public static final class CategoryViewHolder {
		ImageView icon;
		TextView title;
	}
}
