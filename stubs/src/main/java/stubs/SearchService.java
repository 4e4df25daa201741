/*
 * Stand-in for the global search service of an applet (applet prop global-search-url = {base}/search/<type>?q=), for
 * local runs and tests only (not a real service). It searches the text files of this server's own content
 * (stubs/data/files: .html, .xml, .txt, markup left out) for the query, ignoring case, and answers each matching file
 * as one result in the return type that the applet reads (global-search-return-type): rss = an RSS feed, web = an
 * HTML page, autoform = a form document with one read-only row per result.
 */
package stubs;

import static stubs.StubServer.send;
import static stubs.StubServer.xml;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;

final class SearchService {
	private SearchService() {
	}

	static void handle(HttpExchange ex, String type, String query, File files, String base) throws IOException {
		String q = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
		String[] names = files.list();
		Arrays.sort(names);
		StringBuilder out = new StringBuilder();
		int n = 0;
		for (String name : names) {
			if (q.length() == 0 || !name.matches(".*\\.(html|xml|txt)")) continue;
			String raw = new String(Files.readAllBytes(new File(files, name).toPath()), "UTF-8").replace("{{base}}", base);
			String text = raw.replaceAll("(?s)<!--.*?-->", " ").replaceAll("(?s)<[^>]*>", " ").replaceAll("\\s+", " ").trim();
			int at = text.toLowerCase(Locale.ROOT).indexOf(q);
			if (at < 0) continue;
			String snippet = text.substring(Math.max(0, at - 40), Math.min(text.length(), at + q.length() + 60)).trim();
			java.util.regex.Matcher t = java.util.regex.Pattern.compile("(?s)<title>(.*?)</title>").matcher(raw);
			String title = t.find() ? t.group(1).trim() : name;
			String link = base + "/files/" + name;
			n++;
			if (type.equals("rss")) {
				out.append("<item><guid>").append(xml(name)).append("</guid><title>").append(xml(title)).append("</title><link>")
						.append(xml(link)).append("</link><description>").append(xml(snippet)).append("</description></item>");
			} else if (type.equals("web")) {
				out.append("<li><a href=\"").append(xml(link)).append("\">").append(xml(title)).append("</a> ").append(xml(snippet))
						.append("</li>");
			} else {
				out.append("<input name=\"result").append(n).append("\" label=\"").append(xml(title).replace("\"", "&quot;"))
						.append("\" type=\"readonly\" value=\"").append(xml(snippet).replace("\"", "&quot;")).append("\"/>");
			}
		}
		String title = n + " results for " + xml(query == null ? "" : query);
		if (type.equals("rss")) {
			send(ex, 200, "text/xml", "<rss version=\"2.0\"><channel><title>" + title + "</title>" + out + "</channel></rss>");
		} else if (type.equals("web")) {
			send(ex, 200, "text/html", "<html><body><h1>" + title + "</h1><ul>" + out + "</ul></body></html>");
		} else if (type.equals("autoform")) {
			send(ex, 200, "text/xml", "<form name=\"Results\"><input name=\"summary\" type=\"info\" label=\"" + title.replace("\"", "&quot;")
					+ "\"/>" + out + "</form>");
		} else {
			send(ex, 404, "text/plain", "No such search result type: " + type);
		}
	}
}
