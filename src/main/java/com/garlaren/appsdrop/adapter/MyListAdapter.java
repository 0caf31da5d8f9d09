/*
 * Binds string maps to item_list rows, showing each map's title and its nSoftware count followed
 * by Apps. Rows are recycled through a ViewHolderItem kept as the view's tag, and there is no
 * click handling or image loading.
 */
package com.garlaren.appsdrop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garlaren.appsdrop.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MyListAdapter extends BaseAdapter {
	Context context;
	LayoutInflater inflater;
	ArrayList<HashMap<String, String>> data;
	/**
	 * Scratch slot overwritten on each getView call.
	 */
	HashMap<String, String> resultp = new HashMap<String, String>();
	
	public MyListAdapter(Context mainActivity,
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderItem viewHolder;
		if (convertView == null) {
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_list, parent, false);

			viewHolder = new ViewHolderItem();

			viewHolder.Title = (TextView) convertView
					.findViewById(R.id.item_tv);
			viewHolder.Soft = (TextView) convertView
					.findViewById(R.id.item_tv_soft);

			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolderItem) convertView.getTag();
		}

		resultp = data.get(position);
		if (resultp != null) {

			// Prefixing an empty string converts the value to text, so a missing title shows as
			// null.
			viewHolder.Title.setText("" + resultp.get("title"));

			// No separator is added, so an nSoftware of 12 shows as 12Apps.
			viewHolder.Soft.setText( resultp.get("nSoftware") + "Apps");
		}
		return convertView;
		
	}

	static class ViewHolderItem {
		TextView Title;
		TextView Soft;
	}

}
