/*
 * Part of the stand-in server (see StandInServer): the account routes under /alpha2/user: register,
 * login, logout, profiles, search, status, avatar, photos, visitors and the texts of the settings.
 */
package server;

import static server.StandInServer.reply;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import server.StandInServer.Route;
import server.StandInServer.User;

class Accounts {

	static void register(StandInServer server) throws JSONException {
		String path = "/alpha2/user/";
		Map<String, Route> routes = server.routes;
		JSONObject admin = server.data.getJSONObject("admin");
		add(server, admin.getString("username"), admin.getString("password"), admin.getString("fullname"),
				admin.getString("email"), admin.getString("gender"), "").admin = "Y";

		routes.put(path + "register", request -> {
			String username = request.get("username");
			User known = server.user(username);
			if (known != null && known.password.equals(request.get("password")))
				return server.routes.get(path + "login").answer(request); // the same account's device again
			if (username.isEmpty() || known != null)
				return reply(false, "The username " + username + " is already taken");
			add(server, username, request.get("password"), request.get("fullname"), request.get("email"),
					request.get("gender"), request.get("regid"));
			return reply(true, "Welcome, " + request.get("fullname"));
		});
		routes.put(path + "login", request -> {
			User user = server.user(request.get("username"));
			if (user == null || !user.password.equals(request.get("password")))
				return reply(false, "Wrong username or password");
			if (!user.regid.equals(request.get("regid")))
				server.push(user.regid, new JSONObject().put("type", "notif").put("content", new JSONObject()
						.put("type", "logout").put("msg", "Your account was signed in on another device")));
			user.regid = request.get("regid");
			return reply(true, "Welcome back, " + user.fullname).put("DATA", profile(server, user, user));
		});
		routes.put(path + "logout", request -> {
			User user = server.user(request.get("username"));
			if (user == null)
				return reply(false, "No such user");
			user.regid = "";
			return reply(true, "You are logged out");
		});
		routes.put(path + "get_profile", request -> {
			User viewer = server.user(request.get("username")), user = server.user(request.get("targetname"));
			if (user == null)
				return reply(false, "No such user");
			if (viewer != null && viewer != user) {
				user.visitors.remove(viewer.username);
				user.visitors.put(viewer.username, StandInServer.time());
			}
			return reply(true, "").put("DATA", profile(server, viewer == null ? user : viewer, user));
		});
		routes.put(path + "search", request -> {
			User me = server.user(request.get("username"));
			String key = request.get("key").toLowerCase();
			JSONArray found = new JSONArray();
			for (User user : server.users.values())
				if (user != me && (user.username.toLowerCase().contains(key) || user.email.toLowerCase().contains(key)
						|| user.fullname.toLowerCase().contains(key)))
					found.put(Friends.item(server, me, user));
			return reply(true, found.length() + " users found").put("USERS", found);
		});
		routes.put(path + "update_status", request -> {
			User user = server.user(request.get("username"));
			if (user == null)
				return reply(false, "No such user");
			user.status = request.get("status");
			Friends.record(server, user, "changed the status to: " + user.status, user.status);
			return reply(true, "Status updated");
		});
		routes.put(path + "upload_avatar", request -> {
			User user = server.user(request.get("username"));
			if (user == null || !request.files.containsKey("image"))
				return reply(false, "No user or no image");
			user.avatar = server.keep(request.get("image"), request.files.get("image"));
			return reply(true, "Avatar uploaded").put("AVATAR", user.avatar);
		});
		routes.put(path + "photo/upload", request -> {
			User user = server.user(request.get("username"));
			if (user == null || !request.files.containsKey("image"))
				return reply(false, "No user or no image");
			String url = server.keep(request.get("image"), request.files.get("image"));
			user.photos.add(url);
			Friends.record(server, user, "added a new photo", url);
			return reply(true, "Photo uploaded").put("PHOTO_ID", String.valueOf(user.photos.size()))
					.put("IMAGE_URL", url);
		});
		routes.put(path + "photo/get", request -> {
			User user = server.user(request.get("targetname"));
			if (user == null)
				return reply(false, "No such user");
			JSONArray photos = new JSONArray();
			for (int i = 0; i < user.photos.size(); i++)
				photos.put(new JSONObject().put("image_url", user.photos.get(i)).put("photo_id", String.valueOf(i + 1)));
			return reply(true, photos.length() + " photos").put("DATA", photos);
		});
		routes.put(path + "visitor", request -> {
			User user = server.user(request.get("username"));
			if (user == null)
				return reply(false, "No such user");
			List<String> names = new ArrayList<String>(user.visitors.keySet());
			Collections.reverse(names);
			JSONArray visitors = new JSONArray();
			for (String name : names)
				visitors.put(server.user(name).item().put("dt", user.visitors.get(name)));
			return reply(true, visitors.length() + " visitors").put("DATA", visitors);
		});
		routes.put(path + "get_text", request -> {
			String content = server.data.getJSONObject("texts").optString(request.get("id"), null);
			return content == null ? reply(false, "No such text") : reply(true, "").put("CONTENT", content);
		});
	}

	static User add(StandInServer server, String username, String password, String fullname, String email,
			String gender, String regid) {
		User user = new User();
		user.id = server.users.size() + 1;
		user.username = username;
		user.password = password;
		user.fullname = fullname;
		user.email = email;
		user.gender = gender;
		user.regid = regid;
		server.users.put(username, user);
		return user;
	}

	/** A user's profile as the viewer sees it: its item with the relation keys and the account fields. */
	static JSONObject profile(StandInServer server, User viewer, User user) throws JSONException {
		return Friends.item(server, viewer, user).put("email", user.email).put("avatar_full", user.avatar)
				.put("is_admin", user.admin);
	}
}
