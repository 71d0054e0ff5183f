/*
 * Shows one post from a content provider in a WebView. The intent supplies the URI, a row position
 * and an origin code; onCreate and onResume query that URI, move the shared cursor `c` to
 * `position`, copy the row's columns into fields with fetchContentValues, and updateWebview turns
 * those fields into an HTML page. Prev/Next move the same cursor and re-render, and `position` is
 * saved and restored so a recreated activity reopens the same row. Each post shown also cancels
 * its notification and is tracked. On Back from a widget, sampler or notification, the activity
 * returns to the list and records the installed version name in a private file.
 */
package prireto.sony.ericsson.xperia.play;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.admob.android.ads.AdView;
import com.admob.android.ads.SimpleAdListener;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Home extends Activity {

	/**
	 * Cursor over every row of myUri; its position is the post on screen. onResume replaces it
	 * after closing the old one, and onDestroy closes it.
	 */
	private Cursor c;
	public WebView webView;
	public serverCom scom = new serverCom();
	private String post_id;
	private String item;
	private String data_encoded;
	private String desc;
	private String link;
	private String fileName;
	private String post_link;
	/**
	 * Read from the "flag" column; updateWebview maps 1 to orange, 2 to green and any other value
	 * to grey.
	 */
	private int flag;
	private String thumb_url;
	public Button android_share_btn;
	private String post_credit;
	private String post_date;
	private Uri myUri;
	/**
	 * One of the ORIGIN_* codes from the "origin" extra, defaulting to ORIGIN_LIST (0); it decides
	 * whether the shared setup in onCreate runs and what Back does.
	 */
	private int origin;
	/**
	 * Row index into the cursor, defaulting to 0; kept in step with the cursor on Prev/Next and
	 * saved across recreation.
	 */
	private int position;
	public ImageView LeadAlter;
	private static GoogleAnalyticsTracker tracker;

	Button prevButton;
	Button nextButton;
	
	public static LoginButton mLoginButton;
	public static  ImageView fb_share;

	public static final int ORIGIN_LIST = 0;
	public static final int ORIGIN_SAMPLER = 1;
	public static final int ORIGIN_WIDGET = 2;
	public static final int ORIGIN_NOTIFICATION = 3;

	public static LinearLayout main_home;
	
	public static RelativeLayout home_banner_place;
	public static AdView home_ad;

	View.OnClickListener home_banner_clickt = new View.OnClickListener()  {
	       
		@Override
		public void onClick(View v) {
			// Takes the text between the two tags in the online config, where 16 is the length of
			// "<BANNER_LINK_TO>". For a config of "<BANNER_LINK_TO>abc</BANNER_LINK_TO>" the start
			// is 0+16=16 and the end is 19, which gives "abc".
			String banner_link_to = splash.online_config.substring(
					splash.online_config.indexOf("<BANNER_LINK_TO>") + 16, 
					splash.online_config.indexOf("</BANNER_LINK_TO>"));
			Home.this.startActivity(
					new Intent()
					.setClass(getApplicationContext(), About.class)
					.putExtra("site_name", banner_link_to));

		}

	};	
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The analytics session is started only when Drip has none yet, so this activity and Drip
		// share one tracker.
		if(Drip.tracker==null)
		{
			Drip.tracker = GoogleAnalyticsTracker.getInstance();			
			Drip.tracker.startNewSession("UA-XXXXXXXX-X", 10, this);
		}
		tracker = Drip.tracker;		

        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.home);
		
		// The same asset font is applied to the title label, the share label and both navigation
		// buttons.
		Typeface font = Typeface.createFromAsset(getAssets(), "arlrdbd.ttf");
		TextView txt = (TextView) findViewById(R.id.site_pointer);
		txt.setTypeface(font);
		
		txt = (TextView) findViewById(R.id.android_share);
		txt.setTypeface(font);
		
		txt = (TextView) findViewById(R.id.prev_button);
		txt.setTypeface(font);
		
		txt = (TextView) findViewById(R.id.next_button);
		txt.setTypeface(font);

		Intent myIntent = getIntent();
		position = myIntent.getIntExtra("position", 0);
		origin = myIntent.getIntExtra("origin", 0);
		myUri = myIntent.getData();
		
		// If user came from a notification, check if the ID
		// actually exists in the DB. If not, go to the list.
		if(origin == ORIGIN_NOTIFICATION)
		{
			String articleId = myIntent.getStringExtra("id");
			// Counts the rows whose post_id equals the id from the intent. With none, the list is
			// opened and finish() is called, but onCreate still runs to its end because finish()
			// does not return early.
			Cursor d = getContentResolver()
					.query(myUri, new String[] { "_id" }, //
							"post_id = " + articleId, null, null); //
			if(d.getCount() == 0)
			{
				Intent listIntent = (new Intent()).setClass(this,
						Drip.class);
				startActivity(listIntent);
				finish();
			}
			d.close();
		}
		
		// Coming from home screen or another screen,
		// avoid initialization if the activity is
		// already present.
		if(origin!= ORIGIN_LIST|| splash.online_config==null)
		{
			// Runs when the activity is opened from anywhere but the list, or when the online
			// config is not loaded yet.
			splash.setEnvironment(this,true);	
			splash.setOnline(this, scom, false, true);
			
			// The stored counter is read only while the in-memory count is zero; a value that is
			// not a number falls back to 0. The count then goes up by one each time this branch
			// runs.
			if(splash.articlesViewed==0)
			{
				Settings ArticlesViewsCounter = new Settings("ArticlesViewsCounter");
				String u = ArticlesViewsCounter.ReadSettings(this);
				try {
					splash.articlesViewed = Integer.parseInt(u);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					splash.articlesViewed = 0;
				}
			}
			splash.articlesViewed++;
	
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay();

			// Set screen sizes

			splash.orientation = display.getOrientation();
			// For orientation value 2, width and height are swapped into scrH and scrW; value 1
			// and every other value store them unchanged.
			switch (splash.orientation) {
			case 2:

				splash.scrH = display.getWidth();
				splash.scrW = display.getHeight();


				break;
			case 1:
				splash.scrW = display.getWidth();
				splash.scrH = display.getHeight();
				break;
			default:
				splash.scrW = display.getWidth();
				splash.scrH = display.getHeight();
			}
		}

		// Rows are sorted by _id ascending, and position indexes into that order. onResume queries
		// again with no sort order and the same position.
		c = getContentResolver()
		.query(
				myUri, 
				null, 
				null, 
				null, 
				"_id ASC ");
		
		// If position is outside the result, no row is read and the content fields stay null.
		if(c.moveToPosition(position))
		{
			fetchContentValues();
		}

		// Delete notification
		removeNotification(post_id);	
		

		// If tracking throws, the app's launch intent is started with CLEAR_TOP and this activity
		// finishes; the return skips the view task, WebView and banner setup.
		try{

			tracker.trackPageView("/Sony Ericsson Xperia Play/Posts/"+item);

			if(origin==ORIGIN_WIDGET)
			{
				tracker.trackEvent("Widget", "Post Click", "Sony Ericsson Xperia Play", 1);
			}
			else if(origin==ORIGIN_NOTIFICATION)
			{
				tracker.trackEvent("Notification", "Notification Click", "Sony Ericsson Xperia Play", 1);
			}

		} catch (Exception e) {
			/**
			 * Something went wrong 
			 */
			Intent i = getBaseContext().getPackageManager()
					.getLaunchIntentForPackage( getBaseContext().getPackageName() );
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
			return;
		}

		// Reports the view in the background, so the network call is kept off the UI thread.
		new AddViewTask().execute(post_id);


		webView = (WebView) findViewById(R.id.webview1);
		// JavaScript is off, and passwords and form data are not saved; only zoom is enabled.
		WebSettings webSettings = webView.getSettings();
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptEnabled(false);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);

		webView.setWebChromeClient(new WebChromeClient());
		// Link taps go to PriretoWebViewClient, which opens them outside this WebView.
		webView.setWebViewClient(new PriretoWebViewClient());

		prevButton = (Button) findViewById(R.id.prev_button);
		// The buttons start disabled at the ends of the cursor, and Prev/Next keep this in step
		// afterwards.
		if(c.isFirst())
		{
			prevButton.setEnabled(false);
		}
		nextButton = (Button) findViewById(R.id.next_button);
		if(c.isLast())
		{
			nextButton.setEnabled(false);
		}

		splash.from_sync = false;

		//Show banner
		main_home = (LinearLayout) findViewById(R.id.webContainer);		
		
		// The banner area is hidden entirely, or it shows splash.bMap with the banner click
		// handler after the ad view is removed, or it leaves the ad view to PriretoHomeAdListener,
		// which shows or hides the area.
		if(splash.no_banner_atall)
		{
			home_banner_place = (RelativeLayout) findViewById(R.id.BannerPlace); 	
			home_banner_place.setVisibility(View.GONE);
		}else{
			home_banner_place = (RelativeLayout) findViewById(R.id.BannerPlace); 
			LeadAlter = (ImageView)findViewById(R.id.Alternate);
			home_ad = (AdView) findViewById(R.id.ad);

			if(splash.bMap != null)	//if got alternative banner - use it
			{
				home_banner_place.removeView(home_ad);
				LeadAlter.setImageBitmap(splash.bMap);
				LeadAlter.setOnClickListener(home_banner_clickt);				
			}
			else //use admob ad
			{
				home_ad.setAdListener(new PriretoHomeAdListener());
			}
		}
	}

	/**
	 * Save state when orientation changes
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {

		// The cursor's own position is preferred because Prev/Next move it; the field is the
		// fallback when no cursor exists.
		if(c!=null)
		{
			savedInstanceState.putInt("position", c.getPosition());
		}
		else
		{
			savedInstanceState.putInt("position", position);
		}
		savedInstanceState.putInt("origin", origin);
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Android calls this after onCreate and before onResume, so the requery in onResume uses
		// the restored row.
		position = savedInstanceState.getInt("position");
		origin = savedInstanceState.getInt("origin");
	}

	/**
	 * Requires the cursor to be on a valid row. Each column is looked up by name in the current
	 * row and copied into the field that updateWebview and the click handlers read.
	 */
	public void fetchContentValues() {
		item = c.getString(c.getColumnIndex("item"));
		post_id = c.getString(c.getColumnIndex("post_id"));
		link = c.getString(c.getColumnIndex("link"));
		desc = c.getString(c.getColumnIndex("desc"));
		data_encoded = c.getString(c.getColumnIndex("data_encoded"));
		fileName = c.getString(c.getColumnIndex("fileName"));
		post_link = c.getString(c.getColumnIndex("post_link"));
		post_date = c.getString(c.getColumnIndex("post_date"));
		thumb_url = c.getString(c.getColumnIndex("thumb_url"));
		post_credit = c.getString(c.getColumnIndex("post_credit"));
		flag = c.getInt(c.getColumnIndex("flag"));

	}

	/**
	 * The notification id is the numeric post id, so "42" cancels notification 42. A null or
	 * non-numeric id throws NumberFormatException and falls back to 100.
	 */
	public void removeNotification(String post_id) {
		int notificationID = 100;
		try
		{
			notificationID = Integer.valueOf(post_id);
		}
		catch (NumberFormatException e)
		{
			notificationID = 100;
		}
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager NM = (NotificationManager) getSystemService(ns);
		NM.cancel(notificationID);
	}

	/**
	 * The shared text is the title, the post link and a suffix, so title "T" and link "L" give "T
	 * L via Prireto". The chooser lets the user pick the target app.
	 */
	public void onClickShare(View v) {
		tracker.trackEvent("Single", "Sharing",item, 1);
		
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		String shareBody = item + " "+post_link + " via Prireto";
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
		sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Check out this article: "+item );
		startActivity(Intent.createChooser(sharingIntent, "Share this Drip via"));

		splash.doneAndroidShare = true;
	}

	public void onClickPrev(View v) {

		// moveToPrevious returns false on the first row, so nothing changes there. Otherwise the
		// new row is read, tracked, its notification cancelled and the page redrawn.
		if(c.moveToPrevious())
		{

			position = c.getPosition();
			fetchContentValues();
			tracker.trackPageView("/Sony Ericsson Xperia Play/Posts/"+item);
			tracker.trackEvent("Single", "Previous Post", "",1);
			// Delete notification
			removeNotification(post_id);


			updateWebview();

			// Having moved back, a next row must exist; Prev is disabled only on reaching the
			// first row.
			nextButton.setEnabled(true);
			if(c.isFirst())
			{
				prevButton.setEnabled(false);
			} else {
				prevButton.setEnabled(true);
			}
		}
	}
	
	public void onClickNext(View v) {
		// Mirrors onClickPrev: moveToNext is false on the last row, and after a move Prev is
		// re-enabled while Next is disabled at the last row.
		if(c.moveToNext())
		{
			position = c.getPosition();
			fetchContentValues();
			tracker.trackPageView("/Sony Ericsson Xperia Play/Posts/"+item);
			tracker.trackEvent("Single", "Next Post", "",1);
			removeNotification(post_id);

			updateWebview();
			prevButton.setEnabled(true);
			if(c.isLast())
			{
				nextButton.setEnabled(false);
			} else {
				nextButton.setEnabled(true);
			}
		}

	}
	public void onClickReadSource(View v) {
		tracker.trackEvent("Single", "Read Source",item,1);

		// Opens the post's source "link" column in whatever app handles ACTION_VIEW.
		Uri uriUrl = Uri.parse(link);
		Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
		startActivity(launchBrowser);
	
	}
	/**
	 * delim is a regular expression, as String.split uses it, and trailing empty strings are
	 * dropped: "a,b,," split on "," gives ["a","b"].
	 */
	public static String[] splitter(String in, String delim) {
		String[] ans;
		ans = in.split(delim);
		return ans;
	}

	public static int getScale() {
		// The height-to-width ratio times 30, truncated: for 800 by 480, 1.666 times 30 gives 50.
		Double val = new Double(splash.scrH) / new Double(splash.scrW);
		int scale = Double.valueOf((val * 30)).intValue();
		return scale;
	}

	public static String validator(String in) {
		// replaceAll takes regex patterns, and none of these contain special characters. Order
		// matters: "&amp;lt;" first becomes "&lt;" at the &amp; step and then "<" at the next
		// step. The literal tags and newlines are removed and the result is trimmed.
		return in.replaceAll("&#039;", "'").replaceAll("&#39;", "'")
		.replaceAll("&amp#039;", "'").replaceAll("&amp;#39;", "'")
		.replaceAll("&amp;", "&").replaceAll("&lt;", "<")
		.replaceAll("&gt;", ">").replaceAll("&quot;", "\"")
		.replaceAll("<title>", "").replaceAll("<link>", "")
		.replaceAll("\n", "").replaceAll("</description>", "").trim();
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.v("Prireto", "Home onStop");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		c.close();
		Log.v("Prireto", "Home onDestroy");
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.v("Prireto", "Home onStart");
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.v("Prireto", "home onResume");
		if(Drip.tracker == null)
		{
			Drip.tracker = GoogleAnalyticsTracker.getInstance();
			Drip.tracker.startNewSession("UA-XXXXXXXX-X", 10, this);			
		}

		tracker = Drip.tracker;

		// The old cursor is closed before the new query, so only one stays open and the page
		// reflects the provider's current data at the saved position.
		if(c != null)
		{
			c.close();
		}
		c = getContentResolver()
		.query(
				myUri, 
				null, 
				null, 
				null, 
				null);


		if(c.moveToPosition(position))
		{
			fetchContentValues();
			updateWebview();

		}

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean handled;

		// Back from the sampler, widget or notification opens the list with CLEAR_TOP instead of
		// returning to the previous screen; Back from the list origin and other keys get the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			/**
			 * Pressed back
			 */

			switch (origin) {
			case ORIGIN_SAMPLER: 
			case ORIGIN_WIDGET:
			case ORIGIN_NOTIFICATION:

				Intent listIntent = (new Intent())
				.setClass(this,
						Drip.class);
				listIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(listIntent);
				// Check for upgrade

				PackageManager pm = this.getPackageManager();
				// Stays null if the package info cannot be read, which skips both the upgrade
				// comparison and the version write below.
				String currentVersionName = null;
				try {
					PackageInfo pi = pm.getPackageInfo(getPackageName(),
							PackageManager.GET_META_DATA);
					currentVersionName = pi.versionName;
				}
				catch (Exception e) {
					currentVersionName = null;
				}

				try {
					// Reads the whole stored version file. If it differs from the installed
					// version name, ignoring case, isUpgrade is set. A missing file marks a first
					// run and leaves isUpgrade as it was, and read errors are ignored.
					FileInputStream fileVersions = openFileInput("PriretoVersion");

					try {
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						byte[] buffer = new byte[1024];
						int bytesRead = 0;
						while ((bytesRead = fileVersions.read(buffer)) != -1) {
							bos.write(buffer, 0, bytesRead);
						}
						byte[] inputBuffer = bos.toByteArray();
						String savedVersion = new String(inputBuffer);		
						bos.close();
						fileVersions.close();
						if (currentVersionName != null) {
							splash.isUpgrade = savedVersion.equalsIgnoreCase(currentVersionName) ? false : true;
						}
					} catch (IOException e) {
					}

				} catch (FileNotFoundException e1) {
					splash.firstRun = true;
				}

				if(splash.isUpgrade) {
					tracker.trackEvent("Upgrades", currentVersionName, "Sony Ericsson Xperia Play", 1);
				}

				// Overwrites the stored version with the installed one, so the comparison above
				// checks against the last time this ran; write errors are ignored.
				if (currentVersionName!=null)
				{	
					try
					{			
						FileOutputStream fos = openFileOutput("PriretoVersion", Context.MODE_PRIVATE);
						OutputStreamWriter osw = new OutputStreamWriter(fos, "utf8");
						osw.write(currentVersionName);
						osw.flush();
						osw.close();
						fos.close();
					}
					catch (Exception e)
					{
					}
				}


				// This activity finishes after the list starts, and true stops further handling of
				// the key.
				finish();
				handled = true;
				break;
			default:
				handled = super.onKeyDown(keyCode, event);
			}
		} else {
			handled = super.onKeyDown(keyCode, event);
		}


		return handled;
	}

	private void updateWebview() {
		DateFormat formatter;

		formatter = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss", Locale.US);


		Date postDate = new Date();

		// Drops the last six characters, such as a space and a four-digit zone offset, so the rest
		// matches "EEE, dd MMM yyyy HH:mm:ss". Text that does not parse shows the current date.
		String date = post_date.substring(0, post_date.length()-6);

		try {
			postDate = formatter.parse(date);
		} catch (ParseException e) {
			postDate = new Date();
		}


		Calendar rightNow = Calendar.getInstance();
		rightNow.setTime(postDate);
		// Calendar.MONTH counts from zero, hence the +1: month index 3 is shown as 4. Output is
		// month.day.year with no zero padding.
		Integer monthTemp = rightNow.get(Calendar.MONTH)+1;
		date = monthTemp.toString() + "."
		+ rightNow.get(Calendar.DATE) + "."
		+ rightNow.get(Calendar.YEAR);


		String clip = "popular_icon_grey.png", dateColor = "#DCE0E4";


		switch (flag) {
		case 1:
			clip = "popular_icon_orange.png";
			dateColor = "#FFA200";
			break;
		case 2:
			clip = "popular_icon_green.png";	
			dateColor = "#9FD321";
			break;
		}

		String mime = "text/html";
		String encoding = "utf8";

		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// The asset base URL lets the relative clip image and the font files load from the app's
		// assets. The title, credit and post body are inserted directly, so any markup in them is
		// rendered.
		webView.loadDataWithBaseURL(
				"file:///android_asset/",
				"<html "
				+				"html dir=\"ltr\" xmlns=\"http://www.w3.org/1999/xhtml\"" 
				+				"xml:lang=\"en\"><head>"
				+				"<style type='text/css'>img {max-width: 100%;height:initial;} "
				+				"div,p,span,a {max-width: 100%;}"
				+				"@font-face {font-family: Arial Rounded MT Bold; src: url('arlrdbd.ttf')}"
				+				"@font-face {font-family: Arial Bold; src: url('arialbd.ttf')}"
				+				"@font-face {font-family: Arial; src: url('arial.ttf')}"
				+				"</style></head>"
				+				"<body style='background-color:#F9FAFC;margin:0;padding:0;'>"
				+				"<div class='header' style='padding: 0 10px;margin:0;'>"
				+				"<img class='clip' style='height:1.8em;padding:0;margin:-1px 5px 0 0;float: left;' src='"+clip+"'>"
				+				"<p class='date' style='font-family: Arial Bold, Arial; font-size: 0.8em;color:#454545;float: right;margin: 0.5em 0 0 0.4em;background: "+dateColor+";padding: 3px 14px;border-radius: 7px;'>"+date+"</p>"
				+				"<p class='title' style='margin:0 0 0.5em 0;padding:0.25em 0 0 0;font-family: Arial Rounded MT Bold, Arial; font-size:1.2em; color:#454545; line-height:1.2em;'>"
				+ item				
				+ "</p></div>"
				+ "<div class='post_credit' style='background: -webkit-gradient(linear, left top, left bottom, color-stop(0%,#929292), color-stop(25%,#e1e1e1));padding:6px 0;margin:0 0 0 0;'>"
				+ "<p style='font-family: Arial Bold; color: #505050; font-size: 0.8em; margin:0 10px; text-shadow: 0 1px 1px rgba(255, 255, 255, 0.4);'>"
				+ post_credit
				+ "</p></div>"
				+ "<div class='item' style='font-family: Arial; font-size: 1em;color:#5b5d5e;margin: 7px 10px;'>"
				+ data_encoded 
				+ "</div>"
				+ "</body></html>",
				mime,
				encoding,
				""
		);

	}

	// Reports a view of the post to the server.
	private class AddViewTask extends
	AsyncTask<String, Void, Object> {
		/**
		 * Sends the post id with the product id and key to Drip.PHP_URL. An IOException is only
		 * printed, true is always returned, and onPostExecute ignores the result.
		 */
		@Override
		protected Boolean doInBackground(String... params) {
			try {
				scom.postAns(
						Drip.PHP_URL, "product",
						Drip.PRODUCT_ID, "post", params[0], "api",
						"YOUR_API_KEY", "", "", "", "", "", "", "", "", "",
						"");


			} catch (IOException e) {
				e.printStackTrace();
			}
			return true;
		}

		@Override
		protected void onPostExecute(Object result) {

			return;
		}
	}

	private class PriretoWebViewClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			String domain = url;
			int i = domain.indexOf("://");
			if (i < 0) { i = 0; }
			else { i += 3; }

			domain = domain.substring(i);
			i = domain.indexOf("/");
			if (i < 0) { i = domain.length(); }
			if (i > 0) { domain = domain.substring(0, i); }

			tracker.trackEvent("Outbound Traffic", domain, url , 1);

			// Open in external browser
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			try
			{
				startActivity(intent);
			}
			catch (Exception e)
			{
				// Do nothing
			}

			// Returning true stops the WebView from loading the URL itself, and a failure to start
			// a browser is ignored.
			return true;
		}
	}

	/**
	 * A failed ad or refresh makes the banner area INVISIBLE, which keeps its space in the layout;
	 * a received ad makes it visible and asks the content container to lay out again.
	 */
	public class PriretoHomeAdListener extends SimpleAdListener
	{
		@Override
		public void onFailedToReceiveAd(AdView adView) {
			Log.i("AdMobSDK", "NOT Recieved ad");
			super.onFailedToReceiveAd(adView);
			home_banner_place.setVisibility(View.INVISIBLE);
		}
		@Override
		public void onFailedToReceiveRefreshedAd(AdView adView) {
			Log.i("AdMobSDK", "NOT Recieved refresh");
			super.onFailedToReceiveRefreshedAd(adView);
			home_banner_place.setVisibility(View.INVISIBLE);
		}
		@Override
		public void onReceiveAd(AdView adView) {
			Log.i("AdMobSDK", "Recieved ad");
			super.onReceiveAd(adView);		
			home_banner_place.setVisibility(View.VISIBLE);
			main_home.requestLayout();
		}
		@Override
		public void onReceiveRefreshedAd(AdView adView) {
			Log.i("AdMobSDK", "Recieved refresh");
			super.onReceiveRefreshedAd(adView);
			home_banner_place.setVisibility(View.VISIBLE);
			main_home.requestLayout();
		}
	}
}
