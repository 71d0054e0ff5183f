/*
 * Opens articles from the Home tab's list and checks the article screen Home. It checks the
 * rendered HTML and its date, colour, source and body, and that prev and next reach neighbouring
 * rows and disable at the ends. It also checks that one view is reported per opening, and that
 * share, source and in-article links go to other apps. open and page are shared with other tests
 * to reach an article and read its HTML.
 */
package prireto.sony.ericsson.xperia.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@After
	public void leave() {
		AppHost.stop();
	}

	// opens the list's row as a tap would
	static Home open(Lead lead, int position) {
		lead.onListItemClick(lead.getListView(), null, position, 0);
		// Robolectric records the started intent instead of launching it, so Home is built from
		// that intent here.
		Intent opened = shadowOf(lead).getNextStartedActivity();
		return Robolectric.buildActivity(Home.class, opened).setup().get();
	}

	static String page(Home home) {
		// The article is shown through loadDataWithBaseURL, so its HTML is taken from the last
		// such call.
		return shadowOf(home.webView).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void aRowOpensItsArticleAndPrevNextReachItsNeighbours() throws Exception {
		Lead lead = AppHost.tab(AppHost.start(), "Home");
		Home home = open(lead, 2);
		// Dates show as month.day.year in UTC. Row 2 is dated 2 × 86400000 ms before now, so its
		// line holds the day two days back.
		SimpleDateFormat day = new SimpleDateFormat("M.d.yyyy");
		day.setTimeZone(TimeZone.getTimeZone("UTC"));
		String html = page(home);
		assertTrue(html.contains("Hands on with the new gamepad firmware"));
		assertTrue(html.contains(">" + day.format(new Date(System.currentTimeMillis() - 2 * 86400000L)) + "</p>"));
		assertTrue(html.contains("background: #9FD321;"));
		assertTrue(html.contains("Lee Park, Mobile Review"));
		assertTrue(html.contains("<p>We spent a week with the updated gamepad firmware"));
		// the feed's HTML is shown under file:///android_asset/, where its scripts must not run
		assertFalse(home.webView.getSettings().getJavaScriptEnabled());

		Button prev = (Button) home.findViewById(R.id.prev_button), next = (Button) home.findViewById(R.id.next_button);
		// From row 2, two prev presses reach row 0, where prev is disabled. Four next presses then
		// reach row 4, where next is disabled.
		prev.performClick();
		assertTrue(page(home).contains("Ten games that shine on the touch pads"));
		prev.performClick();
		assertTrue(page(home).contains("Xperia Play firmware 2.3.4 rolls out"));
		assertFalse(prev.isEnabled());
		for (int i = 0; i < 4; i++)
			next.performClick();
		assertTrue(page(home).contains("Xperia Play gets a price cut in Europe"));
		assertFalse(next.isEnabled());
		assertTrue(prev.isEnabled());
	}

	@Test
	public void openingAnArticleReportsOneView() throws Exception {
		Lead lead = AppHost.tab(AppHost.start(), "Home");
		int before = AppHost.feeds.views.getOrDefault("1011", 0);
		open(lead, 1);
		// The view is reported in the background. After the count rises, a short sleep checks that
		// no second report follows.
		AppHost.waitUntil(() -> AppHost.feeds.views.getOrDefault("1011", 0) == before + 1);
		Thread.sleep(200);
		assertEquals(before + 1, (int) AppHost.feeds.views.get("1011"));
	}

	@Test
	public void shareReadSourceAndLinksLeaveForOtherApps() throws Exception {
		Home home = open(AppHost.tab(AppHost.start(), "Home"), 0);
		home.findViewById(R.id.android_share).performClick();
		Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// The shared text is the title, then the post link, then a via tag.
		assertEquals("Xperia Play firmware 2.3.4 rolls out http://gadgetfeed.example/?p=1012 via Prireto",
				share.getStringExtra(Intent.EXTRA_TEXT));
		home.findViewById(R.id.site_pointer).performClick();
		assertEquals("http://source.example/articles/1012", shadowOf(home).getNextStartedActivity().getDataString());
		// A link in the article is not loaded in the web view. The client returns true and opens
		// it as a view intent for another app.
		assertTrue(shadowOf(home.webView).getWebViewClient().shouldOverrideUrlLoading(home.webView, "http://other.example/a"));
		assertEquals("http://other.example/a", shadowOf(home).getNextStartedActivity().getDataString());
	}
}
