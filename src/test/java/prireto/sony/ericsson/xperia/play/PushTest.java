/*
 * Tests for the app's C2DM handling. REGISTRATION broadcasts should save the id and sync it with
 * FeedServer's client set. A RECEIVE broadcast should make the app ask for NotificationService,
 * which the test then runs by hand. The resulting notification should open the article in Home,
 * and back from Home should go to the Drip tabs.
 */
package prireto.sony.ericsson.xperia.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Arrays;
import java.util.HashSet;

/** The tests play the C2DM service: they send its broadcasts and start the service that the app asks for. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private void c2dm(String action, String extra, String value) {
		// The category is the app's package name. Idling afterwards lets the receiver run before
		// the test checks anything.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent." + action).addCategory(splash.PACKAGE_NAME).putExtra(extra, value));
		AppHost.idle();
	}

	private void registration(String extra, String value, String saved) {
		c2dm("REGISTRATION", extra, value);
		// The server call is asynchronous, so the test waits until the saved id equals the
		// expected value.
		AppHost.waitUntil(() -> new Settings("C2DMRegistrationId").ReadSettings(app).equals(saved));
	}

	@Test
	public void aRegistrationSavesTheIdThatTheServerAccepted() throws Exception {
		AppHost.feeds();
		registration("registration_id", "reg-1", "reg-1");
		// FeedServer removes old_id on REGISTER. A set holding only reg-2 therefore shows that the
		// app sent reg-1 as the old id.
		assertEquals(new HashSet<String>(Arrays.asList("reg-1")), AppHost.feeds.clients);
		registration("registration_id", "reg-2", "reg-2");
		assertEquals(new HashSet<String>(Arrays.asList("reg-2")), AppHost.feeds.clients);
		// An unregistration clears the saved id to "" and removes the client from the server.
		registration("unregistered", "true", "");
		AppHost.waitUntil(() -> AppHost.feeds.clients.isEmpty());
	}

	// a push for the post, and the service it starts; returns the notifications shown
	private ShadowNotificationManager push(String postId) {
		c2dm("RECEIVE", "post_id", postId);
		// The receiver only asks for the service to start; nothing runs it until the test builds
		// it below.
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(NotificationService.class.getName(), start.getComponent().getClassName());
		Robolectric.buildService(NotificationService.class, start).create().startCommand(0, 1);
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	@Test
	public void aPostNotifiesOnceAndItsRepeatDoesNot() throws Exception {
		AppHost.feeds();
		ShadowNotificationManager shown = push("1012");
		assertEquals(1, shown.size());
		// The notification's id is the post id as a number.
		Notification n = shown.getNotification(1012);
		assertEquals("Xperia Play firmware 2.3.4 rolls out", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Important article", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("New on Sony Ericsson Xperia Play\nXperia Play firmware 2.3.4 rolls out", n.tickerText.toString());
		((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		// The notifications are cancelled first, so a count of 0 shows that a repeated post id
		// posts nothing new.
		assertEquals(0, push("1012").size());
	}

	@Test
	public void theNotificationOpensItsArticleAndBackGoesToTheTabs() throws Exception {
		AppHost.feeds();
		ShadowNotificationManager shown = push("1010");
		Intent open = shadowOf(shown.getNotification(1010).contentIntent).getSavedIntent();
		// The article intent carries origin 3.
		assertEquals(3, open.getIntExtra("origin", 0));
		Home home = Robolectric.buildActivity(Home.class, open).setup().get();
		assertTrue(HomeTest.page(home).contains("Hands on with the new gamepad firmware"));
		// Opening the article clears its notification.
		assertEquals(0, shown.size());
		// Back from an article that a push opened starts the tab screen and finishes Home.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent tabs = shadowOf(home).getNextStartedActivity();
		assertEquals(Drip.class.getName(), tabs.getComponent().getClassName());
		assertTrue(home.isFinishing());

		// the tab screen of an app that a push started works as after splash: its menu's Contact
		Drip drip = Robolectric.buildActivity(Drip.class, tabs).setup().get();
		// The menu is filled by onCreateOptionsMenu before Contacts is selected from it.
		Menu menu = new RoboMenu(drip);
		drip.onCreateOptionsMenu(menu);
		drip.onOptionsItemSelected(menu.findItem(R.id.Contacts));
		assertEquals("mailto:info@gadgetfeed.example", shadowOf((Activity) drip).getNextStartedActivity().getDataString());
	}
}
