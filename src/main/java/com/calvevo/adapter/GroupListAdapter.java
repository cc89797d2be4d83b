/*
 * Shows group rows with a name and description from GroupListItem entries, using the room_list_row
 * layout. Rows are recycled through a GroupListHolder stored as the row tag. The backing list is
 * the one passed to ArrayAdapter, so the count and the lookups agree. The avatar view is hidden on
 * every row, so the ImageLoader built here draws nothing.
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

import com.calvevo.controller.GroupListItem;
import com.calvevo.holder.GroupListHolder;
import com.dheina.lazylist.ImageLoader;
import com.lordetor.smiles.R;

import java.util.ArrayList;

public class GroupListAdapter extends ArrayAdapter<GroupListItem> {
	private ArrayList<GroupListItem> items;
	private Activity activity;
	private LayoutInflater mInflater;
	private ImageLoader imageLoader;
	
	public GroupListAdapter(Activity act, Context context, int textResourceId, ArrayList<GroupListItem> items) {
		super(context, textResourceId, items);
		this.items = items;
		this.activity=act;
		mInflater = LayoutInflater.from(context);
		imageLoader=new ImageLoader(context);
		imageLoader.clearMemoryCache();
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		GroupListHolder holder;
		if (convertView == null) {
			v = mInflater.inflate(R.layout.room_list_row, null);
			holder = new GroupListHolder();
			 
			holder.groupAvatar = (ImageView) v.findViewById(R.id.roomThumbnail );
			holder.groupName = (TextView) v.findViewById(R.id.roomName );
			holder.groupDesc = (TextView) v.findViewById(R.id.roomDesc );
			
			v.setTag(holder);
		}
		else{
			
			// A recycled row carries the holder set when it was first inflated.
			holder = (GroupListHolder) v.getTag();
		}

		GroupListItem vi =items.get(position);
		holder.groupName.setText(vi.groupName);
		holder.groupDesc.setText(vi.groupDesc);
		// Set on every bind, so no row shows an avatar, recycled or not.
		holder.groupAvatar.setVisibility(View.GONE);
		
		// These tags on the text views are separate from the holder tag on the row itself.
		holder.groupName.setTag(vi.groupName);
        holder.groupDesc.setTag(vi.groupDesc);
 
		return v;
	}
	
	@Override
	public int getCount() {
		return super.getCount();
	}
}
