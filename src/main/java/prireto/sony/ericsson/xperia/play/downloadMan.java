/*
 * Saves the body of a URL to a file under splash.PATH, and checks or deletes such files;
 * RTLAdapter decodes thumbnails from the same path.
 */
package prireto.sony.ericsson.xperia.play;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Downloads images (thumbnails, banner, second splash) to splash.PATH, where
 * the screens read them.
 */
public class downloadMan {

	public void DownloadFromUrl(String url, String fileName) {
		File file = new File(splash.PATH + fileName);
		try {
			HttpURLConnection con = serverCom.open(url);
			// A non-200 answer returns before the file is touched, so an earlier copy stays.
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				con.disconnect();
				return;
			}
			// Creates any missing folders, so fileName may include subfolders.
			file.getParentFile().mkdirs();
			InputStream in = con.getInputStream();
			FileOutputStream out = new FileOutputStream(file);
			byte[] data = new byte[4096];
			int b;
			while ((b = in.read(data)) != -1)
				out.write(data, 0, b);
			out.close();
			in.close();
			con.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
			// Any IOException, even one thrown before writing began, deletes the file, including a
			// copy from an earlier download; a partial file is never left for is_file to find.
			file.delete();
		}
	}

	public boolean is_file(String fileName) {
		return new File(splash.PATH + fileName).isFile();
	}

	public void DeleteFile(String fileName) {
		new File(splash.PATH + fileName).delete();
	}
}
