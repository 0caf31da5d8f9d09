/*
 * Binds a list of screenshot entries to rows, each an ImageView whose width is scaled from the
 * row's fixed height by the entry's width and height strings, with the picture fetched by the
 * shared ImageLoader. getView reuses a recycled row when one is passed in and inflates one
 * otherwise.
 */
package com.garlaren.appsdrop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garlaren.appsdrop.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adapter for the screenshot row of the app detail, keyed by "url", "width" and "height"; each
 * picture keeps its width to height ratio at the row's height.
 */
public class ScreenAdapter extends BaseAdapter {
	Context context;
	/**
	 * The caller's own list, not a copy; getCount and getView read it on each call.
	 */
	ArrayList<HashMap<String, String>> data;

	public ScreenAdapter(Context context, ArrayList<HashMap<String, String>> array) {
		this.context = context;
		data = array;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.raw_screen, parent, false);
		}
		ImageView img = (ImageView) convertView.findViewById(R.id.screenImg);
		HashMap<String, String> resultp = data.get(position);
		// The height comes from the layout params; e.g. height 400 with width "1080" and height
		// "1920" gives 400*1080/1920 = 225, integer division rounding down.
		int height = img.getLayoutParams().height;
		try {
			img.getLayoutParams().width = height * Integer.parseInt(resultp.get("width"))
					/ Integer.parseInt(resultp.get("height"));
		} catch (NumberFormatException e) {
			// A missing or non-numeric size gives a square of the row's height.
			img.getLayoutParams().width = height;
		}
		// The same placeholder shows while loading, for an empty URL and on failure; cacheOnDisc
		// keeps fetched files on disk.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.small).showImageForEmptyUri(R.drawable.small)
				.showImageOnFail(R.drawable.small).cacheOnDisc().build();
		ImageLoader.getInstance().displayImage(resultp.get("url"), img, options);
		return convertView;
	}
}
