/*
 * Parses a server reply with one group's details into a GroupInfoItem. fromJsonArrayString reads
 * STATUS and TIME and rolls the server times held in Constans. On SUCCESS it parses GROUP_INFO as
 * an object and passes it to fromJson, which copies nine string fields. The list it returns holds
 * at most one item and is empty on any other status or on a parse error.
 */
package com.calvevo.controller;

import android.util.Log;

import com.calvevo.utils.Constans;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupInfoItem {
	private static String TAG = "GroupMemberItem";
	public String mucId;
	public String groupId;
	public String groupName;
	public String groupDesc;
	public String maxMember;
	public String created;
	public String adminOnly;
	public String createdBy;
	public String createdById;
	
	public static List<GroupInfoItem> fromJsonArrayString(String jsonArrayString) { 
		List<GroupInfoItem> result = new ArrayList<GroupInfoItem>();
		try {
			JSONObject jsonResponse = new JSONObject(jsonArrayString);
			String status = jsonResponse.getString("STATUS");
			String lastTime = jsonResponse.getString("TIME");
			// The times roll even when STATUS is not SUCCESS. On the first reply both fields take
			// TIME; after that the old current time moves down, so replies with TIME t1 then t2
			// leave last = t1 and current = t2.
			if(Constans.currentServerTime==null){
				Constans.lastCurrentServerTime = lastTime;
			}else{
				Constans.lastCurrentServerTime = Constans.currentServerTime;
			}
			Constans.currentServerTime = lastTime;
			
			if (status.trim().equalsIgnoreCase("SUCCESS")) {
				// GROUP_INFO is read as a string and parsed again, so it works both as a nested
				// object and as a JSON text string.
				JSONObject jObjc = new JSONObject(jsonResponse.getString("GROUP_INFO"));
				GroupInfoItem ui = fromJson(jObjc);
				result.add(ui);
			}else{
				Log.e(TAG, "STATUS "+ status);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}	    
	    return result;	    
	}
	
	public static GroupInfoItem fromJson(JSONObject jsonObject) {
		GroupInfoItem result = null;
		// A missing key leaves a non-null result with the fields before it set and the rest null.
		try {
			result = new GroupInfoItem();
			result.mucId = jsonObject.getString("muc_id");
			result.groupId = jsonObject.getString("group_id");
			result.groupName = jsonObject.getString("group_name");
			result.groupDesc = jsonObject.getString("group_desc");
			result.maxMember = jsonObject.getString("max_member");
			result.created = jsonObject.getString("created");
			result.adminOnly = jsonObject.getString("admin_only");
			result.createdBy = jsonObject.getString("created_by");
			result.createdById = jsonObject.getString("created_by_id");
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage());
			e.printStackTrace();
		}	    
	    return result;
	}
}
