/*
 * Runs the startup screen. onCreate reads the push settings, starts analytics, measures the screen
 * and launches DownloadTask. That task registers or unregisters C2DM, then calls setOnline on a
 * background thread. setOnline fetches a tag-delimited config through serverCom, caches it in
 * shared preferences, copies its fields into static fields and loads feed items through Lead. When
 * the scale animation ends, a handler shows a progress dialog six seconds later unless the task
 * has already cancelled it; onPostExecute then opens Drip or shows a toast and closes. onStart
 * tracks version upgrades and an app-open counter, and createRateDialog builds the rating prompt.
 */
package prireto.sony.ericsson.xperia.play;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import com.admob.android.ads.AdManager;
import com.admob.android.ads.AdView;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.sql.Time;

public class splash extends Activity {

	/**
	 * Stays null until DownloadTask creates it on its background thread, just before calling
	 * setOnline.
	 */
	public serverCom scom;
	public static final String FULL_PRODUCT_NAME = "Sony Ericsson Xperia Play";
	public static final String LOGO_NAME = "Sony Xperia Play";
	public static final String PATH = "/data/data/prireto.sony.ericsson.xperia.play/";
	public static final String PACKAGE_NAME = "prireto.sony.ericsson.xperia.play";
	public static final String BASE_FEED_URL = "http://gadgetfeed.example/sony_ericsson/xperia_play/rss.xml";
	public static final String emailOfSender = "info@gadgetfeed.example";
	public static final int SPLASH_DELAY = 6;
	/**
	 * Milliseconds; setOnline replaces it with CACHE_TTL minutes from the config, or 750000 when
	 * that tag is empty.
	 */
	public static long EXPIRATION_TIME = 10000000;
	public static boolean is_admob = false;
	public static boolean from_sync = false;
	/**
	 * Set true by setOnline only when the config has no banner URL and ADMOB_ENABLED is "0".
	 */
	public static boolean no_banner_atall = false;
	/**
	 * Set by onStart when the stored version file cannot be opened.
	 */
	public static boolean firstRun = false;
	/**
	 * True when the stored version name differs from the installed one.
	 */
	public static boolean isUpgrade = false;
	public static boolean use_caching_proxy = false;
	public static Integer articlesViewed = 0;
	/**
	 * Replaced by the RATE_POPUP_ARTICLES value whenever setOnline parses a valid config;
	 * createRateDialog puts it in its analytics label.
	 */
	public static int rateAppThreshold = 3;
	/**
	 * Null until a rate-dialog button sets 1 (rated) or 2 (feedback).
	 */
	public static Integer rateAction;
	public static final int rateAppDialog = 0;
	/**
	 * When it equals 2, onStart leaves the open counter alone; the Integer is unboxed, so the
	 * values are compared, not references.
	 */
	public static Integer rateFilesLoaded = 0;
	public static boolean doneAndroidShare = false;
	public static Integer appCounter = 1;
	public static boolean C2DMEnabled = true;
	public static String C2DMRegistrationId = null;
	/**
	 * Returned by setOnline only when fetching the config throws IOException.
	 */
	public static final int INTERNET_CONNECTIVITY_PROBLEM = 1;
	public static final int ALLRIGHT = 2;
	/**
	 * Drawable for the second splash image; null when the config's SECOND_SPLASH tag is empty.
	 */
	public static BitmapDrawable sMap;
	/**
	 * Banner decoded from the downloaded file; set to null when no banner URL is given and
	 * ADMOB_ENABLED is "0" or "1".
	 */
	public static Bitmap bMap;
	public static AdView adview;
	/**
	 * Filled in onCreate so that scrW is the shorter side in landscape.
	 */
	public static int scrW, scrH;
	public static int orientation;
	/**
	 * Holds the config URL first, then the fetched body, and finally the error text when no usable
	 * config was found.
	 */
	public static String online_config;
	/**
	 * onPostExecute opens Drip only when this is non-null and differs from the error text.
	 */
	public static String lead_feed;
	public static String pop_feed_item;
	public static String late_feed_item;
	/**
	 * Full feed query URL built from late_feed_item.
	 */
	public static String late_site_name;
	public static String popupText;
	public static String wallPostTitle;
	public static String wallPostDescription;
	public String cache_key;
	public static Resources resources;
	/**
	 * Static so that the runnable, the lifecycle methods and DownloadTask all reach the same
	 * progress dialog.
	 */
	public static ProgressDialog dialog;
	public static Handler handler;
	public static Runnable dialogRunner;
	public static Context splashContext;
	public static SharedPreferences LEhState;
	public static SharedPreferences.Editor LEed;
	public static SharedPreferences TLEhState;
	public static SharedPreferences.Editor TLEed;
	
