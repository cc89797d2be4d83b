/*
 * Extracts the comments of one photo from a server reply as UserPhotoCommentItem objects.
 * fromJsonArrayString checks STATUS and moves the Constans server times from TIME. It then goes
 * one level deeper than the sibling parsers: it reads PHOTO as an object and takes its comments
 * array. fromJson copies five string fields, including the comment text and dt, from each element.
 */
package com.calvevo.controller;

import android.util.Log;

import com.calvevo.utils.Constans;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserPhotoCommentItem {
	public String comment;
	public String userId;
	public String commentId;
	public String userName;
	public String dt;

	private static String TAG = "UserPhotoCommentItem";

	public static List<UserPhotoCommentItem> fromJsonArrayString(
			String jsonArrayString) {
		List<UserPhotoCommentItem> result = new ArrayList<UserPhotoCommentItem>();

		try {
			JSONObject jsonResponse = new JSONObject(jsonArrayString);
			String status = jsonResponse.getString("STATUS");
			String lastTime = jsonResponse.getString("TIME");
			// When the current time is still null, both times take this reply's TIME. Otherwise
			// the earlier current time becomes last. The update comes before the status test, so
			// error replies move the times too.
			if(Constans.currentServerTime == null){
				Constans.lastCurrentServerTime = lastTime;
			}else{
				Constans.lastCurrentServerTime = Constans.currentServerTime;
			}	
			Constans.currentServerTime = lastTime;
			if (status.trim().equalsIgnoreCase("SUCCESS")) {
				// PHOTO is read as text and parsed as an object. Its comments value is then read
				// as text and parsed as an array. A missing key at either level lands in the
				// catch.
				String photoCommentList = new JSONObject(
						jsonResponse.getString("PHOTO"))
						.getString("comments");
				JSONArray photoCommentArray = new JSONArray(photoCommentList);
				for (int i = 0; i < photoCommentArray.length(); i++) {
					UserPhotoCommentItem ui = UserPhotoCommentItem
							.fromJson(photoCommentArray.getJSONObject(i));
					result.add(ui);
				}
			} else {
				Log.e(TAG, "STATUS " + status);
			}
		} catch (JSONException e) {
			// Only the stack trace is printed. The caller gets the comments parsed before the
			// failure, or an empty list.
			e.printStackTrace();
		}

		return result;
	}

	public static UserPhotoCommentItem fromJson(JSONObject jsonObject) {
		UserPhotoCommentItem result = null;

		try {
			// Allocating before the reads means a missing key returns a partly filled comment
			// rather than null.
			result = new UserPhotoCommentItem();
			result.commentId = jsonObject.getString("comment_id");
			result.userId = jsonObject.getString("user_id");
			result.comment = jsonObject.getString("comment");
			result.dt = jsonObject.getString("dt");
			result.userName = jsonObject.getString("username");
		} catch (JSONException e) {
			Log.e(TAG, "JSONException[fromJson]:" + e.getMessage());
			e.printStackTrace();
		}

		return result;
	}

}
