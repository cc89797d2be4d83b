package com.calvevo.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvevo.controller.Chat;
import com.calvevo.controller.GroupListItem;
import com.calvevo.controller.RoomListItem;
import com.calvevo.controller.UserItem;
import com.calvevo.model.ChatDatabaseHandler;
import com.calvevo.utils.Constans;
import com.dheina.lazylist.ImageLoader;
import com.lordetor.smiles.GroupActivity;
import com.lordetor.smiles.MainActivity;
import com.lordetor.smiles.R;
import com.lordetor.smiles.RoomActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Expandable list with three fixed groups in this order: private, group and room chats.
 * groupPosition 0, 1 and 2 picks the matching data array in getChildView and in the click handler.
 */
public class RecentChatAdapter extends BaseExpandableListAdapter {

    private static String TAG = "RecentChatAdapter";
    public Activity activity;
    public LayoutInflater minflater;
    public ArrayList<String> tempChild;
    public ArrayList<String> groupItem;
    public ArrayList<Object> Childtem;
    private Context cntx;
    private String[][] userData;
    private String[][] groupData;
    private String[][] roomData;
    private ImageLoader imageLoader;
    private ChatDatabaseHandler db;
    private List<Chat> privateRecentList;
    private List<Chat> groupRecentList;
    private List<Chat> roomRecentList;

    public RecentChatAdapter(Context context) {
        cntx = context;
        imageLoader = new ImageLoader(context);
        db = new ChatDatabaseHandler(cntx);
        privateRecentList = db.getCurrentChat(MainActivity.name, Constans.privateChatType);
        groupRecentList = db.getCurrentChat(MainActivity.name, Constans.groupChatType);
        roomRecentList = db.getCurrentChat(MainActivity.name, Constans.roomChatType);
        groupItem = new ArrayList<String>();
        Childtem = new ArrayList<Object>();
        setGroupData();
        setChildGroupData();
    }

    /**
     * This order must match the order in which setChildGroupData adds child lists and the cases of
     * both switches.
     */
    public void setGroupData() {
        groupItem.add(Constans.privateChatKeyType);
        groupItem.add(Constans.groupChatKeyType);
        groupItem.add(Constans.roomChatKeyType);
    }

    public void setChildGroupData() {

        ArrayList<String> child = new ArrayList<String>();
        // userData stays null when there are no private chats. The child list is then empty, so no
        // private child view is requested.
        if (!privateRecentList.isEmpty()) {
            userData = new String[privateRecentList.size()][4];
        }
        int aa = 0;
        // A child is added for every chat even when no user matches it. The matching userData row
        // then holds nulls.
        for (Chat cn1 : privateRecentList) {
            child.add(cn1.getFrom());
            // aa advances only while MainActivity.userList is loaded. Data rows line up with child
            // positions only in that case.
            if (MainActivity.userList != null) {
                for (UserItem ui : MainActivity.userList) {
                    // There is no break, so the last matching user wins.
                    if (cn1.getFrom().equals(ui.username)) {
                        userData[aa][0] = ui.regId;
                        userData[aa][1] = ui.username;
                        userData[aa][2] = ui.avatar;
                    }
                }
                aa++;
            }
        }

        Childtem.add(child);

        if (!groupRecentList.isEmpty()) {
            groupData = new String[groupRecentList.size()][4];
        }
        child = new ArrayList<String>();
        int bb = 0;
        for (Chat cn2 : groupRecentList) {
            child.add(cn2.getFrom());
            if (MainActivity.groupItems != null) {
                for (GroupListItem uli : MainActivity.groupItems) {
                    if (cn2.getFrom().equals(uli.groupName)) {
                        groupData[bb][0] = uli.groupid;
                        groupData[bb][1] = uli.groupName;
                        groupData[bb][2] = uli.groupDesc;
                        // Group rows always get an empty thumbnail, so group children hide their
                        // image.
                        groupData[bb][3] = "";
                    }
                }
                bb++;
            }
        }


        Childtem.add(child);

        if (roomRecentList.size() > 0) {
            roomData = new String[roomRecentList.size()][4];
        }
        child = new ArrayList<String>();
        int cc = 0;
        for (Chat cn3 : roomRecentList) {
            child.add(cn3.getFrom());
            if (MainActivity.roomItems != null) {
                for (RoomListItem rli : MainActivity.roomItems) {
                    if (cn3.getFrom().equals(rli.roomName)) {
                        roomData[cc][0] = rli.id;
                        roomData[cc][1] = rli.roomName;
                        roomData[cc][2] = rli.roomDesc;
                        roomData[cc][3] = rli.roomThumbnail;
                    }
                }
                cc++;
            }
        }

        Childtem.add(child);
    }

