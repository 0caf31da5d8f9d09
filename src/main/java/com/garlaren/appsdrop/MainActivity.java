/*
 * Runs the app's main shell: a navigation drawer whose rows swap a section fragment into
 * frame_container through displayView, and a search field that opens the Search screen. Screens
 * share state through static Savedata fields. displayView resets the category, game and source
 * flags before it builds each fragment, onResume writes the language code, and onCreate uses up
 * the pro flag to open the profile instead of home. The ActionBarDrawerToggle built in onCreate
 * must be synced in onPostCreate, and it must receive configuration changes and menu clicks, so
 * that the action bar icon follows the drawer.
 */
package com.garlaren.appsdrop;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlaren.appsdrop.constant.ClearableEditText;
import com.garlaren.appsdrop.constant.Constant;
import com.garlaren.appsdrop.drawer.Articles;
import com.garlaren.appsdrop.drawer.Categories;
import com.garlaren.appsdrop.drawer.Featuredapps;
import com.garlaren.appsdrop.drawer.Freeapps;
import com.garlaren.appsdrop.drawer.Help;
import com.garlaren.appsdrop.drawer.Home;
import com.garlaren.appsdrop.drawer.Myaccount;
import com.garlaren.appsdrop.drawer.Profile;
import com.garlaren.appsdrop.drawer.Setting;

import java.util.Locale;

