/*
 * Shows the subcategories of one store category as a list. onCreate styles the action bar, then
 * clears list and starts getCategory only when Constant.isConnected reports a connection;
 * otherwise it shows a no-internet alert and the list stays empty. getCategory shows a progress
 * HUD and posts to a URL built from Savedata.lang, the stored "Store" value and
 * Savedata.Category_id. On the background thread it copies each entry of the reply's "subcats"
 * array into list. In onPostExecute it hands list to a CategoryAdapter or shows the server's
 * error; valid, error and list carry state between the two steps.
 */
package com.garlaren.appsdrop.drawer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.garlaren.appsdrop.R;
import com.garlaren.appsdrop.Savedata;
import com.garlaren.appsdrop.adapter.CategoryAdapter;
import com.garlaren.appsdrop.constant.AlertDialogManager;
import com.garlaren.appsdrop.constant.Constant;
import com.garlaren.appsdrop.constant.Key;
import com.garlaren.appsdrop.constant.ProgressHUD;
import com.garlaren.appsdrop.parser.JSONParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Categorylist extends Activity {

    private ListView lv;
    TextView Empty;
    String Title;
    /**
     * valid holds the reply's "code" string and error its error text; both are written in
     * doInBackground and read in onPostExecute, which AsyncTask runs after the background step has
     * finished.
     */
    String error, valid;
    /**
     * Backing rows for CategoryAdapter; each map carries "id" as an Integer and "title", "desc"
     * and "img" as Strings, copied from one subcats entry.
     */
    ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The action bar feature has to be requested before setContentView, or the window
            // rejects the request.
            getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
            setContentView(R.layout.categories);

            lv = (ListView) findViewById(R.id.categorylist);
            Empty = (TextView) findViewById(R.id.empty);

            // The platform's action bar title view has no public R constant, so its id is resolved
            // by name from the "android" package in order to recolour the title white.
            int titleId = getResources().getIdentifier("action_bar_title", "id",	"android");
    		// Action bar title text color
            TextView title = (TextView) findViewById(titleId);
    		if (title != null)
    			title.setTextColor(Color.WHITE);

    		getActionBar().setDisplayHomeAsUpEnabled(true);
    		getActionBar().setHomeButtonEnabled(true);

    		ColorDrawable colorDrawable = new ColorDrawable(Color.rgb(22, 160, 133));
    		getActionBar().setBackgroundDrawable(colorDrawable);
    		getActionBar().setTitle(getResources().getString(R.string.drawer_cat));

            if (Constant.isConnected(this)) {
                    // list is cleared before each fetch so rows from an earlier run are not shown
                    // twice.
                    list.clear();
                    task = new getCategory().execute();
            } else {
                    new AlertDialogManager().showAlertDialog(Categorylist.this, getResources().getString(R.string.alert_nointernet1), getResources().getString(R.string.alert_nointernet2));
            }
    }

	@Override
	protected void onResume() {
            super.onResume();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
            switch (item.getItemId()) {
            case android.R.id.home:
                goBack();
                    break;
            default:
                    break;
            }
            // Up is handled by finishing, and the item is still passed to the superclass, whose
            // return value becomes the result.
            return super.onOptionsItemSelected(item);
    }

    public void goBack() {
            finish();
    }

    /**
     * One-shot fetch of the subcategory list; a new instance is needed for each run, since an
     * AsyncTask cannot be executed twice.
     */
    AsyncTask<Void, Void, Void> task;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (task != null)
            task.cancel(true);
    }

    public class getCategory extends AsyncTask<Void, Void, Void> {
        private ProgressDialog pd = null;
        ProgressHUD mProgressHUD;

        @Override
        protected void onPreExecute() {
                // The cancel listener does nothing, so cancelling the HUD does not stop the task.
                mProgressHUD = ProgressHUD.show(Categorylist.this, "", true, true, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                        }
                });
                super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
                // Example: with lang "es", Store "mx" and Category_id 7 the path ends
                // "es/mx/category/7.json/key=" followed by Constant.Key, so the key travels in the
                // path, not as a parameter.
                String Category = Constant.BaseUrl + Savedata.lang + "/"+ Constant.getSharedData(Categorylist.this, "Store", "") + "/category/" + Savedata.Category_id + ".json" + "/key=" + Constant.Key;
                JSONParser jp = new JSONParser();

                ArrayList<NameValuePair> pair = new ArrayList<NameValuePair>();
                // A single pair with an empty name and value is the only body sent with the POST.
                pair.add(new BasicNameValuePair("", ""));
                JSONObject jo = jp.makeHttpRequest(Category, "POST", pair);

                try {
                        valid = jo.getString("code");

                        // Only the code "200" counts as success here; any other code reads the
                        // Key.Error field into error instead of reading rows.
                        if (valid.equalsIgnoreCase("200"))
                        {
                                JSONObject jobj=jo.getJSONObject("response");
                                Title = jobj.getString("title");

                                JSONArray subcats = jobj.getJSONArray("subcats");

                                // Each subcats entry becomes one map; a JSONException on any field
                                // ends the loop and the reply counts as failed.
                                for (int i = 0; i < subcats.length(); i++) {

                                        HashMap<String, Object> map = new HashMap<String, Object>();
                                        JSONObject obj = subcats.getJSONObject(i);

                                        map.put("id", obj.getInt("id"));
                                        map.put("title", obj.getString("title"));
                                        map.put("desc", obj.getString("desc"));
                                        map.put("img", obj.getString("img"));

                                        list.add(map);
                                }
                        }
                        else
                        {
                                error = jo.getString(Key.Error);
                        }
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

                // Success here is judged against Key.Sucess, not the literal "200" used in
                // doInBackground.
                if (valid.equalsIgnoreCase(Key.Sucess)) {
                        // set data adapter
                        CategoryAdapter adp = new CategoryAdapter(Categorylist.this, list);
                        lv.setAdapter(adp);

                        // The empty view is attached after the adapter, so a successful reply with
                        // zero subcats shows the no-records text instead of a blank list.
                        Empty.setText(getResources().getString(R.string.strNoRecordsFound));
                        lv.setEmptyView(Empty);
                } else {
                        // On failure the alert uses the returned code, or the no-connection text,
                        // as its title and error as its message.
                        new AlertDialogManager().showAlertDialog(Categorylist.this, valid, error);
                }
                super.onPostExecute(result);
        }
	}
}
