/*
 * Checks how DcPublisherImpl turns stored rows into events, one appended to getEvent per addRow
 * call. It covers customers, remote offices, users, other synced tables and build-number params.
 * Rows are stored first because the publisher is expected to find related rows in the shared
 * store. Operation 1 marks new rows, 2 marks updates passed with their changed columns, and 3
 * comes last for each table. JUnit makes a fresh publisher per test, so event indexes start at 0,
 * but the store is shared, so each test uses its own ids.
 */
package com.me.rmm.dc.dbsync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.rmm.ads.util.AdsCommonUtilExtn;

import java.util.Arrays;
import java.util.Base64;

import org.json.JSONObject;
import org.junit.Test;

public class DcPublisherImplTest {
	private final DcPublisherImpl publisher = new DcPublisherImpl();

	/**
	 * Returns the caller's row rather than the store's copy, so the operation index set here stays
	 * with it. Rows read back come as copies with index 0.
	 */
	private static Row store(String table, int operation, Object... columnsAndValues) throws Exception {
		Row row = new Row(table);
		for (int i = 0; i < columnsAndValues.length; i += 2) {
			row.set((String) columnsAndValues[i], columnsAndValues[i + 1]);
		}
		row.setOperationIndex(operation);
		DataObject dobj = new DataObject();
		dobj.addRow(row);
		AdsCommonUtilExtn.getPersistence().add(dobj);
		return row;
	}

	/**
	 * The read gives a copy of the stored row, so a later set changes only the copy. Row.set keeps
	 * each column's first value, which the tests expect back as ORIGINAL_VALUE.
	 */
	private static Row stored(String table, String column, Object value, int operation) throws Exception {
		Row row = AdsCommonUtilExtn.getPersistence().get(table, new Criteria(new Column(table, column), value, QueryConstants.EQUAL)).getFirstRow(table);
		row.setOperationIndex(operation);
		return row;
	}

	private JSONObject columns(int index) {
		return publisher.getEvent().getJSONObject(index).getJSONObject("COLUMNS");
	}

	private Object value(int index, String column) {
		return columns(index).getJSONObject(column).get("VALUE");
	}

	/**
	 * Stores every row that a user's event draws on, with ids offset from id. For user(300L, ...)
	 * these are login 300, user 301, contact info 302, UM role 303, RMM role 304, and customers
	 * 305 and 306. The AaaLogin row is stored last and returned for publishing.
	 */
	private static Row user(long id, String roleName) throws Exception {
		store("AaaLoginExtn", 1, "LOGIN_ID", id);
		store("AaaUser", 1, "USER_ID", id + 1);
		store("AaaUserContactInfo", 1, "USER_ID", id + 1, "CONTACTINFO_ID", id + 2);
		store("AaaContactInfo", 1, "CONTACTINFO_ID", id + 2, "EMAILID", "tech@example.com", "LANDLINE", "555-0101");
		store("UsersRoleMapping", 1, "LOGIN_ID", id, "UM_ROLE_ID", id + 3);
		store("UMRole", 1, "UM_ROLE_ID", id + 3, "UM_ROLE_NAME", roleName);
		store("RmmRole", 1, "RMM_ROLE_ID", id + 4, "UM_ROLE_ID", id + 3, "OPM_ROLE_NAME", "Operator");
		store("LoginUserCustomerMapping", 1, "DC_USER_ID", id + 1, "CUSTOMER_ID", id + 5);
		store("LoginUserCustomerMapping", 1, "DC_USER_ID", id + 1, "CUSTOMER_ID", id + 6);
		store("CustomerInfo", 1, "CUSTOMER_ID", id + 5, "CUSTOMER_NAME", "Cust A");
		store("CustomerInfo", 1, "CUSTOMER_ID", id + 6, "CUSTOMER_NAME", "Cust B");
		return store("AaaLogin", 1, "LOGIN_ID", id, "USER_ID", id + 1, "NAME", "tech" + id, "DOMAINNAME", "-");
	}