	public ImageView splash_2;

	/**
	 * The tracker lives in a static field on Drip, so only the first call in a process starts an
	 * analytics session; later calls reuse it.
	 */
	public static void setEnvironment(Context ctx, boolean trackTime) {
		if (Drip.tracker == null) {
			Drip.tracker = GoogleAnalyticsTracker.getInstance();
			Drip.tracker.startNewSession("UA-XXXXXXXX-X", 10, ctx);
		}
		if (trackTime)
			Drip.t = new Time(System.currentTimeMillis());

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// An empty setting or any value other than "0" leaves push enabled; only "0" disables it.
		Settings C2DMEnabledSettings = new Settings("C2DMEnabled");
		String s = C2DMEnabledSettings.ReadSettings(this);

		if (s.equalsIgnoreCase("")) {
			C2DMEnabled = true;
		} else if (s.equalsIgnoreCase("0")) {
			C2DMEnabled = false;
		} else {
			C2DMEnabled = true;
		}

		Settings C2DMERegistrationSettings = new Settings("C2DMRegistrationId");
		String t = C2DMERegistrationSettings.ReadSettings(this);

		// An empty stored id becomes null, which tells DownloadTask to register.
		if (!t.equalsIgnoreCase("")) {
			C2DMRegistrationId = t;
		} else {
			C2DMRegistrationId = null;
		}

		// Must run before onStart, which sends an upgrade event through Drip.tracker.
		setEnvironment(splash.this, true);

		// Runs in the background; onPostExecute later either moves on to Drip or finishes this
		// activity.
		new DownloadTask().execute("");
		resources = splash.this.getResources();
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// determine Screen resolution
		Display d = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		orientation = d.getOrientation();
		// In landscape, width and height are swapped, so a 800x480 display yields scrW 480 and
		// scrH 800; in every other case they are copied unchanged.
		switch (orientation) {
		case Configuration.ORIENTATION_LANDSCAPE:
			scrH = d.getWidth();
			scrW = d.getHeight();
			break;
		case Configuration.ORIENTATION_PORTRAIT:
			scrW = d.getWidth();
			scrH = d.getHeight();
			break;
		default:
			scrW = d.getWidth();
			scrH = d.getHeight();
			break;
		}
		setContentView(R.layout.splash);
		// Dismisses any earlier dialog first so that the static field tracks a single one;
		// exceptions, such as showing on a closing window, are ignored.
		dialogRunner = new Runnable() {
			public void run() {
				try {
					if (dialog != null) {
						dialog.dismiss();
					}
					dialog = ProgressDialog.show(splash.this, "", "Loading. Please wait...", true);
				} catch (Exception e) {
				}
			}

		};

		// Grows the image from zero to full size around the screen centre over 500 ms; the
		// listener starts the dialog delay when it ends.
		Animation splashScr = new ScaleAnimation(0, 1, 0, 1, d.getWidth() / 2, d.getHeight() / 2);
		splashScr.setDuration(500);
		splashScr.setAnimationListener(splasht2);

		splash_2 = (ImageView) findViewById(R.id.SplashImg); // load the image
																// view

		splash_2.setAnimation(splashScr);

	}

	/*
	 * Registering with Google C2DM service to get the registrationId
	 */
	private void registerC2DM() {
		Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
		// sets the app name in the intent
		registrationIntent.putExtra("app", PendingIntent.getBroadcast(this, 0, new Intent(), 0));
		registrationIntent.putExtra("sender", "info@gadgetfeed.example");
		startService(registrationIntent);

	}

