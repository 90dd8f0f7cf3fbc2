/*
 * Holds one process-wide instance that owns the application context and lazily builds the app's
 * models and the network resource manager. WatchApplication calls initWithContext at startup,
 * which stores the context and starts the networking, preferences, speech, push, crash-handler and
 * cache libraries. The getters then create each model on first use and return that same object
 * afterwards. The database and the skin model are built from the stored context, so they depend on
 * initWithContext having run first.
 */
package com.obsalin.watch2.GuangChuang.Framework;

import ZallaTix.OurCacheManager;

import android.content.Context;

import com.iflytek.cloud.SpeechUtility;
import com.iflytek.pushclient.PushManager;
import com.obsalin.watch2.GuangChuang.Model.Call.CallModel;
import com.obsalin.watch2.GuangChuang.Model.Chat.ChatModel;
import com.obsalin.watch2.GuangChuang.Model.Contacts.ContactsModel;
import com.obsalin.watch2.GuangChuang.Model.Map.MapModel;
import com.obsalin.watch2.GuangChuang.Model.Msg.MsgModel;
import com.obsalin.watch2.GuangChuang.Model.Schedule.ScheduleModel;
import com.obsalin.watch2.GuangChuang.Model.Shared.BaseDataBase;
import com.obsalin.watch2.GuangChuang.Model.Shared.SharedModel;
import com.obsalin.watch2.GuangChuang.Model.Stat.StatModel;
import com.obsalin.watch2.GuangChuang.Model.Study.StudyModel;
import com.obsalin.watch2.GuangChuang.Model.User.UserModel;
import com.obsalin.watch2.GuangChuang.Model.WatchConfigAndStatus.WatchConfigAndStatusModel;
import com.obsalin.watch2.GuangChuang.Model.WatchManager.WatchManagerModel;
import com.obsalin.watch2.GuangChuang.Model.WatchSkin.WatchSkinModel;
import com.obsalin.watch2.GuangChuang.Utility.LocalUtil.Netroid;
import com.obsalin.watch2.GuangChuang.Utility.LocalUtil.SharedPreferenceUtil;

public class AppManager {

    private static AppManager sAppManager = null;
    private Context context = null;

    private ResManager resManager = null;

    private UserModel userModel = null;

    private SharedModel sharedModel;

    private ScheduleModel scheduleModel;

    private WatchConfigAndStatusModel watchConfigAndStatusModel;

    private ContactsModel contactsModel;

    private WatchManagerModel watchManagerModel;

    private CallModel callModel;

    private MsgModel msgModel;

    private MapModel mapModel;

    private StatModel statModel;

    private ChatModel chatModel;

    private StudyModel studyModel;

    private BaseDataBase dataBase;

    private WatchSkinModel watchSkinModel;

    /**
     * Creates the single instance on the first call; later calls return that same object, and the
     * models it caches live as long as the process.
     */
    public static AppManager getInstance() {
        if (sAppManager == null) {
            sAppManager = new AppManager();
        }
        return sAppManager;
    }

    public Context getContext() {
        return context;
    }

    /**
     * The context stored here is what getDataBase and getWatchSkinModel later pass to their
     * constructors. Netroid and SharedPreferenceUtil are set up first: ResManager queues requests
     * through Netroid, and ResRequest reads its timeout through SharedPreferenceUtil.
     */
    public void initWithContext(Context appContext) {
        this.context = appContext;
        // 初始化网络库
        Netroid.init(this.context);

        // 本地配置初始化
        SharedPreferenceUtil.init(this.context);

        // 初始化讯飞语音SDK
        SpeechUtility.createUtility(appContext, "appid=YOUR_IFLYTEK_APPID");

        // 初始化科大讯飞推送SDK
        PushManager.startWork(appContext, "YOUR_IFLYTEK_APPID");

        // 全局异常捕获
        CrashHandler.getInstance().init(appContext);

        // initial cache
        OurCacheManager.init();
    }

    /**
     * Every getter from here down follows one rule: build the object on the first call, keep it in
     * its field, and return the cached object afterwards, so all callers share one instance per
     * model.
     */
    public ResManager getResManager() {
        if (resManager == null) {
            resManager = new ResManager();
        }
        return resManager;
    }

    public UserModel getUserModel() {
        if (userModel == null) {
            userModel = new UserModel();
        }
        return userModel;
    }

    public SharedModel getConfigState() {
        if (sharedModel == null) {
            sharedModel = new SharedModel();
        }
        return sharedModel;
    }

    public ScheduleModel getScheduleModel() {
        if (scheduleModel == null) {
            scheduleModel = new ScheduleModel();
        }
        return scheduleModel;
    }

    public WatchConfigAndStatusModel getWatchConfigAndStatusModel() {
        if (watchConfigAndStatusModel == null) {
            watchConfigAndStatusModel = new WatchConfigAndStatusModel();
        }
        return watchConfigAndStatusModel;
    }

    public ContactsModel getContactsModel() {
        if (contactsModel == null) {
            contactsModel = new ContactsModel();
        }
        return contactsModel;
    }

    public WatchManagerModel getWatchManagerModel() {
        if (watchManagerModel == null) {
            watchManagerModel = new WatchManagerModel();
        }
        return watchManagerModel;
    }

    public StatModel getStatModel(){
        if (statModel == null){
            statModel = new StatModel();
        }
        return statModel;
    }

    public CallModel getCallModel(){
        if (callModel == null){
            callModel = new CallModel();
        }
        return callModel;
    }

    public MsgModel getMsgModel(){
        if (msgModel == null){
            msgModel = new MsgModel();
        }
        return msgModel;
    }

    public MapModel getMapModel() {
        if (mapModel == null) {
            mapModel = new MapModel();
        }
        return mapModel;
    }

    public ChatModel getChatModel() {
        if (chatModel == null) {
            chatModel = new ChatModel();
        }
        return chatModel;
    }

    public StudyModel getStudyModel() {
        if (studyModel == null) {
            studyModel = new StudyModel();
        }
        return studyModel;
    }

    /**
     * Rebuilds the database whenever the current user's id differs from the id the cached database
     * was opened for, so switching accounts switches databases. Example: cached for user "7" with
     * current id "9" gives a new BaseDataBase(context, "9"). A null id fails the check, so a new
     * instance is built on every call.
     */
    public BaseDataBase getDataBase() {
        String userId = getUserModel().getCurrentUserInfo().getId();
        if (dataBase == null || userId == null || !userId.equals(dataBase.getUserId())) {
            dataBase = new BaseDataBase(context, userId);
        }
        return dataBase;
    }

    /**
     * Built only on the first call, with whatever context is stored at that moment; a call before
     * initWithContext leaves the model holding a null context.
     */
    public WatchSkinModel getWatchSkinModel() {
        if (watchSkinModel == null) {
            watchSkinModel = new WatchSkinModel(context);
        }
        return watchSkinModel;
    }
}
