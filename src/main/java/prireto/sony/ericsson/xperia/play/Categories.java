/*
 * Shows a paged list of articles for one of three periods (weekly, monthly, highlights), fetched
 * from a feed, stored through a content provider and shown by an RTLAdapter over a cursor.
 * onCreate picks the period, loads page 1 on the UI thread and builds the list. Scrolling to the
 * end runs loadItems on a worker thread, then posts to handler, which runs fillItems on the UI
 * thread. loadItems parses each item by string slicing, skips post_ids already stored, inserts
 * rows and records the first and last new _id. fillItems starts a FollowThumsDownTask to download
 * thumbnails for that _id range. The scroll listener, worker and handler share page,
 * loadingMoreItems and no_more_items.
 */
package prireto.sony.ericsson.xperia.play;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.io.IOException;
import java.net.URLEncoder;
import java.sql.Time;
import java.util.ArrayList;

public class Categories extends ListActivity {
	/**
	 * These match the period codes setTab switches on: 0 weekly, 1 monthly, 2 highlights.
	 */
	public static final int highlights = 2;
	public static final int monthly = 1;
	public static final int weekly = 0;
	/**
	 * Rows actually inserted by the last loadItems call, so items skipped as duplicates are not
	 * counted.
	 */
	public int actually_filled;
	private Uri uriCategory;
	/**
	 * The _id strings of the first and last rows inserted by the latest loadItems; fillItems hands
	 * them to FollowThumsDownTask as its range. If a batch inserts nothing, they keep their
	 * earlier values.
	 */
	private String first, last;
	public ListView FollowtabLay;
	public final int max_num_items = 250;
	/**
	 * page is the next feed page to request; loadItems increments it only after a fetch that
	 * passes its checks.
	 */
	public int page = 1, current_batch_size;
	private downloadMan dm;
	private int whichCategory;
	public String site_name, Fcache_key;
	public View footer, footerLoading;
	public SharedPreferences FThState, FhState;
	public SharedPreferences.Editor FTed, Fed;
	public RTLAdapter FollowtabAdapter;
	public Button b1, b2, b3;
	private Thread thr;
	Cursor c;
	/**
	 * Static, so it holds every thumbnail task started by any instance; the back-key exit cancels
	 * them all.
	 */
	public static ArrayList<FollowThumsDownTask> downloadTasks = new ArrayList<FollowThumsDownTask>();
	public int actual_page = 1;
	/**
	 * loadingMoreItems keeps the scroll listener from starting a second worker until fillItems
	 * clears it. loadItems sets no_more_items when a batch is short or 250 rows are stored.
	 */
	public boolean loadingMoreItems = false, no_more_items = false;
	/**
	 * The end-of-visible position at which the next page view is reported; 0 means nothing is
	 * pending.
	 */
	private int track_pagination = 0;
	public String what;
	private String tab_to_track;
	private Dialog rateDialog;

