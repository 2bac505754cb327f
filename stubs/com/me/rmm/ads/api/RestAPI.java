// Stand-in for the RMM server's REST client: posts params as JSON to <dc.server.url>/<apiId>.
package com.me.rmm.ads.api;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

public class RestAPI {
	private Properties requestHeaders = new Properties();
	private String responseText;

	public void setRequestHeaders(Properties requestHeaders) {
		this.requestHeaders = requestHeaders;
	}

	public void execute(String apiId, Properties params) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("dc.server.url") + "/" + apiId).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		for (String name : requestHeaders.stringPropertyNames()) {
			connection.setRequestProperty(name, requestHeaders.getProperty(name));
		}
		try (OutputStream out = connection.getOutputStream()) {
			out.write(new JSONObject(params).toString().getBytes(StandardCharsets.UTF_8));
		}
		try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A")) {
			responseText = in.hasNext() ? in.next() : "";
		}
	}

	public String getResponseText() {
		return responseText;
	}

	public Object getResponseObject() {
		if (responseText.startsWith("{")) {
			return new JSONObject(responseText);
		}
		return responseText.startsWith("[") ? new JSONArray(responseText) : responseText;
	}
}
