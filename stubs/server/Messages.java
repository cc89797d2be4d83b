/*
 * Part of the stand-in server (see StandInServer): private messages and their delivered/read flags,
 * typing, broadcasts, invitations and the files sent in chats.
 */
package server;

import static server.StandInServer.reply;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import server.StandInServer.Route;
import server.StandInServer.User;

class Messages {

	static void register(StandInServer server) {
		String path = "/alpha2/user/";
		Map<String, Route> routes = server.routes;
		// Each private message by its id: id, from, to, d_flag, r_flag.
		Map<String, JSONObject> messages = new HashMap<String, JSONObject>();

		routes.put(path + "send_message2", request -> {
			User sender = server.user(request.get("sendername")), target = server.user(request.get("targetname"));
			if (sender == null || target == null)
				return reply(false, "No such user");
			String id = send(server, messages, sender, target, request.get("message"));
			return reply(true, "Message sent").put("MESSAGE_ID", id);
		});
		routes.put(path + "send_typing", request -> {
			User target = server.user(request.get("targetname"));
			if (target == null)
				return reply(false, "No such user");
			server.push(target.regid, new JSONObject().put("type", "typing").put("content", new JSONObject()
					.put("username", request.get("username")).put("targetname", target.username)));
			return reply(true, "");
		});
		for (String flag : new String[] { "d", "r" })
			routes.put(path + "set_" + flag, request -> {
				int count = 0;
				for (String id : request.get("message_ids").split(","))
					if (messages.containsKey(id.trim())) {
						messages.get(id.trim()).put(flag + "_flag", "Y");
						count++;
					}
				return reply(count > 0, count + " messages marked");
			});
		routes.put(path + "check_message", request -> {
			JSONArray found = new JSONArray();
			for (String id : request.get("message_ids").split(","))
				if (messages.containsKey(id.trim())) {
					JSONObject message = messages.get(id.trim());
					found.put(new JSONObject().put("id", message.get("id")).put("d_flag", message.get("d_flag"))
							.put("r_flag", message.get("r_flag")));
				}
			return reply(found.length() > 0, found.length() + " messages").put("MESSAGES", found);
		});
		routes.put(path + "send_broadcast", request -> {
			User sender = server.user(request.get("username"));
			if (sender == null)
				return reply(false, "No such user");
			int count = 0;
			for (Friends.Relation relation : server.relations)
				if (relation.active && relation.has(sender.username)) {
					send(server, messages, sender, server.user(relation.other(sender.username)), request.get("message"));
					count++;
				}
			return reply(true, "Sent to " + count + " friends");
		});
		routes.put(path + "admin_broadcast", request -> {
			User sender = server.user(request.get("username"));
			if (sender == null || !sender.admin.equals("Y"))
				return reply(false, "Only an admin can send to everyone");
			JSONObject payload = new JSONObject(request.get("message"));
			int count = 0;
			for (User user : server.users.values())
				if (!user.regid.isEmpty()) {
					server.push(user.regid, payload);
					count++;
				}
			return reply(true, "Sent to " + count + " users");
		});
		routes.put(path + "invite", request -> {
			User sender = server.user(request.get("username"));
			if (sender == null || request.get("email").isEmpty())
				return reply(false, "No such user or no mail address");
			sender.invites.add(request.get("email"));
			return reply(true, "Invitation sent to " + request.get("email"));
		});
		routes.put("/alpha2/file/send", request -> {
			if (server.user(request.get("username")) == null || !request.files.containsKey("file"))
				return reply(false, "No user or no file");
			String url = server.keep(request.get("file"), request.files.get("file"));
			return reply(true, "File sent").put("FILE_URL", url).put("THUMB_URL", url);
		});
	}

	/** Stores a private message under a new id and pushes the posted JSON, with content.msg_id, to the target. */
	static String send(StandInServer server, Map<String, JSONObject> messages, User sender, User target, String message)
			throws JSONException {
		JSONObject payload = new JSONObject(message), content = new JSONObject(payload.getString("content"));
		String id = String.valueOf(messages.size() + 1);
		messages.put(id, new JSONObject().put("id", id).put("from", sender.username).put("to", target.username)
				.put("d_flag", "N").put("r_flag", "N"));
		server.push(target.regid, payload.put("content", content.put("msg_id", id)));
		return id;
	}
}
