/*
 * Stand-in for the games' leaderboard feed, for local runs and tests only (not the real service). GET
 * /leaderboard?account=&app= answers one line per contact of the account with scores in the app (the whole-number
 * values that the app stored in the contact, such as a trivia score under its game id):
 * mobile|name|email|game|score|game|score..., the lines that LeaderboardPlugin reads.
 */
package stubs;

import static stubs.StubServer.first;
import static stubs.StubServer.send;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.List;
import java.util.Map;

final class LeaderboardService {
	private LeaderboardService() {
	}

	static void handle(StubServer server, HttpExchange ex, Map<String, List<String>> params) throws IOException {
		String account = first(params, "account");
		String app = first(params, "app");
		if (!server.isAccount(account) || app == null) {
			send(ex, 404, "text/plain", "Unknown account or app");
			return;
		}
		StringBuilder out = new StringBuilder();
		for (Map.Entry<String, StubServer.Contact> e : server.contacts.get(account).entrySet()) {
			StubServer.Contact c = e.getValue();
			Map<String, String> values = c.props.get(app);
			if (values == null) continue;
			StringBuilder scores = new StringBuilder();
			synchronized (c) {
				for (Map.Entry<String, String> v : values.entrySet()) {
					if (v.getValue().matches("-?\\d+")) scores.append('|').append(v.getKey()).append('|').append(v.getValue());
				}
			}
			if (scores.length() > 0) {
				String email = values.containsKey("email") ? values.get("email") : "";
				out.append(e.getKey()).append('|').append(c.name != null ? c.name : e.getKey()).append('|').append(email)
						.append(scores).append('\n');
			}
		}
		send(ex, 200, "text/plain", out.toString());
	}
}
