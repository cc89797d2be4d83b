/*
 * Builds a fixed side menu of fourteen labels from id, each drawn as a row with an icon and
 * right-hand text. The "Your Connections" entry at position 4 uses a divider layout instead.
 * Counts for friend requests, own requests, blocked friends and visitors are parsed from JSON
 * strings given to the constructor. Those strings are kept in static fields, so every DataAdapter
 * instance reads the latest non-null data any instance received. An admin flag, read at
 * construction, decides whether the last entry is shown.
 */
package com.calvevo.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvevo.utils.Constans;
import com.lordetor.smiles.MainActivity;
import com.lordetor.smiles.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataAdapter extends BaseAdapter {
	private String isAdmin = "";
	/**
	 * getView's switch picks icons and counts by position, so inserting or moving a label shifts
	 * every case after it. The leading spaces are part of the divider label and must match the
	 * string compared in getView.
	 */
	private String[] id = {"Add Friend/ Group", "Friend Request", "My Request",
			"Blocked friends", "     Your Connections", "Friends Update", "My Friends",
			"Visitors", "Notification", "Rooms", "Broadcast", "Setting", "Invite", "Broadcast 2 All" };

	private LayoutInflater mInflater;
	/**
	 * Static, so the values outlive the adapter and are shared by all instances.
	 */
	public static String _requestData;
	public static String _myRequestData;
	public static String _visitorsData;
	public static String _groupList;
	public static String _friendsBlockList;
	Context mContext;
	Activity mActivity;
	static class ViewHolder {
		TextView txtId;
		TextView txtComplement;
		ImageView iconLeft;
	}

	public DataAdapter(Activity act, Context c, String requestData,
			String myRequestData, String visitsData, String groupList, String friendblockList) {
		mActivity = act;
		mContext = c;
		mInflater = LayoutInflater.from(c);
		// Read once here, so a later change shows only in adapters built afterwards; the ""
		// default is not "Y", so the last entry is hidden.
		isAdmin = MainActivity.mSettings.getString(Constans.USER_IS_ADMIN, ""); 
		// A null argument keeps the previously stored data
		if (requestData != null) {
			_requestData = requestData;
		}

		if (myRequestData != null) {
			_myRequestData = myRequestData;
		}
		
		if (visitsData != null) {
			_visitorsData = visitsData;
		}
		
		if (groupList != null) {
			_groupList = groupList;
		}
		
		if (friendblockList != null) {
			_friendsBlockList = friendblockList;
		}		
	}

	@Override
	public int getCount() {
		return id.length;

	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View v;
		boolean islist = true;

		// Both branches build a fresh row instead of reusing convertView. A recycled divider row
		// is therefore never shown where a list row is needed, or the other way round.
		if (convertView == null) {
			holder = new ViewHolder();
			// Divider rows have no complement or icon views, so those holder fields stay null and
			// islist is cleared to keep the switch below from touching them.
			if (id[position].equals("     Your Connections") || id[position].equals("Other Chat")) {
				v = mInflater.inflate(R.layout.menu_leftdevider, parent, false);
				islist = false;
			} else {
				v = mInflater.inflate(R.layout.menu_leftlist, parent, false);
				holder.txtComplement = (TextView) v.findViewById(R.id.txtComplement);
				holder.txtComplement.setPadding(0, 0, 10, 0);
				holder.iconLeft = (ImageView) v.findViewById(R.id.stickerThumbImageView);
			}
			holder.txtId = (TextView) v.findViewById(R.id.txtId);
			holder.txtId.setPadding(10, 10, 10, 10);
			
		} else {
			holder = new ViewHolder();
			if (id[position].equals("     Your Connections") || id[position].equals("Other Chat")) {
				v = mInflater.inflate(R.layout.menu_leftdevider, parent, false);
				islist = false;
			} else {
				v = mInflater.inflate(R.layout.menu_leftlist, parent, false);
				holder.txtComplement = (TextView) v.findViewById(R.id.txtComplement);
				holder.txtComplement.setPadding(0, 0, 10, 0);
				holder.iconLeft = (ImageView) v.findViewById(R.id.stickerThumbImageView);
			}
			holder.txtId = (TextView) v.findViewById(R.id.txtId);
			holder.txtId.setPadding(10, 10, 10, 10);
		}

		holder.txtId.setText(id[position]);
		if (islist) {
			// Position 4 is the divider and never reaches this switch; position 0 sets only an
			// icon and leaves the layout's own complement text.
			switch (position) {
			case 0:
				holder.iconLeft.setImageResource(R.drawable.left_contact);
				break;
			case 1:
				// For example, request data {"STATUS":"SUCCESS","TOTAL":"3"} shows "3".
				holder.txtComplement.setText(getRequestCount());
				holder.iconLeft.setImageResource(R.drawable.left_request);
				break;
			case 2:
				holder.txtComplement.setText(getMyRequestCount());
				holder.iconLeft.setImageResource(R.drawable.left_request);
				break;
			case 3:
				holder.txtComplement.setText(getFriendsBlockCount());
				holder.iconLeft.setImageResource(R.drawable.left_contact);
				break;
			case 5:
				holder.txtComplement.setText(">");
				holder.iconLeft.setImageResource(R.drawable.left_mychat);
				break;
			case 6:
				holder.txtComplement.setText(">");
				holder.iconLeft.setImageResource(R.drawable.left_chatartist);
				break;
			case 7:
				holder.txtComplement.setText(getVisitorCount());
				holder.iconLeft.setImageResource(R.drawable.left_visitor);
				break;
			case 8:
				holder.txtComplement.setText("0");
				holder.iconLeft.setImageResource(R.drawable.left_notification);
				break;
			case 9:
				holder.txtComplement.setText(">");
				holder.iconLeft.setImageResource(R.drawable.left_joinroom);
				break;
			case 10:
				holder.iconLeft.setImageResource(R.drawable.broadcast);
				holder.txtComplement.setText(">");
				break;
			case 11:
				holder.iconLeft.setImageResource(R.drawable.ic_menu_manage);
				holder.txtComplement.setText(">");
				break;
			case 12:
				holder.iconLeft.setImageResource(R.drawable.left_message);
				holder.txtComplement.setText(">");
				break;
			case 13:
				// Hides the row's leftMenuManager container unless the admin flag equals "Y"
				// ignoring case, so "y" also counts.
				if(!isAdmin.equalsIgnoreCase("Y")) {
					((LinearLayout) v.findViewById(R.id.leftMenuManager)).setVisibility(View.GONE);
				}
				holder.iconLeft.setImageResource(R.drawable.left_message);
				holder.txtComplement.setText(">");
				
				break;
			default:
				break;
			}
		} 


		return v;
	}

	/**
	 * Returns TOTAL when STATUS, trimmed and compared without case, is "SUCCESS". Null, blank,
	 * another status, malformed JSON or a missing key all leave "0"; for example
	 * {"STATUS":"FAILED","TOTAL":"5"} gives "0".
	 */
	private String getRequestCount() {
		String total = "0";
		if (_requestData != null && !_requestData.trim().equals("")) {
			try {
				JSONObject jsonResponse = new JSONObject(_requestData);
				String status = jsonResponse.getString("STATUS");
				if (status.trim().equalsIgnoreCase("SUCCESS")) {
						// getString also turns a numeric TOTAL into text, so {"TOTAL":3} gives
						// "3".
						total = jsonResponse.getString("TOTAL");
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return total;
	}

	/**
	 * Same rule as getRequestCount, applied to the own-request data shown at position 2.
	 */
	private String getMyRequestCount() {
		String total = "0";
		if (_myRequestData != null && !_myRequestData.trim().equals("")) {
			try {
				JSONObject jsonResponse = new JSONObject(_myRequestData);
				String status = jsonResponse.getString("STATUS");

				if (status.trim().equalsIgnoreCase("SUCCESS")) {
					total = String.valueOf(jsonResponse.getString("TOTAL"));
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return total;
	}
	
	/**
	 * Counts array entries instead of reading a total: DATA holds a JSON array as text, so DATA
	 * "[{},{}]" gives "2", and a DATA of the text "null" leaves "0".
	 */
	private String getVisitorCount() {
		String total = "0";
		if (_visitorsData != null && !_visitorsData.trim().equals("")) {
			try {
				JSONObject jsonResponse = new JSONObject(_visitorsData);
				String status = jsonResponse.getString("STATUS");
				if (status.trim().equalsIgnoreCase("SUCCESS")) {
					String datas = jsonResponse.getString("DATA");
					if (!datas.equals("null") && datas != null) {
						// A DATA value that is not a valid array throws JSONException, which is
						// caught below and leaves "0".
						JSONArray data = new JSONArray(datas);
							total = String.valueOf(data.length());
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return total;
	}
	
	/**
	 * Same pattern as getVisitorCount, counting the entries of the GROUPS array.
	 */
	private String getGroupCount() {
		String total = "0";
		if (_groupList != null && !_groupList.trim().equals("")) {
			try {
				JSONObject jsonResponse = new JSONObject(_groupList);
				String status = jsonResponse.getString("STATUS");
				if (status.trim().equalsIgnoreCase("SUCCESS")) {
					JSONArray data = new JSONArray(jsonResponse.getString("GROUPS"));
					total = String.valueOf(data.length());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return total;
	}
	
	/**
	 * Reads TOTAL from the block list under the same STATUS rule as getRequestCount; shown at
	 * position 3.
	 */
	private String getFriendsBlockCount() {
		String total = "0";
		if (_friendsBlockList != null && !_friendsBlockList.trim().equals("")) {			
			try {
				JSONObject jsonResponse = new JSONObject(_friendsBlockList);
				String status = jsonResponse.getString("STATUS");
				if (status.trim().equalsIgnoreCase("SUCCESS")) {
					total = String.valueOf(jsonResponse.getString("TOTAL"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return total;
	}		
}
