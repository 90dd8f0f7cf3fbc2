/*
 * Creates the per-user SQLite schema for the app's locally cached data: chat messages, per-group
 * unread counts, notification messages, and watch list, status and configuration rows. The
 * constructor picks a database file named after the user. SQLiteOpenHelper calls onCreate once,
 * when that file does not yet exist, and onCreate runs every table statement in turn.
 */
package com.obsalin.watch2.GuangChuang.Model.Shared;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseHelper extends SQLiteOpenHelper {

    /**
     * Passed to SQLiteOpenHelper as the schema version. Raising it makes Android call onUpgrade on
     * existing files instead of onCreate, so a table added to onCreate only appears in new
     * databases unless onUpgrade also creates it.
     */
    private static final int VERSION = 1;

    public DataBaseHelper(Context context, String userId) {
        // Each user id gets its own file, so switching users switches to a separate database. For
        // example, userId "42" opens "42.db", and a null userId would give "null.db".
        super(context, userId + ".db", null, VERSION);
    }

    // 聊天消息表
    private static final String CREATE_TABLE_CHAT_MSG = "create table if not exists tb_chat ("
            + "group_id TEXT,"
            + "msg_id TEXT,"
            + "sender_name TEXT,"
            + "sender_id TEXT,"
            + "sender_headimage_url TEXT,"
            + "type INTEGER,"
            + "content_url TEXT,"
            + "send_time TEXT,"
            + "voice_duration INTEGER,"
            + "is_read INTEGER,"
            + "voice_local_path TEXT,"
            + "primary key(msg_id,group_id))";

    // 群组未读消息数表，group_id 是主键
    private static final String CREATE_TABLE_GROUP_READ_STATUES = "create table if not exists tb_group_read_status ("
            + "group_id TEXT PRIMARY KEY,"
            + "unread_count INTEGER)";

    // 通知消息表，msg_id 是主键
    private static final String CREATE_TABLE_NOTIFICATION_MSG = "create table if not exists tb_msg_notification ("
            + "msg_id TEXT PRIMARY KEY,"
            + "watch_id TEXT,"
            + "type INTEGER,"
            + "msg TEXT,"
            + "time TEXT,"
            + "data TEXT,"
            + "address TEXT,"
            + "is_read INTEGER,"
            + "category INTEGER)";

    // 手表列表表
    private static final String CREATE_TABLE_WATCH_LIST = "create table if not exists tb_watch_list("
            + "watch_id TEXT PRIMARY KEY,"
            + "nickname TEXT,"
            + "headimage_url TEXT,"
            + "sex INTEGER,"
            + "phone TEXT,"
            + "short_phone TEXT,"
            + "another_phone TEXT,"
            + "height TEXT,"
            + "weight TEXT,"
            + "birthday TEXT,"
            + "relation TEXT,"
            + "is_admin INTEGER,"
            + "electric TEXT,"
            + "is_online INTEGER,"
            + "timestamp INTEGER,"
            + "product_type TEXT,"
            + "firmware_version TEXT)";

    // 手表状态表
    private static final String CREATE_TABLE_WATCH_STATUS = "create table if not exists tb_watch_status("
            + "watch_id TEXT PRIMARY KEY,"
            + "accuracy INTEGER,"
            + "electric INTEGER,"
            + "gps_time INTEGER,"
            + "timestamp INTEGER,"
            + "is_online INTEGER,"
            + "lat TEXT,"
            + "lon TEXT,"
            + "net_type TEXT,"
            + "location_type INTEGER,"
            + "walk_num INTEGER)";

    // 手表设置表
    private static final String CREATE_TABLE_WATCH_CONFIG = "create table if not exists tb_watch_config("
            + "watch_id TEXT PRIMARY KEY,"
            + "alert_mode INTEGER,"
            + "volume INTEGER,"
            + "switches TEXT,"
            + "time_switch_on_enable INTEGER,"
            + "time_switch_on_time INTEGER,"
            + "time_switch_off_enable INTEGER,"
            + "time_switch_off_time INTEGER,"
            + "wifi_enable INTEGER,"
            + "wifi_ssid TEXT,"
            + "wifi_pwd TEXT,"
            + "wifi_mac TEXT)";

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Every statement uses "if not exists", so running it against a file that already holds
        // one of these tables skips that table instead of failing. tb_chat is keyed on the pair
        // (msg_id, group_id), so the same msg_id may appear once per group.
        sqLiteDatabase.execSQL(CREATE_TABLE_CHAT_MSG);
        sqLiteDatabase.execSQL(CREATE_TABLE_GROUP_READ_STATUES);
        sqLiteDatabase.execSQL(CREATE_TABLE_NOTIFICATION_MSG);
        sqLiteDatabase.execSQL(CREATE_TABLE_WATCH_LIST);
        sqLiteDatabase.execSQL(CREATE_TABLE_WATCH_STATUS);
        sqLiteDatabase.execSQL(CREATE_TABLE_WATCH_CONFIG);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

}
