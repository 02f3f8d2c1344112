// Stand-in for the app's servers (the faucet's, the prices and the account hosts), which can't be
// had here: one small HTTP server on 127.0.0.1 port 80, and HTTPS on port 443 with the certificate in
// stubs/standin.p12, for every host the app names, which stubs/hosts maps to this machine. It keeps
// its state in memory and computes each answer from it. It takes passwords over HTTPS alone.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.elvinia.demofaucet.AESencrypt;

public class FaucetServer {

	public static class User {
		public String uid, name, email, password, session;
		public int balance;
		public Integer pending;
	}

	private static FaucetServer running;

	public final Map<String, User> users = new LinkedHashMap<>();
	public final List<String[]> withdrawals = new ArrayList<>();
	public final Map<String, Map<String, String>> profiles = new HashMap<>();
	public final Map<String, List<String>> messages = new HashMap<>();
	public final Map<String, List<String>> viewers = new HashMap<>();
	public final Map<String, String> currencies = new HashMap<>();
	/** The msg that /fct/ecnalabnm.php sends. */
	public String message = "NONE";
	public String version = "1.0";
	public int budget = 1000000;
	/** While true, every answer is an error page, as from a server that is down. */
	public boolean down;
	public JSONArray prices;
	public JSONArray news;

	/** Starts the server once per JVM, or hands back the running one, with its state reset. */
	public static synchronized FaucetServer start() throws Exception {
		if (running == null) {
			running = new FaucetServer();
			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			http.createContext("/", running::handle);
			http.start();
			HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			KeyStore keys = KeyStore.getInstance("PKCS12");
			keys.load(Files.newInputStream(Paths.get("stubs/standin.p12")), "standin".toCharArray());
			KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			factory.init(keys, "standin".toCharArray());
			SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
			tls.init(factory.getKeyManagers(), null, null);
			https.setHttpsConfigurator(new HttpsConfigurator(tls));
			https.createContext("/", running::handle);
			https.start();
		}
		running.reset();
		return running;
	}

