/*
 * Checks DcExecutorImpl against a live DcServer and a temporary server home. Customer events must
 * add a customer on the server, while other modules and operations 2 and 3 must leave its list as
 * it was. Build-number events must update the RmmParams row and conf/rmm-product.conf. The server,
 * its customer list and the in-memory store are shared by all tests, which JUnit may run in any
 * order.
 */
package com.me.rmm.dc.dbsync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.me.rmm.ads.util.AdsCommonUtilExtn;

import dcserver.DcServer;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Properties;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DcExecutorImplTest {
	/**
	 * As a class rule the folder is created before startDcServer runs and removed after
	 * stopDcServer, so getRoot is valid there.
	 */
	@ClassRule
	public static TemporaryFolder serverHome = new TemporaryFolder();
	private static DcServer dcServer;
	private final DcExecutorImpl executor = new DcExecutorImpl();

	@BeforeClass
	public static void startDcServer() throws Exception {
		dcServer = new DcServer(0);
		System.setProperty("dc.server.url", dcServer.getUrl());
		System.setProperty("server.home", serverHome.getRoot().getPath());
		serverHome.newFolder("conf");
	}

	@AfterClass
	public static void stopDcServer() {
		dcServer.stop();
	}

	/**
	 * Builds an operation 1 event from name, value pairs. For example, event("M", "A", 1) gives
	 * MODULE_NAME M and COLUMNS {"A": {"VALUE": 1}}. An odd count of arguments throws on the last
	 * name.
	 */
	private static JSONObject event(String moduleName, Object... columnsAndValues) {
		JSONObject columns = new JSONObject();
		for (int i = 0; i < columnsAndValues.length; i += 2) {
			columns.put((String) columnsAndValues[i], new JSONObject().put("VALUE", columnsAndValues[i + 1]));
		}
		return new JSONObject().put("MODULE_NAME", moduleName).put("OPERATION", 1).put("COLUMNS", columns);
	}

	@Test
	public void customerEventAddsTheCustomerOnTheDcServer() {
		String status = executor.execute(event("CustomerManagement", "CUSTOMER_NAME", "Exec Co", "COMPANY_NAME", "Exec Inc",
				"LANDLINE", "555-0102", "NO_OF_COMPUTERS", 25));

		assertEquals("success", status);
		// The newest customer is the last entry, because other tests may have added customers
		// before this one.
		JSONObject customer = dcServer.getCustomers().getJSONObject(dcServer.getCustomers().length() - 1);
		assertEquals("Exec Co", customer.get("customerName"));
		assertEquals("Exec Inc", customer.get("companyName"));
		assertEquals("555-0102", customer.get("phoneNo"));
		assertEquals(25, customer.get("computerLimit"));
	}

	@Test
	public void customerEventRules() {
		// Counted first, because the shared server may already hold customers from other tests.
		int customers = dcServer.getCustomers().length();
		assertEquals("success", executor.execute(event("UnsyncedModule", "CUSTOMER_NAME", "Nobody")));
		assertTrue(executor.execute(event("CustomerManagement", "COMPANY_NAME", "No Name Inc")).startsWith("Failed :: "));
		// Operations 2 and 3 are not checked for their status, only for leaving the count
		// unchanged.
		executor.execute(event("CustomerManagement", "CUSTOMER_NAME", "Exec Co").put("OPERATION", 2));
		executor.execute(event("CustomerManagement", "CUSTOMER_NAME", "Exec Co").put("OPERATION", 3));
		assertEquals(customers, dcServer.getCustomers().length());
	}

	@Test
	public void buildNumberEventIsStoredAndWrittenToTheProductConf() throws Exception {
		File conf = new File(serverHome.getRoot(), "conf/rmm-product.conf");
		// A key the executor does not set, so the test can check that it survives the write.
		Files.write(conf.toPath(), "other_setting=kept\n".getBytes());

		assertEquals("success", executor.execute(event("RMMBuildHistory", "PARAM_NAME", "OpManager_RMM_FW_BUILDNUMBER", "PARAM_VALUE", "127100", "MODIFIED_TIME", "1000")));
		assertEquals("success", executor.execute(event("RMMBuildHistory", "PARAM_NAME", "OpManager_RMM_FW_BUILDNUMBER", "PARAM_VALUE", "127200", "MODIFIED_TIME", "2000")));

		DataObject dobj = AdsCommonUtilExtn.getPersistence().get("RmmParams",
				new Criteria(new Column("RmmParams", "PARAM_NAME"), "OpManager_RMM_FW_BUILDNUMBER", QueryConstants.EQUAL));
		// The first matching row must carry the second value. The stub store returns rows in
		// insertion order, so the row must have been updated in place; a second row added after it
		// would leave 127100 first.
		assertEquals("127200", dobj.getFirstRow("RmmParams").get("PARAM_VALUE"));
		assertEquals("2000", dobj.getFirstRow("RmmParams").get("MODIFIED_TIME"));
		Properties props = new Properties();
		try (FileInputStream in = new FileInputStream(conf)) {
			props.load(in);
		}
		// The conf key is the param name in lower case.
		assertEquals("127200", props.getProperty("opmanager_rmm_fw_buildnumber"));
		assertEquals("kept", props.getProperty("other_setting"));

		// Points server.home at a folder that does not exist, so writing the conf fails. The
		// finally block restores it for tests that run later.
		System.setProperty("server.home", new File(serverHome.getRoot(), "missing").getPath());
		try {
			assertTrue(executor.execute(event("RMMBuildHistory", "PARAM_NAME", "OpManager_RMM_FW_BUILDNUMBER", "PARAM_VALUE", "127300")).startsWith("Failed :: "));
		} finally {
			System.setProperty("server.home", serverHome.getRoot().getPath());
		}
	}
}
