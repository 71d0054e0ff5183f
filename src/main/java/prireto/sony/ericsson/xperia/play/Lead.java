/*
 * Shows a paged list of the latest feed articles cached in a content provider, and fetches further
 * pages from the server as the user scrolls to the end. onCreate either relaunches the app when
 * splash has no online config, or works out the next page from the cached row count, binds a
 * cursor to RTLAdapter and installs the scroll listener. At the list end, a background
 * ServiceWorker runs loadItems, which downloads one feed page, cuts each item apart by tag search
 * and inserts the new rows, recording the first and last inserted _id in the static first and
 * last. The Handler then calls fillItems, which starts a ThumsDownTask for that _id range and
 * clears loadingMoreItems before the list refreshes. The static paging state lives across activity
 * instances and is reset in onDestroy.
 */
package prireto.sony.ericsson.xperia.play;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class Lead extends ListActivity  {
	/**
	 * Number of rows in the latest-articles table after the last count; onCreate adds the banner
	 * footer only when it is above 4.
	 */
	public  static int count_items=0;
	public RTLAdapter tabAdapter;
	/**
	 * current_batch_size is the number of items in the last fetched page; actually_filled counts
	 * those inserted, leaving out post_ids already cached.
	 */
	public  static int current_batch_size,actually_filled;
	/**
	 * page is the next server page to request; actual_page is the page last loaded, used in
	 * page-view names.
	 */
	public  static int page=1,actual_page=1;
	public  static String[] raw_items;
	/**
	 * Guard that lets one load run at a time: onScroll claims it with compareAndSet, and fillItems
	 * and onPause clear it.
	 */
	public static AtomicBoolean loadingMoreItems=new AtomicBoolean(false);
	private Thread thr;	
	/**
	 * Set when a page comes back shorter than splash.late_feed_item or the cache reaches
	 * max_num_items; it stops further loads and removes the loading footer.
	 */
	public static boolean no_more_items=false;
	/**
	 * _id range of the rows inserted by the latest loadItems, handed to ThumsDownTask; the
	 * defaults "0" and "999999" make the first task in onCreate span the whole table.
	 */
	private static String first="0",last="999999";
	public static UrlQuerySanitizer utils = new UrlQuerySanitizer();
	/**
	 * Every thumbnail task started here, kept so the exit dialog can cancel them all.
	 */
	public static ArrayList<ThumsDownTask> downloadTasks=new ArrayList<ThumsDownTask>();
	/**
	 * Visible end position expected once a load has added rows; reaching it after loading ends
	 * logs one page view, then it resets to 0.
	 */
	private int track_pagination=0;
	public ListView tabLay;
	Cursor c;
	View footerLoading;
	private downloadMan dm;
	public static final int max_num_items=250;
	public static String site_name;
	public serverCom scom=new serverCom();
	private Dialog rateDialog;
	/**
	 * Click handler that only cancels the dialog it was clicked in.
	 */
	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			dialog.cancel();
		}
	};
	
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		Log.v("Prireto","Lead onCreate");
		// Without splash's config, the app's launch activity is restarted with CLEAR_TOP and this
		// one finishes, so none of the setup below runs.
		if(splash.online_config==null){
			Intent i = this.getBaseContext().getPackageManager()
		             .getLaunchIntentForPackage( this.getBaseContext().getPackageName() );
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			this.finish();
			
		}else{
		ArrayList<Integer> postIds=new ArrayList<Integer>();
		Cursor ep=getBaseContext().getContentResolver().query(ArticlesContentProvider.LATEST_ARTICLES_CONTENT_URI, new String[] { "post_id" }, null, null,
				"_id ASC");
		// Next page comes from cached rows divided by page size, plus one: 45 rows with
		// late_feed_item "20" gives 45/20=2, so page 3 and actual_page 2. A non-numeric
		// late_feed_item makes Integer.valueOf throw here.
		page=(ep.getCount()/Integer.valueOf(splash.late_feed_item))+1;
		actual_page=page-1;
		// Collects up to the first 20 post ids in _id order for PostIdList; rows whose post_id is
		// not a number are skipped without counting.
		if(ep.moveToFirst()){
			do{
	
			try{
				int p=Integer.parseInt(ep.getString(ep.getColumnIndex("post_id")));
				postIds.add(p);}catch(NumberFormatException e){}
			}while(postIds.size()<20 && ep.moveToNext());
		}
			ep.close();
			
			PostIdList.storeList(this,postIds,"latest_articles.txt");
			dm=new downloadMan();
			// Starts thumbnail downloads for the current first..last range, which is the whole
			// table unless an earlier load in this process narrowed it.
			downloadTasks.add((ThumsDownTask)new ThumsDownTask(first,last).execute(""));

		// Window features must be requested before setContentView, otherwise the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	
		setContentView(R.layout.main);
		tabLay=getListView();

		// The launching intent must carry extras with a site_name entry; a missing extras bundle
		// throws here.
		site_name=getIntent().getExtras().getString("site_name");

		final LayoutInflater inflate = LayoutInflater.from(this);
		
		footerLoading = inflate.inflate(R.layout.loaditems,null);
		// Footers are added before setAdapter, the order older ListView releases require.
		tabLay.addFooterView(footerLoading);
		TextView loadingText=(TextView)findViewById(R.id.loading_more);
		loadingText.setTypeface(Drip.font);
		footerLoading.setClickable(false);
		
		// The banner footer is added only when banners are enabled and more than 4 articles are
		// cached.
		if(!splash.no_banner_atall && count_items>4){ 
			View footer=inflate.inflate(R.layout.footer,null);
			tabLay.addFooterView(footer);
			}
		tabLay.requestLayout();
		
		// This cursor field backs the adapter, and ThumsDownTask.onPostExecute builds its
		// replacement adapter on the same cursor.
		c = getBaseContext().getContentResolver().query(ArticlesContentProvider.LATEST_ARTICLES_CONTENT_URI, null, null, null,
				"_id ASC");
		tabAdapter=new RTLAdapter(         
		getBaseContext(), 
		R.layout.item, 
		c,                                              
		new String[] { "_id", "item", "post_date","desc" ,"fileName"},
		new int[] {R.id.excerpt, R.id.date, R.id.description}); 
		tabLay.setAdapter(tabAdapter);
		// When an earlier load already found the end of the feed, the loading footer is dropped at
		// once.
		if(no_more_items){
			tabLay.removeFooterView(footerLoading);
			tabAdapter.notifyDataSetChanged();
			}
		
		tabLay.setOnScrollListener(scrollListener);
		
		 }
	}
	
	@Override
	 public void onListItemClick(ListView l, View v, int position, long id) {
		Intent itemIntent = new Intent().setClass(getApplicationContext(), Home.class);
		itemIntent.putExtra("position", position);
		itemIntent.setData(ArticlesContentProvider.LATEST_ARTICLES_CONTENT_URI);
		startActivity(itemIntent);
        splash.articlesViewed=splash.articlesViewed+1;

	} 
    
    AbsListView.OnScrollListener scrollListener=new AbsListView.OnScrollListener(){

		public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
			// totalItemCount includes footers, so this fires when the loading footer comes into
			// view; compareAndSet lets only the first caller start a thread while a load is
			// running.
			if(((firstVisibleItem+visibleItemCount)>=totalItemCount) && !no_more_items && loadingMoreItems.compareAndSet(false, true)){
	          	  thr = new Thread(null, new ServiceWorker(), "LeadBackgroundThread");
	          	  thr.start();
	          	  // Spins the footer icon 2050 degrees every 3 seconds around its centre, linearly
	          	  // and without end, after an 800 ms delay.
	          	  RotateAnimation anim = new RotateAnimation(0f,2050f,Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
	          	  anim.setInterpolator(new LinearInterpolator());
	          	  anim.setRepeatCount(Animation.INFINITE);
	          	  anim.setDuration(3000);
	          	  anim.setStartOffset(800);
	          	  ImageView spinner=((ImageView) footerLoading.findViewById(R.id.loading_icon));
	          	  spinner.startAnimation(anim);
	          	// Example: first visible 8 and 6 visible gives 16, two rows past the current end.
	          	track_pagination=firstVisibleItem+visibleItemCount+2;
	          	  
          	  }
          	else if(track_pagination>0 && track_pagination==(firstVisibleItem+visibleItemCount)){
          		if (!loadingMoreItems.get()){
	          		track_pagination=0;
	          		actual_page=page-1;
	              	Drip.tracker.trackPageView("/Sony Ericsson Xperia Play/Latest/Page/"+actual_page);
          		}
              }
  	
			
		}
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
		}
    	
    };

