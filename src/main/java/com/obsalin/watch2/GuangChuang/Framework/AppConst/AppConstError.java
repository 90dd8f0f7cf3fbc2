/*
 * Defines integer result codes and turns them into localized messages. The codes fall into three
 * groups: client-side failures 11–15, server replies from 10000 upward with each feature in its
 * own range, and progress codes 0–2. errorString switches on a code and reads the matching string
 * resource through the given Activity, and errorStringAMap does the same for a few map SDK codes.
 * Both return an empty string for any code they do not list.
 */
package com.obsalin.watch2.GuangChuang.Framework.AppConst;

import android.app.Activity;

import com.obsalin.watch2.GuangChuang.R;

/**
 * The codes are plain int constants rather than an enum, so they can be compared directly with
 * numeric finish codes returned by requests. Every value used as a case label in errorString must
 * stay distinct, because Java rejects duplicate case labels.
 */
public class AppConstError {

    /** 错误值 */
    public static final int ERROR_UNKNOWN = 11;//未知错误/失败
    /**
     * The client-side codes 12–15 lie far below the server range starting at 10000, so a local
     * failure cannot be confused with a server reply.
     */
    public static final int ERROR_NETWORK = 12;//网络错误/失败
    public static final int ERROR_JSON = 13;//数据错误/失败
    public static final int ERROR_REQUEST_TIMEOUT = 14;//请求响应超时
    public static final int ERROR_NETWORK_DATA = 15; //返回数据解析出错


    /**
     * 10000 marks success, yet errorString still maps it to a message string.
     */
    public static final int SERVER_REQUEST_SUCCESS = 10000;//服务端：处理成功
    public static final int SERVER_ERROR_ERROR = 10001;//服务端：失败
    public static final int SERVER_ERROR_INVALID_TOKEN = 10002;//服务端：无效的token或用户登录到另外的设备上
    public static final int SERVER_ERROR_INVALID_PARAM = 10003;//服务端：参数校验失败
    public static final int SERVER_ERROR_WATCH_NOT_FOUND = 10004;//服务端：手表账号找不到
    public static final int SERVER_ERROR_WATCH_OFF_LINE = 10005;//服务端：手表已处于关机/离线状态（手表不在线）
    public static final int SERVER_ERROR_AUTH = 10006;//服务端：权限不足
    public static final int SERVER_ERROR_PUSH_FAIL = 10008;//服务端：推送失败
    /**
     * 10007 is not defined; this code follows 10008 out of numeric order.
     */
    public static final int SERVER_ERROR_WATCH_NO_NORMAL_AUTH = 10009;

