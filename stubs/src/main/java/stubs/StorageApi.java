/*
 * Stand-in for the storage API that the camera screen uploads to (the ADL's app prop storage-api), for local runs and
 * tests only (not the real service): POST add.php stores the upload it gets (acc, app, tph, type, name, category, desc,
 * extension, contentType, content = Base64) and answers its id as JSON; GET item?account&id answers the JSON target of
 * that upload (a web page showing it); GET file?id serves the stored file. Uploads are kept while the server runs.
 */
package stubs;

import static stubs.StubServer.first;
import static stubs.StubServer.js;
import static stubs.StubServer.send;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class StorageApi {
	private final StubServer server;
	/** The uploads, as sent (content decoded); an upload's id is its place in the list, from 1. */
	private final List<Map<String, Object>> uploads = Collections.synchronizedList(new ArrayList<Map<String, Object>>());

	StorageApi(StubServer server) {
		this.server = server;
	}

	void handle(HttpExchange ex, String name, Map<String, List<String>> params) throws IOException {
		if (name.equals("add.php") && ex.getRequestMethod().equals("POST")) {
			if (first(params, "acc") == null || first(params, "content") == null) {
				send(ex, 400, "application/json", "{\"error\":\"acc and content are required\"}");
				return;
			}
			Map<String, Object> upload = new LinkedHashMap<String, Object>();
			for (Map.Entry<String, List<String>> e : params.entrySet()) {
				upload.put(e.getKey(), e.getValue().get(0));
			}
			upload.put("content", Base64.getMimeDecoder().decode(first(params, "content")));
			int id;
			synchronized (uploads) {
				uploads.add(upload);
				id = uploads.size();
			}
			send(ex, 200, "application/json", "{\"id\":" + js(String.valueOf(id)) + "}");
			return;
		}
		Map<String, Object> upload = find(first(params, "id"));
		if (upload == null || name.equals("item") && !upload.get("acc").equals(first(params, "account"))) {
			send(ex, 404, "application/json", "{\"error\":\"No such upload\"}");
		} else if (name.equals("item")) {
			send(ex, 200, "application/json", "{\"type\":\"web\",\"url\":" + js(server.getBaseUrl() + "/storage/file?id="
					+ first(params, "id")) + ",\"name\":" + js(String.valueOf(upload.get("name"))) + "}");
		} else if (name.equals("file")) {
			Object type = upload.get("contentType");
			send(ex, 200, type == null ? "application/octet-stream" : (String) type, (byte[]) upload.get("content"));
		} else {
			send(ex, 404, "text/plain", "Unknown storage API request");
		}
	}

	private Map<String, Object> find(String id) {
		synchronized (uploads) {
			return id != null && id.matches("[1-9][0-9]{0,8}") && Integer.parseInt(id) <= uploads.size()
					? uploads.get(Integer.parseInt(id) - 1) : null;
		}
	}
}
