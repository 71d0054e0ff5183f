/*
 * Starts the app through AppHost and checks the tab screen. It expects four tabs, a Home list
 * holding the first page of five rows, and the first row's title, description and date views
 * filled from the feed.
 */
package prireto.sony.ericsson.xperia.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startOpensTheTabsWithTheFirstPageOfTheLatestFeed() throws Exception {
		Drip drip = AppHost.start();
		assertEquals(4, drip.getTabWidget().getTabCount());
		Lead lead = AppHost.tab(drip, "Home");
		assertEquals(5, lead.tabAdapter.getCount());
		View row = lead.tabAdapter.getView(0, null, lead.getListView());
		// FeedServer adds "..." to each description, and the expected text has none.
		assertEquals("Xperia Play firmware 2.3.4 rolls out", ((TextView) row.findViewById(R.id.excerpt)).getText().toString());
		assertEquals("The update brings a faster launcher and better battery life",
				((TextView) row.findViewById(R.id.description)).getText().toString());
		// FeedServer dates posts relative to now and formats them in UTC with pattern Z, so only
		// the +0000 suffix is stable.
		assertTrue(((TextView) row.findViewById(R.id.date)).getText().toString().endsWith("+0000"));
	}
}
