package prireto.sony.ericsson.xperia.play;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import stubs.FeedServer;

/**
 * Starts the app as a person would: the feed stand-in on 127.0.0.1 with the
 * JVM's HTTP proxy pointed at it, then splash, its background work, and the
 * tab screen it opens.
 */
public class AppHost {

	public static FeedServer feeds;
	private static ActivityController<Drip> running;

	/**
	 * Creates the server once per JVM and points Java's HTTP proxy at its port, so plain-HTTP
	 * requests to any host reach it. Later calls return the same server.
	 */
	public static FeedServer feeds() throws IOException {
		if (feeds == null) {
			feeds = new FeedServer();
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(feeds.port()));
		}
		return feeds;
	}

	/** launches splash; returns it once it has finished */
	public static splash launch() throws IOException {
		feeds();
		final splash s = Robolectric.buildActivity(splash.class).setup().get();
		// Splash counts as done once it finishes itself. Polling runs the main looper, so its
		// background results get delivered.
		waitUntil(() -> s.isFinishing());
		return s;
	}

	/** leaves the tab screen, as a person leaving the app would, so that the app's own clean-up runs */
	public static void stop() {
		// Pause, stop, destroy, in lifecycle order. Clearing running makes a second stop do
		// nothing.
		if (running != null)
			running.pause().stop().destroy();
		running = null;
	}

	/** leaves the tab screen of an earlier start, then launches splash and follows it into the tab screen */
	public static Drip start() throws IOException {
		stop();
		// Splash must have started the tab screen. Any other next activity, or none, fails the
		// start.
		Intent next = shadowOf(launch()).getNextStartedActivity();
		if (next == null || !next.getComponent().getClassName().equals(Drip.class.getName()))
			throw new IllegalStateException("splash did not open the tab screen");
		// Built from splash's own intent, so the tab screen gets whatever splash put in it.
		running = Robolectric.buildActivity(Drip.class, next).setup();
		idle();
		return running.get();
	}

	/** the activity of a tab, by its name */
	public static <T extends Activity> T tab(Drip drip, String name) {
		// The cast is unchecked, so a wrong T fails only where the caller uses the result. Gives
		// null for a tab never started.
		@SuppressWarnings("unchecked")
		T child = (T) drip.getLocalActivityManager().getActivity(name);
		return child;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** runs the main looper until the condition holds, for background work */
	public static void waitUntil(BooleanSupplier condition) {
		// Gives up after 30 s of wall-clock time, polling every 20 ms. The looper is idled before
		// each check.
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for the app");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
