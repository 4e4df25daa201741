/*
 * Wraps common.xmlrpc.RpcClient.execute and converts each result with CmsValue.from, so callers
 * receive values that can be written to JSON.
 */
package com.dalralia.android.common.json;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * XML-RPC calls whose results are common.json values, through common.xmlrpc.RpcClient.
 */
public abstract class RpcClient
{
	/**
	 * Calls the method with a list of CmsValue parameters and returns the list of CmsValue results.
	 * Throws, undeclared, what common.xmlrpc.RpcClient.execute throws.
	 */
	public static List call(String url, String method, List params)
	{
		List results = new ArrayList();
		// The parameters are passed through as given; only the results are copied into this
		// package's CmsValue.
		for( Iterator iter = com.dalralia.android.common.xmlrpc.RpcClient.execute(url, method, params).iterator(); iter.hasNext(); )
			results.add(CmsValue.from((com.dalralia.android.common.xmlrpc.CmsValue)iter.next()));
		return results;
	}
}
