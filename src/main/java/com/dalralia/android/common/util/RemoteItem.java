/*
 * Fetches one text item by account and name through HttpRequests and keeps its body and
 * last-change date. Instances come only from fetch and are never changed. fetch builds the URL
 * from the configured base, requires a 2xx answer and reads the body as UTF-8.
 */
package com.dalralia.android.common.util;

import android.net.Uri;

import com.dalralia.android.common.adl.ui.AdlApp;

import java.io.IOException;
import java.util.Date;

import lombok.SneakyThrows;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.DateUtils;
import org.apache.http.util.EntityUtils;

/**
 * A named text item stored under an account on the server (version and cache checks, notification
 * feeds, community pages, specs, trivia files), read from
 * &lt;DalraliaMobileForceBaseUrl&gt;/&lt;account&gt;/items/&lt;name&gt; of the app's config. Its date is the
 * response's Last-Modified time.
 */
public class RemoteItem
{
	private String content;

	private Date date;

	private RemoteItem(String content, Date date)
	{
		this.content = content;
		this.date = date;
	}

	/**
	 * Throws HttpStatusException with 404 when the item does not exist, and StreamException
	 * (undeclared) when the server cannot be reached.
	 */
	@SneakyThrows(IOException.class)
	public static RemoteItem fetch(String account, String itemName) throws HttpStatusException
	{
		// The base URL is read from the app config on each call, so AdlApp must be set up before
		// any fetch.
		String base = AdlApp.getInstance().getConfig().get("DalraliaMobileForceBaseUrl");
		// Slashes in the item name stay literal, so a name like "a/b.txt" addresses a nested path.
		// The account is fully encoded, so a slash in it cannot add a path level.
		String url = base + "/" + Uri.encode(account) + "/items/" + Uri.encode(itemName, "/");
		HttpResponse response = HttpRequests.checkStatus(HttpRequests.execute(new HttpGet(url)));
		Header lastModified = response.getFirstHeader("Last-Modified");
		// A missing or unparseable header yields null here, which becomes the epoch below.
		Date date = lastModified != null ? DateUtils.parseDate(lastModified.getValue()) : null;
		return new RemoteItem(EntityUtils.toString(response.getEntity(), "UTF-8"), date != null ? date : new Date(0));
	}

	public String getContent()
	{
		return content;
	}

	public String getText()
	{
		return content;
	}

	/**
	 * When the item last changed; the epoch when the server does not say.
	 */
	public Date getDate()
	{
		return date;
	}
}
