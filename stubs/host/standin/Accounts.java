/*
 * Part of the API stand-in (see ApiStandIn): the users/... requests and the account/{token}/...
 * requests (profile, lists, alerts, ratings and reviews).
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Accounts {

	/** The match of regex on all of s, or null. */
	private static Matcher match(String regex, String s) {
		Matcher m = Pattern.compile(regex).matcher(s);
		return m.matches() ? m : null;
	}

	private static String param(Map<String, String> params, String name) {
		String v = params.get(name);
		return v == null ? "" : v;
	}

	/** users/{login|signupFacebook|signup|rememberPassword}.json */
	static JSONObject users(ApiStandIn api, String what, String store, Map<String, String> params)
			throws JSONException {
		String email = param(params, "email").trim();
		String pass = param(params, "pass");
		ApiStandIn.User u = api.findByEmail(email);
		if (what.equals("login")) {
			if (u == null || u.pass == null || u.pass.isEmpty() || !u.pass.equals(pass)) {
				return ApiStandIn.error("401", "Incorrect email or password");
			}
		} else if (what.equals("signup")) {
			if (!email.contains("@") || pass.isEmpty()) {
				return ApiStandIn.error("400", "Email and password needed");
			}
			if (u != null) {
				return ApiStandIn.error("409", "This email is already registered");
			}
			u = api.newUser(email, pass, store);
		} else if (what.equals("signupFacebook")) {
			String fb = param(params, "facebook");
			ApiStandIn.User byFb = api.findByFacebook(fb);
			if (byFb != null) {
				u = byFb;
			} else if (u == null) {
				if (fb.isEmpty() && email.isEmpty()) {
					return ApiStandIn.error("400", "Facebook id or email needed");
				}
				u = api.newUser(email, null, store);
				u.alias = param(params, "alias");
			}
			if (u.facebook.isEmpty()) {
				u.facebook = fb;
			}
		} else {
			if (u == null) {
				return ApiStandIn.error("404", "Email not found");
			}
			return ApiStandIn.ok("A reminder was sent to " + u.email);
		}
		return ApiStandIn.ok(api.newToken(u));
	}

	/** account/{token}/{sub} for the signed-in user u. */
	static JSONObject account(ApiStandIn api, ApiStandIn.User u, String token, String sub,
			Map<String, String> params, Map<String, Forms.Part> files) throws JSONException {
		if (sub.equals("info/basic.json")) {
			return ApiStandIn.ok(new JSONObject().put("alias", u.alias).put("img", u.img)
					.put("country", u.country).put("email", u.email).put("web", u.web));
		} else if (sub.equals("edit.json")) {
			if (params.containsKey("alias")) {
				u.alias = params.get("alias");
			}
			if (params.containsKey("web")) {
				u.web = params.get("web");
			}
			if (params.containsKey("pais")) {
				u.country = params.get("pais").toUpperCase(Locale.ROOT);
			}
			Forms.Part img = files.get("img");
			if (img != null && img.bytes.length > 0) {
				if (!img.type.startsWith("image/")) {
					img.type = "image/png";
				}
				u.img = api.storeUpload(img);
			}
			return ApiStandIn.ok("saved");
		} else if (sub.equals("account.json")) {
			String email = param(params, "email").trim();
			String pass = param(params, "pass");
			if (!email.contains("@") || pass.isEmpty()) {
				return ApiStandIn.error("400", "Email and password needed");
			}
			ApiStandIn.User other = api.findByEmail(email);
			if (other != null && other != u) {
				return ApiStandIn.error("409", "This email is already registered");
			}
			u.email = email;
			u.pass = pass;
			return ApiStandIn.ok(token);
		} else if (sub.equals("deleteAccount.json")) {
			api.deleteUser(u);
			return ApiStandIn.ok("deleted");
		} else if (sub.equals("lists/all.json")) {
			JSONArray out = new JSONArray();
			for (ApiStandIn.UserList l : u.lists) {
				JSONArray rows = new JSONArray();
				for (int id : l.apps) {
					rows.put(api.appRow(api.app(id)));
				}
				out.put(new JSONObject().put("id", l.id).put("title", l.title).put("type", l.type)
						.put("nSoftware", String.valueOf(l.apps.size())).put("apps", rows));
			}
			return ApiStandIn.ok(out);
		}
		Matcher m = match("lists/create/(.*)/(\\w+)\\.json", sub);
		if (m != null) {
			String name = Forms.decode(m.group(1), "UTF-8").trim();
			String type = m.group(2).toLowerCase(Locale.ROOT);
			if (name.isEmpty()) {
				return ApiStandIn.error("400", "List name needed");
			}
			if (!type.equals("public") && !type.equals("private")) {
				return ApiStandIn.error("400", "The type must be public or private");
			}
			ApiStandIn.UserList l = new ApiStandIn.UserList();
			l.id = api.newListId();
			l.title = name;
			l.type = type;
			u.lists.add(l);
			return ApiStandIn.ok("saved");
		}
		m = match("software/(\\d+)/(.+)", sub);
		if (m == null) {
			return null;
		}
		int appId = Integer.parseInt(m.group(1));
		String action = m.group(2);
		if (api.app(appId) == null) {
			return ApiStandIn.error("404", "App not found");
		}
		if (action.equals("alerts/get.json")) {
			return ApiStandIn.ok(u.alerts.contains(appId) ? "true" : "false");
		} else if (action.equals("alerts/set.json")) {
			u.alerts.add(appId);
			return ApiStandIn.ok("true");
		} else if (action.equals("alerts/delete.json")) {
			u.alerts.remove(appId);
			return ApiStandIn.ok("false");
		} else if (action.equals("rating/set.json") || action.equals("review/set.json")) {
			int rate = ApiStandIn.parseInt(params.get("rate"), -1);
			if (rate < 0 || rate > 5) {
				return ApiStandIn.error("400", "The rating must be 0 to 5");
			}
			u.rates.put(appId, rate);
			if (action.startsWith("review")) {
				u.reviews.put(appId, param(params, "review"));
			}
			return ApiStandIn.ok("saved");
		} else if ((m = match("save/(\\d+)\\.json", action)) != null) {
			for (ApiStandIn.UserList l : u.lists) {
				if (l.id == Integer.parseInt(m.group(1))) {
					if (l.apps.contains(appId)) {
						return ApiStandIn.error("409", "The app is already in this list");
					}
					l.apps.add(appId);
					return ApiStandIn.ok("saved");
				}
			}
			return ApiStandIn.error("404", "List not found");
		}
		return null;
	}
}
