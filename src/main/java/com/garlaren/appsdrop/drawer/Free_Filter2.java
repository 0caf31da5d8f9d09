/*
 * Lists the subcategories of the category in Savedata.Category_id and lets the user drill down in
 * place: tapping a row stores its id and title in Savedata and runs getCategory again for that id.
 * Each task collects its rows in its own buffer and, on the main thread, swaps them into the list
 * the adapter shows, then binds a new CateAdapter. When a level has no subcategories, the empty
 * list and its message are shown and setAll is called on a class picked by Savedata.from1. A
 * missing connection or a failed load ends in an alert built from valid and error.
 */
package com.garlaren.appsdrop.drawer;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.garlaren.appsdrop.R;
import com.garlaren.appsdrop.Savedata;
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

public class Free_Filter2 extends Fragment {

    private ListView lv;
    AsyncTask<Void, Void, Void> task;
    /**
     * Written by whichever task ran last; valid is the response code or the no-connection title,
     * error the alert message.
     */
    String error, valid, Title;

    /**
     * The single list every CateAdapter here is built on; only onCreateView and onPostExecute
     * change it.
     */
    ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
    TextView Empty;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.categories, container, false);
        lv = (ListView) view.findViewById(R.id.categorylist);
        Empty = (TextView) view.findViewById(R.id.empty);
        // Titled from Savedata.CatName as it stands now; a row click changes CatName but this is
        // the only call that sets the bar title.
        setTitle();
        // Check for Internet Connection
        if (Constant.isConnected(getActivity())) {
            // Emptied so a recreated view does not start with the previous level's rows.
            list.clear();
            // A row click replaces this with a newer task, so onDetach cancels whichever task was
            // started last.
            task = new getCategory().execute();
        } else {
            new AlertDialogManager().showAlertDialog(getActivity(),
                    getResources().getString(R.string.alert_nointernet1),
                    getResources().getString(R.string.alert_nointernet2));
        }

        return view;
    }

    @Override
    public void onDetach() {
        // A request still running when the screen is left would end on a fragment with no
        // activity.
        super.onDetach();
        if (task != null)
            task.cancel(true);
    }

    /* Method to set Title of ActionBar */
    private void setTitle() {
        getActivity().getActionBar().setTitle(Savedata.CatName);
    }

    /************************************************************
     * Method to call WebService for Parsing Categories
     ************************************************************/
    public class getCategory extends AsyncTask<Void, Void, Void> {

        JSONArray ja;
        ProgressHUD mProgressHUD;
        private ProgressDialog pd = null;
        /**
         * Per-task buffer, so rows from a parse that fails halfway never reach list.
         */
        ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();

        @Override
        protected void onPreExecute() {
            mProgressHUD = ProgressHUD.show(getActivity(), "", true, true,
                    new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {

                        }
                    });
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Uses Savedata.Category_id, which a row click changes before the next run; for lang
            // "en", store "s" and id 40 the path ends in "en/s/category/40.json/key=" +
            // Constant.Key.
            String Category = Constant.BaseUrl + Savedata.lang + "/" + Constant.getSharedData(getActivity(), "Store", "") + "/category/" + Savedata.Category_id
                    + ".json" + "/key=" + Constant.Key;

            JSONParser jp = new JSONParser();
            ArrayList<NameValuePair> pair = new ArrayList<NameValuePair>();
            pair.add(new BasicNameValuePair("", ""));
            // A POST with one name-value pair; the reply should hold code and, on success,
            // response with title and subcats.
            JSONObject jo = jp.makeHttpRequest(Category, "POST", pair);
            try {
                // If the request or parsing fails, the catch below sets valid to the no-connection
                // text, which onPostExecute shows in its alert.
                valid = jo.getString("code");
                // Anything but code 200 skips parsing and reads the server's message from
                // Key.Error.
                if (valid.equalsIgnoreCase("200")) {

                    JSONObject jobj = jo.getJSONObject("response");
                    Title = jobj.getString("title");
                    ja = jobj.getJSONArray("subcats");
                    if (ja != null) {
                        int count = ja.length();
                        if (count > 0) {
                            // A subcat missing id, title, desc or img throws, and the catch turns
                            // the whole load into the no-connection alert.
                            for (int i = 0; i < count; i++) {
                                HashMap<String, Object> map = new HashMap<String, Object>();
                                JSONObject jo1 = ja.getJSONObject(i);

                                map.put("id", jo1.getInt("id"));
                                map.put("title", jo1.getString("title"));
                                map.put("desc", jo1.getString("desc"));
                                map.put("img", jo1.getString("img"));

                                // Gathered in the task's own rows; onPostExecute puts them in
                                // place of the list the adapter shows, so old and new levels never
                                // mix.
                                rows.add(map);
                            }
                        }
                    }

                } else {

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
            // Dismissed before any branch so the HUD closes on success and failure alike.
            mProgressHUD.dismiss();
            // Only a valid matching Key.Sucess, ignoring case, touches the list; on failure the
            // previous level stays on screen.
            if (valid.equalsIgnoreCase(Key.Sucess)) {
                // Clear then addAll on the main thread replaces the level inside the same list
                // object the adapters hold.
                list.clear();
                list.addAll(rows);

                // No subcategories at this level: the empty list is bound so the no_subcategories
                // text shows, and Savedata.from1 picks whose setAll runs: 1 Freeapps, 2
                // Featuredapps, 3 LatestApp1, 4 TopFree1, 5 LatestFeatured1, 6 LatestGame1, any
                // other value Tab2.
                if (ja != null && ja.length() == 0) {
                    if (Savedata.from1 == 1) {
                        CateAdapter adp = new CateAdapter(getActivity(), list);
                        lv.setAdapter(adp);
                        Empty.setText(getResources().getString(R.string.no_subcategories));
                        lv.setEmptyView(Empty);
                        Freeapps.setAll();
                    } else if (Savedata.from1 == 2) {
                        CateAdapter adp = new CateAdapter(getActivity(), list);
                        lv.setAdapter(adp);
                        Empty.setText(getResources().getString(R.string.no_subcategories));
                        lv.setEmptyView(Empty);
                        Featuredapps.setAll();
                    } else if (Savedata.from1 == 3) {
                        CateAdapter adp = new CateAdapter(getActivity(), list);
                        lv.setAdapter(adp);
                        Empty.setText(getResources().getString(R.string.no_subcategories));
                        lv.setEmptyView(Empty);
                        LatestApp1.setAll();
                    } else if (Savedata.from1 == 4) {
                        CateAdapter adp = new CateAdapter(getActivity(), list);
                        lv.setAdapter(adp);
                        Empty.setText(getResources().getString(R.string.no_subcategories));
                        lv.setEmptyView(Empty);
                        TopFree1.setAll();
                    } else if (Savedata.from1 == 5) {
                        CateAdapter adp = new CateAdapter(getActivity(), list);
                        lv.setAdapter(adp);
                        Empty.setText(getResources().getString(R.string.no_subcategories));
                        lv.setEmptyView(Empty);
                        LatestFeatured1.setAll();
                    } else if (Savedata.from1 == 6) {
                        CateAdapter adp = new CateAdapter(getActivity(), list);
                        lv.setAdapter(adp);
                        Empty.setText(getResources().getString(R.string.no_subcategories));
                        lv.setEmptyView(Empty);
                        LatestGame1.setAll();
                    } else {
                        CateAdapter adp = new CateAdapter(getActivity(), list);
                        lv.setAdapter(adp);
                        Empty.setText(getResources().getString(R.string.no_subcategories));
                        lv.setEmptyView(Empty);
                        Tab2.setAll();
                    }

                } else {
                    // A non-empty level gets a new adapter over the refreshed list in place of the
                    // old one.
                    CateAdapter adp = new CateAdapter(getActivity(), list);
                    lv.setAdapter(adp);
                    Empty.setText(getResources().getString(R.string.no_subcategories));
                    lv.setEmptyView(Empty);
                }
            } else {
                // valid becomes the alert title and error its message.
                new AlertDialogManager().showAlertDialog(getActivity(), valid, error);
            }

            super.onPostExecute(result);
        }
    }

    /**
     * Adapter over the current level's rows; a tap reloads this fragment with the tapped
     * category's children instead of opening a new screen.
     */
    public class CateAdapter extends BaseAdapter {
        LayoutInflater inflater;
        /**
         * Shared across rows and overwritten by each getView.
         */
        HashMap<String, Object> resultp = new HashMap<String, Object>();

        Context context;
        ArrayList<HashMap<String, Object>> data;

        public CateAdapter(Context context, ArrayList<HashMap<String, Object>> arraylist) {
            this.context = context;
            data = arraylist;
        }

        @Override
        public int getCount() {
            // Read live from list, so it follows the clear and addAll in onPostExecute.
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
        public View getView(final int position, View convertView, ViewGroup parent) {

            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A fresh row per call; convertView is not reused.
            View itemView = inflater.inflate(R.layout.raw_category, parent, false);

            TextView Title = (TextView) itemView.findViewById(R.id.catTitle);
            ImageView Icon = (ImageView) itemView.findViewById(R.id.catIcon);

            resultp = data.get(position);

            // Capture position and set results to the TextViews
            Title.setText("" + resultp.get("title"));

            ImageLoader imageLoader1 = ImageLoader.getInstance();
            // Rounded corners of 10 pixels; ic_launcher shows while loading, for an empty URI and
            // on failure; images are cached on disk.
            DisplayImageOptions options = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(10))
                    .showStubImage(R.drawable.ic_launcher).showImageForEmptyUri(R.drawable.ic_launcher)
                    .showImageOnFail(R.drawable.ic_launcher).cacheOnDisc().build();

            imageLoader1.displayImage("" + resultp.get("img"), Icon, options);

            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Fetched again by the captured position since resultp may hold another row by
                    // now.
                    resultp = data.get(position);
                    // The cast holds because ids were stored via getInt; this id is what the next
                    // doInBackground puts in the URL.
                    Savedata.Category_id = (Integer) resultp.get("id");
                    Log.e("FFFFFFFFFFFFFFFFFFFFFFFF", "" + Savedata.Category_id);
                    Savedata.CatName = "" + resultp.get("title");

                    // Reload with the subcategories of the selected category
                    task = new getCategory().execute();
                }
            });

            return itemView;
        }

    }
}
