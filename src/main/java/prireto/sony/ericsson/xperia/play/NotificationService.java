package prireto.sony.ericsson.xperia.play;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;
import android.os.PowerManager;

import java.util.ArrayList;

/**
 * A service class as part of the notifications mechanism Handles the
 * notification that arrives for displaying on the device's status bar
 * 
 */
public class NotificationService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
	return null;
    }


    @Override
    public void onCreate() {

    }


    /**
     * Called whenever a new notification is received by the app. Checks if the
     * notification has been already received by the app and if not it posts a
     * status bar notification to the notifications bar.
     */
    @Override
    public void onStart(Intent intent, int startId) {
	super.onStart(intent, startId);
	// Keep the CPU awake while the notification is handled
	PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
	// A partial wake lock keeps the CPU running while files are read and the notification is
	// posted; every branch below releases it before stopSelf.
	PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "NotificationService");
	wl.acquire();

	String PostId = intent.getStringExtra("post_id");
	int IPostId = 0;
	boolean Member;

	// Posts already listed on the home screen need no notification, so this list is checked first.
	ArrayList<Integer> LatestList = PostIdList.getList(getBaseContext(), "latest_articles.txt");
	IPostId = Integer.parseInt(PostId);
	Member = PostIdList.isMember(LatestList, IPostId);
	// if the notification has arrived for one of the posts already
	// loaded and
	// displayed in the home screen, then it is a duplicate and it is not
	// handled
	if (Member) {
	    wl.release();
	    NotificationService.this.stopSelf();
	} else {
	    // Ids recorded here already got a status bar entry on this device, so a repeated delivery
	    // is dropped.
	    ArrayList<Integer> NotificationsList = PostIdList.getList(getBaseContext(), "received_notifications.txt");
	    Member = PostIdList.isMember(NotificationsList, IPostId);
	    // if the notification has already been received by the same
	    // device
	    // and
	    // a status bar notification has been posted, then it is a
	    // duplicate
	    // and it is not handled
	    if (Member) {
		wl.release();
		NotificationService.this.stopSelf();
	    } else {
		postStatusBarNotification(getBaseContext(), PostId);
		wl.release();
		NotificationService.this.stopSelf();
	    }
	}

    }


    // ///////////////////////////////////////////////////////////////////////////////////////////
    // postStatusBarNotification: Posts a notification for the given post to
    // the notifications bar of the device, if the post is found among the
    // latest articles.
    // Input: Context--> application's context
    // Post ID --> id of the post to notify about
    // Output: an entry in the notifications bar
    public void postStatusBarNotification(Context context, String PostId) {

	serverCom sc = new serverCom();
	splash.setEnvironment(context, true);
	splash.setOnline(context, sc, true, true);

	String ns = Context.NOTIFICATION_SERVICE;

	NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);

	Notification notification = new Notification();
	notification.icon = R.drawable.status_bar_icon;
	notification.when = System.currentTimeMillis();

	// The entry is removed from the bar once the user taps it.
	notification.flags = Notification.FLAG_AUTO_CANCEL;

	// // Construct an Intent to launch the home screen
	Intent notificationIntent = new Intent(context, Home.class);
	// The row's position in this _id ascending order is passed to Home as "position".
	Cursor c = context.getContentResolver()
		.query(ArticlesContentProvider.LATEST_ARTICLES_CONTENT_URI,
			new String[] { "item", "desc", "post_id", "flag" }, null, null, "_id ASC ");
	boolean found = false;

	if (c.moveToFirst()) {

	    // Stops at the first row whose post_id matches ignoring case, leaving the cursor on that
	    // row.
	    do {
		if (c.getString(c.getColumnIndex("post_id")).equalsIgnoreCase(PostId)) {
		    found = true;
		    break;
		}

	    } while (found == false && c.moveToNext());

	}
	// If the post is not among the latest articles, nothing is posted or recorded.
	if (found) {
	    int homePostion = c.getPosition();
	    notificationIntent.putExtra("position", homePostion);
	    notificationIntent.putExtra("origin", Home.ORIGIN_NOTIFICATION);
	    notificationIntent.putExtra("id", PostId);
	    notificationIntent.setData(ArticlesContentProvider.LATEST_ARTICLES_CONTENT_URI);
	    if (c.moveToPosition(homePostion)) {

		String Title = c.getString(c.getColumnIndex("item"));
		String desc = c.getString(c.getColumnIndex("desc"));
		CharSequence origin = "";

		int flag = c.getInt(c.getColumnIndex("flag"));

		// Any flag other than 0, 1 or 2 leaves the origin text empty.
		switch (flag) {

		case 0:
		    origin = context.getText(R.string.notification_text_reg);
		    break;
		case 1:
		    origin = context.getText(R.string.notification_text_imp);
		    break;
		case 2:
		    origin = context.getText(R.string.notification_text_ft);
		    break;

		}

		notification.tickerText = context.getText(R.string.notification_ticker_title) + "\n" + Title;
		// The post id serves as both notification id and request code, so each post gets its own
		// entry and pending intent; a non-numeric id falls back to 100.
		int notificationID = 100;
		try {
		    notificationID = Integer.valueOf(PostId);
		} catch (NumberFormatException e) {
		    notificationID = 100;
		}
		// Pending Intents
		PendingIntent contentIntent = PendingIntent.getActivity(context, notificationID, notificationIntent,
									PendingIntent.FLAG_ONE_SHOT);

		notification.setLatestEventInfo(context, Title, origin, contentIntent);
		// Fire Notifications
		mNotificationManager.notify(notificationID, notification);

		// The id is recorded only after notify, so a later delivery for the same post is caught as
		// a duplicate in onStart.
		ArrayList<Integer> NotificationsList = PostIdList.getList(context, "received_notifications.txt");
		NotificationsList = PostIdList.push(NotificationsList, Integer.parseInt(PostId));
		PostIdList.storeList(context, NotificationsList, "received_notifications.txt");
	    }
	}
	c.close();
    }
}
