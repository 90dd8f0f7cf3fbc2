/*
 * Keeps the signed-in user's profile in memory, mirrors it to shared preferences, and wraps every
 * account request to the server. Each request method fills the caller's ResRequest with URL,
 * parameters and HTTP method, passes it to the ResManager, and returns that event stream with a
 * doOnNext hook. On StateChanged, the hook reads the result code, applies any local effects and
 * moves the request to Finish. Responses that change the profile go through setCurrentUserInfo,
 * which saves to preferences, replaces the field and then notifies subscribers. Successful logins
 * also replace the watch list held by the watch manager model.
 */
package com.obsalin.watch2.GuangChuang.Model.User;

import android.app.NotificationManager;
import android.content.Context;
import android.util.Base64;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obsalin.watch2.GuangChuang.Framework.AppConst.AppConstServer;
import com.obsalin.watch2.GuangChuang.Framework.AppManager;
import com.obsalin.watch2.GuangChuang.Framework.ResManager;
import com.obsalin.watch2.GuangChuang.Framework.ResRequest;
import com.obsalin.watch2.GuangChuang.Model.Base.BaseModel;
import com.obsalin.watch2.GuangChuang.Model.WatchManager.WatchInfo;
import com.obsalin.watch2.GuangChuang.Utility.LocalUtil.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Action1;
import rx.subjects.PublishSubject;

public class UserModel extends BaseModel {
    /**
     * Emits the constant 0 after every profile change. The value carries no data, so subscribers
     * must call getCurrentUserInfo to read the new state.
     */
    public PublishSubject<Integer> currentUserInfoChangedEvent = PublishSubject.create();

    /**
     * Set from preferences in the constructor and only ever replaced with non-null objects, so the
     * request methods can dereference it without a null check. The edit methods mutate this object
     * in place and then pass it back through setCurrentUserInfo.
     */
    private UserInfo currentUserInfo;

    public UserInfo getCurrentUserInfo() {
        // Returns a new UserInfo built from the field, not the field itself, so callers do not
        // hold the live object that the edit hooks change.
        return new UserInfo(currentUserInfo);
    }

    private void setCurrentUserInfo(UserInfo userInfo) {
        // Preferences are written before the field is swapped and the event fires, so a subscriber
        // reacting to the event already finds the new values stored.
        setLocalUserInfo(userInfo);
        currentUserInfo = userInfo;
        currentUserInfoChangedEvent.onNext(0);
    }

    public UserModel() {
        // Restores the last saved user on construction. If nothing was ever saved, each field
        // falls back to the empty-string default passed to getString.
        currentUserInfo = getLocalUserInfo();
    }

    //从本地存储获取已登录过的用户信息
    private UserInfo getLocalUserInfo() {
        // Reads the same five preference keys that setLocalUserInfo writes. Any key added there
        // must be added here too, or it will not survive a restart.
        UserInfo userInfo = new UserInfo();
        userInfo.setId(SharedPreferenceUtil.getString("APP_SP_KEY_LOGIN_USER_ID", ""));
        userInfo.setPhone(SharedPreferenceUtil.getString("APP_SP_KEY_LOGIN_USER_PHONE", ""));
        userInfo.setName(SharedPreferenceUtil.getString("APP_SP_KEY_LOGIN_USER_NAME", ""));
        userInfo.setHeadImage(SharedPreferenceUtil.getString("APP_SP_KEY_LOGIN_USER_HEADIMAGE", ""));
        userInfo.setToken(SharedPreferenceUtil.getString("APP_SP_KEY_LOGIN_TOKEN", ""));
        return userInfo;
    }

