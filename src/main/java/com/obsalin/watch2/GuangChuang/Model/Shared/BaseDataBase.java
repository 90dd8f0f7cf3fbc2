package com.obsalin.watch2.GuangChuang.Model.Shared;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.obsalin.watch2.GuangChuang.Framework.AppManager;
import com.obsalin.watch2.GuangChuang.Model.Chat.ChatMsgInfo;
import com.obsalin.watch2.GuangChuang.Model.Map.ElectronicFenceInfo;
import com.obsalin.watch2.GuangChuang.Model.Msg.MsgInfo;
import com.obsalin.watch2.GuangChuang.Model.Msg.MsgLocationInfo;
import com.obsalin.watch2.GuangChuang.Model.WatchConfigAndStatus.TimingSwitchInfo;
import com.obsalin.watch2.GuangChuang.Model.WatchConfigAndStatus.WatchConfigInfo;
import com.obsalin.watch2.GuangChuang.Model.WatchConfigAndStatus.WatchStatusInfo;
import com.obsalin.watch2.GuangChuang.Model.WatchConfigAndStatus.WifiInfo;
import com.obsalin.watch2.GuangChuang.Model.WatchManager.WatchInfo;

import java.util.ArrayList;
import java.util.List;

import rx.subjects.PublishSubject;

public class BaseDataBase {
    private String userId;
    private SQLiteDatabase sqLiteDatabase;
    /**
     * Emits 0 whenever a group's unread count is set to a positive value. Subscribers only get a
     * signal, not the group or the count.
     */
    public PublishSubject<Integer> newChatMsgEvent = PublishSubject.create();
    public PublishSubject<Integer> newMsgNotificationEvent = PublishSubject.create();

    // 消息表字段
    public static final String DB_TABLE_CHAT_MSG = "tb_chat";
    public static final String DB_COLUMN_GROUP_ID = "group_id";
    public static final String DB_COLUMN_MSG_ID = "msg_id";
    public static final String DB_COLUMN_SENDER_NAME = "sender_name";
    public static final String DB_COLUMN_SENDER_ID = "sender_id";
    public static final String DB_COLUMN_SENDER_HEADIMAGE_URL = "sender_headimage_url";
    public static final String DB_COLUMN_TYPE = "type";
    public static final String DB_COLUMN_CONTENT = "content_url";
    public static final String DB_COLUMN_TIME = "send_time";
    public static final String DB_COLUMN_DURATION = "voice_duration";
    public static final String DB_COLUMN_STATE = "is_read";
    public static final String DB_COLUMN_FILEPATH = "voice_local_path";


    public static final String DB_TABLE_GROUP_READ_STATUES = "tb_group_read_status";
    public static final String DB_COLUMN_UNREAD_COUNT = "unread_count";

    // 消息通知表字段
    public static final String DB_TABLE_NOTIFICATION_MSG = "tb_msg_notification";
    public static final String DB_COLUMN_WATCH_ID = "watch_id";
    public static final String DB_COLUMN_NOTIFICATION_TYPE = "type";
    public static final String DB_COLUMN_TITLE = "msg";
    public static final String DB_COLUMN_DATA = "data";
    public static final String DB_COLUMN_NOTIFICATION_TIME = "time";
    public static final String DB_COLUMN_MSG_STATE = "is_read";
    public static final String DB_COLUMN_CATEGORY = "category";
    public static final String DB_COLUMN_NOTIFICATION_ID = "msg_id";

    // 手表配置及状态相关表字段
    // 手表基本信息Entity
    public final static String DB_TABLE_WATCH_LIST = "tb_watch_list";
    public final static String DB_COLUMN_NICKNAME = "nickname";
    public final static String DB_COLUMN_PHONE = "phone";
    public final static String DB_COLUMN_SHORT_PHONE = "short_phone";
    public final static String DB_COLUMN_ANOTHER_PHONE= "another_phone";
    public final static String DB_COLUMN_IS_ONLINE = "is_online";
    public final static String DB_COLUMN_BIRTHDAY = "birthday";
    public final static String DB_COLUMN_HEIGHT = "height";
    public final static String DB_COLUMN_WEIGHT = "weight";
    public final static String DB_COLUMN_ELECTRIC = "electric";
    public final static String DB_COLUMN_SEX = "sex";
    public final static String DB_COLUMN_HEADIMAGE = "headimage_url";
    public final static String DB_COLUMN_FIRMWARE_VERSION = "firmware_version";
    public final static String DB_COLUMN_IS_ADMIN = "is_admin";
    public final static String DB_COLUMN_PRODUCT_TYPE = "product_type";
    public final static String DB_COLUMN_RELATION = "relation";
    public final static String DB_COLUMN_TIME_STAMP = "timestamp";

    // 手表配置表
    public final static String DB_TABLE_WATCH_CONFIG = "tb_watch_config";
    public final static String DB_COLUMN_ALERT_MODE = "alert_mode";
    public final static String DB_COLUMN_VOLUME = "volume";
    public final static String DB_COLUMN_SWITCHES = "switches";
    public final static String DB_COLUMN_WIFI_ENABLE = "wifi_enable";
    // 手表配置表中的定时开关子项字段
    public final static String DB_COLUMN_TIME_SWITCH_ON_ENABLE = "time_switch_on_enable";
    public final static String DB_COLUMN_TIME_SWITCH_ON_TIME = "time_switch_on_time";
    public final static String DB_COLUMN_TIME_SWITCH_OFF_ENABLE = "time_switch_off_enable";
    public final static String DB_COLUMN_TIME_SWITCH_OFF_TIME = "time_switch_off_time";
    // 手表配置表中的WiFi子项字段
    public final static String DB_COLUMN_WIFI_SSID = "wifi_ssid";
    public final static String DB_COLUMN_WIFI_PWD = "wifi_pwd";
    public final static String DB_COLUMN_WIFI_MAC = "wifi_mac";

    // 手表状态表
    public final static String DB_TABLE_WATCH_STATUS= "tb_watch_status";
    public final static String DB_COLUMN_ACCURACY = "accuracy";
    public final static String DB_COLUMN_GPS_TIME = "gps_time";
    public final static String DB_COLUMN_LAT = "lat";
    public final static String DB_COLUMN_LON = "lon";
    public final static String DB_COLUMN_NET_TYPE = "net_type";
    public final static String DB_COLUMN_LOCATION_TYPE = "location_type";
    public final static String DB_COLUMN_WALK_NUM = "walk_num";
    public final static String DB_COLUMN_ADDRESS = "address";

    /**
     * Opens a writable database through DataBaseHelper for this user id and holds it for the
     * object's lifetime. Nothing in this class closes it.
     */
    public BaseDataBase(Context context, String userId) {
        DataBaseHelper dataBaseHelper = new DataBaseHelper(context, userId);
        sqLiteDatabase = dataBaseHelper.getWritableDatabase();
        this.userId = userId;
    }

    public String getUserId() {
        return this.userId;
    }

