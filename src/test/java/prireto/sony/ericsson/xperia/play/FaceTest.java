/*
 * Opens the sync tab and presses its LoginButton twice. The first press signs in, relabels the
 * button and leads to one wall post with the configured name and description. The second press
 * signs out without posting again.
 */
package prireto.sony.ericsson.xperia.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.facebook.android.Facebook;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FaceTest {

	@After
	public void leave() {
		AppHost.stop();
	}

	@Test
	public void signingInPublishesTheConfiguredWallPostAndAnotherPressSignsOut() throws Exception {
		Drip drip = AppHost.start();
		drip.getTabHost().setCurrentTab(Drip.SYNC);
		Face face = AppHost.tab(drip, "Get in sync");
		LoginButton login = (LoginButton) face.findViewById(R.id.login);
		// Facebook.wall is static, so it is emptied to make the post count belong to this test
		// alone.
		Facebook.wall.clear();
		assertEquals("Sign in", login.getText().toString());

		login.performClick();
		assertTrue(Face.facebook.isSessionValid());
		assertEquals("Sign out", login.getText().toString());
		AppHost.waitUntil(() -> Facebook.wall.size() == 1);
		Bundle post = Facebook.wall.get(0);
		assertEquals("I read Sony Ericsson Xperia Play news with Prireto", post.getString("name"));
		assertEquals("News, apps, games and deals for the Sony Ericsson Xperia Play.", post.getString("description"));

		login.performClick();
		assertFalse(Face.facebook.isSessionValid());
		assertEquals(1, Facebook.wall.size());
	}
}
