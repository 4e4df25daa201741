/*
 * Stand-in for an applet's request-access service (applet prop request-access-service = {base}/access/<account>), for
 * local runs and tests only (not a real service). It reads what the app sends (appletName, appletShortName, email,
 * phone, fullName) and answers JSON as the app reads it (responseCode, resposeStatus, responseMessage): a registered
 * user (a contact of the account with a name) is granted access at once (the contact joins the group named by the
 * applet's short name, which the applet's acl names; code 0, the app then offers to restart); the request of any other
 * device (no contact record, or one that only opted in) is kept for the administrator (code 1); a request without an
 * applet is refused (code 2).
 */
package stubs;

import static stubs.StubServer.first;
import static stubs.StubServer.js;
import static stubs.StubServer.send;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

final class AccessService {
	private final StubServer server;
	/** The requests kept for the administrator: "account/applet short name/phone/email/full name". */
	final List<String> pending = Collections.synchronizedList(new ArrayList<String>());

	AccessService(StubServer server) {
		this.server = server;
	}

	void handle(HttpExchange ex, String account, Map<String, List<String>> params) throws IOException {
		String applet = first(params, "appletShortName");
		String name = first(params, "appletName");
		String phone = String.valueOf(first(params, "phone"));
		StubServer.Contact contact = server.getContact(account, phone);
		String code;
		String status;
		String message;
		if (applet == null || applet.length() == 0) {
			code = "2";
			status = "Request Refused";
			message = "The request names no applet.";
		} else if (contact != null && contact.name != null) {
			synchronized (contact) {
				contact.groups.add(applet);
			}
			code = "0";
			status = "Access Granted";
			message = "You now have access to " + name + ". Restart the app to load it now?";
		} else {
			pending.add(account + "/" + applet + "/" + phone + "/" + first(params, "email") + "/" + first(params, "fullName"));
			code = "1";
			status = "Request Sent";
			message = "Your request for access to " + name + " was sent to the administrator.";
		}
		send(ex, 200, "application/json", "{\"responseCode\":" + js(code) + ",\"resposeStatus\":" + js(status)
				+ ",\"responseMessage\":" + js(message) + "}");
	}
}
