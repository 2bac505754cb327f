/*
 * Turns changed database rows into outgoing sync event rows for DC-specific modules, and falls
 * back to the inherited publisher for any module it does not handle. Most branches call the
 * inherited createRow first, then fill the row through addColumn or createEventColumnForAllData,
 * then call addRowtoEvent. addRow(Row) publishes whole rows, while addRow(Row, List) publishes
 * only the changed columns. Both send user rows through publishUserDetails, whose query is built
 * by updateUserData and getUserData. The static userPassword is shared state that
 * publishUserDetails consumes and clears.
 */
package com.me.rmm.dc.dbsync;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.ads.fw.dbsync.DBSyncModulesContainer;
import com.me.devicemanagement.framework.server.util.Encoder;
import com.me.rmm.ads.util.AdsCommonUtilExtn;
import com.me.rmm.dbsync.RmmPublisherImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class DcPublisherImpl extends RmmPublisherImpl {
	private static Logger logger = Logger.getLogger("RmmLogger");
	private static String tableCustomerInfo = "CustomerInfo";
	/**
	 * Set outside this class before a user row is published. publishUserDetails adds it as the
	 * PASSWORD column and resets it to null on each call that completes, so a value applies to one
	 * user publish only.
	 */
	public static String userPassword;

	/**
	 * The row's table must be mapped in tableModuleMap, since a null module name throws at the
	 * first equals call. Any module not matched below goes to the inherited addRow.
	 */
	public void addRow(Row row) throws Exception {
		int operation = row.getOperationIndex();
		String tableName = row.getOriginalTableName();
		String moduleName = (String) tableModuleMap.get(tableName);

		logger.log(Level.FINE,
				"DC publisher publishing for module - " + moduleName + " & table - " + tableName);

		if (moduleName.equals("CustomerManagement")) {
			createRow(moduleName, operation);

			// Operations 1 and 2 send every column plus a header name with "--" as its original
			// value. Operation 3 sends only the customer name, and any other operation adds an
			// event row with nothing added here.
			if (operation == 1 || operation == 2) {
				createEventColumnForAllData(moduleName, tableName, operation, row);
				addColumn("HEADER_DISPLAY_NAME",String.valueOf(row.get("CUSTOMER_NAME")),"--");
			}
			else if (operation == 3) {
				addColumn("CUSTOMER_NAME", String.valueOf(row.get("CUSTOMER_NAME")),"");
			}
			addRowtoEvent();
		}
		else if (moduleName.equals("RemoteOffice")) {
			createRow(moduleName, operation);
			createEventColumnForAllData(moduleName, tableName, operation, row);
			addExtraColumnProxyRO(row, operation);
			addRowtoEvent();
		}
		else if (moduleName.equals("RemoteOfficeDelete")) {
			createRow(moduleName, operation);
			createEventColumnForAllData(moduleName, tableName, operation, row);
			addRowtoEvent();
		}
		else if(Arrays.asList("AaaPasswordRule", "AaaPasswordProfile", "AaaAccAdminProfile").contains(moduleName)) {
			createRow(moduleName, operation);
			createEventColumnForAllData(moduleName, tableName, operation, row);
			addRowtoEvent();
		}
		else if (moduleName.equals("UserManagement") || moduleName.equals("DeleteUser")) {
			createRow(moduleName, operation);
			publishUserDetails(row,operation);
		}
		else if (moduleName.contains("NatSettings")) {
			createRow(moduleName, operation);
			createEventColumnForAllData(moduleName, tableName, operation, row);
			addRowtoEvent();
		}
		else {
			super.addRow(row);
		}
	}

	/**
	 * Extends the given query with login, contact, role and customer joins and their columns.
	 * Every join except the customer mapping is an inner join, so a login lacking a user, contact
	 * info, role mapping, UM role or RmmRole row yields no data.
	 */
	private void getUserData(SelectQueryImpl selectQuery) {
		Join loginToUser = new Join("AaaLogin","AaaUser",new String[] {"USER_ID"},new String[] {"USER_ID"},Join.INNER_JOIN);
		Join userToContact = new Join("AaaUser","AaaUserContactInfo",new String[] {"USER_ID"},new String[] {"USER_ID"},Join.INNER_JOIN);
		Join userToContactDetails = new Join("AaaUserContactInfo","AaaContactInfo",new String[] {"CONTACTINFO_ID"},new String[] {"CONTACTINFO_ID"},Join.INNER_JOIN);
		Join userToRoleMapping = new Join("AaaLogin","UsersRoleMapping",new String[] {"LOGIN_ID"},new String[] {"LOGIN_ID"},Join.INNER_JOIN);
		Join userRoleMappingToUmRole = new Join("UsersRoleMapping","UMRole",new String[] {"UM_ROLE_ID"},new String[] {"UM_ROLE_ID"},Join.INNER_JOIN);
		Join userToCustomerMapping = new Join("AaaUser","LoginUserCustomerMapping",new String[] {"USER_ID"},new String[] {"DC_USER_ID"},Join.LEFT_JOIN);
		Join customerMappingToCustomer = new Join("LoginUserCustomerMapping","CustomerInfo",new String[] {"CUSTOMER_ID"},new String[] {"CUSTOMER_ID"},Join.INNER_JOIN);
		Join umRoleToRmmRole = new Join("UMRole","RmmRole",new String[] {"UM_ROLE_ID"},new String[] {"UM_ROLE_ID"},Join.INNER_JOIN);


		selectQuery.addSelectColumn(Column.getColumn("AaaLogin", "LOGIN_ID"));
		selectQuery.addSelectColumn(Column.getColumn("AaaLogin", "NAME"));
		selectQuery.addJoin(loginToUser);
		selectQuery.addJoin(userToContact);
		selectQuery.addJoin(userToContactDetails);
		selectQuery.addJoin(userToRoleMapping);
		selectQuery.addJoin(userRoleMappingToUmRole);
		selectQuery.addJoin(userToCustomerMapping);
		selectQuery.addJoin(customerMappingToCustomer);
		selectQuery.addSelectColumn(Column.getColumn("AaaLogin", "DOMAINNAME"));
		selectQuery.addSelectColumn(Column.getColumn("AaaUser", "USER_ID"));
		selectQuery.addSelectColumn(Column.getColumn("AaaUserContactInfo", "USER_ID"));
		selectQuery.addSelectColumn(Column.getColumn("AaaUserContactInfo", "CONTACTINFO_ID"));
		selectQuery.addSelectColumn(Column.getColumn("AaaContactInfo", "CONTACTINFO_ID"));
		selectQuery.addSelectColumn(Column.getColumn("AaaContactInfo", "EMAILID"));
		selectQuery.addSelectColumn(Column.getColumn("AaaContactInfo", "LANDLINE"));
		selectQuery.addSelectColumn(Column.getColumn("UsersRoleMapping", "LOGIN_ID"));
		selectQuery.addSelectColumn(Column.getColumn("UsersRoleMapping", "UM_ROLE_ID"));
		selectQuery.addSelectColumn(Column.getColumn("UMRole", "UM_ROLE_NAME"));
		selectQuery.addSelectColumn(Column.getColumn("UMRole", "UM_ROLE_ID"));
		selectQuery.addSelectColumn(Column.getColumn("LoginUserCustomerMapping", "DC_USER_ID"));
		selectQuery.addSelectColumn(Column.getColumn("LoginUserCustomerMapping", "CUSTOMER_ID"));
		selectQuery.addSelectColumn(Column.getColumn("CustomerInfo", "CUSTOMER_ID"));
		selectQuery.addSelectColumn(Column.getColumn("CustomerInfo", "CUSTOMER_NAME"));
		selectQuery.addJoin(umRoleToRmmRole);
		selectQuery.addSelectColumn(Column.getColumn("RmmRole", "RMM_ROLE_ID"));
		selectQuery.addSelectColumn(Column.getColumn("RmmRole", "OPM_ROLE_NAME"));
	}

	/**
	 * Builds a query for one login keyed through AaaLoginExtn, so a login without an extension row
	 * returns nothing. Full user data is joined in for operation 1, and for operation 2 only while
	 * no password is pending; a password-only update therefore fetches just the login name.
	 */
	private SelectQuery updateUserData(Long loginId, int operation) {
		SelectQueryImpl selectQuery = new SelectQueryImpl(Table.getTable("AaaLoginExtn"));
		Criteria cri = new Criteria(Column.getColumn("AaaLoginExtn", "LOGIN_ID"),loginId,QueryConstants.EQUAL);
		selectQuery.setCriteria(cri);
		Join loginToExtn = new Join("AaaLoginExtn","AaaLogin",new String[] {"LOGIN_ID"},new String[] {"LOGIN_ID"},Join.INNER_JOIN);
		selectQuery.addJoin(loginToExtn);
		selectQuery.addSelectColumn(Column.getColumn("AaaLoginExtn", "LOGIN_ID"));
		selectQuery.addSelectColumn(Column.getColumn("AaaLogin", "LOGIN_ID"));
		selectQuery.addSelectColumn(Column.getColumn("AaaLogin", "NAME"));

		if(operation == 1 || (userPassword == null && (operation == 2))) {
			getUserData(selectQuery);
		}

		return selectQuery;
	}

	/**
	 * LOGIN_ID is read through toString and parsed, so it must hold a decimal number or the
	 * exception propagates to the caller.
	 */
	private void publishUserDetails(Row row,int operation) throws Exception{
		Long loginId = Long.parseLong(row.get("LOGIN_ID").toString());
		SelectQuery selectQuery = updateUserData(loginId,operation);
		DataObject dobj = AdsCommonUtilExtn.getPersistence().get(selectQuery);
		// Operation 3 needs only the name carried on the row itself and always adds the event row;
		// the query result is not used.
		if (operation == 3) {
			addColumn("NAME", String.valueOf(row.get("NAME")),"");
			addRowtoEvent();
		}
		else {
			if(dobj != null && !dobj.isEmpty()) {
				Row loginRow = dobj.getRow("AaaLogin");
				addColumn("NAME",String.valueOf(loginRow.get("NAME")),"");
				// The profile columns are skipped for an operation 2 that carries a password,
				// matching the narrower query built in updateUserData, whose result would not
				// contain the contact and role rows.
				if(!((operation == 2) && userPassword != null)) {

					addColumn("DOMAINNAME",String.valueOf(loginRow.get("DOMAINNAME")),"");
					Row contactRow = dobj.getRow("AaaContactInfo");
					addColumn("EMAILID",String.valueOf(contactRow.get("EMAILID")),"");
					addColumn("LANDLINE",String.valueOf(contactRow.get("LANDLINE")),"");
					Row rmmRow = dobj.getRow("RmmRole");
					addColumn("UM_ROLE_NAME",String.valueOf(rmmRow.get("OPM_ROLE_NAME")),"");

					// Customer names are joined with a leading comma that substring(1) drops, so
					// Acme and Beta give "Acme,Beta". An Administrator role skips the loop, and
					// both that case and a user with no customers send "-1".
					StringBuilder customerList = new StringBuilder();
					Iterator iterator = dobj.getRows("CustomerInfo");
					Row umRow = dobj.getRow("UMRole");
					while(!String.valueOf(umRow.get("UM_ROLE_NAME")).equals("Administrator") && iterator.hasNext()) {
						Row customerRow = (Row) iterator.next();
						customerList.append(",").append(customerRow.get("CUSTOMER_NAME"));
					}
					if(customerList.length() > 0) {
						addColumn("CUSTOMERS", customerList.substring(1),"");
					}
					else {
						addColumn("CUSTOMERS", "-1","");
					}
				}
				if(userPassword != null) {
					addColumn("PASSWORD",userPassword,"");
				}
				// The event row is added only for operation 2, or for operation 1 when a password
				// is set; an operation 1 without a password builds the columns but does not add
				// them.
				if((operation == 1 && userPassword != null) || operation == 2){
					addRowtoEvent();
				}
			}
		}
		userPassword = null;
	}

	/**
	 * Publishes only the changed columns. For customer and remote office rows, each name in
	 * columnList is looked up in DBSyncModulesContainer and skipped when it has no sync details;
	 * otherwise constructColumn supplies its name, current value and original value. DeleteUser is
	 * not listed here, so it falls to the inherited addRow.
	 */
	public void addRow(Row row, List<String> columnList) throws Exception {
		int operation = row.getOperationIndex();
		String tableName = row.getOriginalTableName();
		String moduleName = (String) tableModuleMap.get(tableName);
		logger.log(Level.FINE, "DC publisher publishing updated row for module - " + moduleName + " & table - " + tableName);

		if (moduleName.equals("CustomerManagement")) {
			createRow(moduleName, operation);
			for (String updatedColumn : columnList) {
				JSONObject columnSyncDetails = DBSyncModulesContainer.getColumnSyncDetails(tableName,updatedColumn);

				if(columnSyncDetails != null){
					JSONObject col = constructColumn(row, columnSyncDetails);
					addColumn(col.getString("NAME"),col.optString("VALUE"),col.optString("ORIGINAL_VALUE"));
				}
			}
			// The customer name and header are always sent with current and original values, even
			// when the name was not among the changed columns.
			String customerName = (String) row.get("CUSTOMER_NAME");
			String orig_customerName =  (String) row.getOriginalValue("CUSTOMER_NAME");
			addColumn("CUSTOMER_NAME", customerName,orig_customerName);
			addColumn("HEADER_DISPLAY_NAME", customerName,orig_customerName);

			addRowtoEvent();
		}
		else if (moduleName.equals("RemoteOffice")) {
			createRow(moduleName, operation);
			for (String updatedColumn : columnList) {
				JSONObject columnSyncDetails = DBSyncModulesContainer.getColumnSyncDetails(tableName,updatedColumn);

				if(columnSyncDetails != null){
					JSONObject col = constructColumn(row, columnSyncDetails);
					addColumn(col.getString("NAME"),col.optString("VALUE"),col.optString("ORIGINAL_VALUE"));
				}
			}
			addExtraColumnProxyRO(row,operation);
			addRowtoEvent();
		}
		else if (moduleName.equals("UserManagement")) {
			createRow(moduleName, operation);
			publishUserDetails(row,operation);
		}
		else if(Arrays.asList("AaaPasswordRule", "AaaPasswordProfile", "AaaAccAdminProfile").contains(moduleName)) {
			createRow(moduleName, operation);
			createEventColumnForAllData(moduleName, tableName, operation, row);
			addRowtoEvent();
		}
		else if(moduleName.equals("NatSettings")){
			createRow(moduleName, operation);
			createEventColumnForAllData(moduleName, tableName, operation, row);
			addRowtoEvent();
		}
		else if(moduleName.equals("ProductSync")) {
			createRow(moduleName, operation);
			createEventColumnForAllData(moduleName, tableName, operation, row);
			addRowtoEvent();
		}
		else if (moduleName.equals("RMMBuildHistory")) {
			// Only the DC build-number parameter is forwarded; any other RMMBuildHistory row is
			// dropped with no event, and a null PARAM_NAME throws.
			String paramName = (String) row.get("PARAM_NAME");
			if(paramName.equalsIgnoreCase("DC_RMM_FW_BUILDNUMBER")){
				super.addRow(row, columnList);
			}
		}
		else {
			super.addRow(row, columnList);
		}
	}

	/**
	 * Looks up one CustomerInfo row by id and adds its name, plus account head, header name and
	 * email for operations 1 and 2. Nothing is added when no row matches. String.valueOf turns a
	 * null column into the text "null", and lookup errors are only logged.
	 */
	public void addCustomerInfoColumns(Long customerId,int operation) {
		try {
			DataObject dobj = AdsCommonUtilExtn.getPersistence().get(tableCustomerInfo, 
					new Criteria(new Column(tableCustomerInfo, "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));

			if (!dobj.isEmpty()) {
				Row customerRow = dobj.getFirstRow(tableCustomerInfo);
				if (customerRow != null) {
					addColumn("CUSTOMER_NAME",String.valueOf(customerRow.get("CUSTOMER_NAME")),"");
					if (operation == 1 || operation == 2 ) {
						addColumn("ACCOUNT_HEAD_NAME", String.valueOf(customerRow.get("ACCOUNT_HEAD_NAME")),"");
						addColumn("HEADER_DISPLAY_NAME",String.valueOf(customerRow.get("CUSTOMER_NAME")),"");
						addColumn("CUSTOMER_EMAIL", String.valueOf(customerRow.get("CUSTOMER_EMAIL")),"");
					}
				}
			}
		}
		catch (DataAccessException e) {
			logger.log(Level.SEVERE, "DataAccess Error in getting customer column", e);
		}
		catch (Exception e) {
			logger.log(Level.SEVERE, "Error in getting customer column", e);
		}
	}

	public void addExtraColumnProxyRO(Row row, int operation) {
		try {
			// For operations 1 and 2, the stored proxy password and its original value are passed
			// through Encoder.convertFromBase; an absent or empty original is sent as an empty
			// string.
			Object encProxyPassword = row.get("PROXY_PASSWORD");
			Object origEncProxyPassword = row.getOriginalValue("PROXY_PASSWORD");
			if(encProxyPassword != null) {
				if((operation == 1) || (operation == 2)) {
					String origProxyPassword = "";
					if(origEncProxyPassword != null && !origEncProxyPassword.toString().isEmpty()) {
						origProxyPassword = Encoder.convertFromBase((String) origEncProxyPassword);
					}
					addColumn("PROXY_PASSWORD",Encoder.convertFromBase((String) encProxyPassword),origProxyPassword);
				}
			}

			Object branchOfficeId = row.get("BRANCH_OFFICE_ID");

			// Fetches the branch office together with its CustomerInfo row under the same
			// BRANCH_OFFICE_ID criteria. Both names are sent with the current value repeated as
			// the original, and the office name only for operations 2 and 3.
			if(branchOfficeId != null) {
				Criteria criteria = new Criteria(new Column("BranchOfficeDetails", "BRANCH_OFFICE_ID"), branchOfficeId, QueryConstants.EQUAL);
				DataObject dobj = AdsCommonUtilExtn.getPersistence().get(new ArrayList<String>() {{
					add("BranchOfficeDetails");
					add("CustomerInfo");
				}}, criteria);

				if(dobj != null && !dobj.isEmpty()) {
					Row customerInfoRow = dobj.getRow("CustomerInfo");
					Row branchOfficeDetailsRow = dobj.getRow("BranchOfficeDetails");

					if(customerInfoRow != null) {
						addColumn("CUSTOMER_NAME",String.valueOf(customerInfoRow.get("CUSTOMER_NAME")),String.valueOf(customerInfoRow.get("CUSTOMER_NAME")));
					}

					if((operation == 2) || (operation == 3)) {
						if(branchOfficeDetailsRow != null) {
							addColumn("REMOTE_OFFICE_NAME",String.valueOf(branchOfficeDetailsRow.get("BRANCH_OFFICE_NAME")),String.valueOf(branchOfficeDetailsRow.get("BRANCH_OFFICE_NAME")));
						}
					}
				}
			}

		}
		catch(Exception e) {
			// Any failure is logged and swallowed, and columns already added stay in place.
			logger.log(Level.SEVERE, "Exception in publishing proxy columns for remote office", e);
		}
	}
}
