// Stand-in for the framework's encoder: Base64, the form a stored proxy password is kept in.
package com.me.devicemanagement.framework.server.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class Encoder {
	public static String convertFromBase(String text) {
		return new String(Base64.getDecoder().decode(text), StandardCharsets.UTF_8);
	}
}
