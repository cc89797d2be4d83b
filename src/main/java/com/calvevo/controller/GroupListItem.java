/*
 * Turns a server reply listing groups into GroupListItem objects with id, MUC id, name and
 * description. Like the other list parsers here, it first reads STATUS and TIME and rolls the two
 * server times in Constans. Only on a SUCCESS status does it walk the GROUPS array, calling
 * fromJson for each entry.
 */
package com.calvevo.controller;

import android.util.Log;

import com.calvevo.utils.Constans;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupListItem {
	private static String TAG = "GroupListItem";
	
	public String groupid;
	public String mucId;
	public String groupName;
	public String groupDesc;
	
	public static List<GroupListItem> fromJsonArrayString(String jsonArrayString) { 
		List<GroupListItem> result = new ArrayList<GroupListItem>();
		try {
			JSONObject jsonResponse = new JSONObject(jsonArrayString);
			String status = jsonResponse.getString("STATUS");
			String lastTime = jsonResponse.getString("TIME");
			// The previous current time becomes the last time, or TIME itself on the first reply;
			// this runs before the status check.
			if(Constans.currentServerTime==null){
				Constans.lastCurrentServerTime = lastTime;
			}else{
				Constans.lastCurrentServerTime = Constans.currentServerTime;
			}
			Constans.currentServerTime = lastTime;
			
			if (status.trim().equalsIgnoreCase("SUCCESS")) {
				JSONArray users = new JSONArray(jsonResponse.getString("GROUPS"));
				// An entry that is not an object throws and stops the loop, so the returned list
				// keeps only the items before it.
				for (int i=0; i < users.length(); i++) {
					GroupListItem ui = GroupListItem.fromJson(users.getJSONObject(i));
			        result.add(ui);
				}
			}else{
				Log.e(TAG, "STATUS "+ status);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}	    
	    return result;	    
	}
	
	public static GroupListItem fromJson(JSONObject jsonObject) {
		GroupListItem result = null;
		// A missing key is caught here, so the caller still adds a partly filled item to its list.
		try {
			result = new GroupListItem();
			result.groupid = jsonObject.getString("group_id");
			result.mucId = jsonObject.getString("muc_id");
			result.groupName = jsonObject.getString("group_name");
			result.groupDesc = jsonObject.getString("group_desc");
		} catch (JSONException e) {
			e.printStackTrace();
		}	    
	    return result;
	}
}
