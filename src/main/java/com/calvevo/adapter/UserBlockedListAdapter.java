/*
 * Lists blocked users with full name, status and avatar in the shared user row layout. The
 * constructor keeps the given list and creates its own image loader, without clearing its cache.
 * getView reuses rows through a UserListHolder in the view tag and binds one item per call.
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

import com.calvevo.controller.UserBlokedItem;
import com.calvevo.holder.UserListHolder;
import com.dheina.lazylist.ImageLoader;
import com.lordetor.smiles.R;

import java.util.ArrayList;

public class UserBlockedListAdapter extends ArrayAdapter<UserBlokedItem>{
		 	
      private ArrayList<UserBlokedItem> items;
      private LayoutInflater mInflater;
      private ImageLoader imageLoader; 
      private Activity activity;
 	
	 public UserBlockedListAdapter(Activity actv, Context context, int textViewResourceId,ArrayList<UserBlokedItem> feeditem) {
		 	
		 super(context, textViewResourceId, feeditem);
		 
	     this.items = feeditem;
	     this.activity = actv;
		 mInflater = LayoutInflater.from(context);	
		 imageLoader = new ImageLoader(context);
	}
	 
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		
		UserListHolder holder;
	 	if(convertView == null)
	 	{
	 		convertView = mInflater.inflate(R.layout.smiles_user_listrow, null);
	        holder = new UserListHolder();
	        // The three view ids come from smiles_user_listrow, the same layout
	        // StickerCategoryAdapter and UserListAdapter inflate.
	        holder.userName = (TextView) convertView.findViewById(R.id.listUserName);
	        holder.userStatus = (TextView) convertView.findViewById(R.id.listUserStatus); 
	        holder.userThumb = (ImageView) convertView.findViewById(R.id.listUserThumb);
	        
	        convertView.setTag(holder);
	 	}
	 	else
	 	{
	 		holder = (UserListHolder) convertView.getTag();
	 	}
	 	
	 	UserBlokedItem itm = items.get(position);	        
	 	holder.userName.setText(itm.fullName);
	 	// The avatar is loaded with the fixed values 100 and 100 passed to the loader, as
	 	// UserGridAdapter also does.
	 	imageLoader.DisplayImage(itm.avatar, holder.userThumb, 100, 100);
	 	holder.userStatus.setText(itm.status);
		        	 
        return convertView;
    }

}
