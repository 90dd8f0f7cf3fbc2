/*
 * Gathers the app's UI constants in one interface: input length and count limits, Intent extra
 * keys and values, request codes for activity results, small int-coded choices, field names for
 * reading a speech-understanding result, a push notification tag, IM settings and default head
 * image URLs. Most fields are compile-time constants, so Java copies their values into every class
 * that uses them, and changing one means recompiling those classes. STATIC_ADDRESS and
 * SYSTEM_HEADIMAGE_URL are the exception: they are computed once, when the interface is first
 * initialized.
 */
package com.obsalin.watch2.GuangChuang.Framework.AppConst;

/**
 * UI常量
 */
public interface AppConstUI {
    // 与控件相关的常量

    /**
     * 手机号最小长度
     */
    int INPUT_LIMIT_PHONE_LOWER_BOUND = 2;
    /**
     * 手机号最大长度
     */
    int INPUT_LIMIT_PHONE_UPPER_BOUND = 11;

    /**
     * 密码最小长度
     */
    int INPUT_LIMIT_PASSWORD_LOWER_BOUND = 6;
    /**
     * 密码最大长度
     */
    int INPUT_LIMIT_PASSWORD_UPPER_BOUND = 16;

    /**
     * 短信验证码最大长度
     */
    int INPUT_LIMIT_SMS_CODE_UPPER_BOUND = 4;
    /**
     * 用户昵称最大长度
     */
    int INPUT_LIMIT_USER_NICKNAME_UPPER_BOUND = 12;
    /**
     * 宝贝的身高最大长度
     */
    int INPUT_LIMIT_WATCH_HEIGHT_UPPER_BOUND = 3;
    /**
     * 宝贝的体重最大长度
     */
    int INPUT_LIMIT_WATCH_WEIGHT_UPPER_BOUND = 2;
    /**
     * 群组昵称最大长度
     */
    int INPUT_LIMIT_GROUP_NICKNAME_UPPER_BOUND = 12;

    /**
     * 宝贝绑定码长度
     */
    int INPUT_LIMIT_WATCH_BIND_CODE = 15;

    /**
     * 宝贝联系人昵称长度
     */
    int INPUT_LIMIT_CONTACTS_NICKNAME_UPPER_BOUND = 6;

    /**
     * 宝贝联系人备注长度
     */
    int INPUT_LIMIT_RELATION_UPPER_BOUND = 6;

    /**
     * 宝贝昵称最大长度
     */
    int INPUT_LIMIT_WATCH_NICKNAME_UPPER_BOUND = 6;

    /**
     * 普通联系人最大个数
     */
    int INPUT_LIMIT_CONTACTS_NORMAL_UPPER_BOUND = 20;
    /**
     * 监护人联系人最大个数
     */
    int INPUT_LIMIT_CONTACTS_MONITOR_UPPER_BOUND = 5;
    /**
     * 紧急联系人最大个数
     */
    int INPUT_LIMIT_CONTACTS_EMERGENCY_UPPER_BOUND = 5;
    /**
     * 联系人总数的最大个数
     */
    int INPUT_LIMIT_CONTACTS_TOTAL_UPPER_BOUND = 30;

    /**
     * 时间段名称最大长度
     */
    int INPUT_LIMIT_CLASS_TIME_TITLE_UPPER_BOUND = 12;
    /**
     * The fence name and schedule content caps are both 20 and follow the same UPPER_BOUND naming
     * as the documented limits above.
     */
    int INPUT_LIMIT_FENCE_NAME_UPPER_BOUND = 20;
    int INPUT_LIMIT_SCHEDULE_CONTENT_UPPER_BOUND = 20;


