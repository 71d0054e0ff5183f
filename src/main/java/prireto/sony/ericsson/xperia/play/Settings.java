/*
 * Stores one string per name as a private app file: WriteSettings replaces the file with the
 * value's UTF-8 bytes, and ReadSettings reads the whole file back as UTF-8.
 */
package prireto.sony.ericsson.xperia.play;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * One named setting, kept in the app's private files.
 */
public class Settings {

	private String name;

	public Settings(String name) {
		this.name = name;
	}

	// the saved value, "" when there is none
	public String ReadSettings(Context context) {
		try {
			FileInputStream in = context.openFileInput(name);
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			byte[] data = new byte[256];
			int b;
			// Copies only the b bytes each read returned, until read gives -1 at the end of the
			// file.
			while ((b = in.read(data)) != -1)
				bo.write(data, 0, b);
			in.close();
			return bo.toString("UTF-8");
		} catch (IOException e) {
			// A missing file throws FileNotFoundException, an IOException, so a setting never
			// written reads as "".
			return "";
		}
	}

	public void WriteSettings(Context context, String value) {
		try {
			FileOutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE);
			out.write(value.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			// A failed write is only logged; the caller gets no sign of it.
			e.printStackTrace();
		}
	}
}
