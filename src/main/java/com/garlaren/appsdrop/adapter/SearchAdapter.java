/*
 * Binds search-result maps to raw_search rows that show a title, category, download count, price
 * and rounded icon, recycling rows through a ViewHolderItem kept as the view's tag. A tap clears
 * Savedata.backId and then adds the tapped id, so that list holds only this app. It also copies
 * the id, title and price into static Savedata fields and opens Appdetail with an Intent that
 * carries no extras.
 */
package com.garlaren.appsdrop.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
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
import com.garlaren.appsdrop.drawer.Appdetail;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchAdapter extends BaseAdapter {

	Context context;
	LayoutInflater inflater;
	ArrayList<HashMap<String, Object>> data;

	HashMap<String, Object> resultp = new HashMap<String, Object>();

	public SearchAdapter(Context mainActivity,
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

			convertView = inflater.inflate(R.layout.raw_search, parent, false);

			viewHolder = new ViewHolderItem();

			viewHolder.Title = (TextView) convertView
					.findViewById(R.id.raw_search_title);

			viewHolder.Cat = (TextView) convertView
					.findViewById(R.id.raw_search_cat);

			viewHolder.Download = (TextView) convertView
					.findViewById(R.id.raw_search_download);

			viewHolder.Icon = (ImageView) convertView
					.findViewById(R.id.raw_search_img);

			viewHolder.Price = (TextView) convertView
					.findViewById(R.id.raw_search_price);

			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolderItem) convertView.getTag();
		}

		resultp = data.get(position);

		if (resultp != null) {

			viewHolder.Title.setText("" + resultp.get("title"));

			viewHolder.Cat.setText("" + resultp.get("cat"));

			// The count is followed by a space and the localized app_downloads string, so 1200
			// shows as 1200 followed by that label.
			viewHolder.Download.setText(resultp.get("downloads") + " "+context.getResources().getString(R.string.app_downloads));

			// Only the exact text 0.00 or 0 becomes the free label; 0.0 or 4.99 is shown
			// unchanged.
			if(resultp.get("price").toString().equalsIgnoreCase("0.00") || resultp.get("price").toString().equalsIgnoreCase("0"))
			{viewHolder.Price.setText(context.getString(R.string.free));}
			else{
				viewHolder.Price.setText("" + resultp.get("price"));
			}
			
			// Any exception thrown while building the options or starting the load is logged under
			// the tag Excep with the message File not found, whatever its cause, and binding goes
			// on to set the click listener.
			try {
				 
			    DisplayImageOptions options = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(15))
			           .showStubImage(R.drawable.ic_launcher).showImageForEmptyUri(R.drawable.ic_launcher)
			           .showImageOnFail(R.drawable.ic_launcher)
			           .cacheOnDisc()
			           .build();
			    ImageLoader imageLoader = ImageLoader.getInstance();
				imageLoader.displayImage(resultp.get("imgIcon") + "", viewHolder.Icon, options);
				
				
			} catch (Exception e) {
				Log.e("Excep", "File not found");

			}

		}
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Clearing first makes a search tap start a new back list, unlike RelatedAdapter,
				// which adds to it.
				Savedata.backId.clear();
				resultp = data.get(position);
				Savedata.backId.add(resultp.get("id") + "");

				// Appending an empty string accepts an id stored either as an Integer or as a
				// String; either way it must read as a decimal integer for parseInt.
				Savedata.App_id = Integer.parseInt(resultp.get("id") + "");
				// A missing title or price is saved as the text null.
				Savedata.AppName = resultp.get("title") + "";
				Savedata.AppPrice = resultp.get("price") + "";
				Intent i = new Intent(context, Appdetail.class);
				context.startActivity(i);

			}
		});
		return convertView;

	}

	static class ViewHolderItem {
		TextView Title;
		TextView Cat;
		TextView Download;
		TextView Price;
		ImageView Icon;

	}
}
