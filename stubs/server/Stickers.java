/*
 * Part of the stand-in server: the sticker store under /alpha2/sticker (packages from content.json)
 * and the payment tickets under /alpha2/transaction. Billing is a stand-in: a ticket stays unpaid
 * until a test calls pay(ticketId) on this object (the server's stickers field); only then does the
 * buyer get the trxnotif push and may use the package. No request can mark a ticket paid.
 */
package server;

import static server.Groups.route;
import static server.StandInServer.reply;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import server.Groups.Refusal;
import server.StandInServer.Request;
import server.StandInServer.User;

public class Stickers {

	static class Ticket {
		String id, username, amount, serial;
		final List<String> packages = new ArrayList<String>();
		boolean paid;
	}

	private final StandInServer server;
	/** The packages by id, as content.json lists them. */
	private final Map<String, JSONObject> packages = new LinkedHashMap<String, JSONObject>();
	private final Map<String, Ticket> tickets = new LinkedHashMap<String, Ticket>();
	/** The packages each user has paid for, by username. */
	private final Map<String, Set<String>> bought = new HashMap<String, Set<String>>();

	private Stickers(StandInServer server) throws IOException, JSONException {
		this.server = server;
		JSONArray list = Catalog.content(server, "stickers");
		for (int i = 0; i < list.length(); i++)
			packages.put(list.getJSONObject(i).getString("package_id"), list.getJSONObject(i));
	}

	static void register(StandInServer server) throws IOException, JSONException {
		Stickers stickers = new Stickers(server);
		server.stickers = stickers;
		route(server, stickers, "/alpha2/sticker/packages", stickers::packages);
		route(server, stickers, "/alpha2/sticker/package_detail", stickers::detail);
		route(server, stickers, "/alpha2/transaction/generate_ticket", stickers::generateTicket);
		route(server, stickers, "/alpha2/transaction/check_ticket", stickers::checkTicket);
	}

	/** Marks a ticket paid: its packages become usable by the buyer, who gets a trxnotif push for each. */
	public synchronized boolean pay(String ticketId) throws JSONException {
		Ticket ticket = tickets.get(ticketId);
		if (ticket == null || ticket.paid)
			return false;
		ticket.paid = true;
		if (!bought.containsKey(ticket.username))
			bought.put(ticket.username, new HashSet<String>());
		User buyer = server.user(ticket.username);
		for (String id : ticket.packages) {
			bought.get(ticket.username).add(id);
			if (buyer != null)
				server.push(buyer.regid, new JSONObject().put("type", "trxnotif")
						.put("msg", "Payment received for " + packages.get(id).getString("package_name"))
						.put("ticket_id", ticket.id).put("item_type", "STICKER").put("item_id", id));
		}
		return true;
	}

	/** "true" when the package is free or the user paid for it. */
	private String allowUse(String username, JSONObject pack) throws JSONException {
		Set<String> paid = bought.get(username);
		return String.valueOf(Long.parseLong(pack.getString("package_price")) == 0
				|| paid != null && paid.contains(pack.getString("package_id")));
	}

	/** The packages of one type: "ikonia", else stickers. */
	private Object packages(Request request) throws JSONException {
		String type = request.get("type").equals("ikonia") ? "ikonia" : "sticker";
		JSONArray list = new JSONArray();
		for (JSONObject pack : packages.values())
			if (pack.getString("type").equals(type))
				list.put(new JSONObject().put("package_id", pack.getString("package_id"))
						.put("package_name", pack.getString("package_name"))
						.put("package_price", pack.getString("package_price"))
						.put("package_thumbnail", pack.getString("package_thumbnail"))
						.put("allow_use", allowUse(request.get("username"), pack)));
		return reply(true, list.length() + " packages").put("DATA", list);
	}

	private Object detail(Request request) throws Exception {
		JSONObject pack = packages.get(request.get("package_id"));
		if (pack == null)
			throw new Refusal("no such package");
		return reply(true, pack.getString("package_name")).put("PACKAGE_ID", pack.getString("package_id"))
				.put("PACKAGE_NAME", pack.getString("package_name")).put("PACKAGE_PRICE", pack.getString("package_price"))
				.put("PACKAGE_DESC", pack.getString("package_desc"))
				.put("PACKAGE_THUMBNAIL", pack.getString("package_thumbnail")).put("STICKERS", pack.getJSONArray("stickers"))
				.put("ALLOW_USE", allowUse(request.get("username"), pack));
	}

	private static long amount(String text) throws Refusal {
		try {
			return Long.parseLong(text);
		} catch (NumberFormatException e) {
			throw new Refusal("invalid amount " + text);
		}
	}

	/** A ticket for items [{"type":"STICKER","id","amount"}], each at its package's price, together amount. */
	private Object generateTicket(Request request) throws Exception {
		if (server.user(request.get("username")) == null)
			throw new Refusal("unknown user");
		Ticket ticket = new Ticket();
		JSONArray items;
		try {
			items = new JSONArray(request.get("items"));
		} catch (JSONException e) {
			throw new Refusal("invalid items");
		}
		long total = 0;
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			JSONObject pack = packages.get(item.optString("id"));
			if (!item.optString("type").equals("STICKER") || pack == null)
				throw new Refusal("unknown item " + item.optString("type") + " " + item.optString("id"));
			if (amount(item.optString("amount")) != amount(pack.getString("package_price")))
				throw new Refusal("the price of " + pack.getString("package_name") + " is " + pack.getString("package_price"));
			total += amount(item.optString("amount"));
			ticket.packages.add(pack.getString("package_id"));
		}
		if (items.length() == 0 || total != amount(request.get("amount")))
			throw new Refusal("the amount does not match the items");
		ticket.id = String.valueOf(tickets.size() + 1);
		ticket.username = request.get("username");
		ticket.amount = String.valueOf(total);
		ticket.serial = UUID.randomUUID().toString().replace("-", "").substring(0, 16).toUpperCase();
		tickets.put(ticket.id, ticket);
		return reply(true, "ticket " + ticket.id + " waits for payment").put("TICKET_ID", ticket.id)
				.put("AMOUNT", ticket.amount).put("SERIAL_ID", ticket.serial);
	}

	/** Whether the user's ticket is paid: PAID "true" or "false". */
	private Object checkTicket(Request request) throws Exception {
		Ticket ticket = tickets.get(request.get("ticket_id"));
		if (ticket == null || !ticket.username.equals(request.get("username")))
			throw new Refusal("no such ticket");
		return reply(true, ticket.paid ? "ticket " + ticket.id + " is paid" : "ticket " + ticket.id + " is not paid yet")
				.put("PAID", String.valueOf(ticket.paid));
	}
}
