/*
 * Stand-in for the vendor's sign-in service that the "native" sign-in talks to (ADL values cco-auth-service,
 * cco-profile-service and an authentication input named "authorization"), for local runs and tests only (not the real
 * service). Its accounts are in stubs/data/signin.properties. Each request signs in with Basic auth, checked against
 * the stored passwords: auth answers AcknowledgeAuthenticationResponse with reasonCode success or failure and the
 * account's provisionStatus; profile (searchUserId) answers the account's profile values as elements; authorize
 * (the user id and email) answers 1 where the account is cleared for the employees-only apps, else 0.
 */
package stubs;

import static stubs.StubServer.first;
import static stubs.StubServer.send;
import static stubs.StubServer.xml;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

final class SignInService {
	private SignInService() {
	}

	static void handle(HttpExchange ex, String path, Map<String, List<String>> params, Properties accounts) throws IOException {
		String user = null;
		String password = null;
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		if (auth != null && auth.startsWith("Basic ")) {
			String pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()), "UTF-8");
			user = pair.substring(0, Math.max(0, pair.indexOf(':')));
			password = pair.substring(pair.indexOf(':') + 1);
		}
		boolean signedIn = user != null && password.equals(accounts.getProperty(user + ".password"));
		if (path.equals("auth")) {
			send(ex, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><AcknowledgeAuthenticationResponse><reasonCode>"
					+ (signedIn ? "success" : "failure") + "</reasonCode><provisionStatus>"
					+ (signedIn ? xml(accounts.getProperty(user + ".provisionstatus", "")) : "")
					+ "</provisionStatus></AcknowledgeAuthenticationResponse>");
		} else if (path.equals("profile")) {
			String id = first(params, "searchUserId");
			StringBuilder out = new StringBuilder("<UserProfileResponse><reasonCode>");
			if (signedIn && id != null && accounts.getProperty(id + ".password") != null) {
				out.append("success</reasonCode><userId>").append(xml(id)).append("</userId>");
				for (String key : new TreeSet<String>(accounts.stringPropertyNames())) {
					String name = key.substring(key.indexOf('.') + 1);
					if (key.startsWith(id + ".") && !name.matches("password|provisionstatus|authorized")) {
						out.append('<').append(name).append('>').append(xml(accounts.getProperty(key))).append("</").append(name).append('>');
					}
				}
			} else {
				out.append("failure</reasonCode>");
			}
			send(ex, 200, "text/xml", out.append("</UserProfileResponse>").toString());
		} else if (path.equals("authorize")) {
			String id = first(params, "ciscoid");
			boolean cleared = "1".equals(accounts.getProperty(id + ".authorized"))
					&& String.valueOf(first(params, "email")).equalsIgnoreCase(accounts.getProperty(id + ".email"));
			send(ex, 200, "text/plain", cleared ? "1" : "0");
		} else {
			send(ex, 404, "text/plain", "No such sign-in service");
		}
	}
}
