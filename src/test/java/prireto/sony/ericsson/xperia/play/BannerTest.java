/*
 * Runs the whole app through AppHost, with banner settings served from the feed server's config.
 * It checks that the banner on the tab screen and in an article opens its link in About. It checks
 * that with no banner URL and AdMob off, no banner is shown, and that a second splash covers the
 * tabs for its delay. After each test the tab screen is stopped and the served config is reset, so
 * later tests get the defaults.
 */
package prireto.sony.ericsson.xperia.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {

	@After
	public void leave() throws Exception {
		AppHost.stop();
		AppHost.feeds().resetConfig();
	}

	private static void opensTheBannerLink(View banner) {
		banner.performClick();
		Intent about = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The banner's link reaches About as its site_name extra, and About then loads that same
		// URL into its web view.
		assertEquals("http://gadgetfeed.example/deals/xperia-play.html", about.getStringExtra("site_name"));
		About page = Robolectric.buildActivity(About.class, about).setup().get();
		assertEquals("http://gadgetfeed.example/deals/xperia-play.html", shadowOf(page.webView).getLastLoadedUrl());
	}

	@Test
	public void aBannerTapOpensItsLinkInAboutAndWithoutAdsThereIsNoBanner() throws Exception {
		// The flag is static, so a value left by an earlier test would carry over into this start.
		splash.no_banner_atall = false; // a new process
		AppHost.feeds().setConfig("BANNER_URL", "http://gadgetfeed.example/images/banner.png");
		Drip drip = AppHost.start();
		assertEquals(View.VISIBLE, drip.findViewById(R.id.BannerPlace).getVisibility());
		assertNotNull(((ImageView) drip.findViewById(R.id.Alternate)).getDrawable());
		opensTheBannerLink(drip.findViewById(R.id.Alternate));
		// HomeTest.open taps row 0 of the Home tab; the article screen has its own banner, which
		// must open the same link.
		Home home = HomeTest.open(AppHost.tab(drip, "Home"), 0);
		opensTheBannerLink(home.findViewById(R.id.Alternate));

		AppHost.feeds.setConfig("BANNER_URL", "");
		AppHost.feeds.setConfig("ADMOB_ENABLED", "0");
		// A fresh start reads the config again, now with neither a banner URL nor AdMob.
		drip = AppHost.start();
		assertEquals(View.GONE, drip.findViewById(R.id.BannerPlace).getVisibility());
		home = HomeTest.open(AppHost.tab(drip, "Home"), 0);
		assertEquals(View.GONE, home.findViewById(R.id.BannerPlace).getVisibility());
	}

	@Test
	public void theSecondSplashCoversTheTabsForItsDelayAndAMissingAdHidesTheBanner() throws Exception {
		splash.no_banner_atall = false; // a new process
		AppHost.feeds().setConfig("SECOND_SPLASH", "http://gadgetfeed.example/images/splash2.png");
		AppHost.feeds.setConfig("SECOND_SPLASH_DELAY", "2");
		Drip drip = AppHost.start();
		// While a second splash is configured, the banner place stays gone and the static flag is
		// set.
		assertEquals(View.GONE, drip.findViewById(R.id.BannerPlace).getVisibility());
		assertEquals(true, splash.no_banner_atall);
		// the cover's animation lasts the delay and has run its frames; then the footer is back
		View cover = drip.findViewById(R.id.SplashImg);
		assertNotNull(cover.getBackground());
		// A SECOND_SPLASH_DELAY of 2 seconds becomes an animation lasting 2 × 1000 = 2000 ms.
		assertEquals(2000, Drip.splashScr.getDuration());
		assertTrue(Drip.splashScr.hasEnded());
		assertEquals(View.GONE, cover.getVisibility());
		assertEquals(View.VISIBLE, drip.findViewById(R.id.mainFooter).getVisibility());
	}
}
