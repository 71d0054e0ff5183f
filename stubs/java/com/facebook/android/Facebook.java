/*
 * Stand-in for the Facebook SDK: sign-in is not rebuilt here. Signing in
 * answers signed in, and a post to the wall answers done and stays on the
 * stand-in's wall, so that the code after them runs.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

public class Facebook {

	public interface DialogListener {
		void onComplete(Bundle values);
	}

	public static final ArrayList<Bundle> wall = new ArrayList<Bundle>();
	private boolean signedIn;

	public Facebook(String appId) {
	}

	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		signedIn = true;
		listener.onComplete(new Bundle());
	}

	public boolean isSessionValid() {
		return signedIn;
	}

	public String logout(Context context) {
		signedIn = false;
		return "true";
	}

	public String request(String graphPath, Bundle parameters, String httpMethod) {
		wall.add(parameters);
		return "{\"id\":\"" + wall.size() + "\"}";
	}
}
