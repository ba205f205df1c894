// A replacement for the app's backend, for runs and tests on this machine: a small in-memory
// JSON server on the JDK's own HttpServer (port 80) and HttpsServer (port 443, with a self-signed
// certificate made at run time). It answers the generic "execute" calls (search, add,
// update_fields on any object kind), the custom /v1/user/ endpoints, and the file hosts
// (anant.file/add, anant.file/delete, Upload.php, and GET of the stored files). Hosts are told
// apart by the Host header; stubs/hosts maps every name to 127.0.0.1 (-Djdk.net.hosts.file).
package backend;

import com.google.gson.*;
import com.sun.net.httpserver.*;

import java.io.*;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.*;
import java.nio.file.*;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;
import javax.net.ssl.*;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class BackendServer {

	public static final String USERS = "oursurat.users";
	public static final String RATINGS = "oursurat.ratings";
	public static final String MODULES = "oursurat.modules";
	public static final String DEVICES = "oursurat.devices";
	public static final String DEACTIVATED = "Deactivated";

	/** The path each known host serves; any other host (localhost, 127.0.0.1) serves them all. */
	private static final Map<String, String> HOSTS = Map.of(
			"api.cityportal.example", "/v1/user/",
			"files.platform.example", "/api/v0",
			"platform.example", "/api/v0",
			"platform.filestore.example", "/api/v0",
			"scripts.uploads.example", "/Upload.php",
			"scripts.upload-host.example", "/Upload.php");
	private static final String TLS_PASSWORD = "backend";
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
	private static final SecureRandom RANDOM = new SecureRandom();

	// All state is guarded by the class lock.
	private static final Map<String, List<JsonObject>> store = new LinkedHashMap<>();
	private static final Map<String, Long> lastIds = new HashMap<>();
	private static final Map<String, String> codes = new HashMap<>();
	private static final Map<String, String> lastCodes = new HashMap<>();
	private static final Map<String, StoredFile> files = new HashMap<>();
	private static long lastFileId;
	private static BackendServer instance;
	private static KeyStore serverKeys;
	private static Path trustFile;

	private final HttpServer http;
	private final HttpsServer https;

	private record StoredFile(String name, String type, byte[] data) {}

	/** A form field; file parts also carry their file name and type. */
	private record Part(String filename, String type, byte[] data) {
		String text() {
			return new String(data, UTF_8);
		}
	}

	/** A refusal, answered as {"flag":false,"error":{"message":...}}. */
	private static final class Refusal extends RuntimeException {
		private static final long serialVersionUID = 1L;

		Refusal(String message) {
			super(message);
		}
	}

	private BackendServer(HttpServer http, HttpsServer https) {
		this.http = http;
		this.https = https;
	}

	// ------------------------------------------------------------------ API for runs and tests

	/**
	 * Starts the server once per JVM, bound to the loopback address: http on port 80 and https on
	 * 443 (system properties backend.httpPort / backend.httpsPort override them, 0 picks a free
	 * port). Also makes this JVM trust the generated certificate, see {@link #trustStore()}.
	 */
	public static synchronized BackendServer start() {
		if (instance != null) {
			return instance;
		}
		try {
			InetAddress loopback = InetAddress.getLoopbackAddress();
			HttpServer http = HttpServer.create(new InetSocketAddress(loopback, Integer.getInteger("backend.httpPort", 80)), 50);
			HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, Integer.getInteger("backend.httpsPort", 443)), 50);
			KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
			kmf.init(tls(), TLS_PASSWORD.toCharArray());
			SSLContext serverContext = SSLContext.getInstance("TLS", "SunJSSE");
			serverContext.init(kmf.getKeyManagers(), null, null);
			https.setHttpsConfigurator(new HttpsConfigurator(serverContext));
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
			System.out.println("backend: http on port " + instance.httpPort() + ", https on port " + instance.httpsPort());
			return instance;
		} catch (Exception e) {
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

	/** Stores a record (replacing the one with the same id) and returns it with its id. */
	public static synchronized JsonObject put(String object, JsonObject record) {
		return insert(object, record.deepCopy()).deepCopy();
	}

	public static JsonObject put(String object, Map<String, ?> record) {
		return put(object, GSON.toJsonTree(record).getAsJsonObject());
	}

	/** Copies of all records of an object kind, deactivated users included. */
	public static synchronized List<JsonObject> records(String object) {
		List<JsonObject> copies = new ArrayList<>();
		table(object).forEach(r -> copies.add(r.deepCopy()));
		return copies;
	}

	/** The last verification or forgot-password code made for a mobile number, or null. */
	public static synchronized String lastCode(String mobile) {
		return lastCodes.get(mobile);
	}

	/** Loads a data file of { "oursurat.areas": [ {...}, ... ], ... } records. */
	public static synchronized void load(String dataFile) {
		JsonObject root;
		try {
			root = JsonParser.parseString(Files.readString(Path.of(dataFile))).getAsJsonObject();
		} catch (IOException e) {
			throw new UncheckedIOException("backend: cannot read " + dataFile, e);
		}
		for (Map.Entry<String, JsonElement> kind : root.entrySet()) {
			JsonElement v = kind.getValue();
			for (JsonElement r : v.isJsonArray() ? v.getAsJsonArray() : List.of(v)) {
				insert(kind.getKey(), r.getAsJsonObject().deepCopy());
			}
		}
	}

	/** The id field of an object kind: "oursurat.petrol_pumps" has "oursurat_petrol_pump_id". */
	public static String idField(String object) {
		int dot = object.indexOf('.');
		StringJoiner id = new StringJoiner("_", dot < 0 ? "" : object.substring(0, dot) + "_", "_id");
		for (String w : object.substring(object.lastIndexOf('.') + 1).split("_")) {
			id.add(w.endsWith("ies") ? w.substring(0, w.length() - 3) + "y"
					: w.matches(".*(ches|shes|sses|xes)") ? w.substring(0, w.length() - 2)
					: w.endsWith("s") && !w.endsWith("ss") ? w.substring(0, w.length() - 1) : w);
		}
		return id.toString();
	}

	/**
	 * Makes this JVM trust the generated certificate and returns the truststore file (PKCS12,
	 * password "backend"). Sets javax.net.ssl.trustStore*, which Apache HttpClient's
	 * SSLSocketFactory.getSocketFactory() reads through the "TLS" context it makes, and also the
	 * default SSLContext and the HttpsURLConnection socket factory.
	 */
	public static synchronized String trustStore() {
		try {
			tls();
			System.setProperty("javax.net.ssl.trustStore", trustFile.toString());
			System.setProperty("javax.net.ssl.trustStorePassword", TLS_PASSWORD);
			System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
			KeyStore trust = KeyStore.getInstance("PKCS12");
			try (InputStream in = Files.newInputStream(trustFile)) {
				trust.load(in, TLS_PASSWORD.toCharArray());
			}
			TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
			tmf.init(trust);
			SSLContext client = SSLContext.getInstance("TLS", "SunJSSE");
			client.init(null, tmf.getTrustManagers(), null);
			SSLContext.setDefault(client);
			HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
			return trustFile.toString();
		} catch (Exception e) {
			throw new IllegalStateException("backend: cannot set up the truststore: " + e, e);
		}
	}

	/** Starts the server, loads the data file named in args (if any), and runs until killed. */
	public static void main(String[] args) throws InterruptedException {
		start();
		if (args.length > 0) {
			load(args[0]);
			System.out.println("backend: loaded " + args[0]);
		}
		new CountDownLatch(1).await();
	}

	// ------------------------------------------------------------------ HTTP

	private static void handle(HttpExchange ex) throws IOException {
		try (ex) {
			String hostHeader = Objects.requireNonNullElse(ex.getRequestHeaders().getFirst("Host"), "localhost");
			String host = hostHeader.replaceFirst(":\\d+$", "").toLowerCase();
			String path = ex.getRequestURI().getPath();
			String served = HOSTS.get(host);
			if (path.startsWith("/files/") && ex.getRequestMethod().equals("GET")) {
				StoredFile f;
				synchronized (BackendServer.class) {
					f = files.get(path.split("/")[2]);
				}
				send(ex, f == null ? 404 : 200, f == null ? "text/plain" : f.type(), f == null ? "no such file".getBytes(UTF_8) : f.data());
				return;
			}
			if (!ex.getRequestMethod().equals("POST") || (served != null && !path.startsWith(served))) {
				send(ex, 404, "text/plain", ("no " + ex.getRequestMethod() + " " + path + " on " + host).getBytes(UTF_8));
				return;
			}
			Map<String, Part> form = readForm(ex);
			String base = (ex instanceof HttpsExchange ? "https://" : "http://") + hostHeader;
			JsonObject reply;
			try {
				synchronized (BackendServer.class) {
					reply = route(path, form, base);
				}
			} catch (RuntimeException e) {
				reply = refusal(e instanceof Refusal ? e.getMessage() : "Bad request: " + e);
			}
			if (reply == null) {
				send(ex, 404, "text/plain", ("no such endpoint: " + path).getBytes(UTF_8));
			} else {
				send(ex, 200, "application/json; charset=UTF-8", GSON.toJson(reply).getBytes(UTF_8));
			}
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
			throw e;
		}
	}

	private static JsonObject route(String path, Map<String, Part> form, String base) {
		if (path.startsWith("/api/v0") || path.equals("/Upload.php")) {
			String method = form.containsKey("method") ? form.get("method").text() : "anant.file/add";
			switch (method) {
			case "anant.file/add": return fileAdd(form.get("file"), base);
			case "anant.file/delete": return fileDelete(json(form, "params"));
			default: throw new Refusal("Unknown method " + method);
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

	/** Reads an application/x-www-form-urlencoded or multipart/form-data body. */
	private static Map<String, Part> readForm(HttpExchange ex) throws IOException {
		String body = new String(ex.getRequestBody().readAllBytes(), ISO_8859_1); // one char a byte
		String type = Objects.requireNonNullElse(ex.getRequestHeaders().getFirst("Content-Type"), "");
		Map<String, Part> form = new LinkedHashMap<>();
		if (!type.toLowerCase().startsWith("multipart/")) {
			for (String pair : body.split("&")) {
				String[] kv = pair.split("=", 2);
				if (!pair.isEmpty()) {
					String value = kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "";
					form.put(URLDecoder.decode(kv[0], UTF_8), new Part(null, null, value.getBytes(UTF_8)));
				}
			}
			return form;
		}
		String boundary = type.replaceFirst("(?i).*boundary=\"?([^\";]+)\"?.*", "$1");
		// Each part between two delimiters is CRLF, headers, CRLF CRLF, content, CRLF.
		for (String part : body.split(Pattern.quote("--" + boundary))) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0 || !part.startsWith("\r\n") || !part.endsWith("\r\n")) {
				continue;
			}
			String headers = new String(part.substring(0, split).getBytes(ISO_8859_1), UTF_8);
			String name = field(headers, "\\bname=\"([^\"]*)\"");
			String content = part.substring(split + 4, part.length() - 2);
			form.put(name, new Part(field(headers, "filename=\"([^\"]*)\""), field(headers, "(?i)content-type:\\s*([^\\r\\n;]+)"),
					content.getBytes(ISO_8859_1)));
		}
		return form;
	}

	private static String field(String headers, String regex) {
		java.util.regex.Matcher m = Pattern.compile(regex).matcher(headers);
		return m.find() ? m.group(1).trim() : null;
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static JsonObject json(Map<String, Part> form, String key) {
		Part p = form.get(key);
		JsonElement e = p == null || p.text().isBlank() ? new JsonObject() : JsonParser.parseString(p.text());
		if (!e.isJsonObject()) {
			throw new Refusal("'" + key + "' must be a JSON object");
		}
		return e.getAsJsonObject();
	}

	private static JsonObject ok(Object data) {
		JsonObject o = new JsonObject();
		o.addProperty("flag", true);
		o.add("data", data instanceof JsonElement ? (JsonElement) data : new JsonPrimitive(String.valueOf(data)));
		return o;
	}

	private static JsonObject refusal(String message) {
		JsonObject o = new JsonObject();
		o.addProperty("flag", false);
		o.add("error", new JsonObject());
		o.getAsJsonObject("error").addProperty("message", message);
		return o;
	}

	// ------------------------------------------------------------------ records

	private static List<JsonObject> table(String object) {
		return store.computeIfAbsent(object, k -> new ArrayList<>());
	}

	private static JsonObject find(String object, String field, String value) {
		for (JsonObject r : table(object)) {
			if (!value.isEmpty() && eq(r.get(field), new JsonPrimitive(value), true)) {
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
		if (object.equals(USERS)) { // every field the app's login screens read
			for (String f : List.of("fullName", "gender", "mobile", "email", "area", "password", "profileUrl", "anant_file_id",
					"userIdForSocialMedia")) {
				if (!record.has(f) || record.get(f).isJsonNull()) record.addProperty(f, "");
			}
			if (!record.has("signupType")) record.addProperty("signupType", "OurSurat");
			if (!record.has("status")) record.addProperty("status", "Active");
			if (!record.has("isActive")) record.addProperty("isActive", 0);
		}
		if (!record.has("created_on")) record.addProperty("created_on", now());
		if (!record.has("updated_on")) record.addProperty("updated_on", str(record, "created_on"));
		JsonObject old = find(object, idField, id);
		if (old != null) {
			table(object).set(table(object).indexOf(old), record);
		} else {
			table(object).add(record);
		}
		if (object.equals(RATINGS)) {
			if (old != null) recompute(str(old, "moduleId"), str(old, "objectId"));
			recompute(str(record, "moduleId"), str(record, "objectId"));
		}
		return record;
	}

	/** method=<object>/<op> with params (or data) JSON. */
	private static JsonObject execute(Map<String, Part> form) {
		String method = form.containsKey("method") ? form.get("method").text() : "";
		int slash = method.lastIndexOf('/');
		String object = slash > 0 ? method.substring(0, slash) : "";
		String key = form.containsKey("params") ? "params" : "data";
		switch (slash > 0 ? method.substring(slash + 1) : "") {
		case "search":
			return search(object, json(form, key));
		case "add":
			JsonElement payload = form.containsKey(key) ? JsonParser.parseString(form.get(key).text()) : new JsonObject();
			if (!payload.isJsonArray()) {
				return ok(str(insert(object, json(form, key)), idField(object)));
			}
			JsonArray ids = new JsonArray();
			payload.getAsJsonArray().forEach(r -> ids.add(str(insert(object, r.getAsJsonObject().deepCopy()), idField(object))));
			return ok(ids);
		case "update_fields":
			return update(object, json(form, key));
		default:
			throw new Refusal("Unknown method '" + method + "'");
		}
	}

	/** data: {count: all matches, result: the page asked for (left out if require_result is false)}. */
	private static JsonObject search(String object, JsonObject p) {
		JsonObject criteria = p.has("criterias") && p.get("criterias").isJsonObject() ? p.getAsJsonObject("criterias") : new JsonObject();
		List<JsonObject> hits = new ArrayList<>();
		for (JsonObject r : table(object)) {
			boolean hidden = object.equals(USERS) && DEACTIVATED.equals(str(r, "status"));
			if (!hidden && matches(r, criteria)) hits.add(r);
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

	/** params: {<id field or other criteria>..., "fields": {new values}} or {"criterias":{...}, "fields":{...}}. */
	private static JsonObject update(String object, JsonObject p) {
		if (!p.has("fields") || !p.get("fields").isJsonObject()) {
			throw new Refusal("'fields' is required");
		}
		JsonObject criteria = p.has("criterias") && p.get("criterias").isJsonObject() ? p.getAsJsonObject("criterias") : p.deepCopy();
		criteria.remove("fields");
		if (criteria.size() == 0) {
			throw new Refusal("No record named to update");
		}
		JsonArray updated = new JsonArray();
		for (JsonObject r : table(object)) {
			if (matches(r, criteria)) {
				String moduleId = str(r, "moduleId"), objectId = str(r, "objectId");
				for (Map.Entry<String, JsonElement> f : p.getAsJsonObject("fields").entrySet()) {
					if (!f.getKey().equals(idField(object))) r.add(f.getKey(), f.getValue().deepCopy());
				}
				r.addProperty("updated_on", now());
				if (object.equals(RATINGS)) {
					recompute(moduleId, objectId);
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

	// ------------------------------------------------------------------ criteria

	/** Every key must match; "OR" holds a list of criteria objects of which one must match. */
	private static boolean matches(JsonObject record, JsonObject criteria) {
		for (Map.Entry<String, JsonElement> c : criteria.entrySet()) {
			if (c.getKey().equalsIgnoreCase("OR") && c.getValue().isJsonArray()) {
				boolean any = c.getValue().getAsJsonArray().isEmpty();
				for (JsonElement sub : c.getValue().getAsJsonArray()) {
					any |= sub.isJsonObject() && matches(record, sub.getAsJsonObject());
				}
				if (!any) return false;
			} else if (!matchField(record.get(c.getKey()), c.getValue())) {
				return false;
			}
		}
		return true;
	}

	/** A plain value means equality; {"operator", "value", "case_sensitive"} any operator. */
	private static boolean matchField(JsonElement actual, JsonElement condition) {
		String op = condition.isJsonArray() ? "IN" : "=";
		JsonElement value = condition;
		boolean cs = true;
		if (condition.isJsonObject()) {
			JsonObject c = condition.getAsJsonObject();
			op = c.has("operator") ? c.get("operator").getAsString().trim().toUpperCase() : "=";
			value = c.has("value") ? c.get("value") : JsonNull.INSTANCE;
			cs = !c.has("case_sensitive") || c.get("case_sensitive").getAsBoolean();
		}
		switch (op) {
		case "=": return eq(actual, value, cs);
		case "NOT": case "!=": case "<>": return !eq(actual, value, cs);
		case "LIKE": return like(actual, value, cs);
		case "NOT LIKE": return !like(actual, value, cs);
		case "IN": return in(actual, value, cs);
		case "NOT IN": return !in(actual, value, cs);
		case ">": return present(actual) && compare(actual, value) > 0;
		case ">=": return present(actual) && compare(actual, value) >= 0;
		case "<": return present(actual) && compare(actual, value) < 0;
		case "<=": return present(actual) && compare(actual, value) <= 0;
		default: throw new Refusal("Unknown operator '" + op + "'");
		}
	}

	private static boolean present(JsonElement e) {
		return e != null && !e.isJsonNull();
	}

	private static String text(JsonElement e) {
		return e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	private static BigDecimal number(JsonElement e) {
		try {
			return e != null && e.isJsonPrimitive() && !e.getAsJsonPrimitive().isBoolean() ? new BigDecimal(e.getAsString().trim()) : null;
		} catch (NumberFormatException x) {
			return null;
		}
	}

	/** Equal as numbers when both are numbers, else as text; an array field matches on any element. */
	private static boolean eq(JsonElement actual, JsonElement value, boolean cs) {
		if (!present(actual) || !present(value)) {
			return present(actual) == present(value);
		}
		if (actual.isJsonArray()) {
			for (JsonElement a : actual.getAsJsonArray()) {
				if (eq(a, value, cs)) return true;
			}
			return false;
		}
		BigDecimal a = number(actual), b = number(value);
		return a != null && b != null ? a.compareTo(b) == 0 : cs ? text(actual).equals(text(value)) : text(actual).equalsIgnoreCase(text(value));
	}

	private static boolean in(JsonElement actual, JsonElement values, boolean cs) {
		for (JsonElement v : values.isJsonArray() ? values.getAsJsonArray() : List.of(values)) {
			if (eq(actual, v, cs)) return true;
		}
		return false;
	}

	/**
	 * SQL LIKE: % is any run of characters, _ any one. A pattern with no % matches anywhere in the
	 * text, as the app's search boxes send bare keywords.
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
		String p = text(pattern).contains("%") ? text(pattern) : "%" + text(pattern) + "%";
		StringBuilder regex = new StringBuilder();
		for (String piece : p.split("((?<=[%_])|(?=[%_]))")) {
			regex.append(piece.equals("%") ? ".*" : piece.equals("_") ? "." : Pattern.quote(piece));
		}
		int flags = Pattern.DOTALL | (cs ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
		return Pattern.compile(regex.toString(), flags).matcher(text(actual)).matches();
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
		int c = text(a).compareToIgnoreCase(text(b));
		return c != 0 ? c : text(a).compareTo(text(b));
	}

	// ------------------------------------------------------------------ users and codes

	private static JsonObject activeUser(String field, String value) {
		for (JsonObject u : table(USERS)) {
			if (!value.isEmpty() && value.equals(str(u, field)) && !DEACTIVATED.equals(str(u, "status"))) return u;
		}
		return null;
	}

	/** Adds an unverified user (isActive 0); a mobile number (or social id) in use is refused. */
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

	/** Makes (or keeps) the code of a mobile number and prints it, as the SMS would carry it. */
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
		if (!code.trim().equals(codes.get(kind + ":" + mobile))) {
			throw new Refusal("Wrong code entered, please try again");
		}
		codes.remove(kind + ":" + mobile);
	}

	/** The right code activates the user of that mobile number (isActive 1). */
	private static JsonObject checkVerificationCode(JsonObject d) {
		String mobile = str(d, "mobile").trim();
		useCode("verify", mobile, str(d, "code"));
		JsonObject user = activeUser("mobile", mobile);
		if (user == null) {
			return ok(mobile);
		}
		user.addProperty("isActive", 1);
		user.addProperty("updated_on", now());
		return ok(str(user, idField(USERS)));
	}

	/** The app sends newPassword already MD5-hashed, as sign-up stores it and doLogin sends it. */
	private static JsonObject checkForgotPasswordCode(JsonObject d) {
		String mobile = str(d, "mobile").trim();
		JsonObject user = activeUser("mobile", mobile);
		if (user == null || str(d, "newPassword").isEmpty()) {
			throw new Refusal(user == null ? "Mobile number does not exist" : "New password is required");
		}
		useCode("forgot", mobile, str(d, "code"));
		user.addProperty("password", str(d, "newPassword"));
		user.addProperty("updated_on", now());
		return ok(str(user, idField(USERS)));
	}

	/** Deactivates: the user is kept but no longer found by searches (so cannot log in). */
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

	/** One registration per device id (or per user when no device id is sent). */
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

	// ------------------------------------------------------------------ ratings

	private static boolean sameObject(JsonObject rating, JsonObject d) {
		return str(rating, "moduleId").equals(str(d, "moduleId")) && str(rating, "objectId").equals(str(d, "objectId"));
	}

	/** Adds the user's rating of an object, or replaces the one they gave before; data is its id. */
	private static JsonObject saveRating(JsonObject d) {
		for (String f : List.of("moduleId", "objectId", "userId")) {
			if (str(d, f).isEmpty()) throw new Refusal(f + " is required");
		}
		if (number(d.get("rating")) == null) {
			throw new Refusal("rating must be a number");
		}
		JsonObject rating = d.deepCopy();
		rating.remove(idField(RATINGS));
		for (JsonObject r : table(RATINGS)) {
			if (sameObject(r, d) && str(r, "userId").equals(str(d, "userId"))) {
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

	/** data: other users' ratings of an object, newest first and paged, with each rater's name and photo. */
	private static JsonObject otherUsersReviews(JsonObject d) {
		List<JsonObject> hits = new ArrayList<>();
		for (JsonObject r : table(RATINGS)) {
			if (sameObject(r, d) && !str(r, "userId").equals(str(d, "userId"))) hits.add(r);
		}
		Comparator<JsonObject> order = (a, b) -> compare(a.get("updated_on"), b.get("updated_on"));
		hits.sort(order.thenComparing((a, b) -> compare(a.get(idField(RATINGS)), b.get(idField(RATINGS)))).reversed());
		JsonArray reviews = new JsonArray();
		for (JsonObject r : page(hits, d)) {
			JsonObject review = r.deepCopy();
			JsonObject user = find(USERS, idField(USERS), str(r, "userId"));
			review.addProperty("fullName", user == null ? "" : str(user, "fullName"));
			review.addProperty("profileUrl", user == null ? "" : str(user, "profileUrl"));
			reviews.add(review);
		}
		return ok(reviews);
	}

	/**
	 * Sets averageRating and totalRatingCount on the rated place: the record of id objectId in the
	 * kind that is the config of module moduleId (or in kind moduleId itself, when it names one).
	 */
	private static void recompute(String moduleId, String objectId) {
		JsonObject module = find(MODULES, idField(MODULES), moduleId);
		String kind = module != null ? str(module, "config") : store.containsKey(moduleId) ? moduleId : "";
		JsonObject place = kind.isEmpty() ? null : find(kind, idField(kind), objectId);
		if (place == null) {
			return;
		}
		int count = 0;
		BigDecimal sum = BigDecimal.ZERO;
		for (JsonObject r : table(RATINGS)) {
			if (str(r, "moduleId").equals(moduleId) && str(r, "objectId").equals(objectId) && number(r.get("rating")) != null) {
				count++;
				sum = sum.add(number(r.get("rating")));
			}
		}
		place.addProperty("averageRating", count == 0 ? 0 : sum.divide(BigDecimal.valueOf(count), 2, RoundingMode.HALF_UP).doubleValue());
		place.addProperty("totalRatingCount", count);
	}

	// ------------------------------------------------------------------ files

	/** Stores the "file" part; data: {anant_file_id, url (served by GET), name, type, size}. */
	private static JsonObject fileAdd(Part file, String base) {
		if (file == null || file.filename() == null) {
			throw new Refusal("No file uploaded");
		}
		String id = String.valueOf(++lastFileId);
		String name = file.filename().replaceFirst(".*[/\\\\]", "");
		name = name.isEmpty() ? "file" : name;
		String type = file.type() != null && file.type().contains("/") ? file.type() : URLConnection.guessContentTypeFromName(name);
		type = type == null ? "application/octet-stream" : type;
		files.put(id, new StoredFile(name, type, file.data()));
		JsonObject data = new JsonObject();
		data.addProperty("anant_file_id", id);
		data.addProperty("url", base + "/files/" + id + "/" + URLEncoder.encode(name, UTF_8).replace("+", "%20"));
		data.addProperty("name", name);
		data.addProperty("type", type);
		data.addProperty("size", file.data().length);
		return ok(data);
	}

	private static JsonObject fileDelete(JsonObject p) {
		if (files.remove(str(p, "anant_file_id")) == null) {
			throw new Refusal("No such file: " + str(p, "anant_file_id"));
		}
		return ok(str(p, "anant_file_id"));
	}

	// ------------------------------------------------------------------ TLS

	/**
	 * Once per JVM: a key and self-signed certificate for every host name (made by the JDK's
	 * keytool in a temp dir), and a truststore file holding the certificate. Returns the keys.
	 */
	private static synchronized KeyStore tls() throws Exception {
		if (serverKeys != null) {
			return serverKeys;
		}
		Path dir = Files.createTempDirectory("backend-tls");
		Path keys = dir.resolve("server.p12");
		Path trust = dir.resolve("trust.p12");
		for (Path p : List.of(dir, keys, trust)) {
			p.toFile().deleteOnExit(); // deleted in reverse order
		}
		String san = "SAN=dns:localhost,ip:127.0.0.1,dns:" + String.join(",dns:", HOSTS.keySet());
		Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
				"-genkeypair", "-alias", "backend", "-keyalg", "RSA", "-keysize", "2048", "-validity", "365",
				"-dname", "CN=platform.example", "-ext", san, "-storetype", "PKCS12", "-keystore", keys.toString(),
				"-storepass", TLS_PASSWORD, "-keypass", TLS_PASSWORD).redirectErrorStream(true).start();
		String output = new String(keytool.getInputStream().readAllBytes(), UTF_8);
		if (keytool.waitFor() != 0) {
			throw new IOException("keytool failed: " + output);
		}
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(keys)) {
			ks.load(in, TLS_PASSWORD.toCharArray());
		}
		KeyStore ts = KeyStore.getInstance("PKCS12");
		ts.load(null, null);
		ts.setCertificateEntry("backend", ks.getCertificate("backend"));
		try (OutputStream out = Files.newOutputStream(trust)) {
			ts.store(out, TLS_PASSWORD.toCharArray());
		}
		trustFile = trust;
		serverKeys = ks;
		return ks;
	}
}
