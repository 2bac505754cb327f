/*
 * Pins how apiResponseCheck labels DC answers. A JSON array with data gives "Success", while null,
 * the text "null", an empty string and a JSON object with an errorCode all give "Failed".
 */
package com.me.rmm.dc;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class DcApiErrorHandlingTest {
	private final DcApiErrorHandling errorHandling = new DcApiErrorHandling();

	@Test
	public void realAnswerIsASuccess() {
		assertEquals("Success", errorHandling.apiResponseCheck(new JSONArray().put(new JSONObject().put("customerName", "Acme"))));
	}

	@Test
	public void emptyOrErrorAnswerIsAFailure() {
		assertEquals("Failed", errorHandling.apiResponseCheck(null));
		assertEquals("Failed", errorHandling.apiResponseCheck("null"));
		assertEquals("Failed", errorHandling.apiResponseCheck(""));
		assertEquals("Failed", errorHandling.apiResponseCheck(new JSONObject().put("errorCode", 10001)));
	}
}