/**
 * Built with the activity on the main thread, so handleMessage runs there and can touch views
 * after the worker thread finishes.
 */
Handler handler = new Handler() {
@Override
	 public void handleMessage(Message msg) {
    	fillItems();
    	((ImageView) footerLoading.findViewById(R.id.loading_icon)).setAnimation(null);
    	if(no_more_items){ 
    		tabLay.removeFooterView(footerLoading);    		
    		}
    	tabAdapter.notifyDataSetChanged();
		
	
	}
};

/**
 * Runs on the worker thread and does nothing without connectivity. A partial wake lock keeps the
 * CPU awake through the network and database work; it is released on the IOException paths and at
 * the end of both result branches.
 */
public static void loadItems(Context context,downloadMan dm,serverCom scom,boolean replaceFirstPage){

	if(splash.testConnectivity(context)){
		PowerManager pm = (PowerManager)context. getSystemService(Context.POWER_SERVICE);
    	PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Lead");
    	wl.acquire();
    	
		// replaceFirstPage fetches page 1 in place of the current page.
		if(!replaceFirstPage)
		try {
			splash.lead_feed=scom.getAns(splash.late_site_name+"&page="+page, "", "");
		} catch (IOException e1) {
			e1.printStackTrace();
			wl.release();
			return;
		}else{
			try {
				splash.lead_feed=scom.getAns(splash.late_site_name+"&page="+"1", "", "");
			} catch (IOException e1) {
				e1.printStackTrace();
				wl.release();
				return;
			}
			
		}
	// Parsing goes ahead only when the reply is not the server's no-feed message and contains a
	// closing rss tag; otherwise lead_feed is set to null.
	if(!splash.lead_feed.equalsIgnoreCase("No RSS feed seems to be available in the URL which was entered, please try again.") && splash.lead_feed.indexOf("</rss>")!=-1){
		splash.lead_feed=validator(splash.lead_feed);
		
		
		raw_items=null;
		// Splitting on "<item>" leaves the channel header in element 0 and one item in each later
		// element, hence the i+1 indexing: 3 items give 4 pieces and a batch size of 3.
		raw_items=splitter(splash.lead_feed, "<item>");
		
		//raw_items.length-1 is the num of items brought right now 
		current_batch_size=raw_items.length-1; 
		
		//If this is the first page, clear the cache
		if((page==1 || replaceFirstPage) && current_batch_size>0){ 
			// The cache is cleared only when the new first page has items, so an empty reply keeps
			// the old list.
			context.getContentResolver().delete(ArticlesContentProvider.LATEST_ARTICLES_CONTENT_URI, null, null);
			count_items=0;
			//the list starts again from the first page, so the second comes next
			if(replaceFirstPage)
				page=2;}
		
	     int bound=0;
		 try{
		       bound= Integer.parseInt(splash.late_feed_item);
		      }
		 catch (NumberFormatException nfe){
	            System.out.println("Could not parse " + nfe);
	      }
		// A page shorter than late_feed_item, e.g. 12 items when it is 20, means the feed has
		// ended; an unparsable setting leaves bound 0, which also ends paging.
		if(!replaceFirstPage && (current_batch_size<bound   || bound==0 )){
			no_more_items=true;
			}
		boolean firstInsertion=false;
		
		actually_filled=0;
		for(int i=0;i<current_batch_size;i++ ){
			// Each field is the text between its opening tag (index plus tag length) and closing
			// tag; description and content:encoded also drop the three characters before the
			// closing tag. Every item needs these tags, since a missing one makes substring throw.
			String fetched_item = raw_items[i+1].substring(raw_items[i+1].indexOf("<title>") +7   , raw_items[i+1].indexOf("</title>"));
			String fetched_link = raw_items[i+1].substring(raw_items[i+1].indexOf("<link>") +6   , raw_items[i+1].indexOf("</link>"));
			String fetched_post_date = raw_items[i+1].substring(raw_items[i+1].indexOf("<pubDate>")+9,raw_items[i+1].indexOf("</pubDate>"));
			String fetched_desc=raw_items[i+1].substring(raw_items[i+1].indexOf("<description>")+13,raw_items[i+1].indexOf("</description>")-3);
			
			String fetched_data_encoded=raw_items[i+1].substring(raw_items[i+1].indexOf("<content:encoded>")+17,raw_items[i+1].indexOf("</content:encoded>")-3);
			String fetched_post_id = raw_items[i+1].substring(raw_items[i+1].indexOf("<post_id>")+9,raw_items[i+1].indexOf("</post_id>"));
			// A post_id already in the table is skipped, so it adds nothing to actually_filled and
			// leaves first and last alone.
			Cursor d=context.getContentResolver().query(ArticlesContentProvider.LATEST_ARTICLES_CONTENT_URI, new String[] { "_id" }, "post_id" +" = ?", new String[] { fetched_post_id }, null);
			boolean exists=(d.getCount()>0)?true:false;
			d.close();
			if(exists){
				
				continue;
			}
			String fetched_post_link = raw_items[i+1].substring(raw_items[i+1].indexOf("<post_link>")+11,raw_items[i+1].indexOf("</post_link>"));
			String fetched_thumb_url = raw_items[i+1].substring(raw_items[i+1].indexOf("<thumbnail>")+11,raw_items[i+1].indexOf("</thumbnail>"));
			String fetched_post_credit="";
			
			// Author is optional; when found, the credit reads "author, source", else just the
			// source.
			if(raw_items[i+1].indexOf("<article_author>")>0){
				fetched_post_credit = raw_items[i+1].substring(raw_items[i+1].indexOf("<article_author>")+16,raw_items[i+1].indexOf("</article_author>"))+", ";
				}
			fetched_post_credit+= raw_items[i+1].substring(raw_items[i+1].indexOf("<article_source>")+16,raw_items[i+1].indexOf("</article_source>"));
			
			
			String fetched_file_name;
			// File name follows the post id and the URL ending: post 42 with a URL ending ".png"
			// gives "42.png", any other ending "42.jpg", and a "none" thumbnail gives "None".
			if(fetched_thumb_url.equalsIgnoreCase("none"))
				fetched_file_name="None";
			else if(fetched_thumb_url.endsWith(".png"))
				fetched_file_name=fetched_post_id+".png";
			else
			 fetched_file_name=fetched_post_id+".jpg";
			// With the caching proxy on, the URL becomes an encoded parameter of a resizing
			// service; the file name was already chosen from the original URL.
			if(!fetched_thumb_url.equalsIgnoreCase("none") && splash.use_caching_proxy)
			fetched_thumb_url="http://thumb-resizer.example/s/140/?url="+URLEncoder.encode(fetched_thumb_url);
		
			
			int isWidget=0;

			// widget defaults to 0 and its value is parsed without a guard, unlike post_flag
			// below, which keeps 0 when not a number.
			if(raw_items[i+1].indexOf("<widget>")!=-1){
				String s=raw_items[i+1].substring(raw_items[i+1].indexOf("<widget>")+"<widget>".length(),raw_items[i+1].indexOf("</widget>"));
				isWidget=Integer.parseInt(s);	
			}
			
			int flag=0;

			if(raw_items[i+1].indexOf("<post_flag>")!=-1){
				String s=raw_items[i+1].substring(raw_items[i+1].indexOf("<post_flag>")+"<post_flag>".length(),raw_items[i+1].indexOf("</post_flag>"));
				try{
					flag=Integer.parseInt(s);
				}catch(NumberFormatException e){}

				
			}
			
			ContentValues cv = new ContentValues(12);
			cv.put("link", fetched_link);
			cv.put("desc",fetched_desc);
			cv.put("data_encoded", fetched_data_encoded);
			cv.put("item", fetched_item);
			cv.put("fileName", fetched_file_name);
			cv.put("post_id", fetched_post_id);
			cv.put("post_link", fetched_post_link);
			cv.put("post_date", fetched_post_date);
			cv.put("thumb_url", fetched_thumb_url);		
			cv.put("post_credit", fetched_post_credit);
			cv.put("widget", isWidget);			
			cv.put("flag", flag);
			Uri u=context.getContentResolver().insert(ArticlesContentProvider.LATEST_ARTICLES_CONTENT_URI, cv);
			// The last path segment of the returned URI is the new row's _id; the first insert
			// sets first and each insert moves last.
			String insertedId=u.getLastPathSegment();
			if(!firstInsertion){
				first=insertedId;
				firstInsertion=true;
			}
			last=insertedId;
			actually_filled++;
		}
		
		// The cache is recounted after inserting, and at max_num_items (250) or more rows paging
		// stops.
		Cursor e=context.getContentResolver().query(ArticlesContentProvider.LATEST_ARTICLES_CONTENT_URI, new String[] { "_id" },null,null, null);
		count_items=e.getCount();
		e.close();
		if(count_items>=max_num_items)no_more_items=true;
		// Only a normal load advances page; a first-page replacement set page to 2 above, when its
		// batch had items.
		if(!replaceFirstPage)
		page++;
		wl.release();
		}else{
			wl.release();
			splash.lead_feed=null;}
		}
	}

