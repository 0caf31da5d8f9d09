/*
 * Checks the user lists reached from an app's detail and from the profile. It covers adding an app
 * to a chosen list, creating a list, opening a list with its apps, and behaviour offline or when a
 * row is tapped while its list reloads. Each test signs up a fresh account and reads that
 * account's lists back through the same account API the app calls, so assertions check what the
 * API holds and not only what the screen shows. Steps that go offline restore Constant.BaseUrl in
 * finally blocks, and launch takes the activity each tap started.
 */
package com.garlaren.appsdrop.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.garlaren.appsdrop.MainActivity;
import com.garlaren.appsdrop.R;
import com.garlaren.appsdrop.Savedata;
import com.garlaren.appsdrop.constant.Constant;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class MyListTest extends DetailSteps {

	/** Taps row pos of a list once its adapter has at least count rows. */
	private static void tapRow(ListView list, int count, int pos) throws Exception {
		// Waiting for an exact count keeps the tap off an adapter that is still loading.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, 0);
	}

	private static JSONArray lists(String token) throws Exception {
		// Each test here creates at most one list, so index 0 of this array is that list.
		return account(token, "lists/all.json").getJSONArray("response");
	}

	@Test
	public void addToListSavesTheAppInTheChosenList() throws Exception {
		String token = signUp("addlist@example.com", "secret1");
		// The list is made through the API before the app starts, so MyList loads it as its only
		// row.
		account(token, "lists/create/Work/public.json");
		Appdetail detail = openFromHome(startApp(), 1).get();
		// Tab 0 of the detail is Tab_detail, whose add button starts MyList.
		tab(detail, 0, Tab_detail.class).getView().findViewById(R.id.btnAdd).performClick();
		MyList myList = launch(MyList.class).get();

		tapRow((ListView) myList.findViewById(R.id.listmy), 1, 0);
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog added = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("App added", shadowOf(added).getTitle().toString());
		JSONArray apps = lists(token).getJSONObject(0).getJSONArray("apps");
		assertEquals(1, apps.length());
		assertEquals("Todo Garden", apps.getJSONObject(0).getString("title"));
		// Confirming the result alert closes MyList.
		added.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(myList::isFinishing);
	}

	@Test
	public void createListAddsAPrivateListThatMyListShowsOnReturn() throws Exception {
		String token = signUp("newlist@example.com", "secret1");
		Appdetail detail = openFromHome(startApp(), 1).get();
		tab(detail, 0, Tab_detail.class).getView().findViewById(R.id.btnAdd).performClick();
		ActivityController<MyList> myList = launch(MyList.class);
		ListView rows = (ListView) myList.get().findViewById(R.id.listmy);
		// A fresh account has no lists, so the adapter is set but empty.
		waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().isEmpty());

		shadowOf(myList.get()).clickMenuItem(R.id.action_add);
		// MyList is paused while CreateList runs; its later resume reloads the rows.
		myList.pause();
		CreateList create = launch(CreateList.class).get();
		((EditText) create.findViewById(R.id.edlistname)).setText("Holidays");
		// One tap on the type toggle makes the new list private, as the stored type confirms.
		create.findViewById(R.id.tg_type).performClick();
		shadowOf(create).clickMenuItem(R.id.action_save);
		waitUntil(create::isFinishing);
		JSONObject list = lists(token).getJSONObject(0);
		assertEquals("Holidays", list.getString("title"));
		assertEquals("private", list.getString("type"));

		myList.resume();
		waitUntil(() -> rows.getAdapter().getCount() == 1);
		assertEquals("Holidays", text(rows.getAdapter().getView(0, null, rows), R.id.item_tv));
	}

	@Test
	public void profileListsOpenAListWithItsApps() throws Exception {
		String token = signUp("browse@example.com", "secret1");
		account(token, "lists/create/Games/public.json");
		// Apps 13 and 14 are saved into the new list by its id; the list screen shows them as
		// Space Blaster and Ninja Run, in that order.
		int id = lists(token).getJSONObject(0).getInt("id");
		account(token, "software/13/save/" + id + ".json");
		account(token, "software/14/save/" + id + ".json");
		MainActivity main = startApp();
		main.findViewById(R.id.myaccoutnLayout).performClick();
		// The profile view appears only after the account row is tapped, so pro_list is waited for
		// before it is clicked.
		waitUntil(() -> main.findViewById(R.id.pro_list) != null);
		main.findViewById(R.id.pro_list).performClick();
		MyListProfile profileLists = launch(MyListProfile.class).get();

		tapRow((ListView) profileLists.findViewById(R.id.listmy), 1, 0);
		ListApp listApp = launch(ListApp.class).get();
		assertEquals("Games", text(listApp, R.id.tv_list_name));
		// A public list shows the pub drawable, checked through the resource id the shadow
		// drawable was made from.
		assertEquals(R.drawable.pub, shadowOf(((ImageView) listApp.findViewById(R.id.ivType)).getDrawable())
				.getCreatedFromResId());
		ListView apps = (ListView) listApp.findViewById(R.id.listapp);
		waitUntil(() -> apps.getAdapter() != null && apps.getAdapter().getCount() == 2);
		assertEquals("Space Blaster", text(apps.getAdapter().getView(0, null, apps), R.id.raw_search_title));
		assertEquals("Ninja Run", text(apps.getAdapter().getView(1, null, apps), R.id.raw_search_title));
	}

	@Test
	public void aRowTappedOutOfReachIsNotAddedAndOneTappedDuringAReloadIs() throws Exception {
		String token = signUp("reload@example.com", "secret1");
		account(token, "lists/create/Work/public.json");
		Appdetail detail = openFromHome(startApp(), 1).get();
		tab(detail, 0, Tab_detail.class).getView().findViewById(R.id.btnAdd).performClick();
		ActivityController<MyList> myList = launch(MyList.class);
		ListView rows = (ListView) myList.get().findViewById(R.id.listmy);
		String base = unreachable();
		try {
			tapRow(rows, 1, 0);
			// Passing null makes any shown alert count, since none is expected before this one.
			assertEquals("Not added", alertAfter(null));
			// Resuming offline reloads the rows; the load fails and leaves the adapter empty.
			myList.pause().resume();
			waitUntil(() -> rows.getAdapter().isEmpty());
		} finally {
			Constant.BaseUrl = base;
		}
		// The failed alert is kept so the next check waits for a newer one.
		AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
		myList.pause().resume();
		waitUntil(() -> rows.getAdapter().getCount() == 1);
		// The row view comes from one load and a reload starts before the tap, so the tap lands on
		// a view from the adapter being replaced and must still add the app.
		View row = rows.getAdapter().getView(0, null, rows);
		myList.pause().resume();
		rows.performItemClick(row, 0, 0);
		assertEquals("App added", alertAfter(failed));
		// Only the second tap stored the app, so the list holds one.
		assertEquals(1, lists(token).getJSONObject(0).getJSONArray("apps").length());
	}

	@Test
	public void aProfileListTappedDuringAReloadOpensAndEmptyAppsTextShowsNoRows() throws Exception {
		String token = signUp("again@example.com", "secret1");
		account(token, "lists/create/Games/public.json");
		startApp();
		ActivityController<MyListProfile> profileLists = Robolectric.buildActivity(MyListProfile.class).setup();
		ListView rows = (ListView) profileLists.get().findViewById(R.id.listmy);
		waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
		View row = rows.getAdapter().getView(0, null, rows);
		// Same pattern for the profile lists: a row taken before a reload is tapped after it and
		// must still open the list.
		profileLists.pause().resume();
		rows.performItemClick(row, 0, 0);
		assertEquals("Games", text(launch(ListApp.class).get(), R.id.tv_list_name));

		// listApps is shared static state, so it is swapped for an empty string to build a ListApp
		// with no apps and restored afterwards.
		String apps = Savedata.listApps;
		Savedata.listApps = "";
		try {
			ListApp empty = Robolectric.buildActivity(ListApp.class).setup().get();
			settle();
			assertEquals("Games", text(empty, R.id.tv_list_name));
			// With no apps the list gets no adapter at all, while the list name still shows.
			assertNull(((ListView) empty.findViewById(R.id.listapp)).getAdapter());
		} finally {
			Savedata.listApps = apps;
		}
	}

	@Test
	public void aListNameWithReservedCharactersIsKeptAndOutOfReachSaysSo() throws Exception {
		String token = signUp("named@example.com", "secret1");
		CreateList create = Robolectric.buildActivity(CreateList.class).setup().get();
		((EditText) create.findViewById(R.id.edlistname)).setText("Work/Play: what to try?");
		String base = unreachable();
		try {
			shadowOf(create).clickMenuItem(R.id.action_save);
			// Offline, saving shows the no-connection alert and the screen stays open for a retry.
			assertEquals("No connection", alertAfter(null));
		} finally {
			Constant.BaseUrl = base;
		}
		// The same screen saves once back online and then closes.
		shadowOf(create).clickMenuItem(R.id.action_save);
		waitUntil(create::isFinishing);
		// The name with its slash, colon and question mark must be stored unchanged.
		assertEquals("Work/Play: what to try?", lists(token).getJSONObject(0).getString("title"));
	}
}
