/*
 * Lists the senders of stored chats of one type for the current user. The constructor reads the
 * chats once from ChatDatabaseHandler, keyed by MainActivity.name and chatType, and keeps that
 * list for the adapter's life. getCount and getView read only this snapshot, so chats stored later
 * appear only in a newly built adapter. Each row shows the chat's from value with the thumbnail
 * hidden.
 */
package com.calvevo.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvevo.controller.Chat;
import com.calvevo.model.ChatDatabaseHandler;
import com.dheina.lazylist.ImageLoader;
import com.lordetor.smiles.MainActivity;
import com.lordetor.smiles.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupChatDataAdapter extends BaseAdapter{
	
	private LayoutInflater mInflater;
	Context mContext;
	Activity mActivity;
	private String currentJid;
	
	private ImageLoader imageLoader;
	private ChatDatabaseHandler db;
	List<Chat> chatList;
	
	static class ViewHolder {
		TextView txtUserName;
		TextView txtUserStatus;
		ImageView userThumb;
		ImageView userPresence;
		
	}

	public GroupChatDataAdapter(Activity act, Context c, String chatType) {		
		
		imageLoader=new ImageLoader(c);
		// Captured once; a later change to MainActivity.name does not affect this adapter.
		currentJid = MainActivity.name;
		
		mActivity=act;
		mContext=c;
		mInflater = LayoutInflater.from(c);
		
		db = new ChatDatabaseHandler(c);
		chatList = db.getCurrentChat(MainActivity.name,chatType);
		int recentSize = chatList.size();	
		if (recentSize > 0 ) {
			// Only logs each sender at debug level; the list is not changed.
			for(Chat cn : chatList){	
				String from = cn.getFrom();
				Log.d(getClass().getSimpleName(), "> > > > >from:"+from);
			}
		}
	

	}

	@Override
	public int getCount() {
		return (chatList.size());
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
		// Each call inflates a new row whether or not a recycled view is passed, and the holder is
		// never stored as a tag, so nothing carries over between rows.
		if (convertView == null) {
			holder = new ViewHolder();
			v = mInflater.inflate(R.layout.private_friendlist, parent, false);
			holder.txtUserName = (TextView) v.findViewById(R.id.username);
			holder.txtUserStatus = (TextView) v.findViewById(R.id.userstatus);
			holder.userThumb = (ImageView) v.findViewById(R.id.userthumb);
			holder.userThumb.setVisibility(View.GONE);

		}
		else{			
			holder = new ViewHolder();
			v = mInflater.inflate(R.layout.private_friendlist, parent, false);
			holder.txtUserName = (TextView) v.findViewById(R.id.username);
			holder.txtUserStatus = (TextView) v.findViewById(R.id.userstatus);	
			holder.userThumb = (ImageView) v.findViewById(R.id.userthumb);
			holder.userThumb.setVisibility(View.GONE);
			
		}
			

		// position stays below chatList.size() because getCount reports that size to the list
		// view.
		holder.txtUserName.setText(chatList.get(position).getFrom());
		Map<String, String> formParameters = new HashMap<String, String>();
		
		formParameters.put("username", currentJid);
		

		return v;
	}

	
}
