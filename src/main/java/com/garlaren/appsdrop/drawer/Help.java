/*
 * Shows the help page in a WebView with a default font size of 17. It loads the bundled Es.html
 * when Savedata.lang equals "es", ignoring case, and En.html for every other language.
 */
package com.garlaren.appsdrop.drawer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.garlaren.appsdrop.R;
import com.garlaren.appsdrop.Savedata;

public class Help extends Fragment {

	public View onCreateView (LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.help, container, false);
		getActivity().getActionBar().setTitle(getResources().getString(R.string.drawer_help));
		WebView wv = (WebView) view.findViewById(R.id.webView1);

		wv.getSettings().setDefaultFontSize(17);	
		if (Savedata.lang.equalsIgnoreCase("es")) {
		wv.loadUrl("file:///android_asset/Es.html");
		} 	else
		{
		wv.loadUrl("file:///android_asset/En.html");
		}
		return view;
	}

}
