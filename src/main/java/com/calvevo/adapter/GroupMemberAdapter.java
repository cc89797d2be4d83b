/*
 * Shows group members with a name, a join date and an avatar, reusing the room row layout. getView
 * inflates a fresh row and holder on each call and ignores any recycled view. Because of that, an
 * avatar hidden on one row never stays hidden on another. Avatars load through a per-adapter
 * ImageLoader whose memory cache is cleared at construction.
 */
package com.calvevo.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvevo.controller.GroupMemberItem;
import com.calvevo.holder.GroupMemberHolder;
import com.dheina.lazylist.ImageLoader;
import com.lordetor.smiles.R;

import java.util.ArrayList;

public class GroupMemberAdapter extends ArrayAdapter<GroupMemberItem> {
	private static String TAG = "GroupMemberAdapter"; 
	private ArrayList<GroupMemberItem> items;
	private Activity activity;
	private LayoutInflater mInflater;
	private ImageLoader imageLoader;
	
	public GroupMemberAdapter(Activity act, Context context, int textResourceId, ArrayList<GroupMemberItem> items) {
		super(context, textResourceId, items);
		this.items = items;
		this.activity=act;
		mInflater = LayoutInflater.from(context);
		imageLoader=new ImageLoader(context);
		imageLoader.clearMemoryCache();
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
			GroupMemberHolder holder;
			View v;		
			if (convertView == null) {
				holder = new GroupMemberHolder();
				v = mInflater.inflate(R.layout.room_list_row, null);
				holder.userAvatar = (ImageView) v.findViewById(R.id.roomThumbnail );
				holder.userName = (TextView) v.findViewById(R.id.roomName );
				holder.userJoin = (TextView) v.findViewById(R.id.roomDesc );
				
			}
			else{
				
				holder = new GroupMemberHolder();
				v = mInflater.inflate(R.layout.room_list_row,null);
				holder.userAvatar = (ImageView) v.findViewById(R.id.roomThumbnail );
				holder.userName = (TextView) v.findViewById(R.id.roomName);
				holder.userJoin = (TextView) v.findViewById(R.id.roomDesc );
				
			}
			

			GroupMemberItem vi =items.get(position);
			holder.userName.setText(vi.userName);
			// The stored joinDate is shown as is after the prefix, so a value X reads "join : X".
			holder.userJoin.setText("join : "+ vi.joinDate);
	

			String imagemember = vi.avatar;
			// avatar must not be null, since equals is called on it; an empty string hides the
			// avatar view instead of loading an image.
			if (imagemember.equals("")) {
				holder.userAvatar.setVisibility(View.GONE);
			}
			else {
				
				// Called without the size arguments the thumbnail adapters pass.
				imageLoader.DisplayImage(imagemember, holder.userAvatar);
			}
	 
			return v;
		}

		

}