    /** 注册-登陆 */
    public static final int REGIST_ERROR_INVALID_PHONE = 11001;//注册：手机号码格式错误
    /**
     * Registration uses 110xx. Password login uses 121xx, SMS login 122xx, profile edits 131xx,
     * password change 132xx, phone change 133xx, password reset 134xx, upload 135xx and SMS codes
     * 150xx.
     */
    public static final int REGIST_ERROR_VERIFYCODE = 11002;//注册：验证码错误
    public static final int REGIST_ERROR_USER_EXISTS = 11003;//注册：账号已存在
    public static final int REGIST_ERROR_INVALID_PASSWORD_FORMAT = 11004;//注册：密码格式错误
    public static final int REGIST_ERROR_INVALID_USERNAME = 11005;//注册：用户名格式错误
    public static final int REGIST_ERROR_IMAGE_URL_FORMAT_ERROR = 11006;//注册：头像URL格式错误
    /**
     * Login codes sit in 121xx, separate from the SMS-login codes in 122xx, so each flow can be
     * told apart by its hundreds.
     */
    public static final int LOGIN_ERROR_PASSWORD_FORMAT_ERROR = 12101;//登录：密码格式错误
    public static final int LOGIN_ERROR_PASSWORDERROR = 12102;//登录：密码错误
    public static final int LOGIN_ERROR_USER_NOT_EXISTS = 12103;//登录：该用户不存在
    public static final int SMSLOGIN_ERROR_USER_NOT_EXISTS = 12201;//短信登录：用户不存在
    public static final int SMSLOGIN_ERROR_SMSCODE_ERROR = 12202;//短信登录：验证码错误
    public static final int EDITINFO_ERROR_USERNAME_TOO_LONG = 13101;//修改信息：用户名过长
    public static final int EDITINFO_ERROR_IMAGE_URL_FORMAT_ERROR = 13102;//修改信息：头像url格式错误
    public static final int MODIFYPWD_ERROR_OLD_PWD_WRONG = 13201;//修改密码：原密码错误
    public static final int MODIFYPWD_ERROR_NEW_PWD_LENGTH_ERROR = 13202;//修改密码：新密码长度错误
    public static final int MODIFYPWD_ERROR_NEW_PWD_FORMAT_ERROR = 13203;//修改密码：新密码格式错误
    public static final int UPDATEPHONE_ERROR_PHONE_FORMAT_ERROR = 13301;//修改手机：手机号码格式错误
    public static final int UPDATEPHONE_ERROR_SMSCODE_ERROR = 13302;//修改手机：验证码错误
    public static final int UPDATEPHONE_ERROR_PHONE_USED = 13303;//修改手机：手机号已经被使用
    public static final int UPDATEPHONE_ERROR_PWD_ERROR = 13304;//修改手机：账号密码错误
    public static final int UPDATEPHONE_ERROR_OLD_PHONE_NOT_EXISTS = 13305;//修改手机：旧手机号码不存在
    public static final int RESETPWD_ERROR_SMSCODE_ERROR = 13401;//重置密码：验证码错误
    public static final int RESETPWD_ERROR_NEW_PWD_LENGTH_ERROR = 13402;//重置密码：新密码长度错误
    public static final int RESETPWD_ERROR_PHONE_NOT_EXISTS = 13403;//重置密码：手机号码错误
    /**
     * 13501 is not defined; only the size failure has a code in the upload range.
     */
    public static final int UPLOADIMG_ERROR_SIZE = 13502;//上传文件：图片大小超出限制
    public static final int GETSMSCODE_ERROR_INVALID_PHONE = 15001;//短信验证:手机号码格式错误
    public static final int GETSMSCODE_ERROR_TOO_FAST = 15002;//短信验证:发送过于频繁
    public static final int GETSMSCODE_ERROR_USER_ALREADY_EXISTS = 15003;//短信验证:账号已存在
    public static final int GETSMSCODE_ERROR_USER_NOT_EXISTS = 15004;//短信验证:账号不存在

    /** 群组 */
    public static final int GROUPOPERAT_ERROR_INVALID_MEMBER = 22001;//群组操作：无效手机用户的操作
    /**
     * Group operations use 22xxx and leaving a group uses 23xxx.
     */
    public static final int EXITGROUP_ERROR_MANAGER = 23001;//退出群组：群主不能退出

    /** 手表相关 */
    public static final int BINDWATCH_ERROR_SEND_REQUEST_SUCCESS = 31200;//绑定手表：已发送绑定申请，等待手表确认
    public static final int BINDWATCH_ERROR_BINDCODE_ERROR = 31201;//绑定手表：绑定码错误
    public static final int BINDWATCH_ERROR_WATCH_PHONE_ERROR = 31202;//绑定手表：手表号码错误
    public static final int EDITINFO_ERROR_IMAGE_FORMAT_ERROR = 31401;//编辑手表信息：头像图片格式不正确
    public static final int BINDRESPONSE_ERROR_NO_AUTH = 31701;//绑定信息回复：手表无权响应
    public static final int CHECKWATCH_ERROR_WATCH_CAN_BE_BIND = 31800;//检查手表：手表可以被绑定
    public static final int CHECKWATCH_ERROR_WATCH_WAS_BIND_BY_SELF = 31801;//检查手表：手表已被自己绑定
    public static final int CHECKWATCH_ERROR_WATCH_WAS_BIND = 31802;//检查手表：手表已被绑定
    public static final int CHECKWATCH_ERROR_WATCH_NOT_EXIST = 31803;//检查手表：手表不存在

