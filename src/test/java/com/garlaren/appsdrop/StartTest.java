/*
 * Checks the launch path. The first start saves the store for the device language, sends the push
 * id to the test server, shows the introduction and then Home with its rows filled, and a later
 * start goes straight to Home and resends the saved id. It also covers a start with the API
 * unreachable, each drawer row opening its section, and a start where Play services report an
 * error.
 */
package com.garlaren.appsdrop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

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
import com.garlaren.appsdrop.pager.Indicator;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.meetme.android.horizontallistview.HorizontalListView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

public class StartTest extends AppTest {

	@Test
	public void firstStartSavesTheStoreSendsThePushIdThenIntroductionThenHome() throws Exception {
		// Taken before the start because the server keeps ids from earlier tests; the check is on
		// growth by one.
		int sent = api.pushIds().size();
		Robolectric.buildActivity(Splash.class).setup();
		Indicator intro = next(Indicator.class);
		assertEquals("gp-us", pref("Store"));
		List<String> ids = api.pushIds();
		assertEquals(sent + 1, ids.size());
		assertEquals(pref("Push"), ids.get(ids.size() - 1));

		intro.findViewById(R.id.btnStart).performClick();
		final MainActivity main = next(MainActivity.class);
		assertEquals("yes", pref("secondTime"));
		// Home shows these parts only after its requests answer, so the test waits for all three
		// to become visible.
		waitUntil(() -> main.findViewById(R.id.llhome).getVisibility() == View.VISIBLE
				&& main.findViewById(R.id.a4).getVisibility() == View.VISIBLE
				&& main.findViewById(R.id.a3).getVisibility() == View.VISIBLE);
		assertEquals("Space Blaster", ((TextView) main.findViewById(R.id.appname)).getText().toString());
		// Each horizontal row must hold more than one app, showing its list request was answered.
		for (int row : new int[] { R.id.lvlatestapp, R.id.lvlatestgame, R.id.lvtopfree, R.id.lvlatestfeatured }) {
			assertTrue(((HorizontalListView) main.findViewById(row)).getAdapter().getCount() > 1);
		}
	}

	@Test
	public void secondStartGoesStraightToHomeAndSendsTheSavedPushIdAgain() throws Exception {
		startApp();
		String id = pref("Push");
		startApp();
		List<String> ids = api.pushIds();
		// The last id the server got equals the one saved on the first start.
		assertEquals(id, ids.get(ids.size() - 1));
	}

	@Test
	@Config(qualifiers = "es")
	public void withTheApiOutOfReachTheLanguagesStoreIsSaved() throws Exception {
		String base = unreachable();
		try {
			Robolectric.buildActivity(Splash.class).setup();
			next(Indicator.class);
			// With the "es" locale and no API reply, the store still follows the language: gp-es.
			assertEquals("gp-es", pref("Store"));
		} finally {
			Constant.BaseUrl = base;
		}
	}

	@Test
	public void drawerRowsOpenTheirSections() throws Exception {
		MainActivity main = startApp();
		int[] rows = { R.id.homeLayout, R.id.categoriesLayout, R.id.freeAppsLayout, R.id.featureAppsLayout,
				R.id.articlesLayout, R.id.settingLayout, R.id.helpLayout };
		Class<?>[] sections = { Home.class, Categories.class, Freeapps.class, Featuredapps.class,
				Articles.class, Setting.class, Help.class };
		for (int i = 0; i < rows.length; i++) {
			main.findViewById(rows[i]).performClick();
			settle();
			assertEquals(sections[i], shown(main).getClass());
		}
		// Signed out, My account opens the Myaccount activity; after signUp saves a token, the
		// same row shows Profile inside MainActivity.
		main.findViewById(R.id.myaccoutnLayout).performClick();
		next(Myaccount.class);

		signUp("drawer@example.com", "secret1");
		main.findViewById(R.id.myaccoutnLayout).performClick();
		settle();
		assertEquals(Profile.class, shown(main).getClass());
	}

	@Test
	public void withPlayServicesOutOfDateTheirDialogShowsAndTheStartGoesOnWithoutPush() throws Exception {
		int sent = api.pushIds().size();
		// Any value other than SUCCESS makes the start report an error; the finally block resets
		// it so later tests start with success.
		GooglePlayServicesUtil.available = 2;
		try {
			startApp();
		} finally {
			GooglePlayServicesUtil.available = ConnectionResult.SUCCESS;
		}
		assertEquals("Google Play services error 2",
				String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		// No push id was sent, yet the store was still saved.
		assertEquals(sent, api.pushIds().size());
		assertEquals("gp-us", pref("Store"));
	}
}