/**
 * Runs on the main thread after a load: starts thumbnails for the new range, even when nothing was
 * inserted, then frees the flag for the next scroll-to-end.
 */
void fillItems(){
	downloadTasks.add((ThumsDownTask)new ThumsDownTask(first,last).execute(""));
	loadingMoreItems.set(false);
}
/**
 * Background body for one page load, followed by a message to handler so the UI work runs on the
 * main thread.
 */
class ServiceWorker implements Runnable {
	
  	  public void run() {
  		  loadItems(Lead.this,dm,scom,false);
  		  handler.sendMessage(handler.obtainMessage());
  	  }
}

/**
 * String.split reads the delimiter as a regular expression and drops trailing empty strings;
 * "<item>" has no special characters, so it splits on the literal tag.
 */
public static String[] splitter(String in,String delim){
	
	String[] ans=in.split(delim);
	return ans;
	
}

/**
 * Replaces a fixed list of entities and encoded sequences with plain characters, removes newlines
 * and tabs, then trims. Order matters: "&amp;lt;" turns into "&lt;" at the "&amp;" step and into
 * "<" at the later "&lt;" step.
 */
public static String validator(String in){
	return in.replaceAll("&#039;","'").replaceAll("&#39;","'").replaceAll("&#8217;", "'").replaceAll("&amp#039;", "'").replaceAll("&amp;#39;","'").replaceAll("&amp;","&").replaceAll("&lt;","<").replaceAll("&gt;",">").replaceAll("&quot;","\"").replaceAll("&#8220;","\"").replaceAll("&#8221;","\"").replaceAll("&#8211;","-").replaceAll("&#160;","\"").replaceAll("\n","").replaceAll("\t","").replaceAll("&#187;","...").replaceAll("&#8212;","-").replaceAll("&#163;","\u00a3").replaceAll("&#37;","%").replaceAll("&#36;","$").replaceAll("&#35;","#").replaceAll("&#34;","\"").replaceAll("&#33;","!").replaceAll("%E2%80%93","\u2013").replaceAll("\u00e2\u0080\u0093","\u2013").replaceAll("\u00e2\u0080\u0099", "'").replaceAll("&#8216;", "\u2018").replaceAll("&#8230;", "...").replaceAll("&nbsp;"," ").trim();
}




