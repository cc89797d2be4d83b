/*
 * Lists comments on a user's photo, each row showing the commenter's name, a date string and the
 * comment text. Rows are inflated once from photo_comment_row and reused through a holder in the
 * view tag. Every bind copies the three fields from the item at that position.
 */
package com.calvevo.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calvevo.controller.UserPhotoCommentItem;
import com.calvevo.holder.UserPhotoCommentItemHolder;
import com.lordetor.smiles.R;

import java.util.ArrayList;

public class UserPhotoCommentListAdapter extends ArrayAdapter<UserPhotoCommentItem> {

	 private ArrayList<UserPhotoCommentItem> items;
	 private LayoutInflater mInflater;
	 private Activity activity;
	         
	 public UserPhotoCommentListAdapter(Activity activity, Context context, int textViewResourceId,ArrayList<UserPhotoCommentItem> feeditem) {
		 	
		 super(context, textViewResourceId, feeditem);
		 this.items = feeditem;
		 this.activity = activity;
		         
		 mInflater = LayoutInflater.from(context);
		
	}
	 
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		
		UserPhotoCommentItemHolder holder;
		 	if(convertView == null)
		 	{
		 		convertView = mInflater.inflate(R.layout.photo_comment_row, null);
		        holder = new UserPhotoCommentItemHolder();
		     
		        holder.username = (TextView) convertView.findViewById(R.id.username);
		        holder.dt = (TextView) convertView.findViewById(R.id.dt);      
		        holder.comment = (TextView) convertView.findViewById(R.id.comment);
		     
		        convertView.setTag(holder);
		 	}
		 	else
		 	{
		 		holder = (UserPhotoCommentItemHolder) convertView.getTag();
		 	}

		 	UserPhotoCommentItem itm = items.get(position);	        
		 	holder.username.setText(itm.userName);
		 	// The date string is shown exactly as stored, with no parsing.
		 	holder.dt.setText(itm.dt);
		 	// The comment is wrapped in two single quotes on each side, so nice becomes ''nice''.
		 	String comment = "''" + itm.comment + "''";
		 	holder.comment.setText(comment);
    	 	
	        return convertView;
    }

    	
}
