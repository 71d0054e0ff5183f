/*
 * Stand-in for the AdMob SDK's AdView: ads are not rebuilt here. The view
 * reports to its listener that no ad was received.
 */
package com.admob.android.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdListener(final AdListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onFailedToReceiveAd(AdView.this);
			}
		});
	}
}