@Override
public void onStop(){
	super.onStop();
	
}
/**
 * Deletes each cached thumbnail file listed in the table, ignoring errors, then resets the static
 * paging state so the next instance starts at page 1 with the whole-table range. The view counter
 * is saved when positive and any rate dialog is dismissed.
 */
public void onDestroy(){
	super.onDestroy();
	Cursor curFiles = getBaseContext().getContentResolver().query(ArticlesContentProvider.LATEST_ARTICLES_CONTENT_URI, new String[] { "fileName" }, null, null,
			"_id ASC");
	try{
		if(curFiles.moveToFirst()){
			do{
				dm.DeleteFile(curFiles.getString(curFiles.getColumnIndex("fileName")));
			}while(curFiles.moveToNext());}}
	catch(Exception e){}
	finally{
	curFiles.close();}
	page=1;
	actual_page=1;
	first="0";
	last="999999";
	if(splash.articlesViewed!=null && splash.articlesViewed>0){
		Settings articleViewsSettings=new Settings("ArticlesViewsCounter");
		articleViewsSettings.WriteSettings(Lead.this, splash.articlesViewed.toString());
		}
	if(rateDialog!=null){
		rateDialog.dismiss();
		rateDialog=null;
		}
	
}
public void onStart(){
	super.onStart();
	}
