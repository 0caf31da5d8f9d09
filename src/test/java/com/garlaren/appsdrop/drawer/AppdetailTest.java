package com.garlaren.appsdrop.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RatingBar;

import com.garlaren.appsdrop.MainActivity;
import com.garlaren.appsdrop.R;
import com.garlaren.appsdrop.constant.Constant;
import com.meetme.android.horizontallistview.HorizontalListView;


import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class AppdetailTest extends DetailSteps {

	@Test
	public void appDetailShowsTheHeaderTheEditorsReviewAndTheScreenshots() throws Exception {
		MainActivity main = startApp();
		// The app row is clicked only once the home data has made it visible.
		waitUntil(() -> main.findViewById(R.id.applay).getVisibility() == View.VISIBLE);
		main.findViewById(R.id.applay).performClick();
		Appdetail detail = loaded(launch(Appdetail.class)).get();
		assertEquals("Space Blaster", text(detail, R.id.infoappname));
		assertEquals("Action", text(detail, R.id.infoappcat));
		assertEquals("English, Spanish", text(detail, R.id.infoapplang));
		// The rating of 5 comes from a single vote, which the average label shows as "(1)".
		assertEquals(5f, ((RatingBar) detail.findViewById(R.id.infoapprate)).getRating(), 0f);
		assertEquals("(1)", text(detail, R.id.infoapprateavg));
		assertEquals("Free", text(detail, R.id.infoappstore));

		View page = tab(detail, 0, Tab_detail.class).getView();
		// The editor line fills in asynchronously, so the test waits for it before reading the
		// rest of the tab.
		waitUntil(() -> text(page, R.id.dEditor).equals("Recommended by Editorial team"));
		assertEquals("Space Blaster in a few words: simple and quick.", text(page, R.id.dShortReview));
		HorizontalListView shots = (HorizontalListView) page.findViewById(R.id.lvscreenshot);
		assertEquals(2, shots.getAdapter().getCount());
	}

	@Test
	public void viewMoreShowsTheFullReviewAndViewLessHidesIt() throws Exception {
		Appdetail detail = openFromHome(startApp(), 1).get();
		View page = tab(detail, 0, Tab_detail.class).getView();
		waitUntil(() -> text(page, R.id.dViewMore).equals("View more"));
		View review = page.findViewById(R.id.dReview);
		// The full review starts hidden, and the same dViewMore label toggles it and swaps its own
		// text.
		assertEquals(View.GONE, review.getVisibility());

		page.findViewById(R.id.dViewMore).performClick();
		assertEquals(View.VISIBLE, review.getVisibility());
		assertEquals("Todo Garden does what it promises. The screens are clear and it runs well on older phones.",
				text(page, R.id.dReview));
		assertEquals("View less", text(page, R.id.dViewMore));

		page.findViewById(R.id.dViewMore).performClick();
		assertEquals(View.GONE, review.getVisibility());
		assertEquals("View more", text(page, R.id.dViewMore));
	}

	@Test
	public void storeButtonOpensTheStoreLinkOrSaysThereIsNone() throws Exception {
		MainActivity main = startApp();
		Appdetail detail = openFromHome(main, 0).get();
		assertEquals("Meeting Notes", text(detail, R.id.infoappname));
		// This app has a price but no store link, so the store button shows an alert instead of
		// starting an activity.
		assertEquals("3,99 €", text(detail, R.id.infoappstore));
		detail.findViewById(R.id.infoappstore).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("This app has no store link.", shadowOf(dialog).getMessage().toString());
		detail.onBackPressed();

		detail = openFromHome(main, 1).get();
		detail.findViewById(R.id.infoappstore).performClick();
		Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.example.todogarden", store.getDataString());
	}

	@Test
	public void shareMenuOffersTheAppsShareText() throws Exception {
		Appdetail detail = openFromHome(startApp(), 1).get();
		// The share item wraps an ACTION_SEND intent in a chooser, and the text is read from the
		// wrapped intent.
		shadowOf(detail).clickMenuItem(R.id.action_share);
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Have a look at Todo Garden: https://play.google.com/store/apps/details?id=com.example.todogarden",
				send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void backFromARelatedAppReturnsToTheFirstAppsDetail() throws Exception {
		ActivityController<Appdetail> first = openFromHome(startApp(), 1);
		assertEquals("Todo Garden", text(first.get(), R.id.infoappname));
		View page = tab(first.get(), 2, Tab_related.class).getView();
		GridView grid = (GridView) page.findViewById(R.id.grid);
		// The related grid fills asynchronously with three apps. The first one is Quick Notes.
		waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
		grid.getAdapter().getView(0, null, grid).performClick();
		// Robolectric does not move the first activity through its lifecycle when another one
		// starts. The test pauses it here and resumes it after the related detail finishes, in the
		// platform's order.
		first.pause();
		ActivityController<Appdetail> related = loaded(launch(Appdetail.class));
		assertEquals("Quick Notes", text(related.get(), R.id.infoappname));

		related.get().onBackPressed();
		assertTrue(related.get().isFinishing());
		related.pause();
		first.resume();
		// After resume, the latest dialog is the reload's progress display. Waiting for it to
		// close means the header is read only after the first app's data is back.
		Dialog reloading = ShadowDialog.getLatestDialog();
		waitUntil(() -> !reloading.isShowing());
		related.stop().destroy();
		assertEquals("Todo Garden", text(first.get(), R.id.infoappname));
		assertEquals("Free", text(first.get(), R.id.infoappstore));
	}

	@Test
	public void signedInAlertsButtonSubscribesAndUnsubscribes() throws Exception {
		// The token from signUp lets the test read the subscription state straight from the
		// server.
		String token = signUp("alerts@example.com", "secret1");
		MainActivity main = startApp();
		Appdetail detail = openFromHome(main, 1).get();
		Button receive = (Button) tab(detail, 0, Tab_detail.class).getView().findViewById(R.id.btnReceive);
		receive.performClick();
		waitUntil(() -> receive.getText().toString().equals("Stop alerts"));
		assertEquals("true", account(token, "software/4/alerts/get.json").getString("response"));

		detail.onBackPressed();
		// A new detail screen must read the subscription back from the server, so the button shows
		// Stop alerts again before it is clicked.
		detail = openFromHome(main, 1).get();
		Button again = (Button) tab(detail, 0, Tab_detail.class).getView().findViewById(R.id.btnReceive);
		waitUntil(() -> again.getText().toString().equals("Stop alerts"));
		again.performClick();
		waitUntil(() -> again.getText().toString().equals("Receive alerts"));
		assertEquals("false", account(token, "software/4/alerts/get.json").getString("response"));
	}

	@Test
	public void withTheApiOutOfReachTheDetailSaysSoEachTimeTheScreenIsTurned() throws Exception {
		ActivityController<Appdetail> detail = openFromHome(startApp(), 1);
		// The API becomes unreachable only after the detail has loaded. Each recreate then
		// reloads, and each reload must alert.
		String base = unreachable();
		try {
			detail.recreate();
			assertEquals("No connection", alertAfter(null));
			AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
			detail.recreate();
			// alertAfter(first) is given the previous alert, so the second rotation must raise an
			// alert of its own.
			assertEquals("No connection", alertAfter(first));
		} finally {
			Constant.BaseUrl = base;
		}
	}

	@Test
	public void leavingTheDetailAtOnceOnReturnWhileSignedInEndsItsWork() throws Exception {
		signUp("leave@example.com", "secret1");
		MainActivity main = startApp();
		ActivityController<Appdetail> detail = openFromHome(main, 1);
		// Pause and resume while signed in start the resume-time work, and the screen is left at
		// once.
		detail.pause().resume();
		detail.get().onBackPressed();
		detail.pause().stop().destroy();
		// Pending tasks run to the end after the detail is destroyed, and Home must still be the
		// section shown.
		drain();
		settle();
		assertTrue(shown(main) instanceof Home);
	}

	@Test
	public void signedOutAlertsAndAddToListAskToSignIn() throws Exception {
		Appdetail detail = openFromHome(startApp(), 1).get();
		View page = tab(detail, 0, Tab_detail.class).getView();
		// Signed out, each button must start Myaccount instead of acting.
		page.findViewById(R.id.btnReceive).performClick();
		launch(Myaccount.class);
		page.findViewById(R.id.btnAdd).performClick();
		launch(Myaccount.class);
	}
}
