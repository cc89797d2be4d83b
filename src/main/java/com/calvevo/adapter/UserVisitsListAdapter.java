/*
 * Binds each UserVisitsItem to a row of the private_friendlist layout, showing its full name,
 * status and avatar. getView inflates a row only when no recycled view is passed in. It caches the
 * three child views in a UserVisitsItemHolder stored as the row's tag, and on reuse reads that
 * holder back instead of searching the views again. Avatars are drawn by the shared ImageLoader
 * instance from the item's avatar string.
 */
package com.calvevo.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvevo.controller.UserVisitsItem;
import com.calvevo.holder.UserVisitsItemHolder;
import com.lordetor.smiles.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class UserVisitsListAdapter extends ArrayAdapter<UserVisitsItem>{
	
	/**
	 * Rows are read from this list by position in getView, so it must hold at least as many
	 * entries as the adapter reports.
	 */
	private ArrayList<UserVisitsItem> items;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private Activity activity;
	private LayoutInflater mInflater;
	
	public UserVisitsListAdapter(Activity a, Context context, int textViewResourceId, ArrayList<UserVisitsItem> items) {
		super(context, textViewResourceId, items);
		this.items = items;
		this.activity = a;
		mInflater = LayoutInflater.from(context); //Create LayoutInflater with given context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		UserVisitsItemHolder holder;
		
		// A null convertView means there is no row to recycle, so one is inflated and its child
		// views are cached in a holder tag.
		if (convertView == null) {
			vi = mInflater.inflate(R.layout.private_friendlist, null);
			holder = new UserVisitsItemHolder();
			holder.username = (TextView) vi.findViewById(R.id.username);
			holder.avatar = (ImageView) vi.findViewById(R.id.userthumb);
			holder.status = (TextView) vi.findViewById(R.id.userstatus);
			vi.setTag(holder);
		} else {
			holder = (UserVisitsItemHolder)vi.getTag();
		}	
		
		// Set on every bind, so recycled rows get the same colour as new ones.
		holder.username.setTextColor(Color.WHITE);
		
		UserVisitsItem vii = items.get(position);
		holder.username.setText(vii.fullName);
		holder.status.setText(vii.status);
		
			
		//Bitmap of web;
		holder.avatar.setTag(vii.avatar);
		// The avatar string doubles as the image view's tag and as the address the loader fetches.
		String avatarUrl = vii.avatar;
		imageLoader.displayImage(avatarUrl, holder.avatar);
		
		return vi;
		
	}
}