@Override
public void onRestart(){
	super.onRestart();
	// Reloads environment and online settings when the shared config is gone.
	if(splash.online_config==null)
	{
		splash.setEnvironment(this,true);
		splash.setOnline(this, scom,false,false);
	}
	// Rate prompt needs rateAction above 3, more than one app launch, and either a share or at
	// least rateAppThreshold viewed articles; rateAction is set to 3 and saved first so it does
	// not repeat.
	if(splash.rateAction>3 && splash.appCounter>1 &&  (splash.doneAndroidShare || splash.articlesViewed>=(splash.rateAppThreshold))){
		Settings rateSettings=new Settings("AppRated");
		splash.rateAction=3;
		rateSettings.WriteSettings(Lead.this,"3");
		if(splash.resources==null)
			splash.resources=getResources();
		rateDialog=splash.createRateDialog(0, this, getAppVersion());
		Handler handler = new Handler();
		// Shown after one second, and only when onDestroy has not already cleared rateDialog.
		handler.postDelayed(new Runnable() {
		public void run() {
			if(rateDialog!=null)
				rateDialog.show();
			}
		}, 1000);
		}
	}

@Override
public void onResume(){
	
	// Starts an analytics session when none exists, then logs the list view, naming the page once
	// past page 1.
	Drip.pop_bar.setVisibility(View.GONE);
	if(Drip.tracker==null){
		Drip.tracker = GoogleAnalyticsTracker.getInstance();
	    Drip.tracker.startNewSession("UA-XXXXXXXX-X", 10, this);
	}
	if(actual_page>1){
    	Drip.tracker.trackPageView("/Sony Ericsson Xperia Play/Latest/Page/"+actual_page);
    	}else{
    	Drip.tracker.trackPageView("/Sony Ericsson Xperia Play/Latest");
    	}
	super.onResume();
	if( Drip.dialog!=null){
		 Drip.dialog.hide();
	}

}

