/*
 * Lists admin notifications read from ChatDatabaseHandler and, on a tap, shows the chosen one's
 * content as HTML in a WebView dialog. onCreate fills notifList before building the adapter, and
 * the adapter reads that shared list directly for its count, items, ids and row text.
 */
package com.calvevo.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvevo.controller.Admin;
import com.calvevo.model.ChatDatabaseHandler;
import com.lordetor.smiles.R;

import java.util.List;

public class AdminNotification extends Activity {
	String TAG = getClass().getSimpleName();
	
	ChatDatabaseHandler db;
	List<Admin> notifList;
	
	LayoutInflater mInfalter;
	AdminNotificationAdapter adminNotAdapter;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mInfalter = LayoutInflater.from(this);
		
		db = new ChatDatabaseHandler(this);
		
		setContentView(R.layout.general_listview);
		
		ListView listView = (ListView)findViewById(R.id.listView1);
		
		// Must run before the adapter is attached, because getCount calls notifList.size() and
		// needs the list to be loaded.
		getAdminNotification();
		
		adminNotAdapter = new AdminNotificationAdapter();
		
		listView.setAdapter(adminNotAdapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
				WebView browser = new WebView(AdminNotification.this);
				
				// arg2 is the tapped position, which indexes notifList directly because the
				// adapter maps each position to the same list index.
				String content = notifList.get(arg2).getContent();
				Log.i(TAG, "content:"+content);
				Dialog dialog = new Dialog(AdminNotification.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setCancelable(true);
				dialog.setContentView(browser);
				dialog.show();
				// The stored content is wrapped in a bare html and body pair, so it may be an HTML
				// fragment.
				browser.loadData("<html><body>"+content+"</body></html>", "text/html", "UTF-8");
			}
		});
		
	}
	
	
	private void getAdminNotification(){
		
		notifList = db.getAdminContent();
		
		// An empty list still gets an adapter and shows no rows; this toast is the only sign that
		// nothing is stored.
		if(notifList.size()==0)
			Toast.makeText(this, getString(R.string.no_admin_notification), Toast.LENGTH_LONG).show();
		
	}

	private class AdminNotificationAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return notifList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return notifList.get(arg0);
		}

		@Override
		public long getItemId(int position) {
			
			// Returns the notification's own id, not its position.
			return notifList.get(position).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = new ViewHolder();
			
			// Each call inflates a fresh row rather than reusing convertView; the room row layout
			// is borrowed, with its description field showing the date and its thumbnail hidden.
			convertView = mInfalter.inflate(R.layout.room_list_row, parent, false);
			
			viewHolder.title = (TextView) convertView.findViewById(R.id.roomName);
			viewHolder.date = (TextView) convertView.findViewById(R.id.roomDesc);
			viewHolder.thumb = (ImageView) convertView.findViewById(R.id.roomThumbnail);
			
			viewHolder.thumb.setVisibility(ImageView.GONE);
			
			viewHolder.title.setText(notifList.get(position).getTitle());
			viewHolder.date.setText(notifList.get(position).getDate());
			
			return convertView;
		}
	}
	
	 static class ViewHolder {
	        TextView title;
	        TextView date;
	        ImageView thumb;
	    }
}