    public void addChatMsgList(List<ChatMsgInfo> msgInfoList) {
        // A null or empty list does nothing.
        if (msgInfoList != null && msgInfoList.size() > 0) {
            for (ChatMsgInfo msgInfo : msgInfoList) {
                // Messages whose sender id equals the current user's id are skipped, so only other
                // members' messages are stored through this path. This needs a logged-in current
                // user and a non-null sender id, or the call throws.
                if (!msgInfo.getSenderId().equals(AppManager.getInstance().getUserModel().getCurrentUserInfo().getId())) {
                    addChatMsg(msgInfo);
                }
            }
        }
    }

    /**
     * Stores one chat message unless a row with the same group id and message id already exists.
     * Duplicates are ignored silently and are not updated.
     */
    public void addChatMsg(ChatMsgInfo msgInfo) {
        // 判断该消息是否已经存入数据库，若已经存入，则不重复存入
        String sql = String.format("select * from %s where %s = ? and %s = ?",
                DB_TABLE_CHAT_MSG,
                DB_COLUMN_GROUP_ID,
                DB_COLUMN_MSG_ID);
        Cursor cursor = sqLiteDatabase.rawQuery(sql,
                new String[]{String.valueOf(msgInfo.getGroupId()), String.valueOf(msgInfo.getMsgId())});
        if (!cursor.moveToFirst()) {
            cursor.close();
            // 判断发送者的用户信息（昵称或者头像）
            // 若群成员信息发生改变，更新所有该成员已有消息的用户信息
            String senderSql = String.format("select * from %s where %s = ?",
                    DB_TABLE_CHAT_MSG,
                    DB_COLUMN_SENDER_ID);
            Cursor senderCursor = sqLiteDatabase.rawQuery(senderSql, new String[]{String.valueOf(msgInfo.getSenderId())});
            if (senderCursor.moveToFirst()) {
                if (!TextUtils.equals(senderCursor.getString(senderCursor.getColumnIndex(DB_COLUMN_SENDER_HEADIMAGE_URL)), msgInfo.getSenderHeadImageUrl())) {
                    ContentValues cv = new ContentValues();
                    cv.put(DB_COLUMN_SENDER_HEADIMAGE_URL, msgInfo.getSenderHeadImageUrl());
                    String whereClause = DB_COLUMN_SENDER_ID + "=?";
                    String[] whereArgs = {msgInfo.getSenderId()};
                    sqLiteDatabase.update(DB_TABLE_CHAT_MSG, cv, whereClause, whereArgs);
                }
                if (!TextUtils.equals(senderCursor.getString(senderCursor.getColumnIndex(DB_COLUMN_SENDER_NAME)), msgInfo.getSenderName())) {
                    ContentValues cv = new ContentValues();
                    cv.put(DB_COLUMN_SENDER_NAME, msgInfo.getSenderName());
                    String whereClause = DB_COLUMN_SENDER_ID + "=?";
                    String[] whereArgs = {msgInfo.getSenderId()};
                    sqLiteDatabase.update(DB_TABLE_CHAT_MSG, cv, whereClause, whereArgs);
                }
            }
            senderCursor.close();

            // The insert happens after the sender-detail refresh, so the new row and the old rows
            // end up with the same sender details.
            ContentValues cv = new ContentValues();
            cv.put(DB_COLUMN_GROUP_ID, msgInfo.getGroupId());
            cv.put(DB_COLUMN_MSG_ID, msgInfo.getMsgId());
            cv.put(DB_COLUMN_SENDER_NAME, msgInfo.getSenderName());
            cv.put(DB_COLUMN_SENDER_ID, msgInfo.getSenderId());
            cv.put(DB_COLUMN_SENDER_HEADIMAGE_URL, msgInfo.getSenderHeadImageUrl());
            cv.put(DB_COLUMN_TYPE, msgInfo.getType());
            cv.put(DB_COLUMN_CONTENT, msgInfo.getContent());
            cv.put(DB_COLUMN_TIME, msgInfo.getTime());
            cv.put(DB_COLUMN_DURATION, msgInfo.getDuration());
            cv.put(DB_COLUMN_STATE, msgInfo.getState());
            cv.put(DB_COLUMN_FILEPATH, msgInfo.getFilePath());
            sqLiteDatabase.insert(DB_TABLE_CHAT_MSG, null, cv);
        }
        else {
            cursor.close();
        }
    }

    /**
     * Replaces every column of the row matched by message id and group id. If no row matches,
     * nothing is written and no insert follows.
     */
    public void updateChatMsg(ChatMsgInfo msgInfo) {
        ContentValues cv = new ContentValues();
        cv.put(DB_COLUMN_GROUP_ID, msgInfo.getGroupId());
        cv.put(DB_COLUMN_MSG_ID, msgInfo.getMsgId());
        cv.put(DB_COLUMN_SENDER_NAME, msgInfo.getSenderName());
        cv.put(DB_COLUMN_SENDER_ID, msgInfo.getSenderId());
        cv.put(DB_COLUMN_SENDER_HEADIMAGE_URL, msgInfo.getSenderHeadImageUrl());
        cv.put(DB_COLUMN_TYPE, msgInfo.getType());
        cv.put(DB_COLUMN_CONTENT, msgInfo.getContent());
        cv.put(DB_COLUMN_TIME, msgInfo.getTime());
        cv.put(DB_COLUMN_DURATION, msgInfo.getDuration());
        cv.put(DB_COLUMN_STATE, msgInfo.getState());
        cv.put(DB_COLUMN_FILEPATH, msgInfo.getFilePath());
        String whereClause = DB_COLUMN_MSG_ID + "=? and " + DB_COLUMN_GROUP_ID + "=?";
        String[] whereArgs = {msgInfo.getMsgId(), msgInfo.getGroupId()};
        sqLiteDatabase.update(DB_TABLE_CHAT_MSG, cv, whereClause, whereArgs);
    }

