/*
 * Defines the SQLite file behind the article provider: four tables share one column list, and
 * latest_articles alone adds a widget column. The helper creates all four tables on first open
 * and, on a version increase, drops and recreates them, which discards every stored row.
 */
package prireto.sony.ericsson.xperia.play;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ArticlesDatabase extends SQLiteOpenHelper{
	private static final String DB_NAME="articles_data";
	
	public static final String TABLE_LATEST_ARTICLES="latest_articles";
	public static final String TABLE_WEEKLY_ARTICLES="weekly_articles";
	public static final String TABLE_MONTHLY_ARTICLES="monthly_articles";
	public static final String TABLE_HIGHLIGHTS_ARTICLES="highlights_articles";
	
	/**
	 * The provider builds its single-row conditions on this key column, and Android cursor
	 * adapters expect a column with this name.
	 */
	public static final String ID="_id";
	private static final String COMMON_TABLE_COLUMNS = "_id integer primary key autoincrement, "
			+ "link  text, "
			+ " desc text, "
			+ "data_encoded text, "
			+ "item text, "
			+ "fileName text, "
			+ "post_id text, "
			+ "post_link text, "
			+ "post_date text, "
			+ "thumb_url text, "
			+ "post_credit text, "
			+ "flag integer";

	/**
	 * Wraps the shared columns in parentheses and a statement terminator, to be appended right
	 * after a table name.
	 */
	private static final String COMMON_TABLE_SCHEMA = " ("+COMMON_TABLE_COLUMNS+");";
	
	/**
	 * Written inline rather than with COMMON_TABLE_SCHEMA so the widget column can follow the
	 * shared ones.
	 */
	private static final String CREATE_TABLE_LATEST_ARTICLES = "create table " + TABLE_LATEST_ARTICLES + " ("+COMMON_TABLE_COLUMNS+" , widget integer )";
	private static final String CREATE_TABLE_WEEKLY_ARTICLES = "create table " + TABLE_WEEKLY_ARTICLES + COMMON_TABLE_SCHEMA;
	private static final String CREATE_TABLE_MONTHLY_ARTICLES = "create table " + TABLE_MONTHLY_ARTICLES + COMMON_TABLE_SCHEMA;
	private static final String CREATE_TABLE_HIGHLIGHTS_ARTICLES = "create table " + TABLE_HIGHLIGHTS_ARTICLES + COMMON_TABLE_SCHEMA;
	
	
	/**
	 * Raising this number makes onUpgrade run on existing installs, which wipes all four tables.
	 */
	private static final int DB_VERSION = 2;
	
	public ArticlesDatabase(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_LATEST_ARTICLES);
		db.execSQL(CREATE_TABLE_WEEKLY_ARTICLES);
		db.execSQL(CREATE_TABLE_MONTHLY_ARTICLES);
		db.execSQL(CREATE_TABLE_HIGHLIGHTS_ARTICLES);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	    // Every increase drops each table and rebuilds it through onCreate; no data is carried
	    // over from the old version.
	    if (oldVersion < newVersion) {
	    	db.execSQL("DROP TABLE IF EXISTS " + TABLE_LATEST_ARTICLES);
	    	db.execSQL("DROP TABLE IF EXISTS " + TABLE_WEEKLY_ARTICLES);
	    	db.execSQL("DROP TABLE IF EXISTS " + TABLE_MONTHLY_ARTICLES);
	    	db.execSQL("DROP TABLE IF EXISTS " + TABLE_HIGHLIGHTS_ARTICLES);
	        onCreate(db);
	    }
	}
}
