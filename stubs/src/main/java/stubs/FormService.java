/*
 * Stand-in for the servers that the ADL's forms submit to (form action {base}/forms/<returntype>), for local runs and
 * tests only (not a real service). It takes the submitted values (GET query or POST form; empty ones and the fm_ values
 * that the app adds are left out), refuses an "email" value without '@' with HTTP 400 and a message, and otherwise answers what
 * the form's return type reads, built from the values: web = an HTML page, rss = an RSS feed, autoform = a form
 * document that confirms the values (its action and return type are the value "answer", default web), dynlist = the
 * dynamic-list JSON.
 */
package stubs;

import static stubs.StubServer.first;
import static stubs.StubServer.js;
import static stubs.StubServer.send;
import static stubs.StubServer.xml;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class FormService {
	private FormService() {
	}

	static void handle(HttpExchange ex, String type, Map<String, List<String>> params, String base) throws IOException {
		String email = first(params, "email");
		if (email != null && email.length() > 0 && !email.contains("@")) {
			send(ex, 400, "text/plain", "Please give a valid email address: " + email);
			return;
		}
		Map<String, String> values = new LinkedHashMap<String, String>();
		for (Map.Entry<String, List<String>> e : params.entrySet()) {
			if (!e.getKey().startsWith("fm_") && e.getValue().get(0).length() > 0) values.put(e.getKey(), e.getValue().get(0));
		}
		StringBuilder out = new StringBuilder();
		if (type.equals("web")) {
			for (Map.Entry<String, String> e : values.entrySet()) {
				out.append("<dt>").append(xml(e.getKey())).append("</dt><dd>").append(xml(e.getValue())).append("</dd>");
			}
			send(ex, 200, "text/html", "<html><body><h1>Thank you</h1><p>We received:</p><dl>" + out + "</dl></body></html>");
		} else if (type.equals("rss")) {
			for (Map.Entry<String, String> e : values.entrySet()) {
				out.append("<item><guid>").append(xml(e.getKey())).append("</guid><title>").append(xml(e.getKey()))
						.append("</title><description>").append(xml(e.getValue())).append("</description></item>");
			}
			send(ex, 200, "text/xml", "<rss version=\"2.0\"><channel><title>Your answers</title>" + out + "</channel></rss>");
		} else if (type.equals("autoform")) {
			String answer = values.containsKey("answer") ? values.remove("answer") : "web";
			for (Map.Entry<String, String> e : values.entrySet()) {
				out.append("<input name=\"").append(attr(e.getKey())).append("\" label=\"").append(attr(e.getKey()))
						.append("\" type=\"text\" value=\"").append(attr(e.getValue())).append("\"/>");
			}
			send(ex, 200, "text/xml", "<form name=\"Confirm\" method=\"post\" action=\"" + attr(base + "/forms/" + answer)
					+ "\" returntype=\"" + attr(answer) + "\">" + out + "<input name=\"Confirm\" type=\"submit\"/></form>");
		} else if (type.equals("dynlist")) {
			for (Map.Entry<String, String> e : values.entrySet()) {
				out.append(out.length() > 0 ? "," : "").append("{\"type\":\"list_item\",\"content_type\":\"html\",\"content_html\":")
						.append(js("<b>" + xml(e.getKey()) + "</b><br/>" + xml(e.getValue()))).append("}");
			}
			send(ex, 200, "application/json", "{\"body\":{\"type\":\"item_list\",\"children\":[" + out + "]}}");
		} else {
			send(ex, 404, "text/plain", "No such form return type: " + type);
		}
	}

	private static String attr(String s) {
		return xml(s).replace("\"", "&quot;");
	}
}
