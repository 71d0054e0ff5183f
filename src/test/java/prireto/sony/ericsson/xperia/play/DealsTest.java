/*
 * Starts the app and switches to the Deals tab, then waits for its three deals to load. It checks
 * their titles in order, and checks that tapping the second row opens About on that deal's link.
 */
package prireto.sony.ericsson.xperia.play;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DealsTest {

	@After
	public void leave() {
		AppHost.stop();
	}

	@Test
	public void theDealsTabListsTheDealsAndATapOpensOne() throws Exception {
		Drip drip = AppHost.start();
		drip.getTabHost().setCurrentTab(Drip.DEALS);
		Deals deals = AppHost.tab(drip, "Deals");
		// The deals load off the main thread, so the list is polled until all three rows are in
		// the adapter.
		AppHost.waitUntil(() -> deals.getListAdapter().getCount() == 3);
		ListAdapter rows = deals.getListAdapter();
		String[] titles = { "Xperia Play for 199 at Phone Shop", "Half price gamepad case", "Two games for one at Game Store" };
		for (int i = 0; i < titles.length; i++)
			assertEquals(titles[i], ((TextView) rows.getView(i, null, deals.getListView()).findViewById(R.id.excerpt)).getText().toString());

		deals.onListItemClick(deals.getListView(), null, 1, 1);
		Intent opened = shadowOf(deals).getNextStartedActivity();
		assertEquals(About.class.getName(), opened.getComponent().getClassName());
		assertEquals("http://deals.example/gamepad-case", opened.getStringExtra("site_name"));
	}
}
