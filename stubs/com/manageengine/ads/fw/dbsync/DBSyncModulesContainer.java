// Stand-in for the RMM server's sync module settings: loads dbsync-modules.properties, lines Table=Module.
package com.manageengine.ads.fw.dbsync;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.json.JSONObject;

public class DBSyncModulesContainer {
	private static final Properties tableModuleMap = new Properties();

	static {
		try (InputStream in = DBSyncModulesContainer.class.getResourceAsStream("/dbsync-modules.properties")) {
			tableModuleMap.load(in);
		} catch (IOException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public static Properties getTableModuleMap() {
		return tableModuleMap;
	}

	public static JSONObject getColumnSyncDetails(String tableName, String columnName) {
		return tableModuleMap.containsKey(tableName) ? new JSONObject().put("TABLE_NAME", tableName).put("COLUMN_NAME", columnName) : null;
	}
}
