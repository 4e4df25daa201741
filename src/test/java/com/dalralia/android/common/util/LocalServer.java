/*
 * A loopback HTTP server for the tests, on a port the system picks and started at once. answer
 * registers a fixed reply for a path and counts every request in hits, which tests read to see
 * whether a call reached the network.
 */
package com.dalralia.android.common.util;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicInteger;

/** A local HTTP server for the tests, on a free port: each path answers with a fixed status, body and headers. */
class LocalServer {
	final HttpServer http;
	/**
	 * Atomic because the handlers run on the server's thread and not on the test's thread.
	 */
	final AtomicInteger hits = new AtomicInteger();

	LocalServer() throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.start();
	}

	/** headers: name, value, name, value, ... */
	void answer(String path, final int status, final String body, final String... headers) {
		// HttpServer matches contexts by path prefix and uses the longest match, so /api would
		// also catch /api/x unless a longer context is registered.
		http.createContext(path, ex -> {
			hits.incrementAndGet();
			// The array must hold name/value pairs, so its length must be even.
			for (int i = 0; i < headers.length; i += 2) ex.getResponseHeaders().add(headers[i], headers[i + 1]);
			byte[] bytes = body.getBytes("UTF-8");
			// A length of -1 tells HttpServer there is no body, whereas 0 would mean a chunked
			// body, so an empty body must use -1.
			ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
			OutputStream out = ex.getResponseBody();
			out.write(bytes);
			out.close();
		});
	}

	String url(String path) {
		return "http://127.0.0.1:" + http.getAddress().getPort() + path;
	}

	void stop() {
		http.stop(0);
	}

	/** A URL on a port that nothing listens on. */
	static String refusedUrl() throws IOException {
		// Binding port 0 gets a free port. Closing the socket at once leaves that port with no
		// listener.
		ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		int port = socket.getLocalPort();
		socket.close();
		return "http://127.0.0.1:" + port + "/x";
	}
}