    // Intent中传递的Key值
    String INTENT_KEY_BIND_RELATION = "INTENT_KEY_BIND_RELATION";
    /**
     * Almost every key string equals its constant's name, so writer and reader must use the same
     * constant rather than a typed literal.
     */
    String INTENT_KEY_CONTACTS_ID = "INTENT_KEY_CONTACTS_ID";
    String INTENT_KEY_CONTACT_INDEX = "INTENT_KEY_CONTACT_INDEX";
    String INTENT_KEY_EDIT_TEXT = "INTENT_KEY_EDIT_TEXT";
    String INTENT_KEY_EDIT_TEXT_HINT = "INTENT_KEY_EDIT_TEXT_HINT";
    String INTENT_KEY_EDIT_TEXT_MAX_LENGTH = "INTENT_KEY_EDIT_TEXT_MAX_LENGTH";
    String INTENT_KEY_CLASSTIME_ID = "INTENT_KEY_CLASSTIME_ID";
    /**
     * The strings for the class-time begin and end keys are not spelled like their constant names,
     * so searching for the literal text will not find these constants.
     */
    String INTENT_KEY_CLASSTIME_BEGINTIME = "INTENT_KEY_CALSSTIME_BEGINTIME";
    String INTENT_KEY_CLASSTIME_ENDTIME = "INTENT_KEY_CALSSTIME_ENDTIME";
    String INTENT_KEY_CLASSTIME_REPEAT = "INTENT_KEY_CLASSTIME_REPEAT";
    String INTENT_KEY_CLASSTIME_TITLE = "INTENT_KEY_CLASSTIME_TITLE";
    String INTENT_KEY_SELECTABLE_CONTENT_LIST = "INTENT_KEY_SELECTABLE_CONTENT_LIST";
    String INTENT_KEY_SELECTED_POSITION_LIST = "INTENT_KEY_SELECTED_POSITION_LIST";
    String INTENT_KEY_SELECTED_POSITION = "INTENT_KEY_SELECTED_POSITION";
    String INTENT_KEY_IS_SINGLE_SELECT = "INTENT_KEY_IS_SINGLE_SELECT";
    String INTENT_KEY_BIND_CODE = "INTENT_KEY_BIND_CODE";
    String INTENT_KEY_HEAD_IMAGE_URL = "INTENT_KEY_HEAD_IMAGE_URL";
    String INTENT_KEY_BIND_TYPE = "INTENT_KEY_BIND_TYPE";
    String INTENT_KEY_WATCH_BIND_LIST = "INTENT_KEY_WATCH_BIND_LIST";
    String INTENT_KEY_EDIT_WATCHINFO_TYPE = "INTENT_KEY_EDIT_WATCHINFO_TYPE";
    String INTENT_KEY_TRACK_CHOOSE_DATE = "INTENT_KEY_TRACK_CHOOSE_DATE";
    String INTENT_KEY_TIMING_SWITCH_TYPE = "INTENT_KEY_TIMING_SWITCH_TYPE";
    String INTENT_KEY_TIMING_SWITCH_TIME = "INTENT_KEY_TIMING_SWITCH_TIME";
    String INTENT_KEY_GROUP_ID = "INTENT_KEY_GROUP_ID";
    String INTENT_KEY_RELATION_TYPE = "INTENT_KEY_RELATION_TYPE";
    String INTENT_KEY_TITLE_RES_ID = "INTENT_KEY_TITLE_RES_ID";
    String INTENT_KEY_MODIFY_TYPE = "INTENT_KEY_MODIFY_TYPE";
    String INTENT_KEY_PHONE = "INTENT_KEY_PHONE";
    String INTENT_KEY_PASSWORD = "INTENT_KEY_PASSWORD";
    String INTENT_KEY_SMS_CODE = "INTENT_KEY_SMS_CODE";
    String INTENT_KEY_STUDY_PROGRESS_INFO = "INTENT_KEY_STUDY_PROGRESS_INFO";
    String INTENT_KEY_ELECTRONICFENCE_INFO = "INTENT_KEY_ELECTRONICFENCE_INFO";
    String INTENT_KEY_ELECTRONICFENCE_ID = "INTENT_KEY_ELECTRONICFENCE_ID";
    String INTENT_KEY_SCHEDULE_INFO = "INTENT_KEY_SCHEDULE_INFO";
    String INTENT_KEY_GROUPINFO = "INTENT_KEY_GROUPINFO";
    String INTENT_KEY_GROUP_NAME = "INTENT_KEY_GROUP_NAME";
    String INTENT_KEY_QUICK_SWITCH_TYPE = "INTENT_KEY_QUICK_SWITCH_TYPE";
    String INTENT_KEY_WATCH_INFO = "INTENT_KEY_WATCH_INFO";
    String INTENT_KEY_WATCH_ID = "INTENT_KEY_WATCH_ID";
    String INTENT_KEY_WATCH_PHONE = "INTENT_KEY_WATCH_PHONE";
    String INTENT_KEY_ADMIN_PHONE = "INTENT_KEY_ADMIN_PHONE";


