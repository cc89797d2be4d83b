package com.calvevo.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvevo.controller.Chat;
import com.calvevo.controller.UserItem;
import com.calvevo.model.ChatDatabaseHandler;
import com.calvevo.utils.Constans;
import com.calvevo.utils.FileUtils;
import com.calvevo.utils.General;
import com.calvevo.utils.saveJson;
import com.lordetor.smiles.MainActivity;
import com.lordetor.smiles.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the recent private-chat rows from the local chat database and the cached user list. Row
 * data is kept in parallel arrays indexed by row position.
 */
public class PrivateChatDataAdapter extends BaseAdapter {

    /**
     * These arrays are static and shared by every instance. Each constructor replaces them
     * wholesale, so the last adapter built defines the rows seen by all instances.
     */
    public static String[] privateFriend;
    public static String[] privateRegId;
    public static String[] userAvatar;
    public static String[] userStatus;
    public static String[] userFullName;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    Activity mActivity;
    Context mContext;
    private LayoutInflater mInflater;
    private ChatDatabaseHandler db;
    private String currentJid;
    private String TAG = "PrivateChatDataAdapter";
    private String userListLocalFilePath = Constans.userListLocalFilePath;
    private List<UserItem> userItems;

    public PrivateChatDataAdapter(final Activity act, Context context, String chatType) {
        // When the cached file is absent, userItems stays null and no row is built: the recent
        // chats wait for the friend list, whose arrival builds this adapter again.
        if (FileUtils.fileExists(userListLocalFilePath)) {
            userItems = UserItem.fromJsonArrayString(saveJson.getJSONCache(userListLocalFilePath, context));
        }
        this.currentJid = MainActivity.name;
        this.mActivity = act;
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        db = new ChatDatabaseHandler(context);
        List<Chat> chatList = db.getCurrentChat(MainActivity.name, chatType);
        int recentSize = userItems == null ? 0 : chatList.size();

        // The arrays are sized to the full chat list, but only rows whose partner is not the user
        // are filled, so trailing slots can stay null.
        privateFriend = new String[recentSize];
        userAvatar = new String[recentSize];
        userStatus = new String[recentSize];
        privateRegId = new String[recentSize];
        userFullName = new String[recentSize];

        if (recentSize > 0) {
            boolean mustReload = false;
            // n counts only the rows kept, so it can lag behind the position in chatList.
            int n = 0;
            for (Chat cn : chatList) {
                String from = cn.getFrom();
                boolean isExists = false;
                // The user's own name gets no row (getCurrentChat leaves it out already); every
                // partner, one called "Me" too, does.
                if (!currentJid.equals(from)) {
                    // There is no break, so if several users share a username, the last match
                    // wins.
                    for (int d = 0; d < userItems.size(); d++) {
                        String tmpUserName = userItems.get(d).username;
                        String fullName = userItems.get(d).fullName;
                        if (tmpUserName.equals(from)) {
                            // The avatar becomes a URL under the API path. For example, avatar
                            // "a.png" gives apiPath + "/a.png".
                            String avatarUrl = Constans.apiPath + "/" + userItems.get(d).avatar;
                            userAvatar[n] = avatarUrl;
                            userFullName[n] = fullName;
                            isExists = true;
                        }
                    }
                    privateFriend[n] = from;
                    n++;
                }
                // Recent chats whose partner is not in the user list are removed
                if (!isExists) {

                    // Entries under both the sender and the recipient are removed.
                    db.deleteRecentChat(cn.getFrom(), Constans.privateChatType);
                    db.deleteRecentChat(cn.getTo(), Constans.privateChatType);
                    mustReload = true;

                }
            }
            // After any deletion the list is read again and every array is rebuilt, so the array
            // sizes match the chats that remain.
            if (mustReload) {

                chatList = db.getCurrentChat(MainActivity.name, chatType);
                recentSize = chatList.size();
                privateFriend = new String[recentSize];
                userAvatar = new String[recentSize];
                userStatus = new String[recentSize];
                privateRegId = new String[recentSize];
                userFullName = new String[recentSize];

                // This is the same fill without deletions. Avatar and name stay null for any
                // sender missing from the user list.
                int y = 0;
                for (Chat chat : chatList) {
                    String from = chat.getFrom();
                    if (!currentJid.equals(from)) {
                        for (int d = 0; d < userItems.size(); d++) {
                            String tmpUserName = userItems.get(d).username;
                            String fullName = userItems.get(d).fullName;
                            if (tmpUserName.equals(from)) {
                                String avatarUrl = Constans.apiPath + "/" + userItems.get(d).avatar;
                                userAvatar[y] = avatarUrl;
                                userFullName[y] = fullName;
                            }
                        }
                        privateFriend[y] = from;
                        y++;
                    }
                }
            }
        }

    }

    @Override
    public int getCount() {
        // The row count is the array length, including any null slots left by skipped rows of the
        // user's own name.
        return privateFriend.length;
    }

