/*
 * Binds app maps to raw_app rows that show a name, category, price and rounded icon, and reserves
 * the final position for a more entry whose map content is ignored. Rows are recycled through a
 * ViewHolderItem kept as the view's tag. Each bind of a non-null map rewrites all four views, so a
 * reused row never keeps stale text. No click listener is set here.
 */
package com.garlaren.appsdrop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.garlaren.appsdrop.R;

import java.util.ArrayList;
import java.util.HashMap;

public class LatestAppAdapter extends BaseAdapter {
	Context context;
	LayoutInflater inflater;
	ArrayList<HashMap<String, Object>> data;
	/**
	 * Scratch slot overwritten on each bind.
	 */
	HashMap<String, Object> resultp = new HashMap<String, Object>();
	
	public LatestAppAdapter(Context mainActivity,
			ArrayList<HashMap<String, Object>> array) {
		context = mainActivity;
		data = array;
	}

	@Override
	public int getCount() {
		return data.size();

	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderItem viewHolder;
		if (convertView == null) {
			
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.raw_app, parent, false);

			viewHolder = new ViewHolderItem();

			viewHolder.Name = (TextView) convertView
					.findViewById(R.id.app);
			viewHolder.Cat = (TextView) convertView
					.findViewById(R.id.cat);
			viewHolder.Price = (TextView) convertView
					.findViewById(R.id.price);
			viewHolder.Icon = (ImageView) convertView
					.findViewById(R.id.appofdayimg);

			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolderItem) convertView.getTag();
		}

		resultp = data.get(position);
		if (resultp != null) {

			// The last row is a "more" entry instead of an app
			if(data.size()-1 == position){
				viewHolder.Icon.setImageResource(R.drawable.more);
				viewHolder.Name.setText(context.getString(R.string.more));
				viewHolder.Cat.setText("");
				viewHolder.Price.setText("");
			}
			else{
			viewHolder.Name.setText(resultp.get("title") + "");
			viewHolder.Cat.setText(resultp.get("cat") + "");
			// Only the exact strings 0.00 and 0 become the localized free label; 1.99 is shown as
			// it is, and so is 0.0.
			if(resultp.get("price").toString().equalsIgnoreCase("0.00") || resultp.get("price").toString().equalsIgnoreCase("0"))
			{viewHolder.Price.setText(context.getString(R.string.free));}
			else{
				viewHolder.Price.setText(resultp.get("price") + "");
			}
			 
		    // The corner radius is 15 pixels, with ic_launcher as the placeholder while loading,
		    // for an empty URL and on failure.
		    DisplayImageOptions options = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(15))
		           .showStubImage(R.drawable.ic_launcher).showImageForEmptyUri(R.drawable.ic_launcher)
		           .showImageOnFail(R.drawable.ic_launcher)
		           .cacheOnDisc()
		           .build();
			 
		    ImageLoader imageLoader = ImageLoader.getInstance();
			// The icon URL comes from the imgIcon key, unlike the img key used by the article and
			// category rows.
			imageLoader.displayImage(resultp.get("imgIcon") + "", viewHolder.Icon, options);
		}
		}
		return convertView;
		
	}

	static class ViewHolderItem {
		TextView Name;
		TextView Cat;
		TextView Price;
		ImageView Icon;
	}

}