public class MainActivity extends FragmentActivity implements
        View.OnClickListener {
    private DrawerLayout mDrawerLayout;
    private RelativeLayout mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    // nav drawer title
    private CharSequence mDrawerTitle;
    // used to store app title
    private CharSequence mTitle;
    LinearLayout homeLayout, categoriesLayout, freeAppsLayout,
            featureAppsLayout, articlesLayout, myaccoutnLayout, helpLayout,
            settingLayout;
    Button cancelButton;
    ClearableEditText editTextSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard closed when the screen appears, even though the layout contains the
        // search field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // requestFeature must run before setContentView, because Android rejects window feature
        // requests once content has been added.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);

        setContentView(R.layout.activity_main);

        // Both titles start as the activity title. setTitle later changes only mTitle.
        mTitle = mDrawerTitle = getTitle();
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (RelativeLayout) findViewById(R.id.list_slidermenu);
        cancelButton = (Button) findViewById(R.id.cancelButton);

        /*Click Listener of drawer Layout*/
        homeLayout = (LinearLayout) findViewById(R.id.homeLayout);
        categoriesLayout = (LinearLayout) findViewById(R.id.categoriesLayout);
        freeAppsLayout = (LinearLayout) findViewById(R.id.freeAppsLayout);
        featureAppsLayout = (LinearLayout) findViewById(R.id.featureAppsLayout);
        articlesLayout = (LinearLayout) findViewById(R.id.articlesLayout);
        myaccoutnLayout = (LinearLayout) findViewById(R.id.myaccoutnLayout);
        settingLayout = (LinearLayout) findViewById(R.id.settingLayout);
        helpLayout = (LinearLayout) findViewById(R.id.helpLayout);

        // All drawer rows and the cancel button share this activity as their listener. onClick
        // tells them apart by comparing references.
        cancelButton.setOnClickListener(this);
        homeLayout.setOnClickListener(this);
        categoriesLayout.setOnClickListener(this);
        freeAppsLayout.setOnClickListener(this);
        featureAppsLayout.setOnClickListener(this);
        articlesLayout.setOnClickListener(this);
        myaccoutnLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        helpLayout.setOnClickListener(this);
        editTextSearch = (ClearableEditText) findViewById(R.id.editTextSearch);

        editTextSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // If the action is a keyboard search button...
                boolean handled = false;
                // Only the keyboard's search action is consumed. Any other action returns false,
                // so the field's default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    performSearch();
                    // And consume the event
                    handled = true;
                }
                return handled;
            }

            private void performSearch() {
                // Hides the keyboard before leaving this screen. The keyword is stored in Savedata
                // because Search reads it from there in its onCreate and not from the intent.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editTextSearch.getWindowToken(), 0);

                Savedata.search_keyword = editTextSearch.getText().toString();
                // Only the exact empty string is skipped, with no tracing and no launch. A keyword
                // made only of spaces still opens Search.
                if (!Savedata.search_keyword.equalsIgnoreCase("")) {
                    Splash.traceAnalytics("menu","busqueda");
                    Intent i = new Intent(MainActivity.this, Search.class);
                    startActivity(i);
                }

            }

        });


        // The action bar's title view belongs to the platform, so its id is looked up at run time
        // by name in the "android" package so it can be recolored.
        int titleId = getResources().getIdentifier("action_bar_title", "id",
                "android");
        TextView abTitle = (TextView) findViewById(titleId);
        if (abTitle != null)
            abTitle.setTextColor(Color.WHITE);

        getActionBar().setDisplayHomeAsUpEnabled(true);

        getActionBar().setHomeButtonEnabled(true);

        ColorDrawable colorDrawable = new ColorDrawable(Color.rgb(22, 160, 133));
        getActionBar().setBackgroundDrawable(colorDrawable);

        // The toggle draws ic_drawer as the home indicator and uses app_name as both its open and
        // close description.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                R.drawable.ic_drawer, R.string.app_name, R.string.app_name) {
            public void onDrawerClosed(View view) {
                // Rebuilding the options menu on each open or close makes the framework call
                // onPrepareOptionsMenu again.
                invalidateOptionsMenu();
            }

            public void onDrawerOpened(View drawerView) {
                invalidateOptionsMenu();
            }
        };

        // Registers the toggle with the drawer so it receives the drawer's slide, open and close
        // events.
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // Runs only on a fresh start. After recreation the fragment manager restores the section
        // that was showing, and a replace here would discard it.
        if (savedInstanceState == null) {
            // pro is a one-shot flag. When it is 1, the profile (position 7) opens and the flag is
            // cleared, so later fresh starts show Home (position 0).
            if (Savedata.pro == 1) {
                Savedata.pro = 0;
                displayView(7);
            } else {
                displayView(0);
            }

        }
    }

    /******** Called when activity is destroyed ***********/
    @Override
    protected void onDestroy() {

        // app_open is 1 from onResume until this point, so it stays 1 while the activity is paused
        // or in the background.
        Savedata.app_open = 0;
        super.onDestroy();
    }

    /******** Called when activity is resumed **********/
    @Override
    protected void onResume() {

        Savedata.app_open = 1;

        // lang detection
        Configuration config = getResources().getConfiguration();
        Locale locale = config.locale;
        Log.e("Locale", locale.toString());
        // Keeps the first two characters of the locale string. For example, "es_ES" gives "es" and
        // sets lang to "es", while "fr_FR" gives "fr" and falls back to "en". Search puts this
        // value into its request URL.
        String language = ("" + locale).substring(0, 2);
        if (language.equalsIgnoreCase("es")) {
            Savedata.lang = "es";
        } else {
            Savedata.lang = "en";
        }
        Log.e("Locale", "" + language);

        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No items are inflated. Returning true keeps the menu mechanism active for the drawer
        // toggle.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // toggle nav drawer on selecting action bar app icon/title
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            // The toggle consumes taps on the home icon and opens or closes the drawer itself.
            return true;
        }
        // Handle action bar actions click
        switch (item.getItemId()) {
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /* *
     * Called when invalidateOptionsMenu() is triggered
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        mDrawerLayout.isDrawerOpen(mDrawerList);

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Diplaying fragment view for selected nav drawer list item
     */
    private void displayView(int position) {
        // update the main content by replacing fragments
        Fragment fragment = null;
        // Positions map to sections as follows: 0 Home, 1 Categories, 2 Free apps, 3 Featured, 4
        // Articles, 5 Settings, 6 Help, 7 Profile. They are not the drawer's row order, since the
        // account row uses 7.
        switch (position) {
            case 0:
                // Home always starts unfiltered, with no category and not games. from1 is left as
                // it was.
                Savedata.Category_id = 0;
                Savedata.isGame = 0;
                fragment = new Home();
                Splash.traceAnalytics("menu","home");

                break;
            case 1:
                Savedata.Category_id = 0;
                Savedata.isGame = 0;
                // from1 is set to 0, 1 or 2 for the categories, free and featured entries
                // respectively.
                Savedata.from1 = 0;
                fragment = new Categories();
                Splash.traceAnalytics("menu","categorias");

                break;
            case 2:
                Savedata.Category_id = 0;
                Savedata.from1 = 1;
                Savedata.isGame = 0;
                fragment = new Freeapps();

                break;
            case 3:
                Savedata.Category_id = 0;
                Savedata.from1 = 2;
                Savedata.isGame = 0;
                fragment = new Featuredapps();
                Splash.traceAnalytics("menu","destacadas");
                break;
            case 4:

                // Articles and the cases after it leave Category_id, isGame and from1 unchanged.
                fragment = new Articles();

                break;


            case 5:

                fragment = new Setting();
                Splash.traceAnalytics("menu","ajustes");


                break;
            case 6:
                fragment = new Help();
                Splash.traceAnalytics("menu","ayuda");

                break;

            case 7:
                fragment = new Profile();
                // Uses the three-argument tracing call, with "ver" as an extra label.
                Splash.traceAnalytics("menu","cuenta","ver");


                break;

            // Any other position leaves fragment null, so the error branch below logs it.
            default:
                break;
        }

        if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            // replace removes whatever fragment is in frame_container. There is no addToBackStack,
            // so Back leaves the activity instead of returning to the previous section.
            fragmentManager.beginTransaction()
                    .replace(R.id.frame_container, fragment).commit();

            // close the drawer
            mDrawerLayout.closeDrawer(mDrawerList);
        } else {
            // error in creating fragment
            Log.e("MainActivity", "Error in creating fragment");
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // Updates both the stored title and the action bar. mDrawerTitle is never changed here.
        mTitle = title;
        getActionBar().setTitle(mTitle);
    }

    /**
     * When using the ActionBarDrawerToggle, you must call it during
     * onPostCreate() and onConfigurationChanged()...
     */

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggls
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onClick(View v) {
        // Compares against the view fields bound in onCreate. Views that are not listed fall
        // through and do nothing.
        if (homeLayout == v) {
            displayView(0);

        } else if (categoriesLayout == v) {
            displayView(1);


        } else if (freeAppsLayout == v) {
            displayView(2);
        } else if (featureAppsLayout == v) {
            displayView(3);
        } else if (articlesLayout == v) {
            displayView(4);
        } else if (myaccoutnLayout == v) {
            // An empty stored "token" means there is no session. The user then goes to the
            // Myaccount activity with from set to 1. Otherwise the Profile fragment is shown in
            // place.
            if (Constant.getSharedData(MainActivity.this, "token", "")
                    .equalsIgnoreCase("")) {
                Savedata.from = 1;
                Splash.traceAnalytics("menu","cuenta","login");

                Intent intent = new Intent(MainActivity.this, Myaccount.class);
                startActivity(intent);
                // overridePendingTransition must directly follow startActivity for the slide-up
                // animation to apply.
                overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);

            } else {
                displayView(7);
            }
        } else if (settingLayout == v) {
            displayView(5);
        } else if (helpLayout == v) {
            displayView(6);
        } else if (cancelButton == v) {
            // Cancel hides the keyboard and clears the field without starting a search.
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editTextSearch.getWindowToken(), 0);
            editTextSearch.setText("");
        }
    }
}
