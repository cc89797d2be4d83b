/*
 * Shows room members as list rows, each with a name, a gender text and an avatar. The constructor
 * keeps the caller's list and builds a private image loader, clearing its memory cache at
 * creation. getView builds the row for one position from that list and asks the loader to fill in
 * the avatar.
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

import com.calvevo.controller.RoomMemberItem;
import com.calvevo.holder.RoomMemberHolder;
import com.dheina.lazylist.ImageLoader;
import com.lordetor.smiles.R;

import java.util.ArrayList;

public class RoomMemberAdapter extends ArrayAdapter<RoomMemberItem>{
	
	 private ArrayList<RoomMemberItem> items;
	 private LayoutInflater mInflater;
	 private Activity activity;
	 private ImageLoader imageLoader; 
	 
	 public RoomMemberAdapter(Activity activity, Context context, int textViewResourceId,ArrayList<RoomMemberItem> feeditem) {
		 	
			super(context, textViewResourceId, feeditem);
			this.items = feeditem;
	        this.activity = activity;
	         
	        mInflater = LayoutInflater.from(context);	
			imageLoader = new ImageLoader(context);
    		imageLoader.clearMemoryCache(); 
    	 
	}
	 
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored. Each row therefore
		// starts with the avatar visible, and no holder is kept in a tag.
		View vi = mInflater.inflate(R.layout.room_list_row, null);
        
        RoomMemberHolder holder = new RoomMemberHolder();
         	 
        holder.userAvatar = (ImageView) vi.findViewById(R.id.roomThumbnail);
        holder.userName = (TextView) vi.findViewById(R.id.roomName);      
        holder.userGender = (TextView) vi.findViewById(R.id.roomDesc);
        
        RoomMemberItem itm = items.get(position);
                 
        holder.userName.setText(itm.userName);
        holder.userGender.setText(itm.gender);
        String avatarUrl =  itm.avatar;
        	
        // An empty avatar string hides the image view entirely; any other value is handed to the
        // loader.
        if(avatarUrl.equals(""))
    	{
    		holder.userAvatar.setVisibility(View.GONE);
    	}
        else
        {
        	//load image        	
        	imageLoader.DisplayImage(avatarUrl, holder.userAvatar);
        }
        return vi;
    }

}
