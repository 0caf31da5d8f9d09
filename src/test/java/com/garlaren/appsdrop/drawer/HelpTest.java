/*
 * Opens Help from the drawer and checks that its WebView loads the bundled asset page for the
 * device language: English by default, Spanish under an es qualifier.
 */
package com.garlaren.appsdrop.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.garlaren.appsdrop.MainActivity;
import com.garlaren.appsdrop.R;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class HelpTest extends BrowseTest {

	/** Opens Help from the drawer and checks the page its WebView loads is there in that language. */
	private static void helpShows(String page, String lang) throws Exception {
		MainActivity main = startApp();
		main.findViewById(R.id.helpLayout).performClick();
		settle();
		WebView web = (WebView) main.findViewById(R.id.webView1);
		// The shadow records the last URL handed to the WebView, so this checks which asset was
		// asked for without rendering it.
		assertEquals("file:///android_asset/" + page, shadowOf(web).getLastLoadedUrl());
		// Reading the asset back proves the file exists and declares the expected lang attribute.
		String html = new String(main.getAssets().open(page).readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(html.contains("<html lang=\"" + lang + "\">"));
	}

	@Test
	public void helpShowsTheEnglishPage() throws Exception {
		helpShows("En.html", "en");
	}

	@Test
	@Config(qualifiers = "es")
	public void helpShowsTheSpanishPageInASpanishLocale() throws Exception {
		helpShows("Es.html", "es");
	}
}
