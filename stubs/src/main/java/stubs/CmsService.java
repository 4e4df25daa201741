/*
 * Stand-in for the CMS's XML-RPC services endpoint (applet prop drupalservicesurl, which the app reads with "plist" as
 * "xmlrpc"), for local runs and tests only (not the real service). system.connect opens a session; every other call
 * must start with the five arguments that DrupalClient signs (hash, domain, timestamp, nonce, session id), where hash is
 * the hex HMAC-SHA256 of "timestamp;domain;nonce;method" keyed by the API key, or it gets a fault. taxonomy.selectNodes
 * answers the nodes of cms.properties that carry every term asked for; votingapi.getContentVotes, setVote and
 * setPageViews read and store votes and page views, which are kept while the server runs.
 */
package stubs;

import static stubs.StubServer.send;
import static stubs.StubServer.xml;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

class CmsService {
	private final StubServer server;
	private final Set<String> sessions = ConcurrentHashMap.newKeySet();
	/** nid -> votes given (0-100) and page views, first read from cms.properties */
	private final Map<String, List<Integer>> votes = new ConcurrentHashMap<String, List<Integer>>();
	private final Map<String, Integer> pageViews = new ConcurrentHashMap<String, Integer>();

	CmsService(StubServer server) {
		this.server = server;
	}

