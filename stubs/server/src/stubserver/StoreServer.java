/*
 * Stand-in for the store server, which can't be had: a small HTTPS server on
 * https://127.0.0.1:8443/zallato/entry/<url> answering the app's service calls (JSON POSTs) from
 * its own data in stubs/server/data/ and from what it is told at run time.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.zallato.reader.infrastructure.crypto.NativeAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StoreServer {

	private static final String PREFIX = "/zallato/entry/";
	private static final File KEYSTORE = new File("target/stub-server.p12");
	private static final String KEYSTORE_PASSWORD = "stubserver";

	private final File data;
	private final JsonObject catalog;
	private final JsonObject store;
	private final List<JsonObject> products = new ArrayList<>();
	private final List<Account> accounts = new ArrayList<>();
	// keyed by "<account>/<product>"
	private final Map<String, Map<String, JsonObject>> highlights = new HashMap<>();
	private final Map<String, Map<String, JsonObject>> favorites = new HashMap<>();
	private final Map<String, JsonObject> progress = new HashMap<>();
	// product id -> download count; book folder -> zip made from it
	private final Map<String, Integer> downloads = new HashMap<>();
	private final Map<String, byte[]> zips = new HashMap<>();
	private final Random random = new Random();
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final HttpsServer server;
	private int nextAccountId = 1001;

	private static class Account {
		String id, username, email, password, resetCode;
		final Set<String> owned = new HashSet<>();
		final Set<String> cloud = new LinkedHashSet<>();
	}

	private StoreServer(File data, int port) throws Exception {
		this.data = data;
		catalog = read("catalog.json").getAsJsonObject();
		store = read("store.json").getAsJsonObject();
		for (JsonElement p : read("products.json").getAsJsonArray()) {
			products.add(p.getAsJsonObject());
		}
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		server.createContext(PREFIX, this::handle);
		server.setExecutor(pool);
	}

	/** Starts a server on 127.0.0.1:port with the data of stubs/server/data (or -Dstubserver.data). */
	public static StoreServer start(int port) throws Exception {
		StoreServer s = new StoreServer(new File(System.getProperty("stubserver.data", "stubs/server/data")), port);
		s.server.start();
		return s;
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	/** Makes the account own a paid product, so that it may download it. */
	public synchronized void grant(String accountId, String productId) {
		account(accountId).owned.add(productId);
	}

	/** The last reset code sent to the user with this nickname or e-mail, or null. */
	public synchronized String resetCode(String unit) {
		Account a = find(unit, "0") != null ? find(unit, "0") : find(unit, "1");
		return a == null ? null : a.resetCode;
	}

	/** Port from the first argument, else -Dstubserver.port, else 8443. */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stubserver.port", 8443);
		start(port);
		System.out.println("Store server stand-in listening on https://127.0.0.1:" + port + PREFIX);
	}

	// Makes target/stub-server.p12 with keytool when it is absent, and serves with its key.
	private static SSLContext sslContext() throws Exception {
		char[] password = KEYSTORE_PASSWORD.toCharArray();
		if (!KEYSTORE.exists()) {
			KEYSTORE.getAbsoluteFile().getParentFile().mkdirs();
			Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
					"-genkeypair", "-keyalg", "RSA", "-storetype", "PKCS12", "-dname", "CN=127.0.0.1",
					"-alias", "stubserver", "-validity", "3650", "-keystore", KEYSTORE.getPath(),
					"-storepass", KEYSTORE_PASSWORD, "-keypass", KEYSTORE_PASSWORD).inheritIO().start();
			if (keytool.waitFor() != 0) {
				throw new IOException("keytool failed to create " + KEYSTORE);
			}
		}
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(KEYSTORE)) {
			keyStore.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		return context;
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String url = ex.getRequestURI().getPath().substring(PREFIX.length());
			JsonElement body = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			JsonObject q = body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
			String range = ex.getRequestHeaders().getFirst("Range");
			// "bytes=N-" -> N
			long from = range == null ? 0 : Long.parseLong(range.replaceAll("\\D", ""));
			Object answer;
			try {
				answer = answer(url, q, from);
			} catch (RuntimeException | Error e) {
				e.printStackTrace();
				answer = error("3002");
			}
			if (answer instanceof byte[]) {
				byte[] bytes = (byte[]) answer;
				int offset = (int) Math.min(from, bytes.length);
				int length = bytes.length - offset;
				ex.getResponseHeaders().set("ZallaTo-Type", "stream");
				if (range != null && length > 0) {
					ex.getResponseHeaders().set("Content-Range", "bytes " + offset + "-" + (bytes.length - 1) + "/" + bytes.length);
				}
				// -1: no body, Content-Length 0
				ex.sendResponseHeaders(range == null ? 200 : 206, length == 0 ? -1 : length);
				ex.getResponseBody().write(bytes, offset, length);
			} else {
				byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
				ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
				ex.sendResponseHeaders(200, bytes.length);
				ex.getResponseBody().write(bytes);
			}
		} finally {
			ex.close();
		}
	}

	// A JSON answer (JsonObject) or the bytes of a download (byte[]).
	private synchronized Object answer(String url, JsonObject q, long from) throws IOException {
		JsonObject r = new JsonObject();
		r.addProperty("errorCode", "0");
		switch (url) {
		case "catalog/getSubRootCatalogList":
			r.add("subRootCatalogList", catalog.get("catalogID").getAsString().equals(str(q, "parentCatalogId"))
					? catalog.get("subcatalogs") : new JsonArray());
			r.add("familyRefrences", new JsonArray());
			break;
		case "product/getDownload": {
			List<JsonObject> list = inCategory(str(q, "id"));
			list.sort(Comparator.comparingInt(p -> -downloads.getOrDefault(str(p, "productID"), 0)));
			r.add("productList", window(list, q, "start", "end"));
			r.addProperty("total", list.size());
			break;
		}
		case "product/get": {
			List<JsonObject> list = inCategory(str(q, "id"));
			r.add("productList", window(list, q, "start", "end"));
			r.addProperty("total", list.size());
			break;
		}
		case "product/search": {
			String text = str(q, "text") == null ? "" : str(q, "text").toLowerCase(Locale.ROOT);
			String category = str(q, "catalogId");
			List<JsonObject> list = new ArrayList<>();
			for (JsonObject p : category == null || "0".equals(category) ? products : inCategory(category)) {
				if (str(p, "title").toLowerCase(Locale.ROOT).contains(text)
						|| str(p, "author").toLowerCase(Locale.ROOT).contains(text)) {
					list.add(p);
				}
			}
			r.add("productList", window(list, q, "start", "end"));
			r.addProperty("total", list.size());
			break;
		}
		case "product/getById": {
			JsonObject p = product(str(q, "productId"));
			if (p == null) {
				return error("3002");
			}
			r = out(p);
			r.add("modifiedTime", p.get("modifiedTime"));
			r.addProperty("errorCode", "0");
			break;
		}
		case "storeUI/getStoreUIContent": {
			// each section shows its first defaultShowNumber elements
			JsonArray sections = new JsonArray();
			for (JsonElement e : store.getAsJsonArray("sections")) {
				JsonObject section = e.getAsJsonObject().deepCopy();
				JsonArray all = section.getAsJsonArray("elementList");
				JsonArray shown = new JsonArray();
				for (int i = 0; i < Math.min(all.size(), section.get("defaultShowNumber").getAsInt()); i++) {
					shown.add(all.get(i));
				}
				section.add("elementList", shown);
				section.addProperty("totalElementCount", all.size());
				sections.add(section);
			}
			r.add("sectionList", sections);
			break;
		}
		case "storeUI/getGroup": {
			JsonObject group = byId(store.getAsJsonArray("groups"), "groupId", str(q, "groupId"));
			if (group == null) {
				return error("3002");
			}
			List<JsonObject> list = new ArrayList<>();
			for (JsonElement id : group.getAsJsonArray("products")) {
				list.add(product(id.getAsString()));
			}
			r.add("bookList", window(list, q, "bookStartIndex", "bookEndIndex"));
			break;
		}
		case "storeUI/getSectionContent": {
			// the products of the section's book elements
			JsonObject section = byId(store.getAsJsonArray("sections"), "sectionId", str(q, "sectionId"));
			if (section == null) {
				return error("3002");
			}
			List<JsonObject> list = new ArrayList<>();
			for (JsonElement e : section.getAsJsonArray("elementList")) {
				if ("book".equals(str(e.getAsJsonObject(), "type"))) {
					list.add(product(str(e.getAsJsonObject(), "referenceTargetId")));
				}
			}
			r.add("elementList", window(list, q, "elementStartIndex", "elementEndIndex"));
			r.addProperty("totalElementCount", list.size());
			break;
		}
		case "cloudbook/get": {
			Account a = account(str(q, "accountId"));
			if (a == null) {
				return error("3002");
			}
			JsonArray books = new JsonArray();
			for (String id : a.cloud) {
				books.add(out(product(id)));
			}
			r.add("bookList", books);
			break;
		}
		case "download":
			return download(q, from);
		case "logon": {
			String username = str(q, "username");
			Account a = find(username, "0") != null ? find(username, "0") : find(username, "1");
			if (a == null || !a.password.equals(str(q, "password"))) {
				return error("2007");
			}
			r.add("account", user(a));
			break;
		}
		case "registerUser": {
			if (str(q, "username") == null || str(q, "username").trim().isEmpty()) {
				return error("2021");
			}
			if (find(str(q, "username"), "0") != null) {
				return error("2010");
			}
			if (find(str(q, "email"), "1") != null) {
				return error("2031");
			}
			Account a = new Account();
			a.id = String.valueOf(nextAccountId++);
			a.username = str(q, "username");
			a.email = str(q, "email");
			a.password = str(q, "password");
			accounts.add(a);
			r.addProperty("accountID", a.id);
			break;
		}
		case "changePassword": {
			// a null or empty nickname and a null new password leave them unchanged
			Account a = account(str(q, "accountId"));
			if (a == null) {
				return error("3002");
			}
			String nickname = str(q, "nickname");
			String password = str(q, "newPassword");
			boolean rename = nickname != null && !nickname.isEmpty() && !nickname.equals(a.username);
			if (rename && find(nickname, "0") != null) {
				return error("2010");
			}
			if (password != null && !a.password.equals(str(q, "oldPassword"))) {
				return error("2007");
			}
			if (rename) {
				a.username = nickname;
			}
			if (password != null) {
				a.password = password;
			}
			break;
		}
		case "password/resetpwdreq": {
			Account a = find(str(q, "unit"), str(q, "unitType"));
			if (a == null) {
				return error("2034");
			}
			// no mail here: the code goes to the console
			a.resetCode = String.format("%06d", random.nextInt(1000000));
			System.out.println("Reset code for " + a.username + " <" + a.email + ">: " + a.resetCode);
			r.addProperty("username", a.username);
			r.addProperty("email", a.email);
			break;
		}
		case "password/resetpassword": {
			Account a = find(str(q, "unit"), str(q, "unitType"));
			if (a == null) {
				return error("2034");
			}
			if (a.resetCode == null || !a.resetCode.equals(str(q, "authCode"))) {
				return error("2035");
			}
			a.password = str(q, "password");
			a.resetCode = null;
			r.add("account", user(a));
			break;
		}
		case "highlight/sync":
			sync(highlights, q, "highlightIdentifier");
			break;
		case "highlight/get":
			r.add("highlightList", items(highlights, q));
			break;
		case "favorite/sync":
			sync(favorites, q, "pageNumber");
			break;
		case "favorite/get":
			r.add("infoList", items(favorites, q));
			break;
		case "readingprogress/get": {
			JsonArray list = new JsonArray();
			JsonObject p = progress.get(str(q, "accountId") + "/" + str(q, "productId"));
			if (p != null) {
				list.add(p);
			}
			r.add("readingProgressList", list);
			break;
		}
		case "readingprogress/set": {
			String now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
			JsonObject p = progress.computeIfAbsent(str(q, "accountId") + "/" + str(q, "productId"), k -> {
				JsonObject n = new JsonObject();
				n.add("accountId", q.get("accountId"));
				n.add("productId", q.get("productId"));
				n.addProperty("masterCatalogId", catalog.get("catalogID").getAsInt());
				n.addProperty("createTime", now);
				return n;
			});
			p.add("pageNumber", q.get("pageNumber"));
			p.addProperty("updateTime", now);
			break;
		}
		default:
			return error("3002");
		}
		return r;
	}

	// A book zip (paid ones only for an owner; counted when not resumed) or a PNG of data/images.
	private Object download(JsonObject q, long from) throws IOException {
		String type = str(q, "type");
		String id = str(q, "id");
		if (!"book".equals(type)) {
			File image = new File(data, "images/" + str(q, "source") + "-" + id + "-" + type + ".png");
			if (!image.exists()) {
				image = new File(data, "images/" + type + ".png");
			}
			return image.exists() ? Files.readAllBytes(image.toPath()) : error("3002");
		}
		JsonObject p = product(id);
		Account a = account(str(q, "accountId"));
		if (p == null || !free(p) && (a == null || !a.owned.contains(id))) {
			return error("3002");
		}
		byte[] zip = zip(p);
		if (zip == null) {
			return error("3002");
		}
		if (from == 0) {
			downloads.merge(id, 1, Integer::sum);
			if (a != null) {
				a.cloud.add(id);
			}
		}
		return zip;
	}

	// The zip of the product's folder data/books/<book>, made once; null when the folder is absent.
	private byte[] zip(JsonObject p) throws IOException {
		File dir = new File(data, "books/" + str(p, "book"));
		if (!dir.isDirectory()) {
			return null;
		}
		byte[] zip = zips.get(dir.getName());
		if (zip == null) {
			zip = zipFolder(dir, true);
			zips.put(dir.getName(), zip);
		}
		return zip;
	}

	private static byte[] zipFolder(File dir, boolean book) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			addFolder(zip, dir, "", book);
		}
		return bytes.toByteArray();
	}

	// Files go in as they are, except the book's content.xml (encrypted as content.qpsd) and
	// folders named *.webzip (each a nested zip entry).
	private static void addFolder(ZipOutputStream zip, File dir, String path, boolean book) throws IOException {
		File[] files = dir.listFiles();
		Arrays.sort(files);
		for (File f : files) {
			String name = path + f.getName();
			byte[] bytes;
			if (f.isDirectory() && !name.endsWith(".webzip")) {
				addFolder(zip, f, name + "/", book);
				continue;
			} else if (f.isDirectory()) {
				bytes = zipFolder(f, false);
			} else if (book && name.equals("content.xml")) {
				name = "content.qpsd";
				bytes = NativeAgent.encrypt(Files.readAllBytes(f.toPath()));
			} else {
				bytes = Files.readAllBytes(f.toPath());
			}
			zip.putNextEntry(new ZipEntry(name));
			zip.write(bytes);
			zip.closeEntry();
		}
	}

	// Applies a sync list: actionType 2 removes the item, any other stores it.
	private static void sync(Map<String, Map<String, JsonObject>> all, JsonObject q, String key) {
		Map<String, JsonObject> items = all.computeIfAbsent(str(q, "accountID") + "/" + str(q, "productID"), k -> new LinkedHashMap<>());
		if (q.has("infoList")) {
			for (JsonElement e : q.getAsJsonArray("infoList")) {
				JsonObject item = e.getAsJsonObject();
				if ("2".equals(str(item, "actionType"))) {
					items.remove(str(item, key));
				} else {
					items.put(str(item, key), item);
				}
			}
		}
	}

	private static JsonArray items(Map<String, Map<String, JsonObject>> all, JsonObject q) {
		JsonArray list = new JsonArray();
		all.getOrDefault(str(q, "accountID") + "/" + str(q, "productID"), Map.of()).values().forEach(list::add);
		return list;
	}

	// The 1-based inclusive window start..end of the list, as Products.
	private JsonArray window(List<JsonObject> list, JsonObject q, String start, String end) throws IOException {
		JsonArray page = new JsonArray();
		for (int i = Math.max(1, q.get(start).getAsInt()); i <= Math.min(list.size(), q.get(end).getAsInt()); i++) {
			page.add(out(list.get(i - 1)));
		}
		return page;
	}

	// A Product as the app reads it; downloadSize is the size of its zip.
	private JsonObject out(JsonObject p) throws IOException {
		JsonObject o = new JsonObject();
		for (String key : new String[] {"productID", "title", "author", "description", "price"}) {
			o.add(key, p.get(key));
		}
		o.addProperty("free", free(p));
		byte[] zip = zip(p);
		o.addProperty("downloadSize", String.valueOf(zip == null ? 0 : zip.length));
		return o;
	}

	private static boolean free(JsonObject p) {
		return "0".equals(str(p, "price"));
	}

	// All products for the master catalog, else those of the category.
	private List<JsonObject> inCategory(String id) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject p : products) {
			if (catalog.get("catalogID").getAsString().equals(id) || str(p, "catalogID").equals(id)) {
				list.add(p);
			}
		}
		return list;
	}

	private JsonObject product(String id) {
		for (JsonObject p : products) {
			if (str(p, "productID").equals(id)) {
				return p;
			}
		}
		return null;
	}

	private static JsonObject byId(JsonArray list, String key, String id) {
		for (JsonElement e : list) {
			if (str(e.getAsJsonObject(), key).equals(id)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private Account account(String id) {
		for (Account a : accounts) {
			if (a.id.equals(id)) {
				return a;
			}
		}
		return null;
	}

	// By nickname (unitType "0") or e-mail ("1").
	private Account find(String unit, String unitType) {
		for (Account a : accounts) {
			if (("1".equals(unitType) ? a.email : a.username).equals(unit)) {
				return a;
			}
		}
		return null;
	}

	private static JsonObject user(Account a) {
		JsonObject u = new JsonObject();
		u.addProperty("account_id", a.id);
		u.addProperty("username", a.username);
		u.addProperty("email", a.email);
		u.addProperty("level", 1);
		return u;
	}

	private static JsonObject error(String code) {
		JsonObject r = new JsonObject();
		r.addProperty("errorCode", code);
		return r;
	}

	private static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	private JsonElement read(String name) throws IOException {
		return JsonParser.parseString(Files.readString(new File(data, name).toPath()));
	}
}
