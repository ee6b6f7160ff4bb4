// Stand-in for the web SMS gateway the app sends through (www.smsflatrate.net/appkey.php, delivery status at
// www.textservice.example/status.php), which cannot be had here. stubs/hosts maps both names to a loopback address, where this
// server listens on port 80 (http) and 443 (https, key store target/gateway.p12).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The gateway: accounts from stubs/host/gateway-accounts.properties (system property gateway.accounts), every request's
 * parameters and every accepted message are kept; each answer is computed from them.
 * <ul>
 * <li>send (appkey.php with to or togroup): "100 &lt;message id&gt;" (ids 1, 2, 3 ...), or an error: "201 wrong appkey",
 * "202 no sender", "203 bad recipient" (to: not digits only; togroup: not a group of the account), "204 bad type",
 * "205 bad time" (time not dd.MM.yyyy-HH:mm, CET).</li>
 * <li>request=price&amp;type=t: "OK" + the account's price for t in hundredths of a cent, or the account's flat-rate text
 * "(...)" as it is; "201 wrong appkey", "204 bad type" when the account has no price for t.</li>
 * <li>request=groups: "name(count);name(count)", "231" when the account has none (or the appkey is unknown); with name=:
 * that group's member numbers joined with ';', "231" for an unknown group.</li>
 * <li>status.php?id=: "109" for an unknown id, "102" while a timed message waits for its time; once due (an immediate
 * message at once): "104" when one of its recipients is on the account's unreachable list, else "101 &lt;unix seconds of
 * delivery&gt;".</li>
 * </ul>
 * Robolectric loads this class once per sandbox; the state is that of the copy on the system class loader, so it is one
 * per JVM, and start() binds once per JVM.
 */
public class GatewayServer {

	/** The state of this JVM (accounts, messages, requests); read through state(). */
	public static final Map<String, Object> STATE = new HashMap<String, Object>();
	static final List<String> TYPES = Arrays.asList("1", "2", "3", "4", "10", "11", "20", "21", "30");

	/** Loads the accounts and listens on ports 80 and 443 of the gateway's address (from the hosts file); does nothing when started already. */
	public static void start() {
		Map<String, Object> state = state();
		synchronized (state) {
			if (state.containsKey("accounts"))
				return;
			try {
				Properties accounts = new Properties();
				InputStream in = new FileInputStream(System.getProperty("gateway.accounts",
						"stubs/host/gateway-accounts.properties"));
				try {
					accounts.load(in);
				} finally {
					in.close();
				}
				char[] password = "changeit".toCharArray();
				KeyStore keyStore = KeyStore.getInstance("PKCS12");
				in = new FileInputStream(System.getProperty("gateway.keystore", "target/gateway.p12"));
				try {
					keyStore.load(in, password);
				} finally {
					in.close();
				}
				KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				keys.init(keyStore, password);
				SSLContext ssl = SSLContext.getInstance("TLS");
				ssl.init(keys.getKeyManagers(), null, null);
				InetAddress address = InetAddress.getByName("www.smsflatrate.net");
				HttpsServer https = HttpsServer.create(new InetSocketAddress(address, 443), 0);
				https.setHttpsConfigurator(new HttpsConfigurator(ssl));
				HttpHandler handler = new HttpHandler() {
					public void handle(HttpExchange exchange) throws IOException {
						answer(exchange);
					}
				};
				for (HttpServer server : new HttpServer[] { HttpServer.create(new InetSocketAddress(address, 80), 0), https }) {
					server.createContext("/appkey.php", handler);
					server.createContext("/status.php", handler);
					server.start();
				}
				state.put("accounts", accounts);
				state.put("messages", new ArrayList<Map<String, String>>());
				state.put("requests", new ArrayList<Map<String, String>>());
			} catch (Exception e) {
				throw new IllegalStateException("gateway stand-in cannot start", e);
			}
		}
	}

	/** The accepted messages, oldest first: id, appkey, from, recipients (numbers joined with ';'), groups (togroup or
	 * null), text, type, timed ("1"/"0"), time (delivery time, ms), accepted (ms), status (its status.php answer now). */
	public static List<Map<String, String>> messages() {
		Map<String, Object> state = state();
		synchronized (state) {
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			for (Map<String, String> message : GatewayServer.<List<Map<String, String>>>get("messages")) {
				Map<String, String> copy = new LinkedHashMap<String, String>(message);
				copy.put("status", status(message));
				list.add(copy);
			}
			return list;
		}
	}

