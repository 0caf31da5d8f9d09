/*
 * Drives the search screen against the test API server. The tests type a keyword into the drawer
 * or home field and press search, and page in more rows by scrolling to the end. They also cover
 * the empty result, refining from the search screen, keyword encoding, and recovery when a page
 * request fails or a page lacks a field. Counting logged requests lets each test check how many
 * searches the screen sent.
 */
package com.garlaren.appsdrop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.garlaren.appsdrop.constant.Constant;
import com.garlaren.appsdrop.drawer.Appdetail;
import com.garlaren.appsdrop.drawer.BrowseTest;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SearchTest extends BrowseTest {

	/**
	 * Counts the server's logged search requests for a keyword, which must be given as it appears
	 * encoded in the path.
	 */
	private static long searches(String keyword) {
		return api.requests().stream().filter(r -> r.startsWith("POST /v1/en/gp-us/search/" + keyword + ".json/")).count();
	}

	@Test
	public void searchFromTheDrawerFieldListsMatchesAndPagesInMoreAtTheEnd() throws Exception {
		MainActivity main = startApp();
		TextView field = (TextView) main.findViewById(R.id.editTextSearch);
		field.setText("o");
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Search search = next(Search.class);
		final ListView lv = (ListView) search.findViewById(R.id.searchlist);
		// The first page holds ten rows; the server's data gives three more on the next page, so
		// 13 rows means exactly one further page was appended.
		waitUntil(() -> count(lv) == 10);
		assertEquals("o", search.getActionBar().getTitle().toString());
		assertEquals(Arrays.asList("Block Puzzle", "Torch Light", "Radio Wave", "Quick Notes", "Docs Pocket",
				"Zombie Defense", "Photo Share Plus", "Guitar Tuner Pro", "Moto Trial", "Word Quest"),
				texts(lv, R.id.raw_search_title));

		scrollToEnd(lv, search);
		waitUntil(() -> count(lv) == 13);
		assertEquals(Arrays.asList("Todo Garden", "Unit Converter Pro", "Meeting Notes"),
				texts(lv, R.id.raw_search_title).subList(10, 13));
		// Two requests, the first page and one on scrolling, show that reaching the end asked only
		// once.
		assertEquals(2, searches("o"));
	}

	@Test
	public void searchFromTheHomeFieldNeedsAKeywordShowsNoMatchAndCanBeRefined() throws Exception {
		MainActivity main = startApp();
		TextView field = (TextView) main.findViewById(R.id.edSearchHome);
		// An empty field must not open the search screen; settle lets any started work run before
		// the check.
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		settle();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

		field.setText("zzz");
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Search search = next(Search.class);
		final ListView lv = (ListView) search.findViewById(R.id.searchlist);
		// The empty view is attached once the first fetch ends, so it marks completion even with
		// zero rows.
		waitUntil(() -> lv.getEmptyView() != null);
		assertEquals(1, searches("zzz"));
		assertEquals(0, count(lv));
		assertEquals(View.VISIBLE, search.findViewById(R.id.empty).getVisibility());
		assertEquals("No apps found", ((TextView) search.findViewById(R.id.empty)).getText().toString());

		TextView refine = (TextView) search.findViewById(R.id.edt_search);
		refine.setText("Quest");
		refine.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitUntil(() -> count(lv) == 1);
		assertEquals(Arrays.asList("Word Quest"), texts(lv, R.id.raw_search_title));
		assertEquals("Quest", search.getActionBar().getTitle().toString());

		lv.getAdapter().getView(0, null, lv).performClick();
		next(Appdetail.class);
		// Tapping the row opens the detail and pushes that app's id, 16 here, onto backId.
		assertEquals(Arrays.asList("16"), Savedata.backId);
	}

	/** The search screen for a keyword typed into the home field, once its first fetch has ended. */
	private static Search search(String keyword) throws Exception {
		TextView field = (TextView) startApp().findViewById(R.id.edSearchHome);
		field.setText(keyword);
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Search search = next(Search.class);
		waitUntil(() -> ((ListView) search.findViewById(R.id.searchlist)).getEmptyView() != null);
		return search;
	}

	@Test
	public void aKeywordWithAQuestionMarkIsSearchedWhole() throws Exception {
		Search search = search("Notes?");
		// The question mark is percent-encoded into the path rather than starting a query string,
		// and the reply's valid value is noresults.
		assertEquals(1, searches("Notes%3F"));
		assertEquals("noresults", search.valid);
	}

	@Test
	public void aPageThatFailsWhileScrollingIsAskedForAgainOnTheNextScroll() throws Exception {
		Search search = search("o");
		final ListView lv = (ListView) search.findViewById(R.id.searchlist);
		assertEquals(10, count(lv));
		long asked = searches("o");
		String base = unreachable();
		try {
			scrollToEnd(lv, search);
			// The failed page ends with the progress gone and no rows added.
			waitUntil(() -> !progressShown());
			// A page that fails part-way adds none of its rows.
			answering(PAGE_MISSING_A_FIELD);
			scrollToEnd(lv, search);
			waitUntil(() -> !progressShown());
			assertEquals(10, count(lv));
		} finally {
			Constant.BaseUrl = base;
		}
		// With the base URL restored, the next scroll asks for the same page again and gets its
		// three rows. asked + 1 counts only requests the test server logged, since the two failed
		// ones went elsewhere.
		assertEquals(10, count(lv));
		scrollToEnd(lv, search);
		waitUntil(() -> count(lv) == 13);
		assertEquals(Arrays.asList("Todo Garden", "Unit Converter Pro", "Meeting Notes"),
				texts(lv, R.id.raw_search_title).subList(10, 13));
		assertEquals(asked + 1, searches("o"));
	}
}