    //存储最近登录的用户信息到本地
    private void setLocalUserInfo(UserInfo userInfo) {
        // A null argument writes nothing and leaves the previously saved values in place.
        if (userInfo != null) {
            SharedPreferenceUtil.commitString("APP_SP_KEY_LOGIN_USER_ID", userInfo.getId());
            SharedPreferenceUtil.commitString("APP_SP_KEY_LOGIN_USER_PHONE", userInfo.getPhone());
            SharedPreferenceUtil.commitString("APP_SP_KEY_LOGIN_USER_NAME", userInfo.getName());
            SharedPreferenceUtil.commitString("APP_SP_KEY_LOGIN_USER_HEADIMAGE", userInfo.getHeadImage());
            SharedPreferenceUtil.commitString("APP_SP_KEY_LOGIN_TOKEN", userInfo.getToken());
        }
    }

    //登出时调用，清理通知及除手机号外的用户信息
    public void clearNotificationsAndUserInfoExceptPhone() {
        // Cancels every notification this app has posted, not only the ones tied to the current
        // user.
        NotificationManager notificationManager = (NotificationManager) AppManager.getInstance().getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();

        // The phone number is left untouched, so it stays in memory and in preferences and is
        // restored by getLocalUserInfo on the next launch. The object is cleared in place, then
        // routed through setCurrentUserInfo so the cleared state is saved and subscribers are
        // notified.
        currentUserInfo.setId("");
        currentUserInfo.setName("");
        currentUserInfo.setHeadImage("");
        currentUserInfo.setToken("");
        setCurrentUserInfo(currentUserInfo);
    }

    //登录到服务器
    public Observable<ResManager.Event> requestResLogin(final ResRequest rr, String phone, String pwd, String did, String factoryType) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("pwd", pwd);
        params.put("did", did);
        params.put("factory_type", factoryType);
        // client_plat is always sent as "1". factory_type comes from the caller here, while the
        // other calls in this class send a fixed value.
        params.put("client_plat", "1");

