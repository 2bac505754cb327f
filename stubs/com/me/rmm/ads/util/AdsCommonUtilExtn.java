// Stand-in for the RMM server's common utilities: its one store and the DC product's id.
package com.me.rmm.ads.util;

import com.adventnet.persistence.Persistence;

public class AdsCommonUtilExtn {
	private static final Persistence persistence = new Persistence();

	public static Persistence getPersistence() {
		return persistence;
	}

	public static Long getProductId() {
		return Long.getLong("dc.product.id", 1L);
	}
}
