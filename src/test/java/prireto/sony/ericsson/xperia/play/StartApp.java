package prireto.sony.ericsson.xperia.play;

import android.database.Cursor;
import android.view.ViewGroup;
import android.widget.TabWidget;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command: runs the app from splash into the tab screen and prints
 * the tab names and the rows that the Home tab lists.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Drip drip = AppHost.start();
		TabWidget tabs = drip.getTabWidget();
		System.out.println("Tabs:");
		for (int i = 0; i < tabs.getTabCount(); i++)
			System.out.println("  " + ((TextView) ((ViewGroup) tabs.getChildTabViewAt(i)).getChildAt(0)).getText());
		Lead lead = AppHost.tab(drip, "Home");
		System.out.println("Home:");
		for (int i = 0; i < lead.tabAdapter.getCount(); i++) {
			// The adapter's items are Cursors moved to that row.
			Cursor row = (Cursor) lead.tabAdapter.getItem(i);
			System.out.println("  " + row.getString(row.getColumnIndex("item")) + "  (" + row.getString(row.getColumnIndex("post_date")) + ")");
		}
	}
}
