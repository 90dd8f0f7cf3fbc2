/*
 * Holds the app-wide constants: SharedPreferences key names, each equal to its own constant name,
 * plus folder paths under external storage, network timeouts in milliseconds, language codes and
 * fixed values sent to or compared with the server. As interface fields they are implicitly public
 * static final. The path strings are computed once, when the interface is first initialized, from
 * Environment.getExternalStorageDirectory().
 */
package com.obsalin.watch2.GuangChuang.Framework.AppConst;

import android.os.Environment;

/*
 * 方便使用，提供一些通用成员变量
 */
public interface AppConst {

    /** 方便按一定周期刷新UI */
    String APP_SP_KEY_REFRESH_CURRENT_STATE_TIMER_PERIOD = "APP_SP_KEY_REFRESH_CURRENT_STATE_TIMER_PERIOD";
    /** 网络超时时间 */
    String APP_SP_KEY_NETWORK_TIMEOUT = "APP_SP_KEY_NETWORK_TIMEOUT";
    /** Token保存 */
    String APP_SP_KEY_TOKEN = "APP_SP_KEY_TOKEN";
    /** 登录用户Id保存 */
    String APP_SP_KEY_LOGIN_USER_ID = "APP_SP_KEY_LOGIN_USER_ID";
    /** 登录用户名保存 */
    String APP_SP_KEY_LOGIN_USER_NAME = "APP_SP_KEY_LOGIN_USER_NAME";
    /** 登录用户头像 */
    String APP_SP_KEY_LOGIN_USER_HEADIMAGE = "APP_SP_KEY_LOGIN_USER_HEADIMAGE";
    /** 登录用户手机保存 */
    String APP_SP_KEY_LOGIN_USER_PHONE = "APP_SP_KEY_LOGIN_USER_PHONE";
    /** 登录Token保存 */
    String APP_SP_KEY_LOGIN_TOKEN = "APP_SP_KEY_LOGIN_TOKEN";
    /** IM用户Token保存 */
    String APP_SP_KEY_IM_TOKEN = "APP_SP_KEY_IM_TOKEN";
    /** 当前用户信息 */
    String APP_SP_KEY_CURRENT_USERINFO = "APP_SP_KEY_CURRENT_USERINFO";
    /**第一次进入应用 */
    String APP_SP_KEY_IS_FIRST_LAUNCH = "APP_SP_KEY_IS_FIRST_LAUNCH";

    /**当前手表*/
    String APP_SP_KEY_CURRENT_WATCH_ID = "APP_SP_KEY_CURRENT_WATCH_ID";
    /** 前后台状态 */
    String APP_SP_KEY_IS_FRONT_STAGE = "APP_SP_KEY_IS_FRONT_STAGE";
    /** 最后一条消息Id */
    String APP_SP_KEY_LAST_MSG_ID = "APP_SP_KEY_LAST_MSG_ID";

    /** 最后一次分享位置的时间*/
    String APP_SP_KEY_LAST_SHARE_LOCATION_TIME = "APP_SP_KEY_LAST_SHARE_LOCATION_TIME";
    /**  最后一次分享位置的经纬度*/
    String APP_SP_KEY_LAST_SHARE_LOCATION_LATITUDE="APP_SP_KEY_LAST_SHARE_LOCATION_LATITUDE";
    /**
     * Paired with the latitude key above, so a saved position needs both keys; the time key
     * records when it was stored.
     */
    String APP_SP_KEY_LAST_SHARE_LOCATION_LONGITUDE="APP_SP_KEY_LAST_SHARE_LOCATION_LONGITUDE";

    /** 产品型号 */
    String APP_SP_KEY_PRODUCT_TYPE_SET = "APP_SP_KEY_PRODUCT_TYPE_SET";

    /** 日程表 */
    String APP_SP_KEY_SCHEDULE_LIST = "APP_SP_KEY_SCHEDULE_LIST";


