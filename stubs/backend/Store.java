// Stand-in for the app's back-end server (its stored state); see BackendServer.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

/**
 * Everything the stand-in keeps, in memory only: users, watches and what is set on them, bind
 * requests, notifications, chat groups and messages, stored files and issued codes/tokens.
 * Handlers run one at a time (BackendServer locks on the store), so nothing here is synchronized.
 */
final class Store {

    static final String STUDY_DAY_PATTERN = "yyyy/MM/dd";

    private long nextId = 1000;
    private final Random random = new Random();

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Watch> watches = new LinkedHashMap<>();
    final Map<String, String> smsCodes = new HashMap<>();          // phone + "/" + type -> code
    final List<JSONObject> bindRecords = new ArrayList<>();
    final List<JSONObject> notifications = new ArrayList<>();
    final Map<String, Group> groups = new LinkedHashMap<>();
    final Map<String, StoredFile> files = new HashMap<>();         // voice messages by fid
    final Map<String, StoredFile> images = new HashMap<>();        // uploaded head images by id
    final Map<String, Long> fileTokens = new HashMap<>();          // file-store token -> expiry (ms)
    final List<JSONObject> books = new ArrayList<>();
    final Map<String, String> watchConfigs = new HashMap<>();      // product type -> config JSON

    static final class User {
        final String id;
        String phone, pwd, name = "", headImage = "", token = "", did = "", imToken = "";
        JSONObject sharedLocation;
        final Map<String, String> icons = new HashMap<>();
        final Set<String> seenNotifications = new HashSet<>();

        User(String id) {
            this.id = id;
        }

        String displayName() {
            return name == null || name.isEmpty() ? phone : name;
        }

        JSONObject toJson() {
            JSONObject o = new JSONObject(true);
            o.put("userid", id);
            o.put("phone", phone);
            o.put("username", name);
            o.put("headimageurl", headImage);
            o.put("token", token);
            return o;
        }
    }

    static final class Watch {
        final String id, bindCode;
        String phone, productType, fwVersion;
        String name = "", headImage = "", height = "", weight = "", birth = "";
        int sex, electricity, online = 1;
        long time;
        String adminId;                                             // null while nobody is bound
        final LinkedHashMap<String, String> relations = new LinkedHashMap<>(); // bound user id -> relation
        int alertMode, volume;
        final int[] switches = new int[8];
        String timingSwitch;
        JSONObject wifi;
        final List<JSONObject> scannedWifis = new ArrayList<>();
        final List<JSONObject> contacts = new ArrayList<>();
        final List<JSONObject> tasks = new ArrayList<>();
        final List<JSONObject> fences = new ArrayList<>();
        final List<JSONObject> positions = new ArrayList<>();      // ascending by calctime
        final List<JSONObject> study = new ArrayList<>();
        final List<JSONObject> grasping = new ArrayList<>();
        JSONObject speech = new JSONObject(), sport = new JSONObject();

        Watch(String id, String bindCode, String phone, String productType, String fwVersion) {
            this.id = id;
            this.bindCode = bindCode;
            this.phone = phone;
            this.productType = productType;
            this.fwVersion = fwVersion;
            resetSettings();
        }

        /** Settings as a new watch has them (also after a factory restore). */
        void resetSettings() {
            alertMode = 3;
            volume = 3;
            for (int i = 0; i < switches.length; i++) {
                switches[i] = 0;
            }
            timingSwitch = "0,0,0,0";
            wifi = new JSONObject(true);
            wifi.put("enable", 0);
            wifi.put("ssid", "");
            wifi.put("pwd", "");
            wifi.put("mac", "");
        }

        boolean bound(String userId) {
            return relations.containsKey(userId);
        }

        JSONObject infoFor(User u) {
            JSONObject o = new JSONObject(true);
            o.put("watchid", id);
            o.put("isadmin", u.id.equals(adminId) ? 1 : 0);
            o.put("watchname", name);
            o.put("electricity", electricity);
            o.put("headimageurl", headImage);
            o.put("isonline", online);
            o.put("watchphone", phone);
            o.put("sex", sex);
            o.put("time", time);
            o.put("height", height);
            o.put("weight", weight);
            o.put("relation", relations.get(u.id));
            o.put("birth", birth);
            o.put("product_type", productType);
            o.put("fwversion", fwVersion);
            return o;
        }