	/** Every request, oldest first: its decoded query parameters plus path ("/appkey.php", "/status.php") and scheme. */
	public static List<Map<String, String>> requests() {
		Map<String, Object> state = state();
		synchronized (state) {
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			for (Map<String, String> request : GatewayServer.<List<Map<String, String>>>get("requests"))
				list.add(new LinkedHashMap<String, String>(request));
			return list;
		}
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> state() {
		try {
			return (Map<String, Object>) Class.forName(GatewayServer.class.getName(), true,
					ClassLoader.getSystemClassLoader()).getField("STATE").get(null);
		} catch (ReflectiveOperationException e) { // not on the system class path: this copy holds it
			return STATE;
		}
	}

	@SuppressWarnings("unchecked")
	static <T> T get(String key) {
		return (T) state().get(key);
	}

	static void answer(HttpExchange exchange) throws IOException {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("path", exchange.getRequestURI().getPath());
		params.put("scheme", exchange instanceof HttpsExchange ? "https" : "http");
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null)
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					params.put(pair.substring(0, eq), decode(pair.substring(eq + 1)));
			}
		String answer;
		Map<String, Object> state = state();
		synchronized (state) {
			GatewayServer.<List<Map<String, String>>>get("requests").add(params);
			if (params.get("path").equals("/status.php"))
				answer = status(find(params.get("id")));
			else if ("price".equals(params.get("request")))
				answer = price(params);
			else if ("groups".equals(params.get("request")))
				answer = groups(params);
			else
				answer = send(params);
		}
		byte[] bytes = answer.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	static String decode(String value) {
		try {
			return URLDecoder.decode(value, "ISO-8859-1");
		} catch (Exception e) { // a stray '%'
			return value;
		}
	}

	static String account(String key, String name) {
		return GatewayServer.<Properties>get("accounts").getProperty(key + "." + name);
	}

	static boolean known(String appkey) {
		return appkey != null && list(GatewayServer.<Properties>get("accounts").getProperty("appkeys")).contains(appkey);
	}

	static List<String> list(String joined) {
		return joined == null || joined.isEmpty() ? Collections.<String>emptyList() : Arrays.asList(joined.split(";"));
	}

	static String send(Map<String, String> params) {
		String appkey = params.get("appkey");
		if (!known(appkey))
			return "201 wrong appkey";
		if (params.get("from") == null || params.get("from").isEmpty())
			return "202 no sender";
		String groups = params.get("togroup");
		String to = groups != null ? groups : params.get("to");
		if (to == null || to.isEmpty())
			return "203 bad recipient";
		List<String> numbers = new ArrayList<String>();
		for (String recipient : to.split(";")) {
			if (groups == null && recipient.matches("[0-9]+"))
				numbers.add(recipient);
			else if (groups != null && list(account(appkey, "groups")).contains(recipient))
				numbers.addAll(list(account(appkey, "group." + recipient)));
			else
				return "203 bad recipient";
		}
		if (!TYPES.contains(params.get("type")))
			return "204 bad type";
		long now = System.currentTimeMillis();
		long time = now;
		if (params.get("time") != null) {
			SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy-HH:mm", Locale.GERMANY);
			format.setTimeZone(TimeZone.getTimeZone("CET"));
			try {
				time = format.parse(params.get("time")).getTime();
			} catch (Exception e) {
				return "205 bad time";
			}
		}
		List<Map<String, String>> messages = get("messages");
		Map<String, String> message = new LinkedHashMap<String, String>();
		message.put("id", String.valueOf(messages.size() + 1));
		message.put("appkey", appkey);
		message.put("from", params.get("from"));
		message.put("recipients", String.join(";", numbers));
		message.put("groups", groups);
		message.put("text", params.get("text") == null ? "" : params.get("text"));
		message.put("type", params.get("type"));
		message.put("timed", params.get("time") != null ? "1" : "0");
		message.put("time", String.valueOf(time));
		message.put("accepted", String.valueOf(now));
		messages.add(message);
		return "100 " + message.get("id");
	}

	static String price(Map<String, String> params) {
		if (!known(params.get("appkey")))
			return "201 wrong appkey";
		String price = account(params.get("appkey"), "price." + params.get("type"));
		if (price == null)
			return "204 bad type";
		return price.startsWith("(") ? price : "OK" + price;
	}

	static String groups(Map<String, String> params) {
		String appkey = params.get("appkey");
		List<String> names = known(appkey) ? list(account(appkey, "groups")) : Collections.<String>emptyList();
		String name = params.get("name");
		if (name != null)
			return names.contains(name) ? String.join(";", list(account(appkey, "group." + name))) : "231";
		List<String> counts = new ArrayList<String>();
		for (String group : names)
			counts.add(group + "(" + list(account(appkey, "group." + group)).size() + ")");
		return counts.isEmpty() ? "231" : String.join(";", counts);
	}

	static Map<String, String> find(String id) {
		for (Map<String, String> message : GatewayServer.<List<Map<String, String>>>get("messages"))
			if (message.get("id").equals(id))
				return message;
		return null;
	}

	static String status(Map<String, String> message) {
		if (message == null)
			return "109";
		long time = Long.parseLong(message.get("time"));
		if (System.currentTimeMillis() < time)
			return "102";
		List<String> unreachable = list(account(message.get("appkey"), "unreachable"));
		for (String number : list(message.get("recipients")))
			if (unreachable.contains(number))
				return "104";
		return "101 " + time / 1000;
	}
}