    String INTENT_KEY_MSG_NOTIFICATION_CATEGORY = "INTENT_KEY_MSG_NOTIFICATION_CATEGORY";
    String INTENT_KEY_STUDY_BOOK = "INTENT_KEY_STUDY_BOOK";

    /**
     * Both message-info and notification-type keys sit beside the three INTENT_VALUE_ strings
     * below, which are values rather than keys.
     */
    String INTENT_KEY_MSG_INFO = "INTENT_KEY_MSG_INFO";
    String INTENT_KEY_NOTIFICATION_TYPE = "INTENT_KEY_NOTIFICATION_TYPE";
    /**
     * Each of the three values equals its own name, so all three are distinct and can be told
     * apart with equals.
     */
    String INTENT_VALUE_NOTIFICATION_NOTIFY = "INTENT_VALUE_NOTIFICATION_NOTIFY";
    String INTENT_VALUE_NOTIFICATION_MSG = "INTENT_VALUE_NOTIFICATION_MSG";
    String INTENT_VALUE_NOTIFICATION_BIND = "INTENT_VALUE_NOTIFICATION_BIND";

    /**
     * requestCode参数
     */
    int REQUEST_CODE_SELECT = 0;
    /**
     * Request codes run from 0 to 20 with no gaps or repeats, so each result can be matched to
     * exactly one request; a new code needs a number not already used, such as 21.
     */
    int REQUEST_CODE_EDIT_TEXT = 1;
    int REQUEST_CODE_SCHEDULE_SET = 2;


    int REQUEST_CODE_CONTACTS_SET = 3;

    int REQUEST_CODE_BIND_RELATION = 4;
    int REQUEST_CODE_BIND_CODE = 5;


    int REQUEST_CODE_CLASSTIME_SET = 6;
    int REQUEST_CODE_CLASSTIME_SET_TIME = 7;

    int REQUEST_CODE_CLASSTIME_SET_TITLE = 8;
    int REQUEST_CODE_TIMINGSWITCH_SET_ON_TIME = 9;
    int REQUEST_CODE_TIMINGSWITCH_SET_OFF_TIME = 10;
    int REQUEST_CODE_TRACK_CHOOSE_DATE = 11;
    int REQUEST_CODE_ELECTRONICFENCE_SET_REMIND_WAY = 12;
    int REQUEST_CODE_WATCH_PHONE = 13;
    int REQUEST_CODE_WATCHINFO = 14;
    int REQUEST_CODE_PHOTO = 15;
    int REQUEST_CODE_PICTURE = 16;
    int REQUEST_CODE_CROP_PICTURE = 17;

    int REQUEST_CODE_HEAD_IMAGE = 18;
    int REQUEST_CODE_REGIST = 19;
    int REQUEST_CODE_CHOOSE_WATCH = 20;

    /**
     * 群组操作类型
     */
    int GROUP_OP_TYPE_NEW = 0;
    /**
     * Dissolve is -1, outside the 0 to 3 range of the other operations, so all five values are
     * distinct.
     */
    int GROUP_OP_TYPE_DISSOLVE = -1;
    int GROUP_OP_TYPE_ADD_MEMBER = 1;
    int GROUP_OP_TYPE_DEL_MEMBER = 2;
    int GROUP_OP_TYPE_EDIT_INFO = 3;


    /**
     * 定时开关的类型
     */
    int TIMING_SWITCH_TYPE_ON = 0;
    /**
     * On is 0 and off is 1.
     */
    int TIMING_SWITCH_TYPE_OFF = 1;

    /**
     * 手表绑定的类型
     */
    int WATCH_BIND_TYPE_APP = 0;
    int WATCH_BIND_TYPE_WATCH = 1;
    /**
     * ALL is -1, distinct from the app value 0 and the watch value 1.
     */
    int WATCH_BIND_TYPE_ALL = -1;
    /**
     * 关系的类型
     */
    int RELATION_TYPE_BIND = 0;
    /**
     * Relation, bind and modify types each reuse 0 and 1, as the timing switch does, so an int
     * alone does not show which group it belongs to; the Intent key it travels under does.
     */
    int RELATION_TYPE_MODIFY = 1;
    /**
     * 绑定类型：管理员还是不是管理员
     */
    int BIND_TYPE_MANAGER = 0;
    int BIND_TYPE_NOT_MANAGER = 1;

