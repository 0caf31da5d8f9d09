/*
 * Shows paginated search results for Savedata.search_keyword. onCreate and each keyboard search
 * action clear list and start getKeyword. The task POSTs page and nResults=10 to a URL built from
 * the language, the stored "Store" value and the keyword, then appends the rows and rebuilds
 * SearchAdapter. Scroll callbacks record the position, and when the last row is visible and
 * isLoading is false, they advance page and fetch again. isLoading blocks overlapping page
 * fetches, and an empty page leaves it true so that paging stops.
 */
package com.garlaren.appsdrop;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.garlaren.appsdrop.adapter.SearchAdapter;
import com.garlaren.appsdrop.constant.ClearableEditText;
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

public class Search extends Activity implements AbsListView.OnScrollListener {
    String valid, error;
    ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
    ListView lv;
    private TextView Empty;
    int page = 1;
    SearchAdapter adp;
    private ClearableEditText ed_search;
    int currentFirstVisibleItem, currentVisibleItemCount;
    int currentTotalItemCount;
    private int currentScrollState;
    boolean isLoading = false;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.search);

        ed_search = (ClearableEditText) findViewById(R.id.edt_search);
        // The hint is two strings joined by a single space.
        String hint = getResources().getString(R.string.Search_on) + " " + getResources().getString(R.string.Search_recommended);
        ed_search.setHint(hint);
        // Prefills the field with the keyword the previous screen stored.
        ed_search.setText(Savedata.search_keyword);

        Empty =(TextView) findViewById(R.id.empty);


        getActionBar().setDisplayHomeAsUpEnabled(true);

        getActionBar().setHomeButtonEnabled(true);


        int titleId = getResources().getIdentifier("action_bar_title", "id", "android");
        TextView abTitle = (TextView) findViewById(titleId);
        if (abTitle != null) {
            abTitle.setTextColor(Color.WHITE);
            abTitle.setMaxLines(1);
            abTitle.setEllipsize(TextUtils.TruncateAt.END);
        }

        ColorDrawable colorDrawable = new ColorDrawable(Color.rgb(22, 160, 133));
        getActionBar().setBackgroundDrawable(colorDrawable);
        setTitle();
        list.clear();
        // The task starts before lv is assigned. This works because onPostExecute is posted to the
        // main thread and can only run after onCreate has returned.
        task = new getKeyword().execute();
        lv = (ListView) findViewById(R.id.searchlist);
        lv.setOnScrollListener(this);


        ed_search
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {

                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // If the action is a keyboard search button...
                        boolean handled = false;
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                            // A new keyword restarts at page 1. performSearch clears the list so
                            // old rows are not kept.
                            page = 1;
                            performSearch();
                            // And consume the event
                            handled = true;
                        }
                        return handled;
                    }

                    private void performSearch() {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(ed_search.getWindowToken(), 0);

                        Savedata.search_keyword = ed_search.getText().toString();
                        // An empty field does nothing, so the previous title and results stay.
                        if (!Savedata.search_keyword.equalsIgnoreCase("")) {
                            setTitle();
                            list.clear();
                            task = new getKeyword().execute();

                        }
                    }

                });
    }

    private void setTitle() {
        // The title is limited to one line and ends in an ellipsis, as set in onCreate, so long
        // keywords are cut.
        getActionBar().setTitle(Savedata.search_keyword);

    }

    protected void onResume() {
        super.onResume();

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up finishes the screen. There is no break or return, so the item also reaches the
            // superclass.
            case android.R.id.home:
                goBack();

        }
        return super.onOptionsItemSelected(item);
    }

    public void goBack() {
        super.finish();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // These values are kept so onPostExecute can restore the scroll position after rebuilding
        // the adapter.
        currentFirstVisibleItem = firstVisibleItem;
        currentVisibleItemCount = visibleItemCount;
        currentTotalItemCount = totalItemCount;

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.currentScrollState = scrollState;
        // Runs on every scroll-state change, including the change when scrolling stops.
        this.isScrollCompleted();


    }

    // loads the next page once the last item is visible
    private void isScrollCompleted() {
        // Needs adp, which is set only when a fetch completes. For example, with 10 rows loaded
        // and position 9 visible, page goes from 1 to 2 and rows 11 to 20 are requested.
        if (lv.getLastVisiblePosition() == adp.getCount() - 1
                && !isLoading) {
            isLoading = true;

            page = page + 1;
            task = new getKeyword().execute();

        }
    }

    AsyncTask<Void, Void, Void> task;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (task != null)
            task.cancel(true);
    }

    class getKeyword extends AsyncTask<Void, Void, Void> {
        private ProgressDialog pd = null;
        ProgressHUD mProgressHUD;
        JSONObject jo;
        String temp;

        @Override
        protected void onPreExecute() {
            // Shows the progress display on the UI thread before the request. onPostExecute
            // dismisses it first, whatever the outcome.
            mProgressHUD = ProgressHUD.show(Search.this, "", true, false, new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface arg0) {

                }
            });
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            JSONParser jp = new JSONParser();
            try {

                ArrayList<NameValuePair> pair = new ArrayList<NameValuePair>();


                // Paging travels as POST form fields, while the keyword is placed in the URL path.
                pair.add(new BasicNameValuePair("page", "" + page));


                pair.add(new BasicNameValuePair("nResults", "10"));

                // For example, lang "en" and keyword "chess" give BaseUrl + "en/" + Store +
                // "/search/chess.json/key=" + Key.
                String searchUrl = Constant.BaseUrl + Savedata.lang + "/" + Constant.getSharedData(Search.this, "Store", "") + "/search/" + Uri.encode(Savedata.search_keyword) + ".json/" + "key=" + Constant.Key;
                jo = jp.makeHttpRequest(
                        searchUrl, "POST", pair);

                // Traced only when the request did not throw.
                Splash.traceAnalytics("Búsqueda: " + Savedata.search_keyword);


            } catch (Exception e) {
                // Any failure leaves jo null, and onPostExecute then takes the no-result branch.
                Splash.errorReporting(e);
            }
            return null;

        }

        protected void onPostExecute(Void result) {
            mProgressHUD.dismiss();
            // Rows are parsed only when the status equals Key.Sucess. A missing field in an
            // element throws, which stops the loop; the page's rows are then dropped and it counts
            // as failed.
            if (jo != null) {
                {
                    try {

                        valid = jo.getString(Key.Valid);
                        if (valid.equalsIgnoreCase(Key.Sucess)) {
                            // The raw response text is kept so that an empty array, "[]", can be
                            // detected below.
                            temp = jo.getString(Key.Response);
                            JSONArray ja = jo.getJSONArray(Key.Response);
                            // The page joins the list only once each of its rows has been read.
                            ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
                            for (int i = 0; i < ja.length(); i++) {
                                HashMap<String, Object> map = new HashMap<String, Object>();
                                JSONObject jo1 = ja.getJSONObject(i);
                                map.put("id", jo1.getInt("id"));
                                map.put("title", jo1.getString("title"));
                                map.put("downloads", jo1.getString("downloads"));
                                map.put("cat", jo1.getString("cat"));
                                map.put("price", jo1.getString("price"));
                                map.put("imgIcon", jo1.getString("imgIcon"));

                                // Rows are appended, so successive pages build up in list.
                                rows.add(map);

                            }
                            list.addAll(rows);

                        } else {

                            // On a status other than success, the Error text is kept in error.
                            error = jo.getString(Key.Error);
                        }

                    } catch (JSONException e1) {
                        temp = null;
                        Splash.errorReporting(e1);
                    }
                }

            }
            
            if (jo != null && temp != null && Key.Sucess.equalsIgnoreCase(valid)) {
                // On an empty page, isLoading stays true, so isScrollCompleted stops asking for
                // more. The adapter is still rebuilt over the accumulated rows, and Empty shows
                // only if the list is empty.
                if (temp.equalsIgnoreCase("[]")) {

                    isLoading = true;
                    adp = new SearchAdapter(Search.this, list);
                    lv.setAdapter(adp);

                   Empty.setText(getResources()
                       .getString(R.string.no_apps));
                lv.setEmptyView(Empty);
                   
                }
                else {
                    // isLoading is true here when the fetch came from scrolling. The adapter is
                    // rebuilt, the position is restored near currentFirstVisibleItem, and
                    // isLoading is cleared to allow the next page.
                    if (isLoading) {
                        // onPostExecute already runs on the UI thread, so runOnUiThread runs this
                        // block at once.
                        Search.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adp = new SearchAdapter(Search.this, list);
                                lv.setAdapter(adp);

                                adp.notifyDataSetChanged();
                                lv.setSelectionFromTop(currentFirstVisibleItem, currentVisibleItemCount - 1);
                                isLoading = false;
                            }
                        });


                    } else {
                        // Fetch for a new keyword: the list is rebuilt and scrolled to the last
                        // recorded first visible row, with no offset.
                        Search.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adp = new SearchAdapter(Search.this, list);
                                lv.setAdapter(adp);
                                lv.setSelectionFromTop(currentFirstVisibleItem, 0);
                                Empty.setText(getResources()
                            			.getString(R.string.no_apps));
                                lv.setEmptyView(Empty);
                            }
                        });

                    }

                }
            } else {
                // A failed page that scrolling started is asked for again on the next scroll.
                if (isLoading) {
                    isLoading = false;
                    page--;
                }
                // A "noresults" status is traced separately. Empty keeps whatever text it last
                // had.
                if ("noresults".equalsIgnoreCase(valid)){Splash.traceAnalytics("Búsqueda-SinRes: " + Savedata.search_keyword);}
                lv.setEmptyView(Empty);
               
            }
            // The keyboard is hidden after every fetch, whatever its result.
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(ed_search.getWindowToken(), 0);
            super.onPostExecute(result);
        }
    }
}
