/*
 * Binds string maps of related apps to raw_app rows with a name, category, price and rounded icon,
 * recycling rows through a ViewHolderItem kept as the view's tag. A tap pushes the app's id onto
 * Savedata.backId without clearing it and copies the id, title and price into other static
 * Savedata fields. It then saves N under the lock key through Constant.saveSharedData and opens
 * Appdetail with an Intent that carries no extras.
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
import com.garlaren.appsdrop.constant.Constant;
import com.garlaren.appsdrop.drawer.Appdetail;

import java.util.ArrayList;
import java.util.HashMap;

public class RelatedAdapter extends BaseAdapter {
	Context context;
	LayoutInflater inflater;
	ArrayList<HashMap<String, String>> data;
	HashMap<String, String> resultp = new HashMap<String, String>();
	
	public RelatedAdapter(Context mainActivity,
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

			viewHolder.Name.setText( "" + resultp.get("title"));
			viewHolder.Cat.setText("" + resultp.get("cat"));
			
			// Only the exact text 0.00 or 0 shows the localized free label; any other text, such
			// as 2.50, is shown unchanged.
			if(resultp.get("price").toString().equalsIgnoreCase("0.00") || resultp.get("price").toString().equalsIgnoreCase("0"))
			{viewHolder.Price.setText(context.getString(R.string.free));}
			else{
				viewHolder.Price.setText("" + resultp.get("price"));
			}
			 
		    // The corner radius is 15 pixels, and the small drawable is shown while loading, for
		    // an empty URL and on failure.
		    DisplayImageOptions options = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(15))
		           .showStubImage(R.drawable.small).showImageForEmptyUri(R.drawable.small)
		           .showImageOnFail(R.drawable.small)
		           .cacheOnDisc()
		           .build();
			 
		    ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(""
					+ resultp.get("imgIcon"), viewHolder.Icon, options);
		
		}
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Reread by the captured position, since by the time of the tap resultp may hold
				// another row.
				resultp = data.get(position);
				// The list is not cleared first, so each related-app tap adds one id on top of
				// what the list already holds.
				Savedata.backId.add(resultp.get("id"));

				// The id string must be a decimal integer, or parseInt throws
				// NumberFormatException.
				Savedata.App_id = Integer.parseInt(resultp.get("id"));
				Savedata.AppName = resultp.get("title");
				Savedata.AppPrice = resultp.get("price");
				// Stored before startActivity is called, so the value is already in place when the
				// new screen is launched.
				Constant.saveSharedData(context, "lock", "N");
				Intent i = new Intent(context, Appdetail.class);
				context.startActivity(i);
			}
		});
		return convertView;
		
	}

	static class ViewHolderItem {
		TextView Name;
		TextView Cat;
		TextView Price;
		ImageView Icon;
	}

}
