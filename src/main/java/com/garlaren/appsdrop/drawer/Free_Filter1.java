/*
 * Shows the subcategories of the category whose id is in Savedata.tabId1 as a list, fetched when
 * the view is created. onCreateView checks the connection and starts getCategory, which builds the
 * request URL from shared Savedata and Constant values, posts it off the main thread and fills the
 * fragment's list. onPostExecute then either binds CateAdapter over that list or, when the server
 * returns no subcategories, opens Tab2. Tapping a row stores its id and title in Savedata's static
 * fields and opens Tab3, so the next screen reads its input from there.
 */
package com.garlaren.appsdrop.drawer;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

public class Free_Filter1 extends Fragment {

    private ListView lv;
    AsyncTask<Void, Void, Void> task;
    /**
     * valid holds the response code, or the no-connection title after a failure; error holds the
     * message shown under it in the alert.
     */
    String error, valid, Title;
    TextView Empty;

    /**
     * One map per subcategory with keys id (Integer) and title, desc and img (Strings);
     * CateAdapter reads this same list object.
     */
    ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.categories, container, false);
        lv = (ListView) view.findViewById(R.id.categorylist);
        Empty = (TextView) view.findViewById(R.id.empty);
        // The action bar title is whatever Savedata.CatName holds when the view is made.
        setTitle();
        // Check for Internet Connection
        if (Constant.isConnected(getActivity())) {
            // The task appends to this list and the fragment keeps it across view recreation, so
            // without this a second onCreateView would show each row twice.
            list.clear();
            // Kept in task so onDetach can cancel it.
            task = new getCategory().execute();
        } else {
            // Without a connection no request is made and the list view gets no adapter, so only
            // the alert appears.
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

        /**
         * Set from response.subcats only when the code is 200; otherwise it stays null, which
         * onPostExecute's check relies on.
         */
        JSONArray ja;
        /**
         * Shown in onPreExecute and dismissed at the start of onPostExecute.
         */
        ProgressHUD mProgressHUD;
        private ProgressDialog pd = null;

        @Override
        protected void onPreExecute() {
            // The cancel listener is empty, so cancelling the HUD leaves the request running.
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
            // For lang "en", store "s" and tabId1 12 this is Constant.BaseUrl +
            // "en/s/category/12.json/key=" + Constant.Key; the store segment comes from
            // Constant.getSharedData for "Store".
            String Category = Constant.BaseUrl + Savedata.lang + "/" + Constant.getSharedData(getActivity(), "Store", "") + "/category/" + Savedata.tabId1
                    + ".json" + "/key=" + Constant.Key;

            JSONParser jp = new JSONParser();
            ArrayList<NameValuePair> pair = new ArrayList<NameValuePair>();
            pair.add(new BasicNameValuePair("", ""));
            // A POST carrying one name-value pair; the parsed reply is expected to hold code and,
            // on success, response with title and subcats.
            JSONObject jo = jp.makeHttpRequest(Category, "POST", pair);
            try {
                // If the request or parsing fails, the catch below sets valid to the no-connection
                // text, which onPostExecute shows in its alert.
                valid = jo.getString("code");
                // Only code 200 is parsed; any other code takes its message from the Key.Error
                // field.
                if (valid.equalsIgnoreCase("200")) {

                    JSONObject jobj = jo.getJSONObject("response");
                    Title = jobj.getString("title");
                    ja = jobj.getJSONArray("subcats");
                    if (ja != null) {
                        int count = ja.length();
                        if (count > 0) {
                            // Each subcat must have id, title, desc and img: a missing one throws,
                            // the catch turns the whole load into the no-connection alert, and
                            // rows added before it stay in list.
                            for (int i = 0; i < count; i++) {
                                HashMap<String, Object> map = new HashMap<String, Object>();
                                JSONObject jo1 = ja.getJSONObject(i);

                                map.put("id", jo1.getInt("id"));
                                map.put("title", jo1.getString("title"));
                                map.put("desc", jo1.getString("desc"));
                                map.put("img", jo1.getString("img"));

                                // Added from the background thread straight into the fragment's
                                // list, before any adapter is attached to it.
                                list.add(map);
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
            // Runs on the main thread after doInBackground; the HUD is dismissed on every path.
            mProgressHUD.dismiss();
            // valid is compared with Key.Sucess ignoring case, so both the failure text and a
            // non-success code fall through to the alert.
            if (valid.equalsIgnoreCase(Key.Sucess)) {

                // An empty subcats array leaves nothing to list at this level; whatever
                // Savedata.from1 holds, Tab2 is started.
                if (ja != null && ja.length() == 0) {
                    if (Savedata.from1 == 1) {
                        Intent i = new Intent(getActivity(), Tab2.class);
                        startActivity(i);
                    } else if (Savedata.from1 == 2) {
                        Intent i = new Intent(getActivity(), Tab2.class);
                        startActivity(i);
                    } else if (Savedata.from1 == 3) {
                        Intent i = new Intent(getActivity(), Tab2.class);
                        startActivity(i);
                    } else if (Savedata.from1 == 4) {
                        Intent i = new Intent(getActivity(), Tab2.class);
                        startActivity(i);
                    } else if (Savedata.from1 == 5) {
                        Intent i = new Intent(getActivity(), Tab2.class);
                        startActivity(i);
                    } else if (Savedata.from1 == 6) {
                        Intent i = new Intent(getActivity(), Tab2.class);
                        startActivity(i);
                    } else {
                        Intent i = new Intent(getActivity(), Tab2.class);
                        startActivity(i);
                    }

                } else {
                    // A non-empty array binds the rows; the empty view only appears if the list is
                    // empty.
                    CateAdapter adp = new CateAdapter(getActivity(), list);
                    lv.setAdapter(adp);
                    Empty.setText(getResources().getString(R.string.no_subcategories));
                    lv.setEmptyView(Empty);

                }
            } else {
                // valid serves as the alert title and error as its message.
                new AlertDialogManager().showAlertDialog(getActivity(), valid, error);
            }

            super.onPostExecute(result);
        }
    }

    /**
     * Adapter over the subcategory maps; each row shows a title and a rounded icon and opens Tab3
     * when tapped.
     */
    public class CateAdapter extends BaseAdapter {
        LayoutInflater inflater;
        /**
         * Shared by all rows and overwritten on each getView, so it holds only the last row bound.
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
            // Reads the size live from the list passed in, which is the fragment's own list.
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
            // A new row is inflated on each call; convertView is not reused.
            View itemView = inflater.inflate(R.layout.raw_category, parent, false);

            TextView Title = (TextView) itemView.findViewById(R.id.catTitle);
            ImageView Icon = (ImageView) itemView.findViewById(R.id.catIcon);

            resultp = data.get(position);

            // Capture position and set results to the TextViews
            Title.setText("" + resultp.get("title"));

            ImageLoader imageLoader1 = ImageLoader.getInstance();
            // Corner radius of 10 pixels; ic_launcher shows while loading, for an empty URI and on
            // failure, and images are cached on disk.
            DisplayImageOptions options = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(10))
                    .showStubImage(R.drawable.ic_launcher).showImageForEmptyUri(R.drawable.ic_launcher)
                    .showImageOnFail(R.drawable.ic_launcher).cacheOnDisc().build();

            // The empty-string prefix turns the Object into a String for the loader.
            imageLoader1.displayImage("" + resultp.get("img"), Icon, options);

            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Looked up again by the captured position because resultp may by now hold a
                    // later row.
                    resultp = data.get(position);
                    // The id was stored as an Integer by getInt, so this cast holds; tabId3
                    // receives the same id for Tab3.
                    Savedata.Category_id = (Integer) resultp.get("id");
                    Log.e("WWWWWWWWWWWWW", "" + Savedata.Category_id);
                    Savedata.CatName = "" + resultp.get("title");
                    Savedata.tabId3 = Savedata.Category_id;
                    Intent i = new Intent(getActivity(), Tab3.class);
                    startActivity(i);
                }
            });

            return itemView;
        }

    }
}
