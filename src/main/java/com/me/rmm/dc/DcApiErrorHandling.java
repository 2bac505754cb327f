/*
 * Classifies an API response as "Failed" when it is null, the literal text "null", empty, or a
 * JSONObject carrying an errorCode key, and as "Success" otherwise.
 */
package com.me.rmm.dc;

import com.me.rmm.ads.RmmApiErrorHandling;

import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class DcApiErrorHandling extends RmmApiErrorHandling{
	
	private static Logger logger = Logger.getLogger("RmmLogger");
	
	public String apiResponseCheck(Object response) throws JSONException {
		if(response==null || response.equals("null") || response.equals("")) {
			return "Failed";
		}
		if(response instanceof JSONObject)
		if(((JSONObject)response).has("errorCode")) {
			return "Failed";
		}
		return "Success";
	}
	
}
