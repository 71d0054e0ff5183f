/*
 * Hosts the app's main tabbed screen. onCreate restores the rating state and the article-view
 * counter from settings, loads shared fonts, chooses between a configured banner image and an ad
 * view, and runs a timed second splash image. It then builds the tab intents, wires custom tab
 * indicators and shows a welcome or what's-new alert. Much of the state lives in static fields
 * here and in splash, so other screens and the nested ad listener can read and change it without a
 * reference to this activity. Tab clicks go through tab_clickt, which switches tabs through posted
 * runnables; onTabChanged then restyles all four tab backgrounds. onDestroy ends the analytics
 * session, saves the view counter and resets the load flag, so the next onCreate reads the
 * settings again.
 */
package prireto.sony.ericsson.xperia.play;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.admob.android.ads.AdListener;
import com.admob.android.ads.AdView;
import com.admob.android.ads.SimpleAdListener;
import com.facebook.android.Facebook;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.sql.Time;
import java.util.ArrayList;

public class Drip extends TabActivity implements AdListener {

	/**
	 * Static so the fonts are loaded from assets only once per process; onCreate creates each one
	 * only while it is still null.
	 */
	public static Typeface font, fontBold, fontRoundedBold;

	public final static String google_analytics_id = "UA-XXXXXXXX-X";
	/**
	 * Created on the first onCreate and set back to null in onDestroy, so each activity lifetime
	 * gets its own analytics session.
	 */
	public static GoogleAnalyticsTracker tracker;

	public static final String ADD_USER_PHP_URL = "http://newsfeed.example/add-user.php";
	public static final String PHP_URL = "http://newsfeed.example/addview.php";
	public static final String PRODUCT_ID = "24232";

	public static Time t;
	public static Animation splashScr;

	/**
	 * Application context captured in onCreate; the Rate menu item writes its setting through it.
	 */
	public static Context ctx;

	/**
	 * These views are static so PriretoAdListener, a static nested class, can show or hide
	 * banner_place without an activity reference.
	 */
	public static ImageView alter, splash_img;
	public static AdView ad;
	public static RelativeLayout banner_place, pop_bar;

	public static final String APP_ID = "YOUR_FACEBOOK_APP_ID";

	/**
	 * HTML release notes, shown in the What's New alert when splash.isUpgrade is set.
	 */
	public static String priretoNews = "<H1>This Version</H1>"
			+ "<p>"
			+ "* Brand new design"
			+ "<br/>"
			+ "* Improved interface"
			+ "<br/>"
			+ "* Indication for improtant Drips"
			+ "<br/>"
			+ "* Bug fixes</p>"
			+

			"<H1>3.43</H1>"
			+ "<p>"
			+ "* Notifications on trending Drips"
			+ "<br/>"
			+ "* Decreased data consumption"
			+ "<br/>"
			+ "* Faster image loading"
			+ "<br/>"
			+ "* Widget opens Drips in-app"
			+ "<br/>"
			+ "* New icon"
			+ "<br/>"
			+ "* Youtube bug fix"
			+ "<br/>"
			+ "* Exit on ICS bug fix</p>"
			+

			"<H1>3.37</H1>"
			+ "<p>"
			+ "* Faster image loading"
			+ "<br/>"
			+ "* Reduced bandwidth usage"
			+ "<br/>"
			+ "* Force close bug fixes"
			+ "<br/>"
			+ "* Article click indication"
			+ "<br/>"
			+

			"</p><H1>3.34</H1><p>* 'Infinite scrolling' for loading more drips"
			+ "<br/>"
			+ "* Bug fix - Screen rotation lock didn't work on some devices"
			+ "<br/>"
			+ "* Bug fix - Force close/re-open on exit on some devices"
			+ "<br/>"
			+

			"</p><H1>3.32</H1><p>* Standard sharing for articles"
			+ "<br/>"
			+ "* Status bar now visible"
			+ "<br/>"
			+ "* Zoom bug fixed"
			+ "</p>"
			+

			"<H1>3.30</H1><p>* Landscape support"
			+ "<br/>"
			+ "* Indication of author and source in articles"
			+ "<br/>"
			+ "* Date bug fix"
			+ "<br/>"
			+ "* Minor interface improvements"
			+ "</p>"
			+

			"<H1>3.28</H1><p>* New 'Highlights' tab"
			+ "<br/>"
			+ "* SD Card - App can now be moved to SD. NOTICE: Due to Android limitations, the widget doesn't work when the app is installed on SD card."
			+ "<br/>" + "* Bug fixes" + "</p>";