    /**
     * Returns all messages of one group in the table's scan order, as no ORDER BY is given. An
     * unknown group yields an empty list, and the counter reset below still happens.
     */
    public List<ChatMsgInfo>  getChatMsgList(String groupId)
    {
        List<ChatMsgInfo> msgInfoList = new ArrayList<>();
        String sql = String.format("select * from %s where %s = ? ", DB_TABLE_CHAT_MSG, DB_COLUMN_GROUP_ID);
        Cursor cursor = sqLiteDatabase.rawQuery(sql, new String[]{String.valueOf(groupId)});
        if (cursor.moveToFirst()) {
            do {
                ChatMsgInfo msgInfo = new ChatMsgInfo();
                msgInfo.setGroupId(cursor.getString(cursor.getColumnIndex(DB_COLUMN_GROUP_ID)));
                msgInfo.setMsgId(cursor.getString(cursor.getColumnIndex(DB_COLUMN_MSG_ID)));
                msgInfo.setSenderName(cursor.getString(cursor.getColumnIndex(DB_COLUMN_SENDER_NAME)));
                msgInfo.setSenderId(cursor.getString(cursor.getColumnIndex(DB_COLUMN_SENDER_ID)));
                msgInfo.setSenderHeadImageUrl(cursor.getString(cursor.getColumnIndex(DB_COLUMN_SENDER_HEADIMAGE_URL)));
                msgInfo.setType(cursor.getInt(cursor.getColumnIndex(DB_COLUMN_TYPE)));
                msgInfo.setContent(cursor.getString(cursor.getColumnIndex(DB_COLUMN_CONTENT)));
                msgInfo.setTime(cursor.getString(cursor.getColumnIndex(DB_COLUMN_TIME)));
                msgInfo.setDuration(cursor.getInt(cursor.getColumnIndex(DB_COLUMN_DURATION)));
                msgInfo.setState(cursor.getInt(cursor.getColumnIndex(DB_COLUMN_STATE)));
                msgInfo.setFilePath(cursor.getString(cursor.getColumnIndex(DB_COLUMN_FILEPATH)));
                msgInfoList.add(msgInfo);
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        // 当所有消息读出后，设置组已经完成了所有未读消息的阅读
        setGroupRead(groupId);
        return msgInfoList;
    }

    public String getLastMsgIdInDb(String groupId) {
        String lastMsgId = "-1";
        String sql = String.format("select * from %s where %s = ? ", DB_TABLE_CHAT_MSG, DB_COLUMN_GROUP_ID);
        Cursor cursor = sqLiteDatabase.rawQuery(sql, new String[]{String.valueOf(groupId)});
        // The query has no ORDER BY, so the last cursor row is the last in table scan order. If
        // the group has no rows, the method returns "-1".
        if (cursor.moveToLast()) {
            lastMsgId = cursor.getString(cursor.getColumnIndex(DB_COLUMN_MSG_ID));
        }
        cursor.close();
        return lastMsgId;
    }

    /**
     * Deletes the group's messages but not its unread counter row.
     */
    public void deleteChatMsgList(String groupId) {
        String whereClause = DB_COLUMN_GROUP_ID + "=?";
        String[] whereArgs = {groupId};
        sqLiteDatabase.delete(DB_TABLE_CHAT_MSG, whereClause, whereArgs);
    }

    public void deleteAllChatMsg() {
        sqLiteDatabase.delete(DB_TABLE_CHAT_MSG, null, null);
    }

    // 获得某个组未读消息的数量
    public int getUnreadCount(String groupId) {
        int count = 0;
        // Calling this for an unknown group is not read-only. It inserts a counter row of 0 and
        // returns 0.
        if (!isExistInUnreadCountTable(groupId)) {
            // 插入组的未读消息计数信息，
            addGroupUnReadCountItem(groupId, count);
        }
        else {
            String[] columns = new String[]{DB_COLUMN_GROUP_ID, DB_COLUMN_UNREAD_COUNT};
            String whereClause = DB_COLUMN_GROUP_ID + "=?";
            String[] whereArgs = {groupId};
            Cursor cursor = sqLiteDatabase.query(DB_TABLE_GROUP_READ_STATUES, columns, whereClause, whereArgs,
                    null, null, null);
            if (cursor.moveToFirst()) {
                count = cursor.getInt(cursor.getColumnIndex(DB_COLUMN_UNREAD_COUNT));
            }
            cursor.close();
        }
        return count;
    }

    // 插入某个组的未读消息计数项
    private void addGroupUnReadCountItem(String groupId, int unreadCount) {
        ContentValues cv = new ContentValues();
        cv.put(DB_COLUMN_GROUP_ID, groupId);
        cv.put(DB_COLUMN_UNREAD_COUNT, unreadCount);
        sqLiteDatabase.insert(DB_TABLE_GROUP_READ_STATUES, null, cv);
    }

    // 更新某个组未读消息的数量
    public void updateGroupUnReadNum(String groupId, int unreadNum) {
        if (!isExistInUnreadCountTable(groupId)) {
            addGroupUnReadCountItem(groupId, unreadNum);
        }
        else {
            ContentValues cv = new ContentValues();
            cv.put(DB_COLUMN_GROUP_ID, groupId);
            cv.put(DB_COLUMN_UNREAD_COUNT, unreadNum);
            String whereClause = DB_COLUMN_GROUP_ID + "=?";
            String[] whereArgs = {groupId};
            sqLiteDatabase.update(DB_TABLE_GROUP_READ_STATUES, cv, whereClause, whereArgs);

        }

        // Only positive counts raise newChatMsgEvent, with the value 0. Resetting a group to read,
        // including the reset inside getChatMsgList, emits nothing.
        if (unreadNum > 0) {
            // notify about new chat messages
            newChatMsgEvent.onNext(0);
        }
    }
    // 某个组所有消息已读，将未读消息计数置为零
    public void setGroupRead(String groupId) {
        updateGroupUnReadNum(groupId, 0);
    }

    /**
     * Removes only the counter row. The group's messages stay, and the next getUnreadCount call
     * recreates the counter as 0.
     */
    public void deleteGroupUnreadCount(String groupId) {
        String whereClause = "group_id= ?";
        String[] whereArgs = {groupId};
        sqLiteDatabase.delete(DB_TABLE_GROUP_READ_STATUES, whereClause, whereArgs);
    }

    public void deleteAllGroupUnreadCount() {
        sqLiteDatabase.delete(DB_TABLE_GROUP_READ_STATUES, null, null);
    }

    /**
     * Reports whether a counter row exists for the group. It does not create one, unlike
     * getUnreadCount.
     */
    public boolean isExistInUnreadCountTable(String groupId) {
        boolean isExist = false;
        String[] columns = new String[]{DB_COLUMN_GROUP_ID, DB_COLUMN_UNREAD_COUNT};
        String whereClause = DB_COLUMN_GROUP_ID + "=?";
        String[] whereArgs = {groupId};
        Cursor cursor = sqLiteDatabase.query(DB_TABLE_GROUP_READ_STATUES, columns, whereClause, whereArgs,
                null, null, null);
        if (cursor.moveToFirst()) {
            isExist = true;
        }
        cursor.close();
        return isExist;
    }

    public void addGroupUnReadCount(String groupId, int addCount) {
        // This is a read-then-write with no transaction, so the new count is the stored count plus
        // addCount. For example, a stored count of 3 and an addCount of 2 writes 5. If no row
        // existed, getUnreadCount first inserts 0, and updateGroupUnReadNum then updates that row.
        int count = getUnreadCount(groupId);
        updateGroupUnReadNum(groupId, count + addCount);
    }

    // 消息通知
    public void addNotificationMsgList(List<MsgInfo> msgInfoList) {
        if (msgInfoList != null) {
            // Walks the list from the last element to the first, so the final element is inserted
            // first. Readers such as getMsgInfoList prepend each row, so this reversal and that
            // prepending together decide the order callers see.
            for (int i = msgInfoList.size(); i > 0; i--) {
                addNotificationMsg(msgInfoList.get(i - 1));
            }
        }
    }

    /**
     * Message ids are treated as unique across the whole notification table. A notification whose
     * id is already stored is skipped, even if its other fields differ.
     */
    private void addNotificationMsg(MsgInfo msgInfo) {
        // 判断该消息是否已经存入数据库，若已经存入，则不重复存入
        String sql = String.format("select * from %s where %s = ?",
                DB_TABLE_NOTIFICATION_MSG,
                DB_COLUMN_NOTIFICATION_ID);
        Cursor cursor = sqLiteDatabase.rawQuery(sql, new String[]{String.valueOf(msgInfo.getId())});
        if (!cursor.moveToFirst()) {
            cursor.close();
            ContentValues cv = new ContentValues();
            cv.put(DB_COLUMN_NOTIFICATION_ID, msgInfo.getId());
            cv.put(DB_COLUMN_WATCH_ID, msgInfo.getWatchId());
            cv.put(DB_COLUMN_NOTIFICATION_TYPE, msgInfo.getType());
            cv.put(DB_COLUMN_TITLE, msgInfo.getTitle());
            cv.put(DB_COLUMN_NOTIFICATION_TIME, msgInfo.getTime());
            cv.put(DB_COLUMN_DATA, msgInfo.getData());
            cv.put(DB_COLUMN_MSG_STATE, msgInfo.getState());
            cv.put(DB_COLUMN_CATEGORY, msgInfo.getCategory());
            sqLiteDatabase.insert(DB_TABLE_NOTIFICATION_MSG, null, cv);
        }
        else {
            cursor.close();
        }
    }

    /**
     * Loads every notification regardless of category or read state, with the newest-inserted row
     * first as described below.
     */
    public List<MsgInfo> getMsgInfoList()
    {
        List<MsgInfo> msgInfoList = new ArrayList<>();
        String sql = String.format("select * from %s", DB_TABLE_NOTIFICATION_MSG);
        Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            do {
                MsgInfo msgInfo = new MsgInfo();
                msgInfo.setId(cursor.getString(cursor.getColumnIndex(DB_COLUMN_NOTIFICATION_ID)));
                msgInfo.setWatchId(cursor.getString(cursor.getColumnIndex(DB_COLUMN_WATCH_ID)));
                msgInfo.setType(cursor.getInt(cursor.getColumnIndex(DB_COLUMN_NOTIFICATION_TYPE)));
                msgInfo.setTitle(cursor.getString(cursor.getColumnIndex(DB_COLUMN_TITLE)));
                msgInfo.setTime(cursor.getString(cursor.getColumnIndex(DB_COLUMN_NOTIFICATION_TIME)));
                String data = cursor.getString(cursor.getColumnIndex(DB_COLUMN_DATA));
                // Only type 1 keeps the raw data string on the object. The location types below
                // get parsed objects instead, and every other type drops the data.
                if(msgInfo.getType() == 1) {
                    msgInfo.setData(data);
                }
                // 带有位置信息的通知类型
                if ((msgInfo.getType() == 0)
                        || (msgInfo.getType() == 23)
                        || (msgInfo.getType() == 55)
                        || (msgInfo.getType() == 53)
                        || (msgInfo.getType() == 52)
                        || (msgInfo.getType() == 51)
                        || (msgInfo.getType() == 57)) {
                    if (!TextUtils.isEmpty(data)) {
                        JSONObject dataObj = JSONObject.parseObject(data);
                        JSONObject msgLocationObj = dataObj.getJSONObject("location");
                        if (msgLocationObj != null && !msgLocationObj.isEmpty()) {
                            MsgLocationInfo msgLocationInfo = new MsgLocationInfo(msgLocationObj);
                            msgInfo.setMsgLocationInfo(msgLocationInfo);
                        }

                        // 带有电子围栏信息的通知类型
                        if ((msgInfo.getType() == 55) || (msgInfo.getType() == 53)) {
                            JSONObject fenceObj = dataObj.getJSONObject("fence");
                            if (fenceObj != null && !fenceObj.isEmpty()) {
                                ElectronicFenceInfo electronicFenceInfo = new ElectronicFenceInfo(fenceObj);
                                msgInfo.setElectronicFenceInfo(electronicFenceInfo);
                            }
                        }
                    }
                }
                msgInfo.setState(cursor.getInt(cursor.getColumnIndex(DB_COLUMN_MSG_STATE)));
                msgInfo.setCategory(cursor.getInt(cursor.getColumnIndex(DB_COLUMN_CATEGORY)));
                // Each row is put at index 0, so the list comes back in reverse table order. The
                // row read last from the cursor becomes element 0.
                msgInfoList.add(0, msgInfo);
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        return msgInfoList;
    }

    public List<MsgInfo> getMsgInfoListByCategory(int category)
    {
        List<MsgInfo> msgInfoList = new ArrayList<>();
        // The category is formatted into the SQL as a quoted literal rather than bound. This only
        // works because the parameter is an int.
        String sql = String.format("select * from %s where %s = \"%s\"", DB_TABLE_NOTIFICATION_MSG, DB_COLUMN_CATEGORY, category);
        Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            do {
                MsgInfo msgInfo = new MsgInfo();
                msgInfo.setId(cursor.getString(cursor.getColumnIndex(DB_COLUMN_NOTIFICATION_ID)));
                msgInfo.setWatchId(cursor.getString(cursor.getColumnIndex(DB_COLUMN_WATCH_ID)));
                msgInfo.setType(cursor.getInt(cursor.getColumnIndex(DB_COLUMN_NOTIFICATION_TYPE)));
                msgInfo.setTitle(cursor.getString(cursor.getColumnIndex(DB_COLUMN_TITLE)));
                msgInfo.setTime(cursor.getString(cursor.getColumnIndex(DB_COLUMN_NOTIFICATION_TIME)));
                String data = cursor.getString(cursor.getColumnIndex(DB_COLUMN_DATA));
                if(msgInfo.getType() == 1) {
                    msgInfo.setData(data);
                }
                // 带有位置信息的通知类型
                if ((msgInfo.getType() == 0)
                        || (msgInfo.getType() == 23)
                        || (msgInfo.getType() == 55)
                        || (msgInfo.getType() == 53)
                        || (msgInfo.getType() == 52)
                        || (msgInfo.getType() == 51)
                        || (msgInfo.getType() == 57)) {
                    if (!TextUtils.isEmpty(data)) {
                        JSONObject dataObj = JSONObject.parseObject(data);
                        JSONObject msgLocationObj = dataObj.getJSONObject("location");
                        if (msgLocationObj != null && !msgLocationObj.isEmpty()) {
                            MsgLocationInfo msgLocationInfo = new MsgLocationInfo(msgLocationObj);
                            msgInfo.setMsgLocationInfo(msgLocationInfo);
                        }

                        // 带有电子围栏信息的通知类型
                        if ((msgInfo.getType() == 55) || (msgInfo.getType() == 53)) {
                            JSONObject fenceObj = dataObj.getJSONObject("fence");
                            if (fenceObj != null && !fenceObj.isEmpty()) {
                                ElectronicFenceInfo electronicFenceInfo = new ElectronicFenceInfo(fenceObj);
                                msgInfo.setElectronicFenceInfo(electronicFenceInfo);
                            }
                        }
                    }
                }
                msgInfo.setState(cursor.getInt(cursor.getColumnIndex(DB_COLUMN_MSG_STATE)));
                msgInfo.setCategory(cursor.getInt(cursor.getColumnIndex(DB_COLUMN_CATEGORY)));
                // Each row is prepended, as in getMsgInfoList, so element 0 is the row the cursor
                // reached last.
                msgInfoList.add(0, msgInfo);
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        return msgInfoList;
    }

    public MsgInfo getFirstMsgInfoByCategory(int category)
    {
        MsgInfo msgInfo = null;
        String sql = String.format("select * from %s where %s = \"%s\"", DB_TABLE_NOTIFICATION_MSG, DB_COLUMN_CATEGORY, category);
        Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
        // Takes the last row of the unordered query, not the first. This is the row that
        // getMsgInfoListByCategory would return as element 0, so "first" here means first in that
        // reversed list.
        if (cursor.moveToLast()) {
            msgInfo = new MsgInfo();
            msgInfo.setId(cursor.getString(cursor.getColumnIndex(DB_COLUMN_NOTIFICATION_ID)));
            msgInfo.setWatchId(cursor.getString(cursor.getColumnIndex(DB_COLUMN_WATCH_ID)));
            msgInfo.setType(cursor.getInt(cursor.getColumnIndex(DB_COLUMN_NOTIFICATION_TYPE)));
            msgInfo.setTitle(cursor.getString(cursor.getColumnIndex(DB_COLUMN_TITLE)));
            msgInfo.setTime(cursor.getString(cursor.getColumnIndex(DB_COLUMN_NOTIFICATION_TIME)));
            String data = cursor.getString(cursor.getColumnIndex(DB_COLUMN_DATA));
            if(msgInfo.getType() == 1) {
                msgInfo.setData(data);
            }
            // 带有位置信息的通知类型
            if ((msgInfo.getType() == 0)
                    || (msgInfo.getType() == 23)
                    || (msgInfo.getType() == 55)
                    || (msgInfo.getType() == 53)
                    || (msgInfo.getType() == 52)
                    || (msgInfo.getType() == 51)
                    || (msgInfo.getType() == 57)) {
                if (!TextUtils.isEmpty(data)) {
                    JSONObject dataObj = JSONObject.parseObject(data);
                    JSONObject msgLocationObj = dataObj.getJSONObject("location");
                    if (msgLocationObj != null && !msgLocationObj.isEmpty()) {
                        MsgLocationInfo msgLocationInfo = new MsgLocationInfo(msgLocationObj);
                        msgInfo.setMsgLocationInfo(msgLocationInfo);
                    }

                    // 带有电子围栏信息的通知类型
                    if ((msgInfo.getType() == 55) || (msgInfo.getType() == 53)) {
                        JSONObject fenceObj = dataObj.getJSONObject("fence");
                        if (fenceObj != null && !fenceObj.isEmpty()) {
                            ElectronicFenceInfo electronicFenceInfo = new ElectronicFenceInfo(fenceObj);
                            msgInfo.setElectronicFenceInfo(electronicFenceInfo);
                        }
                    }
                }
            }
            msgInfo.setState(cursor.getInt(cursor.getColumnIndex(DB_COLUMN_MSG_STATE)));
            msgInfo.setCategory(cursor.getInt(cursor.getColumnIndex(DB_COLUMN_CATEGORY)));
        }
        cursor.close();
        return msgInfo;
    }

    /**
     * Deletes all notifications of a category, whether they have been read or not.
     */
    public void deleteMsgInfoByCategory(int category) {
        String whereClause = "category= ?";
        String[] whereArgs = {String.valueOf(category)};
        sqLiteDatabase.delete(DB_TABLE_NOTIFICATION_MSG, whereClause, whereArgs);
    }

    public void deleteAllMsgInfo() {
        sqLiteDatabase.delete(DB_TABLE_NOTIFICATION_MSG, null, null);
    }

    public int getUnreadMsgNotificationCount() {
        // Counts rows whose is_read column is 0. DB_COLUMN_STATE and DB_COLUMN_MSG_STATE both name
        // "is_read", so this is the notification read flag. The count is taken from the cursor
        // size, so every matching row is loaded.
        String sql = String.format("select * from %s where %s = \"%s\"",
                DB_TABLE_NOTIFICATION_MSG,
                DB_COLUMN_STATE,
                0);
        Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
        int unreadCount = cursor.getCount();
        cursor.close();
        return unreadCount;
    }

    public int getUnreadMsgNotificationCountByCategory(int category) {
        // Same count as getUnreadMsgNotificationCount, narrowed to one category.
        String sql = String.format("select * from %s where %s = \"%s\" and %s = \"%s\"",
                DB_TABLE_NOTIFICATION_MSG,
                DB_COLUMN_STATE,
                0,
                DB_COLUMN_CATEGORY,
                category);
        Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
        int unreadCount = cursor.getCount();
        cursor.close();
        return unreadCount;
    }

    /**
     * Marks one notification as read by writing 1 to is_read. An unknown id changes nothing.
     */
    public void setMsgNotificationStateRead(String msgId) {
        ContentValues cv = new ContentValues();
        cv.put(DB_COLUMN_STATE, 1);
        String whereClause = DB_COLUMN_NOTIFICATION_ID + "=?";
        String[] whereArgs = {msgId};
        sqLiteDatabase.update(DB_TABLE_NOTIFICATION_MSG, cv, whereClause, whereArgs);
    }

    // 获取手表列表
    public List<WatchInfo> getWatchInfoList() {
        List<WatchInfo> watchInfoList = new ArrayList<>();
        String sql = String.format("select * from %s", DB_TABLE_WATCH_LIST);
        Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            do {
                WatchInfo watchInfo = new WatchInfo();
                watchInfo.setId(cursor.getString(cursor.getColumnIndex(DB_COLUMN_WATCH_ID)));
                watchInfo.setName(cursor.getString(cursor.getColumnIndex(DB_COLUMN_NICKNAME)));
                watchInfo.setWatchPhone(cursor.getString(cursor.getColumnIndex(DB_COLUMN_PHONE)));
                watchInfo.setShortPhoneNum(cursor.getString(cursor.getColumnIndex(DB_COLUMN_SHORT_PHONE)));
                watchInfo.setSecondPhoneNum(cursor.getString(cursor.getColumnIndex(DB_COLUMN_ANOTHER_PHONE)));
                // Boolean flags are stored as 1 or 0. Any non-zero value reads back as true.
                watchInfo.setIsOnline(cursor.getInt(cursor.getColumnIndex(DB_COLUMN_IS_ONLINE)) != 0);
                watchInfo.setBirth(cursor.getString(cursor.getColumnIndex(DB_COLUMN_BIRTHDAY)));
                watchInfo.setElectricity(cursor.getInt(cursor.getColumnIndex(DB_COLUMN_ELECTRIC)));
                watchInfo.setHeight(cursor.getString(cursor.getColumnIndex(DB_COLUMN_HEIGHT)));
                watchInfo.setWeight(cursor.getString(cursor.getColumnIndex(DB_COLUMN_WEIGHT)));
                watchInfo.setFirmwareVersion(cursor.getString(cursor.getColumnIndex(DB_COLUMN_FIRMWARE_VERSION)));
                watchInfo.setHeadImageUrl(cursor.getString(cursor.getColumnIndex(DB_COLUMN_HEADIMAGE)));
                watchInfo.setIsAdmin(cursor.getInt(cursor.getColumnIndex(DB_COLUMN_IS_ADMIN)) != 0);
                watchInfo.setProductType(cursor.getString(cursor.getColumnIndex(DB_COLUMN_PRODUCT_TYPE)));
                watchInfo.setRelation(cursor.getString(cursor.getColumnIndex(DB_COLUMN_RELATION)));
                // Sex is stored as an int through toIntValue and converted back through
                // Sex.valueOf. Both sides must keep the same mapping.
                watchInfo.setSex(Sex.valueOf(cursor.getInt(cursor.getColumnIndex(DB_COLUMN_SEX))));
                watchInfo.setTime(cursor.getLong(cursor.getColumnIndex(DB_COLUMN_TIME_STAMP)));
                watchInfoList.add(watchInfo);
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        return watchInfoList;
    }
    /**
     * Replaces the whole watch list. The table is always emptied first, even when the new list is
     * null, but orphaned config and status rows are only purged when the list is non-null. A null
     * list therefore leaves config and status rows whose watch no longer exists.
     */
    public void setWatchInfoList(List<WatchInfo> watchInfoList) {
        clearWatchInfoList();
        if (watchInfoList != null) {
            for (WatchInfo watchInfo : watchInfoList) {
                addWatchInfo(watchInfo);
            }
            // Must run after the new watches are inserted. Otherwise the config and status rows of
            // watches that are still bound would be deleted.
            deleteRedundantWatchConfigAndStatusInfo();
        }
    }

    /**
     * Removes config and status rows whose watch_id is not in tb_watch_list. An empty watch list
     * clears both tables.
     */
    public void deleteRedundantWatchConfigAndStatusInfo() {
        String sqlDeleteWatchConfigInfo = String.format("delete from %s where %s not in (select %s from %s)",
                DB_TABLE_WATCH_CONFIG, DB_COLUMN_WATCH_ID,
                DB_COLUMN_WATCH_ID, DB_TABLE_WATCH_LIST);
        sqLiteDatabase.execSQL(sqlDeleteWatchConfigInfo);

        String sqlDeleteWatchStatusInfo = String.format("delete from %s where %s not in (select %s from %s)",
                DB_TABLE_WATCH_STATUS, DB_COLUMN_WATCH_ID,
                DB_COLUMN_WATCH_ID, DB_TABLE_WATCH_LIST);
        sqLiteDatabase.execSQL(sqlDeleteWatchStatusInfo);
    }

    /**
     * Clears only the watch list. Config and status rows stay until
     * deleteRedundantWatchConfigAndStatusInfo runs.
     */
    public void clearWatchInfoList() {
        String sql = String.format("delete from %s", DB_TABLE_WATCH_LIST);
        sqLiteDatabase.execSQL(sql);
    }

    // 添加手表
    public void addWatchInfo(WatchInfo watchInfo) {
        String sql = String.format("select * from %s where %s = ?",
                DB_TABLE_WATCH_LIST,
                DB_COLUMN_WATCH_ID);
        Cursor cursor = sqLiteDatabase.rawQuery(sql, new String[]{String.valueOf(watchInfo.getId())});
        if (cursor.moveToFirst()) {
            cursor.close();
        }
        else {
            cursor.close();
            ContentValues cv = new ContentValues();
            cv.put(DB_COLUMN_WATCH_ID, watchInfo.getId());
            cv.put(DB_COLUMN_NICKNAME, watchInfo.getName());
            cv.put(DB_COLUMN_PHONE, watchInfo.getWatchPhoneNum());
            cv.put(DB_COLUMN_SHORT_PHONE, watchInfo.getShortPhoneNum());
            cv.put(DB_COLUMN_ANOTHER_PHONE, watchInfo.getSecondPhoneNum());
            cv.put(DB_COLUMN_IS_ONLINE, watchInfo.isOnline() ? 1 : 0);
            cv.put(DB_COLUMN_BIRTHDAY, watchInfo.getBirth());
            cv.put(DB_COLUMN_ELECTRIC, watchInfo.getElectricity());
            cv.put(DB_COLUMN_HEIGHT, watchInfo.getHeight());
            cv.put(DB_COLUMN_WEIGHT, watchInfo.getWeight());
            cv.put(DB_COLUMN_FIRMWARE_VERSION, watchInfo.getFirmwareVersion());
            cv.put(DB_COLUMN_HEADIMAGE, watchInfo.getHeadImageUrl());
            cv.put(DB_COLUMN_IS_ADMIN, watchInfo.isAdmin() ? 1 : 0);
            cv.put(DB_COLUMN_PRODUCT_TYPE, watchInfo.getProductType());
            cv.put(DB_COLUMN_RELATION, watchInfo.getRelation());
            cv.put(DB_COLUMN_SEX, watchInfo.getSex().toIntValue());
            cv.put(DB_COLUMN_TIME_STAMP, watchInfo.getTime());
            sqLiteDatabase.insert(DB_TABLE_WATCH_LIST, null, cv);
        }
    }

    // 更新手表
    public void updateWatchInfo(WatchInfo watchInfo) {
        ContentValues cv = new ContentValues();
        cv.put(DB_COLUMN_WATCH_ID, watchInfo.getId());
        cv.put(DB_COLUMN_NICKNAME, watchInfo.getName());
        cv.put(DB_COLUMN_PHONE, watchInfo.getWatchPhoneNum());
        cv.put(DB_COLUMN_SHORT_PHONE, watchInfo.getShortPhoneNum());
        cv.put(DB_COLUMN_ANOTHER_PHONE, watchInfo.getSecondPhoneNum());
        cv.put(DB_COLUMN_IS_ONLINE, watchInfo.isOnline() ? 1 : 0);
        cv.put(DB_COLUMN_BIRTHDAY, watchInfo.getBirth());
        cv.put(DB_COLUMN_ELECTRIC, watchInfo.getElectricity());
        cv.put(DB_COLUMN_HEIGHT, watchInfo.getHeight());
        cv.put(DB_COLUMN_WEIGHT, watchInfo.getWeight());
        cv.put(DB_COLUMN_FIRMWARE_VERSION, watchInfo.getFirmwareVersion());
        cv.put(DB_COLUMN_HEADIMAGE, watchInfo.getHeadImageUrl());
        cv.put(DB_COLUMN_IS_ADMIN, watchInfo.isAdmin() ? 1 : 0);
        cv.put(DB_COLUMN_PRODUCT_TYPE, watchInfo.getProductType());
        cv.put(DB_COLUMN_RELATION, watchInfo.getRelation());
        cv.put(DB_COLUMN_SEX, watchInfo.getSex().toIntValue());
        cv.put(DB_COLUMN_TIME_STAMP, watchInfo.getTime());
        String whereClause = DB_COLUMN_WATCH_ID + "=?";
        String[] whereArgs = {watchInfo.getId()};
        sqLiteDatabase.update(DB_TABLE_WATCH_LIST, cv, whereClause, whereArgs);
    }

    // 获取手表状态子项
    public WatchStatusInfo getWatchStatusInfo(String watchId) {
        WatchStatusInfo watchStatusInfo = null;
        if (!TextUtils.isEmpty(watchId)) {
            String sql = String.format("select * from %s where %s = ?",
                    DB_TABLE_WATCH_STATUS,
                    DB_COLUMN_WATCH_ID);
            Cursor cursor = sqLiteDatabase.rawQuery(sql, new String[]{watchId});
            if (cursor.moveToFirst()) {
                watchStatusInfo = new WatchStatusInfo();
                watchStatusInfo.setWatchId(cursor.getString(cursor.getColumnIndex(DB_COLUMN_WATCH_ID)));
                watchStatusInfo.setAccuracy(cursor.getInt(cursor.getColumnIndex(DB_COLUMN_ACCURACY)));
                watchStatusInfo.setElectricity(cursor.getInt(cursor.getColumnIndex(DB_COLUMN_ELECTRIC)));
                watchStatusInfo.setGpsTime(cursor.getLong(cursor.getColumnIndex(DB_COLUMN_GPS_TIME)));
                watchStatusInfo.setTime(cursor.getLong(cursor.getColumnIndex(DB_COLUMN_TIME_STAMP)));
                watchStatusInfo.setIsOnline(cursor.getInt(cursor.getColumnIndex(DB_COLUMN_IS_ONLINE)) != 0);
                watchStatusInfo.setLat(cursor.getString(cursor.getColumnIndex(DB_COLUMN_LAT)));
                watchStatusInfo.setLon(cursor.getString(cursor.getColumnIndex(DB_COLUMN_LON)));
                watchStatusInfo.setNetType(cursor.getString(cursor.getColumnIndex(DB_COLUMN_NET_TYPE)));
                watchStatusInfo.setLocationType(cursor.getInt(cursor.getColumnIndex(DB_COLUMN_LOCATION_TYPE)));
                watchStatusInfo.setWalkNum(cursor.getInt(cursor.getColumnIndex(DB_COLUMN_WALK_NUM)));
            }
            cursor.close();
        }
        return watchStatusInfo;
    }

    /**
     * Keeps at most one status row per watch id. It updates an existing row and inserts otherwise.
     */
    public void addOrUpdateStatusInfo(WatchStatusInfo watchStatusInfo) {
        if (isWatchStatusInfoExists(watchStatusInfo)) {
            updateWatchStatusInfo(watchStatusInfo);
        }
        else {
            addWatchStatusInfo(watchStatusInfo);
        }
    }

    /**
     * Selects all columns only to test whether the row exists. A null watch id in the bind
     * arguments makes the query throw.
     */
    private boolean isWatchStatusInfoExists(WatchStatusInfo watchStatusInfo) {
        String[] columns = null;
        String whereClause = DB_COLUMN_WATCH_ID + "=?";
        String[] whereArgs = new String[]{watchStatusInfo.getWatchId()};
        Cursor cursor = sqLiteDatabase.query(DB_TABLE_WATCH_STATUS, columns, whereClause, whereArgs, null, null, null);
        boolean res = false;
        if (cursor.moveToFirst()) {
            res = true;
        }
        cursor.close();
        return res;
    }

    // 添加手表状态子项
    private void addWatchStatusInfo(WatchStatusInfo watchStatusInfo) {
        String sql = String.format("select * from %s where %s = ?",
                DB_TABLE_WATCH_STATUS,
                DB_COLUMN_WATCH_ID);
        Cursor cursor = sqLiteDatabase.rawQuery(sql, new String[]{String.valueOf(watchStatusInfo.getWatchId())});
        // Checks for the row again, so a direct call can never create a second row for the same
        // watch.
        if (cursor.moveToFirst()) {
            cursor.close();
        }
        else {
            cursor.close();
            ContentValues cv = new ContentValues();
            cv.put(DB_COLUMN_WATCH_ID, watchStatusInfo.getWatchId());
            cv.put(DB_COLUMN_ACCURACY, watchStatusInfo.getAccuracy());
            cv.put(DB_COLUMN_ELECTRIC, watchStatusInfo.getElectricity());
            cv.put(DB_COLUMN_GPS_TIME, watchStatusInfo.getGpsTime());
            cv.put(DB_COLUMN_TIME_STAMP, watchStatusInfo.getTime());
            cv.put(DB_COLUMN_IS_ONLINE, watchStatusInfo.isOnline() ? 1 : 0);
            cv.put(DB_COLUMN_LAT, watchStatusInfo.getLat());
            cv.put(DB_COLUMN_LON, watchStatusInfo.getLon());
            cv.put(DB_COLUMN_NET_TYPE, watchStatusInfo.getNetType());
            cv.put(DB_COLUMN_LOCATION_TYPE, watchStatusInfo.getLocationType());
            cv.put(DB_COLUMN_WALK_NUM, watchStatusInfo.getWalkNum());
            sqLiteDatabase.insert(DB_TABLE_WATCH_STATUS, null, cv);
        }
    }

    // 更新手表状态子项
    private void updateWatchStatusInfo(WatchStatusInfo watchStatusInfo) {
        ContentValues cv = new ContentValues();
        cv.put(DB_COLUMN_WATCH_ID, watchStatusInfo.getWatchId());
        cv.put(DB_COLUMN_ACCURACY, watchStatusInfo.getAccuracy());
        cv.put(DB_COLUMN_ELECTRIC, watchStatusInfo.getElectricity());
        cv.put(DB_COLUMN_GPS_TIME, watchStatusInfo.getGpsTime());
        cv.put(DB_COLUMN_TIME_STAMP, watchStatusInfo.getTime());
        cv.put(DB_COLUMN_IS_ONLINE, watchStatusInfo.isOnline() ? 1 : 0);
        cv.put(DB_COLUMN_LAT, watchStatusInfo.getLat());
        cv.put(DB_COLUMN_LON, watchStatusInfo.getLon());
        cv.put(DB_COLUMN_NET_TYPE, watchStatusInfo.getNetType());
        cv.put(DB_COLUMN_LOCATION_TYPE, watchStatusInfo.getLocationType());
        cv.put(DB_COLUMN_WALK_NUM, watchStatusInfo.getWalkNum());
        String whereClause = DB_COLUMN_WATCH_ID + "=?";
        String[] whereArgs = new String[]{watchStatusInfo.getWatchId()};
        sqLiteDatabase.update(DB_TABLE_WATCH_STATUS, cv, whereClause, whereArgs);
    }

    // 获取手表配置
    public WatchConfigInfo getWatchConfigInfo(String watchId) {
        WatchConfigInfo watchConfigInfo = null;
        if (!TextUtils.isEmpty(watchId)) {
            String sql = String.format("select * from %s where %s = ?",
                    DB_TABLE_WATCH_CONFIG,
                    DB_COLUMN_WATCH_ID);
            Cursor cursor = sqLiteDatabase.rawQuery(sql, new String[]{watchId});
            if (cursor.moveToFirst()) {
                watchConfigInfo = new WatchConfigInfo();
                watchConfigInfo.setWatchId(cursor.getString(cursor.getColumnIndex(DB_COLUMN_WATCH_ID)));
                watchConfigInfo.setAlertMode(cursor.getInt(cursor.getColumnIndex(DB_COLUMN_ALERT_MODE)));
                watchConfigInfo.setVolume(cursor.getInt(cursor.getColumnIndex(DB_COLUMN_VOLUME)));
                watchConfigInfo.setSwitches(cursor.getString(cursor.getColumnIndex(DB_COLUMN_SWITCHES)));
                watchConfigInfo.setWifiEnable(cursor.getInt(cursor.getColumnIndex(DB_COLUMN_WIFI_ENABLE)));

                TimingSwitchInfo timingSwitchInfo = new TimingSwitchInfo();
                // Only the value 1 counts as enabled here. The writers below store exactly 1 or 0.
                timingSwitchInfo.setOnEnable(cursor.getInt(cursor.getColumnIndex(DB_COLUMN_TIME_SWITCH_ON_ENABLE)) == 1);
                timingSwitchInfo.setOnTime(cursor.getLong(cursor.getColumnIndex(DB_COLUMN_TIME_SWITCH_ON_TIME)));
                timingSwitchInfo.setOffEnable(cursor.getInt(cursor.getColumnIndex(DB_COLUMN_TIME_SWITCH_OFF_ENABLE)) == 1);
                timingSwitchInfo.setOffTime(cursor.getLong(cursor.getColumnIndex(DB_COLUMN_TIME_SWITCH_OFF_TIME)));
                watchConfigInfo.setTimingSwitchInfo(timingSwitchInfo);

                WifiInfo wifiInfo = new WifiInfo();
                wifiInfo.setSsid(cursor.getString(cursor.getColumnIndex(DB_COLUMN_WIFI_SSID)));
                wifiInfo.setPwd(cursor.getString(cursor.getColumnIndex(DB_COLUMN_WIFI_PWD)));
                wifiInfo.setMac(cursor.getString(cursor.getColumnIndex(DB_COLUMN_WIFI_MAC)));
                watchConfigInfo.setCurrentWifiInfo(wifiInfo);
            }
            cursor.close();
        }
        return watchConfigInfo;
    }

    /**
     * Keeps at most one config row per watch id. It updates an existing row and inserts otherwise.
     */
    public void addOrUpdateConfigInfo(WatchConfigInfo watchConfigInfo) {
        if (isWatchConfigInfoExists(watchConfigInfo)) {
            updateWatchConfigInfo(watchConfigInfo);
        }
        else {
            addWatchConfigInfo(watchConfigInfo);
        }
    }

    private boolean isWatchConfigInfoExists(WatchConfigInfo watchConfigInfo) {
        String[] columns = null;
        String whereClause = DB_COLUMN_WATCH_ID + "=?";
        String[] whereArgs = new String[]{watchConfigInfo.getWatchId()};
        Cursor cursor = sqLiteDatabase.query(DB_TABLE_WATCH_CONFIG, columns, whereClause, whereArgs, null, null, null);
        boolean res = false;
        if (cursor.moveToFirst()) {
            res = true;
        }
        cursor.close();
        return res;
    }

    // 添加手表配置子项
    private void addWatchConfigInfo(WatchConfigInfo watchConfigInfo) {
        String sql = String.format("select * from %s where %s = ?",
                DB_TABLE_WATCH_CONFIG,
                DB_COLUMN_WATCH_ID);
        Cursor cursor = sqLiteDatabase.rawQuery(sql, new String[]{String.valueOf(watchConfigInfo.getWatchId())});
        if (cursor.moveToFirst()) {
            cursor.close();
        }
        else {
            cursor.close();
            ContentValues cv = new ContentValues();
            cv.put(DB_COLUMN_WATCH_ID, watchConfigInfo.getWatchId());
            cv.put(DB_COLUMN_ALERT_MODE, watchConfigInfo.getAlertMode());
            cv.put(DB_COLUMN_VOLUME, watchConfigInfo.getVolume());
            cv.put(DB_COLUMN_SWITCHES, watchConfigInfo.getSwitches());

            // Both the timing switch and the current WiFi sub-objects must be non-null. Their
            // fields are flattened into columns of the same row.
            TimingSwitchInfo timingSwitchInfo = watchConfigInfo.getTimingSwitchInfo();
            cv.put(DB_COLUMN_TIME_SWITCH_ON_ENABLE, timingSwitchInfo.isOnEnable()? 1 : 0);
            cv.put(DB_COLUMN_TIME_SWITCH_ON_TIME, timingSwitchInfo.getOnTime());
            cv.put(DB_COLUMN_TIME_SWITCH_OFF_ENABLE, timingSwitchInfo.isOffEnable() ? 1 : 0);
            cv.put(DB_COLUMN_TIME_SWITCH_OFF_TIME, timingSwitchInfo.getOffTime());

            cv.put(DB_COLUMN_WIFI_ENABLE, watchConfigInfo.getWifiEnable());
            WifiInfo wifiInfo = watchConfigInfo.getCurrentWifiInfo();
            cv.put(DB_COLUMN_WIFI_SSID, wifiInfo.getSsid());
            cv.put(DB_COLUMN_WIFI_PWD, wifiInfo.getPwd());
            cv.put(DB_COLUMN_WIFI_MAC, wifiInfo.getMac());
            sqLiteDatabase.insert(DB_TABLE_WATCH_CONFIG, null, cv);
        }
    }

    // 更新手表配置子项
    private void updateWatchConfigInfo(WatchConfigInfo watchConfigInfo) {
        ContentValues cv = new ContentValues();
        cv.put(DB_COLUMN_WATCH_ID, watchConfigInfo.getWatchId());
        cv.put(DB_COLUMN_ALERT_MODE, watchConfigInfo.getAlertMode());
        cv.put(DB_COLUMN_VOLUME, watchConfigInfo.getVolume());
        cv.put(DB_COLUMN_SWITCHES, watchConfigInfo.getSwitches());

        TimingSwitchInfo timingSwitchInfo = watchConfigInfo.getTimingSwitchInfo();
        cv.put(DB_COLUMN_TIME_SWITCH_ON_ENABLE, timingSwitchInfo.isOnEnable()? 1 : 0);
        cv.put(DB_COLUMN_TIME_SWITCH_ON_TIME, timingSwitchInfo.getOnTime());
        cv.put(DB_COLUMN_TIME_SWITCH_OFF_ENABLE, timingSwitchInfo.isOffEnable() ? 1 : 0);
        cv.put(DB_COLUMN_TIME_SWITCH_OFF_TIME, timingSwitchInfo.getOffTime());

        cv.put(DB_COLUMN_WIFI_ENABLE, watchConfigInfo.getWifiEnable());
        WifiInfo wifiInfo = watchConfigInfo.getCurrentWifiInfo();
        cv.put(DB_COLUMN_WIFI_SSID, wifiInfo.getSsid());
        cv.put(DB_COLUMN_WIFI_PWD, wifiInfo.getPwd());
        cv.put(DB_COLUMN_WIFI_MAC, wifiInfo.getMac());
        String whereClause = DB_COLUMN_WATCH_ID + "=?";
        String[] whereArgs = new String[]{watchConfigInfo.getWatchId()};
        sqLiteDatabase.update(DB_TABLE_WATCH_CONFIG, cv, whereClause, whereArgs);
    }
}
