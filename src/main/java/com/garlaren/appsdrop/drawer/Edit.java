/*
 * Edits one saved profile value, chosen by Savedata.ed: 1 is the name, 2 the email, 3 the password
 * and 4 the web address. These are read from and written back to the shared data keys "proName",
 * "proEmail", "proPass" and "proWeb". The field is filled in onCreate and saved only when Up is
 * pressed, which also finishes the activity.
 */
package com.garlaren.appsdrop.drawer;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.garlaren.appsdrop.R;
import com.garlaren.appsdrop.Savedata;
import com.garlaren.appsdrop.constant.Constant;

public class Edit extends Activity {
	private EditText edEdit;
	private String edValue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.edit);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);

		int titleId = getResources().getIdentifier(
				"action_bar_title", "id", "android");
		// Action bar title text color
		TextView title = (TextView) findViewById(titleId);
		if (title != null)
			title.setTextColor(Color.WHITE);
		
		ColorDrawable colorDrawable = new ColorDrawable(Color.rgb(22, 160, 133));
		getActionBar().setBackgroundDrawable(colorDrawable);
		getActionBar().setTitle("Edit");
		
		edEdit = (EditText) findViewById(R.id.ed);
		
		// Any ed value outside 1–4 leaves the field empty.
		if (Savedata.ed == 1) {
			edEdit.setText(Constant.getSharedData(this, "proName", ""));
		}
		
		if (Savedata.ed == 2) {
			edEdit.setText(Constant.getSharedData(this, "proEmail", ""));
		}
		
		if (Savedata.ed == 3) {
			edEdit.setText(Constant.getSharedData(this, "proPass", ""));
		}
		
		if (Savedata.ed == 4) {
			edEdit.setText(Constant.getSharedData(this, "proWeb", ""));
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:

			// Saving happens only here, on Up; leaving with the system back key uses the default
			// handling and writes nothing. For an ed value outside 1–4 nothing is saved and finish
			// is not called here.
			edValue = edEdit.getText().toString();
			
			if (Savedata.ed == 1) {
				Constant.saveSharedData(this, "proName", edValue);
				goBack();
			}
			
			if (Savedata.ed == 2) {
				Constant.saveSharedData(this, "proEmail", edValue);
				goBack();
			}
			
			if (Savedata.ed == 3) {
				Constant.saveSharedData(this, "proPass", edValue);
				goBack();
			}
			
			if (Savedata.ed == 4) {
				Constant.saveSharedData(this, "proWeb", edValue);
				goBack();
			}
			
			
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	public void goBack() {
		finish();
	}

}
