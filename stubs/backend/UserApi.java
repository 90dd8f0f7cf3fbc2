// Stand-in for the app's back-end server (the /user paths); see BackendServer.
package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.Base64;

/** Accounts: SMS codes, register, sign in and out, passwords, phone, profile and head images. */
final class UserApi {

    private static final int MAX_IMAGE_BYTES = 2 * 1024 * 1024;

    private final Store s;

    UserApi(Store s) {
        this.s = s;
    }

    void register(BackendServer b) {
        b.open("/user/getmsmcode", this::getMsmCode);
        b.open("/user/regist", this::regist);
        b.open("/user/login", this::login);
        b.open("/user/smslogin", this::smsLogin);
        b.open("/user/resetpwd", this::resetPwd);
        b.open("/user/uploadimg", this::uploadImg);   // also used while registering, before any sign-in
        b.open("/user/img/", this::image);
        b.route("/user/logout", this::logout);
        b.route("/user/modifypwd", this::modifyPwd);
        b.route("/user/updatephone", this::updatePhone);
        b.route("/user/editinfo", this::editInfo);
        b.route("/user/updatedid", this::updateDid);
        b.route("/user/upfeedback", this::upFeedback);
        b.route("/user/geticon", this::getIcon);
        b.route("/user/seticon", this::setIcon);
        b.route("/user/share_location_to_server", this::shareLocation);
    }

    static boolean isPhone(String phone) {
        return phone != null && phone.matches("1[0-9]{10}");
    }

    private static boolean isPassword(String pwd) {
        return pwd != null && pwd.length() >= 6 && pwd.length() <= 16;
    }

    private static boolean isUrl(String url) {
        return url == null || url.isEmpty() || url.startsWith("http://") || url.startsWith("https://");
    }

    /** type 1 register, 2 change password, 3 reset password, 4 sign in by code, 5 new phone. */
    private JSONObject getMsmCode(Call c) {
        String phone = c.plain("phone");
        String type = c.p("type", "");
        if (!isPhone(phone)) {
            return Call.result(15001);
        }
        Store.User u = s.userByPhone(phone);
        if ((type.equals("1") || type.equals("5")) && u != null) {
            return Call.result(15003);
        }
        if ((type.equals("2") || type.equals("3") || type.equals("4")) && u == null) {
            return Call.result(15004);
        }
        if (!type.matches("[1-5]")) {
            return Call.result(10003);
        }
        s.issueSmsCode(phone, type);
        return Call.result(10000);
    }

    private JSONObject regist(Call c) {
        String phone = c.plain("phone");
        String name = c.p("username", "");
        String head = c.p("headimageurl", "");
        if (!isPhone(phone)) {
            return Call.result(11001);
        }
        if (s.userByPhone(phone) != null) {
            return Call.result(11003);
        }
        if (!s.smsCodeOk(phone, "1", c.p("smscode"))) {
            return Call.result(11002);
        }
        if (!isPassword(c.plain("pwd"))) {
            return Call.result(11004);
        }
        if (name.length() > 12) {
            return Call.result(11005);
        }
        if (!isUrl(head)) {
            return Call.result(11006);
        }
        s.useSmsCode(phone, "1");
        Store.User u = new Store.User(s.newId());
        u.phone = phone;
        u.pwd = c.plain("pwd");
        u.name = name;
        u.headImage = head;
        s.users.put(u.id, u);
        System.out.println("[backend] registered " + phone);
        return Call.result(10000);
    }

    private JSONObject login(Call c) {
        Store.User u = s.userByPhone(c.plain("phone"));
        if (u == null) {
            return Call.result(12103);
        }
        if (!isPassword(c.plain("pwd"))) {
            return Call.result(12101);
        }
        if (!u.pwd.equals(c.plain("pwd"))) {
            return Call.result(12102);
        }
        return signedIn(c, u);
    }

    private JSONObject smsLogin(Call c) {
        String phone = c.plain("phone");
        Store.User u = s.userByPhone(phone);
        if (u == null) {
            return Call.result(12201);
        }
        if (!s.smsCodeOk(phone, "4", c.p("smscode"))) {
            return Call.result(12202);
        }
        // The code stays valid: the app sets a new password with it right after this sign-in.
        return signedIn(c, u);
    }

    private JSONObject signedIn(Call c, Store.User u) {
        s.signIn(u);
        u.did = c.p("did", "");
        JSONObject r = Call.result(10000);
        r.put("userinfo", u.toJson());
        r.put("watchs", s.watchList(u));
        return r;
    }

