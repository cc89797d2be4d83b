/*
 * Part of the stand-in server (see StandInServer): the friend routes under /alpha2/friend: requests,
 * approvals, the friend lists, deleting, blocking and the friends' updates.
 */
package server;

import static server.StandInServer.reply;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import server.StandInServer.Request;
import server.StandInServer.Route;
import server.StandInServer.User;

class Friends {

	/** A friendship asked by from, active once to approves it. */
	static class Relation {
		final String code, from, to;
		boolean active;

		Relation(String code, String from, String to) {
			this.code = code;
			this.from = from;
			this.to = to;
		}

		String other(String name) {
			return from.equals(name) ? to : from;
		}

		boolean has(String name) {
			return from.equals(name) || to.equals(name);
		}
	}

	/** Which relations of a user a list shows. */
	interface Filter {
		boolean shows(Relation relation, User me);
	}

	static void register(StandInServer server) {
		String path = "/alpha2/friend/";
		Map<String, Route> routes = server.routes;
		AtomicInteger codes = new AtomicInteger(1000);

		routes.put(path + "add", request -> {
			User me = server.user(request.get("username")), target = server.user(request.get("targetname"));
			if (me == null || target == null || me == target)
				return reply(false, "No such user");
			Relation relation = between(server, me.username, target.username);
			if (relation != null && relation.active)
				return reply(false, target.fullname + " is already your friend");
			if (relation != null && relation.from.equals(me.username))
				return reply(false, "You already asked " + target.fullname);
			if (relation != null)
				return approve(server, relation);
			server.relations.add(relation = new Relation("R" + codes.incrementAndGet(), me.username, target.username));
			server.push(target.regid, new JSONObject().put("type", "notif").put("content", new JSONObject()
					.put("type", "frequest").put("msg", me.fullname + " wants to be your friend").put("sender", me.username)));
			return reply(true, "Friend request sent to " + target.fullname).put("REL_CODE", relation.code);
		});
		routes.put(path + "approve", request -> {
			Relation relation = find(server, request.get("username"), request.get("rel_code"));
			if (relation == null || relation.active || !relation.to.equals(request.get("username")))
				return reply(false, "No such friend request");
			return approve(server, relation);
		});
		routes.put(path + "list/request", request -> list(server, request,
				(relation, me) -> !relation.active && relation.to.equals(me.username) && !me.blocked.contains(relation.from)));
		routes.put(path + "list/myrequest", request -> list(server, request,
				(relation, me) -> !relation.active && relation.from.equals(me.username)));
		routes.put(path + "list/active", request -> list(server, request, (relation, me) -> relation.active));
		routes.put(path + "list/block", request -> {
			User me = server.user(request.get("username"));
			List<JSONObject> blocked = new ArrayList<JSONObject>();
			for (String name : me == null ? new ArrayList<String>() : me.blocked)
				blocked.add(server.user(name).item());
			return page(request, blocked);
		});
		routes.put(path + "delete", request -> {
			Relation relation = find(server, request.get("username"), request.get("rel_code"));
			if (relation == null)
				return reply(false, "No such friend");
			server.relations.remove(relation);
			return reply(true, server.user(relation.other(request.get("username"))).fullname + " is no longer your friend");
		});
		routes.put(path + "block", request -> {
			User me = server.user(request.get("username"));
			Relation relation = find(server, request.get("username"), request.get("targetname"));
			User other = server.user(relation != null ? relation.other(request.get("username")) : request.get("targetname"));
			if (me == null || other == null || other == me)
				return reply(false, "No such user");
			boolean block = request.get("flag").equalsIgnoreCase("Y");
			if (block)
				me.blocked.add(other.username);
			else
				me.blocked.remove(other.username);
			return reply(true, other.fullname + (block ? " is blocked" : " is unblocked"));
		});
		routes.put(path + "updates", request -> {
			List<JSONObject> updates = new ArrayList<JSONObject>();
			for (Relation relation : server.relations)
				if (relation.active && relation.has(request.get("username"))) {
					User friend = server.user(relation.other(request.get("username")));
					for (JSONObject update : friend.updates) {
						JSONObject item = friend.item();
						for (String key : new String[] { "activity_id", "activity", "val", "dt", "dtts" })
							item.put(key, update.get(key));
						updates.add(item);
					}
				}
			updates.sort((a, b) -> Integer.parseInt(b.optString("activity_id")) - Integer.parseInt(a.optString("activity_id")));
			return reply(true, updates.size() + " updates").put("DATA", new JSONArray(updates));
		});
	}

	static JSONObject approve(StandInServer server, Relation relation) throws JSONException {
		User from = server.user(relation.from), to = server.user(relation.to);
		relation.active = true;
		record(server, from, "is now friends with " + to.fullname, to.username);
		record(server, to, "is now friends with " + from.fullname, from.username);
		return reply(true, "You and " + from.fullname + " are now friends");
	}

	/** The relation between two users, or null. */
	static Relation between(StandInServer server, String a, String b) {
		for (Relation relation : server.relations)
			if (relation.has(a) && relation.other(a).equals(b))
				return relation;
		return null;
	}

	/** A relation of username named by value: its rel_code or the other user's username. */
	static Relation find(StandInServer server, String username, String value) {
		for (Relation relation : server.relations)
			if (relation.has(username) && relation.code.equals(value))
				return relation;
		return between(server, username, value);
	}

	/** A user's item as me sees it: with rel_code, is_friend and is_blocked ("true"/"false"). */
	static JSONObject item(StandInServer server, User me, User user) throws JSONException {
		Relation relation = me == null ? null : between(server, me.username, user.username);
		return user.item().put("rel_code", relation == null ? "" : relation.code)
				.put("is_friend", String.valueOf(relation != null && relation.active))
				.put("is_blocked", String.valueOf(me != null && me.blocked.contains(user.username)));
	}

	/** Records an activity of the user, for friend/updates. */
	static void record(StandInServer server, User user, String activity, String val) throws JSONException {
		int id = 1;
		for (User each : server.users.values())
			id += each.updates.size();
		user.updates.add(new JSONObject().put("activity_id", String.valueOf(id)).put("activity", activity)
				.put("val", val).put("dt", StandInServer.time())
				.put("dtts", String.valueOf(System.currentTimeMillis() / 1000)));
	}

	/** The other users of the user's relations that the filter shows, as one page. */
	static JSONObject list(StandInServer server, Request request, Filter filter) throws JSONException {
		User me = server.user(request.get("username"));
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (Relation relation : server.relations)
			if (me != null && relation.has(me.username) && filter.shows(relation, me))
				items.add(item(server, me, server.user(relation.other(me.username))));
		return page(request, items);
	}

	/** The page the request asks for (page from 1, limit items each), with TOTAL. */
	static JSONObject page(Request request, List<JSONObject> items) throws JSONException {
		int limit = request.get("limit").isEmpty() ? items.size() : Integer.parseInt(request.get("limit"));
		int page = request.get("page").isEmpty() ? 1 : Integer.parseInt(request.get("page"));
		JSONArray data = new JSONArray();
		for (int i = (page - 1) * limit; i < Math.min(items.size(), page * limit); i++)
			data.put(items.get(i));
		return reply(true, items.size() + " users").put("TOTAL", String.valueOf(items.size())).put("DATA", data);
	}
}
