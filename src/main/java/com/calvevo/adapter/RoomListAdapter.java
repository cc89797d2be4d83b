package com.calvevo.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvevo.controller.RoomListItem;
import com.calvevo.holder.RoomListHolder;
import com.dheina.lazylist.ImageLoader;
import com.lordetor.smiles.R;

import java.util.ArrayList;

/**
 * Lists rooms, each with a thumbnail, a name and a description.
 */
public class RoomListAdapter extends ArrayAdapter<RoomListItem> {

    private ArrayList<RoomListItem> items;
    private LayoutInflater mInflater;
    private Activity activity;
    private ImageLoader imageLoader;

    public RoomListAdapter(Activity act, Context context, int textViewResourceId,
                           ArrayList<RoomListItem> objects) {
        super(context, textViewResourceId, objects);
        items = objects;
        this.activity = act;
        mInflater = LayoutInflater.from(context);
        imageLoader = new ImageLoader(context);
        imageLoader.clearMemoryCache();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is never reused, so a GONE image
        // from another row never carries over.
        View v = mInflater.inflate(R.layout.room_list_row, null);
        RoomListHolder holder = new RoomListHolder();
        holder.roomavatar = (ImageView) v.findViewById(R.id.roomThumbnail);
        holder.roomname = (TextView) v.findViewById(R.id.roomName);
        holder.roomdesc = (TextView) v.findViewById(R.id.roomDesc);

        RoomListItem vi = items.get(position);
        holder.roomname.setText(vi.roomName);
        holder.roomdesc.setText(vi.roomDesc);

        String avatarUrl = vi.roomThumbnail;
        // roomThumbnail must be non-null here. An empty string hides the image.
        if (avatarUrl.equals("")) {
            holder.roomavatar.setVisibility(View.GONE);
        } else {
            // The thumbnail is requested at 70 by 70.
            imageLoader.DisplayImage(avatarUrl, holder.roomavatar, 70, 70);
        }

        return v;
    }

}