    @Override
    public Object getItem(int pos) {
        return pos;
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        String recentChatCounter = "0";
        // Both branches create a fresh holder and the row is inflated on every call, so
        // convertView is never reused.
        if (null == convertView) {
            holder = new ViewHolder();
        } else {
            holder = new ViewHolder();
        }
        convertView = mInflater.inflate(R.layout.recent_chat_row, parent, false);
        holder.txtUserName = (TextView) convertView.findViewById(R.id.username);
        holder.txtUserStatus = (TextView) convertView.findViewById(R.id.userstatus);
        holder.userThumb = (ImageView) convertView.findViewById(R.id.userthumb);
        holder.unredCounter = (TextView) convertView.findViewById(R.id.unredcounter);
        holder.dateText = (TextView) convertView.findViewById(R.id.datestext);
        holder.chatStatus = (ImageView) convertView.findViewById(R.id.chatStatus);
        String currentUser = privateFriend[position];
        Map<String, String> formParameters = new HashMap<String, String>();
        formParameters.put("username", currentJid);
        formParameters.put("targetname", currentUser);
        // The unread count is compared as the string "0". Any other value is shown as the badge.
        recentChatCounter = db.getUnreadIncomingMessage(currentUser, currentJid);

        if (recentChatCounter.equals("0")) {
            holder.unredCounter.setVisibility(View.GONE);
        } else {
            holder.unredCounter.setText(recentChatCounter);
        }

        holder.txtUserName.setText(userFullName[position]);
        if (userAvatar.length >= position) {
            List<Chat> chatList = null;
            for (int d = 0; d < userItems.size(); d++) {
                String tmpUserName = userItems.get(d).username;
                if (tmpUserName.equals(currentUser)) {
                    // This overwrites the URL built in the constructor with the raw avatar value,
                    // and the raw value is what gets loaded below.
                    String avatarUrl = userItems.get(d).avatar;
                    userAvatar[position] = avatarUrl;
                    // The last message is fetched only when the partner appears in the user list.
                    // Otherwise no preview or date is set.
                    chatList = db.getLastPrivateChat(currentUser, currentJid);

                }
            }

            if (chatList != null && chatList.size() > 0) {
                String tmpLastMessage = Uri.decode(chatList.get(0).getMsg());
                tmpLastMessage = tmpLastMessage.replace(Constans.isBroadcastMessage, "");
                // Messages longer than 30 characters are cut to 25 plus "...". For example, a
                // 40-character message becomes 28 characters.
                if (tmpLastMessage.length() > 30) {
                    tmpLastMessage = tmpLastMessage.substring(0, 25) + "...";
                }
                // These checks run on the possibly shortened text, and later checks win. A message
                // with both a sticker marker and a file marker shows "File".
                if (tmpLastMessage.contains("3m0")) {
                    tmpLastMessage = "Emoji";
                }
                if (tmpLastMessage.contains("stickeranzh")) {
                    tmpLastMessage = "Sticker";
                }
                if (tmpLastMessage.contains("fileattachment")) {
                    tmpLastMessage = "File";
                }
                String msgTag = "";
                // Send and read ticks appear only for messages sent by the current user. For any
                // other sender the status icon is hidden.
                if (currentJid.equalsIgnoreCase(chatList.get(0).getFrom())) {
                    String isSend = chatList.get(0).getIsSend();
                    String isRead = chatList.get(0).getIsRead();
                    if (isSend != null && isSend.equals("Y")) {

                        if (isRead != null && isRead.equals("Y")) {
                            holder.chatStatus.setImageResource(R.drawable.chat_read_status);

                        } else {
                            holder.chatStatus.setImageResource(R.drawable.chat_send_status);
                        }
                    }
                } else {
                    holder.chatStatus.setVisibility(View.GONE);
                }

                tmpLastMessage = msgTag + tmpLastMessage;
                String messageDate = chatList.get(0).getDate();
                // The date must be "year-month-day hour:minute..." with a single space between the
                // parts. Any other shape throws during indexing or parsing.
                String[] expldTime = messageDate.split(" ");
                String tmpLastDate = expldTime[0];
                String tmpLastTime = expldTime[1];
                String[] expldLastDates = tmpLastDate.split("-");
                String[] expldLastTimes = tmpLastTime.split(":");
                int msgYear = Integer.valueOf(expldLastDates[0]);
                int msgMonth = Integer.valueOf(expldLastDates[1]);
                int msgDay = Integer.valueOf(expldLastDates[2]);
                int msgHour = Integer.valueOf(expldLastTimes[0]);
                int msgMinutes = Integer.valueOf(expldLastTimes[1]);
                Calendar c = Calendar.getInstance();
                int mDay = c.get(Calendar.DAY_OF_MONTH);
                // Calendar months are zero-based, the stored date's are not
                int mMonth = c.get(Calendar.MONTH) + 1;
                int mYear = c.get(Calendar.YEAR);
                // c becomes yesterday, the day whose messages show "yesterday"
                c.add(Calendar.DAY_OF_MONTH, -1);

                String timeDiffResult = "";
                if (msgYear == mYear && msgMonth == mMonth && msgDay == mDay) {
                    // Same-day messages show the time zero-padded. For example, hour 9 and minute
                    // 5 give "09:05".
                    timeDiffResult = (String.valueOf(msgHour).length() == 1 ? "0" + String.valueOf(msgHour) : String.valueOf(msgHour)) + ":" + (String.valueOf(msgMinutes).length() == 1 ? "0" + String.valueOf(msgMinutes) : String.valueOf(msgMinutes));
                } else if (msgYear == c.get(Calendar.YEAR) && msgMonth == c.get(Calendar.MONTH) + 1 && msgDay == c.get(Calendar.DAY_OF_MONTH)) {
                    timeDiffResult = "yesterday";
                } else {
                    // Older messages show the stored date with the time text removed, which leaves
                    // the trailing space in place.
                    timeDiffResult = messageDate.replace(tmpLastTime, "");
                }

                holder.txtUserStatus.setText(General.getEmoDrawId(tmpLastMessage, mContext.getResources()), TextView.BufferType.SPANNABLE);

                holder.dateText.setText(timeDiffResult);
            }
            imageLoader.displayImage(userAvatar[position], holder.userThumb, General.imageLoaderOption());
        }
        return convertView;

    }

    static class ViewHolder {
        TextView txtUserName;
        TextView txtUserStatus;
        TextView dateText;
        ImageView userThumb;
        TextView unredCounter;
        ImageView chatStatus;

    }

}
