package com.garlaren.appsdrop.drawer;

import android.view.View;
import android.widget.ListView;

import com.garlaren.appsdrop.constant.Constant;

/**
 * Lets the user choose the store: the store list of ProfileCountry, where a tap also saves the
 * store code that every request URL carries.
 */
public class Store extends ProfileCountry {

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Constant.saveSharedData(Store.this, "Store", STORE_CODE.get(position));
	}
}
