package com.dalralia.android.common.xmlrpc;

import android.util.Log;

import com.dalralia.android.common.util.HttpRequests;
import com.dalralia.android.common.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.xml.sax.SAXException;

/**
 * Static helper that sends one XML-RPC call as an HTTP POST and returns the values of the
 * response's params element.
 */
public abstract class RpcClient {
    private static final String TAG = RpcClient.class.toString();

    /**
     * Invokes an XML-RPC method.
     * 
     * @param url
     *            remote url of the server
     * @param method
     *            the method to be invoked
     * @param params
     *            a list of CmsValue parameters
     * @return a list of CmsValue values that were returned from the XML-RPC
     *         invocation.
     */
    public static List execute(String url, String method, List params) {
	try {
	    String host = null;
	    URL parsedUrl = new URL(url);
	    host = parsedUrl.getHost();
	    if (parsedUrl.getPort() != -1) {
		host += ":" + parsedUrl.getPort();
	    }

	    // Build the XML-RPC request
	    String requestXml = buildRequestXml(method, params);

	    // Build the message for sending via HTTP.
	    StringEntity requestEntity = null;
	    try {
		requestEntity = new StringEntity(requestXml, "text/xml", "UTF-8");
		requestEntity.setContentType("text/xml");
	    } catch (UnsupportedEncodingException e) {
		// Should never happen since UTF-8 is a supported encoding.
		throw new RuntimeException(e.toString());
	    }

	    // Create a request to be sent to the server, specifying the correct
	    // host header.
	    HttpPost request = new HttpPost(url);
	    request.setEntity(requestEntity);
	    request.addHeader("Host", host);

	    // Log the invocation
	    StringBuilder sb = new StringBuilder();
	    // Every parameter must be a CmsValue. buildRequestXml has already cast each one, so a
	    // wrong element fails there, before this loop.
	    for (Iterator iter = params.iterator(); iter.hasNext();) {
		CmsValue val = (CmsValue) iter.next();
		if (sb.length() > 0) {
		    sb.append(", ");
		}
		sb.append(val.toDisplayString());
	    }
	    Log.d(TAG, "XML-RPC: calling " + method + "(" + sb + ")");

	    // Make the XML-RPC call to the server
	    HttpResponse response = HttpRequests.send(request);

	    // The charset is used only to show the raw body in the error log below.
	    String encoding = "UTF-8";

	    // Fully parse the entire response
	    byte[] responseData = EntityUtils.toByteArray(response.getEntity());
	    CmsValue parsedResponse;
	    try {
		// A fault response makes the parser throw XmlRpcFaultException, which leaves through the
		// outer catch with its type unchanged.
		parsedResponse = XmlRpcResponseParser.parse(responseData);
	    } catch (SAXException e) {
		try {
		    String responseString = new String(responseData, encoding);
		    Log.e(TAG, "XML-RPC: Error parsing response: " + e.getMessage()
			    + "\n" + responseString);
		} catch (UnsupportedEncodingException ioe) {
		    // It seems that the encoding is invalid - ignore this
		    // exception and
		    // let the original SAXException be thrown out.
		}
		// The SAXException is rethrown after logging, even if the body could not be decoded for
		// the log.
		throw e;
	    }
	    return parsedResponse.getList();
	} catch (Throwable t) {
	    // Checked exceptions such as IOException, SAXException and XmlRpcFaultException leave
	    // undeclared and unwrapped. Callers can only catch them through Exception or Throwable.
	    throw sneakyThrow(t);
	}
    }

    /**
     * Builds a String representing the XML-RPC call.
     * 
     * @param methodName
     *            the method to be invoked
     * @param params
     *            a list of CmsValue parameters
     * @return an XML string representing the XML-RPC call.
     */
    private static String buildRequestXml(String methodName, List params) {
	StringBuffer buffer = new StringBuffer();
	// Declares UTF-8 to match the charset given to the StringEntity in execute.
	buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
	buffer.append("<methodCall>\n");
	buffer.append("<methodName>");
	buffer.append(StringUtils.escapeXml(methodName));
	buffer.append("</methodName>\n");
	buffer.append("<params>\n");
	// An empty list still writes an empty params element.
	for (int i = 0; i < params.size(); i++) {
	    buffer.append("<param>");
	    buffer.append(((CmsValue) params.get(i)).toXml());
	    buffer.append("</param>\n");
	}
	buffer.append("</params>\n");
	buffer.append("</methodCall>\n");

	return buffer.toString();
    }

    // Rethrows any throwable, including checked exceptions, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
	// The cast to T is erased, so no check runs and the throwable reaches the caller with its own
	// type. The return type only lets callers write "throw sneakyThrow(t)".
	throw (T) thrown;
    }
}
