/*
 * Stand-in for the app's backend API (Constant.BaseUrl), which can't be had: a small HTTP server on a
 * loopback port that serves every request the app sends from in-memory state seeded by data.json
 * beside this file. Run it with `java standin.ApiStandIn [port]`, then start the app with
 * -Dappsdrop.baseUrl=<the printed base URL>.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiStandIn implements HttpHandler {

	static class User {
		String email, pass, alias = "", web = "", country = "", img, facebook = "";
		Map<Integer, Integer> rates = new LinkedHashMap<Integer, Integer>();
		Map<Integer, String> reviews = new HashMap<Integer, String>();
		Set<Integer> alerts = new LinkedHashSet<Integer>();
		List<UserList> lists = new ArrayList<UserList>();
	}

	static class UserList {
		int id;
		String title, type;
		List<Integer> apps = new ArrayList<Integer>();
	}

	private final HttpServer server;
	private final String base;
	private final Map<Integer, JSONObject> cats = new LinkedHashMap<Integer, JSONObject>();
	private final Map<Integer, JSONObject> apps = new LinkedHashMap<Integer, JSONObject>();
	private final Map<Integer, JSONObject> articles = new LinkedHashMap<Integer, JSONObject>();
	private final List<User> users = new ArrayList<User>();
	private final Map<String, User> tokens = new HashMap<String, User>();
	private final List<String> pushIds = new ArrayList<String>();
	private final List<String> requests = new ArrayList<String>();
	private final List<Forms.Part> uploads = new ArrayList<Forms.Part>();
	private final Map<String, byte[]> placeholders = new HashMap<String, byte[]>();
	private final SecureRandom random = new SecureRandom();
	private JSONObject data;
	private int nextListId = 1;

	private ApiStandIn(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/v1/";
	}

	/** Starts the stand-in on 127.0.0.1 (port 0 = any free port). */
	public static ApiStandIn start(int port) {
		try {
			ApiStandIn api = new ApiStandIn(port);
			api.load();
			api.server.createContext("/", api);
			api.server.start();
			return api;
		} catch (IOException e) {
			throw new IllegalStateException("Could not start the API stand-in", e);
		} catch (JSONException e) {
			throw new IllegalStateException("Bad data.json", e);
		}
	}

	public String baseUrl() {
		return base;
	}

	public void stop() {
		server.stop(0);
	}

	/** The push ids sent to the token endpoint, in order. */
	public synchronized List<String> pushIds() {
		return new ArrayList<String>(pushIds);
	}

	/** Whether a user with this email exists. */
	public synchronized boolean hasUser(String email) {
		return findByEmail(email) != null;
	}

	/** Every request so far, as "METHOD /raw/path?query". */
	public synchronized List<String> requests() {
		return new ArrayList<String>(requests);
	}

	public static void main(String[] args) {
		ApiStandIn api = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println(api.baseUrl());
	}

	// ---------------------------------------------------------------- seed data

	private void load() throws IOException, JSONException {
		InputStream in = ApiStandIn.class.getResourceAsStream("data.json");
		byte[] bytes = in != null ? in.readAllBytes()
				: Files.readAllBytes(new File("stubs/host/standin/data.json").toPath());
		data = new JSONObject(new String(bytes, StandardCharsets.UTF_8).replace("{base}", base));
		JSONArray a = data.getJSONArray("categories");
		for (int i = 0; i < a.length(); i++) {
			cats.put(a.getJSONObject(i).getInt("id"), a.getJSONObject(i));
		}
		a = data.getJSONArray("apps");
		for (int i = 0; i < a.length(); i++) {
			apps.put(a.getJSONObject(i).getInt("id"), a.getJSONObject(i));
		}
		a = data.getJSONArray("articles");
		for (int i = 0; i < a.length(); i++) {
			articles.put(a.getJSONObject(i).getInt("id"), a.getJSONObject(i));
		}
		a = data.getJSONArray("users");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			User u = newUser(o.getString("email"), o.getString("pass"), "");
			u.alias = o.getString("alias");
			u.web = o.getString("web");
			u.country = o.getString("country");
			u.facebook = o.getString("facebook");
			JSONArray r = o.getJSONArray("ratings");
			for (int j = 0; j < r.length(); j++) {
				u.rates.put(r.getJSONObject(j).getInt("app"), r.getJSONObject(j).getInt("rate"));
				u.reviews.put(r.getJSONObject(j).getInt("app"), r.getJSONObject(j).getString("review"));
			}
		}
	}

	// ---------------------------------------------------------------- HTTP

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getRawPath();
		String query = ex.getRequestURI().getRawQuery();
		requests.add(ex.getRequestMethod() + " " + path + (query == null ? "" : "?" + query));
		byte[] body = ex.getRequestBody().readAllBytes();
		byte[] out;
		String type = "application/json; charset=utf-8";
		Forms.Part img = null;
		if (path.startsWith("/v1/img/u/")) {
			int n = parseInt(path.substring(10).replace(".png", ""), -1);
			img = n >= 0 && n < uploads.size() ? uploads.get(n) : null;
		}
		if (img != null) {
			out = img.bytes;
			type = img.type;
		} else if (path.startsWith("/v1/img/") && path.endsWith(".png")) {
			out = placeholder(path.substring(8));
			type = "image/png";
		} else {
			JSONObject reply;
			try {
				Map<String, String> params = new HashMap<String, String>();
				Map<String, Forms.Part> files = new HashMap<String, Forms.Part>();
				Forms.parseQuery(query, "UTF-8", params);
				Forms.parseBody(ex.getRequestHeaders().getFirst("Content-Type"), body, params, files);
				reply = path.startsWith("/v1/") ? route(path.substring(4), params, files) : null;
				if (reply == null) {
					reply = error("404", "Not found");
				}
			} catch (Exception e) {
				reply = error("500", "Server error: " + e);
			}
			out = reply.toString().getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private byte[] placeholder(String name) {
		byte[] png = placeholders.get(name);
		if (png == null) {
			int w = 96, h = 96;
			Matcher m = Pattern.compile("_(\\d{1,4})x(\\d{1,4})\\.png$").matcher(name);
			if (m.find()) {
				w = Integer.parseInt(m.group(1));
				h = Integer.parseInt(m.group(2));
			}
			png = Forms.solidPng(w, h, Forms.PALETTE[Math.abs(name.hashCode() % Forms.PALETTE.length)]);
			placeholders.put(name, png);
		}
		return png;
	}

	static JSONObject ok(Object response) throws JSONException {
		return new JSONObject().put("code", "200").put("response", response);
	}

	static JSONObject error(String code, String message) {
		try {
			return new JSONObject().put("code", code).put("error", message);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---------------------------------------------------------------- routing

	private Matcher m;

	private boolean is(String regex, String s) {
		m = Pattern.compile(regex).matcher(s);
		return m.matches();
	}

	private static final List<String> ROUTES = Arrays.asList("token", "category", "search",
			"software", "blog", "users", "account");

	/** Routes "{lang}/{store}/..." with an optional trailing "/key=..." segment. */
	private JSONObject route(String p, Map<String, String> params, Map<String, Forms.Part> files)
			throws JSONException {
		int k = p.lastIndexOf("/key=");
		if (k >= 0 && p.indexOf('/', k + 1) < 0) {
			params.put("key", Forms.decode(p.substring(k + 5), "UTF-8"));
			p = p.substring(0, k);
		}
		String[] segs = p.split("/", 3);
		if (segs.length < 2) {
			return null;
		}
		String lang = segs[0], store = segs[1], rest = segs.length > 2 ? segs[2] : "";
		if (ROUTES.contains(store)) {
			// An empty store gives "en//category/..."; httpclient 4.5 sends it as "en/category/...".
			store = "";
			rest = p.substring(lang.length() + 1);
		}
		if (is("store/(\\w+)\\.json", rest)) {
			return stores(m.group(1));
		} else if (is("token/(.*)\\.json", rest)) {
			String id = Forms.decode(m.group(1), "UTF-8");
			if (id.isEmpty()) {
				return error("400", "Push id needed");
			}
			pushIds.add(id);
			return ok("ok");
		} else if (is("category/(\\d+)\\.json", rest)) {
			return category(Integer.parseInt(m.group(1)));
		} else if (is("category/(\\d+)/(popular|appsNew)\\.json", rest)) {
			return appList(Integer.parseInt(m.group(1)), m.group(2).equals("popular"), params);
		} else if (is("search/(.*)\\.json", rest)) {
			return search(Forms.decode(m.group(1), "UTF-8"), params);
		} else if (is("software/appday\\.json", rest)) {
			JSONObject a = apps.get(data.getInt("appOfDay"));
			return ok(appRow(a).put("url", a.getString("url")));
		} else if (is("software/(\\d+)/info\\.json", rest)) {
			JSONObject a = apps.get(Integer.parseInt(m.group(1)));
			return a == null ? error("404", "App not found") : ok(info(a));
		} else if (is("blog/category/(\\d+)/list\\.json", rest)) {
			List<JSONObject> list = new ArrayList<JSONObject>(articles.values());
			Collections.sort(list, new Comparator<JSONObject>() {
				public int compare(JSONObject a, JSONObject b) {
					return b.optString("date").compareTo(a.optString("date"));
				}
			});
			JSONArray out = new JSONArray();
			for (JSONObject a : list) {
				out.put(article(a));
			}
			return ok(out);
		} else if (is("blog/article/(\\d+)\\.json", rest)) {
			JSONObject a = articles.get(Integer.parseInt(m.group(1)));
			if (a == null) {
				return error("404", "Article not found");
			}
			JSONArray related = new JSONArray();
			JSONArray ids = a.getJSONArray("related");
			for (int i = 0; i < ids.length(); i++) {
				if (articles.containsKey(ids.getInt(i))) {
					related.put(article(articles.get(ids.getInt(i))));
				}
			}
			return ok(article(a).put("related", related));
		} else if (is("users/(login|signupFacebook|signup|rememberPassword)\\.json", rest)) {
			return Accounts.users(this, m.group(1), store, params);
		} else if (is("account/([^/]*)/(.+)", rest)) {
			User u = tokens.get(m.group(1));
			if (u == null) {
				return error("401", "Please log in");
			}
			return Accounts.account(this, u, m.group(1), m.group(2), params, files);
		}
		return null;
	}

	private JSONObject stores(String lang) throws JSONException {
		JSONArray stores = data.getJSONArray("stores");
		String def = data.getJSONObject("defaultStore").optString(lang,
				stores.getJSONObject(0).getString("idTienda"));
		return ok(new JSONObject().put("default", def).put("stores", stores));
	}

	private JSONObject category(int id) throws JSONException {
		JSONObject c = cats.get(id);
		if (c == null) {
			return error("404", "Category not found");
		}
		JSONArray subcats = new JSONArray();
		for (JSONObject s : cats.values()) {
			if (s.getInt("parent") == id) {
				subcats.put(new JSONObject().put("id", s.getInt("id")).put("title", s.getString("title"))
						.put("desc", s.getString("desc")).put("img", s.getString("img")));
			}
		}
		int total = 0;
		for (JSONObject a : apps.values()) {
			if (inCategory(a, id)) {
				total++;
			}
		}
		return ok(new JSONObject().put("title", c.getString("title"))
				.put("nTotalApps", String.valueOf(total)).put("subcats", subcats));
	}

	/** Whether the app's category is catId or lies below it. */
	private boolean inCategory(JSONObject app, int catId) throws JSONException {
		int c = app.getInt("catId");
		while (c != catId && cats.containsKey(c)) {
			c = cats.get(c).getInt("parent");
		}
		return c == catId;
	}

	private JSONObject appList(int catId, final boolean popular, Map<String, String> params)
			throws JSONException {
		if (!cats.containsKey(catId)) {
			return error("404", "Category not found");
		}
		Map<String, String> f = new HashMap<String, String>();
		Forms.parseQuery(params.get("filters"), "UTF-8", f);
		String type = f.containsKey("type") ? f.get("type") : "all";
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject a : apps.values()) {
			if (inCategory(a, catId)
					&& (!type.equals("games") || a.getBoolean("isGame"))
					&& (!type.equals("nogames") || !a.getBoolean("isGame"))
					&& (!"free".equals(f.get("price")) || isFree(a))
					&& (!"recommended".equals(f.get("appsType")) || a.getBoolean("recommended"))) {
				list.add(a);
			}
		}
		Collections.sort(list, popular ? BY_DOWNLOADS : new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				int c = b.optString("publishDate").compareTo(a.optString("publishDate"));
				return c != 0 ? c : b.optInt("id") - a.optInt("id");
			}
		});
		return ok(page(list, params));
	}

	static final Comparator<JSONObject> BY_DOWNLOADS = new Comparator<JSONObject>() {
		public int compare(JSONObject a, JSONObject b) {
			return Long.compare(b.optLong("downloads"), a.optLong("downloads"));
		}
	};

	private JSONObject search(String keyword, Map<String, String> params) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		String k = keyword.trim().toLowerCase(Locale.ROOT);
		for (JSONObject a : apps.values()) {
			if (a.getString("title").toLowerCase(Locale.ROOT).contains(k)) {
				list.add(a);
			}
		}
		Collections.sort(list, BY_DOWNLOADS);
		JSONArray out = page(list, params);
		if (out.length() == 0 && parseInt(params.get("page"), 1) <= 1) {
			return error("noresults", "No apps match \"" + keyword + "\"");
		}
		return ok(out);
	}

	/** The rows of page `page` (1-based) of `nResults` rows; a page past the end is empty. */
	private JSONArray page(List<JSONObject> list, Map<String, String> params) throws JSONException {
		int size = Math.max(1, parseInt(params.get("nResults"), 10));
		int from = (Math.max(1, parseInt(params.get("page"), 1)) - 1) * size;
		JSONArray out = new JSONArray();
		for (int i = from; i < list.size() && i < from + size; i++) {
			out.put(appRow(list.get(i)));
		}
		return out;
	}

	static int parseInt(String s, int deflt) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return deflt;
		}
	}

	static boolean isFree(JSONObject app) {
		return app.optString("price").equals("0") || app.optString("price").equals("0.00");
	}

	JSONObject appRow(JSONObject a) throws JSONException {
		return new JSONObject().put("id", a.getInt("id")).put("title", a.getString("title"))
				.put("cat", cats.get(a.getInt("catId")).getString("title"))
				.put("price", a.getString("price")).put("imgIcon", a.getString("imgIcon"))
				.put("downloads", String.format(Locale.US, "%,d", a.getLong("downloads")));
	}

	private JSONObject info(JSONObject a) throws JSONException {
		int id = a.getInt("id");
		JSONObject o = appRow(a);
		for (String f : new String[] { "lang", "url", "txtShare", "reviewer", "shortReview", "review",
				"pros", "con", "updateDate", "size", "publishDate", "developer" }) {
			o.put(f, a.getString(f));
		}
		int[] stars = new int[6];
		int n = 0, sum = 0, saved = 0, alerted = 0;
		JSONArray reviews = new JSONArray();
		for (User u : users) {
			Integer r = u.rates.get(id);
			if (r != null) {
				n++;
				sum += r;
				stars[r]++;
				String text = u.reviews.get(id);
				if (text != null && !text.isEmpty()) {
					reviews.put(new JSONObject().put("user", u.alias.isEmpty() ? u.email : u.alias)
							.put("review", text).put("rating", String.valueOf(r)).put("img", u.img));
				}
			}
			for (UserList l : u.lists) {
				if (l.apps.contains(id)) {
					saved++;
					break;
				}
			}
			if (u.alerts.contains(id)) {
				alerted++;
			}
		}
		o.put("rating", n == 0 ? "0" : String.format(Locale.US, "%.1f", (float) sum / n));
		o.put("nRatings", n == 0 ? "-1" : String.valueOf(n));
		for (int i = 1; i <= 5; i++) {
			o.put("ratingBreakDown" + i, String.valueOf(stars[i]));
		}
		o.put("reviews", reviews);
		o.put("nUsersSavedApp", String.valueOf(saved));
		o.put("nUsersGetAlerts", String.valueOf(alerted));
		List<JSONObject> same = new ArrayList<JSONObject>();
		for (JSONObject b : apps.values()) {
			if (b.getInt("catId") == a.getInt("catId")) {
				same.add(b);
			}
		}
		Collections.sort(same, BY_DOWNLOADS);
		o.put("posByPop", String.valueOf(same.indexOf(a) + 1));
		o.put("nAppsInCat", String.valueOf(same.size()));
		o.put("images", a.getJSONArray("images"));
		JSONArray related = new JSONArray();
		JSONArray ids = a.getJSONArray("related");
		for (int i = 0; i < ids.length(); i++) {
			if (apps.containsKey(ids.getInt(i))) {
				related.put(appRow(apps.get(ids.getInt(i))));
			}
		}
		return o.put("relatedApps", related);
	}

	private static JSONObject article(JSONObject a) throws JSONException {
		JSONObject o = new JSONObject();
		for (String f : new String[] { "date", "title", "description", "author", "img", "authorImg" }) {
			o.put(f, a.getString(f));
		}
		return o.put("id", a.getInt("id"));
	}

	// ---------------------------------------------------------------- state used by Accounts

	JSONObject app(int id) {
		return apps.get(id);
	}

	User findByEmail(String email) {
		for (User u : users) {
			if (email != null && u.email.equalsIgnoreCase(email.trim())) {
				return u;
			}
		}
		return null;
	}

	User findByFacebook(String id) {
		for (User u : users) {
			if (id != null && !id.isEmpty() && u.facebook.equals(id)) {
				return u;
			}
		}
		return null;
	}

	User newUser(String email, String pass, String store) {
		User u = new User();
		u.email = email.trim();
		u.pass = pass;
		u.img = base + "img/avatar.png";
		u.country = store.length() >= 5 ? store.substring(3, 5).toUpperCase(Locale.ROOT) : "";
		users.add(u);
		return u;
	}

	void deleteUser(User u) {
		users.remove(u);
		tokens.values().removeAll(Collections.singleton(u));
	}

	String newToken(User u) {
		byte[] b = new byte[16];
		random.nextBytes(b);
		StringBuilder s = new StringBuilder();
		for (byte x : b) {
			s.append(String.format("%02x", x));
		}
		tokens.put(s.toString(), u);
		return s.toString();
	}

	int newListId() {
		return nextListId++;
	}

	/** Keeps an uploaded image and answers the URL it is served under. */
	String storeUpload(Forms.Part part) {
		uploads.add(part);
		return base + "img/u/" + (uploads.size() - 1) + ".png";
	}
}
