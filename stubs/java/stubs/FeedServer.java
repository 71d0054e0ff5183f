/*
 * Stand-in for the feed servers that the app talks to: the online config,
 * the latest and popular RSS feeds (paged by posts and page), the deals feed,
 * addview.php (counts views, which order the popular feeds), the notify
 * server's client.php and the images. It reads its data from stubs/data and
 * listens on 127.0.0.1; the JVM's http.proxyHost/http.proxyPort point the
 * app's URLs at it, so it sees the full URL and answers by its path.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

public class FeedServer {

	public static final File DATA = new File("stubs/data");
	private static final long DAY = 24L * 60 * 60 * 1000;

	/** views counted by addview.php, by post id */
	public final Map<String, Integer> views = new ConcurrentHashMap<String, Integer>();
	/** client ids registered with the notify server */
	public final Set<String> clients = Collections.synchronizedSet(new LinkedHashSet<String>());
	private final Map<String, String> configValues = new ConcurrentHashMap<String, String>();
	private final HttpServer server;

	public FeedServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** serves the config with this tag's value replaced */
	public void setConfig(String tag, String value) {
		configValues.put(tag, value);
	}

	public void resetConfig() {
		configValues.clear();
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = params(ex.getRequestURI().getRawQuery());
		try {
			if (path.endsWith("/config.xml"))
				send(ex, 200, "text/xml", config().getBytes(StandardCharsets.UTF_8));
			else if (path.endsWith("/rss.xml"))
				send(ex, 200, "application/rss+xml", articles(q).getBytes(StandardCharsets.UTF_8));
			else if (path.equals("/pipes/pipe.run"))
				send(ex, 200, "application/rss+xml", deals().getBytes(StandardCharsets.UTF_8));
			else if (path.endsWith("/addview.php"))
				addView(ex);
			else if (path.endsWith("/client.php"))
				send(ex, 200, "text/plain", notifyClient(q).getBytes(StandardCharsets.UTF_8));
			else if (path.startsWith("/images/"))
				image(ex, path.substring(path.lastIndexOf('/') + 1));
			else if (path.startsWith("/s/") && q.containsKey("url"))
				image(ex, q.get("url").substring(q.get("url").lastIndexOf('/') + 1));
			else
				send(ex, 404, "text/plain", new byte[0]);
		} catch (RuntimeException e) {
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private String config() throws IOException {
		String config = read("config.xml");
		for (Map.Entry<String, String> e : configValues.entrySet()) {
			String open = "<" + e.getKey() + ">", close = "</" + e.getKey() + ">";
			config = config.substring(0, config.indexOf(open) + open.length()) + e.getValue()
					+ config.substring(config.indexOf(close));
		}
		return config;
	}

	/** the latest articles, or with sortby=popular those of the period, most viewed first */
	private String articles(Map<String, String> q) throws IOException {
		List<String[]> rows = rows("articles.txt");
		if ("popular".equals(q.get("sortby"))) {
			int maxAge = "weekly".equals(q.get("period")) ? 7 : "monthly".equals(q.get("period")) ? 30 : Integer.MAX_VALUE;
			List<String[]> kept = new ArrayList<String[]>();
			for (String[] r : rows)
				if (Integer.parseInt(r[1]) <= maxAge)
					kept.add(r);
			rows = kept;
			rows.sort((a, b) -> views.getOrDefault(b[0], 0) - views.getOrDefault(a[0], 0));
		}
		int posts = Integer.parseInt(q.getOrDefault("posts", "10"));
		int page = Integer.parseInt(q.getOrDefault("page", "1"));
		StringBuilder rss = new StringBuilder(head("Sony Ericsson Xperia Play"));
		for (int i = (page - 1) * posts; i < Math.min(rows.size(), page * posts); i++) {
			String[] r = rows.get(i);
			rss.append("<item>\n<title>").append(xml(r[6])).append("</title>\n")
					.append("<link>http://source.example/articles/").append(r[0]).append("</link>\n")
					.append("<pubDate>").append(date(r[1])).append("</pubDate>\n")
					// the app drops the last three characters of these two
					.append("<description>").append(xml(r[7])).append("...</description>\n")
					.append("<content:encoded>").append(xml("<p>" + r[8] + "</p>")).append("...</content:encoded>\n")
					.append("<post_id>").append(r[0]).append("</post_id>\n")
					.append("<post_link>http://gadgetfeed.example/?p=").append(r[0]).append("</post_link>\n")
					.append("<thumbnail>").append(r[3].equals("none") ? "none" : "http://gadgetfeed.example/images/" + r[3])
					.append("</thumbnail>\n")
					.append("<article_author>").append(xml(r[4])).append("</article_author>\n")
					.append("<article_source>").append(xml(r[5])).append("</article_source>\n")
					.append("<post_flag>").append(r[2]).append("</post_flag>\n</item>\n");
		}
		return rss.append("</channel>\n</rss>\n").toString();
	}

	private String deals() throws IOException {
		StringBuilder rss = new StringBuilder(head("Deals"));
		for (String[] r : rows("deals.txt"))
			rss.append("<item>\n<title>").append(xml(r[0])).append("</title>\n<link>").append(xml(r[1]))
					.append("</link>\n<pubDate>").append(date(r[2])).append("</pubDate>\n</item>\n");
		return rss.append("</channel>\n</rss>\n").toString();
	}

	private void addView(HttpExchange ex) throws IOException {
		Map<String, String> form = params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		String post = form.get("post");
		if (!"POST".equals(ex.getRequestMethod()) || post == null || post.isEmpty()) {
			send(ex, 400, "text/plain", "ERROR".getBytes(StandardCharsets.UTF_8));
			return;
		}
		views.merge(post, 1, Integer::sum);
		send(ex, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
	}

	private String notifyClient(Map<String, String> q) {
		String id = q.get("client_id");
		if (id == null || id.isEmpty() || id.equals("null"))
			return "ERROR";
		if ("REGISTER".equals(q.get("type"))) {
			if (q.containsKey("old_id"))
				clients.remove(q.get("old_id"));
			clients.add(id);
		} else if ("UNREGISTER".equals(q.get("type")))
			clients.remove(id);
		else
			return "ERROR";
		return "OK";
	}

	private void image(HttpExchange ex, String name) throws IOException {
		File f = new File(DATA, "images/" + name);
		if (f.isFile())
			send(ex, 200, name.endsWith(".png") ? "image/png" : "image/jpeg", Files.readAllBytes(f.toPath()));
		else
			send(ex, 404, "text/plain", new byte[0]);
	}

	private static String head(String title) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<rss version=\"2.0\" xmlns:content=\"http://purl.org/rss/1.0/modules/content/\">\n<channel>\n<title>"
				+ title + "</title>\n";
	}

	private static String date(String ageDays) {
		SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date(System.currentTimeMillis() - Integer.parseInt(ageDays) * DAY));
	}

	private static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String read(String name) throws IOException {
		return new String(Files.readAllBytes(new File(DATA, name).toPath()), StandardCharsets.UTF_8);
	}

	private static List<String[]> rows(String name) throws IOException {
		List<String[]> rows = new ArrayList<String[]>();
		for (String line : read(name).split("\n"))
			if (!line.startsWith("#") && !line.isEmpty())
				rows.add(line.split("\t"));
		return rows;
	}

	private static Map<String, String> params(String query) {
		Map<String, String> map = new HashMap<String, String>();
		if (query == null)
			return map;
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return map;
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
