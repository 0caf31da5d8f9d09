/*
 * Binds a list of article maps to raw_article rows that show a title, description, date and
 * rounded thumbnail. getView inflates a row only when no recycled view is offered, and caches the
 * row's child views in a ViewHolderItem kept as the view's tag. Tapping a row stores the article's
 * id in the static Savedata.Article_id and opens ArticleDes through an Intent that carries no
 * extras.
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
import com.garlaren.appsdrop.drawer.ArticleDes;

import java.util.ArrayList;
import java.util.HashMap;

public class ArticleAdapter extends BaseAdapter {
	Context context;
	LayoutInflater inflater;
	ArrayList<HashMap<String, Object>> data;
	/**
	 * Scratch slot that every bind and every click overwrites; it holds no per-row state.
	 */
	HashMap<String, Object> resultp = new HashMap<String, Object>();

	public ArticleAdapter(Context mainActivity,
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
			convertView = inflater.inflate(R.layout.raw_article, parent, false);

			viewHolder = new ViewHolderItem();

			viewHolder.Title = (TextView) convertView
					.findViewById(R.id.blogTitle);
			viewHolder.Desc = (TextView) convertView.findViewById(R.id.blogDes);
			viewHolder.Date = (TextView) convertView
					.findViewById(R.id.blogDate);
			viewHolder.Icon = (ImageView) convertView
					.findViewById(R.id.blogIcon);

			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolderItem) convertView.getTag();
		}

		resultp = data.get(position);
		if (resultp != null) {

			// Appending an empty string turns any value into text, so a missing key shows as null.
			viewHolder.Title.setText(resultp.get("title") + "");
			viewHolder.Desc.setText(resultp.get("description") + "");
			viewHolder.Date.setText(resultp.get("date") + "");
			 
		    // The corner radius is 1 pixel, and the small drawable stands in while loading, for an
		    // empty URL and when loading fails.
		    DisplayImageOptions options = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(1))
		           .showStubImage(R.drawable.small).showImageForEmptyUri(R.drawable.small)
		           .showImageOnFail(R.drawable.small)
		           .cacheOnDisc()
		           .build();
			 
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(resultp.get("img") + "", viewHolder.Icon, options);

		}
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Reread by the captured position, because by the time of the tap resultp may hold
				// a row bound later.
				resultp = data.get(position);
				// The stored id must be an Integer object, or this cast throws ClassCastException.
				Savedata.Article_id = (Integer) resultp.get("id");
				Intent i = new Intent(context, ArticleDes.class);
				context.startActivity(i);
			}
		});
		return convertView;

	}

	static class ViewHolderItem {
		TextView Title;

		TextView Desc;
		TextView Date;
		ImageView Icon;
	}

}
