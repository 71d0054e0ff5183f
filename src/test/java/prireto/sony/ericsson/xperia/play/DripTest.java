/*
 * Exercises the tab screen Drip after a full start through AppHost. It covers tab backgrounds,
 * sharing the app, the back-key leave dialog, the options menu entries, the C2DM notifications
 * toggle, and the first-run and upgrade dialogs. Stored effects are read back through Settings.
 * Each test ends with AppHost.stop, so the tab screen and its child tabs are destroyed before the
 * next start.
 */
package prireto.sony.ericsson.xperia.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TabWidget;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DripTest {

	@After
	public void leave() {
		AppHost.stop();
	}

	@Test
	public void tabBackgroundsFollowTheTabAndTheFooterSharesTheApp() throws Exception {
		Drip drip = AppHost.start();
		TabWidget tabs = drip.getTabWidget();
		tabs.getChildTabViewAt(Drip.DEALS).performClick();
		AppHost.idle();
		assertEquals(Drip.DEALS, drip.getTabHost().getCurrentTab());
		// With Deals selected at index 2, that tab gets the pressed image. The tabs at 1 and 3
		// beside it get images shadowed toward it.
		int[] backgrounds = { R.drawable.general_tab1_reg, R.drawable.general_tab2_reg_shadow_right, R.drawable.general_tab_pressed,
				R.drawable.general_tab4_reg_shadow_left };
		for (int i = 0; i < backgrounds.length; i++)
			assertEquals(backgrounds[i], shadowOf(tabs.getChildTabViewAt(i).getBackground()).getCreatedFromResId());

		drip.onClickShareApp(null);
		Intent chooser = shadowOf((Activity) drip).getNextStartedActivity();
		// The share intent is wrapped in a chooser, so the subject is read from the inner intent
		// under EXTRA_INTENT.
		assertEquals("Check out this great app!", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_SUBJECT));

		// Back is consumed and asks for confirmation; the activity finishes only after the
		// positive button is pressed.
		assertTrue(drip.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog leave = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure you want to leave?", shadowOf(leave).getMessage().toString());
		leave.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		assertTrue(drip.isFinishing());
	}

	/**
	 * Selects the item and returns the next activity intent Drip started, or null if it started
	 * none.
	 */
	private static Intent select(Drip drip, Menu menu, int id) {
		drip.onOptionsItemSelected(menu.findItem(id));
		return shadowOf((Activity) drip).getNextStartedActivity();
	}

	@Test
	public void menuItemsOpenAboutContactVisitAndRate() throws Exception {
		Drip drip = AppHost.start();
		Menu menu = new RoboMenu(drip);
		assertTrue(drip.onCreateOptionsMenu(menu));
		// About, Contacts, Visit, Rate and Notification make the five entries.
		assertEquals(5, menu.size());

		Intent about = select(drip, menu, R.id.About);
		assertEquals(About.class.getName(), about.getComponent().getClassName());
		assertEquals("http://newsfeed.example/mobile-apps/about-us.html", about.getStringExtra("site_name"));
		Intent contact = select(drip, menu, R.id.Contacts);
		assertEquals("mailto:info@gadgetfeed.example", contact.getDataString());
		assertTrue(contact.getStringExtra(Intent.EXTRA_TEXT).contains("App Version: 3.50"));
		assertTrue(select(drip, menu, R.id.Visit).getDataString().startsWith("http://newsfeed.example/"));
		assertEquals("market://details?id=prireto.sony.ericsson.xperia.play", select(drip, menu, R.id.Rate).getDataString());
		assertEquals("1", new Settings("AppRated").ReadSettings(drip));
	}

	@Test
	public void theNotificationsToggleIsSavedAndSendsItsIntent() throws Exception {
		Drip drip = AppHost.start();
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// Starting the app already sends a C2DM REGISTER. Reading it here leaves the queue holding
		// only the toggle's own intents.
		Intent register = app.getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
		Menu menu = new RoboMenu(drip);
		drip.onCreateOptionsMenu(menu);
		MenuItem item = menu.findItem(R.id.Notification);
		assertEquals("Disable Notifications", item.getTitle().toString());

		// Each toggle flips the title and saves C2DMEnabled as 0 or 1. The matching UNREGISTER or
		// REGISTER service start comes later, so the test waits for it.
		drip.onOptionsItemSelected(item);
		assertEquals("Enable Notifications", item.getTitle().toString());
		assertEquals("0", new Settings("C2DMEnabled").ReadSettings(drip));
		AppHost.waitUntil(() -> app.peekNextStartedService() != null);
		assertEquals("com.google.android.c2dm.intent.UNREGISTER", app.getNextStartedService().getAction());

		drip.onOptionsItemSelected(item);
		assertEquals("Disable Notifications", item.getTitle().toString());
		assertEquals("1", new Settings("C2DMEnabled").ReadSettings(drip));
		AppHost.waitUntil(() -> app.peekNextStartedService() != null);
		Intent again = app.getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", again.getAction());
		// for the same sender as at the start, whose pushes the app is to get
		assertEquals(register.getStringExtra("sender"), again.getStringExtra("sender"));
	}

	/**
	 * Starts the app and returns the first alert shown during that start, or null. Dialogs shown
	 * before it are skipped by index. ProgressDialog is itself an AlertDialog, so it is excluded.
	 */
	private static AlertDialog alertOfStart() throws Exception {
		int before = ShadowDialog.getShownDialogs().size();
		AppHost.start();
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (Dialog d : shown.subList(before, shown.size()))
			if (!(d instanceof ProgressDialog) && d instanceof AlertDialog)
				return (AlertDialog) d;
		return null;
	}

	@Test
	public void theFirstRunWelcomesAndAnUpgradeTellsWhatIsNew() throws Exception {
		AlertDialog welcome = alertOfStart();
		assertEquals("Welcome!", shadowOf(welcome).getTitle().toString());
		assertEquals("Welcome to the Sony Ericsson Xperia Play news reader! The latest news, reviews and deals for your phone.",
				((TextView) shadowOf(welcome).getView()).getText().toString());
		// The first start recorded the current version, so the next start shows no dialog.
		assertNull(alertOfStart());

		// Writing an older version into PriretoVersion makes the next start look like an upgrade
		// from 3.43. That upgrade shows What's New once; the start after it shows nothing.
		FileOutputStream old = RuntimeEnvironment.getApplication().openFileOutput("PriretoVersion", 0);
		old.write("3.43".getBytes());
		old.close();
		assertEquals("What's New", shadowOf(alertOfStart()).getTitle().toString());
		assertNull(alertOfStart());
	}
}
