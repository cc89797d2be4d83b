/*
 * Lists the phone's contacts and sends a fixed invitation SMS to the number of whichever row is
 * tapped. General.getContact returns a two-row table: index 0 holds names and index 1 holds
 * numbers, matched by position. If the table is null, a toast is shown and the activity closes.
 */
package com.calvevo.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvevo.utils.General;
import com.lordetor.smiles.MainActivity;
import com.lordetor.smiles.R;

public class SmsInvite extends Activity {
	private String TAG = this.getClass().getSimpleName();
	/**
	 * The invitation text ends with MainActivity.name as read when this activity instance is
	 * created.
	 */
	private String smsToFriend = "Hi Friend,\n\rI'm using Smiles apps, you can download at http://chatapp.example/download, see you there.\n\r\n\r" + MainActivity.name;
	ListView contactList;
	ContactAdapter contactAdapter;
	/**
	 * Row 0 holds names and row 1 holds numbers, and the same column index refers to the same
	 * contact.
	 */
	String strArrList[][] ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.general_listview);
		contactList = (ListView) findViewById(R.id.listView1);
		// Multiple choice is set, but each tap sends a message at once.
		contactList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		
		strArrList = General.getContact(SmsInvite.this);
		if(strArrList != null){
			contactAdapter = new ContactAdapter(this);
			contactList.setAdapter(contactAdapter);
			contactAdapter.notifyDataSetChanged();
			contactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					try {
						SmsManager smsManager = SmsManager.getDefault();
						// No sent or delivery intents are passed, so "SMS Sent!" only means the
						// call threw no exception.
						smsManager.sendTextMessage(strArrList[1][arg2], null, smsToFriend, null, null);
						Toast.makeText(getApplicationContext(), "SMS Sent!", Toast.LENGTH_LONG).show();
					} catch (Exception e) {
						Toast.makeText(getApplicationContext(), "SMS faild, please try again later!", Toast.LENGTH_LONG).show();
						e.printStackTrace();
					}
				}
			});
			
			
		}else{
			Toast.makeText(SmsInvite.this, getString(R.string.failed_to_get_contact_list), Toast.LENGTH_LONG).show();
 			finish();
		}
	}

	   private class ContactAdapter extends BaseAdapter {
	       Context cntx;
	      LayoutInflater mInflater;
	      public ContactAdapter(Context cntx) {
	    	  this.cntx = cntx;
	          mInflater = LayoutInflater.from(cntx);
	      }
	       
	       @Override
	       public int getCount() {
	           // The count comes from the numbers row, so the names row must be at least as long.
	           return strArrList[1].length;
	       }
	       @Override
	       public Object getItem(int arg0) {
	    	  // The click handler reads the table by position, so no item object or id is needed
	    	  // here.
	    	  return null;
	       }

	       @Override
	       public long getItemId(int arg0) {
	           return 0;
	       }

	       @Override
	       public View getView(int arg0, View arg1, ViewGroup arg2) {
	           final ViewHolder holder = new ViewHolder();
	          
	          // Every call inflates a new row instead of reusing arg1, and the holder only groups
	          // that row's views locally.
	          arg1 = mInflater.inflate(R.layout.room_list_row, arg2,false);
	          holder.txtName = (TextView) arg1.findViewById(R.id.roomName);
	          holder.txtNumber = (TextView) arg1.findViewById(R.id.roomDesc);
	          holder.tmpThumb = (ImageView) arg1
					.findViewById(R.id.roomThumbnail);
	          
	          // Contacts have no image here, so the thumbnail view is removed from the layout.
	          holder.tmpThumb.setVisibility(View.GONE);
	          
				holder.txtName.setText(strArrList[0][arg0]);
				holder.txtNumber.setText(strArrList[1][arg0]);
				return arg1;
	       }}
	   
	   
	   
	   static class ViewHolder {
	       TextView txtName;
	       TextView txtNumber;
	       ImageView tmpThumb;
	     }
}
