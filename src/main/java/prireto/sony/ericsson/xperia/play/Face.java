/*
 * Shows the sign-in screen; when the LoginButton's sign-in completes, logs an analytics event and
 * posts splash's wall title and description to the user's feed from a background task.
 * WallPostTask uses the static facebook client, so it must be set before a sign-in completes.
 */
package prireto.sony.ericsson.xperia.play;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.facebook.android.Facebook;

/**
 * The "Get in sync" tab: Facebook sign-in, then the configured wall post.
 */
public class Face extends Activity {

	public static Facebook facebook;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.face);
		((TextView) findViewById(R.id.RegisterTitle)).setTypeface(Drip.fontRoundedBold);
		((TextView) findViewById(R.id.RegisterText)).setTypeface(Drip.font);
		((LoginButton) findViewById(R.id.login)).init(new Facebook.DialogListener() {
			public void onComplete(Bundle values) {
				Drip.tracker.trackEvent("Sync", "Facebook Login", "Sony Ericsson Xperia Play", 1);
				new WallPostTask().execute();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Hides the shared pop_bar each time this tab comes to the front, as Deals does.
		Drip.pop_bar.setVisibility(View.GONE);
		Drip.tracker.trackPageView("/Sony Ericsson Xperia Play/Sync");
	}

	private class WallPostTask extends AsyncTask<Void, Void, Object> {
		@Override
		protected Object doInBackground(Void... args) {
			Bundle params = new Bundle();
			params.putString("name", splash.wallPostTitle);
			params.putString("description", splash.wallPostDescription);
			// The Facebook SDK's request does its HTTP call synchronously, which is why it runs in
			// doInBackground rather than on the UI thread.
			return facebook.request("me/feed", params, "POST");
		}
	}
}