	/**
	 * HOME to SYNC serve both as tab indices in tab_host and as the Integer tags set on each tab
	 * view, so their order must match the order in which entries are added to tabs.
	 */
	public final static int HOME = 0, POPULAR = 1, DEALS = 2, SYNC = 3,
			TAB_BORDER = 4;
	/**
	 * Only the first tab_num entries of tabs become real tabs; the tab loop in onCreate and the
	 * landscape width division both use this value.
	 */
	public int tab_num = 4;
	public static TabHost tab_host;

	/**
	 * Name and intent for each tab; the names become tab tags, so setCurrentTabByTag("Categories")
	 * and setCurrentTabByTag("Home") depend on them.
	 */
	public static ArrayList<NameIntentPair> tabs;
	public static ArrayList<String> down;
	/**
	 * Shared loading dialog, kept static so a new one can replace the old and onPause can dismiss
	 * it.
	 */
	public static ProgressDialog dialog;

	public static serverCom scom = new serverCom();

	/**
	 * Installed on each tab view in place of the default click handling, so a switch can be
	 * delayed or deferred.
	 */
	View.OnClickListener tab_clickt = new View.OnClickListener() {
		public void onClick(final View v) {
			v.setPressed(true);
			v.setSelected(true);
			v.setFocusable(true);
			// Switches only when the clicked view's tag differs from the current tab view's tag;
			// tapping the open tab only sets the pressed and selected state above.
			if ((Integer) tab_host.getCurrentTabView().getTag() != (Integer) v
					.getTag()) {
				// popular tab clicked: show a progress dialog while it loads
				if (((Integer) v.getTag()).intValue() == POPULAR) {
					// Any earlier dialog is dismissed first, so only one loading dialog is on
					// screen.
					if (dialog != null)
						dialog.dismiss();

					dialog = ProgressDialog.show(Drip.this, "",
							"Loading. Please wait...", true);

					Handler handler = new Handler();

					// The popular tab is opened after 500 ms, which gives the dialog time to
					// appear before that tab's activity starts.
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							tab_host.setCurrentTab(POPULAR);

						}
					}, 500);
				} else {
					Handler handler = new Handler();
					// Posting instead of switching inline lets the click handling finish before
					// the tab's activity is started.
					handler.post(new Runnable() {

						@Override
						public void run() {
							tab_host.setCurrentTab((Integer) v.getTag());

						}
					});
				}

			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (font == null)
			font = Typeface.createFromAsset(getApplicationContext().getAssets(),
					"arial.ttf");
		if (fontBold == null)
			fontBold = Typeface.createFromAsset(getApplicationContext()
					.getAssets(), "arialbd.ttf");

		if (fontRoundedBold == null)
			fontRoundedBold = Typeface.createFromAsset(getApplicationContext()
					.getAssets(), "arlrdbd.ttf");

		// Reads the saved rating choice and view counter only while rateFilesLoaded is 0, which
		// holds before the first onCreate or after onDestroy resets it; otherwise a recreated
		// activity keeps the values already in memory.
		if (splash.rateFilesLoaded == 0) {
			Settings rateSettings = new Settings("AppRated");
			String rateValue = rateSettings.ReadSettings(this);
			try {
				// A missing or non-numeric AppRated value falls back to 99, which differs from the
				// 1 that the Rate menu item writes.
				splash.rateAction = Integer.parseInt(rateValue);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				splash.rateAction = 99;
			}

			// The counter is read from settings only while the in-memory count is still 0, so
			// views already counted in this process are not overwritten.
			if (splash.articlesViewed == 0) {
				Settings articleViewsSettings = new Settings(
						"ArticlesViewsCounter");
				String viewsValue = articleViewsSettings
						.ReadSettings(this);
				try {
					splash.articlesViewed = Integer.parseInt(viewsValue);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					splash.articlesViewed = 0;
				}
			}
		}

		// Marks both files as loaded, so later onCreate calls skip the reads until onDestroy
		// resets this to 0.
		splash.rateFilesLoaded = 2;

