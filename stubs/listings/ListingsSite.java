/*
 * Stand-in for the listings site that the app reads (the host its code names), which can't be had
 * here: a small HTTP server that computes its pages from the plain data file beside it
 * (listings.txt). The app reaches it through the JVM's http.proxyHost and http.proxyPort, so the
 * app's own URLs stay as they are. It serves the listings page (the genre, channel-code, day and
 * time-slot selects and the channel icons), answers searches, and serves each channel's logo.
 */
package listings;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import javax.imageio.ImageIO;

public class ListingsSite implements HttpHandler {
	/** The day values that the app stores and its calendar job parses: "dd Month yyyy". */
	static final DateTimeFormatter DAY_VALUE = DateTimeFormatter.ofPattern("dd MMMM yyyy", Locale.ENGLISH);
	static final int DAYS = 7;

	private final List<String[]> records = new ArrayList<String[]>();

	public ListingsSite(Path data) throws IOException {
		for (String line : Files.readAllLines(data, StandardCharsets.UTF_8))
			if (!line.isEmpty() && !line.startsWith("#"))
				records.add(line.split("\\|"));
	}

	/** Starts the site on this machine's loopback; port 0 takes a free one. */
	public static HttpServer start(int port, Path data) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new ListingsSite(data));
		server.start();
		return server;
	}

	private List<String[]> all(String kind) {
		List<String[]> ret = new ArrayList<String[]>();
		for (String[] r : records)
			if (r[0].equals(kind))
				ret.add(r);
		return ret;
	}

	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body = null;
		String type = "text/html";
		if (path.equals("/tv/listings"))
			body = listingsPage().getBytes(StandardCharsets.UTF_8);
		else if (path.equals("/tv/search"))
			body = searchPage(query(ex.getRequestURI().getQuery())).getBytes(StandardCharsets.UTF_8);
		else
			for (String[] ch : all("channel"))
				if (ch[3].equals(path)) {
					body = logo(Integer.parseInt(ch[4].substring(1), 16));
					type = "image/png";
				}
		if (body == null) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static Map<String, String> query(String q) {
		Map<String, String> ret = new HashMap<String, String>();
		if (q != null)
			for (String pair : q.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					ret.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		return ret;
	}

	private static String option(String value, String text) {
		return "<option value=\"" + value + "\">" + text + "</option>\n";
	}

	String listingsPage() {
		StringBuilder sb = new StringBuilder("<html><head><title>TV Listings</title></head><body>\n");
		sb.append("<form action=\"/tv/search\" method=\"get\">\n<select name=\"channelID\">\n<!-- channels -->\n");
		for (String[] ch : all("channel"))
			sb.append(option(ch[1], ch[2]));
		sb.append("</select>\n<select name=\"programme\">\n<!-- genres -->\n");
		for (String[] g : all("genre"))
			sb.append(option(g[1], g[2]));
		sb.append("</select>\n<select name=\"programme_day\">\n<!-- days, from today on -->\n");
		LocalDate today = LocalDate.now();
		for (int d = 0; d < DAYS; d++) {
			LocalDate day = today.plusDays(d);
			String text = d == 0 ? "Today" : day.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.ENGLISH);
			sb.append(option(day.format(DAY_VALUE), text));
		}
		sb.append("</select>\n<select name=\"programme_time\">\n<!-- time slots -->\n");
		for (String[] s : all("slot"))
			sb.append(option(s[1], s[2]));
		sb.append("</select>\n</form>\n<div id=\"channel_icons\">\n<!-- channel icons -->\n");
		for (String[] ch : all("channel"))
			sb.append("<img title=\"" + ch[2] + "\" src=\"" + ch[3] + "\" />\n");
		return sb.append("</div>\n</body></html>\n").toString();
	}

	/** True when the start time falls in the slot; a slot whose end is before its start runs past midnight. */
	private static boolean inSlot(String[] slot, String time) {
		LocalTime t = LocalTime.parse(time), from = LocalTime.parse(slot[3]), to = LocalTime.parse(slot[4]);
		return from.isBefore(to) ? !t.isBefore(from) && t.isBefore(to) : !t.isBefore(from) || t.isBefore(to);
	}

	String searchPage(Map<String, String> q) {
		String[] slot = null;
		for (String[] s : all("slot"))
			if (s[1].equals(q.get("programme_time")))
				slot = s;
		long day = -1;
		try {
			day = ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(q.get("programme_day"), DAY_VALUE));
		} catch (RuntimeException e) {
			// no such day: nothing matches
		}
		StringBuilder sb = new StringBuilder("<html><head><title>Search results</title></head><body>\n<table>\n");
		int found = 0;
		for (String[] p : all("programme"))
			if (slot != null && p[1].equals(q.get("channelID")) && Long.parseLong(p[2]) == day
					&& p[3].equals(q.get("programme")) && inSlot(slot, p[4])) {
				sb.append("<tr><td class=\"time\">" + p[4] + "</td><td class=\"title\">" + p[5]
						+ "</td><td class=\"descr\">" + p[6] + "</td></tr>\n");
				found++;
			}
		if (found == 0)
			sb.append("<tr><td>Sorry, nothing matches your search.</td></tr>\n");
		return sb.append("</table>\n</body></html>\n").toString();
	}

	/** A plain square of the channel's colour, as PNG. */
	private static byte[] logo(int rgb) throws IOException {
		BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 48; y++)
			for (int x = 0; x < 48; x++)
				img.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
