package com.garlaren.appsdrop.drawer;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.garlaren.appsdrop.MainActivity;
import com.garlaren.appsdrop.R;

import java.util.Arrays;

import org.junit.Test;

public class ArticlesTest extends BrowseTest {

	@Test
	public void articlesListOpensAnArticleWhoseRelatedArticleOpensInPlace() throws Exception {
		MainActivity main = startApp();
		main.findViewById(R.id.articlesLayout).performClick();
		settle();
		final ListView lv = (ListView) main.findViewById(R.id.articlelist);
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
		assertEquals(Arrays.asList("Racing games that run on any phone", "Keep your phone safe"),
				texts(related, R.id.blogTitle));

		related.getAdapter().getView(0, null, related).performClick();
		waitUntil(() -> text(des, R.id.blgTitle).equals("Racing games that run on any phone"));
		settle();
		assertEquals("Mark Hill", text(des, R.id.blgAuther));
		assertEquals(Arrays.asList("Five note apps for the new year", "Keep your phone safe"),
				texts(related, R.id.blogTitle));
	}
}
