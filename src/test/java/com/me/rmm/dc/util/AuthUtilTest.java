/*
 * Checks that getAuthToken returns a token from a live DcServer that repeats across calls. It also
 * checks which of its two Properties arguments supplies the user and domain names.
 */
package com.me.rmm.dc.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import dcserver.DcServer;

import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class AuthUtilTest {
	private static DcServer dcServer;
	private final AuthUtil authUtil = new AuthUtil();

	@BeforeClass
	public static void startDcServer() throws Exception {
		dcServer = new DcServer(0);
		System.setProperty("dc.server.url", dcServer.getUrl());
	}

	@AfterClass
	public static void stopDcServer() {
		dcServer.stop();
	}

	/**
	 * A null argument leaves its key out, because Properties rejects null values; this is how an
	 * absent name is tested.
	 */
	private static Properties credentials(String userName, String domainName) {
		Properties properties = new Properties();
		if (userName != null) {
			properties.put("userName", userName);
		}
		if (domainName != null) {
			properties.put("domainName", domainName);
		}
		return properties;
	}

	@Test
	public void tokenComesFromTheDcServerAndStaysTheSame() {
		String token = authUtil.getAuthToken(1L, credentials("admin", "-"), new Properties());

		assertNotNull(token);
		assertEquals(token, authUtil.getAuthToken(1L, credentials("admin", "-"), new Properties()));
	}

	@Test
	public void credentialsComeFromCredentialInfoBeforeParams() {
		String token = authUtil.getAuthToken(1L, credentials("tech", "corp"), new Properties());

		// Each name is expected from credentialInfo when present there, and otherwise from params.
		// So tech from credentialInfo with corp from params gives the same token, and no domain
		// name in either gives null.
		assertEquals(token, authUtil.getAuthToken(1L, credentials(null, null), credentials("tech", "corp")));
		assertEquals(token, authUtil.getAuthToken(1L, credentials("tech", null), credentials("other", "corp")));
		assertNull(authUtil.getAuthToken(1L, credentials("tech", null), new Properties()));
	}
}