@Override
public void onPause(){
	super.onPause();
	// Clears the flag even if a ServiceWorker is still running, so a later scroll can start
	// another load.
	loadingMoreItems.set(false);
	
}

/**
 * Downloads thumbnails for rows whose _id lies between the two bounds, skipping "none" URLs and
 * files dm already has; the bounds are pasted into the SQL selection as text.
 */
public class ThumsDownTask extends AsyncTask<String, Integer, Object> {
	private String from_thumb;
	private String to_thumb;
	public ThumsDownTask(String first, String last) {
		from_thumb=first;
		to_thumb=last;
	}
	@Override
	protected Void doInBackground(String... args) {
		if(isCancelled())return null;
		try {
			Cursor c=getContentResolver().query(ArticlesContentProvider.LATEST_ARTICLES_CONTENT_URI, new String[] { "thumb_url","fileName" }, "_id" +" >= "+
					from_thumb +" AND " +"_id"+" <= "+to_thumb, null,
					"_id ASC");
			if(c.moveToFirst()){
				
				int i=0;
				do{
					if(isCancelled())break;
					String thumb_url=c.getString(c.getColumnIndex("thumb_url"));
					String fileName=c.getString(c.getColumnIndex("fileName"));
					if(!thumb_url.equalsIgnoreCase("none") && !dm.is_file(fileName)){
						dm.DownloadFromUrl(thumb_url,fileName);
						i++;
						}
					// i only grows, so this fires on the row where the fourth download ends and on
					// following rows until another download happens, refreshing the list before
					// the batch ends.
					if(i==4)
						publishProgress(i);
					}while(c.moveToNext());
				}
			c.close();
	} catch (Exception e) {
		e.printStackTrace();
				}
		
		return null;
	}
	
	
	/**
	 * Re-attaching the adapter and restoring the first visible position makes rows rebind with new
	 * images without the list jumping.
	 */
	protected void onProgressUpdate(Integer... progress) {
			int currLoc = tabLay.getFirstVisiblePosition();
			tabLay.requestLayout();
			
			tabLay.setAdapter(tabAdapter);
	        tabAdapter.notifyDataSetInvalidated();
	        tabLay.setSelection(currLoc);
		
     }