        // The caller owns rr: this method writes the request fields, and the hook later writes
        // finishCode, state and respDataClassMap, which the caller reads once state becomes
        // Finish.
        rr.requestUrl = AppConstServer.POST_USER_LOGIN;
        rr.requestParams = params;
        rr.requestMethod = ResRequest.ResRequestMethod.Post;
        Observable<ResManager.Event> signal = AppManager.getInstance().getResManager().request(rr);
        return signal.doOnNext(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event event) {
                // Only StateChanged events are acted on. doOnNext still passes every event, this
                // one included, on to the subscriber unchanged.
                if (event == ResManager.Event.StateChanged) {
                    if (rr.state == ResRequest.ResRequestState.GettingSuccess) {
                        // getResultCode is inherited from BaseModel. Only a code of 10000 triggers
                        // the local updates below; any other code still reaches Finish and is left
                        // in finishCode for the caller.
                        rr.finishCode = getResultCode(rr.respData);

                        if (rr.finishCode == 10000) {
                            JSONObject jsonObject = JSONObject.parseObject(rr.respData);
                            JSONObject jsonUserInfo = jsonObject.getJSONObject("userinfo");
                            UserInfo resultUserInfo = new UserInfo(jsonUserInfo);
                            List<WatchInfo> watchInfoList = new ArrayList<>();
                            // A missing or empty "watchs" array gives an empty list, and that
                            // empty list still replaces the watch manager's list.
                            JSONArray jsonArray = jsonObject.getJSONArray("watchs");
                            if (jsonArray != null && !jsonArray.isEmpty()) {
                                for (int i = 0; i < jsonArray.size(); i++) {
                                    WatchInfo watchInfo = new WatchInfo(jsonArray.getJSONObject(i));
                                    watchInfoList.add(watchInfo);
                                }
                            }
                            // The profile event fires before the watch list is replaced, so
                            // profile subscribers may still see the old watches. respDataClassMap
                            // is filled before state becomes Finish, so a caller that sees Finish
                            // also finds "userinfo".
                            setCurrentUserInfo(resultUserInfo);
                            AppManager.getInstance().getWatchManagerModel().setWatchInfoList(watchInfoList);

                            rr.respDataClassMap = new HashMap<>();
                            rr.respDataClassMap.put("userinfo", resultUserInfo);
                        }

                        // Finish is set for every successful response, whatever its result code,
                        // so callers must test finishCode and not state to know if the login
                        // succeeded.
                        rr.state = ResRequest.ResRequestState.Finish;
                    } else if (rr.state == ResRequest.ResRequestState.GettingFail) {
                        // On a transport failure finishCode is not assigned here, so it keeps
                        // whatever value rr already held.
                        rr.state = ResRequest.ResRequestState.Finish;
                    }
                }
            }
        });
    }

    //向服务器注册新用户
    public Observable<ResManager.Event> requestResRegist(final ResRequest rr, String phone, String pwd, String userName, String headImage, String smsCode) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("pwd", pwd);
        params.put("username", userName);
        params.put("headimageurl", headImage);
        params.put("smscode", smsCode);
        params.put("factory_type", "conceptech");

        rr.requestUrl = AppConstServer.POST_USER_REGIST;
        rr.requestParams = params;
        rr.requestMethod = ResRequest.ResRequestMethod.Post;
        Observable<ResManager.Event> signal = AppManager.getInstance().getResManager().request(rr);
        return signal.doOnNext(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event event) {
                if (event == ResManager.Event.StateChanged) {
                    if (rr.state == ResRequest.ResRequestState.GettingSuccess) {
                        rr.finishCode = getResultCode(rr.respData);
                        rr.state = ResRequest.ResRequestState.Finish;

                        // Runs on every successful response without checking finishCode. The new
                        // profile is built only from the request's phone, name and head image; id
                        // and token are left as UserInfo's defaults.
                        UserInfo userInfo = new UserInfo();
                        userInfo.setPhone(rr.requestParams.get("phone"));
                        userInfo.setName(rr.requestParams.get("username"));
                        userInfo.setHeadImage(rr.requestParams.get("headimageurl"));
                        setCurrentUserInfo(userInfo);
                    } else if (rr.state == ResRequest.ResRequestState.GettingFail) {
                        rr.state = ResRequest.ResRequestState.Finish;
                    }
                }
            }
        });
    }

    //修改用户昵称
    public Observable<ResManager.Event> requestResEditUserNickName(final ResRequest rr, String userName) {
        Map<String, String> params = new HashMap<>();
        params.put("username", userName);
        // The edit endpoint takes both fields, so the current head image is sent again to keep it
        // unchanged while the name is updated.
        params.put("headimageurl", currentUserInfo.getHeadImage());

        rr.requestUrl = AppConstServer.POST_UESR_EDITINFO;
        rr.requestParams = params;
        rr.requestMethod = ResRequest.ResRequestMethod.Post;
        Observable<ResManager.Event> signal = AppManager.getInstance().getResManager().request(rr);
        return signal.doOnNext(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event event) {
                if (event == ResManager.Event.StateChanged) {
                    if (rr.state == ResRequest.ResRequestState.GettingSuccess) {
                        rr.finishCode = getResultCode(rr.respData);
                        if (rr.finishCode == 10000) {
                            // The new name is read back from rr.requestParams because the
                            // anonymous Action1 can only capture final locals, and userName is not
                            // final.
                            currentUserInfo.setName(rr.requestParams.get("username"));
                            setCurrentUserInfo(currentUserInfo);
                        }
                        rr.state = ResRequest.ResRequestState.Finish;
                    } else if (rr.state == ResRequest.ResRequestState.GettingFail) {
                        rr.state = ResRequest.ResRequestState.Finish;
                    }
                }
            }
        });
    }

    //修改用户头像
    public Observable<ResManager.Event> requestResEditUserHeadImage(final ResRequest rr, String headImage) {
        Map<String, String> params = new HashMap<>();
        // Mirrors the nickname edit: the current name is sent again so only the head image
        // changes.
        params.put("username", currentUserInfo.getName());
        params.put("headimageurl", headImage);

        rr.requestUrl = AppConstServer.POST_UESR_EDITINFO;
        rr.requestParams = params;
        rr.requestMethod = ResRequest.ResRequestMethod.Post;
        Observable<ResManager.Event> signal = AppManager.getInstance().getResManager().request(rr);
        return signal.doOnNext(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event event) {
                if (event == ResManager.Event.StateChanged) {
                    if (rr.state == ResRequest.ResRequestState.GettingSuccess) {
                        rr.finishCode = getResultCode(rr.respData);
                        if (rr.finishCode == 10000) {
                            // Reads the URL back from the request parameters for the same
                            // final-capture reason as the nickname edit.
                            currentUserInfo.setHeadImage(rr.requestParams.get("headimageurl"));
                            setCurrentUserInfo(currentUserInfo);
                        }
                        rr.state = ResRequest.ResRequestState.Finish;
                    } else if (rr.state == ResRequest.ResRequestState.GettingFail) {
                        rr.state = ResRequest.ResRequestState.Finish;
                    }
                }
            }
        });
    }

    //退出登录
    public Observable<ResManager.Event> requestResLogout(final ResRequest rr) {
        rr.requestUrl = AppConstServer.POST_USER_LOGOUT;
        // Logout sends no parameters.
        rr.requestParams = null;
        rr.requestMethod = ResRequest.ResRequestMethod.Post;
        Observable<ResManager.Event> signal = AppManager.getInstance().getResManager().request(rr);
        return signal.doOnNext(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event event) {
                if (event == ResManager.Event.StateChanged) {
                    if (rr.state == ResRequest.ResRequestState.GettingSuccess) {
                        // The local user is cleared on both success and transport failure, so the
                        // device ends up signed out even when the server cannot be reached. The
                        // clear runs before finishCode is read, so subscribers to
                        // currentUserInfoChangedEvent are notified before the request reaches
                        // Finish.
                        clearNotificationsAndUserInfoExceptPhone();
                        rr.finishCode = getResultCode(rr.respData);
                        rr.state = ResRequest.ResRequestState.Finish;
                    } else if (rr.state == ResRequest.ResRequestState.GettingFail) {
                        clearNotificationsAndUserInfoExceptPhone();
                        rr.state = ResRequest.ResRequestState.Finish;
                    }
                }
            }
        });
    }

    //修改用户登录密码
    public Observable<ResManager.Event> requestResModifyPwd(final ResRequest rr, String oldPwd, String newPwd) {
        Map<String, String> params = new HashMap<>();
        params.put("oldpwd", oldPwd);
        params.put("newpwd", newPwd);

        rr.requestUrl = AppConstServer.POST_USER_MODIFYPWD;
        rr.requestParams = params;
        rr.requestMethod = ResRequest.ResRequestMethod.Post;
        Observable<ResManager.Event> signal = AppManager.getInstance().getResManager().request(rr);
        return signal.doOnNext(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event event) {
                if (event == ResManager.Event.StateChanged) {
                    if (rr.state == ResRequest.ResRequestState.GettingSuccess) {
                        // The password change leaves the local profile untouched; only finishCode
                        // and state are updated.
                        rr.finishCode = getResultCode(rr.respData);
                        rr.state = ResRequest.ResRequestState.Finish;
                    } else if (rr.state == ResRequest.ResRequestState.GettingFail) {
                        rr.state = ResRequest.ResRequestState.Finish;
                    }
                }
            }
        });
    }

    //获取验证码
    public Observable<ResManager.Event> requestResGetMsmCode(final ResRequest rr, String phone, String type) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("factory_type", "conceptech");
        params.put("type", type);

        rr.requestUrl = AppConstServer.GET_USER_GETMSMSCODE;
        rr.requestParams = params;
        // The only GET request in this class. The phone, factory type and type parameters are
        // passed to ResManager the same way as the POST bodies.
        rr.requestMethod = ResRequest.ResRequestMethod.Get;
        Observable<ResManager.Event> signal = AppManager.getInstance().getResManager().request(rr);
        return signal.doOnNext(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event event) {
                if (event == ResManager.Event.StateChanged) {
                    if (rr.state == ResRequest.ResRequestState.GettingSuccess) {
                        rr.finishCode = getResultCode(rr.respData);
                        rr.state = ResRequest.ResRequestState.Finish;
                    } else if (rr.state == ResRequest.ResRequestState.GettingFail) {
                        rr.state = ResRequest.ResRequestState.Finish;
                    }
                }
            }
        });
    }

    //重置登录密码
    public Observable<ResManager.Event> requestResResetPwd(final ResRequest rr, String phoneNumber, String smsCode, String password) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phoneNumber);
        params.put("smscode", smsCode);
        params.put("pwd", password);

        rr.requestUrl = AppConstServer.POST_USER_RESETPWD;
        rr.requestParams = params;
        rr.requestMethod = ResRequest.ResRequestMethod.Post;
        Observable<ResManager.Event> signal = AppManager.getInstance().getResManager().request(rr);
        return signal.doOnNext(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event event) {
                if (event == ResManager.Event.StateChanged) {
                    if (rr.state == ResRequest.ResRequestState.GettingSuccess) {
                        // Resetting the password does not sign the user in or change the saved
                        // profile.
                        rr.finishCode = getResultCode(rr.respData);
                        rr.state = ResRequest.ResRequestState.Finish;
                    } else if (rr.state == ResRequest.ResRequestState.GettingFail) {
                        rr.state = ResRequest.ResRequestState.Finish;
                    }
                }
            }
        });
    }

    //验证码登录
    public Observable<ResManager.Event> requestResSmsCodeLogin(final ResRequest rr, String phone, String smsCode, String did) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("smscode", smsCode);
        params.put("client_plat", "1");
        params.put("factory_type", "conceptech");
        params.put("did", did);

        rr.requestUrl = AppConstServer.POST_USER_MSMCODE_LOGIN;
        rr.requestParams = params;
        rr.requestMethod = ResRequest.ResRequestMethod.Post;
        Observable<ResManager.Event> signal = AppManager.getInstance().getResManager().request(rr);
        return signal.doOnNext(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event event) {
                if (event == ResManager.Event.StateChanged) {
                    if (rr.state == ResRequest.ResRequestState.GettingSuccess) {
                        rr.finishCode = getResultCode(rr.respData);

                        // Same parsing as the password login, but the order differs: the watch
                        // list and respDataClassMap are set first and the profile event fires
                        // last, so profile subscribers already see the new watches.
                        if (rr.finishCode == 10000) {
                            JSONObject jsonObject = JSONObject.parseObject(rr.respData);
                            JSONObject jsonUserInfo = jsonObject.getJSONObject("userinfo");
                            UserInfo resultUserInfo = new UserInfo(jsonUserInfo);
                            List<WatchInfo> watchInfoList = new ArrayList<>();
                            JSONArray jsonArray = jsonObject.getJSONArray("watchs");
                            if (jsonArray != null && !jsonArray.isEmpty()) {
                                for (int i = 0; i < jsonArray.size(); i++) {
                                    WatchInfo watchInfo = new WatchInfo(jsonArray.getJSONObject(i));
                                    watchInfoList.add(watchInfo);
                                }
                            }
                            AppManager.getInstance().getWatchManagerModel().setWatchInfoList(watchInfoList);

                            rr.respDataClassMap = new HashMap<>();
                            rr.respDataClassMap.put("userinfo", resultUserInfo);

                            setCurrentUserInfo(resultUserInfo);
                        }

                        rr.state = ResRequest.ResRequestState.Finish;
                    } else if (rr.state == ResRequest.ResRequestState.GettingFail) {
                        rr.state = ResRequest.ResRequestState.Finish;
                    }
                }
            }
        });
    }

    //修改登录手机号
    public Observable<ResManager.Event> requestResUpdatePhone(final ResRequest rr, String newPhone, String smsCode, String password) {
        Map<String, String> params = new HashMap<>();
        // The old phone comes from the in-memory profile. After a logout it still holds the last
        // phone, because clearNotificationsAndUserInfoExceptPhone keeps it.
        params.put("phone_old", currentUserInfo.getPhone());
        params.put("phone_new", newPhone);
        params.put("smscode", smsCode);
        params.put("oldpwd", password);

        rr.requestUrl = AppConstServer.POST_UPDATE_PHONE;
        rr.requestParams = params;
        rr.requestMethod = ResRequest.ResRequestMethod.Post;
        Observable<ResManager.Event> signal = AppManager.getInstance().getResManager().request(rr);
        return signal.doOnNext(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event event) {
                if (event == ResManager.Event.StateChanged) {
                    if (rr.state == ResRequest.ResRequestState.GettingSuccess) {
                        rr.finishCode = getResultCode(rr.respData);
                        if (rr.finishCode == 10000) {
                            // The profile is updated only on result code 10000. The new phone is
                            // read from the request parameters, and the change is saved through
                            // setCurrentUserInfo.
                            currentUserInfo.setPhone(rr.requestParams.get("phone_new"));
                            setCurrentUserInfo(currentUserInfo);
                        }

                        rr.state = ResRequest.ResRequestState.Finish;
                    } else if (rr.state == ResRequest.ResRequestState.GettingFail) {
                        rr.state = ResRequest.ResRequestState.Finish;
                    }
                }
            }
        });
    }

    //上传用户头像
    public Observable<ResManager.Event> requestResUploadImg(final ResRequest rr, byte[] headImage) {
        // A null byte array is sent as an empty imgdata string rather than failing. NO_WRAP keeps
        // the Base64 output on a single line with no line breaks.
        String encodeIcon = "";
        if (headImage != null) {
            encodeIcon = Base64.encodeToString(headImage, Base64.NO_WRAP);
        }

        rr.requestUrl = AppConstServer.POST_USER_UPLOADIMG;
        rr.requestParams = new HashMap<>();
        rr.requestParams.put("imgdata", encodeIcon);
        rr.requestMethod = ResRequest.ResRequestMethod.Post;
        Observable<ResManager.Event> signal = AppManager.getInstance().getResManager().request(rr);
        return signal.doOnNext(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event event) {
                if (event == ResManager.Event.StateChanged) {
                    if (rr.state == ResRequest.ResRequestState.GettingSuccess) {
                        rr.finishCode = getResultCode(rr.respData);
                        if (rr.finishCode == 10000) {
                            // On result code 10000, the returned URL is given to the caller under
                            // the key "url" in respDataClassMap. The saved profile is not changed
                            // here.
                            String url = JSONObject.parseObject(rr.respData).getString("url");
                            rr.respDataClassMap = new HashMap<>();
                            rr.respDataClassMap.put("url", url);
                        }
                        rr.state = ResRequest.ResRequestState.Finish;
                    } else if (rr.state == ResRequest.ResRequestState.GettingFail) {
                        rr.state = ResRequest.ResRequestState.Finish;
                    }
                }
            }
        });
    }

    //更新用户手机端设备id
    public Observable<ResManager.Event> requestResUpdateDid(final ResRequest rr, String did) {
        // Sends only the device id; the hook reads the result code and finishes without touching
        // any local state.
        rr.requestUrl = AppConstServer.POST_USER_UPDATEDID;
        rr.requestParams = new HashMap<>();
        rr.requestParams.put("did", did);
        rr.requestMethod = ResRequest.ResRequestMethod.Post;
        Observable<ResManager.Event> signal = AppManager.getInstance().getResManager().request(rr);
        return signal.doOnNext(new Action1<ResManager.Event>() {
            @Override
            public void call(ResManager.Event event) {
                if (event == ResManager.Event.StateChanged) {
                    if (rr.state == ResRequest.ResRequestState.GettingSuccess) {
                        rr.finishCode = getResultCode(rr.respData);

                        rr.state = ResRequest.ResRequestState.Finish;
                    } else if (rr.state == ResRequest.ResRequestState.GettingFail) {
                        rr.state = ResRequest.ResRequestState.Finish;
                    }
                }
            }
        });
    }
}
