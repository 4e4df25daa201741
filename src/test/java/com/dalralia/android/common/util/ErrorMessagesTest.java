/*
 * Pins the text that ErrorMessages gives for each kind of exception: no network, an HTTP status by
 * its code, unreadable XML or JSON, an app exception with its own message, and anything else by
 * its class name. The second test checks hasMessage, which in the cases shown is false only for an
 * IOException without a message.
 */
package com.dalralia.android.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.SAXException;

/** The texts that screens show for each kind of error. */
@RunWith(RobolectricTestRunner.class)
public class ErrorMessagesTest {

	@Test
	public void eachKindOfErrorGetsItsText() {
		String offline = ErrorMessages.getMessage(new StreamException());
		// The message itself is passed as the assertion text, so a failure shows what came back.
		assertTrue(offline, offline.startsWith("Network unavailable"));
		assertEquals("Server error 500. Please try later.",
				ErrorMessages.getMessage(new HttpStatusException(500, "Internal Server Error", "")));
		assertEquals("The requested content was not found.",
				ErrorMessages.getMessage(new HttpStatusException(404, "Not Found", "")));
		assertEquals("Invalid data received from the server.", ErrorMessages.getMessage(new SAXException("bad")));
		assertEquals("Invalid data received from the server.", ErrorMessages.getMessage(new JSONException("bad")));
		// A CommonException's own text is shown as it is.
		assertEquals("Wrong password", ErrorMessages.getMessage(new CommonException("Wrong password")));
		// An exception of no known kind and with no message falls back to its class name.
		assertEquals("java.lang.NullPointerException", ErrorMessages.getMessage(new NullPointerException()));
	}

	@Test
	public void plainIoErrorWithoutMessageHasNoText() {
		// ProductDetailsLoader then shows its own "Service is down" text.
		assertFalse(ErrorMessages.hasMessage(new IOException()));
		assertTrue(ErrorMessages.hasMessage(new StreamException()));
		// An IOException that carries a message counts as having text.
		assertTrue(ErrorMessages.hasMessage(new IOException("JSON-Client: unexpected response")));
	}
}