	/*
	 * Un-registering with Google C2DM service
	 */
	private void unregisterC2DM() {

		Intent unregIntent = new Intent("com.google.android.c2dm.intent.UNREGISTER");
		unregIntent.putExtra("app", PendingIntent.getBroadcast(this, 0, new Intent(), 0));
		startService(unregIntent);
	}

	AnimationListener splasht2 = new AnimationListener() {
		@Override
		public void onAnimationEnd(Animation animation) {
			handler = new Handler();
			// The progress dialog appears only if DownloadTask has not removed this runnable
			// within 6000 ms.
			handler.postDelayed(dialogRunner, 6000);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	};

	/**
	 * Created on the UI thread, so messages sent from the background task are handled here, where
	 * Toast and finish are allowed.
	 */
	Handler configHandler = new Handler() {
		public void handleMessage(Message msg) {
			Toast.makeText(splash.this, "Can't connect to our servers. Please make sure you have Internet connection and try again.", Toast.LENGTH_LONG).show();
			splash.this.finish();
		}
	};

	/**
	 * Returns INTERNET_CONNECTIVITY_PROBLEM only when the fetch throws; otherwise it returns
	 * ALLRIGHT, even when no usable config was found, in which case online_config holds the error
	 * text.
	 */
	public static int setOnline(Context context, serverCom scom, boolean load, boolean isFirstPage) {
		online_config = context.getResources().getString(R.string.config_url);

		downloadMan dm = new downloadMan();
		try {
			online_config = scom.getAns(online_config, "", "");
			SharedPreferences sp = context.getSharedPreferences("Prireto",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor ed = sp.edit();
			// The error text marks a failed fetch. A good result is saved under "Prireto", while a
			// failure falls back to the last saved copy if one exists.
			if (!online_config.equalsIgnoreCase("No RSS feed seems to be available in the URL which was entered, please try again.")) {
				// We have a connection, resave the config
				ed.putString("Prireto", online_config);
				ed.commit();
			} else if (sp.contains("Prireto")) {
				// load it from cache
				online_config = sp.getString("Prireto", online_config);
			}

		} catch (IOException e) {
			e.printStackTrace();
			return (splash.INTERNET_CONNECTIVITY_PROBLEM);
		}

		// Parses only when the config contains LATEST_FEED_ITEMS. Each field is the text between
		// its tags, and the added offset is the opening tag's length, so "<SECOND_SPLASH>" gives
		// 15.
		if (!online_config
				.equalsIgnoreCase("No RSS feed seems to be available in the URL which was entered, please try again.")
				&& online_config.contains("<LATEST_FEED_ITEMS>")) {
			// fetch and save the background
			String splash_url = online_config.substring(
					online_config.indexOf("<SECOND_SPLASH>") + 15,
					online_config.indexOf("</SECOND_SPLASH>"));
			if (splash_url.length() > 0) {
				String file_name;
				// Anything not ending in ".png" is stored as splash2.jpg.
				if (splash_url.endsWith(".png"))
					file_name = "splash2.png";
				else
					file_name = "splash2.jpg";
				dm.DownloadFromUrl(splash_url, file_name);
				String where = splash.PATH + file_name;
				// Reads the image from PATH plus the same file name passed to the download.
				sMap = new BitmapDrawable(resources, where);
			} else
				sMap = null;

			String cache_experation = online_config.substring(
					online_config.indexOf("<CACHE_TTL>") + 11,
					online_config.indexOf("</CACHE_TTL>"));
			if (cache_experation.length() > 0) {
				// Converts minutes to milliseconds, so "15" gives 900000.
				EXPIRATION_TIME = Integer.valueOf(cache_experation) * 60 * 1000;
			} else
				EXPIRATION_TIME = 750000;

			String banner_url = online_config.substring(
					online_config.indexOf("<BANNER_URL>") + 12,
					online_config.indexOf("</BANNER_URL>"));
			// A banner URL takes precedence; ADMOB_ENABLED is read only when it is empty, and any
			// value other than "1" or "0" leaves bMap and the flags unchanged.
			if (banner_url.length() > 0) {
				String file_name;
				if (banner_url.endsWith(".png"))
					file_name = "banner.png";
				else
					file_name = "banner.jpg";

				dm.DownloadFromUrl(banner_url, file_name);
				String where = splash.PATH + file_name;
				bMap = BitmapFactory.decodeFile(where);
			} else {
				// "1" clears the banner and sets the ad publisher id from ADMOB_ACCOUNT.
				if (online_config
						.substring(
								online_config.indexOf("<ADMOB_ENABLED>") + 15,
								online_config.indexOf("</ADMOB_ENABLED>"))
						.equalsIgnoreCase("1")) {
					bMap = null;
					String admob_key = online_config
							.substring(
									online_config.indexOf("<ADMOB_ACCOUNT>") + 15,
									online_config
											.indexOf("</ADMOB_ACCOUNT>"));
					AdManager.setPublisherId(admob_key);
				} else if (online_config
						.substring(
								online_config.indexOf("<ADMOB_ENABLED>") + 15,
								online_config.indexOf("</ADMOB_ENABLED>"))
						.equalsIgnoreCase("0")) {
					bMap = null;
					no_banner_atall = true;
				}
			}

			late_feed_item = online_config.substring(
					online_config.indexOf("<LATEST_FEED_ITEMS>") + 19,
					online_config.indexOf("</LATEST_FEED_ITEMS>"));
			// The tag supplies the posts count in the query; if it is empty, 20 posts are
			// requested.
			if (late_feed_item.length() > 0) {
				late_site_name = BASE_FEED_URL
						+ "?linkto=source&content=full&posts=" + late_feed_item
						+ "&atts=true";
			} else
				late_site_name = BASE_FEED_URL
						+ "?linkto=source&content=full&posts=20&atts=true";

			pop_feed_item = online_config.substring(
					online_config.indexOf("<POPULAR_FEED_ITEMS>") + 20,
					online_config.indexOf("</POPULAR_FEED_ITEMS>"));
			// An empty tag defaults to 10.
			if (pop_feed_item.length() < 1)
				pop_feed_item = "10";

			popupText = online_config.substring(online_config
					.indexOf("<INSTALL_POPUP>") + 15, online_config
					.indexOf("</INSTALL_POPUP>"));
			// Replaces the %fullname% placeholder with the product name, as the wall-post fields
			// below also do.
			popupText = popupText.replace("%fullname%", FULL_PRODUCT_NAME);

			wallPostTitle = online_config.substring(online_config
					.indexOf("<WALL_POST_TITLE>") + 17, online_config
					.indexOf("</WALL_POST_TITLE>"));
			wallPostTitle = wallPostTitle.replace("%fullname%",
					FULL_PRODUCT_NAME);

			wallPostDescription = online_config.substring(online_config
					.indexOf("<WALL_POST_DESC>") + 16, online_config
					.indexOf("</WALL_POST_DESC>"));
			wallPostDescription = wallPostDescription.replace("%fullname%",
					FULL_PRODUCT_NAME);

			String str_ip = online_config.substring(online_config
					.indexOf("<IMAGE_PROXY>") + 13, online_config
					.indexOf("</IMAGE_PROXY>"));

			// Only the value "prireto-resizer", in any letter case, turns the proxy on.
			if (str_ip.equalsIgnoreCase("prireto-resizer"))
				use_caching_proxy = true;
			else
				use_caching_proxy = false;

			rateAppThreshold = Integer.parseInt(online_config.substring(
					online_config.indexOf("<RATE_POPUP_ARTICLES>") + 21,
					online_config.indexOf("</RATE_POPUP_ARTICLES>")));
			if (load) {
				// compareAndSet lets only one caller load items at a time; a concurrent caller
				// skips loading, and the flag is cleared after the load.
				if (Lead.loadingMoreItems.compareAndSet(false, true)) {
					Lead.no_more_items = false;
					Lead.loadItems(context, dm, scom, isFirstPage);
					Lead.loadingMoreItems.set(false);
				}
			}
		} else {
			// Normalises any config without the required tag to the error text, so onPostExecute
			// treats it as a failure.
			online_config = "No RSS feed seems to be available in the URL which was entered, please try again.";
		}
		return ALLRIGHT;
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Stores the new Configuration orientation constant for other code to read.
		orientation = newConfig.orientation;
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		if (dialog != null) {
			try {
				// Exceptions from a dialog whose window has already gone are ignored.
				dialog.hide();
				dialog.dismiss();
			} catch (Exception e) {
			}
		}
		super.onDestroy();
	}

	@Override
	public void onStart() {
		PackageManager pm = getPackageManager();
		String currentVersionName = null;
		try {
			// On failure versionName stays null, which skips both the upgrade check and the
			// version write.
			PackageInfo pi = pm.getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
			currentVersionName = pi.versionName;

		} catch (Exception e) {
		}
		// read stored version
		FileInputStream fileVersions;
		try {
			fileVersions = openFileInput("PriretoVersion");
			try {
				ByteArrayOutputStream bo = new ByteArrayOutputStream();
				int b;
				byte[] data = new byte[1024];
				// Reads the whole file in 1024-byte chunks until read returns -1.
				while (true) {
					b = fileVersions.read(data);

					if (b == -1) {
						break;
					} else {
						bo.write(data, 0, b);
					}
				}
				byte[] inputBuffer = bo.toByteArray();
				String savedVersion = new String(inputBuffer);
				bo.close();
				fileVersions.close();
				// isUpgrade changes only when the file was read and the installed version is
				// known.
				if (currentVersionName != null)
					isUpgrade = !savedVersion.equalsIgnoreCase(currentVersionName);
			} catch (IOException e) {
			}
		} catch (FileNotFoundException e) {
			// File doesn't exist, treat as first run
			splash.firstRun = true;
		}
		// Did we upgrade?
		if (isUpgrade) {
			Drip.tracker.trackEvent("Upgrades", currentVersionName, FULL_PRODUCT_NAME, 1);
		}

		if (currentVersionName != null) {
			try {
				// Saves the current version so the next start can compare against it.
				FileOutputStream fos = openFileOutput("PriretoVersion", Context.MODE_PRIVATE);
				OutputStreamWriter osw = new OutputStreamWriter(fos, "utf8");
				osw.write(currentVersionName);
				osw.flush();
				osw.close();
				fos.close();
			} catch (Exception e) {
			}

		}
		// Increments the stored open count on each start, so "4" becomes 5; an empty or unparsable
		// value resets it to 1.
		if (rateFilesLoaded != 2) {
			Settings appCounterSettings = new Settings("AppOpenCounter");
			String s = appCounterSettings.ReadSettings(splash.this);

			try {
				int in = Integer.parseInt(s);
				appCounter = in + 1;

			} catch (NumberFormatException e) {
				e.printStackTrace();
				appCounter = 1;
			}
			appCounterSettings.WriteSettings(splash.this, appCounter.toString());
		}
		super.onStart();
	}

	@Override
	public void onRestart() {
		super.onRestart();
		// Returning to a stopped splash finishes it instead of showing it again.
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (dialog != null) {
			try {
				dialog.hide();
				dialog.dismiss();
			} catch (Exception e) {
			}
		}
	}

	// Catch the back key and prevent the splash from restarting (actually half
	// alive...)

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			// Sends the whole task to the background and consumes the key instead of finishing the
			// activity.
			moveTaskToBack(true);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Returns the dialog without showing it. The label s records what triggered it, sharing an
	 * article or reaching the threshold, and is reused in all three analytics events.
	 */
	public static Dialog createRateDialog(final int id, final Context context, final String ver) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		final Context dialogContext = context;
		final Context runContext = context;
		final String currentVersion = ver;
		final String s;
		if (doneAndroidShare)
			s = "Shared an article";
		else
			s = "Read " + rateAppThreshold + " articles";
		
		Drip.tracker.trackEvent("Rate Popup", s, "Popup", 1);
		
		dialog.setMessage("Show your support by rating it 5 stars!\nDon't think it deserves 5 stars? Tell us why.\nThanks!");
		dialog.setTitle("Like our app?");
		dialog.setCancelable(true);

		dialog.setPositiveButton("Rate 5 Stars", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				// NEW_TASK lets a non-activity context start the activity.
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.setData(Uri.parse("market://details?id=" + PACKAGE_NAME));
				runContext.startActivity(i);
				Drip.tracker.trackEvent("Rate Popup", s, "Rate", 1);
				((AlertDialog) dialog).dismiss();
				Settings rateSettings = new Settings("AppRated");
				rateAction = 1;
				// Stores the choice as "1" under AppRated; feedback stores "2".
				rateSettings.WriteSettings(dialogContext, "1");
			}
		});