	void handle(HttpExchange ex, String body) throws Exception {
		Properties cms = server.load("cms.properties");
		Element call = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(body.getBytes("UTF-8"))).getDocumentElement();
		String method = call.getElementsByTagName("methodName").item(0).getTextContent().trim();
		List<Object> args = new ArrayList<Object>();
		for (Node p = first(call.getElementsByTagName("params").item(0)); p != null; p = next(p)) {
			args.add(value(first(p)));
		}
		if (method.equals("system.connect")) {
			String session = UUID.randomUUID().toString();
			sessions.add(session);
			reply(ex, map("sessid", session, "user", map("uid", "0")));
			return;
		}
		String reason = args.size() < 5 ? "Missing signed arguments"
				: !cms.getProperty("domain").equals(args.get(1)) ? "Unknown domain " + args.get(1)
				: !hmac(cms.getProperty("apikey"), args.get(2) + ";" + args.get(1) + ";" + args.get(3) + ";" + method).equals(args.get(0))
						? "Wrong signature" : !sessions.contains(args.get(4)) ? "Unknown session" : null;
		if (reason != null) {
			send(ex, 200, "text/xml", "<?xml version=\"1.0\"?><methodResponse><fault>" + xmlValue(map("faultCode", 1, "faultString", reason))
					+ "</fault></methodResponse>");
			return;
		}
		if (method.equals("taxonomy.selectNodes")) {
			reply(ex, selectNodes(cms, (List<?>) args.get(5), "or".equalsIgnoreCase(String.valueOf(args.get(7)))));
			return;
		}
		String nid = String.valueOf(args.get(6));
		List<Integer> given = votes(cms, nid);
		if (method.equals("votingapi.getContentVotes")) {
			reply(ex, votes(given));
		} else if (method.equals("votingapi.setVote")) {
			synchronized (given) {
				given.add(Integer.parseInt(String.valueOf(args.get(7))));
			}
			reply(ex, votes(given));
		} else if (method.equals("votingapi.setPageViews")) {
			pageViews.put(nid, Integer.parseInt(String.valueOf(args.get(7))));
			reply(ex, Boolean.TRUE);
		} else {
			send(ex, 200, "text/xml", "<?xml version=\"1.0\"?><methodResponse><fault>"
					+ xmlValue(map("faultCode", 2, "faultString", "No method " + method)) + "</fault></methodResponse>");
		}
	}

	/** The nodes that carry every term asked for (any one of them for "or"), newest first. */
	private List<Object> selectNodes(Properties cms, List<?> tids, boolean any) {
		List<String> asked = new ArrayList<String>();
		for (Object t : tids) {
			asked.addAll(Arrays.asList(String.valueOf(t).split("\\s*,\\s*")));
		}
		List<String> nids = new ArrayList<String>();
		for (String key : cms.stringPropertyNames()) {
			if (key.startsWith("node.")) nids.add(key.substring(5));
		}
		Collections.sort(nids, Collections.reverseOrder());
		List<Object> nodes = new ArrayList<Object>();
		for (String nid : nids) {
			String[] v = cms.getProperty("node." + nid).split("\\|", -1);
			List<String> terms = Arrays.asList(v[0].split(","));
			if (any ? Collections.disjoint(terms, asked) : !terms.containsAll(asked)) continue;
			Map<String, Object> taxonomy = new LinkedHashMap<String, Object>();
			for (String tid : terms) {
				String[] t = cms.getProperty("term." + tid).split("\\|", -1);
				taxonomy.put(tid, map("tid", tid, "vid", t[0], "name", t[1], "description", t[2]));
			}
			Integer views = pageViews.get(nid);
			nodes.add(map("nid", nid, "title", v[1], "body", v[3].replace("{{base}}", server.getBaseUrl()), "created", v[4],
					"changed", v[4], "sticky", "0", "taxonomy", taxonomy, "field_summary", field(v[2]),
					"field_published", field(v[4]), "field_pageviews", field(views != null ? views : Integer.valueOf(v[5])),
					"votes", votes(votes(cms, nid))));
		}
		return nodes;
	}

	/** The votes given for a node: first those of cms.properties (vote.&lt;nid&gt;), then those sent. */
	private List<Integer> votes(Properties cms, String nid) {
		return votes.computeIfAbsent(nid, n -> new ArrayList<Integer>(numbers(cms.getProperty("vote." + n, ""))));
	}

	private static Map<String, Object> votes(List<Integer> given) {
		synchronized (given) {
			int sum = 0;
			for (int v : given) {
				sum += v;
			}
			return map("average", map("value", given.isEmpty() ? 0.0 : (double) sum / given.size()), "count", map("value", given.size()));
		}
	}

	private static List<Object> field(Object value) {
		return Collections.<Object>singletonList(map("value", value));
	}

	private static List<Integer> numbers(String list) {
		List<Integer> out = new ArrayList<Integer>();
		for (String n : list.split(",")) {
			if (n.trim().length() > 0) out.add(Integer.valueOf(n.trim()));
		}
		return out;
	}

	private static Map<String, Object> map(Object... pairs) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < pairs.length; i += 2) {
			m.put((String) pairs[i], pairs[i + 1]);
		}
		return m;
	}

	private static String hmac(String key, String text) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256"));
		StringBuilder hex = new StringBuilder();
		for (byte b : mac.doFinal(text.getBytes("UTF-8"))) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}

	private static void reply(HttpExchange ex, Object result) throws IOException {
		send(ex, 200, "text/xml", "<?xml version=\"1.0\"?><methodResponse><params><param>" + xmlValue(result)
				+ "</param></params></methodResponse>");
	}

	/** An XML-RPC value element: a String, Integer, Double, Boolean, List or Map (string keys). */
	private static String xmlValue(Object v) {
		StringBuilder out = new StringBuilder("<value>");
		if (v instanceof Map) {
			out.append("<struct>");
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				out.append("<member><name>").append(xml(String.valueOf(e.getKey()))).append("</name>").append(xmlValue(e.getValue()))
						.append("</member>");
			}
			out.append("</struct>");
		} else if (v instanceof List) {
			out.append("<array><data>");
			for (Object o : (List<?>) v) {
				out.append(xmlValue(o));
			}
			out.append("</data></array>");
		} else if (v instanceof Integer) {
			out.append("<int>").append(v).append("</int>");
		} else if (v instanceof Double) {
			out.append("<double>").append(v).append("</double>");
		} else if (v instanceof Boolean) {
			out.append("<boolean>").append((Boolean) v ? "1" : "0").append("</boolean>");
		} else {
			out.append("<string>").append(xml(String.valueOf(v))).append("</string>");
		}
		return out.append("</value>").toString();
	}

	/** A value element read back: string (or untyped) text, int/i4, double, boolean, array, struct. */
	private static Object value(Node valueElement) {
		Node typed = first(valueElement);
		if (typed == null) return valueElement.getTextContent();
		String type = typed.getNodeName();
		if (type.equals("array")) {
			List<Object> list = new ArrayList<Object>();
			for (Node v = first(first(typed)); v != null; v = next(v)) {
				list.add(value(v));
			}
			return list;
		} else if (type.equals("struct")) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			for (Node member = first(typed); member != null; member = next(member)) {
				Node name = first(member);
				m.put(name.getTextContent(), value(next(name)));
			}
			return m;
		}
		// Any other type, including dateTime.iso8601 and base64, comes back as its raw text. The
		// XML-RPC specification defines those two as a date and as binary data.
		String text = typed.getTextContent();
		return type.equals("int") || type.equals("i4") ? Integer.valueOf(text.trim()) : type.equals("double") ? Double.valueOf(text.trim())
				: type.equals("boolean") ? Boolean.valueOf(text.trim().equals("1")) : text;
	}

	private static Node first(Node parent) {
		Node n = parent == null ? null : parent.getFirstChild();
		return n == null || n.getNodeType() == Node.ELEMENT_NODE ? n : next(n);
	}

	private static Node next(Node n) {
		do {
			n = n.getNextSibling();
		} while (n != null && n.getNodeType() != Node.ELEMENT_NODE);
		return n;
	}
}
