/*
 * Binds cursor rows to list items: the views in to receive the item, post_date and desc columns in
 * that order, the first in the bold font. The thumbnail is decoded from the file named in the
 * fileName column under splash.PATH, where downloadMan saves it.
 */
package prireto.sony.ericsson.xperia.play;

import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

/**
 * The lists' rows: title, date and description in the given views, and the
 * downloaded thumbnail.
 */
public class RTLAdapter extends SimpleCursorAdapter {

	private int[] to;

	public RTLAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
		super(context, layout, c, from, to);
		this.to = to;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		String[] columns = { "item", "post_date", "desc" };
		// Each index reads columns[i], so to may hold at most three ids; a fourth throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < to.length; i++) {
			TextView v = (TextView) view.findViewById(to[i]);
			v.setText(cursor.getString(cursor.getColumnIndex(columns[i])));
			v.setTypeface(i == 0 ? Drip.fontBold : Drip.font);
		}
		ImageView thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
		String fileName = cursor.getString(cursor.getColumnIndex("fileName"));
		// A null name or "None" clears the image, so a recycled row does not keep the thumbnail of
		// the row it showed before.
		if (fileName == null || fileName.equalsIgnoreCase("None"))
			thumbnail.setImageDrawable(null);
		else
			thumbnail.setImageBitmap(BitmapFactory.decodeFile(splash.PATH + fileName));
	}
}