    /**
     * This must be called before the list builds any view, because both view methods use minflater
     * without a check.
     */
    public void setInflater(LayoutInflater mInflater, Activity act) {
        this.minflater = mInflater;
        activity = act;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        // Every Childtem entry is an ArrayList<String>, so this cast holds.
        tempChild = (ArrayList<String>) Childtem.get(groupPosition);

        if (convertView == null) {
            convertView = minflater.inflate(R.layout.childrow, null);
        }
        ImageView childImage = (ImageView) convertView.findViewById(R.id.childImage);
        // A recycled row may have hidden its image for a chat without a thumbnail
        childImage.setVisibility(View.VISIBLE);

        switch (groupPosition) {
            case 0:
                // A cached bitmap is shown at once. Otherwise the loader fetches the image.
                Bitmap tmpBitmap = imageLoader.getBitmapCache(userData[childPosition][2]);

                if (tmpBitmap != null) {
                    childImage.setImageBitmap(tmpBitmap);
                } else {
                    imageLoader.DisplayImage(userData[childPosition][2], childImage);
                }
                break;
            case 1:
                String groupThumb = groupData[childPosition][3];
                if (groupThumb == null || groupThumb.equals("")) {
                    childImage.setVisibility(View.GONE);
                } else {
                    Bitmap tmp2Bitmap = imageLoader.getBitmapCache(groupThumb);

                    if (tmp2Bitmap != null) {
                        childImage.setImageBitmap(tmp2Bitmap);
                    } else {
                        imageLoader.DisplayImage(groupThumb, childImage);
                    }
                }
                break;
            case 2:
                String roomThumb = roomData[childPosition][3];
                if (roomThumb == null || roomThumb.equals("")) {
                    childImage.setVisibility(View.GONE);
                } else {
                    Bitmap tmp3Bitmap = imageLoader.getBitmapCache(roomThumb);

                    if (tmp3Bitmap != null) {
                        childImage.setImageBitmap(tmp3Bitmap);
                    } else {
                        imageLoader.DisplayImage(roomThumb, childImage);
                    }
                }
                break;
        }


        TextView text = (TextView) convertView.findViewById(R.id.streamTitleTextView);
        text.setText(tempChild.get(childPosition));

        // A new listener replaces the previous one on each bind, so it captures the current
        // positions.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                switch (groupPosition) {
                    case 0:
                        String userName = privateRecentList.get(childPosition).getFrom();
                        Intent i = new Intent(cntx, com.lordetor.smiles.Chat.class);
                        // The extras come from the matched data row, not from the chat entry. They
                        // are null when no matching user was found.
                        i.putExtra("userName", userData[childPosition][1]);
                        i.putExtra("regId", userData[childPosition][0]);
                        cntx.startActivity(i);
                        break;
                    case 1:
                        String groupName = groupRecentList.get(childPosition).getFrom();
                        Intent j = new Intent(cntx, GroupActivity.class);
                        j.putExtra("groupId", groupData[childPosition][0]);
                        j.putExtra("groupName", groupData[childPosition][1]);
                        j.putExtra("groupDesc", groupData[childPosition][2]);
                        j.putExtra("thumbnail", groupData[childPosition][3]);
                        cntx.startActivity(j);
                        break;
                    case 2:
                        String roomName = roomRecentList.get(childPosition).getFrom();
                        Intent k = new Intent(cntx, RoomActivity.class);
                        k.putExtra("roomId", roomData[childPosition][0]);
                        k.putExtra("roomName", roomData[childPosition][1]);
                        k.putExtra("roomDesc", roomData[childPosition][2]);
                        k.putExtra("thumbnail", roomData[childPosition][3]);
                        cntx.startActivity(k);
                        break;
                }
            }
        });
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The child count follows the chat lists, so it includes chats that have no matching user,
        // group or room.
        return ((ArrayList<String>) Childtem.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public int getGroupCount() {
        return groupItem.size();
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = minflater.inflate(R.layout.grouprow, null);
        }

        ((CheckedTextView) convertView).setText(groupItem.get(groupPosition));
        ((CheckedTextView) convertView).setChecked(isExpanded);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Every id is 0, so ids cannot be stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable. Taps are handled by the listener set on each row view.
        return false;
    }


}