    /**
     * Read once at class initialization, and every path below is built from it, so the storage
     * root stays fixed for the life of the process.
     */
    String SD_PATH = Environment.getExternalStorageDirectory().getPath();
    /**
     * Each cache folder is ROOT_PATH plus a suffix: if SD_PATH were "/sdcard", SPEECH_CACHE would
     * be "/sdcard/ObsaLin/BabyWatch/SpeechCache".
     */
    String ROOT_PATH = SD_PATH + "/ObsaLin/BabyWatch";
    String SPEECH_CACHE = ROOT_PATH + "/SpeechCache";
    String IMAGE_CACHE_PATH = ROOT_PATH + "/ImageCache";
    String LOG_PATH = ROOT_PATH + "/Log";
    String URL_CACHE = ROOT_PATH + "/UrlCache";

    /**
     * The folder name is lower-case "obsalin", unlike ROOT_PATH's "ObsaLin". On a case-sensitive
     * file system these are two different folders.
     */
    String HomePath = SD_PATH + "/obsalin/BabyWatch";
    /**
     * Built from HomePath, so the temp folder belongs to the lower-case tree, not to ROOT_PATH.
     */
    String TempPath = HomePath + "/Temp";
    /**
     * Sits beside the BabyWatch folder, not inside it.
     */
    String APK_PATH = SD_PATH + "/obsalin/apkFile";
    //讯飞语音识别接口调用appid
    String IFLY_APP_ID = "YOUR_IFLY_APP_ID";


    //手表语言设置
    String LANGUAGE = "language";
    /**
     * The values the LANGUAGE setting can take: either follow the system locale or force one of
     * the two language codes.
     */
    String LANGUAGE_FOLLOW_SYSTEM = "follow_system";
    String LANGUAGE_ZH = "zh";
    String LANGUAGE_EN = "en";

    //--------------------------------------------------------------------
    //网络连接默认超时
    long APP_CONST_NETWORK_TIMEOUT = 1000 * 105;
    //获取版本网络超时
    long APP_CONST_NETWORK_TIMEOUT_GET_VERSION = 1000 * 10;
    //读取网络文件默认超时
    long APP_CONST_NETWORK_FILE_TIMEOUT = 1000 * 45;

    /**
     * 缓存刷新时间
     */
    long APP_CONST_NETWORK_CACHE_TIMEOUT = 0 * 1000 * 60;
    /**
     * 1000 * 60 = 60000 ms, one minute; the cache timeout on the line above multiplies by 0 and so
     * evaluates to 0.
     */
    long APP_CONST_NETWORK_CACHE_TIMEOUT_TIMER = 1000 * 60;
    /**
     * The long literal 1000l makes the whole product long: 1000*60*60*24*30 = 2,592,000,000 ms (30
     * days), which is above Integer.MAX_VALUE (2,147,483,647) and would overflow in int
     * arithmetic.
     */
    long APP_CONST_NETWORK_CACHE_EXPIRED_TIMEOUT = 1000l * 60 * 60 * 24 * 30;// 缓存文件过期时间

    //客户端平台类型
    //Server编码安卓标识
    String CLIENT_PLAT_TYPE_ANDROID ="1";

    /**
     * A JSON object with six is_show_* keys whose values are the strings "1" or "0", not numbers;
     * here only classtime and track are "1".
     */
    String ZHIHUISAN_SKIN_INFO = "{\"is_show_classtime\":\"1\",\"is_show_watch_alert_mode\":\"0\",\"is_show_watch_volume\":\"0\"," +
            "\"is_show_timing_switch\":\"0\",\"is_show_wifi_switch\":\"0\",\"is_show_track\":\"1\"}";

    //工厂编码
    String FACTORY_TYPE = "conceptech";

    /** 注册账号的密码种子*/
    String PASSWORD_SEED_0 = "YOUR_PASSWORD_SEED";
    /** 儿童手表JW200型号*/
    String PRODUCT_TYPE_ZHIHUISAN = "JW200";

    //图片缓存临时目录
    String Chat_Msg_TempPath="/obsalin/BabyWatch/Temp";

}
