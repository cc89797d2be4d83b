/*
 * Shows users in a filterable list that can also serve an alphabetical section index. The list
 * passed in is at first shared by the ArrayAdapter and by the fields items, filtered and
 * itemsBackup. UserNameFilter replaces the adapter's contents with the matching users, keeping a
 * copy of the full list as a backup. It then calls notifyDataSetInvalidated, which rebuilds the
 * section table when sections are enabled. getView reads from items, so it shows whatever the
 * filter last put into the adapter.
 */
package com.calvevo.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvevo.controller.UserItem;
import com.calvevo.holder.UserListHolder;
import com.calvevo.utils.General;
import com.lordetor.smiles.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class UserListAdapter extends ArrayAdapter<UserItem> {		 	
	
      /**
       * Holds the last published filter result. It is compared with items to tell whether the list
       * has changed since then.
       */
      private ArrayList<UserItem> filtered;
      private ArrayList<UserItem> items;
      /**
       * The full list the filter searches. It starts as the same object as items and becomes a
       * separate copy on the first filter run.
       */
      private ArrayList<UserItem> itemsBackup;
      private Filter filter;
      private LayoutInflater mInflater;
      private Activity activity;
      
      /**
       * Sorted section labels; stays empty when sections are disabled.
       */
      private String[] sections = new String[0];
      /**
       * Maps each section label to the lowest item position whose name falls under it.
       */
      private HashMap<String, Integer> alphaIndexer;
      private boolean enableSections;
    
      /**
       * Uses the shared Universal Image Loader singleton rather than a per-adapter loader.
       */
      protected ImageLoader imageLoader = ImageLoader.getInstance();
      
      public UserListAdapter(Activity act, Context contx, int lytUserRow, ArrayList<UserItem> users, boolean enableSections) {
    	  
		super(contx, lytUserRow, users);
		this.enableSections = enableSections;
		this.filtered = users;
		this.itemsBackup = users;
		this.items =  users;
		
		this.filter = new UserNameFilter();

        this.activity = act;
        
		mInflater = LayoutInflater.from(contx);	
		
		 if(enableSections){
			 alphaIndexer = new HashMap<String, Integer>();
			 // Walking from the last item to the first makes the final put for each label the
			 // smallest index. For example, "Bob" at 1 and "Ben" at 2 leave B mapped to 1.
			 for(int i = items.size()-1; i>=0; i--){
				 UserItem element = items.get(i);
				 
				  // The label is the upper-cased first character of fullName, so "anna" goes under
				  // "A".
				  String firstChar = element.fullName.substring(0,1).toUpperCase();
				
				 // names not starting with A-Z are grouped under "@"
				 if (firstChar.charAt(0)>'Z' || firstChar.charAt(0)<'A')
				 {
					 firstChar = "@";
				 }
				   
				 alphaIndexer.put(firstChar, i);
			 }
			 Set<String> sectionLetters = alphaIndexer.keySet();
			 Iterator<String> it = sectionLetters.iterator();
			 
			 ArrayList<String> sectionList = new ArrayList<String>();
			 while(it.hasNext()){
				 sectionList.add(it.next());
			 }
			 // A plain string sort puts "@" before "A" because its character code is lower, so
			 // non-letter names come first.
			 Collections.sort(sectionList);
			 sections = new String[sectionList.size()];
			 sectionList.toArray(sections);
		 }
	}
      
      public int getCount() {
		return super.getCount();
      }
      
      /**
       * When sections are enabled, rebuilds the labels and start positions from the current items,
       * as the constructor does, and then forwards the invalidation to ArrayAdapter.
       */
      @Override
	public void notifyDataSetInvalidated(){
		 if(enableSections){
			 for(int i = items.size()-1; i>=0; i--){
				 UserItem element = items.get(i);
				 
				  String firstChar = element.fullName.substring(0,1).toUpperCase();
				
				 if (firstChar.charAt(0)>'Z' || firstChar.charAt(0)<'A')
				 {
					 firstChar = "@";
				 }
				   
				 alphaIndexer.put(firstChar, i);
			 }
			 Set<String> sectionLetters = alphaIndexer.keySet();
			 Iterator<String> it = sectionLetters.iterator();
			 
			 ArrayList<String> sectionList = new ArrayList<String>();
			 while(it.hasNext()){
				 sectionList.add(it.next());
			 }
			 Collections.sort(sectionList);
			 sections = new String[sectionList.size()];
			 sectionList.toArray(sections);
	        super.notifyDataSetInvalidated();
		 }	
	}
      
      /**
       * Returns the first position of the section at the given index, or 0 when sections are
       * disabled. For example, sections {"@","A","B"} with B mapped to 4 give 4 for index 2.
       */
      public int getPositionForSection(int section) {
    	  return !enableSections? 0 : alphaIndexer.get(sections[section]);
    	  
      }

      /**
       * Finds the last section whose start is not beyond position. Trace with starts 0, 1, 4 and
       * position 3: indexes 0 and 1 update prevIndex, then index 2 starts at 4 > 3, so the loop
       * stops and returns 1.
       */
      public int getSectionForPosition(int position)  {
		  if(!enableSections)
			  return 0;
		  int prevIndex = 0;
		  for (int i=0; i<sections.length; i++){
			 if ((getPositionForSection(i) > position) && (prevIndex <= position)) {
					break;
			  }
			  else
				  prevIndex = i;	  
		  }
		  return prevIndex;		
	}

      public Object[] getSections() {
		return sections;
      }
      
      /**
       * Recreates the filter if the field is null; the constructor already sets it.
       */
      @Override
      public android.widget.Filter getFilter() {
		if (filter == null)
			filter = new UserNameFilter();
		return filter;
      }  	
	
      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
		
		UserListHolder holder;
	 	if(convertView == null)
	 	{
	 		convertView = mInflater.inflate(R.layout.smiles_user_listrow, null);
	        holder = new UserListHolder();
	     
	        holder.userName = (TextView) convertView.findViewById(R.id.listUserName);
	        holder.userStatus = (TextView) convertView.findViewById(R.id.listUserStatus); 
	        holder.userThumb = (ImageView) convertView.findViewById(R.id.listUserThumb);
	     
	        convertView.setTag(holder);
	 	}
	 	else
	 	{
	 		holder = (UserListHolder) convertView.getTag();
	 	}
	 	
	 	// items is the list ArrayAdapter clears and refills on filtering, so the position indexes
	 	// the users currently shown.
	 	UserItem itm = items.get(position);
	 	
	 	holder.userName.setText(itm.fullName);
	 	imageLoader.displayImage(itm.avatar, holder.userThumb, General.imageLoaderOption());
	 	String userStatus = itm.status;
	 	// Turns each backslash-quote pair into a plain quote, so it\'s becomes it's.
	 	userStatus = userStatus.replace("\\'", "'");
	 	holder.userStatus.setText(userStatus);
	 	
	 	// The avatar URL and the full name are kept in tags on their views.
	 	holder.userThumb.setTag(itm.avatar);
	 	holder.userName.setTag(itm.fullName);
	 	       	 
        return convertView;
    }
	
	    /**
	     * Matching runs in performFiltering, off the UI thread. The results are applied in
	     * publishResults, which runs on the UI thread.
	     */
	    private class UserNameFilter extends Filter {
	        	
	    	@Override
	        protected FilterResults performFiltering(CharSequence constraint) {
	        	
	            // We implement here the filter logic
	            constraint = constraint.toString().toLowerCase();
	            FilterResults result = new FilterResults();
	            synchronized (this) {
	                // The first filter, or the first after the list was loaded again, keeps the
	                // full list as the backup: publishResults empties the shown one.
	                if (items == itemsBackup || !items.equals(filtered))
	                    itemsBackup = new ArrayList<UserItem>(items);
	            }
	            if (constraint!= null && constraint.toString().length() > 0) {
	                // match on full name or user name
	                ArrayList<UserItem> filt = new ArrayList<UserItem>();
	                ArrayList<UserItem> lItems = new ArrayList<UserItem>();
	                // performFiltering runs on a background thread, so the loop walks a copy of
	                // the full list taken under the lock rather than items itself.
	                synchronized (this) {
	                    lItems.addAll(itemsBackup);
	                }
	                
	                for (int i = 0, l = lItems.size(); i < l; i++) {
	                	UserItem user = lItems.get(i);
	                	// Case-insensitive substring match against fullName or username. For
	                	// example, "ann" matches the full name "Joanne" or the username "anna12".
	                	if (user.fullName.toLowerCase().contains(constraint) || user.username.toLowerCase().contains(constraint))
	                		filt.add(user);
	                }
	                result.count = filt.size();
	                result.values = filt;
	                
	            } else {
	                // No filter, return the whole list
	                synchronized (this) {
	                    // With an empty constraint the whole backup list is returned, which
	                    // restores every user.
	                    result.values = itemsBackup;
	                    result.count = itemsBackup.size();
	                }
	            }
	            return result;
	        }
	        @SuppressWarnings("unchecked")
	        @Override
	        protected void publishResults(CharSequence constraint, FilterResults results) {
	            // Runs on the UI thread: the adapter's data is cleared and refilled one item at a
	            // time, under the lock performFiltering copies with, then notifyDataSetInvalidated
	            // rebuilds the section index.
	            synchronized (this) {
	                filtered = (ArrayList<UserItem>) results.values;
	                notifyDataSetChanged();
	                // clear and add change the list ArrayAdapter holds, which is items, while
	                // itemsBackup stays a separate copy.
	                clear();        
	                int l = filtered.size();
	                for (int i = 0; i < l; i++) add(filtered.get(i));
	            }
	            // Rebuilds the section index for the new contents.
	            notifyDataSetInvalidated();
	        }
	    }
   }
