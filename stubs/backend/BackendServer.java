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
import java.util.*;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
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
	private static final Map<String, Part> files = new HashMap<>();
	private static long lastFileId;
	private static BackendServer instance;
	private static KeyStore serverKeys, trustKeys;
	private static Path trustFile;

	/** The two servers, for their addresses (getAddress().getPort() when ports were overridden). */
	public final HttpServer http;
	public final HttpsServer https;

	/** A form field (a file part also has its file name and type), or a stored file. */
	private record Part(String filename, String type, byte[] data) {
		String text() {
			return new String(data, UTF_8);
		}
	}

	private BackendServer(HttpServer http, HttpsServer https) {
		this.http = http;
		this.https = https;
	}

	// ------------------------------------------------------------------ API for runs and tests

	/**
	 * Starts the server once per JVM on the address that api.cityportal.example resolves to (the
	 * hosts file's), http on port 80 and https on 443 (or the ports in system properties
	 * backend.httpPort / backend.httpsPort), and calls trustStore().
	 */
	public static synchronized BackendServer start() {
		if (instance != null) return instance;
		try {
			trustStore();
			InetAddress loopback = InetAddress.getByName("api.cityportal.example"); // the address the hosts file gives
			HttpServer http = HttpServer.create(new InetSocketAddress(loopback, Integer.getInteger("backend.httpPort", 80)), 50);
			HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, Integer.getInteger("backend.httpsPort", 443)), 50);
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(tls(), TLS_PASSWORD.toCharArray());
			SSLContext serverContext = SSLContext.getInstance("TLS");
			serverContext.init(kmf.getKeyManagers(), null, null);
			serverContext.createSSLEngine(); // SunJSSE sets up at its first engine, which fails once Conscrypt comes first
			https.setHttpsConfigurator(new HttpsConfigurator(serverContext));
			http.createContext("/", BackendServer::handle);
			https.createContext("/", BackendServer::handle);
			// Started from a daemon thread, their dispatcher threads (which also run the handler)
			// are daemons too, so a JVM that started the server can still end by itself.
			Thread starter = new Thread(() -> List.of(http, https).forEach(HttpServer::start));
			starter.setDaemon(true);
			starter.start();
			starter.join();
			instance = new BackendServer(http, https);
			System.out.println("backend: http on " + http.getAddress() + ", https on " + https.getAddress() + ", truststore " + trustFile);
			return instance;
		} catch (Exception e) {
			throw new IllegalStateException("backend: cannot start: " + e, e);
		}
	}

	/** Drops all records, codes and stored files. */
	public static synchronized void reset() {
		List.of(store, lastIds, codes, lastCodes, files).forEach(Map::clear);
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
		return table(object).stream().map(JsonObject::deepCopy).collect(Collectors.toList());
	}

	/** The last verification or forgot-password code made for a mobile number, or null. */
	public static synchronized String lastCode(String mobile) {
		return lastCodes.get(mobile);
	}

	/** Loads a data file of { "oursurat.areas": [ {...}, ... ], ... } records. */
	public static synchronized void load(String dataFile) {
		try {
			JsonObject root = JsonParser.parseString(Files.readString(Path.of(dataFile))).getAsJsonObject();
			for (Map.Entry<String, JsonElement> kind : root.entrySet()) {
				JsonElement v = kind.getValue();
				for (JsonElement r : v.isJsonArray() ? v.getAsJsonArray() : List.of(v)) {
					insert(kind.getKey(), r.getAsJsonObject().deepCopy());
				}
			}
			table(RATINGS).forEach(r -> recompute(str(r, "moduleId"), str(r, "objectId"))); // places may come after their ratings
		} catch (IOException e) {
			throw new UncheckedIOException("backend: cannot read " + dataFile, e);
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
	 * password "backend"). Sets javax.net.ssl.trustStore*, read by the "TLS" context that Apache
	 * HttpClient's SSLSocketFactory.getSocketFactory() makes, and sets the default SSLContext and
	 * HttpsURLConnection socket factory too.
	 */
	public static synchronized String trustStore() {
		try {
			tls();
			System.setProperty("javax.net.ssl.trustStore", trustFile.toString());
			System.setProperty("javax.net.ssl.trustStorePassword", TLS_PASSWORD);
			System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(trustKeys);
			SSLContext client = SSLContext.getInstance("TLS");
			client.init(null, tmf.getTrustManagers(), null);
			client.createSSLEngine(); // as in start()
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
		if (args.length > 0) load(args[0]);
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
				Part f;
				synchronized (BackendServer.class) {
					f = files.get(path.substring("/files/".length()).split("/")[0]);
				}
				if (f == null) send(ex, 404, "text/plain", "no such file".getBytes(UTF_8));
				else send(ex, 200, f.type(), f.data());
			} else if (!ex.getRequestMethod().equals("POST") || (served != null && !path.startsWith(served))) {
				send(ex, 404, "text/plain", ("no " + ex.getRequestMethod() + " " + path + " on " + host).getBytes(UTF_8));
			} else {
				String base = (ex instanceof HttpsExchange ? "https://" : "http://") + hostHeader;
				JsonObject reply;
				try {
					Map<String, Part> form = readForm(ex);
					synchronized (BackendServer.class) {
						reply = route(path, form, base);
					}
				} catch (RuntimeException e) { // a refusal (see require) or a malformed request
					reply = refusal(e instanceof IllegalArgumentException ? e.getMessage() : "Bad request: " + e);
				}
				if (reply == null) send(ex, 404, "text/plain", ("no such endpoint: " + path).getBytes(UTF_8));
				else send(ex, 200, "application/json; charset=UTF-8", GSON.toJson(reply).getBytes(UTF_8));
			}
		}
	}

	private static JsonObject route(String path, Map<String, Part> form, String base) {
		if (path.startsWith("/api/v0") || path.equals("/Upload.php")) {
			String method = form.containsKey("method") ? form.get("method").text() : "anant.file/add";
			if (method.equals("anant.file/add")) return fileAdd(form.get("file"), base);
			require(method.equals("anant.file/delete"), "Unknown method " + method);
			String id = str(json(form, "params"), "anant_file_id");
			require(files.remove(id) != null, "No such file: " + id);
			return ok(id);
		}
		String endpoint = path.startsWith("/v1/user/") ? path.substring("/v1/user/".length()) : "";
		if (endpoint.equals("execute")) return execute(form);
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

	/** Reads an application/x-www-form-urlencoded or a multipart/form-data body. */
	private static Map<String, Part> readForm(HttpExchange ex) throws IOException {
		String body = new String(ex.getRequestBody().readAllBytes(), ISO_8859_1); // a char per byte
		String type = Objects.requireNonNullElse(ex.getRequestHeaders().getFirst("Content-Type"), "");
		Map<String, Part> form = new LinkedHashMap<>();
		if (!type.toLowerCase().startsWith("multipart/")) {
			for (String pair : body.split("&")) {
				String[] kv = pair.split("=", 2);
				String value = kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "";
				if (!pair.isEmpty()) form.put(URLDecoder.decode(kv[0], UTF_8), new Part(null, null, value.getBytes(UTF_8)));
			}
			return form;
		}
		String boundary = type.replaceFirst("(?i).*boundary=\"?([^\";]+)\"?.*", "$1");
		// Between two delimiters a part is: CRLF, headers, CRLF CRLF, content, CRLF.
		for (String part : body.split(Pattern.quote("--" + boundary))) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0 || !part.startsWith("\r\n") || !part.endsWith("\r\n")) continue;
			String headers = new String(part.substring(0, split).getBytes(ISO_8859_1), UTF_8);
			String content = part.substring(split + 4, part.length() - 2);
			form.put(header(headers, "\\bname=\"([^\"]*)\""), new Part(header(headers, "filename=\"([^\"]*)\""),
					header(headers, "(?i)content-type:\\s*([^\\r\\n;]+)"), content.getBytes(ISO_8859_1)));
		}
		return form;
	}

	private static String header(String headers, String regex) {
		Matcher m = Pattern.compile(regex).matcher(headers);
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
		require(e.isJsonObject(), "'" + key + "' must be a JSON object");
		return e.getAsJsonObject();
	}

	/** Refuses the request, answered as {"flag":false,"error":{"message":refusal}}. */
	private static void require(boolean condition, String refusal) {
		if (!condition) throw new IllegalArgumentException(refusal);
	}

	/** A JSON object of the given keys and values, in that order. */
	private static JsonObject obj(Object... keysAndValues) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < keysAndValues.length; i += 2) o.add((String) keysAndValues[i], GSON.toJsonTree(keysAndValues[i + 1]));
		return o;
	}

	private static JsonObject ok(Object data) {
		return obj("flag", true, "data", data);
	}

	private static JsonObject refusal(String message) {
		return obj("flag", false, "error", obj("message", message));
	}

	// ------------------------------------------------------------------ records

	private static List<JsonObject> table(String object) {
		return store.computeIfAbsent(object, k -> new ArrayList<>());
	}

	private static JsonObject find(String object, String field, String value) {
		return table(object).stream().filter(r -> !value.isEmpty() && eq(r.get(field), new JsonPrimitive(value), true))
				.findFirst().orElse(null);
	}

	private static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return present(e) ? text(e) : "";
	}

	/** Seconds since the epoch, as the app reads updated_on (a review's age). */
	private static String now() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	/** Adds a record, or replaces the one with the same id; gives it an id when it has none. */
	private static JsonObject insert(String object, JsonObject record) {
		String idField = idField(object), id = str(record, idField);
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
		if (object.equals(USERS)) { // every field that the app's login screens read
			for (String f : List.of("fullName", "gender", "mobile", "email", "area", "password", "profileUrl", "anant_file_id",
					"userIdForSocialMedia")) {
				if (!present(record.get(f))) record.addProperty(f, "");
			}
			if (!record.has("signupType")) record.addProperty("signupType", "OurSurat");
			if (!record.has("status")) record.addProperty("status", "Active");
			if (!record.has("isActive")) record.addProperty("isActive", 0);
		}
		if (!record.has("created_on")) record.addProperty("created_on", now());
		if (!record.has("updated_on")) record.addProperty("updated_on", str(record, "created_on"));
		JsonObject old = find(object, idField, id);
		if (old != null) table(object).set(table(object).indexOf(old), record);
		else table(object).add(record);
		if (object.equals(RATINGS) && old != null) recompute(str(old, "moduleId"), str(old, "objectId"));
		if (object.equals(RATINGS)) recompute(str(record, "moduleId"), str(record, "objectId"));
		return record;
	}

	/** method=<object>/<op> with params (or data) JSON; data of an add is the new id (or ids). */
	private static JsonObject execute(Map<String, Part> form) {
		String method = form.containsKey("method") ? form.get("method").text() : "";
		int slash = method.lastIndexOf('/');
		String object = slash > 0 ? method.substring(0, slash) : "";
		String key = form.containsKey("params") ? "params" : "data";
		switch (slash > 0 ? method.substring(slash + 1) : "") {
		case "search":
			return search(object, json(form, key));
		case "update_fields":
			return update(object, json(form, key));
		case "add":
			JsonElement payload = form.containsKey(key) ? JsonParser.parseString(form.get(key).text()) : new JsonObject();
			if (!payload.isJsonArray()) return ok(str(insert(object, json(form, key)), idField(object)));
			JsonArray ids = new JsonArray();
			payload.getAsJsonArray().forEach(r -> ids.add(str(insert(object, r.getAsJsonObject().deepCopy()), idField(object))));
			return ok(ids);
		default:
			throw new IllegalArgumentException("Unknown method '" + method + "'");
		}
	}

	/** data: {count: all matches, result: the page asked for (left out if require_result is false)}. */
	private static JsonObject search(String object, JsonObject p) {
		JsonObject criteria = p.has("criterias") ? p.getAsJsonObject("criterias") : new JsonObject();
		List<JsonObject> hits = table(object).stream() // deactivated users are not found
				.filter(r -> !(object.equals(USERS) && DEACTIVATED.equals(str(r, "status"))) && matches(r, criteria))
				.collect(Collectors.toList());
		if (p.has("sort_column")) {
			String column = p.get("sort_column").getAsString();
			Comparator<JsonObject> order = (a, b) -> compare(a.get(column), b.get(column));
			hits.sort("DESC".equalsIgnoreCase(str(p, "sort_direction")) ? order.reversed() : order);
		}
		if (p.has("require_result") && !p.get("require_result").getAsBoolean()) return ok(obj("count", hits.size()));
		JsonArray result = new JsonArray();
		for (JsonObject r : page(hits, p)) {
			JsonObject out = r.deepCopy();
			if (p.has("fields")) out.keySet().retainAll(GSON.fromJson(p.get("fields"), List.class)); // only the fields named
			result.add(out);
		}
		return ok(obj("count", hits.size(), "result", result));
	}

	private static <T> List<T> page(List<T> all, JsonObject p) {
		int start = p.has("start_index") ? Math.max(0, p.get("start_index").getAsInt()) : 0;
		int count = p.has("count") ? p.get("count").getAsInt() : -1;
		int end = count < 0 ? all.size() : (int) Math.min(all.size(), (long) start + count);
		return start >= end ? List.of() : all.subList(start, end);
	}

	/** params: {"<id field>": id (or "criterias": {...}), "fields": {new values}}; data: {count, result}. */
	private static JsonObject update(String object, JsonObject p) {
		require(p.has("fields") && p.get("fields").isJsonObject(), "'fields' is required");
		JsonObject criteria = p.has("criterias") ? p.getAsJsonObject("criterias") : p.deepCopy();
		criteria.remove("fields");
		require(criteria.size() > 0, "No record named to update");
		JsonArray updated = new JsonArray();
		for (JsonObject r : table(object)) {
			if (!matches(r, criteria)) continue;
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
		require(updated.size() > 0, "No matching record in " + object);
		return ok(obj("count", updated.size(), "result", updated));
	}

	// ------------------------------------------------------------------ criteria

	/** Every key must match; "OR" holds a list of criteria objects of which one must match. */
	private static boolean matches(JsonObject record, JsonObject criteria) {
		for (Map.Entry<String, JsonElement> c : criteria.entrySet()) {
			if (c.getKey().equalsIgnoreCase("OR") && c.getValue().isJsonArray()) {
				List<JsonElement> any = c.getValue().getAsJsonArray().asList();
				if (!any.isEmpty() && any.stream().noneMatch(sub -> matches(record, sub.getAsJsonObject()))) return false;
			} else if (!matchField(record.get(c.getKey()), c.getValue())) {
				return false;
			}
		}
		return true;
	}

	/** A plain value means equality; {"operator", "value", "case_sensitive"} names an operator. */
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
		default: throw new IllegalArgumentException("Unknown operator '" + op + "'");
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
		if (!present(actual) || !present(value)) return present(actual) == present(value);
		if (actual.isJsonArray()) return in(value, actual, cs);
		BigDecimal a = number(actual), b = number(value);
		if (a != null && b != null) return a.compareTo(b) == 0;
		return cs ? text(actual).equals(text(value)) : text(actual).equalsIgnoreCase(text(value));
	}

	private static boolean in(JsonElement actual, JsonElement values, boolean cs) {
		return (values.isJsonArray() ? values.getAsJsonArray().asList() : List.of(values)).stream().anyMatch(v -> eq(actual, v, cs));
	}

	/** SQL LIKE (% any run, _ any one character); with no %, anywhere in the text, as the app sends keywords bare. */
	private static boolean like(JsonElement actual, JsonElement pattern, boolean cs) {
		if (!present(actual) || !present(pattern)) return false;
		if (actual.isJsonArray()) return actual.getAsJsonArray().asList().stream().anyMatch(a -> like(a, pattern, cs));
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
		if (!present(a) || !present(b)) return Boolean.compare(present(a), present(b));
		BigDecimal x = number(a), y = number(b);
		if (x != null && y != null) return x.compareTo(y);
		int c = text(a).compareToIgnoreCase(text(b));
		return c != 0 ? c : text(a).compareTo(text(b));
	}

	// ------------------------------------------------------------------ users and codes

	private static JsonObject activeUser(String field, String value) {
		return table(USERS).stream().filter(u -> !value.isEmpty() && value.equals(str(u, field)) && !DEACTIVATED.equals(str(u, "status")))
				.findFirst().orElse(null);
	}

	/** Adds an unverified user (isActive 0); data is its id. A mobile number (or social id) in use is refused. */
	private static JsonObject signUp(JsonObject d) {
		String mobile = str(d, "mobile").trim();
		require(!mobile.isEmpty(), "Mobile number is required");
		require(activeUser("mobile", mobile) == null, "Mobile number " + mobile + " is already registered");
		require(activeUser("userIdForSocialMedia", str(d, "userIdForSocialMedia")) == null, "This account is already registered");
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
		require(!mobile.isEmpty(), "Mobile number is required");
		require(kind.equals("verify") || activeUser("mobile", mobile) != null, "Mobile number does not exist");
		String code = codes.computeIfAbsent(kind + ":" + mobile, k -> String.format("%04d", RANDOM.nextInt(10000)));
		lastCodes.put(mobile, code);
		System.out.println((kind.equals("verify") ? "verification" : "forgot-password") + " code for " + mobile + ": " + code);
		return ok("Code sent to " + mobile);
	}

	private static void useCode(String kind, String mobile, String code) {
		require(code.trim().equals(codes.get(kind + ":" + mobile)), "Wrong code entered, please try again");
		codes.remove(kind + ":" + mobile);
	}

	/** The right code activates the user of that mobile number (isActive 1); data is its id. */
	private static JsonObject checkVerificationCode(JsonObject d) {
		String mobile = str(d, "mobile").trim();
		useCode("verify", mobile, str(d, "code"));
		JsonObject user = activeUser("mobile", mobile);
		if (user == null) return ok(mobile);
		user.addProperty("isActive", 1);
		user.addProperty("updated_on", now());
		return ok(str(user, idField(USERS)));
	}

	/** The app sends newPassword already MD5-hashed, as sign-up stores it and doLogin sends it. */
	private static JsonObject checkForgotPasswordCode(JsonObject d) {
		String mobile = str(d, "mobile").trim();
		JsonObject user = activeUser("mobile", mobile);
		require(user != null, "Mobile number does not exist");
		require(!str(d, "newPassword").isEmpty(), "New password is required");
		useCode("forgot", mobile, str(d, "code"));
		user.addProperty("password", str(d, "newPassword"));
		user.addProperty("updated_on", now());
		return ok(str(user, idField(USERS)));
	}

	/** Deactivates: the user is kept but no longer found by searches, so cannot log in. */
	private static JsonObject removeUser(JsonObject d) {
		JsonObject user = find(USERS, idField(USERS), str(d, "userId"));
		require(user != null && !DEACTIVATED.equals(str(user, "status")), "No such user");
		user.addProperty("status", DEACTIVATED);
		user.addProperty("isActive", 0);
		user.addProperty("updated_on", now());
		return ok(str(user, idField(USERS)));
	}

	/** One registration per device id (or per user when no device id is sent); data is its id. */
	private static JsonObject registerForPush(JsonObject d) {
		String key = str(d, "deviceId").isEmpty() ? "userId" : "deviceId";
		require(!str(d, key).isEmpty(), "deviceId or userId is required");
		JsonObject device = d.deepCopy(), old = find(DEVICES, key, str(d, key));
		if (old != null) device.addProperty(idField(DEVICES), str(old, idField(DEVICES)));
		return ok(str(insert(DEVICES, device), idField(DEVICES)));
	}

	// ------------------------------------------------------------------ ratings

	/** Adds the user's rating of an object, or replaces the one they gave before; data is its id. */
	private static JsonObject saveRating(JsonObject d) {
		for (String f : List.of("moduleId", "objectId", "userId")) require(!str(d, f).isEmpty(), f + " is required");
		require(number(d.get("rating")) != null, "rating must be a number");
		JsonObject rating = d.deepCopy();
		rating.remove(idField(RATINGS));
		for (JsonObject r : table(RATINGS)) {
			if (List.of("moduleId", "objectId", "userId").stream().allMatch(f -> str(r, f).equals(str(d, f)))) {
				rating.addProperty(idField(RATINGS), str(r, idField(RATINGS)));
				rating.addProperty("created_on", str(r, "created_on"));
				rating.addProperty("updated_on", now());
			}
		}
		return ok(str(insert(RATINGS, rating), idField(RATINGS)));
	}

	private static JsonObject deleteRating(JsonObject d) {
		JsonObject rating = find(RATINGS, idField(RATINGS), str(d, "ratingId"));
		require(rating != null, "No such rating");
		table(RATINGS).remove(rating);
		recompute(str(rating, "moduleId"), str(rating, "objectId"));
		return ok(str(rating, idField(RATINGS)));
	}

	/** data: other users' ratings of an object, newest first (by id) and paged, with each rater's name and photo. */
	private static JsonObject otherUsersReviews(JsonObject d) {
		JsonObject p = d.deepCopy();
		p.add("criterias", obj("moduleId", str(d, "moduleId"), "objectId", str(d, "objectId"),
				"userId", obj("operator", "NOT", "value", str(d, "userId"))));
		p.addProperty("sort_column", idField(RATINGS));
		p.addProperty("sort_direction", "DESC");
		JsonArray reviews = search(RATINGS, p).getAsJsonObject("data").getAsJsonArray("result");
		for (JsonElement review : reviews) {
			JsonObject user = find(USERS, idField(USERS), str(review.getAsJsonObject(), "userId"));
			review.getAsJsonObject().addProperty("fullName", user == null ? "" : str(user, "fullName"));
			review.getAsJsonObject().addProperty("profileUrl", user == null ? "" : str(user, "profileUrl"));
		}
		return ok(reviews);
	}

	/** Sets averageRating and totalRatingCount of the rated place: record objectId of the kind that is module moduleId's config. */
	private static void recompute(String moduleId, String objectId) {
		JsonObject module = find(MODULES, idField(MODULES), moduleId);
		String kind = module != null ? str(module, "config") : store.containsKey(moduleId) ? moduleId : "";
		JsonObject place = kind.isEmpty() ? null : find(kind, idField(kind), objectId);
		if (place == null) return;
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

	// ------------------------------------------------------------------ files and TLS

	/** Stores the "file" part; data: {anant_file_id, url (served by GET), name, type, size}. */
	private static JsonObject fileAdd(Part file, String base) {
		require(file != null && file.filename() != null, "No file uploaded");
		String id = String.valueOf(++lastFileId), name = file.filename().replaceFirst(".*[/\\\\]", "");
		name = name.isEmpty() ? "file" : name;
		String type = file.type() != null && file.type().contains("/") ? file.type() : URLConnection.guessContentTypeFromName(name);
		files.put(id, new Part(name, type == null ? "application/octet-stream" : type, file.data()));
		String url = base + "/files/" + id + "/" + URLEncoder.encode(name, UTF_8).replace("+", "%20");
		return ok(obj("anant_file_id", id, "url", url, "name", name, "type", files.get(id).type(), "size", file.data().length));
	}

	/** Once per JVM: keytool makes a key and self-signed certificate for all hosts, and a truststore holds it. */
	private static synchronized KeyStore tls() throws Exception {
		if (serverKeys != null) return serverKeys;
		Path dir = Files.createTempDirectory("backend-tls"), keys = dir.resolve("server.p12");
		trustFile = dir.resolve("trust.p12");
		for (Path p : List.of(dir, keys, trustFile)) p.toFile().deleteOnExit(); // deleted in reverse order
		String san = "SAN=dns:localhost,ip:127.0.0.1,dns:" + String.join(",dns:", HOSTS.keySet());
		Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
				"-genkeypair", "-alias", "backend", "-keyalg", "RSA", "-keysize", "2048", "-validity", "365",
				"-dname", "CN=platform.example", "-ext", san, "-storetype", "PKCS12", "-keystore", keys.toString(),
				"-storepass", TLS_PASSWORD, "-keypass", TLS_PASSWORD).redirectErrorStream(true).start();
		String output = new String(keytool.getInputStream().readAllBytes(), UTF_8);
		if (keytool.waitFor() != 0) throw new IOException("keytool failed: " + output);
		KeyStore ks = KeyStore.getInstance("PKCS12"), ts = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(keys)) {
			ks.load(in, TLS_PASSWORD.toCharArray());
		}
		ts.load(null, null);
		ts.setCertificateEntry("backend", ks.getCertificate("backend"));
		try (OutputStream out = Files.newOutputStream(trustFile)) {
			ts.store(out, TLS_PASSWORD.toCharArray());
		}
		trustKeys = ts;
		return serverKeys = ks;
	}
}