	/**
	 * The cursor used is the activity field c; the one in doInBackground is local and already
	 * closed.
	 */
	protected void onPostExecute(Object result) {
		 tabAdapter=new RTLAdapter(         
					getBaseContext(), 
					R.layout.item, 
					c,                                              
					new String[] { "_id", "item", "post_date","desc" ,"fileName"},
					new int[] {R.id.excerpt, R.id.date, R.id.description});
		
		int currLoc = tabLay.getFirstVisiblePosition();
		tabLay.setAdapter(tabAdapter);
        tabAdapter.notifyDataSetInvalidated();
        tabLay.setSelection(currLoc);

	}
	protected void onCancelled(Object result){
		
	}
}
@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back opens a confirm dialog; OK cancels the thumbnail tasks here and in Categories, finishes
    // and sends the task to the back. Returning true keeps the default back action from running.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
        new AlertDialog.Builder(this)
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setTitle("Exit")
        .setMessage("Are you sure you want to leave?")
        .setNegativeButton(android.R.string.cancel, null)
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	for(ThumsDownTask dt: Lead.downloadTasks){
            		dt.cancel(true);
            	}
            	for(Categories.FollowThumsDownTask dt: Categories.downloadTasks){
            		dt.cancel(true);
            	}
            	Lead.this.finish();
                Lead.this.moveTaskToBack(true);
            }
        })
        .show();
        return true;
    }
    else {
        return super.onKeyDown(keyCode, event);
    }
}
/**
 * Returns the package versionName, or "Error" if the lookup throws; onRestart passes it to the
 * rate dialog.
 */
String getAppVersion(){
	PackageManager pm=getPackageManager();
	String currentVersionName="Error";
	try {		
		PackageInfo pi = pm.getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
		currentVersionName=pi.versionName;
	} catch (Exception e) {
	}
	return currentVersionName;
	}
//c2dm stuff
private void registerC2DM() {
    // Registration intent carries a PendingIntent that identifies this app and the sender account
    // id.
    Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
    registrationIntent.putExtra("app", PendingIntent.getBroadcast(this, 0, new Intent(), 0));
    registrationIntent.putExtra("sender", "sender@mail.example");
    startService(registrationIntent);
  }

  private void unregisterC2DM() {
    // Unregistration needs only the PendingIntent that identifies this app.
    Intent unregIntent = new Intent("com.google.android.c2dm.intent.UNREGISTER");
    unregIntent.putExtra("app", PendingIntent.getBroadcast(this, 0, new Intent(), 0));
    startService(unregIntent);
  }
  /**
   * Registers when params[0] is true and unregisters otherwise, off the main thread;
   * doInBackground returns true in both branches and expects at least one argument.
   */
  private class C2DMRegistrationTask extends AsyncTask<Boolean, Void, Object> {
	    
	    @Override
	    protected Boolean doInBackground(Boolean... params) {
	      if (params[0]) {
	        registerC2DM();
	      } else {
	        unregisterC2DM();
	      }
	      return true;
	    }

	    @Override
	    protected void onPostExecute(Object result) {
	   
	    }
  }
  }
