/*
 * Lets the user name a new list, choose public or private, and create it on the server. The
 * toggle's listener keeps type in step with the button, starting from "public". The save action
 * reads the field into name; if there is a connection and the name is not empty, it runs
 * createList. That task issues a GET whose path holds the store, the stored token, name and type,
 * and stores the reply's "code" in valid. In onPostExecute it finishes the activity on success or
 * shows an alert otherwise.
 */
package com.garlaren.appsdrop.drawer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.garlaren.appsdrop.R;
import com.garlaren.appsdrop.Savedata;
import com.garlaren.appsdrop.constant.AlertDialogManager;
import com.garlaren.appsdrop.constant.Constant;
import com.garlaren.appsdrop.constant.Key;
import com.garlaren.appsdrop.constant.ProgressHUD;
import com.garlaren.appsdrop.parser.JSONParser;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class CreateList extends Activity {
        /**
         * type only ever holds "public" or "private". name is captured when save is pressed, so
         * later edits to the field do not reach a task that is already running.
         */
        String name,error,valid,type="public";
        private EditText edListName;
        private ToggleButton tb;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                // The action bar feature must be requested before setContentView.
                getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
                setContentView(R.layout.createlist);

                // The platform title view has no public R constant, so its id is looked up by name
                // in the "android" package.
                int titleId = getResources().getIdentifier("action_bar_title", "id",	"android");
                // Action bar title text color
                TextView title = (TextView) findViewById(titleId);
                if (title != null)
                    title.setTextColor(Color.WHITE);

                getActionBar().setDisplayHomeAsUpEnabled(true);
                getActionBar().setHomeButtonEnabled(true);

                ColorDrawable colorDrawable = new ColorDrawable(Color.rgb(22, 160, 133));
                getActionBar().setBackgroundDrawable(colorDrawable);
                // An empty title leaves the action bar showing only the Up affordance and the save
                // item.
                getActionBar().setTitle("");

                edListName = (EditText) findViewById(R.id.edlistname);
                tb = (ToggleButton) findViewById(R.id.tg_type);

                tb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                // Checked means private and unchecked public; the listener fires
                                // only on changes, so type stays "public" until the toggle is
                                // changed.
                                if (isChecked) {
                                        type = "private";
                                } else {
                                        type = "public";
                                }
                        }
                });
        }

        @Override
        public boolean onCreateOptionsMenu(Menu menu) {
                // Inflate the menu; this adds items to the action bar if it is present.
                getMenuInflater().inflate(R.menu.save, menu);
                // Returning true makes the inflated save menu visible.
                return true;
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
                switch (item.getItemId()) {
                case R.id.action_save:
                        name = edListName.getText().toString();

                        if (Constant.isConnected(this)) {
                                // Only an exactly empty string is rejected, and without any
                                // message; a name made of spaces passes and is sent as typed.
                                if (!name.equalsIgnoreCase("")) {
                                        new createList().execute();
                                }
                        } else {
                                // The no-internet alert appears whatever the name field holds.
                                new AlertDialogManager().showAlertDialog(CreateList.this, getResources().getString(R.string.alert_nointernet1), getResources().getString(R.string.alert_nointernet2));
                        }
                        break;
                case android.R.id.home:
                        goBack();
                        break;
                default:
                        break;
                }
                // Both handled items fall through to the superclass, whose result is returned.
                return super.onOptionsItemSelected(item);
        }

        public void goBack() {
                finish();
        }

        /**
         * One-shot task; each save press creates a new instance, since an AsyncTask cannot be
         * executed twice.
         */
        class createList extends AsyncTask<Void, Void, Void> {
                private ProgressDialog pd = null;
                ProgressHUD mProgressHUD;

                @Override
                protected void onPreExecute() {
                        // The cancel listener does nothing, so cancelling the HUD does not stop
                        // the request.
                        mProgressHUD = ProgressHUD.show(CreateList.this, "", true, true, new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                }
                        });
                        super.onPreExecute();
                }

                @Override
                protected Void doInBackground(Void... params) {
                        // Example: name "Work" with the toggle checked gives a path ending
                        // "account/<token>/lists/create/Work/private.json"; name is encoded into
                        // the path, so "Work/Play" is sent as "Work%2FPlay".
                        String url = Constant.BaseUrl + Savedata.lang+"/" + Constant.getSharedData(CreateList.this, "Store", "") + "/account/" + Constant.getSharedData(CreateList.this, "token", "") + "/lists/create/" + Uri.encode(name) + "/" + type + ".json";
                        JSONParser jp = new JSONParser();

                        ArrayList<NameValuePair> pair = new ArrayList<NameValuePair>();
                        // Unlike the other requests here, the key goes as a "key" parameter of the
                        // GET rather than inside the path.
                        pair.add(new BasicNameValuePair("key", Constant.Key));
                        JSONObject jo = jp.makeHttpRequest(url, "GET", pair);

                        try {
                                // Only the code is read; the rest of the reply is not used.
                                valid = jo.getString("code");
                        } catch (Exception e) {
                                e.printStackTrace();
                                valid = getResources().getString(R.string.alert_nointernet1);
                                error = getResources().getString(R.string.alert_nointernet2);
                        }
                        return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                        mProgressHUD.dismiss();

                        // Success means the code equals Key.Sucess, ignoring case; the activity
                        // then closes and returns to the screen below it.
                        if (valid.equalsIgnoreCase(Key.Sucess)) {
                                goBack();
                        } else {
                                new AlertDialogManager().showAlertDialog(CreateList.this, valid, error);
                        }
                }
        }
}