	/* Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without an online config, the app's launch activity is restarted with CLEAR_TOP and this
		// one finishes, so none of the setup below runs.
		if (splash.online_config==null){
			Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
		}else{
			track_pagination = 0;
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			// The buttons live in the shared Drip.pop_bar view, so this activity re-attaches its
			// own listener and clears their selection.
			b1 = (Button) Drip.pop_bar.findViewById(R.id.weekly);
			b1.setOnClickListener(periodClickListener);
			b1.setSelected(false);
			b2 = (Button) Drip.pop_bar.findViewById(R.id.monthly);
			b2.setOnClickListener(periodClickListener);
			b2.setSelected(false);
			b3 = (Button) Drip.pop_bar.findViewById(R.id.highlights);
			b3.setOnClickListener(periodClickListener);
			b3.setSelected(false);
			whichCategory = getIntent().getIntExtra("category", -1);
			setTab(whichCategory);
			Drip.pop_bar.setVisibility(View.VISIBLE);
			dm = new downloadMan();
			Drip.t = new Time(System.currentTimeMillis());
			// This replaces the site_name that setTab just read from the tab. The intent's feed is
			// what the first loadItems fetches, and Fcache_key is derived again from it.
			site_name = getIntent().getExtras().getString("site_name");
			Fcache_key = site_name.replace("http://feeds.example/", "").replaceAll("/", "_");
			FhState = getSharedPreferences(Fcache_key, Context.MODE_WORLD_WRITEABLE);
			Fed = FhState.edit();
			FThState = getSharedPreferences(Fcache_key + "T", Context.MODE_WORLD_WRITEABLE);
			FTed = FThState.edit();
			this.setContentView(R.layout.main);
			FollowtabLay = this.getListView();
			if(splash.firstRun){
				b3.setSelected(true);
			}else{
				b1.setSelected(true);
			}
			// Resets paging, then loads page 1 synchronously on the UI thread. fillItems then
			// clears loadingMoreItems and starts the thumbnail download.
			emptyAndAllocateStructures();
			loadItems();
			fillItems();
			LayoutInflater inflate = LayoutInflater.from(this);
			footerLoading = inflate.inflate(R.layout.loaditems, null);
			FollowtabLay.addFooterView(footerLoading);
			((TextView) findViewById(R.id.loading_more)).setTypeface(Drip.font);
			footerLoading.setClickable(false);
			// The banner footer is added only when more than four rows are stored.
			if (!splash.no_banner_atall && count_items > 4) {
				footer = inflate.inflate(R.layout.footer, null);
				FollowtabLay.addFooterView(footer);
			}
			if (c != null)
				c.close();
			c = getBaseContext().getContentResolver().query(uriCategory, null, null, null, "_id ASC");
			FollowtabAdapter = new RTLAdapter(this.getBaseContext(), R.layout.item, c, new String[] { "_id", "item", "post_date", "desc", "fileName" }, new int[] { R.id.excerpt, R.id.date, R.id.description });
			FollowtabLay.setAdapter(FollowtabAdapter);
			// If page 1 already ended the feed, the loading footer is dropped so no spinner shows
			// at the list end.
			if (no_more_items) {
				FollowtabLay.removeFooterView(footerLoading);
				FollowtabAdapter.notifyDataSetChanged();
			}
			FollowtabLay.setOnScrollListener(scrollListener);
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					if (Drip.dialog != null)
						Drip.dialog.dismiss();
				}
			}, 2000);
		}
	}

	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		// totalItemCount includes the footers. Example: first 10, visible 6, total 16 gives 16 >=
		// 16, so a worker starts and track_pagination becomes 18. Once that load is done, reaching
		// 18 reports page page-1, the page just shown.
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if ((firstVisibleItem + visibleItemCount >= totalItemCount) && (!loadingMoreItems) && (!no_more_items)) {
				if (!no_more_items) {
					loadingMoreItems = true;
					thr = new Thread(null, new ServiceWorker(), "LeadBackgroundThread");
					thr.start();
					// The spinner turns 2050 degrees every 3 seconds without end, after an 800 ms
					// delay; handleMessage stops it.
					RotateAnimation anim = new RotateAnimation(0f, 2050f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
					anim.setInterpolator(new LinearInterpolator());
					anim.setRepeatCount(Animation.INFINITE);
					anim.setDuration(3000);
					anim.setStartOffset(800);
					ImageView pBar = (ImageView) findViewById(R.id.loading_icon);
					pBar.startAnimation(anim);
					track_pagination = firstVisibleItem + visibleItemCount + 2;
				}
			} else if (track_pagination > 0 && track_pagination == (firstVisibleItem + visibleItemCount) && !loadingMoreItems) {
				track_pagination = 0;
				// page has already been advanced past the loaded page. For example, after the
				// second page loads, page is 3 and the report is for page 2.
				actual_page = page - 1;
				Drip.tracker.trackPageView(tab_to_track + "/Page/" + actual_page);
			}
		}
	};

	/**
	 * Sets the provider URI, button selection, tracking path and site_name for a period; the feed
	 * comes from Drip.tabs entries 4, 5 or 6. Any other value only clears the buttons, then
	 * Fcache_key is derived from the current site_name.
	 */
	private void setTab(int period) {

		b1.setSelected(false);
		b2.setSelected(false);
		b3.setSelected(false);
		switch (period) {
		case 0:
			uriCategory = ArticlesContentProvider.WEEKLY_ARTICLES_CONTENT_URI;
			b1.setSelected(true);
			b2.setSelected(false);
			b3.setSelected(false);
			tab_to_track = "/Sony Ericsson Xperia Play/Popular/Weekly";
			site_name = Drip.tabs.get(4).getIntent().getStringExtra("site_name");
			track_pagination = 0;
			break;

		case 1:
			uriCategory = ArticlesContentProvider.MONTHLY_ARTICLES_CONTENT_URI;
			b1.setSelected(false);
			b2.setSelected(true);
			b3.setSelected(false);
			tab_to_track = "/Sony Ericsson Xperia Play/Popular/Monthly";
			site_name = Drip.tabs.get(5).getIntent().getStringExtra("site_name");
			track_pagination = 0;
			break;
		case 2:
			uriCategory = ArticlesContentProvider.HIGHLIGHTS_ARTICLES_CONTENT_URI;
			b1.setSelected(false);
			b2.setSelected(false);
			b3.setSelected(true);
			tab_to_track = "/Sony Ericsson Xperia Play/Popular/Highlights";
			site_name = Drip.tabs.get(6).getIntent().getStringExtra("site_name");
			track_pagination = 0;
			break;
		}
		// The cache key is site_name with the feed prefix removed and every slash turned into an
		// underscore.
		Fcache_key = site_name.replace("http://feeds.example/", "").replaceAll("/", "_");
	}