		// The window feature must be requested before setContentView, otherwise the platform
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.tabs);

		// set the pop bar
		pop_bar = (RelativeLayout) findViewById(R.id.popular_bar);

		// set the banner
		if (splash.no_banner_atall) {
			// With no_banner_atall set, the banner views are only looked up; none is removed and
			// no ad listener is attached.
			banner_place = (RelativeLayout) findViewById(R.id.BannerPlace);
			alter = (ImageView) findViewById(R.id.Alternate);
			ad = (AdView) findViewById(R.id.ad);

		} else {
			banner_place = (RelativeLayout) findViewById(R.id.BannerPlace);
			alter = (ImageView) findViewById(R.id.Alternate);
			ad = (AdView) findViewById(R.id.ad);

		// A downloaded banner bitmap takes precedence over ads: the ad view is removed and the
		// image opens the configured link when tapped. Otherwise the ad view gets a
		// PriretoAdListener and the image is removed.
		if (splash.bMap != null) {
		
				banner_place.removeView(ad);
				alter = (ImageView) findViewById(R.id.Alternate);
				alter.setImageBitmap(splash.bMap);
				alter.setOnClickListener(home_banner_clickt);
				banner_place.setVisibility(View.VISIBLE);
			} else {
				ad.setAdListener(new PriretoAdListener());
				banner_place.removeView(alter);
			}
		}

		// set second opening splash screen
		splashScr = new ScaleAnimation(1.0f, 1.0f, 1.0f, 1.0f,
				getWindowManager().getDefaultDisplay().getWidth () / 2,
				getWindowManager().getDefaultDisplay().getHeight() / 2);
		// The animation scales from 1 to 1, so nothing visibly moves; it works only as a timer
		// whose end, through splasht2, hides the splash image and shows the footer again.
		splashScr.setAnimationListener(splasht2);

		splash_img = (ImageView) findViewById(R.id.SplashImg);

		// second splash screen, hidden when its animation ends
		if (splash.sMap != null) {

			// The delay is read from the string stored under the key "Prireto"; "bob" is the
			// default when nothing is stored, and in that case no duration is set here.
			SharedPreferences prefs = getSharedPreferences("Prireto",
					Context.MODE_PRIVATE);
			String splash_delay = prefs.getString("Prireto", "bob");
			if (!splash_delay.equalsIgnoreCase("bob")) {
				// 21 is the length of "<SECOND_SPLASH_DELAY>", so the substring starts right after
				// the opening tag. For "<SECOND_SPLASH_DELAY> 3 </SECOND_SPLASH_DELAY>" the
				// trimmed text is "3" and the duration becomes 3000 ms.
				int delayStart = splash_delay.indexOf("<SECOND_SPLASH_DELAY>");
				int delayEnd = splash_delay.indexOf("</SECOND_SPLASH_DELAY>");
				String splash_delay2 = "";
				if (delayStart >= 0 && delayEnd >= delayStart + 21)
					splash_delay2 = splash_delay.substring(delayStart + 21,
							delayEnd).trim();
				int delaySeconds = -1;
				if (splash_delay2.length() > 0) {
					try {
						delaySeconds = Integer.parseInt(splash_delay2);
					} catch (NumberFormatException e) {
						delaySeconds = -1;
					}
				}
				// A missing tag, an empty value, a non-numeric value or a negative number all fall
				// to the 6000 ms default; 0 is accepted and gives a zero-length animation.
				if (delaySeconds >= 0) {
					splashScr.setDuration(1000L * delaySeconds);
				} else
					splashScr.setDuration(6000);
			}
			// The splash bitmap becomes the image background, and the footer stays hidden until
			// the animation ends.
			splash_img.setBackgroundDrawable(splash.sMap);
			// footer is shown again when the splash animation ends
			((LinearLayout) (findViewById(R.id.mainFooter)))
					.setVisibility(View.GONE);
			splash_img.setAnimation(splashScr);
		} else
			// no second splash screen
			splash_img.setVisibility(View.GONE);

		// Google Analytics
		if (tracker == null) {
			// 10 is the dispatch period in seconds for the tracker's session; a session is started
			// only while no tracker exists.
			tracker = GoogleAnalyticsTracker.getInstance();
			tracker.startNewSession(google_analytics_id, 10, this);
		}

		ctx = getApplicationContext();

		// Stores a Facebook client in Face's static field, where the sync tab's activity can reach
		// it.
		Face.facebook = new Facebook(APP_ID);

		down = new ArrayList<String>();
		// set the tab's activities
		tabs = new ArrayList<NameIntentPair>(tab_num);

		// Entries are added in index order HOME, POPULAR, DEALS, SYNC, followed by three more that
		// the tab loop below does not reach while tab_num is 4.
		tabs.add(new NameIntentPair("Home", new Intent().setClass(
				getApplicationContext(), Lead.class).putExtra("site_name",
				splash.late_site_name)));	
		
	// On a first run the second tab shows the all-time top feed as category 2 and is the tab
	// opened at start; otherwise it shows the weekly feed as category 0.
	if (!splash.firstRun)
			tabs.add(new NameIntentPair("Categories", new Intent().setClass(
					getApplicationContext(), Categories.class).putExtra(
					"site_name", "http://newsfeed.example/sony_ericsson/xperia_play/rss.xml?linkto=source&content=full&posts="
							+ splash.pop_feed_item + "&atts=true&sortby=popular&period=weekly")
					.putExtra("category", 0)));
		else {
			Intent i = new Intent().setClass(getApplicationContext(), Categories.class);
			i.putExtra("site_name", "http://newsfeed.example/sony_ericsson/xperia_play/rss.xml?linkto=source&content=full&posts="
					+ splash.pop_feed_item + "&atts=true&sortby=popular&period=top");
			i.putExtra("category", 2);
			tabs.add(new NameIntentPair("Categories", i));
		}
		
		tabs.add(new NameIntentPair("Deals", new Intent().setClass(
				getApplicationContext(), Deals.class).putExtra(
				"site_name", "http://pipes.yahoo.com/pipes/pipe.run?_id=f324ee09387ec2aac1d35b172e73eef3&_render=rss")));

		tabs.add(new NameIntentPair("Get in sync", new Intent().setClass(
				getApplicationContext(), Face.class)));
		
		tabs.add(new NameIntentPair("Weekly", new Intent().setClass(
				getApplicationContext(), Categories.class).putExtra(
				"site_name", "http://newsfeed.example/sony_ericsson/xperia_play/rss.xml?linkto=source&content=full&posts="
						+ splash.pop_feed_item + "&atts=true&sortby=popular&period=weekly")
				.putExtra("category", 0)));		
		tabs.add(new NameIntentPair("Monthly", new Intent().setClass(
				getApplicationContext(), Categories.class).putExtra(
				"site_name", "http://newsfeed.example/sony_ericsson/xperia_play/rss.xml?linkto=source&content=full&posts="
						+ splash.pop_feed_item + "&atts=true&sortby=popular&period=monthly")
				.putExtra("category", 1)));
		
		Intent i = new Intent().setClass(getApplicationContext(), Categories.class);
		i.putExtra("site_name", "http://newsfeed.example/sony_ericsson/xperia_play/rss.xml?linkto=source&content=full&posts="
				+ splash.pop_feed_item + "&atts=true&sortby=popular&period=top");
		i.putExtra("category", 2);
		tabs.add(new NameIntentPair("Highlights", i));
		
		tab_host = getTabHost();
		// Stretches the tab bar to the full display width; onConfigurationChanged repeats this
		// after a configuration change.
		tab_host.getTabWidget().getLayoutParams().width = getWindowManager()
				.getDefaultDisplay().getWidth();
		// set tabs layout
		LayoutInflater inflate = LayoutInflater.from(this);
		View indicator = null;

		// For each of the first tab_num entries, inflates a custom indicator and adds the tab. It
		// then tags the tab's view with its index, which tab_clickt compares, and replaces the
		// view's click handler.
		for (int i1 = 0; i1 < tab_num; i1++) {
			switch (i1) {
			case HOME:
				indicator = inflate.inflate(R.layout.latest_tab, null);
				break;
			case POPULAR:
				indicator = inflate.inflate(R.layout.pop_tab, null);
				break;
			case DEALS:
				indicator = inflate.inflate(R.layout.deals_tab, null);
				break;
			case SYNC:
				indicator = inflate.inflate(R.layout.face_tab, null);
				break;

			}

			TabSpec tabSpec = tab_host
					.newTabSpec(tabs.get(i1).getName())
					.setIndicator(indicator).setContent(tabs.get(i1).getIntent());

			tab_host.addTab(tabSpec);

			tab_host.getTabWidget().getChildTabViewAt(i1).setTag(i1);

			tab_host.getTabWidget().getChildTabViewAt(i1)
					.setOnClickListener(tab_clickt);
			// change size of tab in landscape mode
			Configuration conf = getResources().getConfiguration();
			// The orientation is read on every pass and stored in splash. In landscape each tab is
			// given scrH / tab_num pixels, for example 800 / 4 = 200.
			splash.orientation = conf.orientation;
			if (splash.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				tab_host.getTabWidget().getChildTabViewAt(i1).getLayoutParams().width = splash.scrH
						/ tab_num;
			}
		}

		// On each change the selected tab gets the pressed background and the others their regular
		// ones. The tab left of the selection uses a shadow_right variant and the tab right of it
		// a shadow_left variant; with DEALS selected, POPULAR gets shadow_right and SYNC gets
		// shadow_left.
		tab_host.setOnTabChangedListener(new OnTabChangeListener() {
			public void onTabChanged(String tabId) {
				int index = tab_host.getCurrentTab();

				switch (index) {
				case HOME:
					tab_host.getTabWidget()
							.getChildTabViewAt(HOME)
							.setBackgroundDrawable(
									getResources().getDrawable(
											R.drawable.general_tab_pressed));

					tab_host.getTabWidget()
							.getChildTabViewAt(POPULAR)
							.setBackgroundDrawable(
									getResources()
											.getDrawable(
													R.drawable.general_tab2_reg_shadow_left));
					tab_host.getTabWidget()
							.getChildTabViewAt(DEALS)
							.setBackgroundDrawable(
									getResources().getDrawable(
											R.drawable.general_tab3_reg));

					tab_host.getTabWidget().getChildTabViewAt(SYNC)
							.setBackgroundDrawable(
									getResources().getDrawable(
											R.drawable.general_tab4_reg));

					break;
				case POPULAR:
					tab_host.getTabWidget()
							.getChildTabViewAt(HOME)
							.setBackgroundDrawable(
									getResources()
											.getDrawable(
													R.drawable.general_tab1_reg_shadow_right));
					tab_host.getTabWidget()
							.getChildTabViewAt(POPULAR)
							.setBackgroundDrawable(
									getResources().getDrawable(
											R.drawable.general_tab_pressed));

					tab_host.getTabWidget()
							.getChildTabViewAt(DEALS)
							.setBackgroundDrawable(
									getResources()
											.getDrawable(
													R.drawable.general_tab3_reg_shadow_left));

					tab_host.getTabWidget().getChildTabViewAt(SYNC)
							.setBackgroundDrawable(
									getResources().getDrawable(
											R.drawable.general_tab4_reg));

					break;
				case DEALS:
					tab_host.getTabWidget()
							.getChildTabViewAt(HOME)
							.setBackgroundDrawable(
									getResources().getDrawable(
											R.drawable.general_tab1_reg));
					tab_host.getTabWidget()
							.getChildTabViewAt(POPULAR)
							.setBackgroundDrawable(
									getResources()
											.getDrawable(
													R.drawable.general_tab2_reg_shadow_right));

					tab_host.getTabWidget()
							.getChildTabViewAt(DEALS)
							.setBackgroundDrawable(
									getResources().getDrawable(
											R.drawable.general_tab_pressed));

					tab_host.getTabWidget()
							.getChildTabViewAt(SYNC)
							.setBackgroundDrawable(
									getResources()
											.getDrawable(
													R.drawable.general_tab4_reg_shadow_left));

					break;
				case SYNC:
					tab_host.getTabWidget()
							.getChildTabViewAt(HOME)
							.setBackgroundDrawable(
									getResources().getDrawable(
											R.drawable.general_tab1_reg));
					tab_host.getTabWidget()
							.getChildTabViewAt(POPULAR)
							.setBackgroundDrawable(
									getResources().getDrawable(
											R.drawable.general_tab2_reg));

					tab_host.getTabWidget()
							.getChildTabViewAt(DEALS)
							.setBackgroundDrawable(
									getResources()
											.getDrawable(
													R.drawable.general_tab3_reg_shadow_right));

					tab_host.getTabWidget().getChildTabViewAt(SYNC)
							.setBackgroundDrawable(
									getResources().getDrawable(
											R.drawable.general_tab_pressed));

					break;

				default:
					break;
				}
			}
		});

		// Shown while the first tab loads; the static field lets tab_clickt replace it and onPause
		// dismiss it.
		Drip.dialog = ProgressDialog.show(this, "", "Loading. Please wait...",
				true);

		// These tags must match the names given to the tab entries above.
		if (splash.firstRun)
			tab_host.setCurrentTabByTag("Categories");
		else
			tab_host.setCurrentTabByTag("Home");
		
		// Check if it's needed to show a notice dialog
		if (splash.firstRun) {
			// Records the install time in seconds since the epoch as custom variable 2, then the
			// version as variable 1. Clearing firstRun stops the alert from showing again when the
			// activity is recreated.
			Alerts.showAlert("Welcome!", splash.popupText, this);
			String installTime = String.valueOf(System.currentTimeMillis() / 1000L);
			tracker.setCustomVar(2, "FirstRun", installTime, 1);
			addVersionCustomVar();
			splash.firstRun = false;
		} else if (splash.isUpgrade) {
			// On an upgrade, shows the release notes from priretoNews and refreshes the version
			// variable.
			Alerts.showAlert("What's New", priretoNews, this);
			addVersionCustomVar();
			splash.isUpgrade = false;
		}

		// footer and tab titles
		TextView footerProductName = (TextView) findViewById(R.id.footerProductName);
		footerProductName.setText("Sony Ericsson Xperia Play");
		footerProductName.setTypeface(fontRoundedBold);
		footerProductName.setSelected(true);

		TextView iclatestText = (TextView) findViewById(R.id.iclatestText);
		iclatestText.setTypeface(fontRoundedBold);

		TextView icpopularText = (TextView) findViewById(R.id.icpopularText);
		icpopularText.setTypeface(fontRoundedBold);

		TextView icdealsText = (TextView) findViewById(R.id.icdealsText);
		icdealsText.setTypeface(fontRoundedBold);
		
		TextView icsyncText = (TextView) findViewById(R.id.icsyncText);
		icsyncText.setTypeface(fontRoundedBold);
		
		TextView weekly = (TextView) findViewById(R.id.weekly);
		weekly.setTypeface(fontRoundedBold);
		
		TextView monthly = (TextView) findViewById(R.id.monthly);
		monthly.setTypeface(fontRoundedBold);
		
		TextView highlights = (TextView) findViewById(R.id.highlights);
		highlights.setTypeface(fontRoundedBold);
	}

	/**
	 * Sets analytics custom variable 1 to the installed version name.
	 */
	void addVersionCustomVar() {
		tracker.setCustomVar(1, "Version", getAppVersion(), 1);
	}

	/**
	 * Returns the package's versionName, or "Error" when the lookup throws.
	 */
	String getAppVersion() {
		PackageManager pm = Drip.this.getPackageManager();
		String currentVersionName = "Error";
		try {
			PackageInfo pi = pm.getPackageInfo(Drip.this.getPackageName(),
					PackageManager.GET_META_DATA);
			currentVersionName = pi.versionName;
		} catch (Exception e) {
		}
		return currentVersionName;
	}

	// keep the tab bar as wide as the screen
	public void onConfigurationChanged(Configuration newConfig) {
		// Records the new orientation and refreshes only the tab bar width; the per-tab landscape
		// widths set in onCreate are not recalculated here.
		super.onConfigurationChanged(newConfig);

		splash.orientation = newConfig.orientation;

		tab_host.getTabWidget().getLayoutParams().width = getWindowManager()
				.getDefaultDisplay().getWidth();
	}

	/**
	 * Opens the banner's target in the About screen. The URL is the text between <BANNER_LINK_TO>
	 * and its closing tag in splash.online_config; 16 is the length of the opening tag.
	 */
	View.OnClickListener home_banner_clickt = new View.OnClickListener() {
		public void onClick(View v) {
			String site_name = "";
			site_name = splash.online_config
					.substring(
							splash.online_config.indexOf("<BANNER_LINK_TO>") + 16,
							splash.online_config
									.indexOf("</BANNER_LINK_TO>"));
			startActivity(new Intent().setClass(getApplicationContext(),
					About.class).putExtra("site_name", site_name));

		}

	};

	// split strings to array.
	public String[] splitter(String item, String spliter) {
		// String.split treats spliter as a regular expression, so characters such as "." or "|"
		// need escaping; trailing empty strings are dropped from the result.
		String[] split1 = item.split(spliter);

		return split1;
	}

	/**
	 * Ends the second splash: hides the image and restores the footer that onCreate hid.
	 */
	Animation.AnimationListener splasht2 = new Animation.AnimationListener() {
		@Override
		public void onAnimationEnd(Animation animation) {
			splash_img.setVisibility(View.GONE);
			((LinearLayout) (findViewById(R.id.mainFooter)))
					.setVisibility(View.VISIBLE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	};

	// Admob listener
	public static class PriretoAdListener extends SimpleAdListener {
		/**
		 * Static nested class, so it reaches the activity only through static fields; each
		 * callback shows or hides banner_place and records in splash whether an ad is showing.
		 */
		@Override
		public void onFailedToReceiveAd(AdView adView) {
			Log.i("AdMobSDK", "NOT Recieved ad");
			super.onFailedToReceiveAd(adView);
			banner_place.setVisibility(View.GONE);
			// A failed first ad also sets no_banner_atall, so later onCreate calls attach no
			// listener; a failed refresh below only hides the banner.
			splash.is_admob = false;
			splash.no_banner_atall = true;
		}

		@Override
		public void onFailedToReceiveRefreshedAd(AdView adView) {
			Log.i("AdMobSDK", "NOT Recieved refresh");
			super.onFailedToReceiveRefreshedAd(adView);
			banner_place.setVisibility(View.GONE);
			splash.is_admob = false;
		}

		@Override
		public void onReceiveAd(AdView adView) {
			Log.i("AdMobSDK", "Recieved ad");
			super.onReceiveAd(adView);
			banner_place.setVisibility(View.VISIBLE);
			splash.is_admob = true;
		}

		@Override
		public void onReceiveRefreshedAd(AdView adView) {
			Log.i("AdMobSDK", "Recieved refresh");
			super.onReceiveRefreshedAd(adView);
			banner_place.setVisibility(View.VISIBLE);
			splash.is_admob = true;
		}
	}

	/**
	 * The activity's own AdListener callbacks do nothing; the ad view in onCreate is given a
	 * PriretoAdListener instead.
	 */
	@Override
	public void onFailedToReceiveAd(AdView arg0) {

	}

	@Override
	public void onFailedToReceiveRefreshedAd(AdView arg0) {

	}

	@Override
	public void onReceiveAd(AdView arg0) {
	}

	@Override
	public void onReceiveRefreshedAd(AdView arg0) {

	}

	@Override
	public void onStop() {

		super.onStop();

	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		if (tracker != null) {
			// Sends queued hits before stopping the session, and sets the tracker to null so the
			// next onCreate starts a new session.
			tracker.dispatch();
			tracker.stopSession();
			tracker = null;
		}

		// Clears both flags so neither alert appears again in a later onCreate in this process.
		splash.firstRun = false;
		splash.isUpgrade = false;
		
		Settings articleViewsSettings = new Settings(
				"ArticlesViewsCounter");
		// Saves the in-memory view counter, then resets rateFilesLoaded so the next onCreate reads
		// both values back from settings.
		articleViewsSettings.WriteSettings(this,
				splash.articlesViewed.toString());
		splash.rateFilesLoaded = 0;
	}

	@Override
	public void onStart() {

		super.onStart();
	}

	@Override
	public void onRestart() {

		super.onRestart();

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();

		// Dismisses the shared loading dialog when the activity leaves the foreground.
		if (dialog != null) {
			dialog.dismiss();
		}

	}

	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.options_menu, menu);
		MenuItem notification = menu.findItem(R.id.Notification);

		// The title names the action the next tap will take, based on the current notification
		// flag.
		if (splash.C2DMEnabled)
			notification.setTitle("Disable Notifications");
		else
			notification.setTitle("Enable Notifications");

		return true;
	}

	public boolean onOptionsItemSelected(final MenuItem item) {
		// A generic Open event is tracked for every item, before any item-specific event.
		tracker.trackEvent("Menu", "Open", "Sony Ericsson Xperia Play", 1);
		switch (item.getItemId()) {

		case R.id.About:

			startActivity(new Intent().setClass(getApplicationContext(),
					About.class).putExtra("site_name",
					"http://newsfeed.example/mobile-apps/about-us.html"));
			tracker.trackEvent("Menu", "About-us", "Sony Ericsson Xperia Play", 1);
			break;
		case R.id.Contacts:

			// Google Analytics
			tracker.trackEvent("Menu", "Contact-us", "Sony Ericsson Xperia Play", 1);
			Intent i = new Intent(Intent.ACTION_VIEW);
			// The contact mail goes to the address in the mailto_address string resource, with the
			// device model, Android release and app version appended to the body.
			i.setData(Uri.parse(getResources().getString(R.string.mailto_address)));
			i.putExtra(Intent.EXTRA_SUBJECT, "Prireto Sony Ericsson Xperia Play");

			String message_info;
			message_info = "\n\n" + "Device info:" + "\n" + "Model: "
					+ Build.MODEL + ", Product Name: " + Build.PRODUCT + "\n"
					+ "Android Version: " + Build.VERSION.RELEASE + ", Build: "
					+ Build.DISPLAY + "\n" + "\n" + "App Version: "
					+ getAppVersion();
			i.putExtra(Intent.EXTRA_TEXT, message_info);
			startActivity(i);
			break;
		case R.id.Visit:
			tracker.trackEvent("Menu", "Visit-Prireto", "Sony Ericsson Xperia Play", 1);
			Intent visit_intent = new Intent(Intent.ACTION_VIEW);
			visit_intent.setData(Uri
					.parse("http://newsfeed.example/?utm_source=Visit-Us&utm_medium=Android-Apps"));
			startActivity(visit_intent);
			break;
		case R.id.Rate:
			// Google Analytics
			tracker.trackEvent("Menu", "Rate", "Sony Ericsson Xperia Play", 1);

			Intent rate_intent = new Intent(Intent.ACTION_VIEW);
			rate_intent.setData(Uri
					.parse("market://details?id=prireto.sony.ericsson.xperia.play"));
			startActivity(rate_intent);
			
			// Writes "1" to AppRated and sets rateAction to match; onCreate parses this value on a
			// later start.
			Settings rateSettings = new Settings(
					"AppRated");
			splash.rateAction = 1;
			rateSettings.WriteSettings(ctx, "1");
			break;



		case R.id.Notification:
			// Toggles the flag and updates the title, saves the flag as "1" or "0", then registers
			// or unregisters in the background.
			splash.C2DMEnabled = !splash.C2DMEnabled;

			if (splash.C2DMEnabled) {
				item.setTitle("Disable Notifications");
				tracker.trackEvent("Menu", "Notifications-Enable",
						"Sony Ericsson Xperia Play", 1);
			} else {
				item.setTitle("Enable Notifications");
				tracker.trackEvent("Menu", "Notifications-Disable",
						"Sony Ericsson Xperia Play", 1);
			}

			// Save the settings in a file.
			Settings C2DMEnabledSettings = new Settings("C2DMEnabled");
			C2DMEnabledSettings.WriteSettings(this,
					(splash.C2DMEnabled ? "1" : "0"));
			new C2DMRegistrationTask().execute(splash.C2DMEnabled);

			break;
		
		}
		// Returns false for every item, including the ones handled above.
		return false;
	}

	/**
	 * Shares a fixed promotional text through the system chooser and tracks the event with the
	 * app's visit count in the label.
	 */
	public void onClickShareApp(View v) {
		tracker.trackEvent("Share-Footer", "Sony Ericsson Xperia Play", "Visits:"
				+ splash.appCounter.toString(), 1);

		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		String shareBody = "Prireto keeps me updated on my Android: rumors, apps, games, firmware updates and more! "
				+ "Get it at: \n"
				+ "https://play.google.com/store/apps/details?id=com.prireto.android.updates&referrer=utm_source%3DApp%26utm_medium%3DSharing%26utm_campaign%3DS";

		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
		sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
				"Check out this great app!");
		startActivity(Intent.createChooser(sharingIntent, "Share this app via:"));
	}

	/**
	 * Runs the C2DM call off the UI thread: params[0] true registers and false unregisters; the
	 * result is not used.
	 */
	private class C2DMRegistrationTask extends
			AsyncTask<Boolean, Void, Object> {
		@Override
		protected Boolean doInBackground(final Boolean... params) {
			if (params[0])
				registerC2DM();
			else
				unregisterC2DM();
			return true;
		}

		@Override
		protected void onPostExecute(Object result) {
		}
	}

	/**
	 * Requests C2DM registration. The "app" extra carries a broadcast PendingIntent that
	 * identifies this package, and "sender" names the account allowed to send pushes.
	 */
	private void registerC2DM() {
		Intent registrationIntent = new Intent(
				"com.google.android.c2dm.intent.REGISTER");
		registrationIntent.putExtra("app", PendingIntent.getBroadcast(this, 0,
				new Intent(), 0));
		registrationIntent.putExtra("sender", splash.emailOfSender);
		startService(registrationIntent);
	}

	/**
	 * Unregistering needs only the identifying PendingIntent, with no sender.
	 */
	private void unregisterC2DM() {
		Intent unregIntent = new Intent(
				"com.google.android.c2dm.intent.UNREGISTER");
		unregIntent.putExtra("app", PendingIntent.getBroadcast(this, 0,
				new Intent(), 0));
		startService(unregIntent);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		// Consumes the back key and asks for confirmation instead of closing. OK finishes the
		// activity and moves its task to the back; Cancel leaves everything as it is.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ret = true;
			AlertDialog.Builder dialog = new AlertDialog.Builder(this).setIcon(
					android.R.drawable.ic_dialog_alert).setTitle("Exit").setMessage(
					"Are you sure you want to leave?").setNegativeButton(
					android.R.string.cancel, null).setPositiveButton(
					android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Drip.this.finish();
							Drip.this.moveTaskToBack(true);
						}
					});
			dialog.show();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}
}
