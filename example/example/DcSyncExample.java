/*
 * Runs one sync cycle by hand against a local DcServer. A customer row goes into the shared
 * in-memory store, DcPublisherImpl turns it into an event, and DcExecutorImpl executes that event.
 * A hand-built build-number event follows, and the product conf it writes under server.home is
 * printed. Last, AuthUtil fetches a token that DcApiErrorHandling checks. Both system properties
 * are set before any DC class runs, because the REST stub reads dc.server.url on every request.
 */
package example;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.rmm.ads.util.AdsCommonUtilExtn;
import com.me.rmm.dc.DcApiErrorHandling;
import com.me.rmm.dc.dbsync.DcExecutorImpl;
import com.me.rmm.dc.dbsync.DcPublisherImpl;
import com.me.rmm.dc.util.AuthUtil;

import dcserver.DcServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import org.json.JSONObject;

/** Does the RMM server's part: stores a few rows, then calls each of the four DC classes once as the host would. */
public class DcSyncExample {
	public static void main(String[] args) throws Exception {
		DcServer dcServer = new DcServer(0);
		System.setProperty("dc.server.url", dcServer.getUrl());
		File serverHome = new File("target/example-home");
		// The build-number event writes conf/rmm-product.conf here, so the folder must exist
		// first; the read of that file further down throws if it was not written.
		new File(serverHome, "conf").mkdirs();
		System.setProperty("server.home", serverHome.getPath());

		Row customer = new Row("CustomerInfo");
		customer.set("CUSTOMER_ID", 1L);
		customer.set("CUSTOMER_NAME", "Acme Corp");
		customer.set("ACCOUNT_HEAD_NAME", "Jane Doe");
		customer.set("CUSTOMER_EMAIL", "jane@acme.example");
		customer.set("LANDLINE", "555-0100");
		customer.set("NO_OF_COMPUTERS", 50);
		DataObject dobj = new DataObject();
		dobj.addRow(customer);
		AdsCommonUtilExtn.getPersistence().add(dobj);

		Row inserted = AdsCommonUtilExtn.getPersistence().get("CustomerInfo",
				new Criteria(new Column("CustomerInfo", "CUSTOMER_ID"), 1L, QueryConstants.EQUAL)).getFirstRow("CustomerInfo");
		// The read gives a copy whose operation index is 0, because Row.copy keeps only the
		// values, so index 1 is set before the row is published.
		inserted.setOperationIndex(1);
		DcPublisherImpl publisher = new DcPublisherImpl();
		publisher.addRow(inserted);
		System.out.println("Published event rows: " + publisher.getEvent().toString(2));

		DcExecutorImpl executor = new DcExecutorImpl();
		System.out.println("Executor status for CustomerManagement: " + executor.execute(publisher.getEvent().getJSONObject(0)));
		System.out.println("DC server customers: " + dcServer.getCustomers().toString(2));

		// Built in the shape the publisher gives: COLUMNS maps each column name to an object that
		// holds its VALUE. Here the operation is 2.
		JSONObject buildNumber = new JSONObject().put("MODULE_NAME", "RMMBuildHistory").put("OPERATION", 2).put("COLUMNS", new JSONObject()
				.put("PARAM_NAME", new JSONObject().put("VALUE", "OpManager_RMM_FW_BUILDNUMBER"))
				.put("PARAM_VALUE", new JSONObject().put("VALUE", "127100"))
				.put("MODIFIED_TIME", new JSONObject().put("VALUE", String.valueOf(System.currentTimeMillis()))));
		System.out.println("Executor status for RMMBuildHistory: " + executor.execute(buildNumber));
		System.out.println("conf/rmm-product.conf:\n" + new String(Files.readAllBytes(new File(serverHome, "conf/rmm-product.conf").toPath()), "UTF-8"));

		Properties credentialInfo = new Properties();
		credentialInfo.put("userName", "admin");
		credentialInfo.put("domainName", "-");
		String token = new AuthUtil().getAuthToken(AdsCommonUtilExtn.getProductId(), credentialInfo, new Properties());
		System.out.println("Auth token: " + token);
		System.out.println("Response check: " + new DcApiErrorHandling().apiResponseCheck(token));
		dcServer.stop();
	}
}
