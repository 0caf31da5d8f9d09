/*
 * Shows three notification toggles (price, wish and friend) under a colored action bar and saves
 * each one as "1" or "0" in shared data under the keys "price", "whish" and "frnd". onCreate
 * restores the saved state, and the up button closes the screen.
 */
package com.garlaren.appsdrop.drawer;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.garlaren.appsdrop.R;
import com.garlaren.appsdrop.constant.Constant;

public class Notification extends Activity implements CompoundButton.OnCheckedChangeListener{
	
	ToggleButton tgPrice,tgWhish,tgFrnd; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.notification);
		
		// Finds the platform's action bar title view by resource name; the lookup can yield no
		// view, hence the null check before recoloring.
		int titleId = getResources().getIdentifier("action_bar_title", "id","android");
		TextView yourTextView = (TextView) findViewById(titleId);
		if(yourTextView != null){
			yourTextView.setTextColor(Color.WHITE);
		}
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		final ColorDrawable colorDrawable = new ColorDrawable(Color.rgb(22, 160, 133));
		getActionBar().setBackgroundDrawable(colorDrawable);
		
		getActionBar().setTitle(getResources().getString(R.string.settings_notifications_header));
		
		tgPrice =(ToggleButton)findViewById(R.id.tg_price);
		tgWhish =(ToggleButton)findViewById(R.id.tg_whish);
		tgFrnd =(ToggleButton)findViewById(R.id.tg_frnd);
		
		// Listeners are attached before the saved state is restored, so each setChecked(true)
		// below calls onCheckedChanged and writes "1" again.
		tgPrice.setOnCheckedChangeListener(this);
		tgWhish.setOnCheckedChangeListener(this);
		tgFrnd.setOnCheckedChangeListener(this);
		
		// Only a stored "1" checks a toggle; "0" or a missing key, read as "", leaves it as the
		// layout set it.
		if(Constant.getSharedData(this, "price", "").equalsIgnoreCase("1")){
			tgPrice .setChecked(true);
		}
		
		if(Constant.getSharedData(this, "whish", "").equalsIgnoreCase("1")){
			tgWhish .setChecked(true);
		}
		
		if(Constant.getSharedData(this, "frnd", "").equalsIgnoreCase("1")){
			tgFrnd .setChecked(true);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The home (up) button just closes this screen.
		case android.R.id.home:
			goBack();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	public void goBack(){
		finish();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each toggle writes only its own key, "1" when checked and "0" when unchecked.
		if(buttonView == tgPrice){
			if(isChecked){
				Constant.saveSharedData(this, "price", "1");
			}else{
				Constant.saveSharedData(this, "price", "0");
			}
		}
		if(buttonView == tgWhish){
			if(isChecked){
				Constant.saveSharedData(this, "whish", "1");
			}else{
				Constant.saveSharedData(this, "whish", "0");
			}
		}
		if(buttonView == tgFrnd){
			if(isChecked){
				Constant.saveSharedData(this, "frnd", "1");
			}else{
				Constant.saveSharedData(this, "frnd", "0");
			}
		}
		
	}
}
