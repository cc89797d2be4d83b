/*
 * Stand-in for the SMILES backend, which can't be had: the chat API under /alpha2, the video catalog
 * and the push queue that stands in for Google's push service. A small server on the JDK's HTTP server,
 * state in memory, seed data from data.json beside this file. Routes live in the classes beside it.
 * The chat API and the files it names are served over TLS with the key pair the build makes (the key
 * store that the standin.keyStore setting names); the catalog's own paths over plain HTTP on a second port.
 * Start: mvn -q compile exec:java -Dexec.args="8080 8081"
 */
package server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class StandInServer {

	/** One endpoint: answers a JSONObject (sent on one line), a String or bytes. */
	public interface Route {
		Object answer(Request request) throws Exception;
	}

	public static class Request {
		public final String path;
		public final Map<String, String> form = new HashMap<String, String>();
		public final Map<String, byte[]> files = new HashMap<String, byte[]>();

		Request(String path) {
			this.path = path;
		}

		/** The form value, "" when absent. */
		public String get(String name) {
			String value = form.get(name);
			return value == null ? "" : value;
		}
	}

	public static class User {
		public int id;
		public String username, password, fullname, email, gender;
		public String regid = "", status = "", avatar = "", admin = "N";
		public final List<String> photos = new ArrayList<String>();
		/** Usernames this user blocked; invited mail addresses; the activities friends see. */
		public final Set<String> blocked = new HashSet<String>();
		public final List<String> invites = new ArrayList<String>();
		public final List<JSONObject> updates = new ArrayList<JSONObject>();
		/** Who looked at this profile, the latest last, with the time. */
		public final Map<String, String> visitors = new LinkedHashMap<String, String>();

		/** The keys every user item carries (UserItem, UserBlokedItem, UserVisitsItem). */
		public JSONObject item() throws JSONException {
			return new JSONObject().put("username", username).put("user_id", String.valueOf(id))
					.put("fullname", fullname).put("gender", gender).put("online", regid.isEmpty() ? "N" : "Y")
					.put("avatar", avatar).put("status", status).put("regid", regid);
		}
	}

	public final Map<String, Route> routes = new HashMap<String, Route>();
	public final Map<String, User> users = new LinkedHashMap<String, User>();
	public final List<Friends.Relation> relations = new ArrayList<Friends.Relation>();
	/** Pushes waiting for a device, by registration id: each the "price" extra GCMIntentService reads. */
	public final Map<String, List<String>> pushes = new HashMap<String, List<String>>();
	/** Files this server keeps and serves back, by path. */
	public final Map<String, byte[]> files = new HashMap<String, byte[]>();
	/** The sticker store, where a test marks a ticket paid. */
	public Stickers stickers;
	public final JSONObject data;
	/** The chat API over TLS; the video catalog over plain HTTP. */
	private final HttpsServer https;
	private final HttpServer http;

	public StandInServer(int port, int catalogPort) throws IOException, JSONException, GeneralSecurityException {
		data = load("data.json");
		https = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(tls()));
		https.createContext("/", this::handle);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", catalogPort), 0);
		http.createContext("/backend_api/", this::handle);
		http.createContext("/appsetup/", this::handle);
		routes.put("/push/take", request -> new JSONArray(take(request.get("regid"))));
		Accounts.register(this);
		Friends.register(this);
		Messages.register(this);
		Groups.register(this);
		Rooms.register(this);
		Stickers.register(this);
		Catalog.register(this);
	}

	/** A JSON data file beside this class. */
	public static JSONObject load(String name) throws IOException, JSONException {
		InputStream in = StandInServer.class.getResourceAsStream(name);
		try {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} finally {
			in.close();
		}
	}

	/** The key pair of the key store that the standin.keyStore setting names (password "standin"). */
	private static SSLContext tls() throws IOException, GeneralSecurityException {
		char[] password = "standin".toCharArray();
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(KeyStore.getInstance(new File(System.getProperty("standin.keyStore")), password), password);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keys.getKeyManagers(), null, null);
		return tls;
	}

	public StandInServer start() {
		https.start();
		http.start();
		return this;
	}

	public void stop() {
		https.stop(0);
		http.stop(0);
	}

	public int port() {
		return https.getAddress().getPort();
	}

	/** An absolute URL of this server's chat API side. */
	public String url(String path) {
		return "https://127.0.0.1:" + port() + path;
	}

	public User user(String username) {
		return users.get(username);
	}

	public User user(int id) {
		for (User user : users.values())
			if (user.id == id)
				return user;
		return null;
	}

	public static String time() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** A reply with STATUS, MESSAGE and TIME. */
	public static JSONObject reply(boolean success, String message) throws JSONException {
		return new JSONObject().put("STATUS", success ? "SUCCESS" : "FAILED").put("MESSAGE", message)
				.put("TIME", time());
	}

	/** Keeps a file and answers the URL it is served at. */
	public String keep(String name, byte[] bytes) {
		String path = "/files/" + files.size() + "/"
				+ name.substring(name.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
		files.put(path, bytes);
		return url(path);
	}

	/** Queues a push for a device; nothing for a user without one. */
	public void push(String regid, JSONObject payload) {
		if (regid == null || regid.isEmpty())
			return;
		String message = encode(encode(payload.toString()));
		synchronized (pushes) {
			List<String> queue = pushes.get(regid);
			if (queue == null)
				pushes.put(regid, queue = new ArrayList<String>());
			queue.add(message);
		}
	}

	/** Hands a device its queued pushes. */
	public List<String> take(String regid) {
		synchronized (pushes) {
			List<String> queue = pushes.remove(regid);
			return queue == null ? new ArrayList<String>() : queue;
		}
	}

	private static String encode(String text) {
		return URLEncoder.encode(text, StandardCharsets.UTF_8).replace("+", "%20");
	}

	private void handle(HttpExchange exchange) throws IOException {
		byte[] body = exchange.getRequestBody().readAllBytes();
		String path = exchange.getRequestURI().getPath();
		int code = 200;
		byte[] out;
		try {
			Request request = new Request(path);
			parseForm(request, exchange.getRequestURI().getRawQuery());
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/"))
				parseMultipart(request, body, type.substring(type.indexOf("boundary=") + 9).split(";")[0]);
			else
				parseForm(request, new String(body, StandardCharsets.UTF_8));
			Route route = routes.get(path);
			Object answer = route != null ? route.answer(request) : files.get(path);
			if (answer == null) {
				code = 404;
				out = "not found".getBytes();
			} else
				out = answer instanceof byte[] ? (byte[]) answer
						: answer.toString().getBytes(StandardCharsets.UTF_8);
		} catch (Exception e) {
			code = 500;
			out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		exchange.sendResponseHeaders(code, out.length);
		OutputStream os = exchange.getResponseBody();
		os.write(out);
		os.close();
	}

	private static void parseForm(Request request, String text) {
		if (text == null || text.isEmpty())
			return;
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				request.form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	private static void parseMultipart(Request request, byte[] body, String boundary) {
		byte[] mark = ("--" + boundary.replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
		int start = indexOf(body, mark, 0);
		while (start >= 0) {
			int headStart = start + mark.length + 2;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(), headStart);
			int next = indexOf(body, mark, headStart);
			if (headEnd < 0 || next < 0)
				return;
			String head = new String(body, headStart, headEnd - headStart, StandardCharsets.ISO_8859_1);
			ByteArrayOutputStream part = new ByteArrayOutputStream();
			part.write(body, headEnd + 4, next - 2 - (headEnd + 4));
			String name = between(head, "name=\"");
			String fileName = between(head, "filename=\"");
			if (fileName != null) {
				request.files.put(name, part.toByteArray());
				request.form.put(name, fileName);
			} else if (name != null)
				request.form.put(name, new String(part.toByteArray(), StandardCharsets.UTF_8));
			start = next;
		}
	}

	private static String between(String text, String open) {
		int from = text.indexOf(open);
		return from < 0 ? null : text.substring(from + open.length(), text.indexOf('"', from + open.length()));
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++)
				if (data[i + j] != pattern[j])
					continue outer;
			return i;
		}
		return -1;
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		StandInServer server = new StandInServer(port, args.length > 1 ? Integer.parseInt(args[1]) : port + 1).start();
		System.out.println("stand-in server at " + server.url("/alpha2") + ", catalog at http://127.0.0.1:"
				+ server.http.getAddress().getPort());
	}
}
