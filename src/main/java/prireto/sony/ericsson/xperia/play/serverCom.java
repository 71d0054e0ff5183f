package prireto.sony.ericsson.xperia.play;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Talks to the feed servers: GETs a feed or POSTs a form and returns the
 * answer's body.
 */
public class serverCom {

	public static final String NO_FEED = "No RSS feed seems to be available in the URL which was entered, please try again.";

	// GETs the url; an answer with no content comes back as NO_FEED
	public String getAns(String url, String user, String pass) throws IOException {
		return read(open(url));
	}

	// POSTs the pairs whose names are not empty as a form
	public String postAns(String url, String n1, String v1, String n2, String v2, String n3, String v3, String n4, String v4,
			String n5, String v5, String n6, String v6, String n7, String v7, String n8, String v8) throws IOException {
		String[] pairs = { n1, v1, n2, v2, n3, v3, n4, v4, n5, v5, n6, v6, n7, v7, n8, v8 };
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < pairs.length; i += 2) {
			if (pairs[i] == null || pairs[i].length() == 0)
				continue;
			if (form.length() > 0)
				form.append('&');
			form.append(URLEncoder.encode(pairs[i], "UTF-8")).append('=')
					.append(URLEncoder.encode(pairs[i + 1] == null ? "" : pairs[i + 1], "UTF-8"));
		}
		HttpURLConnection con = open(url);
		con.setDoOutput(true);
		con.setRequestMethod("POST");
		con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = con.getOutputStream();
		out.write(form.toString().getBytes("UTF-8"));
		out.close();
		return read(con);
	}

	// a connection with the timeouts set before anything connects
	static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setConnectTimeout(15000);
		con.setReadTimeout(30000);
		return con;
	}

	private String read(HttpURLConnection con) throws IOException {
		try {
			if (con.getResponseCode() >= 300)
				return NO_FEED;
			InputStream in = con.getInputStream();
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			byte[] data = new byte[4096];
			int b;
			while ((b = in.read(data)) != -1)
				bo.write(data, 0, b);
			in.close();
			String ans = bo.toString("UTF-8");
			return ans.length() == 0 ? NO_FEED : ans;
		} finally {
			con.disconnect();
		}
	}
}
