/*
 * A settings fragment with two tappable rows, one for notifications and one for the store. The
 * notification row is hidden when no token is stored. A country label is read from shared data,
 * with a default that depends on the current language.
 */
package com.garlaren.appsdrop.drawer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlaren.appsdrop.R;
import com.garlaren.appsdrop.Savedata;
import com.garlaren.appsdrop.constant.Constant;

public class Setting extends Fragment implements View.OnClickListener {

	RelativeLayout noti, store;
	TextView tv_country;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.setting, container, false);
		tv_country = (TextView) view.findViewById(R.id.tv_country);
		// Sets the host activity's action-bar title. This assumes the host provides an action bar.
		getActivity().getActionBar().setTitle(getResources().getString(R.string.drawer_setting));
		noti = (RelativeLayout) view.findViewById(R.id.noti);
		store = (RelativeLayout) view.findViewById(R.id.store);
		store.setOnClickListener(this);
		noti.setOnClickListener(this);

		return view;
	}

	@Override
	public void onResume() {
		// Read on every resume, so a token or country saved while another screen was open shows up
		// on return.
		String token = Constant.getSharedData(getActivity(), "token", "");
		if (token.equalsIgnoreCase(""))
			noti.setVisibility(View.GONE);
		if(Savedata.lang.equalsIgnoreCase("es")){
			// "Spain" and "USA" are only defaults used when no "Country" value is stored yet.
			tv_country.setText(""+Constant.getSharedData(getActivity(), "Country", "Spain"));
			}else{
				tv_country.setText(""+Constant.getSharedData(getActivity(), "Country", "USA"));
			}
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		// Each row opens its own activity on top, leaving this fragment's activity in place.
		if (v == noti) {
			Intent i = new Intent(getActivity(), Notification.class);
			startActivity(i);
		}
		if (v == store) {
			Intent i = new Intent(getActivity(), Store.class);
			startActivity(i);
		}

	}

}
