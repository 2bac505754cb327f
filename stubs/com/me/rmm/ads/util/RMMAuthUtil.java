// Stand-in for the RMM server's interface that a product's auth-token util implements.
package com.me.rmm.ads.util;

import java.util.Properties;

public interface RMMAuthUtil {
	String getAuthToken(Long productId, Properties credentialInfo, Properties params);
}