	/**
	 * Runs the network fetch off the UI thread, then sends an empty message so fillItems and the
	 * view changes run on the thread that created handler.
	 */
	class ServiceWorker implements Runnable {
		public void run() {
			loadItems();
			handler.sendMessage(handler.obtainMessage());
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the UI thread after a background load: starts the thumbnail task, stops the
			// spinner, drops the footer at the end of the feed and refreshes the list.
			fillItems();
			ImageView pBar = (ImageView) findViewById(R.id.loading_icon);
			pBar.setAnimation(null);
			if (no_more_items) {
				FollowtabLay.removeFooterView(footerLoading);
			}
			FollowtabAdapter.notifyDataSetChanged();
		}
	};

	public int count_items = 0;

	/**
	 * Sets loadingMoreItems to true so the scroll listener starts no worker until fillItems clears
	 * it after the first load.
	 */
	void emptyAndAllocateStructures() {
		page = 1;
		actual_page = 1;
		loadingMoreItems = true;
		no_more_items = false;
	}

	void fillItems() {
		loadingMoreItems = false;

		downloadTasks.add((FollowThumsDownTask) new FollowThumsDownTask(first, last).execute(""));

	}

	void loadItems() {
		// With no connectivity nothing changes. A fetch error, the feed's error text or a reply
		// without a closing rss tag also return early; the wake lock is released before each such
		// return.
		if (splash.testConnectivity(this)) {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Categories");
			wl.acquire();
			String what;
			try {
				serverCom scom = new serverCom();
				what = scom.getAns(site_name + "&page=" + page, "", "");
				if (what.equalsIgnoreCase(("No RSS feed seems to be available in the URL which was entered, please try again." ))) {
					wl.release();
					return;
				} else if (what.indexOf("</rss>") == -1) {
					wl.release();
					return;
				}
			} catch (IOException e) {
				wl.release();
				return;
			}

			what = Lead.validator(what);
			// Element 0 is whatever comes before the first item tag, so the batch size is one less
			// than the array length.
			String[] raw_items = Lead.splitter(what, "<item>");
			// raw_items[0] isn't interesting for us;
			current_batch_size = raw_items.length - 1;

			// Only a non-empty first page clears the period's table; an empty reply leaves the old
			// rows in place.
			if (page == 1 && current_batch_size > 0) {
				getContentResolver().delete(uriCategory, null, null);
				count_items = 0;
			}

			int bound = 0;
			try {
				// The expected page size. If parsing fails, bound stays 0, which marks the feed as
				// ended. Example: with bound 20, a batch of 20 allows more pages, and a batch of
				// 13 ends paging.
				bound = Integer.parseInt(splash.pop_feed_item);
			} catch (NumberFormatException nfe) {
				System.out.println("Could not parse " + nfe);
			}

			if (current_batch_size < bound || bound == 0) // less than a full batch, so this is the end
				no_more_items = true;

			actually_filled = 0;
			boolean firstInsertion = false;
			// Read all items from the batch.
			for (int i = 0; i < current_batch_size; i++) {
				// Each field is the text between an opening tag and its closing tag; the added
				// offset is the opening tag's length, for example 7 for the title tag. Description
				// and encoded content also drop the last three characters before their closing
				// tag.
				String fetched_item = raw_items[i + 1].substring(raw_items[i + 1].indexOf("<title>") + 7, raw_items[i + 1].indexOf("</title>"));
				String fetched_link = raw_items[i + 1].substring(raw_items[i + 1].indexOf("<link>") + 6, raw_items[i + 1].indexOf("</link>"));
				String fetched_post_date = raw_items[i + 1].substring(raw_items[i + 1].indexOf("<pubDate>") + 9, raw_items[i + 1].indexOf("</pubDate>"));
				String fetched_desc = raw_items[i + 1].substring(raw_items[i + 1].indexOf("<description>") + 13, raw_items[i + 1].indexOf("</description>") - 3);
				String fetched_data_encoded = raw_items[i + 1].substring(raw_items[i + 1].indexOf("<content:encoded>") + 17, raw_items[i + 1].indexOf("</content:encoded>") - 3);
				String fetched_post_id = raw_items[i + 1].substring(raw_items[i + 1].indexOf("<post_id>") + 9, raw_items[i + 1].indexOf("</post_id>"));
				// skip items that are already stored
				Cursor d = getContentResolver().query(uriCategory, new String[] { "_id" }, "post_id = ?", new String[] { fetched_post_id }, null);
				if (d.getCount() > 0) {
					d.close();
					continue;
				} else
					d.close();
				String fetched_post_link = raw_items[i + 1].substring(raw_items[i + 1].indexOf("<post_link>") + 11, raw_items[i + 1].indexOf("</post_link>"));
				String fetched_thumb_url = raw_items[i + 1].substring(raw_items[i + 1].indexOf("<thumbnail>") + 11, raw_items[i + 1].indexOf("</thumbnail>"));

				String fetched_post_credit = "";
				// The author is optional and, when present, comes before the source, followed by a
				// comma and a space.
				if (raw_items[i + 1].indexOf("<article_author>") > 0)
					fetched_post_credit = raw_items[i + 1].substring(raw_items[i + 1].indexOf("<article_author>") + 16, raw_items[i + 1].indexOf("</article_author>")) + ", ";
				fetched_post_credit = fetched_post_credit + raw_items[i + 1].substring(raw_items[i + 1].indexOf("<article_source>") + 16, raw_items[i + 1].indexOf("</article_source>"));

				String fetched_file_name;
				// The cache file is named after the post_id, with .png only when the thumbnail URL
				// ends in .png and .jpg otherwise.
				if (fetched_thumb_url.endsWith(".png"))
					fetched_file_name = fetched_post_id + ".png";
				else
					fetched_file_name = fetched_post_id + ".jpg";
				// An uncached thumbnail is fetched through the resizing proxy when
				// splash.use_caching_proxy is set. A "none" URL with no cached file gets the file
				// name "None".
				if (!fetched_thumb_url.equalsIgnoreCase(("none"))) { // thumb url is different than 'none'
					if (!dm.is_file(fetched_file_name)) {
						if (splash.use_caching_proxy)
							fetched_thumb_url = "http://resizer.example/s/140/?url="+URLEncoder.encode(fetched_thumb_url);
					}
				} else {
					if (!dm.is_file(fetched_file_name))
						fetched_file_name = "None";
				}

				// The flag is optional and stays 0 if the tag is missing or not numeric.
				int flag = 0;
				if (raw_items[i + 1].indexOf("<post_flag>") != -1) {
					String s = raw_items[i + 1].substring(raw_items[i + 1].indexOf("<post_flag>") + 11, raw_items[i + 1].indexOf("</post_flag>"));
					try {
						flag = Integer.parseInt(s);
					} catch (NumberFormatException e) {
					}
				}

				ContentValues cv = new ContentValues(10);
				cv.put("link", fetched_link); // link
				cv.put("desc", fetched_desc); // desc
				cv.put("data_encoded", fetched_data_encoded); // data encoded
				cv.put("item", fetched_item); // item title
				cv.put("fileName", fetched_file_name); // item's thumb
				cv.put("post_id", fetched_post_id); // post id
				cv.put("post_link", fetched_post_link); // post link
				cv.put("post_date", fetched_post_date); // post date
				cv.put("thumb_url", fetched_thumb_url); // thumb url
				cv.put("post_credit", fetched_post_credit); // post credit
				cv.put("flag", flag); // post flag

				// The inserted row's _id is the last segment of the returned URI; the first one in
				// the batch becomes first, and each one updates last.
				Uri insertedUri = getBaseContext().getContentResolver().insert(uriCategory, cv);
				String insertedId = insertedUri.getLastPathSegment();
				if (!firstInsertion) {
					first = insertedId;
					firstInsertion = true;
				}
				last = insertedId;
				actually_filled++;
			}



			raw_items = null;
			Cursor e = getContentResolver().query(uriCategory, new String[] { "_id" }, null, null, null);
			count_items = e.getCount();
			e.close();
			// Paging stops once 250 or more rows are stored for this period, even if the feed has
			// more.
			if (count_items >= 250)
				no_more_items = true;
			page++;

			wl.release();
		}
	}

