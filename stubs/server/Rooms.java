/*
 * Part of the stand-in server: the public chat rooms under /alpha2/room, listed from content.json,
 * with their members in memory. A room takes members up to its max_member; room messages are pushed
 * as posted to the other members.
 */
package server;

import static server.Groups.route;
import static server.Groups.text;
import static server.StandInServer.reply;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import server.Groups.Refusal;
import server.StandInServer.Request;
import server.StandInServer.User;

public class Rooms {

	private final StandInServer server;
	/** The rooms by id, as listed. */
	private final Map<String, JSONObject> rooms = new LinkedHashMap<String, JSONObject>();
	/** The members of each room by room id, in join order. */
	private final Map<String, Set<String>> members = new LinkedHashMap<String, Set<String>>();

	private Rooms(StandInServer server) throws IOException, JSONException {
		this.server = server;
		JSONArray list = Catalog.content(server, "rooms");
		for (int i = 0; i < list.length(); i++) {
			rooms.put(list.getJSONObject(i).getString("id"), list.getJSONObject(i));
			members.put(list.getJSONObject(i).getString("id"), new LinkedHashSet<String>());
		}
	}

	static void register(StandInServer server) throws IOException, JSONException {
		Rooms rooms = new Rooms(server);
		String path = "/alpha2/room/";
		route(server, rooms, path + "list", request -> reply(true, rooms.rooms.size() + " rooms")
				.put("ROOMS", new JSONArray(rooms.rooms.values())));
		route(server, rooms, path + "member", rooms::members);
		route(server, rooms, path + "join", rooms::join);
		route(server, rooms, path + "leave", rooms::leave);
		route(server, rooms, path + "send_message", rooms::sendMessage);
	}

	/** The members of room_id. */
	private Set<String> room(Request request) throws Refusal {
		Set<String> room = members.get(request.get("room_id"));
		if (room == null)
			throw new Refusal("no such room");
		return room;
	}

	private Object members(Request request) throws Exception {
		JSONArray list = new JSONArray();
		for (String name : room(request)) {
			User user = server.user(name);
			if (user != null)
				list.put(new JSONObject().put("regid", text(user.regid)).put("username", user.username)
						.put("user_id", String.valueOf(user.id)).put("gender", text(user.gender))
						.put("avatar", text(user.avatar)));
		}
		return reply(true, list.length() + " members").put("ROOM_MEMBER", list);
	}

	private Object join(Request request) throws Exception {
		Set<String> room = room(request);
		JSONObject info = rooms.get(request.get("room_id"));
		if (server.user(request.get("username")) == null)
			throw new Refusal("unknown user");
		if (room.contains(request.get("username")))
			return reply(true, "you are already in " + info.getString("room_name"));
		if (room.size() >= Integer.parseInt(info.getString("max_member")))
			throw new Refusal("the room is full");
		room.add(request.get("username"));
		return reply(true, "you joined " + info.getString("room_name"));
	}

	private Object leave(Request request) throws Exception {
		if (!room(request).remove(request.get("username")))
			throw new Refusal("you are not in this room");
		return reply(true, "you left " + rooms.get(request.get("room_id")).getString("room_name"));
	}

	/** Pushes the posted room payload as it is to the other members. */
	private Object sendMessage(Request request) throws Exception {
		Set<String> room = room(request);
		if (!room.contains(request.get("username")))
			throw new Refusal("you are not in this room");
		int sent = Groups.pushToOthers(server, request, room);
		rooms.get(request.get("room_id")).put("last_activity", StandInServer.time());
		return reply(true, "sent to " + sent + " members");
	}
}
