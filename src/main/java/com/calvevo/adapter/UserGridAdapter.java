/*
 * Shows users as grid cells with a username and an avatar, using the contactlistongrid layout.
 * Cells are reused through a UserListHolder in the view tag. Only its userName and userThumb are
 * filled here; its status view is never looked up. Each bind sets the username text and asks a
 * private image loader to load the avatar.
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

import com.calvevo.controller.UserItem;
import com.calvevo.holder.UserListHolder;
import com.dheina.lazylist.ImageLoader;
import com.lordetor.smiles.R;

import java.util.ArrayList;

public class UserGridAdapter extends ArrayAdapter<UserItem>{
		 	
      private ArrayList<UserItem> items;
      private LayoutInflater mInflater;
      private ImageLoader imageLoader; 
      private Activity activity;
 	
	 public UserGridAdapter(Activity act, Context context, int textViewResourceId,ArrayList<UserItem> feeditem) {
		 	
		 super(context, textViewResourceId, feeditem);
	     this.items = feeditem;
	     this.activity = act;
		 mInflater = LayoutInflater.from(context);
		 imageLoader = new ImageLoader(context);
	}
	 
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		
		UserListHolder holder;
	 	if(convertView == null)
	 	{
	 		convertView = mInflater.inflate(R.layout.contactlistongrid, null);
	        holder = new UserListHolder();
	        holder.userName = (TextView) convertView.findViewById(R.id.contactlistpseudo);
	        holder.userThumb = (ImageView) convertView.findViewById(R.id.avatar);
	        
	        convertView.setTag(holder);
	 	}
	 	else
	 	{
	 		holder = (UserListHolder) convertView.getTag();
	 	}
	 	
	 	UserItem itm = items.get(position);	        
	 	// The cell shows username, whereas the list adapters show fullName.
	 	holder.userName.setText(itm.username);
	 	
	 	imageLoader.DisplayImage(itm.avatar, holder.userThumb, 100, 100);
        	 
        return convertView;
    }

}
