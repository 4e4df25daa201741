/*
 * Stand-in for the collaboration service that a collab screen posts to (its url), for local runs and tests only (not
 * the real service). It takes what DomainScreenService posts: action=list with folder (empty: the top) and types
 * answers the items of that folder whose type is asked for; action=readContent with id answers that item with its
 * body. Its data are collab.properties; an unknown action or id is answered with type "error" and a message.
 */
package stubs;

import static stubs.StubServer.first;
import static stubs.StubServer.js;
import static stubs.StubServer.send;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

final class CollabService {
	private static final String[] FIELDS = { "folder", "type", "title", "description", "published", "updated", "author",
			"rating", "ratingCount", "viewCount", "body" };

	private CollabService() {
	}

	static void handle(HttpExchange ex, Map<String, List<String>> params, Properties data) throws IOException {
		String action = String.valueOf(first(params, "action"));
		String folder = first(params, "folder") == null ? "" : first(params, "folder");
		List<String> types = Arrays.asList(String.valueOf(first(params, "types")).split(","));
		String id = String.valueOf(first(params, "id"));
		StringBuilder items = new StringBuilder();
		for (String key : new TreeSet<String>(data.stringPropertyNames())) {
			String[] v = data.getProperty(key).split("\\|", -1);
			if (action.equals("list") && v[0].equals(folder) && types.contains(v[1])) {
				items.append(items.length() > 0 ? "," : "").append(item(key.substring(5), v, false));
			} else if (action.equals("readContent") && key.equals("item." + id) && !v[1].equals("folder")) {
				send(ex, 200, "application/json", "{\"type\":\"content\",\"result\":" + item(id, v, true) + "}");
				return;
			}
		}
		send(ex, 200, "application/json", action.equals("list") ? "{\"type\":\"list\",\"items\":[" + items + "]}"
				: "{\"type\":\"error\",\"message\":" + js("No " + action + " for " + id) + "}");
	}

	private static String item(String id, String[] v, boolean body) {
		StringBuilder out = new StringBuilder("{\"id\":").append(js(id));
		for (int i = 1; i < FIELDS.length - (body ? 0 : 1); i++) {
			if (v[i].length() == 0) continue;
			out.append(",\"").append(FIELDS[i]).append("\":");
			out.append(i == 6 ? "{\"fullName\":" + js(v[i]) + "}" : i >= 7 && i <= 9 ? v[i] : js(v[i]));
		}
		return out.append(body ? ",\"bodyType\":\"text/html\"}" : "}").toString();
	}
}
