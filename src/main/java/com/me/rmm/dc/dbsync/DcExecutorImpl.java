/*
 * Applies incoming sync rows on the DC side. execute routes each row JSON by MODULE_NAME and
 * OPERATION: it either calls the ADD_CUSTOMER REST API with request properties built by
 * constructCreateCustomerProps, or stores a framework build number in the RmmParams table and the
 * product conf file. Rows it does not apply itself are handed to the inherited execute. Every
 * outcome is reported as a status string, "success" or "Failed :: " followed by the exception
 * message.
 */
package com.me.rmm.dc.dbsync;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.fileaccess.FileAccessUtil;
import com.me.rmm.ads.api.RestAPI;
import com.me.rmm.ads.api.RestAPIUtil;
import com.me.rmm.ads.util.AdsCommonUtilExtn;
import com.me.rmm.dbsync.RmmExecutorImpl;

import java.io.File;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DcExecutorImpl  extends RmmExecutorImpl  {
	private static Logger logger = Logger.getLogger("RmmLogger");


	/**
	 * Any exception, including a missing MODULE_NAME or OPERATION key, ends in a "Failed :: ..."
	 * status rather than propagating. A module other than CustomerManagement and RMMBuildHistory,
	 * or CustomerManagement with an operation other than 1, falls through both branches and
	 * returns "success" without doing anything.
	 */
	@Override
	public String execute(JSONObject rowJSON) {
		String status="success";
		JSONArray responseJsonArray = null;
		try {
			String moduleName = rowJSON.getString("MODULE_NAME");
			int operationType = rowJSON.getInt("OPERATION");
			JSONObject rowDetails=getRowDetails(rowJSON);

			logger.log(Level.FINE, "DC executor executing for module - "+moduleName+" for an operation - "+operationType);

			// A module rejected by the inherited canExecute check counts as done, so the row
			// reports success without being applied.
			if(! canExecute(moduleName)) {
				return status;
			}
			
			// Only operation 1 of CustomerManagement reaches the API, and the request carries a
			// JSON Content-Type header. A null response or the text "null" is only logged, leaving
			// status as success. Response text that is not a JSON array makes the JSONArray
			// constructor throw, which the inner catch turns into a Failed status.
			if(moduleName.equals("CustomerManagement") && operationType == 1) {
				try{
					Long productId  = AdsCommonUtilExtn.getProductId();
					RestAPI apiObj = new RestAPI();
					Properties addCustomerProperties = constructCreateCustomerProps(getRowDetails(rowJSON));
					Properties requestHeaders = new Properties();
					requestHeaders.put("Content-Type", "application/json");
					apiObj.setRequestHeaders(requestHeaders);
					apiObj.execute(RestAPIUtil.getAPIId(productId,"ADD_CUSTOMER"),addCustomerProperties);
					String response = apiObj.getResponseText();
					if(response ==null || response.equals("null"))
						logger.log(Level.WARNING,"Empty/null response returned for ADD_CUSTOMER API in DC");
					else
						responseJsonArray = new JSONArray(response);
					
				}
				catch(Exception e) {
					logger.log(Level.SEVERE, "Error in DC executor when executing CustomerInfo module", e);
					status = "Failed :: "+e.getMessage();
				}
			}
			else if(moduleName.equals("RMMBuildHistory")) {
				// optString yields an empty string when PARAM_NAME is absent, so such rows go to
				// the inherited execute instead of throwing.
				String paramName = rowDetails.optString("PARAM_NAME");
				if(paramName.equalsIgnoreCase("OpManager_RMM_FW_BUILDNUMBER")){
					Criteria cri = new Criteria(new Column("RmmParams", "PARAM_NAME"), "OpManager_RMM_FW_BUILDNUMBER", QueryConstants.EQUAL);
					DataObject dobj = AdsCommonUtilExtn.getPersistence().get("RmmParams", cri);
					// An existing build-number row is updated in place with the incoming value and
					// modified time; when none exists, the inherited execute handles the whole
					// row.
					if(!dobj.isEmpty()){
						Row row = dobj.getFirstRow("RmmParams");
						row.set("PARAM_VALUE", rowDetails.optString("PARAM_VALUE"));
						row.set("MODIFIED_TIME", rowDetails.optString("MODIFIED_TIME"));
						dobj.updateRow(row);
						AdsCommonUtilExtn.getPersistence().update(dobj);
					}
					else {
						status = super.execute(rowJSON);
					}
					// The conf file is written whichever path ran above, even when the inherited
					// execute returned a Failed status, under a lower-case key. For example,
					// server.home /srv gives /srv/conf/rmm-product.conf with Unix separators.
					Properties props = new Properties();
					props.put("opmanager_rmm_fw_buildnumber",rowDetails.optString("PARAM_VALUE"));
					String productConfFilePath = System.getProperty("server.home") + File.separator + "conf" + File.separator + "rmm-product.conf";
					FileAccessUtil.storeProperties(props, productConfFilePath, Boolean.TRUE);
				}
				else {
					status = super.execute(rowJSON);
				}
			}
		}catch(JSONException e) {
			logger.log(Level.SEVERE, "JSON Error in DC executor", e);
			status = "Failed :: "+e.getMessage();
		}catch (Exception e) {
			logger.log(Level.SEVERE, "Error in DC executor", e);
			status = "Failed :: "+e.getMessage();
		}
		return status;
	}

	/**
	 * Renames row columns to the ADD_CUSTOMER request keys, copying only keys present in
	 * rowDetails; for instance LANDLINE becomes phoneNo, WEB_URL becomes website and
	 * NO_OF_COMPUTERS becomes computerLimit. A failure is logged, and the properties gathered up
	 * to that point are still returned, so the request may go out with fewer fields.
	 */
	private Properties constructCreateCustomerProps(JSONObject rowDetails) {
		Properties properties = new Properties();
		try {
			if(rowDetails.has("CUSTOMER_ID")) {
				properties.put("customerID", rowDetails.get("CUSTOMER_ID"));
			}
			if(rowDetails.has("CUSTOMER_NAME")) {
				properties.put("customerName", rowDetails.get("CUSTOMER_NAME"));
			}
			if(rowDetails.has("COMPANY_NAME")) {
				properties.put("companyName", rowDetails.get("COMPANY_NAME"));
			}
			if(rowDetails.has("CUSTOMER_EMAIL")) {
				properties.put("customerEmail", rowDetails.get("CUSTOMER_EMAIL"));
			}
			if(rowDetails.has("DESCRIPTION")) {
				properties.put("description", rowDetails.get("DESCRIPTION"));
			}
			if(rowDetails.has("DOOR_NO")) {
				properties.put("doorNo", rowDetails.get("DOOR_NO"));
			}
			if(rowDetails.has("STREET")) {
				properties.put("street", rowDetails.get("STREET"));
			}
			if(rowDetails.has("LANDMARK")) {
				properties.put("landmark", rowDetails.get("LANDMARK"));
			}
			if(rowDetails.has("CITY")) {
				properties.put("city", rowDetails.get("CITY"));
			}
			if(rowDetails.has("POSTALCODE")) {
				properties.put("postalCode", rowDetails.get("POSTALCODE"));
			}
			if(rowDetails.has("STATE")) {
				properties.put("state", rowDetails.get("STATE"));
			}
			if(rowDetails.has("COUNTRY")) {
				properties.put("country", rowDetails.get("COUNTRY"));
			}
			if(rowDetails.has("FAX")) {
				properties.put("fax", rowDetails.get("FAX"));
			}
			if(rowDetails.has("LANDLINE")) {
				properties.put("phoneNo", rowDetails.get("LANDLINE"));
			}
			if(rowDetails.has("WEB_URL")) {
				properties.put("website", rowDetails.get("WEB_URL"));
			}
			if(rowDetails.has("NO_OF_COMPUTERS")) {
				properties.put("computerLimit", rowDetails.get("NO_OF_COMPUTERS"));
			}
			if(rowDetails.has("NO_OF_DEVICES")) {
				properties.put("mobileDeviceLimit", rowDetails.get("NO_OF_DEVICES"));
			}
			if(rowDetails.has("IS_CUSTOM_LOGO_ENABLE")) {
				properties.put("alsoRebrandTrayIcon", rowDetails.get("IS_CUSTOM_LOGO_ENABLE"));
			}
			if(rowDetails.has("TIMEZONE")) {
				properties.put("timeZone", rowDetails.get("TIMEZONE"));
			}
		} catch (JSONException e) {
			logger.log(Level.SEVERE, "JSON Error in constructing customer properties", e);
		}  catch (Exception e) {
			logger.log(Level.SEVERE, "Error in constructing customer properties", e);
		} 
		return properties;
	}
}
