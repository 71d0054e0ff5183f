/*
 * Starts the app for the first time with http.proxyPort pointing at a port where nothing listens.
 * It checks that splash shows its connection toast and starts no next activity.
 */
package prireto.sony.ericsson.xperia.play;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

/** In a JVM of its own: a first start of the app with the feed servers down. */
@RunWith(RobolectricTestRunner.class)
public class NoConnectionTest {

	@Test
	public void withTheServersDownSplashSaysSoAndFinishes() throws Exception {
		AppHost.feeds();
		int closed;
		// An ephemeral port is bound and then closed, which leaves a port number with no listener.
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", String.valueOf(closed));
		try {
			splash s = AppHost.launch();
			assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Can't connect to our servers."));
			assertNull(shadowOf(s).getNextStartedActivity());
		} finally {
			// Restores the proxy port for code that runs later in the same JVM.
			System.setProperty("http.proxyPort", port);
		}
	}
}
