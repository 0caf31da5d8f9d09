/*
 * Covers the Articles section and the ArticleDes screen. The tests list articles, open one, and
 * switch to a related article in place. They also re-attach the list fragment, check that the rows
 * stay put while a related article loads, check the no-connection alert, and leave the section
 * before its request runs. They use the BrowseTest helpers: texts and count read the rows an
 * adapter makes, holdTasks blocks AsyncTask's serial executor until released, and
 * assertNoConnection and assertLeftQuietly check the failure paths.
 */
package com.garlaren.appsdrop.drawer;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.ListView;

import com.garlaren.appsdrop.MainActivity;
import com.garlaren.appsdrop.R;
import com.garlaren.appsdrop.Savedata;
import com.garlaren.appsdrop.constant.Constant;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ArticlesTest extends BrowseTest {

	@Test
	public void articlesListOpensAnArticleWhoseRelatedArticleOpensInPlace() throws Exception {
		MainActivity main = startApp();
		main.findViewById(R.id.articlesLayout).performClick();
		settle();
		final ListView lv = (ListView) main.findViewById(R.id.articlelist);
		// The list fills from an asynchronous request, so the test waits for rows before reading
		// titles.
		waitUntil(() -> count(lv) > 0);
		assertEquals(Arrays.asList("Five note apps for the new year", "Racing games that run on any phone",
				"Keep your phone safe", "The best free puzzle games"), texts(lv, R.id.blogTitle));

		lv.getAdapter().getView(0, null, lv).performClick();
		final ArticleDes des = next(ArticleDes.class);
		final ListView related = (ListView) des.findViewById(R.id.bloglist);
		waitUntil(() -> count(related) > 0);
		assertEquals("Five note apps for the new year", text(des, R.id.blgTitle));
		assertEquals("Laura Diaz", text(des, R.id.blgAuther));
		assertEquals("2024-12-01", text(des, R.id.blgDate));
		// The related list holds the other articles but never the one shown.
		assertEquals(Arrays.asList("Racing games that run on any phone", "Keep your phone safe"),
				texts(related, R.id.blogTitle));

		// The tap reloads the same ArticleDes instead of starting a new activity, so des and
		// related stay valid. The first article now shows among the related ones.
		related.getAdapter().getView(0, null, related).performClick();
		waitUntil(() -> text(des, R.id.blgTitle).equals("Racing games that run on any phone"));
		settle();
		assertEquals("Mark Hill", text(des, R.id.blgAuther));
		assertEquals(Arrays.asList("Five note apps for the new year", "Keep your phone safe"),
				texts(related, R.id.blogTitle));
	}

	/**
	 * All four article titles in the order the list shows them.
	 */
	private static final java.util.List<String> ALL = Arrays.asList("Five note apps for the new year",
			"Racing games that run on any phone", "Keep your phone safe", "The best free puzzle games");

	@Test
	public void articlesShownAgainAfterTheirViewIsRecreatedAreListedOnce() throws Exception {
		MainActivity main = startApp();
		main.findViewById(R.id.articlesLayout).performClick();
		settle();
		waitUntil(() -> count((ListView) main.findViewById(R.id.articlelist)) > 0);
		FragmentManager fm = main.getSupportFragmentManager();
		Fragment articles = fm.findFragmentById(R.id.frame_container);
		// Detaching and attaching keep the fragment but rebuild its view. An exact match with ALL
		// shows the rows are not added a second time.
		fm.beginTransaction().detach(articles).commit();
		fm.executePendingTransactions();
		fm.beginTransaction().attach(articles).commit();
		fm.executePendingTransactions();
		final ListView lv = (ListView) articles.getView().findViewById(R.id.articlelist);
		waitUntil(() -> count(lv) > 0);
		settle();
		assertEquals(ALL, texts(lv, R.id.blogTitle));
	}

	@Test
	public void aTappedRelatedArticleLeavesTheShownRowsAsTheyAreUntilItHasLoaded() throws Exception {
		// The id is set before the activity is built, so ArticleDes loads that article when it
		// starts.
		Savedata.Article_id = 1;
		final ArticleDes des = Robolectric.buildActivity(ArticleDes.class).setup().get();
		final ListView related = (ListView) des.findViewById(R.id.bloglist);
		waitUntil(() -> count(related) == 2);
		// With the executor held, the tapped article's request cannot run. The list must keep its
		// old rows, and its count must match its adapter's.
		CountDownLatch hold = holdTasks();
		try {
			related.getAdapter().getView(0, null, related).performClick();
			assertEquals(related.getCount(), related.getAdapter().getCount());
			assertEquals(Arrays.asList("Racing games that run on any phone", "Keep your phone safe"),
					texts(related, R.id.blogTitle));
		} finally {
			// Released in finally, because otherwise every later task on the serial executor would
			// wait forever.
			hold.countDown();
		}
		waitUntil(() -> text(des, R.id.blgTitle).equals("Racing games that run on any phone"));
		assertEquals(Arrays.asList("Five note apps for the new year", "Keep your phone safe"),
				texts(related, R.id.blogTitle));
	}

	@Test
	public void articlesAndAnArticleShowTheNoConnectionAlertWhenTheApiIsOutOfReach() throws Exception {
		MainActivity main = startApp();
		String base = unreachable();
		try {
			main.findViewById(R.id.articlesLayout).performClick();
			assertNoConnection();
			Savedata.Article_id = 1;
			// ArticleDes is built directly, with no list in front of it, and must raise the same
			// alert.
			Robolectric.buildActivity(ArticleDes.class).setup();
			assertNoConnection();
		} finally {
			Constant.BaseUrl = base;
		}
	}

	@Test
	public void articlesLeftBeforeTheirRequestRunsDropIt() throws Exception {
		// The Articles fragment is shown and replaced while its request is held, and its later run
		// must not throw.
		assertLeftQuietly(startApp(), new Articles());
	}
}
