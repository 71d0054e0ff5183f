/*
 * A button that switches the Facebook session held in Face.facebook. A click signs out when the
 * session is valid; otherwise it asks for publish_stream rights. After either change, the icon and
 * label are redrawn from the session state. init must run before a sign-in completes, because that
 * completion is passed on to the listener given there.
 */
package prireto.sony.ericsson.xperia.play;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.android.Facebook;

/**
 * Signs in with Face.facebook, or out when signed in, and shows the login or
 * logout image and word by state.
 */
public class LoginButton extends Button implements View.OnClickListener {

	private Facebook.DialogListener listener;

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	public void init(Facebook.DialogListener onLogin) {
		listener = onLogin;
		updateImage();
	}

	private void updateImage() {
		boolean signedIn = Face.facebook.isSessionValid();
		setCompoundDrawablesWithIntrinsicBounds(signedIn ? R.drawable.logout : R.drawable.login, 0, 0, 0);
		setText(signedIn ? "Sign out" : "Sign in");
	}

	public void onClick(View v) {
		if (Face.facebook.isSessionValid()) {
			Face.facebook.logout(getContext());
			updateImage();
		} else {
			// The context is cast to Activity for authorize, so the button must sit in an
			// activity. The image is refreshed before the listener runs, so the listener already
			// sees the signed-in label.
			Face.facebook.authorize((Activity) getContext(), new String[] { "publish_stream" },
					new Facebook.DialogListener() {
						public void onComplete(Bundle values) {
							updateImage();
							listener.onComplete(values);
						}
					});
		}
	}
}