	@Test
	public void customerChangesArePublished() throws Exception {
		publisher.addRow(store("CustomerInfo", 1, "CUSTOMER_ID", 101L, "CUSTOMER_NAME", "Acme", "ACCOUNT_HEAD_NAME", "Jane", "CUSTOMER_EMAIL", "jane@acme.example", "LANDLINE", "555-0100"));
		Row update = stored("CustomerInfo", "CUSTOMER_ID", 101L, 2);
		update.set("CUSTOMER_NAME", "Acme Ltd");
		publisher.addRow(update, Arrays.asList("CUSTOMER_NAME"));
		publisher.addRow(stored("CustomerInfo", "CUSTOMER_ID", 101L, 3));

		assertEquals("CustomerManagement", publisher.getEvent().getJSONObject(0).getString("MODULE_NAME"));
		assertEquals("555-0100", value(0, "LANDLINE"));
		// On an add, the customer name is expected under HEADER_DISPLAY_NAME.
		assertEquals("Acme", value(0, "HEADER_DISPLAY_NAME"));
		assertEquals("Jane", value(0, "ACCOUNT_HEAD_NAME"));
		assertEquals("jane@acme.example", value(0, "CUSTOMER_EMAIL"));
		assertEquals("added by addCustomerInfoColumns", "", columns(0).getJSONObject("CUSTOMER_EMAIL").get("ORIGINAL_VALUE"));
		assertEquals("Acme Ltd", value(1, "CUSTOMER_NAME"));
		assertEquals("Acme", columns(1).getJSONObject("HEADER_DISPLAY_NAME").get("ORIGINAL_VALUE"));
		// Acme, not Acme Ltd: the update was set only on a read copy, so the row read back for
		// operation 3 still holds the stored name. Its event carries that one column.
		assertEquals("Acme", value(2, "CUSTOMER_NAME"));
		assertEquals(1, columns(2).length());
	}

	@Test
	public void remoteOfficeChangesArePublished() throws Exception {
		Base64.Encoder base64 = Base64.getEncoder();
		store("CustomerInfo", 1, "CUSTOMER_ID", 201L, "CUSTOMER_NAME", "Branch Co");
		store("BranchOfficeDetails", 1, "BRANCH_OFFICE_ID", 211L, "BRANCH_OFFICE_NAME", "North", "CUSTOMER_ID", 201L);
		// The proxy password is stored Base64-encoded, and the event is expected to carry it
		// decoded.
		publisher.addRow(store("RemoteOffice", 1, "REMOTE_OFFICE_ID", 221L, "BRANCH_OFFICE_ID", 211L, "PROXY_PASSWORD", base64.encodeToString("secret".getBytes())));
		Row update = stored("RemoteOffice", "REMOTE_OFFICE_ID", 221L, 2);
		update.set("PROXY_PASSWORD", base64.encodeToString("secret2".getBytes()));
		publisher.addRow(update, Arrays.asList("PROXY_PASSWORD"));

		assertEquals("secret", value(0, "PROXY_PASSWORD"));
		assertEquals("Branch Co", value(0, "CUSTOMER_NAME"));
		// The remote office name is expected only on update, taken from the linked
		// BranchOfficeDetails row.
		assertFalse(columns(0).has("REMOTE_OFFICE_NAME"));
		assertEquals("secret2", value(1, "PROXY_PASSWORD"));
		assertEquals("secret", columns(1).getJSONObject("PROXY_PASSWORD").get("ORIGINAL_VALUE"));
		assertEquals("North", value(1, "REMOTE_OFFICE_NAME"));
	}

