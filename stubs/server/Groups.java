/*
 * Part of the stand-in server: chat groups under /alpha2/group, kept in memory. The creator of a group
 * is its admin; only admins edit or delete it, give or take admin rights and remove members, and an
 * admin cannot leave. Group messages are pushed as posted to the other members.
 */
package server;

import static server.StandInServer.reply;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import server.StandInServer.Request;
import server.StandInServer.User;

public class Groups {

	/** A refused request: answered with STATUS "FAILED" and this MESSAGE. */
	static class Refusal extends Exception {
		Refusal(String message) {
			super(message);
		}
	}

	/** Puts a route that runs holding the lock and answers a Refusal with its MESSAGE. */
	static void route(StandInServer server, Object lock, String path, StandInServer.Route route) {
		server.routes.put(path, request -> {
			synchronized (lock) {
				try {
					return route.answer(request);
				} catch (Refusal refusal) {
					return reply(false, refusal.getMessage());
				}
			}
		});
	}

	static class Group {
		String id, name, desc, adminOnly, created;
		int maxMember;
		User creator;
		/** Members by username, in join order: admin flag and join date. */
		final Map<String, Member> members = new LinkedHashMap<String, Member>();
	}

	static class Member {
		boolean admin;
		final String joined = StandInServer.time();
	}

	private final StandInServer server;
	private final Map<String, Group> groups = new LinkedHashMap<String, Group>();
	private int lastId;

	private Groups(StandInServer server) {
		this.server = server;
	}

	static void register(StandInServer server) {
		Groups groups = new Groups(server);
		String path = "/alpha2/group/";
		route(server, groups, path + "add", groups::add);
		route(server, groups, path + "add_member", groups::addMember);
		route(server, groups, path + "my_group", groups::myGroups);
		route(server, groups, path + "info", groups::info);
		route(server, groups, path + "send_message", groups::sendMessage);
		route(server, groups, path + "leave", groups::leave);
		route(server, groups, path + "remove_member", groups::removeMember);
		route(server, groups, path + "set_admin", groups::setAdmin);
		route(server, groups, path + "edit", groups::edit);
		route(server, groups, path + "delete", groups::delete);
	}

	/** The group of group_id when username is a member of it (an admin if asked). */
	private Group group(Request request, boolean admin) throws Refusal {
		Group group = groups.get(request.get("group_id"));
		if (group == null)
			throw new Refusal("no such group");
		Member member = group.members.get(request.get("username"));
		if (member == null)
			throw new Refusal("you are not a member of this group");
		if (admin && !member.admin)
			throw new Refusal("only a group admin can do this");
		return group;
	}

	/** The member named by targetname, not the user himself. */
	private Member target(Group group, Request request) throws Refusal {
		Member member = group.members.get(request.get("targetname"));
		if (member == null)
			throw new Refusal(request.get("targetname") + " is not a member of this group");
		if (request.get("targetname").equals(request.get("username")))
			throw new Refusal("you cannot do this to yourself");
		return member;
	}

	/** Name, description, size and admin_only from the request. */
	private void describe(Group group, Request request) throws Refusal {
		if (request.get("group_name").trim().isEmpty())
			throw new Refusal("the group needs a name");
		int maxMember;
		try {
			maxMember = request.get("max_member").isEmpty() ? 30 : Integer.parseInt(request.get("max_member"));
		} catch (NumberFormatException e) {
			throw new Refusal("max_member must be a number");
		}
		if (maxMember < Math.max(1, group.members.size()))
			throw new Refusal("the group has more members than max_member");
		group.name = request.get("group_name");
		group.desc = request.get("group_desc");
		group.maxMember = maxMember;
		group.adminOnly = request.get("admin_only").equals("N") ? "N" : "Y";
	}

	private Object add(Request request) throws Exception {
		User user = server.user(request.get("username"));
		if (user == null)
			throw new Refusal("unknown user");
		Group group = new Group();
		describe(group, request);
		group.id = String.valueOf(++lastId);
		group.creator = user;
		group.created = StandInServer.time();
		group.members.put(user.username, new Member());
		group.members.get(user.username).admin = true;
		groups.put(group.id, group);
		return reply(true, "group " + group.name + " created").put("GROUP_ID", group.id).put("ADMIN_USERNAME", user.username);
	}

