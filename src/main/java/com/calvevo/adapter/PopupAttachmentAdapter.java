/*
 * Supplies the six icon-only entries of an attachment popup. The constructor builds one
 * ActionItemText per drawable in ICONS, in array order and with empty text. getItem returns these
 * items by position. getView inflates a new row for each call and shows only the item's icon.
 */
package com.calvevo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lordetor.smiles.R;

import it.sephiroth.android.quickaction.widget.ActionItemText;

import java.util.ArrayList;
import java.util.List;

public class PopupAttachmentAdapter extends BaseAdapter {
	
	/**
	 * Position n of the popup holds ICONS[n], so reordering this array changes which entry each
	 * position stands for.
	 */
	static final int[] ICONS = new int[] {
		R.drawable.attach_gallery,
		R.drawable.attach_takephoto,
		R.drawable.attach_video,
		R.drawable.attach_audio,
		R.drawable.attach_contact,
		R.drawable.blank_image
	};
	
	private LayoutInflater mLayoutInflater;
	private List<ActionItemText> mItems;
		
	public PopupAttachmentAdapter(Context context) {
		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mItems = new ArrayList<ActionItemText>();			
		
		// Every item's text is empty, so only the icon tells the entries apart.
		ActionItemText item = new ActionItemText(context, "", ICONS[0]);				
		mItems.add(item);

		item = new ActionItemText(context, "", ICONS[1]);		
		mItems.add(item);

		item = new ActionItemText(context, "", ICONS[2]);	
		mItems.add(item);
		
		item = new ActionItemText(context, "", ICONS[3]);	
		mItems.add(item);
		
		item = new ActionItemText(context, "", ICONS[4]);	
		mItems.add(item);
		
		item = new ActionItemText(context, "", ICONS[5]);	
		mItems.add(item);
		
	}
	
	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v;
		// Inflated fresh on every call, with parent supplying layout parameters but not attached
		// to it; convertView is never reused.
		v = mLayoutInflater.inflate(R.layout.action_items, parent, false);
	
		ActionItemText item = (ActionItemText) getItem(position);
		
		ImageView image = (ImageView) v.findViewById(R.id.image);
		
		image.setImageDrawable(item.getIcon());
		
		
		return v;
	}


}
