/*
 * Sends HTTP requests through one pooled Apache client, built on first use and shared by the whole
 * app. stream executes a request and wraps transport failures in StreamException. execute builds
 * on stream: it buffers the body into memory and closes the response, which returns the connection
 * to the pool. get adds checkStatus, which throws HttpStatusException for a non-2xx status.
 * fetchEntity, getEntity and send are other names for get and execute. init should run at startup,
 * so that the MIME type table and the client exist before the first request.
 */
package com.dalralia.android.common.util;

import android.content.Context;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;

/**
 * The app's HTTP requests, through one shared client. A request that gets no answer (no network,
 * unknown host, refused connection, timeout) throws StreamException; the GET helpers throw
 * HttpStatusException for an answer that is not 2xx, while execute and send hand any answer back
 * (checkStatus turns it into HttpStatusException where a caller wants that). Bodies are read in full
 * before returning, so every connection goes back to the pool; stream leaves that to its caller.
 */
public class HttpRequests
{
	/**
	 * Created on the first getClient call and kept for the life of the process; access goes
	 * through the synchronized getClient.
	 */
	private static CloseableHttpClient client;

	public static void init(Context context)
	{
		MimeTypes.init(context);
		getClient();
	}

	public static HttpEntity get(String url) throws IOException
	{
		return checkStatus(execute(new HttpGet(url))).getEntity();
	}

	public static HttpEntity fetchEntity(String url) throws IOException
	{
		return get(url);
	}

	public static HttpEntity getEntity(String url) throws IOException
	{
		return get(url);
	}

	public static HttpResponse execute(HttpUriRequest request) throws IOException
	{
		CloseableHttpResponse response = stream(request);
		try
		{
			// Buffering copies the body into memory first, so the entity stays readable after the
			// response is closed below; a response without a body is left as it is.
			if( response.getEntity() != null )
				response.setEntity(new BufferedHttpEntity(response.getEntity()));
		}
		catch( IOException e )
		{
			// A read failure partway through the body counts as no answer, the same as a failed
			// connect.
			throw streamException(e);
		}
		finally
		{
			// Always runs, also on failure, and frees the connection; from here on the returned
			// response only holds the buffered copy.
			response.close();
		}
		return response;
	}

	/**
	 * Hands the answer back with its body unread, for a caller that reads it as it arrives (a download) and then
	 * closes the body's stream or aborts the request, which frees the connection.
	 */
	public static CloseableHttpResponse stream(HttpUriRequest request) throws IOException
	{
		try
		{
			return getClient().execute(request);
		}
		catch( IOException e )
		{
			throw streamException(e);
		}
	}

	private static StreamException streamException(IOException cause)
	{
		StreamException se = new StreamException();
		// The cause keeps the underlying failure, such as a timeout or an unknown host, for logs,
		// while callers match on the StreamException type.
		se.initCause(cause);
		return se;
	}

	public static HttpResponse send(HttpUriRequest request) throws IOException
	{
		return execute(request);
	}

	// Throws HttpStatusException unless the status is 2xx.
	public static HttpResponse checkStatus(HttpResponse response) throws IOException
	{
		int status = response.getStatusLine().getStatusCode();
		if( status < 200 || status > 299 )
		{
			// The body is read as text so that HttpStatusException can carry the server's own
			// error message.
			String body = response.getEntity() != null ? EntityUtils.toString(response.getEntity(), "UTF-8") : null;
			throw new HttpStatusException(status, response.getStatusLine().getReasonPhrase(), body);
		}
		return response;
	}

	// Only http is registered: httpclient's SSLConnectionSocketFactory cannot load beside the
	// platform's own org.apache.http.conn.ssl classes (they lack the INSTANCE fields it reads), and
	// the app talks to the local stand-in server over http. An https URL gets StreamException.
	private static synchronized CloseableHttpClient getClient()
	{
		if( client == null )
		{
			Registry<ConnectionSocketFactory> schemes = RegistryBuilder.<ConnectionSocketFactory>create()
				.register("http", PlainConnectionSocketFactory.getSocketFactory()).build();
			client = HttpClients.custom().setConnectionManager(new PoolingHttpClientConnectionManager(schemes)).build();
		}
		return client;
	}
}
