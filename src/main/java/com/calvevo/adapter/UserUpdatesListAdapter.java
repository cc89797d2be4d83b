/*
 * Lists friends' activity updates with a name, the activity text, an avatar and how long ago the
 * update happened. getView reuses rows through a holder in the view tag. It parses the item's dt
 * with the adapter's date format and turns the gap to the current time into a label such as "2
 * hour 5 minutes ago". Avatars are loaded through the shared Universal Image Loader singleton.
 */
package com.calvevo.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvevo.controller.UserUpdatesItem;
import com.calvevo.holder.UserUpdatesItemHolder;
import com.calvevo.utils.General;
import com.lordetor.smiles.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class UserUpdatesListAdapter extends ArrayAdapter<UserUpdatesItem> { 

	private String TAG = "UserUpdatesListAdapter";
	
	private ArrayList<UserUpdatesItem> items;
	private LayoutInflater mInflater; 
	/**
	 * Parses dt strings in the yyyy-MM-dd HH:mm:ss pattern, read in the device's default time
	 * zone.
	 */
	private SimpleDateFormat dateFormat;	
	@SuppressLint("SimpleDateFormat")
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	 
	private Activity activity;
	 
	 
    public UserUpdatesListAdapter(Activity actv, Context context, int textViewResourceId,ArrayList<UserUpdatesItem> data) {
    	
    	super(context, textViewResourceId, data);
		this.items = data;
		this.activity = actv;
		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",  Locale.getDefault());
		mInflater = LayoutInflater.from(context);
	}
	 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
    	final UserUpdatesItemHolder holder;
	 	if(convertView == null)
	 	{
	 		convertView = mInflater.inflate(R.layout.private_friendlist, null);
	        holder = new UserUpdatesItemHolder();
	     
	        holder.username = (TextView) convertView.findViewById(R.id.username);
	        holder.avatar = (ImageView) convertView.findViewById(R.id.userthumb);
	        holder.status = (TextView) convertView.findViewById(R.id.userstatus);
	        holder.userdate = (TextView) convertView.findViewById(R.id.userdate);
	     
	        convertView.setTag(holder);
	 	}
	 	else
	 	{
	 		holder = (UserUpdatesItemHolder) convertView.getTag();
	 	}
    	
	 	// Forced visible on every bind, whatever state the reused row had.
	 	holder.userdate.setVisibility(View.VISIBLE);
	 	UserUpdatesItem itm = items.get(position);	        
	 	holder.username.setText(itm.fullName);
	 	holder.status.setText(itm.activity);
	 	
	 	// Stays empty when parsing fails or the gap has no positive part, so those rows show no
	 	// time.
	 	String timeDiffResult = "";
	 		try {
	 			Date sDate = dateFormat.parse(itm.dt);
	
	            Calendar cal1 = Calendar.getInstance();   
	            cal1.setTime(sDate);
	            
	            // The gap is positive for past times; a dt in the future gives a negative gap.
	            long millisDiff = System.currentTimeMillis() - cal1.getTimeInMillis();
	
	        // Each unit is the remainder within the next larger unit. For example, 7,530,000 ms is
	        // 2 hours, 5 minutes and 30 seconds.
	        long DiffSeconds = TimeUnit.MILLISECONDS.toSeconds(millisDiff) % 60;
	        long DiffMinutes = TimeUnit.MILLISECONDS.toMinutes(millisDiff) % 60;
	        long DiffHours = TimeUnit.MILLISECONDS.toHours(millisDiff) % 24;
	        long DiffDays = TimeUnit.MILLISECONDS.toDays(millisDiff);
	            
	        // Once a whole day has passed, only the day count is shown, so 1 day 3 hours gives "1
	        // day ago". Otherwise each nonzero part is appended, so 2 hours 5 minutes 0 seconds
	        // gives "2 hour 5 minutes ago".
	        if (DiffDays>0){
	        	timeDiffResult = DiffDays + " day ";
	        }
	        else{
	        	if (DiffHours>0)
	        		timeDiffResult = timeDiffResult + DiffHours + " hour ";
	        	if (DiffMinutes>0)
	        		timeDiffResult = timeDiffResult + DiffMinutes + " minutes ";
	        	if (DiffSeconds>0)
	        		timeDiffResult = timeDiffResult + DiffSeconds + " second ";
	        }	              
	            
	        // "ago" is added only when some part was written, so a gap under one second, or a
	        // negative one, leaves the label empty.
	        if (!timeDiffResult.equals(""))
	        	timeDiffResult = timeDiffResult + "ago";
	        } catch (ParseException e) {
	            // A dt that does not match the pattern prints a stack trace and leaves the label
	            // empty.
	            e.printStackTrace();
	        }
	 	
	 	holder.userdate.setText(timeDiffResult);  
	 	holder.avatar.setTag(itm.avatar);
	 	 
	 	String avatarUrl =  itm.avatar;
	 	imageLoader.displayImage(avatarUrl, holder.avatar, General.imageLoaderOption());
	 	
        return convertView;
        
    }
    
    /**
     * Defers to ArrayAdapter, so it counts the list passed to the constructor.
     */
    public int getCount() {
		return super.getCount();
	}
}
