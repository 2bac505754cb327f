// Stand-in for the RMM server's REST API registry: an API's id is its name.
package com.me.rmm.ads.api;

public class RestAPIUtil {
	public static String getAPIId(Long productId, String apiName) {
		return apiName;
	}
}
