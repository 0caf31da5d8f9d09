/*
 * Robolectric tests of the reviews tab of Appdetail, which is tab index 1, a Tab_review. reviews
 * waits until the list holds a given number of rows, and row builds one row view for reading. The
 * tests check the seeded review, a rating and review sent from Review and shown after the detail
 * restarts, and the no-connection alert for each kind of send.
 */
package com.garlaren.appsdrop.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;

import com.garlaren.appsdrop.MainActivity;
import com.garlaren.appsdrop.R;
import com.garlaren.appsdrop.constant.Constant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class ReviewTabTest extends DetailSteps {

	/** The reviews page of the detail, once its rows are bound. */
	private static View reviews(Appdetail detail, int rows) throws Exception {
		View page = tab(detail, 1, Tab_review.class).getView();
		ListView list = (ListView) page.findViewById(R.id.reviewlist);
		// The adapter is set asynchronously, so this waits for the exact row count; an earlier,
		// shorter list would otherwise be read.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
		return page;
	}

	private static View row(View page, int pos) {
		ListView list = (ListView) page.findViewById(R.id.reviewlist);
		// A null convertView makes the adapter inflate and bind a fresh row.
		return list.getAdapter().getView(pos, null, list);
	}

	@Test
	public void reviewsTabShowsTheAppsReviewsAndAsksToSignInBeforeWriting() throws Exception {
		MainActivity main = startApp();
		// The home entry is clicked only once it is visible, that is, once the home data has
		// loaded.
		waitUntil(() -> main.findViewById(R.id.applay).getVisibility() == View.VISIBLE);
		main.findViewById(R.id.applay).performClick();
		View page = reviews(loaded(launch(Appdetail.class)).get(), 1);
		assertEquals("5.0", text(page, R.id.rAvg));
		View row = row(page, 0);
		assertEquals("Demo", text(row, R.id.Uname));
		assertEquals("Great fun on the bus.", text(row, R.id.Ureview));
		assertEquals(5f, ((RatingBar) row.findViewById(R.id.rbUser)).getRating(), 0f);

		page.findViewById(R.id.btnWrite).performClick();
		// Writing while signed out must start Myaccount; launching it is what this step checks.
		launch(Myaccount.class);
	}

	@Test
	public void aWrittenReviewIsStoredAndShownInTheAppsReviews() throws Exception {
		signUp("review@example.com", "secret1");
		MainActivity main = startApp();
		ActivityController<Appdetail> detail = openFromHome(main, 2);
		assertEquals("Guitar Tuner Pro", text(detail.get(), R.id.infoappname));
		reviews(detail.get(), 0).findViewById(R.id.btnWrite).performClick();
		Review review = launch(Review.class).get();
		// The detail is paused and stopped as it would be behind Review, so restart().resume()
		// later runs its reload path.
		detail.pause().stop();
		((RatingBar) review.findViewById(R.id.rbsetter)).setRating(4f);
		((EditText) review.findViewById(R.id.edReview)).setText("Tunes in a second.");
		shadowOf(review).clickMenuItem(R.id.action_send);
		waitUntil(review::isFinishing);

		detail.restart().resume();
		// The reload is asynchronous; the average turning to "4.0" shows the new rating has
		// arrived.
		waitUntil(() -> "4.0".equals(text(tab(detail.get(), 1, Tab_review.class).getView(), R.id.rAvg)));
		View page = reviews(detail.get(), 1);
		assertEquals(4f, ((RatingBar) page.findViewById(R.id.rbAvg)).getRating(), 0f);
		// bar4 counts 4-star ratings, so exactly one is expected.
		assertEquals(1, ((ProgressBar) page.findViewById(R.id.bar4)).getProgress());
		View row = row(page, 0);
		assertEquals("review@example.com", text(row, R.id.Uname));
		assertEquals("Tunes in a second.", text(row, R.id.Ureview));
		assertEquals(4f, ((RatingBar) row.findViewById(R.id.rbUser)).getRating(), 0f);
	}

	@Test
	public void withTheApiOutOfReachARatingAndAReviewEachSaySo() throws Exception {
		signUp("unsent@example.com", "secret1");
		Review review = Robolectric.buildActivity(Review.class).setup().get();
		String base = unreachable();
		try {
			shadowOf(review).clickMenuItem(R.id.action_send);
			// The first send has no review text. alertAfter(null) takes the first alert.
			assertEquals("No connection", alertAfter(null));
			// This dialog is kept so that the second alertAfter waits for a newer alert, not this
			// one.
			AlertDialog rated = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) review.findViewById(R.id.edReview)).setText("Tunes in a second.");
			shadowOf(review).clickMenuItem(R.id.action_send);
			assertEquals("No connection", alertAfter(rated));
			// A failed send must leave Review open.
			assertFalse(review.isFinishing());
		} finally {
			// Restores the static base URL even when an assertion fails.
			Constant.BaseUrl = base;
		}
	}
}
