// Stand-in for the DC server: serves ADD_CUSTOMER and GET_AUTH_TOKEN on loopback, keeping customers and tokens in memory.
package dcserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DcServer {
	private final HttpServer server;
	private final JSONArray customers = new JSONArray();
	private final Map<String, String> tokens = new HashMap<>();
	private long lastCustomerId;

	public DcServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		serve("/ADD_CUSTOMER", this::addCustomer);
		serve("/GET_AUTH_TOKEN", this::getAuthToken);
		server.start();
	}

	public String getUrl() {
		return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
	}

	public synchronized JSONArray getCustomers() {
		return new JSONArray(customers.toString());
	}

	public void stop() {
		server.stop(0);
	}

	private void serve(String path, Function<JSONObject, String> api) {
		server.createContext(path, (HttpExchange exchange) -> {
			byte[] answer = api.apply(new JSONObject(new JSONTokener(exchange.getRequestBody()))).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
	}

	private synchronized String addCustomer(JSONObject customer) {
		if (!customer.has("customerName")) {
			return new JSONObject().put("errorCode", 10001).put("errorMsg", "customerName is required").toString();
		}
		if (!customer.has("customerID")) {
			customer.put("customerID", ++lastCustomerId);
		}
		customers.put(customer);
		return new JSONArray().put(customer).toString();
	}

	private synchronized String getAuthToken(JSONObject user) {
		return tokens.computeIfAbsent(user.optString("username") + "@" + user.optString("domainname"), key -> UUID.randomUUID().toString());
	}
}
