/*
 * Binds review maps to raw_review rows that show the reviewer's name, the review text, a rating
 * bar and a round avatar. getView builds a ViewHolderItem and inflates the row only when the
 * context and inflater are non-null, keeping the holder as the view's tag for recycling. Rows have
 * no click handling.
 */
package com.garlaren.appsdrop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.garlaren.appsdrop.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ReviewAdapter extends BaseAdapter {
	Context context;
	LayoutInflater inflater;
	ArrayList<HashMap<String, String>> data;
	/**
	 * Scratch slot overwritten on each bind.
	 */
	HashMap<String, String> resultp = new HashMap<String, String>();
	
	public ReviewAdapter(Context mainActivity,
			ArrayList<HashMap<String, String>> array) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolderItem viewHolder;

		if (convertView == null) {
			// The holder is created before the null checks so that the variable is assigned on
			// every path through this branch.
			viewHolder = new ViewHolderItem();
			
			if(context!=null)
			{
				inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				if(inflater!=null)
				{
					convertView = inflater.inflate(R.layout.raw_review, parent, false);
					viewHolder.uName = (TextView) convertView
							.findViewById(R.id.Uname);
					viewHolder.Desc = (TextView) convertView
							.findViewById(R.id.Ureview);
					viewHolder.Icon = (ImageView) convertView
							.findViewById(R.id.uIcon);
					viewHolder.rb = (RatingBar) convertView
							.findViewById(R.id.rbUser);
					
					convertView.setTag(viewHolder);
				}
			}
			
		} else {
			viewHolder = (ViewHolderItem) convertView.getTag();
		}

		resultp = data.get(position);
		if (resultp != null) {

			viewHolder.uName.setText("" + resultp.get("user"));
			String desc=resultp.get("review");
			// Decode the HTML apostrophe entity
			String FINAL_DESC=desc.replaceAll("&#39;", "'");
			// Only the apostrophe entity is decoded, so it&#39;s becomes it's while &amp; stays as
			// written.
			viewHolder.Desc.setText("" + FINAL_DESC);
			// The rating must be numeric text; 3.5 sets a rating of 3.5, and non-numeric text
			// throws NumberFormatException.
			viewHolder.rb.setRating(Float.parseFloat(resultp.get("rating")));
			
			// A 50-pixel corner radius rounds the avatar, and ic_launcher stands in while loading,
			// for an empty URL and on failure.
			DisplayImageOptions options = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(50))
			           .showStubImage(R.drawable.ic_launcher).showImageForEmptyUri(R.drawable.ic_launcher)
			           .showImageOnFail(R.drawable.ic_launcher)
			           .cacheOnDisc()
			           .build();
			ImageLoader imageLoader = ImageLoader.getInstance();
			
			imageLoader.displayImage("" + resultp.get("img"), viewHolder.Icon, options);
			

		}
		return convertView;

	}

	static class ViewHolderItem {
		TextView uName;
		TextView Desc;
		ImageView Icon;
		RatingBar rb;
	}

}