	/**
	 * Chooses the period by the clicked button's label. The footers are removed and added again,
	 * so the loading footer returns after an earlier removal without being added twice. The reload
	 * then runs 500 ms later on the UI thread while the progress dialog shows.
	 */
	View.OnClickListener periodClickListener = new View.OnClickListener() {
		public void onClick(View V) {
			final ProgressDialog wait_sign = ProgressDialog.show(Categories.this, "", "Loading. Please wait...", true);
			if (((Button) V).getText().equals("Weekly"))
				setTab(0);
			else if (((Button) V).getText().equals("Monthly"))
				setTab(1);
			else if (((Button) V).getText().equals("Highlights"))
				setTab(2);

			Drip.tracker.trackPageView(tab_to_track);
			FollowtabLay.removeFooterView(footerLoading);
			FollowtabLay.addFooterView(footerLoading);
			if (footer != null) {
				FollowtabLay.removeFooterView(footer);
				FollowtabLay.addFooterView(footer);
			}

			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					emptyAndAllocateStructures();
					loadItems();
					fillItems();

					if (!splash.no_banner_atall) {
						// Same rule as onCreate: a banner is shown only with more than four rows.
						if (count_items <= 4) // remove the footer for views with less than 5 items
							FollowtabLay.removeFooterView(footer);
						else if (FollowtabLay.getFooterViewsCount() == 0)
							FollowtabLay.addFooterView(footer);
					}

					// A fresh cursor and adapter are needed because uriCategory may now point at
					// another period's table.
					c.close();
					c = getBaseContext().getContentResolver().query(uriCategory, null, null, null, "_id ASC");
					FollowtabAdapter = new RTLAdapter(getBaseContext(), R.layout.item, c, new String[] { "_id", "item", "post_date", "desc", "fileName" }, new int[] { R.id.excerpt, R.id.date, R.id.description });
					FollowtabLay.setAdapter(FollowtabAdapter);

					if (no_more_items) {
						FollowtabLay.removeFooterView(footerLoading);
					}
					FollowtabAdapter.notifyDataSetChanged();
					if (wait_sign != null) {
						Handler handler = new Handler();
						handler.post(new Runnable() {
							public void run() {
								wait_sign.dismiss();
							}
						});
					}
				}
			}, 500);
		}
	};

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Home gets the row position and the period URI, so it can read the same rows in the same
		// order.
		Intent feedIntent = new Intent().setClass(getApplicationContext(), Home.class);
		feedIntent.putExtra("position", position);
		feedIntent.setData(uriCategory);

		startActivity(feedIntent);
		splash.articlesViewed++;
	} // onListItemClick

	/**
	 * Downloads thumbnails for rows whose _id lies from from_thumb to to_thumb inclusive. The
	 * range is put into the selection as text. Rows with a "none" URL or an existing file are
	 * skipped.
	 */
	public class FollowThumsDownTask extends AsyncTask<String, Void, Object> {
		private String from_thumb, to_thumb;

		public FollowThumsDownTask(String one, String two) {
			from_thumb = one;
			to_thumb = two;
		}

		@Override
		protected Void doInBackground(String... args) {
			if (!isCancelled()) {
				try {
					int i = 0;
					// This local cursor hides the activity's field c inside doInBackground.
					Cursor c = getContentResolver().query(uriCategory, new String[] { "thumb_url", "fileName" }, "_id >= " + from_thumb + " AND _id <= " + to_thumb, null, "_id ASC");
					if (c.moveToFirst())
						do {
							if (isCancelled())
								break;
							String thumb_url = c.getString(c.getColumnIndex("thumb_url"));
							String fileName = c.getString(c.getColumnIndex("fileName"));
							if (!thumb_url.equalsIgnoreCase(("none"))) {
								if (!dm.is_file(fileName))
									dm.DownloadFromUrl(thumb_url, fileName);
							}
							i++;
							// Progress is published once, after the fourth row, so the first
							// visible thumbnails can show before the rest finish.
							if (i == 4) {
								publishProgress();
							}
						} while (c.moveToNext());
					c.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		protected void onProgressUpdate(Void... progress) {
			// Keeps the scroll position by restoring the first visible position after
			// invalidating.
			int currLoc = FollowtabLay.getFirstVisiblePosition();
			RTLAdapter tabAdapter = new RTLAdapter(getBaseContext(), R.layout.item, c, new String[] { "_id", "item", "post_date", "desc", "fileName" }, new int[] { R.id.excerpt, R.id.date, R.id.description });
			tabAdapter.notifyDataSetInvalidated();
			FollowtabLay.setSelection(currLoc);
		}

		@Override
		protected void onPostExecute(Object result) {
			try {
				int currLoc = FollowtabLay.getFirstVisiblePosition();
				RTLAdapter tabAdapter = new RTLAdapter(getBaseContext(), R.layout.item, c, new String[] { "_id", "item", "post_date", "desc", "fileName" }, new int[] { R.id.excerpt, R.id.date, R.id.description });
				// The list adapter is set again to FollowtabAdapter so finished downloads are
				// drawn, then the earlier first visible position is restored.
				FollowtabLay.setAdapter(FollowtabAdapter);
				tabAdapter.notifyDataSetInvalidated();
				FollowtabLay.setSelection(currLoc);
			}

			catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onCancelled() {
		}
	}

	/**
	 * String.split reads delim as a regular expression, and trailing empty strings are dropped.
	 */
	public static String[] splitter(String in, String delim) {
		String[] ans = in.split(delim);
		return ans;
	}

	@Override
	public void onStop() {
		super.onStop();
	} // onStop

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Each stored row's file name is passed to dm.DeleteFile; any exception stops the loop
		// quietly, and the cursor is closed in finally.
		Cursor curFiles = getBaseContext().getContentResolver().query(uriCategory, new String[] { "fileName" }, null, null, "_id ASC");
		try {
			if (curFiles.moveToFirst()) {
				do {
					dm.DeleteFile(curFiles.getString(curFiles.getColumnIndex("fileName")));
				} while (curFiles.moveToNext());
			}
		} catch (Exception e) {
		} finally {
			curFiles.close();
		}
		page = 1;
		actual_page = 1;
		/*------write article views counter settings to settings file */
		if (splash.articlesViewed != null && splash.articlesViewed>0) {
			Settings articleViewsSettings = new Settings("ArticlesViewsCounter");
			articleViewsSettings.WriteSettings(this, splash.articlesViewed.toString());
		}
		if (rateDialog!=null){
			rateDialog.dismiss();
			rateDialog=null;
		}
	}// onDestroy

	@Override
	public void onStart() {
		super.onStart();
	} // onStart

	@Override
	public void onRestart() {
		super.onRestart();
		// The rate prompt needs rateAction above 3, more than one launch, and either a share or
		// enough viewed articles. rateAction is reset to 3 and saved so the prompt waits for the
		// threshold again.
		if ((splash.rateAction > 3) && (splash.appCounter>1) && (splash.doneAndroidShare || splash.articlesViewed >= splash.rateAppThreshold)) {
			
			Settings rateSettings = new Settings("AppRated");
			splash.rateAction = 3;
			rateSettings.WriteSettings(this, "3");	// reset the rate action threshold
			if (splash.resources == null)
				splash.resources = getResources();
			rateDialog = splash.createRateDialog(0, this, getAppVersion());
			
			Handler handler = new Handler();
			// The dialog is shown a second later, and only if onDestroy has not cleared it in the
			// meantime.
			handler.postDelayed(new Runnable() {
				public void run() {
					if (rateDialog!=null)
						rateDialog.show();
				}
			}, 1000);
		}
	} // onRestart

	/**
	 * Returns "Error" when the package lookup fails.
	 */
	String getAppVersion(){
		PackageManager pm = getPackageManager();
		String currentVersionName = "Error";
		   PackageInfo pi;
		   try {
		      pi = pm.getPackageInfo(getPackageName(), PackageManager.GET_META_DATA );
		      currentVersionName = pi.versionName;
		   } catch (Exception e) {}
		   return currentVersionName;
	}
	@Override
	public void onResume() {
		super.onResume();
		if (Drip.tracker == null) {
			// Starts a tracker session only if none exists; 10 is the dispatch interval in
			// seconds.
			Drip.tracker = GoogleAnalyticsTracker.getInstance();

			Drip.tracker.startNewSession("UA-XXXXXXXX-X", 10, this);
		}
		// The tracking path follows the selected button, checked weekly, then monthly; highlights
		// is the fallback.
		if (b1.isSelected()) {
			tab_to_track = "/Sony Ericsson Xperia Play/Popular/Weekly";
		} else if (b2.isSelected()) {
			tab_to_track = "/Sony Ericsson Xperia Play/Popular/Monthly";
		} else {
			tab_to_track = "/Sony Ericsson Xperia Play/Popular/Highlights";
		}

		if (actual_page > 1)
			Drip.tracker.trackPageView(tab_to_track + "/Page/" + actual_page);
		else
			Drip.tracker.trackPageView(tab_to_track);

		Drip.pop_bar.setVisibility(View.VISIBLE);
		if (Drip.dialog != null)
			Drip.dialog.dismiss();
		Handler handler = new Handler();
		// Drip.dialog is dismissed now and again after 2 seconds, in case it is shown after this
		// resume.
		handler.postDelayed(new Runnable() {
			public void run() {
				if (Drip.dialog != null)
					Drip.dialog.dismiss();
			}
		}, 2000);
	} // onResume

	@Override
	public void onPause() {
		super.onPause();
	} // onPause

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back asks for confirmation and returns true to consume the key. OK cancels every
			// thumbnail task from Lead and from this class, then finishes and sends the task to
			// the back.
			new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle("Exit").setMessage("Are you sure you want to leave?").setNegativeButton(android.R.string.cancel, null).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					for (Lead.ThumsDownTask one : Lead.downloadTasks)
						one.cancel(true);
					for (FollowThumsDownTask one : downloadTasks)
						one.cancel(true);
					finish();
					moveTaskToBack(true);
				}
			}).show();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	} // onKeyDown
}// class Categories