    /** 联系人 */
    public static final int CONTACTS_ERROR_CONTACTS_OUT_BOUNDS = 32201;//联系人：联系人数量超出限制
    /**
     * Contact failures run 32201–32207, each a separate limit or duplicate check.
     */
    public static final int CONTACTS_ERROR_TYPE_NORMAL_EMERGENCY_CONFLICT = 32202;//联系人：普通/紧急联系人错误
    public static final int CONTACTS_ERROR_EMERGENCY_CONTACTS_OUT_BOUNDS = 32203;//联系人：紧急联系人数量超出限制
    public static final int CONTACTS_ERROR_MONITOR_CONTACTS_OUT_BOUNDS = 32204;//联系人：监护人数量超出限制
    public static final int CONTACTS_ERROR_FRIEND_CONTACTS_OUT_BOUNDS = 32205;//联系人：好友联系人数量超出限制
    public static final int CONTACTS_ERROR_CONTACTS_NAME_ALREADY_EXISTS = 32206;//联系人：联系人名称已经存在
    public static final int CONTACTS_ERROR_PHONE_ALREADY_EXISTS = 32207;//联系人：联系人号码已经存在

    /** 功能 */
    public static final int TIMESWITCHING_ERROR_TIME_FORMAT_ERROR = 45001;//时间：时间格式错误
    /**
     * These three codes (0, 1, 2) are not handled in errorString, so passing any of them returns
     * an empty string.
     */
    public static final int GET_STUDY_PROGRESS_BY_DAY_SUCCESS = 0;//查询某日学习进度：成功
    public static final int GET_STUDY_PROGRESS_BY_DAY_FAIL = 1;//查询某日学习进度：失败
    public static final int GET_STUDY_PROGRESS_BY_DAY_NO_MORE = 2;//查询某日学习进度：没有更多数据了

    /** 安防功能 */
    public static final int CALL_ERROR_NO_MONITOR_AUTH = 33001;//呼叫语音：无监护人权限

    /** 获取位置 */
    public static final int GETLOCATION_ERROR_TIME_ORDER_ERROR = 52001;//获取位置：时间顺序错误
    /**
     * Location query failures use 52001–52002: a time range given in the wrong order, or a
     * malformed time.
     */
    public static final int GETLOCATION_ERROR_TIME_FORMAT_ERROR = 52002;//获取位置：时间格式违法


