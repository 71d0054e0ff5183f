/*
 * Robolectric tests of the Home tab's list (Lead). The first test checks paging as the list is
 * scrolled to its end, thumbnail downloads through the resizer, and a push reloading the first
 * page. The second checks when the rate prompt appears on coming back to the list. Each test takes
 * the Home tab from AppHost.start(). The tests read Lead's static paging fields (page,
 * no_more_items, loadingMoreItems), which outlive any one activity.
 */
package prireto.sony.ericsson.xperia.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LeadTest {

	@After
	public void leave() {
		// Runs after each test, whether it passed or failed.
		AppHost.stop();
	}

	@Test
	public void scrollingToTheEndLoadsPagesUntilTheLastWithTheirThumbnails() throws Exception {
		final Lead lead = AppHost.tab(AppHost.start(), "Home");
		ListView list = lead.getListView();
		int footers = list.getFooterViewsCount();
		// Expected row counts after each scroll: the first page gives 5 rows, so one scroll gives
		// 10 and the next gives 12. A page of only 2 rows is what the test then expects to set
		// no_more_items.
		int[] pages = { 10, 12 };
		for (int rows : pages) {
			int n = lead.tabAdapter.getCount();
			// A first visible row of 0 with n visible out of n total puts the last row on screen,
			// which is what starts a load.
			lead.scrollListener.onScroll(list, 0, n, n);
			// Loading runs off the main thread, so the row count is only read once the flag
			// clears.
			AppHost.waitUntil(() -> !Lead.loadingMoreItems.get());
			assertEquals(rows, lead.tabAdapter.getCount());
		}
		assertTrue(Lead.no_more_items);
		// Reaching the end removes one footer, the loading row.
		assertEquals(footers - 1, list.getFooterViewsCount());
		// One more scroll at the end must leave Lead.page at 4.
		lead.scrollListener.onScroll(list, 0, 12, 12);
		assertEquals(4, Lead.page);

		// the last page's thumbnails come through the resizer; a row with none shows none
		AppHost.waitUntil(() -> new downloadMan().is_file("1001.png"));
		Cursor last = (Cursor) lead.tabAdapter.getItem(11);
		// FeedServer answers /s/ by serving the image named by the last segment of the url
		// parameter.
		assertTrue(last.getString(last.getColumnIndex("thumb_url")).startsWith("http://thumb-resizer.example/s/140/?url="));
		assertNotNull(((ImageView) lead.tabAdapter.getView(11, null, list).findViewById(R.id.thumbnail)).getDrawable());
		assertNull(((ImageView) lead.tabAdapter.getView(8, null, list).findViewById(R.id.thumbnail)).getDrawable());
		// a thumbnail task fetches the rows it was made for, though a later page has loaded since
		new downloadMan().DeleteFile("1012.png");
		Cursor top = (Cursor) lead.tabAdapter.getItem(0);
		// The task is built with the first row's _id as both arguments, after 12 rows have already
		// loaded.
		lead.new ThumsDownTask(top.getString(top.getColumnIndex("_id")), top.getString(top.getColumnIndex("_id"))).execute("");
		AppHost.waitUntil(() -> new downloadMan().is_file("1012.png"));

		// at the end of the list, a push for a newer post still reloads the first page, and the list goes on from it
		Robolectric.buildService(NotificationService.class, new Intent().putExtra("post_id", "1013")).create().startCommand(0, 1);
		AppHost.idle();
		assertEquals(5, lead.tabAdapter.getCount());
		// The next page must follow the reloaded first page, so row 5 is post 1007 rather than a
		// row after the old 12.
		lead.scrollListener.onScroll(list, 0, 5, 5);
		AppHost.waitUntil(() -> !Lead.loadingMoreItems.get());
		Cursor next = (Cursor) lead.tabAdapter.getItem(5);
		assertEquals("1007", next.getString(next.getColumnIndex("post_id")));
	}

	// the rate prompt that coming back to the list shows, or null
	private AlertDialog promptAfterComingBack(Lead lead) {
		// Only dialogs shown after this count are searched, so a prompt from an earlier call is
		// not found again.
		int before = ShadowDialog.getShownDialogs().size();
		lead.onRestart();
		// Advances the main looper's clock by two seconds so that a delayed prompt gets shown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (Dialog d : shown.subList(before, shown.size()))
			if (d instanceof AlertDialog && "Like our app?".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle())))
				return (AlertDialog) d;
		return null;
	}

	@Test
	public void theRatePromptComesOnceAtTheThresholdAndNeverAfterAChoice() throws Exception {
		AppHost.start();
		Lead lead = AppHost.tab(AppHost.start(), "Home");
		ListView list = lead.getListView();
		// Two item opens are not enough; the third brings the prompt, and the next return shows
		// none.
		lead.onListItemClick(list, null, 0, 0);
		lead.onListItemClick(list, null, 1, 0);
		assertNull(promptAfterComingBack(lead));

		lead.onListItemClick(list, null, 2, 0);
		AlertDialog prompt = promptAfterComingBack(lead);
		assertNotNull(prompt);
		assertNull(promptAfterComingBack(lead));

		// Choosing to rate opens the market page and stores AppRated as "1". After that, even a
		// fresh start and a fourth open show no prompt.
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		assertEquals("market://details?id=prireto.sony.ericsson.xperia.play",
				shadowOf(lead).getNextStartedActivity().getDataString());
		assertEquals("1", new Settings("AppRated").ReadSettings(lead));
		lead = AppHost.tab(AppHost.start(), "Home");
		lead.onListItemClick(lead.getListView(), null, 3, 0);
		assertNull(promptAfterComingBack(lead));
	}
}