        /** The last known state: the newest position, battery, steps and online flag. */
        JSONObject state() {
            JSONObject o = new JSONObject(true);
            JSONObject last = positions.isEmpty() ? new JSONObject() : positions.get(positions.size() - 1);
            o.put("electricity", electricity);
            o.put("isonline", online);
            o.put("lat", last.getString("lat"));
            o.put("lon", last.getString("lon"));
            o.put("accuracy", last.getIntValue("accuracy"));
            o.put("type", last.getIntValue("type"));
            o.put("gpstime", last.getLongValue("calctime"));
            o.put("nettype", "4G");
            o.put("walknum", sport.getIntValue("walknum"));
            o.put("time", time);
            return o;
        }

        String switchesString() {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < switches.length; i++) {
                sb.append(i == 0 ? "" : ",").append(switches[i]);
            }
            return sb.toString();
        }
    }

    static final class Group {
        final String id, creator, watchId;
        final int type;                                             // 0 app group, -1 a watch's family group
        final long time;
        String name;
        final List<String> members = new ArrayList<>();            // user ids and the watch id
        final List<JSONObject> messages = new ArrayList<>();       // ascending by msgid

        Group(String id, String name, String creator, int type, String watchId) {
            this.id = id;
            this.name = name;
            this.creator = creator;
            this.type = type;
            this.watchId = watchId;
            this.time = now();
        }
    }

    static final class StoredFile {
        final String name;
        final byte[] data;

        StoredFile(String name, byte[] data) {
            this.name = name;
            this.data = data;
        }
    }

    Store() {
        seed();
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    String newId() {
        return String.valueOf(++nextId);
    }

    String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    User userByPhone(String phone) {
        for (User u : users.values()) {
            if (u.phone.equals(phone)) {
                return u;
            }
        }
        return null;
    }

    User userByToken(String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        for (User u : users.values()) {
            if (token.equals(u.token)) {
                return u;
            }
        }
        return null;
    }

    Watch watchByCode(String code) {
        for (Watch w : watches.values()) {
            if (w.bindCode.equals(code)) {
                return w;
            }
        }
        return null;
    }

    List<Watch> watchesOf(User u) {
        List<Watch> list = new ArrayList<>();
        for (Watch w : watches.values()) {
            if (w.bound(u.id)) {
                list.add(w);
            }
        }
        return list;
    }

    JSONArray watchList(User u) {
        JSONArray list = new JSONArray();
        for (Watch w : watchesOf(u)) {
            list.add(w.infoFor(u));
        }
        return list;
    }

    /** A new code for this phone and purpose; it replaces an earlier one and is printed. */
    String issueSmsCode(String phone, String type) {
        String code = String.format("%04d", random.nextInt(10000));
        smsCodes.put(phone + "/" + type, code);
        System.out.println("[backend] SMS code for " + phone + " (type " + type + "): " + code);
        return code;
    }

    boolean smsCodeOk(String phone, String type, String code) {
        return code != null && code.equals(smsCodes.get(phone + "/" + type));
    }

    void useSmsCode(String phone, String type) {
        smsCodes.remove(phone + "/" + type);
    }

    /** Signs the user in with a new token; a token issued earlier stops working. */
    void signIn(User u) {
        u.token = newToken();
    }

    String issueFileToken(long seconds) {
        String token = newToken();
        fileTokens.put(token, System.currentTimeMillis() + seconds * 1000);
        return token;
    }

    boolean fileTokenOk(String token) {
        Long expiry = token == null ? null : fileTokens.get(token);
        return expiry != null && expiry > System.currentTimeMillis();
    }

    /** Binds the user to the watch; the first one bound manages it. */
    void bind(Watch w, User u, String relation) {
        if (w.adminId == null) {
            w.adminId = u.id;
        }
        w.relations.put(u.id, relation == null ? "" : relation);
        Group family = familyGroup(w);
        if (family == null) {
            family = new Group(newId(), w.name, w.adminId, -1, w.id);
            family.members.add(w.id);
            groups.put(family.id, family);
        }
        if (!family.members.contains(u.id)) {
            family.members.add(u.id);
        }
        // The watch can call the people bound to it: each one joins its contacts as a guardian.
        boolean known = false;
        for (JSONObject contact : w.contacts) {
            known |= u.phone.equals(contact.getString("phone"));
        }
        if (!known) {
            JSONObject contact = new JSONObject(true);
            contact.put("id", newId());
            contact.put("phone", u.phone);
            contact.put("name", relation == null || relation.isEmpty() ? u.displayName() : relation);
            contact.put("short_num", "");
            contact.put("type", "3");
            w.contacts.add(contact);
        }
        System.out.println("[backend] watch " + w.id + " bound to " + u.phone
                + (u.id.equals(w.adminId) ? " (manager)" : ""));
    }

    void unbind(Watch w, String userId) {
        w.relations.remove(userId);
        for (Group g : groups.values()) {
            if (w.id.equals(g.watchId)) {
                g.members.remove(userId);
            }
        }
        if (w.relations.isEmpty()) {
            w.adminId = null;
            removeGroupsOf(w);
        }
    }

    /** Factory restore: nobody stays bound and what was set on the watch is cleared. */
    void restore(Watch w) {
        w.relations.clear();
        w.adminId = null;
        w.name = "";
        w.headImage = "";
        w.height = "";
        w.weight = "";
        w.birth = "";
        w.sex = 0;
        w.contacts.clear();
        w.tasks.clear();
        w.fences.clear();
        w.resetSettings();
        removeGroupsOf(w);
        for (Iterator<JSONObject> it = bindRecords.iterator(); it.hasNext(); ) {
            if (w.id.equals(it.next().getString("watchid"))) {
                it.remove();
            }
        }
    }

    private void removeGroupsOf(Watch w) {
        for (Iterator<Group> it = groups.values().iterator(); it.hasNext(); ) {
            if (w.id.equals(it.next().watchId)) {
                it.remove();
            }
        }
    }

    Group familyGroup(Watch w) {
        for (Group g : groups.values()) {
            if (g.type == -1 && w.id.equals(g.watchId)) {
                return g;
            }
        }
        return null;
    }

    // ---- seeds: kept small, just enough for a run to show something on each screen ----

    private void seed() {
        long now = now();
        // Two watches that can be bound by their code (an IMEI), nobody bound yet.
        Watch w1 = new Watch("20001", "860000000000001", "13900000001", "JW200", "V1.0.0");
        w1.electricity = 3;   // a battery level 0-4, as the app draws it
        w1.time = now - 60;
        Watch w2 = new Watch("20002", "860000000000002", "13900000002", "JW200", "V1.0.0");
        w2.electricity = 1;
        w2.time = now - 600;
        watches.put(w1.id, w1);
        watches.put(w2.id, w2);

        // A short walk over the last 2.5 hours (GPS coordinates), and one point for the second watch.
        double[][] walk = {{39.9087, 116.3975}, {39.9095, 116.3990}, {39.9110, 116.4001},
                {39.9121, 116.4020}, {39.9133, 116.4035}, {39.9140, 116.4052}};
        for (int i = 0; i < walk.length; i++) {
            w1.positions.add(position(now - (walk.length - 1 - i) * 1800L, walk[i][0], walk[i][1],
                    i % 2 == 0 ? 1 : 2, 80 + i));
        }
        w2.positions.add(position(now - 600, 39.9990, 116.3260, 1, 45));

        // What the first watch last saw around it.
        w1.scannedWifis.add(wifi("Home-WiFi", "a0:b1:c2:d3:e4:f5", -45));
        w1.scannedWifis.add(wifi("School-WiFi", "a0:b1:c2:d3:e4:f6", -71));

        // Today's figures of the first watch for the report screens.
        w1.speech.put("chat", 12);
        w1.speech.put("translation", 3);
        w1.speech.put("poetry", 5);
        w1.speech.put("calculate", 7);
        w1.speech.put("funplay", 2);
        w1.sport.put("walknum", 3560);
        w1.sport.put("distance", 2400);
        w1.sport.put("calories", 120);

        // Two text books, a few practice days of the first watch in book 1 and its word progress.
        books.add(book("1", "PEP Grade 3", 1));
        books.add(book("2", "PEP Grade 4", 2));
        int[] daysAgo = {0, 1, 3, 9};
        for (int i = 0; i < daysAgo.length; i++) {
            w1.study.add(studyDay(daysAgo[i], 1, (20 + 10 * i) + "%", 8 + 2 * i, 6 + i));
        }
        JSONObject grasp = new JSONObject(true);
        grasp.put("book", 1);
        grasp.put("wordCount", 120);
        grasp.put("reciteCount", 40);
        grasp.put("reciteDetail", "apple, banana, cat, dog");
        grasp.put("graspingCount", 25);
        grasp.put("graspingDetail", "apple, cat");
        w1.grasping.add(grasp);

        // One notification the first watch sent: its battery ran low an hour ago.
        JSONObject low = new JSONObject(true);
        low.put("msgid", newId());
        low.put("watchid", w1.id);
        low.put("type", 20);
        low.put("msg", "Low battery");
        low.put("time", now - 3600);
        low.put("data", "20");
        notifications.add(low);
        // An SOS call where the walk began (its position in "data") and a text message to the watch.
        JSONObject data = new JSONObject(true);
        data.put("location", w1.positions.get(0));
        notifications.add(notification(w1, 0, "SOS", now - 9000, data.toJSONString()));
        notifications.add(notification(w1, 1, "Text message", now - 1800, "Pick me up at five"));

        // What the watch model shows: every feature of the seeded product type.
        JSONObject show = new JSONObject(true);
        for (String key : new String[]{"is_show_wifi_switch", "is_show_track", "is_show_schedule_repeat",
                "is_show_timing_switch", "is_show_watch_alert_mode", "is_show_classtime", "is_show_fence",
                "is_show_no_disturb", "is_show_reserve_power", "is_show_watch_volume",
                "is_show_watch_height", "is_show_watch_weight"}) {
            show.put(key, "1");
        }
        watchConfigs.put("JW200", show.toJSONString());
        // A third watch, of a simpler model: no track, fence, class times, height or weight.
        Watch w3 = new Watch("20003", "860000000000003", "13900000003", "JW100", "V1.0.0");
        w3.electricity = 4;
        w3.time = now - 60;
        w3.positions.add(position(now - 300, 39.9042, 116.4074, 1, 4));
        watches.put(w3.id, w3);
        for (String key : new String[]{"is_show_track", "is_show_fence", "is_show_classtime",
                "is_show_watch_height", "is_show_watch_weight"}) {
            show.put(key, "0");
        }
        watchConfigs.put("JW100", show.toJSONString());
    }

    private static JSONObject position(long time, double lat, double lon, int type, int electricity) {
        JSONObject o = new JSONObject(true);
        o.put("calctime", time);
        o.put("lat", String.valueOf(lat));
        o.put("lon", String.valueOf(lon));
        o.put("accuracy", type == 1 ? 20 : 150);
        o.put("type", type);
        o.put("electricity", electricity);
        return o;
    }

    private JSONObject notification(Watch w, int type, String msg, long time, String data) {
        JSONObject o = new JSONObject(true);
        o.put("msgid", newId());
        o.put("watchid", w.id);
        o.put("type", type);
        o.put("msg", msg);
        o.put("time", time);
        o.put("data", data);
        return o;
    }

    private static JSONObject wifi(String ssid, String mac, int rssi) {
        JSONObject o = new JSONObject(true);
        o.put("ssid", ssid);
        o.put("mac", mac);
        o.put("rssi", rssi);
        return o;
    }

    private static JSONObject book(String id, String publish, int book) {
        JSONObject o = new JSONObject(true);
        o.put("id", id);
        o.put("publish", publish);
        o.put("book", book);
        return o;
    }

    private static JSONObject studyDay(int daysAgo, int book, String complete, int words, int grasped) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -daysAgo);
        JSONObject stats = new JSONObject(true);
        stats.put("wordCount", words);
        stats.put("answerCount", words * 2);
        stats.put("accuracy", (grasped * 100 / words) + "%");
        stats.put("timeout", 300 + 60 * words);
        JSONObject o = new JSONObject(true);
        o.put("studytime", new SimpleDateFormat(STUDY_DAY_PATTERN).format(day.getTime()));
        o.put("book", book);
        o.put("complete", complete);
        o.put("studyword", "apple, banana, cat, dog");
        o.put("graspingword", "apple, cat");
        o.put("answerstatistics", stats);
        return o;
    }
}
