/*
 * Loads data-table schemas by id and keeps them in memory. registerSchemaCache must run first so
 * that a response cache named datatableSchemas exists; getSchema then serves a schema from a map
 * of soft references, and on a miss reads the raw bytes from that cache, parses them with
 * SchemaParser and stores the result. getInstance creates one shared instance on first use and
 * reset drops it.
 */
package com.dalralia.android.common.adl.ui.datatable;

import android.content.Context;
import android.util.Log;

import com.dalralia.android.common.util.FileCache;
import com.dalralia.android.common.util.ResponseCache;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class DataTableSchemaCache {

	private static final String tag = DataTableSchemaCache.class.getName();

	public static void registerSchemaCache(Context ctx) {
		File cacheDir = ctx.getCacheDir();
		FileCache cache = new ResponseCache("datatableSchemas", cacheDir, -1, -1, ctx, -1);
		FileCache.register(cache);
	}

	private static DataTableSchemaCache instance;

	public static DataTableSchemaCache getInstance() {
		if (instance == null)
			instance = new DataTableSchemaCache();
		return instance;
	}

	/**
	 * The next getInstance then starts with an empty map.
	 */
	public static void reset() {
		instance = null;
	}

	/**
	 * Maps schema id to a SoftReference, so the garbage collector may clear a schema under memory
	 * pressure and the next getSchema reads it again.
	 */
	private Map cache;

	public DataTableSchemaCache() {
		cache = new HashMap();
	}

	public DataTableSchema getSchema(String schemaId) throws IOException {
		DataTableSchema rv = null;
		// The lock covers only map access and parsing runs outside it, so two threads missing at
		// once may both read the schema and the later put wins.
		synchronized (cache) {
			SoftReference ref = (SoftReference) cache.get(schemaId);
			if (ref != null)
				rv = (DataTableSchema) ref.get();
		}		

		if (rv == null) {
			rv = readSchema(schemaId);
			synchronized (cache) {
				cache.put(schemaId, new SoftReference(rv));
			}
		}

		return rv;
	}

	/**
	 * Every parser failure is logged and rethrown as IOException, so callers handle one exception
	 * type; the stream is closed in all cases and errors from closing are ignored.
	 */
	private DataTableSchema readSchema(String schemaId) throws IOException {
		Log.i(tag, "Reading schema: " + schemaId);

		FileCache cache = FileCache.getCache("datatableSchemas");

		// The cast relies on registerSchemaCache having registered a ResponseCache under this
		// name.
		byte[] data = ((ResponseCache)cache).get(schemaId);

		InputStream in = new ByteArrayInputStream(data);
		try {
			DataTableSchema rv = SchemaParser.parseSchema(schemaId, in);
			Log.i(tag, "Done reading schema: " + schemaId);
			return rv;
		} catch (IOException e) {
			Log.e(tag, "Error reading schema: " + schemaId, e);
			throw e;
		} catch (SAXException e) {
			Log.e(tag, "Error reading schema: " + schemaId, e);
			throw new IOException(e.toString());
		} catch (ParserConfigurationException e) {
			Log.e(tag, "Error reading schema: " + schemaId, e);
			throw new IOException(e.toString());
		} finally {
			try {
				in.close();
			} catch (Exception e) {
			}
		}
	}

}
