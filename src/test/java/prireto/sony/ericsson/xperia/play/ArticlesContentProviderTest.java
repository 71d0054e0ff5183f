/*
 * Checks ArticlesContentProvider through the app's ContentResolver. It checks that list and item
 * URIs of a period reach the matching rows for query, update and delete. It checks that getType
 * tells a list URI from an item URI. It also checks that unknown paths, and inserts on an item
 * URI, throw IllegalArgumentException.
 */
package prireto.sony.ericsson.xperia.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ArticlesContentProviderTest {

	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
	private final Uri weekly = ArticlesContentProvider.WEEKLY_ARTICLES_CONTENT_URI;

	/**
	 * Adds a weekly row with the given post_id and flag 1, and returns the item URI the provider
	 * gives for the new row.
	 */
	private Uri insert(String postId) {
		ContentValues cv = new ContentValues();
		cv.put("item", "Title " + postId);
		cv.put("post_id", postId);
		cv.put("flag", 1);
		return resolver.insert(weekly, cv);
	}

	/**
	 * Closes the cursor after counting so that no cursor stays open between checks.
	 */
	private int count(Uri uri) {
		Cursor c = resolver.query(uri, null, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void listAndItemUrisReachTheirRows() {
		Uri first = insert("11");
		Uri second = insert("12");
		// An item URI is the list URI plus one last segment, so cutting at the last slash gives
		// back the weekly URI.
		assertEquals(weekly, Uri.parse(first.toString().substring(0, first.toString().lastIndexOf('/'))));
		assertEquals(2, count(weekly));
		// Rows written through the weekly URI do not appear under the monthly URI.
		assertEquals(0, count(ArticlesContentProvider.MONTHLY_ARTICLES_CONTENT_URI));

		Cursor c = resolver.query(second, new String[] { "post_id" }, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals("12", c.getString(0));
		assertFalse(c.moveToNext());
		c.close();

		ContentValues cv = new ContentValues();
		cv.put("item", "Renamed");
		assertEquals(1, resolver.update(second, cv, null, null));
		// Both rows carry flag 1, so this list-URI update with that selection changes 2 rows.
		assertEquals(2, resolver.update(weekly, cv, "flag = ?", new String[] { "1" }));

		assertEquals(1, resolver.delete(first, null, null));
		// The selection still applies on an item URI: the second row has post_id 12, not 99, so
		// nothing is deleted.
		assertEquals(0, resolver.delete(second, "post_id = ?", new String[] { "99" }));
		assertEquals(1, count(weekly));
		// Only the second row is left by now, so clearing the list URI deletes 1.
		assertEquals(1, resolver.delete(weekly, null, null));
		assertEquals(0, count(weekly));
	}

	@Test
	public void getTypeTellsListsFromItems() {
		assertEquals(ArticlesContentProvider.LATEST_CONTENT_TYPE, resolver.getType(ArticlesContentProvider.LATEST_ARTICLES_CONTENT_URI));
		assertEquals(ArticlesContentProvider.HIGHLIGHTS_CONTENT_ITEM_TYPE,
				resolver.getType(ContentUris.withAppendedId(ArticlesContentProvider.HIGHLIGHTS_ARTICLES_CONTENT_URI, 3)));
	}

	@Test
	public void unknownUrisAndItemInsertsAreRefused() {
		// A path under the provider's authority that none of its tables matches.
		Uri unknown = Uri.parse("content://prireto.sony.ericsson.xperia.play.data.ArticlesContentProvider/other_articles");
		// Insert is accepted only on list URIs, so an insert on a weekly item URI must be refused
		// like the unknown-path calls.
		Runnable[] calls = { () -> resolver.query(unknown, null, null, null, null), () -> resolver.delete(unknown, null, null),
				() -> resolver.update(unknown, new ContentValues(), null, null), () -> resolver.getType(unknown),
				() -> resolver.insert(ContentUris.withAppendedId(weekly, 1), new ContentValues()) };
		for (Runnable call : calls) {
			try {
				call.run();
				fail("accepted an unknown URI");
			} catch (IllegalArgumentException expected) {
			}
		}
	}
}
