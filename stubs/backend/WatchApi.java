// Stand-in for the app's back-end server (binding watches and their details); see BackendServer.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/** The watch list, checking and binding a watch by its code, unbinding, and the watch's details. */
final class WatchApi {

    private final Store s;

    WatchApi(Store s) {
        this.s = s;
    }

    void register(BackendServer b) {
        b.route("/watch/getwatchlist", this::getWatchList);
        b.route("/watch/checkwatch", this::checkWatch);
        b.route("/watch/watchbind", this::watchBind);
        b.route("/watch/unbind", this::unbind);
        b.route("/watch/editinfo", this::editInfo);
        b.route("/watch/getwatchbind", this::getWatchBind);
        b.route("/watch/UpdateWatchPhone", this::updateWatchPhone);
    }

    private JSONObject getWatchList(Call c) {
        JSONObject r = Call.result(10000);
        r.put("list", s.watchList(c.user));
        return r;
    }

    /** The watch a bind code names: its own code, or its id, which the app shows and encodes as the code. */
    private Store.Watch byCode(Call c) {
        String code = c.p("bindcode", "");
        return s.watchByCode(code) != null ? s.watchByCode(code) : s.watches.get(code);
    }

    private JSONObject checkWatch(Call c) {
        Store.Watch w = byCode(c);
        if (w == null) {
            return Call.result(31803);
        }
        if (w.bound(c.user.id)) {
            return Call.result(31801);
        }
        if (w.adminId != null) {
            JSONObject r = Call.result(31802);
            r.put("adminphone", s.users.get(w.adminId).phone);
            return r;
        }
        JSONObject r = Call.result(31800);
        r.put("watchphone", w.phone);
        return r;
    }

    /** A free watch is bound at once; one that has a manager gets a request the manager answers. */
    private JSONObject watchBind(Call c) {
        Store.Watch w = byCode(c);
        String watchPhone = c.p("watchphone", "");
        String relation = c.p("relation", "");
        if (w == null) {
            return Call.result(31201);
        }
        if (!watchPhone.matches("[0-9+|]*")) {
            return Call.result(31202);
        }
        if (w.bound(c.user.id)) {
            return Call.result(31801);
        }
        if (w.adminId == null) {
            if (!watchPhone.isEmpty()) {
                w.phone = watchPhone;
            }
            if (!c.p("nickname", "").isEmpty()) {
                w.name = c.p("nickname");
            }
            if (w.birth.isEmpty()) {   // a new profile has a birth date: the app's date picker starts from it
                w.birth = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            }
            s.bind(w, c.user, relation);
            JSONObject r = Call.result(10000);
            r.put("watchinfo", w.infoFor(c.user));
            return r;
        }
        JSONObject request = null;
        for (JSONObject rec : s.bindRecords) {
            if (rec.getIntValue("bindstate") == 0 && w.id.equals(rec.getString("watchid"))
                    && c.user.id.equals(rec.getString("userid"))) {
                request = rec;
            }
        }
        if (request == null) {
            request = new JSONObject(true);
            request.put("requestid", s.newId());
            s.bindRecords.add(request);
        }
        request.put("watchid", w.id);
        request.put("watchname", w.name);
        request.put("time", Store.now());
        request.put("phone", c.user.phone);
        request.put("username", c.user.displayName());
        request.put("bindstate", 0);
        request.put("relation", relation);
        request.put("userid", c.user.id);
        System.out.println("[backend] bind request " + request.getString("requestid") + " for watch " + w.id
                + " from " + c.user.phone + " waits for " + s.users.get(w.adminId).phone);
        return Call.result(31200);
    }

    /** type 0: hand the manager role to userid and leave; 1: unbind userid; 2: factory restore. */
    private JSONObject unbind(Call c) {
        Store.Watch w = c.watch();
        String target = c.p("userid", "");
        boolean manager = c.user.id.equals(w.adminId);
        switch (c.integer("type")) {
            case 0:
                if (!manager) {
                    return Call.result(10006);
                }
                if (!w.bound(target) || target.equals(c.user.id)) {
                    return Call.result(10003);
                }
                w.adminId = target;
                s.unbind(w, c.user.id);
                return Call.result(10000);
            case 1:
                if (!w.bound(target)) {
                    return Call.result(10003);
                }
                if (!target.equals(c.user.id) && !manager) {
                    return Call.result(10006);
                }
                if (target.equals(w.adminId) && w.relations.size() > 1) {
                    return Call.result(10006);   // the manager hands the role over first
                }
                s.unbind(w, target);
                return Call.result(10000);
            case 2:
                if (!manager) {
                    return Call.result(10006);
                }
                s.restore(w);
                System.out.println("[backend] watch " + w.id + " restored to factory settings");
                return Call.result(10000);
            default:
                return Call.result(10003);
        }
    }

    private JSONObject editInfo(Call c) {
        Store.Watch w = c.watch();
        int sex = c.integer("sex");
        String head = c.p("headimageurl", "");
        String watchPhone = c.p("watchphone", "");
        if (sex < 0 || sex > 2) {
            return Call.result(10003);
        }
        if (!head.isEmpty() && !head.startsWith("http")) {
            return Call.result(31401);
        }
        if (!watchPhone.matches("[0-9+|]*")) {
            return Call.result(31202);
        }
        w.name = c.p("watchname", "");
        w.sex = sex;
        w.headImage = head;
        w.height = c.p("height", "");
        w.weight = c.p("weight", "");
        w.birth = c.p("birth", "");
        w.phone = watchPhone;
        w.relations.put(c.user.id, c.p("relation", ""));
        return Call.result(10000);
    }

    /** Who is bound to the watch: type 0 the app users, -1 the watch itself as well. */
    private JSONObject getWatchBind(Call c) {
        Store.Watch w = c.watch();
        JSONArray list = new JSONArray();
        for (Map.Entry<String, String> e : w.relations.entrySet()) {
            Store.User u = s.users.get(e.getKey());
            JSONObject o = new JSONObject(true);
            o.put("id", u.id);
            o.put("type", 0);
            o.put("phone", u.phone);
            o.put("name", u.displayName());
            o.put("headimageurl", u.headImage);
            o.put("relation", e.getValue());
            list.add(o);
        }
        if (c.integer("type") == -1) {
            JSONObject o = new JSONObject(true);
            o.put("id", w.id);
            o.put("type", 1);
            o.put("phone", w.phone);
            o.put("name", w.name);
            o.put("headimageurl", w.headImage);
            o.put("relation", "");
            list.add(o);
        }
        JSONObject r = Call.result(10000);
        r.put("list", list);
        return r;
    }

    /** Asks the watch to report its SIM number again; it must be online to be asked. */
    private JSONObject updateWatchPhone(Call c) {
        Store.Watch w = c.watch();
        if (w.online == 0) {
            return Call.result(10005);
        }
        System.out.println("[backend] watch " + w.id + " asked to report its phone number");
        return Call.result(10000);
    }
}
