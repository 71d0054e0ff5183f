/*
 * Drives the Categories tab of the running app. It pages the list to its end through the scroll
 * listener, switches periods with the pop bar buttons, and taps rows. The tests check that each
 * period lists its own articles, most viewed first by the feed server's counts. They check that an
 * item whose post_id is not a number is stored once when loaded twice. They also check that later
 * runs open on the weekly period.
 */
package prireto.sony.ericsson.xperia.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CategoriesTest {

	@After
	public void leave() {
		AppHost.stop();
	}

	// scrolls to the end of the list and returns its post ids
	static List<String> allRows(Categories cats) {
		ListView list = cats.FollowtabLay;
		// Each pass reports the last row as visible, which asks for the next page. It then waits
		// for that load to end, and repeats until the tab reports no more items.
		while (!cats.no_more_items) {
			int n = cats.FollowtabAdapter.getCount();
			// First visible 0, with the visible count equal to the total count n, puts the whole
			// list on screen; for example 4 of 4 rows.
			cats.scrollListener.onScroll(list, 0, n, n);
			AppHost.waitUntil(() -> !cats.loadingMoreItems);
		}
		List<String> ids = new ArrayList<String>();
		// Post ids are read from the adapter's cursor rows in the order they are shown.
		for (int i = 0; i < cats.FollowtabAdapter.getCount(); i++) {
			Cursor c = (Cursor) cats.FollowtabAdapter.getItem(i);
			ids.add(c.getString(c.getColumnIndex("post_id")));
		}
		return ids;
	}

	static void press(Categories cats, int button) {
		Drip.pop_bar.findViewById(button).performClick();
		// Advances the main looper by one second of simulated time, so that the work the press
		// posts to the main thread runs before the checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void eachPeriodListsItsOwnArticlesMostViewedFirst() throws Exception {
		AppHost.feeds().views.put("1007", 9);
		AppHost.feeds.views.put("1003", 7);
		AppHost.feeds.views.put("1001", 5);
		AppHost.feeds.views.put("1010", 3);
		Categories cats = AppHost.tab(AppHost.start(), "Categories");
		// A first run opens on the period of button b3, which lists all 12 articles.
		assertTrue(cats.b3.isSelected());
		assertEquals(Arrays.asList("1007", "1003", "1001", "1010", "1012", "1011", "1009", "1008", "1006", "1005", "1004", "1002"),
				allRows(cats));
		// a thumbnail task fetches the rows it was made for, though a later page has loaded since
		new downloadMan().DeleteFile("1007.png");
		Cursor top = (Cursor) cats.FollowtabAdapter.getItem(0);
		// The top row's _id is passed as both arguments. The wait ends only when the deleted
		// thumbnail for post 1007 is on disk again.
		cats.new FollowThumsDownTask(top.getString(top.getColumnIndex("_id")), top.getString(top.getColumnIndex("_id"))).execute("");
		AppHost.waitUntil(() -> new downloadMan().is_file("1007.png"));

		// Weekly holds 6 of the 12 articles. 1007 and 1010 still lead by their views, while 1003
		// and 1001 are outside this period.
		press(cats, R.id.weekly);
		assertTrue(cats.b1.isSelected());
		assertFalse(cats.b3.isSelected());
		assertEquals(Arrays.asList("1007", "1010", "1012", "1011", "1009", "1008"), allRows(cats));

		press(cats, R.id.monthly);
		assertTrue(cats.b2.isSelected());
		assertEquals(Arrays.asList("1007", "1003", "1010", "1012", "1011", "1009", "1008", "1006", "1005", "1004"), allRows(cats));
	}

	@Test
	public void anItemWhosePostIdIsNotANumberIsStoredOnce() throws Exception {
		Categories cats = AppHost.tab(AppHost.start(), "Categories");
		// A one-item feed whose post_id is a slug rather than a number.
		byte[] rss = ("<rss><item><title>Slug</title><link>l</link><pubDate>d</pubDate><description>x...</description>"
				+ "<content:encoded>c...</content:encoded><post_id>xperia-play-1</post_id><post_link>p</post_link>"
				+ "<thumbnail>none</thumbnail><article_source>s</article_source></item></rss>").getBytes();
		// The server listens on a free port. Pointing http.proxyPort at it sends the app's HTTP
		// requests here rather than to AppHost.feeds.
		HttpServer feed = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		feed.createContext("/", ex -> {
			ex.sendResponseHeaders(200, rss.length);
			ex.getResponseBody().write(rss);
			ex.close();
		});
		feed.start();
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", String.valueOf(feed.getAddress().getPort()));
		try {
			// After the structures are cleared, two loads of the same feed must still leave a
			// single highlights row.
			cats.emptyAndAllocateStructures();
			cats.loadItems();
			cats.loadItems();
		} finally {
			// Restored in finally, so that later tests reach AppHost.feeds again even if a load
			// throws.
			System.setProperty("http.proxyPort", port);
			feed.stop(0);
		}
		Cursor c = cats.getContentResolver().query(ArticlesContentProvider.HIGHLIGHTS_ARTICLES_CONTENT_URI, null, null, null, null);
		assertEquals(1, c.getCount());
		c.close();
	}

	@Test
	public void laterRunsOpenOnWeeklyAndARowOpensThatPeriodsArticle() throws Exception {
		// The first start counts as the first run, so the second start is a later run.
		AppHost.start();
		Drip drip = AppHost.start();
		drip.getTabHost().setCurrentTab(Drip.POPULAR);
		Categories cats = AppHost.tab(drip, "Categories");
		assertTrue(cats.b1.isSelected());
		// The row at position 1 opens an article whose intent data is the weekly list URI.
		cats.onListItemClick(cats.FollowtabLay, null, 1, 0);
		assertEquals(ArticlesContentProvider.WEEKLY_ARTICLES_CONTENT_URI, shadowOf(cats).getNextStartedActivity().getData());
	}
}