	@Test
	public void addedUserIsPublishedWithItsDetails() throws Exception {
		// userPassword is static and is expected to be cleared once a user event uses it, so each
		// password goes into one event only.
		DcPublisherImpl.userPassword = "pass";
		publisher.addRow(user(300L, "Technician"));

		assertEquals("tech300", value(0, "NAME"));
		assertEquals("-", value(0, "DOMAINNAME"));
		assertEquals("tech@example.com", value(0, "EMAILID"));
		assertEquals("555-0101", value(0, "LANDLINE"));
		// The role is expected from RmmRole's OPM_ROLE_NAME, not from the UMRole name.
		assertEquals("Operator", value(0, "UM_ROLE_NAME"));
		assertEquals("Cust A,Cust B", value(0, "CUSTOMERS"));
		assertEquals("pass", value(0, "PASSWORD"));
		assertNull(DcPublisherImpl.userPassword);
	}

	@Test
	public void userRules() throws Exception {
		publisher.addRow(user(400L, "Technician"));
		// Relies on userPassword being null, as it is at the start and after any test that
		// published a user.
		assertEquals("added without a password", 0, publisher.getEvent().length());

		DcPublisherImpl.userPassword = "changed";
		publisher.addRow(stored("AaaLogin", "LOGIN_ID", 400L, 2), Arrays.asList("NAME"));
		assertEquals("changed", value(0, "PASSWORD"));
		assertEquals(2, columns(0).length());
		assertNull(DcPublisherImpl.userPassword);

		user(500L, "Administrator");
		publisher.addRow(stored("AaaLogin", "LOGIN_ID", 500L, 2), Arrays.asList("NAME"));
		// Published although userPassword is null again, so updates go out without a password. For
		// an Administrator, CUSTOMERS is -1 instead of the customer names.
		assertEquals("-1", value(1, "CUSTOMERS"));

		publisher.addRow(stored("AaaLogin", "LOGIN_ID", 500L, 3));
		assertEquals("tech500", value(2, "NAME"));
		assertEquals(1, columns(2).length());
	}

	@Test
	public void otherSyncedTablesArePublishedWithAllColumns() throws Exception {
		publisher.addRow(store("AaaPasswordRule", 1, "PASSWDRULE_ID", 601L, "MIN_LENGTH", 8));
		publisher.addRow(store("NatSettings", 1, "NAT_ID", 602L, "NAT_ADDRESS", "nat.example.com"));
		publisher.addRow(store("ProductSync", 1, "PRODUCT_ID", 603L, "STATUS", "enabled"));

		assertEquals("AaaPasswordRule", publisher.getEvent().getJSONObject(0).getString("MODULE_NAME"));
		assertEquals(8, value(0, "MIN_LENGTH"));
		assertEquals("nat.example.com", value(1, "NAT_ADDRESS"));
		assertEquals("ProductSync", publisher.getEvent().getJSONObject(2).getString("MODULE_NAME"));
		assertEquals("enabled", value(2, "STATUS"));
	}

	@Test
	public void onlyTheDcBuildNumberIsPublishedOnUpdate() throws Exception {
		store("RmmParams", 1, "PARAM_ID", 701L, "PARAM_NAME", "DC_RMM_FW_BUILDNUMBER", "PARAM_VALUE", "100");
		store("RmmParams", 1, "PARAM_ID", 702L, "PARAM_NAME", "OTHER_PARAM", "PARAM_VALUE", "x");
		for (long id : new long[] {701L, 702L}) {
			Row update = stored("RmmParams", "PARAM_ID", id, 2);
			update.set("PARAM_VALUE", "101");
			publisher.addRow(update, Arrays.asList("PARAM_VALUE"));
		}

		// The OTHER_PARAM update gives no event; only DC_RMM_FW_BUILDNUMBER is published, under
		// module RMMBuildHistory.
		assertEquals(1, publisher.getEvent().length());
		assertEquals("RMMBuildHistory", publisher.getEvent().getJSONObject(0).getString("MODULE_NAME"));
		assertEquals("101", value(0, "PARAM_VALUE"));
		assertEquals("100", columns(0).getJSONObject("PARAM_VALUE").get("ORIGINAL_VALUE"));
	}
}
