package com.dalralia.android.common.drupal;

import com.dalralia.android.common.adl.Applet;
import com.dalralia.android.common.json.CmsValue;
import com.dalralia.android.common.json.RpcClient;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Client for Drupal services over XML-RPC. Every call after connect() is signed with an HMAC keyed
 * by the API key and carries the session id.
 */
public class DrupalClient {
	private String servicesUrl;
	private String apiKey;
	private String domain;
	private Random random;
	private String sessionId; // Set by connect()
	
	/**
	 * Constructs a new DrupalClient object.
	 */
	public DrupalClient(String domain, String apiKey, String servicesUrl) {
		this.domain = domain;
		this.apiKey = apiKey;
		this.servicesUrl = servicesUrl;
		this.random = new Random();
	}
	
	/**
	 * Constructs a new Drupal client object using information
	 * from the current applet.
	 */
	public static DrupalClient fromProperties(Applet applet) {
		String domain = applet.getValue("drupaldomain");
		if (domain == null)
			throw new IllegalArgumentException("Applet is missing drupaldomain property");
		String apiKey = applet.getValue("drupalapikey");
		if (apiKey == null)
			throw new IllegalArgumentException("Applet is missing drupalapikey property");
		String servicesUrl = applet.getValue("drupalservicesurl");
		if (servicesUrl == null)
			throw new IllegalArgumentException("Applet is missing drupalserviceurl property");
		
		// Use the XML-RPC endpoint instead of the plist one.
		servicesUrl = servicesUrl.replaceAll("plist", "xmlrpc");

		return new DrupalClient(domain, apiKey, servicesUrl);
	}
	
	/**
	 * Connects to the server and returns the resulting data structure.
	 */
	public List connect() {
		ArrayList params = new ArrayList();
		// system.connect takes no arguments; its first result must be a map holding "sessid".
		List result = RpcClient.call(servicesUrl, "system.connect", params);
		
		// Pull the session id from the result data.
		CmsValue firstResult = (CmsValue)result.get(0);
		// A result without "sessid" throws on the lookup before the null check is reached.
		sessionId = ((CmsValue)firstResult.asMap().get("sessid")).asString();
		if (sessionId == null)
			throw new IllegalStateException("Drupal connect did not provide a session ID");
		
		return result;
	}

	/**
	 * Calls a service method, passing in the given parameters.
	 * Returns the resulting data structure as a List
	 */
	public List callService(String methodName, List callParams) {
		// Connects lazily on first use, so the session id in the arguments is set before any
		// signed call.
		if (sessionId == null) {
			connect();
		}
		// The five signing arguments come first and the caller's parameters follow in their order;
		// the server reads them by position.
		List authParams = this.buildArgs(methodName);
		Iterator it = callParams.iterator();
		while (it.hasNext()) {
			authParams.add(it.next());
		}
		return RpcClient.call(this.servicesUrl, methodName, authParams);
	}
	
	/**
	 * Builds the standard service arguments that each call over XML-RPC should start with.
	 */
	private List buildArgs(String methodName) {
		String nonce = randomNonce();
		long timestamp = System.currentTimeMillis();
		// Signed text is "timestamp;domain;nonce;method", for example
		// "1300000000000;example.com;aB3dE5fG7h;node.get". The same timestamp and nonce must be
		// sent unchanged, or the signature will not match.
		String hashInput = new StringBuilder(Long.toString(timestamp)).append(";")
		                       .append(domain).append(";")
		                       .append(nonce).append(";")
		                       .append(methodName).toString();
		String hash = hmacSha256Hex(hashInput);
		
		List params = new ArrayList();
		params.add(new CmsValue(hash));
		params.add(new CmsValue(domain));
		// Milliseconds since the epoch, as a decimal string.
		params.add(new CmsValue(Long.toString(timestamp)));
		params.add(new CmsValue(nonce));
		// The session id is not part of the signed text.
		params.add(new CmsValue(sessionId));
		
		return params;
	}
	
	/**
	 * Ten characters from 62 letters and digits, drawn with java.util.Random.
	 */
	private String randomNonce() {
		StringBuffer s = new StringBuffer();
		final String characters = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
		for (int i = 0; i < 10; i++) {
			s.append(characters.charAt(random.nextInt(characters.length())));
		}
		return s.toString();
	}
	
	/**
	 * Calculates the HMAC SHA256 digest and returns as a hexadecimal string.
	 */
	public String hmacSha256Hex(String input) {
		try {
			// A key is rebuilt on every call; the API key text is used as the raw HMAC key.
			SecretKeySpec keySpec = new SecretKeySpec(this.apiKey.getBytes("UTF-8"), "HmacSHA256");
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(keySpec);
			byte[] rawHmac = mac.doFinal(input.getBytes("UTF-8"));

			// Convert to hex
			StringBuffer hex = new StringBuffer();
			for (int i = 0; i < rawHmac.length; i++) {
				// Masking with 0xff turns a signed byte such as -1 into 255, or "ff"; values under
				// 16 are zero-padded, so 32 bytes always give 64 hex digits.
				String hexByte = Integer.toString(rawHmac[i] & 0xff, 16);
				if (hexByte.length() < 2) hex.append("0");
				hex.append(hexByte);
			}
			
			return hex.toString();
			
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e.toString());
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e.toString());
		} catch (InvalidKeyException e) {
			throw new IllegalStateException(e.toString());
		}
	}
}
