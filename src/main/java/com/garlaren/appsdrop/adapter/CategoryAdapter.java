/*
 * Binds category maps to raw_category rows that show a title and a rounded icon, reusing recycled
 * rows through a ViewHolderItem kept as the view's tag. A tap copies the category's id and title
 * into static Savedata fields, setting both Category_id and tabId1 to the same id. It then starts
 * Tab1 with an Intent that carries no extras.
 */
package com.garlaren.appsdrop.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.garlaren.appsdrop.Savedata;
import com.garlaren.appsdrop.drawer.Tab1;

import java.util.ArrayList;
import java.util.HashMap;

public class CategoryAdapter extends BaseAdapter {
	Context context;
	LayoutInflater inflater;
	ArrayList<HashMap<String, Object>> data;
	/**
	 * Shared scratch map, overwritten by each bind and each click.
	 */
	HashMap<String, Object> resultp = new HashMap<String, Object>();

	public CategoryAdapter(Context mainActivity,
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolderItem viewHolder;
		if (convertView == null) {

			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.raw_category, parent, false);

			viewHolder = new ViewHolderItem();

			viewHolder.Title = (TextView) convertView.findViewById(R.id.catTitle);

			viewHolder.Icon = (ImageView) convertView.findViewById(R.id.catIcon);

			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolderItem) convertView.getTag();
		}

		resultp = data.get(position);
		if (resultp != null) {

			viewHolder.Title.setText(resultp.get("title") + "");
			 
		    // A 15-pixel corner radius; ic_launcher stands in while loading, when the URL is empty
		    // and when loading fails, and cacheOnDisc keeps downloads on disk.
		    DisplayImageOptions options = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(15))
		           .showStubImage(R.drawable.ic_launcher).showImageForEmptyUri(R.drawable.ic_launcher)
		           .showImageOnFail(R.drawable.ic_launcher)
		           .cacheOnDisc()
		           .build();
			 
		    ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(resultp.get("img") + "", viewHolder.Icon, options);
		
		}

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Uses the position captured when this row was bound, not whatever resultp last
				// held.
				resultp = data.get(position);
				// The id must be stored as an Integer, or this cast throws ClassCastException.
				Savedata.Category_id = (Integer) resultp.get("id");
				// A missing title would be saved as the text null.
				Savedata.CatName=resultp.get("title")+"";
				Savedata.tabId1 = Savedata.Category_id;
				Intent i = new Intent(context, Tab1.class);
				context.startActivity(i);
			}
		});
		return convertView;

	}

	static class ViewHolderItem {
		TextView Title;

		ImageView Icon;

	}

}