    /**
     * 修改的类型
     */
    int MODIFY_TYPE_USER = 0;
    /**
     * User is 0 and watch is 1.
     */
    int MODIFY_TYPE_WATCH = 1;


    /**
     * Push消息的分类
     */
    int MSG_NOTIFICATION_CATEGORY_BINDREQUEST = 100;

    /**
     * 讯飞的语音识别结果解析中使用的Key常量
     */
    String SPEECH_UNDERSTANDER_VALUE_SCHEDULE = "schedule";
    /**
     * SERVICE names the result field whose value may equal SPEECH_UNDERSTANDER_VALUE_SCHEDULE; the
     * rest are field names looked up in the parsed result. JSON keys match case-sensitively, so
     * these must stay lowercase exactly as written.
     */
    String SPEECH_UNDERSTANDER_KEY_SERVICE = "service";
    String SPEECH_UNDERSTANDER_KEY_SLOTS = "slots";
    String SPEECH_UNDERSTANDER_KEY_RAWTEXT = "rawtext";
    String SPEECH_UNDERSTANDER_KEY_TEXT = "text";
    String SPEECH_UNDERSTANDER_KEY_DATETIME = "datetime";
    String SPEECH_UNDERSTANDER_KEY_DATE = "date";
    String SPEECH_UNDERSTANDER_KEY_TIME = "time";
    String SPEECH_UNDERSTANDER_KEY_CONTENT = "content";
    /**
     * sch_content is a separate key from content, so the two can hold different values in one
     * result.
     */
    String SPEECH_UNDERSTANDER_KEY_SCH_CONTENT = "sch_content";
    String SPEECH_UNDERSTANDER_KEY_SEMANTIC = "semantic";

    /**
     * Xpush消息的TAG
     */

    String XPUSH_NOTIFICATION_TAG = "XPush_BabyWatch_Notification";


    /*
    IM相关
     */
    String IM_APP_ID = "YOUR_IM_APP_ID";
    /**
     * Sixteen default head image addresses, at indexes 0 to 15. Interface fields are implicitly
     * public static final, but that only fixes the array reference. Its elements can still be
     * reassigned by any caller.
     */
    //默认头像服务器地址 (setting app.static.address)
    String STATIC_ADDRESS = System.getProperty("app.static.address", "http://static.example");
    /**
     * Each URL is STATIC_ADDRESS joined to a fixed path, built once when the interface is
     * initialized. So app.static.address must be set before then; later changes to the property do
     * not alter these entries. Index i holds file number i+1 in two digits: index 0 ends in
     * watchpublicface01.png and index 15 in watchpublicface16.png.
     */
    String[] SYSTEM_HEADIMAGE_URL = new String[]{
            STATIC_ADDRESS + "/pic/watchpublicface01.png",
            STATIC_ADDRESS + "/pic/watchpublicface02.png",
            STATIC_ADDRESS + "/pic/watchpublicface03.png",
            STATIC_ADDRESS + "/pic/watchpublicface04.png",
            STATIC_ADDRESS + "/pic/watchpublicface05.png",
            STATIC_ADDRESS + "/pic/watchpublicface06.png",
            STATIC_ADDRESS + "/pic/watchpublicface07.png",
            STATIC_ADDRESS + "/pic/watchpublicface08.png",
            STATIC_ADDRESS + "/pic/watchpublicface09.png",
            STATIC_ADDRESS + "/pic/watchpublicface10.png",
            STATIC_ADDRESS + "/pic/watchpublicface11.png",
            STATIC_ADDRESS + "/pic/watchpublicface12.png",
            STATIC_ADDRESS + "/pic/watchpublicface13.png",
            STATIC_ADDRESS + "/pic/watchpublicface14.png",
            STATIC_ADDRESS + "/pic/watchpublicface15.png",
            STATIC_ADDRESS + "/pic/watchpublicface16.png"};

    /**
     * Like IM_APP_ID, this is a compile-time String constant, so its value is copied into each
     * class that reads it and a change takes effect only after those classes are recompiled.
     */
    String IM_TOKEN = "YOUR_IM_TOKEN";


}