	public synchronized void reset() throws Exception {
		users.clear();
		withdrawals.clear();
		profiles.clear();
		messages.clear();
		viewers.clear();
		currencies.clear();
		message = "NONE";
		down = false;
		prices = new JSONArray(Files.readString(Paths.get("stubs/prices.json")));
		news = new JSONArray(Files.readString(Paths.get("stubs/news.json")));
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/news/")) {
				Path file = Paths.get("stubs", path);
				send(ex, Files.exists(file) ? 200 : 404, Files.exists(file) ? Files.readAllBytes(file) : new byte[0], "image/png");
				return;
			}
			if (down) {
				send(ex, 503, "<html><body>Service Unavailable</body></html>".getBytes(StandardCharsets.UTF_8), "text/html");
				return;
			}
			Map<String, String> p = form(ex.getRequestURI().getRawQuery());
			p.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			String answer;
			synchronized (this) {
				answer = route(path, p, ex.getRequestHeaders().getFirst("Cookie"), ex instanceof HttpsExchange);
			}
			send(ex, 200, answer.getBytes(StandardCharsets.UTF_8), answer.startsWith("<") ? "text/html" : "text/plain");
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, new byte[0], "text/plain");
		}
	}

	private String route(String path, Map<String, String> p, String cookie, boolean secure) throws Exception {
		User user = users.get(p.getOrDefault("oid", ""));
		if (p.containsKey("password") && !secure) {
			return fail();
		}
		switch (path) {
		case "/fct/signup.php": {
			String name = plain(p.get("username"));
			if (find("name", name) != null) {
				return fail();
			}
			return ok().put("uid", add(name, name, p.get("password")).uid).toString();
		}
		case "/fct/ecnalabnm.php": {
			if (user == null) {
				return fail();
			}
			user.session = UUID.randomUUID().toString().replace("-", "");
			int paid = 0;
			for (String[] w : withdrawals) {
				paid += Integer.parseInt(w[1]);
			}
			return ok().put("timer", "30").put("cur", Long.toString(System.currentTimeMillis() / 1000))
					.put("ecnalab", AESencrypt.encrypt(Integer.toString(user.balance))).put("msg", message)
					.put("ssn", user.session).put("cap", "http://www.faucet-server.example/fct/solvertest.php")
					.put("bug", Integer.toString(budget - paid)).toString();
		}
		case "/fct/coding.php":
			if (user == null || cookie == null || !cookie.contains("PHPSESSID=" + user.session)) {
				return "FAILED";
			}
			user.pending = Integer.parseInt(AESencrypt.decrypt(p.get("ecnalab")));
			return "SUCCESS";
		case "/fct/uscaletmp.php":
			if (user == null) {
				return fail();
			}
			if (user.pending != null) {
				user.balance = user.pending;
				user.pending = null;
			}
			return ok().toString();
		case "/fct/mwdrwnw.php": {
			User owner = users.get(AESencrypt.decrypt(p.get("uid")));
			int amount = Integer.parseInt(AESencrypt.decrypt(p.get("witant")));
			if (owner == null || amount < 10500 || amount > owner.balance) {
				return fail();
			}
			withdrawals.add(new String[] {owner.uid, Integer.toString(amount), AESencrypt.decrypt(p.get("ady"))});
			return ok().toString();
		}
		case "/fct/resblc.php":
			if (user == null) {
				return "FAILED";
			}
			user.balance = 0;
			return "SUCCESS";
		case "/fct/solvertest.php":
			return "<html><body><button onclick=\"login.performClick()\">I am not a robot</button></body></html>";
		case "/fct/solverentry.php":
			return "<html><body><p>The faucet is down for maintenance.</p></body></html>";
		case "/android_api/getnews.php":
			return ok().put("news", news).toString();
		case "/android_api/getcm.php":
			return ok().put("products", prices).toString();
		case "/android_api/updatecurrency.php":
			currencies.put(p.get("userid"), p.get("currency"));
			return ok().toString();
		case "/android_api/updateprofile.php": {
			Map<String, String> fields = new HashMap<>(p);
			fields.remove("tag");
			profiles.put(fields.remove("profileid"), fields);
			return ok().toString();
		}
		case "/frebt/include/":
		case "/android_login_api/":
		case "/android_api/updates/":
			return account(p);
		default:
			return fail();
		}
	}

	private String account(Map<String, String> p) throws Exception {
		String id = p.get("userid");
		User user = find("email", plain(p.get("email")));
		switch (p.getOrDefault("tag", "")) {
		case "login":
			if (user == null || !user.password.equals(p.get("password"))) {
				return fail();
			}
			return ok().put("user", new JSONObject().put("uid", user.uid).put("first_name", user.name)
					.put("email", user.email).put("version", version)).toString();
		case "register":
			if (user != null) {
				return fail();
			}
			user = add(p.get("name"), p.get("email"), p.get("password"));
			return ok().put("uid", user.uid).toString();
		case "getscore":
			return user == null ? fail() : ok().put("score", user.balance).toString();
		case "getusers":
		case "getleaderboards": {
			List<User> list = new ArrayList<>(users.values());
			if (p.get("tag").equals("getleaderboards")) {
				list.sort((a, b) -> b.balance - a.balance);
			}
			JSONArray out = new JSONArray();
			for (User u : list) {
				out.put(new JSONObject().put("uid", u.uid).put("name", u.name).put("score", u.balance));
			}
			return ok().put("users", out).toString();
		}
		case "getprofiledata":
			return profiles.containsKey(id) ? ok().put("profile", new JSONObject(profiles.get(id))).toString() : fail();
		case "getmessagecount":
			return ok().put("count", messages.getOrDefault(id, Collections.emptyList()).size()).toString();
		case "getuserswhoviewedme":
			return ok().put("users", new JSONArray(viewers.getOrDefault(id, Collections.emptyList()))).toString();
		default:
			return fail();
		}
	}

	private User add(String name, String email, String password) {
		User user = new User();
		user.uid = Integer.toString(users.size() + 1);
		user.name = name;
		user.email = email;
		user.password = password;
		users.put(user.uid, user);
		return user;
	}

	private User find(String field, String value) {
		for (User u : users.values()) {
			if ((field.equals("name") ? u.name : u.email).equals(value)) {
				return u;
			}
		}
		return null;
	}

	/** The field as AESencrypt's plain text, or as it came where it is not AESencrypt's. */
	private static String plain(String field) {
		try {
			return AESencrypt.decrypt(field);
		} catch (Exception e) {
			return field;
		}
	}

	private static JSONObject ok() throws Exception {
		return new JSONObject().put("success", 1);
	}

	private static String fail() throws Exception {
		return new JSONObject().put("success", 0).toString();
	}

	private static Map<String, String> form(String text) {
		Map<String, String> map = new HashMap<>();
		if (text == null || text.isEmpty()) {
			return map;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return map;
	}

	private static void send(HttpExchange ex, int code, byte[] body, String type) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
