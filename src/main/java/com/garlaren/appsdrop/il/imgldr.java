/*
 * Shows a picture at once from a static map keyed by URL, shared by all instances. Otherwise it
 * fetches the picture on a background task and, when that gives a bitmap, stores and shows it.
 */
package com.garlaren.appsdrop.il;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.garlaren.appsdrop.constant.Constant;

import java.util.HashMap;

/**
 * Loads a picture from its URL into an ImageView, keeping each loaded picture in memory.
 */
public class imgldr {

	private static HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();
	public imgldr(Context context) {
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		if (cache.containsKey(url)) {
			imageView.setImageBitmap(cache.get(url));
			return;
		}
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				return Constant.getBitmapFromURL(url);
			}

			@Override
			protected void onPostExecute(Bitmap bmp) {
				// A failed fetch leaves the view unchanged and caches nothing, so the next call
				// for that URL tries again.
				if (bmp != null) {
					cache.put(url, bmp);
					imageView.setImageBitmap(bmp);
				}
			}
		}.execute();
	}
}
