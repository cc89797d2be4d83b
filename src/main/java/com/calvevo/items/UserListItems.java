/*
 * Parses a status-wrapped user list into UserListItems that hold the registration id, user name,
 * avatar and status strings. fromJsonArrayString reads the DATA array only when STATUS reports
 * success, then calls fromJson for each element. JSON errors are printed and swallowed.
 */
package com.calvevo.items;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserListItems {
	public String regId;
	public String userName;
	public String userThumb;
	public String userStatus;
	public static List<UserListItems> fromJsonArrayString(
			String jsonArrayString) {
		List<UserListItems> result = new ArrayList<UserListItems>();

		try {
			JSONObject users = new JSONObject(jsonArrayString);
			String status = users.getString("STATUS");
			// The check trims and ignores case, so " success " or "Success" passes. Any other
			// STATUS returns an empty list.
			if (status.trim().equalsIgnoreCase("SUCCESS")) {
				JSONArray userss = new JSONArray(users.getString("DATA"));
				for (int i = 0; i < userss.length(); i++) {
					UserListItems ui = fromJson(userss.getJSONObject(i));
					result.add(ui);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	public static UserListItems fromJson(JSONObject jsonObject) {
		UserListItems result = null;

		try {
			result = new UserListItems();
			// The keys here are lowercase, unlike the uppercase keys read by the other parsers.
			result.userName = jsonObject.getString("username");
			result.regId = jsonObject.getString("regid");
			result.userThumb = jsonObject.getString("avatar");
			result.userStatus = jsonObject.getString("status");
		} catch (JSONException e) {

			e.printStackTrace();
		}
		return result;
	}
}
