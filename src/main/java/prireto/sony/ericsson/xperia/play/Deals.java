/*
 * Lists the items of the RSS feed named by the site_name extra and opens a tapped item's link in
 * About. onCreate binds the deals list to a SimpleAdapter and starts DealsTask, which fetches and
 * parses the feed off the UI thread. onPostExecute then appends the parsed maps, each with title,
 * link and date keys, and refreshes the list. The click handler reads the same list by position,
 * so rows and maps stay in the same order.
 */
package prireto.sony.ericsson.xperia.play;

import android.app.ListActivity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The deals tab: the deals of the site_name feed, each opening its page.
 */
public class Deals extends ListActivity {

	/**
	 * The adapter holds this same list, so new rows appear only after notifyDataSetChanged.
	 */
	public ArrayList<HashMap<String, String>> deals = new ArrayList<HashMap<String, String>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		setListAdapter(new SimpleAdapter(this, deals, R.layout.item, new String[] { "title", "date" },
				new int[] { R.id.excerpt, R.id.date }));
		new DealsTask().execute(getIntent().getStringExtra("site_name"));
	}

	@Override
	public void onResume() {
		super.onResume();
		Drip.pop_bar.setVisibility(View.GONE);
		Drip.tracker.trackPageView("/Sony Ericsson Xperia Play/Deals");
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Drip.tracker.trackEvent("Deals", "Deal Click", deals.get(position).get("title"), 1);
		startActivity(new Intent().setClass(getApplicationContext(), About.class).putExtra("site_name",
				deals.get(position).get("link")));
	}

	private class DealsTask extends AsyncTask<String, Void, ArrayList<HashMap<String, String>>> {
		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(String... site_name) {
			ArrayList<HashMap<String, String>> found = new ArrayList<HashMap<String, String>>();
			String feed;
			try {
				feed = new serverCom().getAns(site_name[0], "", "");
			} catch (IOException e) {
				e.printStackTrace();
				return found;
			}
			// A body with no closing rss tag yields an empty list, for example NO_FEED from
			// serverCom after an error status.
			if (feed.indexOf("</rss>") == -1)
				return found;
			String[] raw_items = Lead.splitter(Lead.validator(feed), "<item>");
			for (int i = 1; i < raw_items.length; i++) {
				HashMap<String, String> deal = new HashMap<String, String>();
				deal.put("title", tag(raw_items[i], "title"));
				deal.put("link", tag(raw_items[i], "link"));
				deal.put("date", tag(raw_items[i], "pubDate"));
				found.add(deal);
			}
			return found;
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> found) {
			// Runs on the UI thread, so the shared list is only ever changed there.
			deals.addAll(found);
			((SimpleAdapter) getListAdapter()).notifyDataSetChanged();
		}
	}

	/**
	 * Returns the text between the first opening and first closing tag of name, or "" when the
	 * opening tag is missing or the closing one is missing (end is -1) or comes first. For
	 * "<link>u</link>" start is 0 and the text begins at 0 + 4 + 2 = 6, giving "u". A tag with
	 * attributes is not matched.
	 */
	static String tag(String item, String name) {
		int start = item.indexOf("<" + name + ">");
		int end = item.indexOf("</" + name + ">");
		return (start == -1 || end < start) ? "" : item.substring(start + name.length() + 2, end);
	}
}