		dialog.setNeutralButton("Feedback", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.setData(Uri.parse(resources.getString(R.string.mailto_address)));
				i.putExtra(Intent.EXTRA_SUBJECT, "Gadgetfeed " + FULL_PRODUCT_NAME + " Feedback");
				// Create the body of the message
				String message_info = "\n\nDevice info:" + "\nModel: " + android.os.Build.MODEL + ", Product Name: " + android.os.Build.PRODUCT + "\nAndroid Version: " + android.os.Build.VERSION.RELEASE + ", Build: " + android.os.Build.DISPLAY +
				"\n\nApp Version: " + currentVersion;
				i.putExtra(Intent.EXTRA_TEXT, message_info);
				runContext.startActivity(i);
				Drip.tracker.trackEvent("Rate Popup", s, "Feedback", 1);
				((AlertDialog) dialog).dismiss();
				Settings rateSettings = new Settings("AppRated");
				rateAction = 2;
				rateSettings.WriteSettings(dialogContext, "2");
			}
		});

		AlertDialog alert = dialog.create();
		return alert;

	}

	public static boolean testConnectivity(Context context) {
		ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conMgr.getActiveNetworkInfo();
		// False when there is no active network or it is not connected.
		return (info != null && info.isConnected());
	}

	class DownloadTask extends AsyncTask<String, Void, Object> {
		@Override
		protected Void doInBackground(String... args) {

			// Registers only when enabled without an id and unregisters only when disabled with an
			// id; otherwise no push call is made.
			if ((C2DMEnabled) && (C2DMRegistrationId == null))
				registerC2DM();
			else if ((!C2DMEnabled) && (C2DMRegistrationId != null))
				unregisterC2DM();

			scom = new serverCom();
			int flag = setOnline(splash.this, scom, true, false);
			if (flag == INTERNET_CONNECTIVITY_PROBLEM) {
				// Notifies the UI-thread handler, which shows the connection toast and finishes.
				configHandler.sendMessage(configHandler.obtainMessage());
			}
			return (null);
		}

		@Override
		protected void onPostExecute(Object result) {

			// Hides the dialog and cancels the pending runnable so that no dialog appears after
			// loading.
			if (splash.dialog != null) {
				splash.dialog.hide();
			}
			if (splash.handler != null) {
				splash.handler.removeCallbacks(splash.dialogRunner);
			}
			// Proceeds to Drip only when both the config and lead_feed are present and neither is
			// the error text; otherwise it shows the connection toast and finishes.
			if (online_config != null
					&& lead_feed != null
					&& !online_config
							.equalsIgnoreCase("No RSS feed seems to be available in the URL which was entered, please try again.")
					&& !lead_feed
							.equalsIgnoreCase("No RSS feed seems to be available in the URL which was entered, please try again.")) {
				startActivity(new Intent().setClass(getApplicationContext(),
						Drip.class));
				splash.this.finish();
			} else {
				Toast
						.makeText(
								splash.this,
								"Can't connect to our servers. Please make sure you have Internet connection and try again.",
								Toast.LENGTH_LONG).show();
				splash.this.finish();
			}
		}
	}
}
