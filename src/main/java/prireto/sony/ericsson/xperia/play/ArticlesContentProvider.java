/*
 * Exposes four article tables of one SQLite database under a single authority, each reachable as a
 * whole-table URI or as a URI ending in a numeric row id. Match codes come in pairs: each table's
 * code is even and its single-row code is that number plus one. Delete, insert, query and update
 * all use this parity to choose between table-wide and single-row handling, and TablesMap turns
 * either code into the table name. The database helper is built in onCreate, and every successful
 * write notifies observers of the URI given, so cursors returned by query can refresh.
 */
package prireto.sony.ericsson.xperia.play;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ArticlesContentProvider extends ContentProvider {
	/**
	 * Created in onCreate; each call asks it for a readable or writable database instead of
	 * keeping one open here.
	 */
	private ArticlesDatabase mDB;

	/**
	 * Every content URI and every matcher entry below is built from this authority, so they must
	 * change together.
	 */
	private static final String AUTHORITY = "prireto.sony.ericsson.xperia.play.data.ArticlesContentProvider";

	/**
	 * Table codes are even and item codes are the table code plus one; the methods test uriType%2,
	 * so any new table must keep this pairing.
	 */
	public static final int LATEST_ARTICLES = 0;
	public static final int LATEST_ARTICLES_ID = 1;
	private static final String LATEST_BASE_PATH = "latest_articles";
	public static final Uri LATEST_ARTICLES_CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + "/" + LATEST_BASE_PATH);
	/**
	 * The dir type is returned by getType for whole-table URIs, and the matching item type for
	 * URIs that end in an id.
	 */
	public static final String LATEST_CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
            + "/android-latest-item";
    public static final String LATEST_CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
            + "/latest-item";
    
    
    public static final int WEEKLY_ARTICLES = 2;
	public static final int WEEKLY_ARTICLES_ID = 3;
	private static final String WEEKLY_BASE_PATH = "weekly_articles";
	public static final Uri WEEKLY_ARTICLES_CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + "/" + WEEKLY_BASE_PATH);
	public static final String WEEKLY_CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
            + "/android-weekly-item";
    public static final String WEEKLY_CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
            + "/weekly-item";
    
    public static final int MONTHLY_ARTICLES = 4;
	public static final int MONTHLY_ARTICLES_ID = 5;
	private static final String MONTHLY_BASE_PATH = "monthly_articles";
	public static final Uri MONTHLY_ARTICLES_CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + "/" + MONTHLY_BASE_PATH);
	public static final String MONTHLY_CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
            + "/android-monthly-item";
    public static final String MONTHLY_CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
            + "/monthly-item";
    
    public static final int HIGHLIGHTS_ARTICLES = 6;
	public static final int HIGHLIGHTS_ARTICLES_ID = 7;
	private static final String HIGHLIGHTS_BASE_PATH = "highlights_articles";
	public static final Uri HIGHLIGHTS_ARTICLES_CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + "/" + HIGHLIGHTS_BASE_PATH);
	public static final String HIGHLIGHTS_CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
            + "/android-highlights-item";
    public static final String HIGHLIGHTS_CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
            + "/highlights-item";
	
	/**
	 * Maps both codes of a pair to the base path, which is also the table name in
	 * ArticlesDatabase; for example, codes 2 and 3 both give weekly_articles.
	 */
	private static final Map<Integer, String> TablesMap;
	static 
    {
		Map<Integer,String> aMap = new HashMap<Integer, String>();        
        aMap.put(LATEST_ARTICLES, LATEST_BASE_PATH);
        aMap.put(LATEST_ARTICLES_ID, LATEST_BASE_PATH);
        aMap.put(WEEKLY_ARTICLES, WEEKLY_BASE_PATH);
        aMap.put(WEEKLY_ARTICLES_ID, WEEKLY_BASE_PATH);
        aMap.put(MONTHLY_ARTICLES, MONTHLY_BASE_PATH);
        aMap.put(MONTHLY_ARTICLES_ID, MONTHLY_BASE_PATH);
        aMap.put(HIGHLIGHTS_ARTICLES, HIGHLIGHTS_BASE_PATH);
        aMap.put(HIGHLIGHTS_ARTICLES_ID, HIGHLIGHTS_BASE_PATH);
        TablesMap = Collections.unmodifiableMap(aMap);
     }
	
	/**
	 * Any URI not registered below matches NO_MATCH, and '#' accepts only a numeric segment, so
	 * latest_articles/12 gives 1 while latest_articles/abc gives NO_MATCH.
	 */
	private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	  static {
	    sURIMatcher.addURI(AUTHORITY, "latest_articles", LATEST_ARTICLES);
	    sURIMatcher.addURI(AUTHORITY, "latest_articles/#", LATEST_ARTICLES_ID);
	    sURIMatcher.addURI(AUTHORITY, "weekly_articles", WEEKLY_ARTICLES);
	    sURIMatcher.addURI(AUTHORITY, "weekly_articles/#", WEEKLY_ARTICLES_ID);
	    sURIMatcher.addURI(AUTHORITY, "monthly_articles", MONTHLY_ARTICLES);
	    sURIMatcher.addURI(AUTHORITY, "monthly_articles/#", MONTHLY_ARTICLES_ID);
	    sURIMatcher.addURI(AUTHORITY, "highlights_articles", HIGHLIGHTS_ARTICLES);
	    sURIMatcher.addURI(AUTHORITY, "highlights_articles/#", HIGHLIGHTS_ARTICLES_ID);
	  }

	 @Override
	  public boolean onCreate() {
		 // Only constructs the helper; SQLiteOpenHelper opens the file and creates the tables
		 // lazily on the first getReadableDatabase or getWritableDatabase call.
		 mDB = new ArticlesDatabase(getContext());

	    return true;
	  }
	
	@Override
	  public int delete(Uri uri, String selection, String[] selectionArgs) {
	    SQLiteDatabase sqlDB = mDB.getWritableDatabase();
	    int rowsAffected = 0;
	    int uriType = sURIMatcher.match(uri);
	    // Unmatched URIs are rejected first, so past this point the code is 0 to 7; an even code
	    // deletes the rows matching selection, or every row when selection is null.
	    if (uriType == UriMatcher.NO_MATCH)
	    	throw new IllegalArgumentException("Unknown or Invalid URI " + uri);
	    // Delete All
	    if( uriType%2 == 0 )
	    	rowsAffected = sqlDB.delete(TablesMap.get(uriType), selection, selectionArgs);
	    else // Delete Particular Item
	    { 
	    	 // For item URIs the last segment is the numeric id; for example, weekly_articles/7
	    	 // deletes from weekly_articles where _id=7, with any caller selection joined before
	    	 // that term by 'and'.
	    	 final String id = uri.getLastPathSegment();
		      if (TextUtils.isEmpty(selection)) {
		    	  rowsAffected = sqlDB.delete(TablesMap.get(uriType),
		                ArticlesDatabase.ID + "=" + id, null);
		      } else {
		    	  rowsAffected = sqlDB.delete(TablesMap.get(uriType),
		        		selection
		                + " and " + ArticlesDatabase.ID + "=" + id,
		            selectionArgs);
		      }
	    }
	    
	    // Observers of the exact URI passed in are notified even when no row was removed.
	    getContext().getContentResolver().notifyChange(uri, null);
	    
	    return rowsAffected;
	  }

	/**
	 * Gives the directory MIME type for table URIs and the item type for id URIs, and throws for
	 * anything else.
	 */
	@Override
	  public String getType(Uri uri) {
	    String s;
	    switch (sURIMatcher.match(uri)) {
	    case LATEST_ARTICLES:
	      s = LATEST_CONTENT_TYPE;
	      break;
	    case LATEST_ARTICLES_ID:
	      s = LATEST_CONTENT_ITEM_TYPE;
	      break;
	    case WEEKLY_ARTICLES:
		  s = WEEKLY_CONTENT_TYPE;
		  break;
		case WEEKLY_ARTICLES_ID:
		  s = WEEKLY_CONTENT_ITEM_TYPE;
		  break;
	    case MONTHLY_ARTICLES:
		  s = MONTHLY_CONTENT_TYPE;
		  break;
		case MONTHLY_ARTICLES_ID:
		  s = MONTHLY_CONTENT_ITEM_TYPE;
		  break;
	    case HIGHLIGHTS_ARTICLES:
		  s = HIGHLIGHTS_CONTENT_TYPE;
		  break;
		case HIGHLIGHTS_ARTICLES_ID:
		  s = HIGHLIGHTS_CONTENT_ITEM_TYPE;
		  break;
	    default:
	      throw new IllegalArgumentException("Unknown URI " + uri);
	    }
	    return s;
	  }

	@Override
	  public Uri insert(Uri uri, ContentValues initialValues) {
			int uriType = sURIMatcher.match(uri);

		    ContentValues values;
		    // Works on a copy of the caller's values, or on an empty set when null is passed.
		    if (initialValues != null) {
		      values = new ContentValues(initialValues);
		    } else {
		      values = new ContentValues();
		    }

		    SQLiteDatabase db = mDB.getWritableDatabase();
		    long rowId = 0;
		    
		    // Inserts are accepted only on table URIs (even codes); posting to latest_articles/5
		    // is rejected.
		    if(uriType == UriMatcher.NO_MATCH || uriType%2 != 0)
		    	throw new IllegalArgumentException("Unknown URI " + uri);
		    
		    // SQLiteDatabase.insert returns -1 on failure, and autoincrement ids start at 1, so
		    // rowId > 0 separates success from failure.
		    rowId = db.insert(TablesMap.get(uriType), null, values);
		    
		    if (rowId > 0) {
		      // For example, a new row 12 in weekly_articles returns weekly_articles/12, while
		      // observers are notified on the table URI that was passed in.
		      Uri _uri = ContentUris.withAppendedId(uri, rowId);
		      getContext().getContentResolver().notifyChange(uri, null);
		      return _uri;
		    }
		    throw new SQLException("Failed to insert row into " + uri);
	  }

	@Override
	  public Cursor query(Uri uri, String[] projection, String selection,
	      String[] selectionArgs, String sortOrder) {
	    SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

	    int uriType = sURIMatcher.match(uri);
	    if (uriType == UriMatcher.NO_MATCH)
	    	throw new IllegalArgumentException("Unknown URI");
	    
	    // Both codes of a pair name the same table, so item URIs query the same table as their
	    // table URI.
	    queryBuilder.setTables(TablesMap.get(uriType));
	    
	    // Odd codes are single-item URIs, restricted to the given id
	    if( uriType%2 == 1) 
	    	queryBuilder.appendWhere(ArticlesDatabase.ID + "=" + uri.getLastPathSegment());

	    SQLiteDatabase db = mDB.getReadableDatabase();
	    // No grouping or having clause is used; projection, selection and sort order come straight
	    // from the caller.
	    Cursor cursor = queryBuilder.query(db, projection, selection,
	        selectionArgs, null, null, sortOrder);
	    // make sure that potential listeners are getting notified
	    cursor.setNotificationUri(getContext().getContentResolver(), uri);

	    return cursor;
	 }

	@Override
	  public int update(Uri uri, ContentValues values, String selection,
	      String[] selectionArgs) {

	    SQLiteDatabase db = mDB.getWritableDatabase();
	    int rowsAffected = 0;
	    int uriType = sURIMatcher.match(uri);
	    if(uriType == UriMatcher.NO_MATCH)
	    	throw new IllegalArgumentException("Unknown URI " + uri);
	    // Update All
	    if( uriType%2 == 0){
	    	// A table URI updates every row matching selection, or all rows when selection is
	    	// null.
	    	rowsAffected = db.update(TablesMap.get(uriType), 
	    			values,
	    	        selection,
	    	        selectionArgs);
	    } else { // Update Particular Item
	    	// The id is the second path segment, after the table path; for example,
	    	// monthly_articles/4 with selection flag=1 updates rows where _id=4 AND (flag=1).
	    	String id = uri.getPathSegments().get(1);
	    	rowsAffected = db.update(TablesMap.get(uriType), 
	    			values,
	    	        ArticlesDatabase.ID + "=" + id 
	    	        	+ (!TextUtils.isEmpty(selection)?" AND (" + selection + ')':""), 
	    	        selectionArgs);
	    }
	    
	    // Notifies observers even when no row changed.
	    getContext().getContentResolver().notifyChange(uri, null);
	    return rowsAffected;
	  }
}