	/** Adds targetname (by an admin, or any member when the group is not admin_only) and invites him by push. */
	private Object addMember(Request request) throws Exception {
		Group group = groups.get(request.get("group_id"));
		group = group(request, group != null && group.adminOnly.equals("Y"));
		User target = server.user(request.get("targetname"));
		if (target == null)
			throw new Refusal("unknown user " + request.get("targetname"));
		if (group.members.containsKey(target.username))
			throw new Refusal(target.username + " is already a member of " + group.name);
		if (group.members.size() >= group.maxMember)
			throw new Refusal("the group is full");
		group.members.put(target.username, new Member());
		String inviter = request.get("username");
		server.push(target.regid, new JSONObject().put("type", "notif").put("content", new JSONObject()
				.put("type", "group_invite").put("group_id", group.id).put("group_name", group.name)
				.put("msg", inviter + " added you to the group " + group.name).put("username", inviter)));
		return reply(true, target.username + " added to " + group.name);
	}

	private Object myGroups(Request request) throws JSONException {
		JSONArray list = new JSONArray();
		for (Group group : groups.values())
			if (group.members.containsKey(request.get("username")))
				list.put(new JSONObject().put("group_id", group.id).put("muc_id", "group" + group.id)
						.put("group_name", group.name).put("group_desc", group.desc));
		return reply(true, list.length() + " groups").put("GROUPS", list);
	}

	private Object info(Request request) throws Exception {
		Group group = group(request, false);
		JSONArray members = new JSONArray();
		for (Map.Entry<String, Member> entry : group.members.entrySet()) {
			User user = server.user(entry.getKey());
			if (user != null)
				members.put(new JSONObject().put("username", user.username).put("user_id", String.valueOf(user.id))
						.put("regid", text(user.regid)).put("admin", String.valueOf(entry.getValue().admin))
						.put("join_date", entry.getValue().joined).put("avatar", text(user.avatar)));
		}
		JSONObject info = new JSONObject().put("muc_id", "group" + group.id).put("group_id", group.id)
				.put("group_name", group.name).put("group_desc", group.desc)
				.put("max_member", String.valueOf(group.maxMember)).put("created", group.created)
				.put("admin_only", group.adminOnly).put("created_by", group.creator.username)
				.put("created_by_id", String.valueOf(group.creator.id));
		return reply(true, group.name).put("GROUP_MEMBER", members).put("GROUP_INFO", info);
	}

	/** Pushes the posted group payload as it is to every other member. */
	private Object sendMessage(Request request) throws Exception {
		Group group = group(request, false);
		int sent = pushToOthers(server, request, group.members.keySet());
		return reply(true, "sent to " + sent + " members");
	}

	private Object leave(Request request) throws Exception {
		Group group = group(request, false);
		if (group.members.get(request.get("username")).admin)
			throw new Refusal("a group admin cannot leave the group");
		group.members.remove(request.get("username"));
		return reply(true, "you left " + group.name);
	}

	private Object removeMember(Request request) throws Exception {
		Group group = group(request, true);
		target(group, request);
		group.members.remove(request.get("targetname"));
		return reply(true, request.get("targetname") + " removed from " + group.name);
	}

	/** flag "Y" gives targetname admin rights, "N" takes them. */
	private Object setAdmin(Request request) throws Exception {
		Group group = group(request, true);
		Member member = target(group, request);
		if (!request.get("flag").equals("Y") && !request.get("flag").equals("N"))
			throw new Refusal("flag must be Y or N");
		member.admin = request.get("flag").equals("Y");
		return reply(true, request.get("targetname") + (member.admin ? " is now an admin" : " is no longer an admin"));
	}

	private Object edit(Request request) throws Exception {
		Group group = group(request, true);
		describe(group, request);
		return reply(true, "group " + group.name + " saved");
	}

	private Object delete(Request request) throws Exception {
		Group group = group(request, true);
		groups.remove(group.id);
		return reply(true, "group " + group.name + " deleted");
	}

	/** Pushes the posted payload as it is to each member but the sender with a device; answers how many. */
	static int pushToOthers(StandInServer server, Request request, Collection<String> members) throws Refusal {
		JSONObject payload;
		try {
			payload = new JSONObject(request.get("message"));
		} catch (JSONException e) {
			throw new Refusal("the message is not a JSON payload");
		}
		int sent = 0;
		for (String name : new ArrayList<String>(members)) {
			User user = server.user(name);
			if (!name.equals(request.get("username")) && user != null && !text(user.regid).isEmpty()) {
				server.push(user.regid, payload);
				sent++;
			}
		}
		return sent;
	}

	/** "" for a missing value, which org.json would drop. */
	static String text(String value) {
		return value == null ? "" : value;
	}
}