    private JSONObject logout(Call c) {
        c.user.token = "";
        return Call.result(10000);
    }

    private JSONObject modifyPwd(Call c) {
        if (!c.user.pwd.equals(c.plain("oldpwd"))) {
            return Call.result(13201);
        }
        if (!isPassword(c.plain("newpwd"))) {
            return Call.result(13202);
        }
        c.user.pwd = c.plain("newpwd");
        return Call.result(10000);
    }

    private JSONObject resetPwd(Call c) {
        String phone = c.plain("phone");
        Store.User u = s.userByPhone(phone);
        if (u == null) {
            return Call.result(13403);
        }
        // A code sent for a reset, or the one the user just signed in with by SMS.
        String type = s.smsCodeOk(phone, "3", c.p("smscode")) ? "3" : "4";
        if (!s.smsCodeOk(phone, type, c.p("smscode"))) {
            return Call.result(13401);
        }
        if (!isPassword(c.plain("pwd"))) {
            return Call.result(13402);
        }
        s.useSmsCode(phone, type);
        u.pwd = c.plain("pwd");
        return Call.result(10000);
    }

    private JSONObject updatePhone(Call c) {
        Store.User u = c.user;
        String newPhone = c.plain("phone_new");
        if (!u.phone.equals(c.plain("phone_old"))) {
            return Call.result(13305);
        }
        if (!isPhone(newPhone)) {
            return Call.result(13301);
        }
        if (s.userByPhone(newPhone) != null) {
            return Call.result(13303);
        }
        if (!u.pwd.equals(c.plain("oldpwd"))) {
            return Call.result(13304);
        }
        if (!s.smsCodeOk(newPhone, "5", c.p("smscode"))) {
            return Call.result(13302);
        }
        s.useSmsCode(newPhone, "5");
        u.phone = newPhone;
        return Call.result(10000);
    }

    private JSONObject editInfo(Call c) {
        String name = c.p("username", "");
        String head = c.p("headimageurl", "");
        if (name.length() > 12) {
            return Call.result(13101);
        }
        if (!isUrl(head)) {
            return Call.result(13102);
        }
        c.user.name = name;
        c.user.headImage = head;
        return Call.result(10000);
    }

    /** Keeps a Base64 image and answers the URL it is served back from. */
    private JSONObject uploadImg(Call c) {
        byte[] data;
        try {
            data = Base64.getDecoder().decode(c.p("imgdata", ""));
        } catch (IllegalArgumentException e) {
            return Call.result(10003);
        }
        if (data.length == 0) {
            return Call.result(10003);
        }
        if (data.length > MAX_IMAGE_BYTES) {
            return Call.result(13502);
        }
        String id = s.newId() + (data[0] == (byte) 0x89 ? ".png" : ".jpg");
        s.images.put(id, new Store.StoredFile(id, data));
        JSONObject r = Call.result(10000);
        r.put("url", c.base() + "/user/img/" + id);
        return r;
    }

    private JSONObject image(Call c) throws Exception {
        Store.StoredFile f = s.images.get(c.path.substring("/user/img/".length()));
        if (f == null) {
            c.send(404, "text/plain", new byte[0]);
        } else {
            c.send(200, f.name.endsWith(".png") ? "image/png" : "image/jpeg", f.data);
        }
        return null;
    }

    private JSONObject updateDid(Call c) {
        c.user.did = c.p("did", "");
        return Call.result(10000);
    }

    private JSONObject upFeedback(Call c) {
        String content = c.p("content", "");
        if (content.trim().isEmpty()) {
            return Call.result(10003);
        }
        System.out.println("[backend] feedback from " + c.user.phone + " (" + c.p("app_name") + " "
                + c.p("app_version") + ", watch " + c.p("watchid") + "): " + content);
        return Call.result(10000);
    }

    private JSONObject getIcon(Call c) {
        JSONObject r = Call.result(10000);
        r.put("url", c.user.icons.get(c.p("type", "")));
        return r;
    }

    private JSONObject setIcon(Call c) {
        if (!isUrl(c.p("url"))) {
            return Call.result(10003);
        }
        c.user.icons.put(c.p("type", ""), c.p("url"));
        return Call.result(10000);
    }

    /** The phone's own position, sent before a position is shared. */
    private JSONObject shareLocation(Call c) {
        if (c.json == null || c.p("lat") == null || c.p("lon") == null) {
            return Call.result(10003);
        }
        c.user.sharedLocation = c.json;
        return Call.result(10000);
    }
}
