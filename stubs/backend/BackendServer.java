// A replacement for the app's backend, for runs and tests on this machine: a small in-memory
// JSON server on the JDK's own HttpServer (port 80) and HttpsServer (port 443, self-signed
// certificate made at run time). It answers the generic "execute" calls (search, add,
// update_fields on any object kind), the custom /v1/user/ endpoints, and the file hosts
// (anant.file/add, anant.file/delete, Upload.php, GET of stored files). Hosts are told apart by
// the Host header; stubs/hosts maps every name to 127.0.0.1 (-Djdk.net.hosts.file=stubs/hosts).
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class BackendServer {

	public static final String USERS = "oursurat.users";
	public static final String RATINGS = "oursurat.ratings";
	public static final String MODULES = "oursurat.modules";
	public static final String DEVICES = "oursurat.devices";
	public static final String DEACTIVATED = "Deactivated";

	/** Which path each known host serves; any other host (localhost, 127.0.0.1) serves all. */
	private static final Map<String, String> HOSTS = Map.of(
			"api.cityportal.example", "/v1/user/",
			"files.platform.example", "/api/v0",
			"platform.example", "/api/v0",
			"platform.filestore.example", "/api/v0",
			"scripts.uploads.example", "/Upload.php",
			"scripts.upload-host.example", "/Upload.php");
	private static final char[] TLS_PASSWORD = "backend".toCharArray();
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
	private static final SecureRandom RANDOM = new SecureRandom();

	// All state below is guarded by the class lock.
	private static final Map<String, List<JsonObject>> store = new LinkedHashMap<>();
	private static final Map<String, Long> lastIds = new HashMap<>();
	private static final Map<String, String> codes = new HashMap<>();
	private static final Map<String, String> lastCodes = new HashMap<>();
	private static final Map<String, StoredFile> files = new HashMap<>();
	private static long lastFileId;
	private static BackendServer instance;
	private static Path tlsDir;

	private final HttpServer http;
	private final HttpsServer https;

	private record StoredFile(String name, String type, byte[] data) {}

	private record Part(String filename, String type, byte[] data) {
		String text() {
			return new String(data, StandardCharsets.UTF_8);
		}
	}

	/** A refusal, answered as {"flag":false,"error":{"message":...}}. */
	private static final class Refusal extends RuntimeException {
		Refusal(String message) {
			super(message);
		}
	}

	private BackendServer(HttpServer http, HttpsServer https) {
		this.http = http;
		this.https = https;
	}

	// ---------------------------------------------------------------- API for runs and tests

	/**
	 * Starts the server once per JVM: http on port 80 and https on 443 (system properties
	 * backend.httpPort / backend.httpsPort override, 0 picks a free port), bound to the loopback
	 * address. Also makes this JVM trust the generated certificate (see {@link #trustStore()}).
	 */
	public static synchronized BackendServer start() {
		if (instance != null) {
			return instance;
		}
		try {
			InetAddress loopback = InetAddress.getLoopbackAddress();
			HttpServer http = HttpServer.create(
					new InetSocketAddress(loopback, Integer.getInteger("backend.httpPort", 80)), 50);
			HttpsServer https = HttpsServer.create(
					new InetSocketAddress(loopback, Integer.getInteger("backend.httpsPort", 443)), 50);
			https.setHttpsConfigurator(new HttpsConfigurator(serverContext()));
			for (HttpServer server : List.of(http, https)) {
				server.createContext("/", BackendServer::handle);
				server.setExecutor(Executors.newCachedThreadPool(r -> {
					Thread t = new Thread(r, "backend");
					t.setDaemon(true);
					return t;
				}));
				server.start();
			}
			trustStore();
			instance = new BackendServer(http, https);
			System.out.println("backend: http on " + instance.httpPort() + ", https on " + instance.httpsPort());
			return instance;
		} catch (IOException e) {
			throw new IllegalStateException("backend: cannot start: " + e, e);
		}
	}

	public int httpPort() {
		return http.getAddress().getPort();
	}

	public int httpsPort() {
		return https.getAddress().getPort();
	}

	/** Drops all records, codes and stored files. */
	public static synchronized void reset() {
		store.clear();
		lastIds.clear();
		codes.clear();
		lastCodes.clear();
		files.clear();
		lastFileId = 0;
	}

	/** Stores a record (replacing one with the same id) and returns it with its id. */
	public static synchronized JsonObject put(String object, JsonObject record) {
		return insert(object, record.deepCopy()).deepCopy();
	}

	public static JsonObject put(String object, Map<String, ?> record) {
		return put(object, GSON.toJsonTree(record).getAsJsonObject());
	}

	/** Copies of all records of an object kind, deactivated users included. */
	public static synchronized List<JsonObject> records(String object) {
		List<JsonObject> copies = new ArrayList<>();
		for (JsonObject r : table(object)) {
			copies.add(r.deepCopy());
		}
		return copies;
	}

	/** The last verification or forgot-password code made for a mobile number, or null. */
	public static synchronized String lastCode(String mobile) {
		return lastCodes.get(mobile);
	}

	/** Loads a data file of { "oursurat.areas": [ {...}, ... ], ... } records. */
	public static void load(String dataFile) {
		JsonObject root;
		try {
			root = JsonParser.parseString(Files.readString(Path.of(dataFile))).getAsJsonObject();
		} catch (IOException e) {
			throw new IllegalArgumentException("backend: cannot read " + dataFile + ": " + e, e);
		}
		synchronized (BackendServer.class) {
			for (Map.Entry<String, JsonElement> kind : root.entrySet()) {
				JsonElement v = kind.getValue();
				for (JsonElement r : v.isJsonArray() ? v.getAsJsonArray() : List.of(v)) {
					insert(kind.getKey(), r.getAsJsonObject().deepCopy());
				}
			}
		}
	}

	/** The id field of an object kind: oursurat.petrol_pumps gives oursurat_petrol_pump_id. */
	public static String idField(String object) {
		int dot = object.indexOf('.');
		String prefix = dot < 0 ? "" : object.substring(0, dot) + "_";
		List<String> words = new ArrayList<>();
		for (String w : object.substring(object.lastIndexOf('.') + 1).split("_")) {
			if (w.endsWith("ies") && w.length() > 3) {
				w = w.substring(0, w.length() - 3) + "y";
			} else if (w.matches(".*(ches|shes|sses|xes)")) {
				w = w.substring(0, w.length() - 2);
			} else if (w.endsWith("s") && !w.endsWith("ss")) {
				w = w.substring(0, w.length() - 1);
			}
			words.add(w);
		}
		return prefix + String.join("_", words) + "_id";
	}

	/**
	 * Makes this JVM trust the generated certificate: writes a PKCS12 truststore, points
	 * javax.net.ssl.trustStore* at it (read by Apache HttpClient's SSLSocketFactory, which makes
	 * its own "TLS" context), and sets the default SSLContext and HttpsURLConnection factory.
	 * Returns the truststore's path (password "backend").
	 */
	public static synchronized String trustStore() {
		try {
			Path trust = tls().resolve("trust.p12");
			System.setProperty("javax.net.ssl.trustStore", trust.toString());
			System.setProperty("javax.net.ssl.trustStorePassword", new String(TLS_PASSWORD));
			System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
			KeyStore ts = KeyStore.getInstance("PKCS12");
			try (FileInputStream in = new FileInputStream(trust.toFile())) {
				ts.load(in, TLS_PASSWORD);
			}
			TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
			tmf.init(ts);
			SSLContext client = SSLContext.getInstance("TLS", "SunJSSE");
			client.init(null, tmf.getTrustManagers(), null);
			SSLContext.setDefault(client);
			HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
			return trust.toString();
		} catch (Exception e) {
			throw new IllegalStateException("backend: cannot set up the truststore: " + e, e);
		}
	}

	/** Starts the server and loads the data file named in args, if any, then runs until killed. */
	public static void main(String[] args) throws InterruptedException {
		start();
		if (args.length > 0) {
			load(args[0]);
			System.out.println("backend: loaded " + args[0]);
		}
		new CountDownLatch(1).await();
	}

	// ---------------------------------------------------------------- HTTP

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String hostHeader = ex.getRequestHeaders().getFirst("Host");
			hostHeader = hostHeader == null ? "localhost" : hostHeader;
			String host = hostHeader.replaceFirst(":\\d+$", "").toLowerCase();
			String path = ex.getRequestURI().getPath();
			String method = ex.getRequestMethod();
			if (path.startsWith("/files/") && (method.equals("GET") || method.equals("HEAD"))) {
				serveFile(ex, path);
				return;
			}
			String served = HOSTS.get(host);
			if (!method.equals("POST") || (served != null && !path.startsWith(served))) {
				send(ex, 404, "text/plain", ("no " + method + " " + path + " on " + host).getBytes(StandardCharsets.UTF_8));
				return;
			}
			Map<String, Part> form = readForm(ex);
			String base = (ex instanceof com.sun.net.httpserver.HttpsExchange ? "https://" : "http://") + hostHeader;
			JsonObject reply;
			try {
				synchronized (BackendServer.class) {
					reply = route(path, form, base);
				}
			} catch (RuntimeException e) {
				reply = refusal(e instanceof Refusal ? e.getMessage() : "Bad request: " + e);
			}
			if (reply == null) {
				send(ex, 404, "text/plain", ("no such endpoint: " + path).getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 200, "application/json; charset=UTF-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "application/json; charset=UTF-8",
					GSON.toJson(refusal(String.valueOf(e))).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static JsonObject route(String path, Map<String, Part> form, String base) {
		if (path.startsWith("/api/v0") || path.equals("/Upload.php")) {
			String method = form.containsKey("method") ? form.get("method").text() : "anant.file/add";
			switch (method) {
			case "anant.file/add":
				return fileAdd(form.get("file"), base);
			case "anant.file/delete":
				return fileDelete(json(form, "params"));
			default:
				throw new Refusal("Unknown method " + method);
			}
		}
		if (!path.startsWith("/v1/user/")) {
			return null;
		}
		String endpoint = path.substring("/v1/user/".length());
		if (endpoint.equals("execute")) {
			return execute(form);
		}
		JsonObject d = json(form, "data");
		switch (endpoint) {
		case "signUp": return signUp(d);
		case "sendVerificationCode": return sendCode("verify", d);
		case "checkVerificationCode": return checkVerificationCode(d);
		case "getForgotPasswordCode": return sendCode("forgot", d);
		case "checkForgotPasswordCode": return checkForgotPasswordCode(d);
		case "registerForPushNotification": return registerForPush(d);
		case "removeUser": return removeUser(d);
		case "saveRating": return saveRating(d);
		case "deleteRating": return deleteRating(d);
		case "retrieveOtherUsersReview": return otherUsersReviews(d);
		default: return null;
		}
	}

	private static Map<String, Part> readForm(HttpExchange ex) throws IOException {
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		Map<String, Part> form = new LinkedHashMap<>();
		if (type != null && type.toLowerCase().startsWith("multipart/")) {
			String boundary = type.replaceFirst("(?i).*boundary=\"?([^\";]+)\"?.*", "$1");
			byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
			// Prefixing CRLF lets the first delimiter be found like the others.
			byte[] data = new byte[body.length + 2];
			data[0] = '\r';
			data[1] = '\n';
			System.arraycopy(body, 0, data, 2, body.length);
			int at = indexOf(data, delimiter, 0);
			while (at >= 0) {
				int start = at + delimiter.length;
				if (start + 1 < data.length && data[start] == '-' && data[start + 1] == '-') {
					break;
				}
				int headersEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
				int next = indexOf(data, delimiter, headersEnd + 4);
				if (headersEnd < 0 || next < 0) {
					break;
				}
				String headers = new String(data, start, headersEnd - start, StandardCharsets.UTF_8);
				String name = headers.replaceFirst("(?is).*\\bname=\"([^\"]*)\".*", "$1");
				String filename = headers.matches("(?is).*\\bfilename=\"[^\"]*\".*")
						? headers.replaceFirst("(?is).*\\bfilename=\"([^\"]*)\".*", "$1") : null;
				String partType = headers.matches("(?is).*content-type:.*")
						? headers.replaceFirst("(?is).*content-type:\\s*([^\\r\\n;]+).*", "$1").trim() : null;
				byte[] content = java.util.Arrays.copyOfRange(data, headersEnd + 4, next);
				form.put(name, new Part(filename, partType, content));
				at = next;
			}
		} else {
			for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
				if (!pair.isEmpty()) {
					int eq = pair.indexOf('=');
					String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
					String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
					form.put(key, new Part(null, null, value.getBytes(StandardCharsets.UTF_8)));
				}
			}
		}
		return form;
	}

	private static int indexOf(byte[] data, byte[] needle, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= data.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (data[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		boolean head = ex.getRequestMethod().equals("HEAD");
		ex.sendResponseHeaders(status, head ? -1 : body.length == 0 ? -1 : body.length);
		if (!head && body.length > 0) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
	}

	private static JsonObject json(Map<String, Part> form, String key) {
		Part p = form.get(key);
		if (p == null || p.text().isBlank()) {
			return new JsonObject();
		}
		JsonElement e = JsonParser.parseString(p.text());
		if (!e.isJsonObject()) {
			throw new Refusal("'" + key + "' must be a JSON object");
		}
		return e.getAsJsonObject();
	}

	// ---------------------------------------------------------------- replies

	private static JsonObject ok(JsonElement data) {
		JsonObject o = new JsonObject();
		o.addProperty("flag", true);
		o.add("data", data);
		return o;
	}

	private static JsonObject ok(String data) {
		return ok(new JsonPrimitive(data));
	}

	private static JsonObject refusal(String message) {
		JsonObject error = new JsonObject();
		error.addProperty("message", message);
		JsonObject o = new JsonObject();
		o.addProperty("flag", false);
		o.add("error", error);
		return o;
	}

	// ---------------------------------------------------------------- records

	private static List<JsonObject> table(String object) {
		return store.computeIfAbsent(object, k -> new ArrayList<>());
	}

	private static JsonObject find(String object, String field, String value) {
		for (JsonObject r : table(object)) {
			if (value != null && !value.isEmpty() && eq(r.get(field), new JsonPrimitive(value), true)) {
				return r;
			}
		}
		return null;
	}

	private static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** Adds a record, or replaces the one with the same id; gives it an id when it has none. */
	private static JsonObject insert(String object, JsonObject record) {
		String idField = idField(object);
		List<JsonObject> table = table(object);
		String id = str(record, idField);
		long last = lastIds.getOrDefault(object, 0L);
		if (id.isEmpty()) {
			do {
				id = String.valueOf(++last);
			} while (find(object, idField, id) != null);
			record.addProperty(idField, id);
		} else if (id.matches("\\d{1,18}")) {
			last = Math.max(last, Long.parseLong(id));
		}
		lastIds.put(object, last);
		if (object.equals(USERS)) {
			for (String f : List.of("fullName", "gender", "mobile", "email", "area", "password", "profileUrl",
					"anant_file_id", "userIdForSocialMedia")) {
				if (!record.has(f) || record.get(f).isJsonNull()) {
					record.addProperty(f, "");
				}
			}
			if (!record.has("signupType")) record.addProperty("signupType", "OurSurat");
			if (!record.has("status")) record.addProperty("status", "Active");
			if (!record.has("isActive")) record.addProperty("isActive", 0);
		}
		if (!record.has("created_on")) record.addProperty("created_on", now());
		if (!record.has("updated_on")) record.addProperty("updated_on", str(record, "created_on"));
		JsonObject old = find(object, idField, id);
		if (old != null) {
			table.set(table.indexOf(old), record);
		} else {
			table.add(record);
		}
		if (object.equals(RATINGS)) {
			if (old != null) recompute(str(old, "moduleId"), str(old, "objectId"));
			recompute(str(record, "moduleId"), str(record, "objectId"));
		}
		return record;
	}

	private static JsonObject execute(Map<String, Part> form) {
		String method = form.containsKey("method") ? form.get("method").text() : "";
		int slash = method.lastIndexOf('/');
		if (slash <= 0) {
			throw new Refusal("Unknown method '" + method + "'");
		}
		String object = method.substring(0, slash);
		String op = method.substring(slash + 1);
		String key = form.containsKey("params") ? "params" : "data";
		switch (op) {
		case "search":
			return search(object, json(form, key));
		case "add":
			JsonElement payload = form.containsKey(key) ? JsonParser.parseString(form.get(key).text()) : null;
			if (payload != null && payload.isJsonArray()) {
				JsonArray ids = new JsonArray();
				for (JsonElement r : payload.getAsJsonArray()) {
					ids.add(str(insert(object, r.getAsJsonObject().deepCopy()), idField(object)));
				}
				return ok(ids);
			}
			return ok(str(insert(object, json(form, key)), idField(object)));
		case "update_fields":
			return update(object, json(form, key));
		default:
			throw new Refusal("Unknown operation '" + op + "'");
		}
	}

	private static JsonObject search(String object, JsonObject p) {
		JsonObject criteria = p.has("criterias") && p.get("criterias").isJsonObject()
				? p.getAsJsonObject("criterias") : new JsonObject();
		List<JsonObject> hits = new ArrayList<>();
		for (JsonObject r : table(object)) {
			boolean hidden = object.equals(USERS) && DEACTIVATED.equals(str(r, "status"));
			if (!hidden && matches(r, criteria)) {
				hits.add(r);
			}
		}
		if (p.has("sort_column")) {
			String column = p.get("sort_column").getAsString();
			Comparator<JsonObject> order = (a, b) -> compare(a.get(column), b.get(column));
			hits.sort("DESC".equalsIgnoreCase(str(p, "sort_direction")) ? order.reversed() : order);
		}
		JsonObject data = new JsonObject();
		data.addProperty("count", hits.size());
		if (!p.has("require_result") || p.get("require_result").getAsBoolean()) {
			JsonArray result = new JsonArray();
			for (JsonObject r : page(hits, p)) {
				JsonObject out = r.deepCopy();
				if (p.has("fields") && p.get("fields").isJsonArray()) {
					out = new JsonObject();
					for (JsonElement f : p.getAsJsonArray("fields")) {
						out.add(f.getAsString(), r.has(f.getAsString()) ? r.get(f.getAsString()).deepCopy() : JsonNull.INSTANCE);
					}
				}
				result.add(out);
			}
			data.add("result", result);
		}
		return ok(data);
	}

	private static <T> List<T> page(List<T> all, JsonObject p) {
		int start = p.has("start_index") ? Math.max(0, p.get("start_index").getAsInt()) : 0;
		int count = p.has("count") ? p.get("count").getAsInt() : -1;
		int end = count < 0 ? all.size() : (int) Math.min(all.size(), (long) start + count);
		return start >= end ? List.of() : all.subList(start, end);
	}

	private static JsonObject update(String object, JsonObject p) {
		if (!p.has("fields") || !p.get("fields").isJsonObject()) {
			throw new Refusal("'fields' is required");
		}
		JsonObject criteria = p.has("criterias") && p.get("criterias").isJsonObject()
				? p.getAsJsonObject("criterias") : p.deepCopy();
		criteria.remove("fields");
		if (criteria.size() == 0) {
			throw new Refusal("No record named to update");
		}
		String idField = idField(object);
		JsonArray updated = new JsonArray();
		for (JsonObject r : table(object)) {
			if (matches(r, criteria)) {
				String[] before = {str(r, "moduleId"), str(r, "objectId")};
				for (Map.Entry<String, JsonElement> f : p.getAsJsonObject("fields").entrySet()) {
					if (!f.getKey().equals(idField)) {
						r.add(f.getKey(), f.getValue().deepCopy());
					}
				}
				r.addProperty("updated_on", now());
				if (object.equals(RATINGS)) {
					recompute(before[0], before[1]);
					recompute(str(r, "moduleId"), str(r, "objectId"));
				}
				updated.add(r.deepCopy());
			}
		}
		if (updated.size() == 0) {
			throw new Refusal("No matching record in " + object);
		}
		JsonObject data = new JsonObject();
		data.addProperty("count", updated.size());
		data.add("result", updated);
		return ok(data);
	}

	// ---------------------------------------------------------------- criteria

	/** All keys must match; "OR" holds a list of criteria objects of which one must match. */
	private static boolean matches(JsonObject record, JsonObject criteria) {
		for (Map.Entry<String, JsonElement> c : criteria.entrySet()) {
			String key = c.getKey();
			if ((key.equalsIgnoreCase("OR") || key.equalsIgnoreCase("AND")) && c.getValue().isJsonArray()) {
				boolean or = key.equalsIgnoreCase("OR");
				boolean any = false, all = true;
				for (JsonElement sub : c.getValue().getAsJsonArray()) {
					boolean m = sub.isJsonObject() && matches(record, sub.getAsJsonObject());
					any |= m;
					all &= m;
				}
				if (or ? !(any || c.getValue().getAsJsonArray().isEmpty()) : !all) {
					return false;
				}
			} else if (!matchField(record.get(key), c.getValue())) {
				return false;
			}
		}
		return true;
	}

	private static boolean matchField(JsonElement actual, JsonElement condition) {
		String op = "=";
		JsonElement value = condition;
		boolean cs = true;
		if (condition.isJsonObject()) {
			JsonObject c = condition.getAsJsonObject();
			op = c.has("operator") ? c.get("operator").getAsString().trim().toUpperCase() : "=";
			value = c.has("value") ? c.get("value") : JsonNull.INSTANCE;
			cs = !c.has("case_sensitive") || c.get("case_sensitive").getAsBoolean();
		} else if (condition.isJsonArray()) {
			op = "IN";
		}
		switch (op) {
		case "=": case "EQ": case "==": return eq(actual, value, cs);
		case "NOT": case "!=": case "<>": case "NE": return !eq(actual, value, cs);
		case "LIKE": return like(actual, value, cs);
		case "NOT LIKE": return !like(actual, value, cs);
		case "IN": return in(actual, value, cs);
		case "NOT IN": return !in(actual, value, cs);
		case ">": return present(actual) && compare(actual, value) > 0;
		case ">=": return present(actual) && compare(actual, value) >= 0;
		case "<": return present(actual) && compare(actual, value) < 0;
		case "<=": return present(actual) && compare(actual, value) <= 0;
		case "BETWEEN":
			JsonArray range = value.getAsJsonArray();
			return present(actual) && compare(actual, range.get(0)) >= 0 && compare(actual, range.get(1)) <= 0;
		default: throw new Refusal("Unknown operator '" + op + "'");
		}
	}

	private static boolean present(JsonElement e) {
		return e != null && !e.isJsonNull();
	}

	private static BigDecimal number(JsonElement e) {
		if (e == null || !e.isJsonPrimitive() || e.getAsJsonPrimitive().isBoolean()) {
			return null;
		}
		try {
			return new BigDecimal(e.getAsString().trim());
		} catch (NumberFormatException x) {
			return null;
		}
	}

	/** Equal as numbers when both are numbers, else as text; an array field matches any element. */
	private static boolean eq(JsonElement actual, JsonElement value, boolean cs) {
		if (!present(actual) || !present(value)) {
			return !present(actual) && !present(value);
		}
		if (actual.isJsonArray()) {
			for (JsonElement a : actual.getAsJsonArray()) {
				if (eq(a, value, cs)) return true;
			}
			return false;
		}
		BigDecimal a = number(actual), b = number(value);
		if (a != null && b != null) {
			return a.compareTo(b) == 0;
		}
		String x = actual.isJsonPrimitive() ? actual.getAsString() : actual.toString();
		String y = value.isJsonPrimitive() ? value.getAsString() : value.toString();
		return cs ? x.equals(y) : x.equalsIgnoreCase(y);
	}

	private static boolean in(JsonElement actual, JsonElement values, boolean cs) {
		for (JsonElement v : values.isJsonArray() ? values.getAsJsonArray() : List.of(values)) {
			if (eq(actual, v, cs)) return true;
		}
		return false;
	}

	/**
	 * SQL LIKE: % is any run, _ any one character. A pattern with no % is matched as a part of the
	 * text, the way the app's search boxes send bare keywords.
	 */
	private static boolean like(JsonElement actual, JsonElement pattern, boolean cs) {
		if (!present(actual) || !present(pattern)) {
			return false;
		}
		if (actual.isJsonArray()) {
			for (JsonElement a : actual.getAsJsonArray()) {
				if (like(a, pattern, cs)) return true;
			}
			return false;
		}
		String p = pattern.getAsString();
		if (!p.contains("%")) {
			p = "%" + p + "%";
		}
		StringBuilder regex = new StringBuilder();
		for (char ch : p.toCharArray()) {
			regex.append(ch == '%' ? ".*" : ch == '_' ? "." : Pattern.quote(String.valueOf(ch)));
		}
		int flags = Pattern.DOTALL | (cs ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
		String text = actual.isJsonPrimitive() ? actual.getAsString() : actual.toString();
		return Pattern.compile(regex.toString(), flags).matcher(text).matches();
	}

	/** Missing values first, numbers by value, text ignoring case (then by case). */
	private static int compare(JsonElement a, JsonElement b) {
		if (!present(a) || !present(b)) {
			return Boolean.compare(present(a), present(b));
		}
		BigDecimal x = number(a), y = number(b);
		if (x != null && y != null) {
			return x.compareTo(y);
		}
		String s = a.isJsonPrimitive() ? a.getAsString() : a.toString();
		String t = b.isJsonPrimitive() ? b.getAsString() : b.toString();
		int c = s.compareToIgnoreCase(t);
		return c != 0 ? c : s.compareTo(t);
	}

	// ---------------------------------------------------------------- users and codes

	private static JsonObject activeUser(String field, String value) {
		for (JsonObject u : table(USERS)) {
			if (!value.isEmpty() && value.equals(str(u, field)) && !DEACTIVATED.equals(str(u, "status"))) {
				return u;
			}
		}
		return null;
	}

	private static JsonObject signUp(JsonObject d) {
		String mobile = str(d, "mobile").trim();
		if (mobile.isEmpty()) {
			throw new Refusal("Mobile number is required");
		}
		if (activeUser("mobile", mobile) != null) {
			throw new Refusal("Mobile number " + mobile + " is already registered");
		}
		if (activeUser("userIdForSocialMedia", str(d, "userIdForSocialMedia")) != null) {
			throw new Refusal("This account is already registered");
		}
		JsonObject user = d.deepCopy();
		user.remove(idField(USERS));
		user.addProperty("mobile", mobile);
		user.addProperty("isActive", 0);
		user.addProperty("status", "Active");
		return ok(str(insert(USERS, user), idField(USERS)));
	}

	/** Makes (or keeps) the code of a mobile number and prints it, as an SMS would carry it. */
	private static JsonObject sendCode(String kind, JsonObject d) {
		String mobile = str(d, "mobile").trim();
		if (mobile.isEmpty()) {
			throw new Refusal("Mobile number is required");
		}
		if (kind.equals("forgot") && activeUser("mobile", mobile) == null) {
			throw new Refusal("Mobile number does not exist");
		}
		String code = codes.computeIfAbsent(kind + ":" + mobile, k -> String.format("%04d", RANDOM.nextInt(10000)));
		lastCodes.put(mobile, code);
		System.out.println((kind.equals("forgot") ? "forgot-password" : "verification") + " code for " + mobile + ": " + code);
		return ok("Code sent to " + mobile);
	}

	private static void useCode(String kind, String mobile, String code) {
		String expected = codes.get(kind + ":" + mobile);
		if (expected == null || !expected.equals(code.trim())) {
			throw new Refusal("Wrong code entered, please try again");
		}
		codes.remove(kind + ":" + mobile);
	}

	private static JsonObject checkVerificationCode(JsonObject d) {
		String mobile = str(d, "mobile").trim();
		useCode("verify", mobile, str(d, "code"));
		JsonObject user = activeUser("mobile", mobile);
		if (user != null) {
			user.addProperty("isActive", 1);
			user.addProperty("updated_on", now());
		}
		return ok(user != null ? str(user, idField(USERS)) : mobile);
	}

	/** The app sends newPassword already MD5-hashed, as stored at sign-up and sent by doLogin. */
	private static JsonObject checkForgotPasswordCode(JsonObject d) {
		String mobile = str(d, "mobile").trim();
		String password = str(d, "newPassword");
		JsonObject user = activeUser("mobile", mobile);
		if (user == null) {
			throw new Refusal("Mobile number does not exist");
		}
		if (password.isEmpty()) {
			throw new Refusal("New password is required");
		}
		useCode("forgot", mobile, str(d, "code"));
		user.addProperty("password", password);
		user.addProperty("updated_on", now());
		return ok(str(user, idField(USERS)));
	}

	private static JsonObject removeUser(JsonObject d) {
		JsonObject user = find(USERS, idField(USERS), str(d, "userId"));
		if (user == null || DEACTIVATED.equals(str(user, "status"))) {
			throw new Refusal("No such user");
		}
		user.addProperty("status", DEACTIVATED);
		user.addProperty("isActive", 0);
		user.addProperty("updated_on", now());
		return ok(str(user, idField(USERS)));
	}

	/** One registration per device (or per user when no device id is sent). */
	private static JsonObject registerForPush(JsonObject d) {
		String key = str(d, "deviceId").isEmpty() ? "userId" : "deviceId";
		if (str(d, key).isEmpty()) {
			throw new Refusal("deviceId or userId is required");
		}
		JsonObject device = d.deepCopy();
		JsonObject old = find(DEVICES, key, str(d, key));
		if (old != null) {
			device.addProperty(idField(DEVICES), str(old, idField(DEVICES)));
			device.addProperty("created_on", str(old, "created_on"));
			device.addProperty("updated_on", now());
		}
		return ok(str(insert(DEVICES, device), idField(DEVICES)));
	}

	// ---------------------------------------------------------------- ratings

	private static JsonObject saveRating(JsonObject d) {
		for (String f : List.of("moduleId", "objectId", "userId")) {
			if (str(d, f).isEmpty()) {
				throw new Refusal(f + " is required");
			}
		}
		if (number(d.get("rating")) == null) {
			throw new Refusal("rating must be a number");
		}
		JsonObject rating = d.deepCopy();
		rating.remove(idField(RATINGS));
		for (JsonObject r : table(RATINGS)) {
			if (str(r, "moduleId").equals(str(d, "moduleId")) && str(r, "objectId").equals(str(d, "objectId"))
					&& str(r, "userId").equals(str(d, "userId"))) {
				rating.addProperty(idField(RATINGS), str(r, idField(RATINGS)));
				rating.addProperty("created_on", str(r, "created_on"));
				rating.addProperty("updated_on", now());
			}
		}
		return ok(str(insert(RATINGS, rating), idField(RATINGS)));
	}

	private static JsonObject deleteRating(JsonObject d) {
		JsonObject rating = find(RATINGS, idField(RATINGS), str(d, "ratingId"));
		if (rating == null) {
			throw new Refusal("No such rating");
		}
		table(RATINGS).remove(rating);
		recompute(str(rating, "moduleId"), str(rating, "objectId"));
		return ok(str(rating, idField(RATINGS)));
	}

	/** Other users' ratings of an object, newest first, with each rater's name and photo. */
	private static JsonObject otherUsersReviews(JsonObject d) {
		List<JsonObject> hits = new ArrayList<>();
		for (JsonObject r : table(RATINGS)) {
			if (str(r, "moduleId").equals(str(d, "moduleId")) && str(r, "objectId").equals(str(d, "objectId"))
					&& !str(r, "userId").equals(str(d, "userId"))) {
				hits.add(r);
			}
		}
		Comparator<JsonObject> newest = (a, b) -> compare(a.get("updated_on"), b.get("updated_on"));
		hits.sort(newest.thenComparing((a, b) -> compare(a.get(idField(RATINGS)), b.get(idField(RATINGS)))).reversed());
		JsonArray out = new JsonArray();
		for (JsonObject r : page(hits, d)) {
			JsonObject review = r.deepCopy();
			JsonObject user = find(USERS, idField(USERS), str(r, "userId"));
			review.addProperty("fullName", user == null ? "" : str(user, "fullName"));
			review.addProperty("profileUrl", user == null ? "" : str(user, "profileUrl"));
			out.add(review);
		}
		return ok(out);
	}

	/**
	 * Sets averageRating and totalRatingCount on the rated place. The place kind is the config of
	 * the module named by moduleId (or moduleId itself when it names a kind); with neither, the
	 * first record of any kind whose own id is objectId.
	 */
	private static void recompute(String moduleId, String objectId) {
		if (objectId.isEmpty()) {
			return;
		}
		int count = 0;
		BigDecimal sum = BigDecimal.ZERO;
		for (JsonObject r : table(RATINGS)) {
			if (str(r, "moduleId").equals(moduleId) && str(r, "objectId").equals(objectId)) {
				count++;
				sum = sum.add(number(r.get("rating")) == null ? BigDecimal.ZERO : number(r.get("rating")));
			}
		}
		JsonObject module = find(MODULES, idField(MODULES), moduleId);
		String kind = module != null ? str(module, "config") : store.containsKey(moduleId) ? moduleId : null;
		JsonObject place = null;
		for (String k : kind != null ? List.of(kind) : new ArrayList<>(store.keySet())) {
			if (place == null && !List.of(USERS, RATINGS, MODULES, DEVICES).contains(k)) {
				place = find(k, idField(k), objectId);
			}
		}
		if (place != null) {
			double average = count == 0 ? 0 : sum.divide(BigDecimal.valueOf(count), 2, java.math.RoundingMode.HALF_UP).doubleValue();
			place.addProperty("averageRating", average);
			place.addProperty("totalRatingCount", count);
		}
	}

	// ---------------------------------------------------------------- files

	private static JsonObject fileAdd(Part file, String base) {
		if (file == null || file.filename() == null) {
			throw new Refusal("No file uploaded");
		}
		String id = String.valueOf(++lastFileId);
		String name = new File(file.filename().replace('\\', '/')).getName();
		name = name.isEmpty() ? "file" : name;
		String type = file.type() != null && file.type().contains("/") ? file.type()
				: URLConnection.guessContentTypeFromName(name);
		type = type == null ? "application/octet-stream" : type;
		files.put(id, new StoredFile(name, type, file.data()));
		JsonObject data = new JsonObject();
		data.addProperty("anant_file_id", id);
		data.addProperty("url", base + "/files/" + id + "/" + URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20"));
		data.addProperty("name", name);
		data.addProperty("type", type);
		data.addProperty("size", file.data().length);
		return ok(data);
	}

	private static JsonObject fileDelete(JsonObject p) {
		String id = str(p, "anant_file_id");
		if (files.remove(id) == null) {
			throw new Refusal("No such file: " + id);
		}
		return ok(id);
	}

	private static void serveFile(HttpExchange ex, String path) throws IOException {
		String[] parts = path.split("/");
		StoredFile f;
		synchronized (BackendServer.class) {
			f = parts.length > 2 ? files.get(parts[2]) : null;
		}
		if (f == null) {
			send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
		} else {
			send(ex, 200, f.type(), f.data());
		}
	}

	// ---------------------------------------------------------------- TLS

	/** A temp dir holding server.p12 (key and self-signed certificate) and trust.p12. */
	private static synchronized Path tls() throws Exception {
		if (tlsDir != null) {
			return tlsDir;
		}
		Path dir = Files.createTempDirectory("backend-tls");
		Path keys = dir.resolve("server.p12");
		StringBuilder san = new StringBuilder("SAN=dns:localhost,ip:127.0.0.1");
		for (String host : HOSTS.keySet()) {
			san.append(",dns:").append(host);
		}
		Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
				"-genkeypair", "-alias", "backend", "-keyalg", "RSA", "-keysize", "2048", "-validity", "365",
				"-dname", "CN=platform.example", "-ext", san.toString(), "-storetype", "PKCS12",
				"-keystore", keys.toString(), "-storepass", new String(TLS_PASSWORD), "-keypass", new String(TLS_PASSWORD))
				.redirectErrorStream(true).start();
		String output = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		if (keytool.waitFor() != 0) {
			throw new IOException("keytool failed: " + output);
		}
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(keys.toFile())) {
			ks.load(in, TLS_PASSWORD);
		}
		KeyStore ts = KeyStore.getInstance("PKCS12");
		ts.load(null, null);
		ts.setCertificateEntry("backend", ks.getCertificate("backend"));
		try (FileOutputStream out = new FileOutputStream(dir.resolve("trust.p12").toFile())) {
			ts.store(out, TLS_PASSWORD);
		}
		for (Path p : List.of(dir, keys, dir.resolve("trust.p12"))) { // deleted in reverse order
			p.toFile().deleteOnExit();
		}
		tlsDir = dir;
		return dir;
	}

	private static SSLContext serverContext() {
		try {
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (FileInputStream in = new FileInputStream(tls().resolve("server.p12").toFile())) {
				ks.load(in, TLS_PASSWORD);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
			kmf.init(ks, TLS_PASSWORD);
			SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
			ctx.init(kmf.getKeyManagers(), null, null);
			return ctx;
		} catch (Exception e) {
			throw new IllegalStateException("backend: cannot make the TLS certificate: " + e, e);
		}
	}
}
