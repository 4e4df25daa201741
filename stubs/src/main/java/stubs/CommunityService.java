/*
 * Stand-in for the community post service, for local runs and tests only (not the real service). POST /community with
 * the account in the query and the form fields login, tph, email, name, community and story appends the story to the
 * account's remote item named by community, as the record tph|login|email|name|date|story (posts are divided by "||"),
 * which the community's posts tab reads; it answers "1", or HTTP 400 with a reason.
 */
package stubs;

import static stubs.StubServer.first;
import static stubs.StubServer.send;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class CommunityService {
	private CommunityService() {
	}

	static void handle(StubServer server, HttpExchange ex, Map<String, List<String>> params) throws IOException {
		String account = first(params, "account");
		String community = field(params, "community");
		String story = field(params, "story").trim();
		if (!ex.getRequestMethod().equals("POST") || !server.isAccount(account) || !community.matches("[\\w-]+")) {
			send(ex, 400, "text/plain", "Unknown account or community");
			return;
		}
		if (story.isEmpty()) {
			send(ex, 400, "text/plain", "No story");
			return;
		}
		String record = field(params, "tph") + "|" + field(params, "login") + "|" + field(params, "email") + "|"
				+ field(params, "name") + "|" + new SimpleDateFormat("MMMM d, yyyy, h:mm aa", Locale.US).format(new Date())
				+ "|" + story;
		String key = account + "/items/" + community;
		synchronized (server) {
			String posts = server.itemText(key);
			server.putItem(key, posts == null || posts.trim().isEmpty() ? record : posts.trim() + "||" + record);
		}
		send(ex, 200, "text/plain", "1");
	}

	/** A posted field as the record holds it: no bars, "" when missing. */
	private static String field(Map<String, List<String>> params, String name) {
		String v = first(params, name);
		return v == null ? "" : v.replace('|', '/');
	}
}