    /**
     * Looks up the code in one switch and reads the string resource through the Activity, so the
     * text follows that Activity's current locale. For example, 10002 returns the
     * server_error_invalid_token text, while 10007 or 0 falls to default and returns "". The
     * Activity is only used when a case matches.
     */
    public static String errorString(Activity activity, int errorcode){
        // Starting value, returned unchanged for any code not listed below.
        String result="";
        switch (errorcode){
            //服务端错误
            case SERVER_REQUEST_SUCCESS: result=activity.getString(R.string.server_request_success); break;
            case SERVER_ERROR_ERROR: result=activity.getString(R.string.server_error_error); break;
            case SERVER_ERROR_INVALID_TOKEN: result=activity.getString(R.string.server_error_invalid_token); break;
            case SERVER_ERROR_INVALID_PARAM: result=activity.getString(R.string.server_error_invalid_param); break;
            case SERVER_ERROR_WATCH_NOT_FOUND: result=activity.getString(R.string.server_error_watch_not_found); break;
            case SERVER_ERROR_WATCH_OFF_LINE: result=activity.getString(R.string.server_error_watch_off_line); break;
            case SERVER_ERROR_AUTH: result=activity.getString(R.string.server_error_auth); break;
            case SERVER_ERROR_PUSH_FAIL: result=activity.getString(R.string.server_error_push_fail); break;
            case SERVER_ERROR_WATCH_NO_NORMAL_AUTH: result=activity.getString(R.string.server_error_watch_no_normal_auth); break;

            // Client-side failure codes produced locally, not by the server.
            case ERROR_UNKNOWN: result = activity.getString(R.string.error_unknown); break;
            case ERROR_NETWORK: result = activity.getString(R.string.error_network); break;
            case ERROR_JSON: result = activity.getString(R.string.error_json); break;
            case ERROR_REQUEST_TIMEOUT:result = activity.getString(R.string.error_timeout); break;
            case ERROR_NETWORK_DATA:result = activity.getString(R.string.error_network_data); break;


            //注册、登陆相关
            case REGIST_ERROR_INVALID_PHONE: result=activity.getString(R.string.register_error_invalid_phone); break;
            case REGIST_ERROR_VERIFYCODE: result=activity.getString(R.string.register_error_verify_code); break;
            case REGIST_ERROR_USER_EXISTS: result=activity.getString(R.string.register_error_user_exists); break;
            case REGIST_ERROR_INVALID_PASSWORD_FORMAT: result=activity.getString(R.string.register_error_password_format); break;
            case REGIST_ERROR_INVALID_USERNAME: result=activity.getString(R.string.register_error_invalid_username); break;
            case REGIST_ERROR_IMAGE_URL_FORMAT_ERROR: result=activity.getString(R.string.register_error_image_url_format); break;
            case LOGIN_ERROR_PASSWORD_FORMAT_ERROR: result=activity.getString(R.string.login_error_password_format); break;
            case LOGIN_ERROR_PASSWORDERROR: result=activity.getString(R.string.login_error_password); break;
            case LOGIN_ERROR_USER_NOT_EXISTS: result=activity.getString(R.string.login_error_user_not_exists); break;
            case SMSLOGIN_ERROR_USER_NOT_EXISTS: result=activity.getString(R.string.sms_login_error_user_not_exists); break;
            case SMSLOGIN_ERROR_SMSCODE_ERROR: result=activity.getString(R.string.sms_login_error_sms_code_error); break;
            case EDITINFO_ERROR_USERNAME_TOO_LONG: result=activity.getString(R.string.edit_info_error_username_too_long); break;
            case EDITINFO_ERROR_IMAGE_URL_FORMAT_ERROR: result=activity.getString(R.string.edit_info_error_image_url_format); break;
            case MODIFYPWD_ERROR_OLD_PWD_WRONG: result=activity.getString(R.string.modify_pwd_error_old_pwd_wrong); break;
            case MODIFYPWD_ERROR_NEW_PWD_LENGTH_ERROR: result=activity.getString(R.string.modify_pwd_error_new_pwd_length_wrong); break;
            case MODIFYPWD_ERROR_NEW_PWD_FORMAT_ERROR: result=activity.getString(R.string.modify_pwd_error_new_pwd_format); break;
            case UPDATEPHONE_ERROR_PHONE_FORMAT_ERROR: result=activity.getString(R.string.update_phone_error_phone_format); break;
            case UPDATEPHONE_ERROR_SMSCODE_ERROR: result=activity.getString(R.string.update_phone_error_sms_code); break;
            case UPDATEPHONE_ERROR_PHONE_USED: result=activity.getString(R.string.update_phone_error_phone_used); break;
            case UPDATEPHONE_ERROR_PWD_ERROR: result=activity.getString(R.string.update_phone_error_pwd); break;
            case UPDATEPHONE_ERROR_OLD_PHONE_NOT_EXISTS: result=activity.getString(R.string.update_phone_error_old_phone_not_exists); break;
            case RESETPWD_ERROR_SMSCODE_ERROR: result=activity.getString(R.string.reset_pwd_error_sms_code); break;
            case RESETPWD_ERROR_NEW_PWD_LENGTH_ERROR: result=activity.getString(R.string.reset_pwd_error_new_pwd_length_error); break;
            case RESETPWD_ERROR_PHONE_NOT_EXISTS: result=activity.getString(R.string.reset_pwd_error_new_phone_not_exists); break;
            case UPLOADIMG_ERROR_SIZE: result=activity.getString(R.string.upload_img_error_size); break;
            case GETSMSCODE_ERROR_INVALID_PHONE: result=activity.getString(R.string.get_sms_code_error_invalid_phone); break;
            case GETSMSCODE_ERROR_TOO_FAST: result=activity.getString(R.string.get_sms_code_error_too_fast); break;
            case GETSMSCODE_ERROR_USER_ALREADY_EXISTS: result=activity.getString(R.string.get_sms_code_error_user_already_exists); break;
            case GETSMSCODE_ERROR_USER_NOT_EXISTS: result=activity.getString(R.string.get_sms_code_error_user_not_exists); break;

            //群组相关
            case GROUPOPERAT_ERROR_INVALID_MEMBER: result=activity.getString(R.string.group_operat_error_invalid_member); break;
            case EXITGROUP_ERROR_MANAGER: result=activity.getString(R.string.exit_group_error_manager); break;

            //手表相关
            case BINDWATCH_ERROR_SEND_REQUEST_SUCCESS: result=activity.getString(R.string.bind_watch_error_send_request_success); break;
            case BINDWATCH_ERROR_BINDCODE_ERROR: result=activity.getString(R.string.bind_watch_error_bind_code); break;
            case BINDWATCH_ERROR_WATCH_PHONE_ERROR: result=activity.getString(R.string.bind_watch_error_watch_phone); break;
            case EDITINFO_ERROR_IMAGE_FORMAT_ERROR: result=activity.getString(R.string.edit_info_error_image_format); break;
            case BINDRESPONSE_ERROR_NO_AUTH: result=activity.getString(R.string.bind_response_error_no_auth); break;
            case CHECKWATCH_ERROR_WATCH_CAN_BE_BIND: result=activity.getString(R.string.check_watch_error_watch_can_be_bind); break;
            case CHECKWATCH_ERROR_WATCH_WAS_BIND_BY_SELF: result=activity.getString(R.string.check_watch_error_watch_was_bind_by_self); break;
            case CHECKWATCH_ERROR_WATCH_WAS_BIND: result=activity.getString(R.string.check_watch_error_watch_was_bind); break;
            case CHECKWATCH_ERROR_WATCH_NOT_EXIST: result=activity.getString(R.string.check_watch_error_watch_not_exists); break;

            //联系人
            case CONTACTS_ERROR_CONTACTS_OUT_BOUNDS: result=activity.getString(R.string.contacts_error_contacts_out_bounds); break;
            case CONTACTS_ERROR_TYPE_NORMAL_EMERGENCY_CONFLICT: result=activity.getString(R.string.contacts_error_type_normal_emergency_conflict); break;
            case CONTACTS_ERROR_EMERGENCY_CONTACTS_OUT_BOUNDS: result=activity.getString(R.string.contacts_error_emergency_contacts_out_bounds); break;
            case CONTACTS_ERROR_MONITOR_CONTACTS_OUT_BOUNDS: result=activity.getString(R.string.contacts_error_monitor_contacts_out_bounds); break;
            case CONTACTS_ERROR_FRIEND_CONTACTS_OUT_BOUNDS: result=activity.getString(R.string.contacts_error_friend_contacts_out_bounds); break;
            case CONTACTS_ERROR_CONTACTS_NAME_ALREADY_EXISTS: result=activity.getString(R.string.contacts_error_contacts_name_already_exists); break;
            case CONTACTS_ERROR_PHONE_ALREADY_EXISTS: result=activity.getString(R.string.contacts_error_phone_already_exists); break;

            //定时开关机
            case TIMESWITCHING_ERROR_TIME_FORMAT_ERROR: result=activity.getString(R.string.time_switch_error_time_format); break;

            //安防功能
            case CALL_ERROR_NO_MONITOR_AUTH: result=activity.getString(R.string.no_monitor_auth); break;

            //获取位置
            case GETLOCATION_ERROR_TIME_ORDER_ERROR: result=activity.getString(R.string.get_location_error_time_order); break;
            case GETLOCATION_ERROR_TIME_FORMAT_ERROR: result=activity.getString(R.string.get_location_error_time_format); break;

            // Unlisted codes leave the result empty rather than falling back to a generic message.
            default: break;
        }
        return result;
    }

    /**
     * Handles only three map SDK codes, which share one network-error message; any other code,
     * such as 1803 or 1805, returns "". The Activity is used only for those three codes.
     */
    public static String errorStringAMap(Activity activity, int errorcode) {
        String result="";
        switch (errorcode){
            // The three cases have no break between them and fall through to one assignment.
            case 1802://CONNECTION_ERROR	网络连接异常	请检查手机网络环境、WIFI开关
            case 1804://UNKNOWN_HOST	url域名解析失败，请检查您的手机网络状态	请切换网络或重新加载
            case 1806://URL_ERROR	无效的url地址	请检查相关url地址
                result=activity.getString(R.string.amap_error_network_error);
                break;

            //其他错误在出现时不作提示
            default:
                // Returning an empty string here means no message is shown.
                break;

        }
        // Either the shared network message or "".
        return result;
    }

}
