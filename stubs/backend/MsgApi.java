// Stand-in for the app's back-end server (notifications, bind requests and the message poll); see BackendServer.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Iterator;

/**
 * The watches' notifications, the bind requests a manager answers, and /user/getallmsgs, which
 * hands the app in one go the new chat messages, the notifications it has not had yet and the
 * bind requests.
 */
final class MsgApi {

    private final Store s;

    MsgApi(Store s) {
        this.s = s;
    }

    void register(BackendServer b) {
        b.route("/user/getnotification", this::getNotification);
        b.route("/user/getallmsgs", this::getAllMsgs);
        b.route("/watch/bindrequest", this::bindRequest);
        b.route("/watch/bindresponse", this::bindResponse);
        b.route("/watch/delbindrecord", this::delBindRecord);
    }

    /** The notifications of the user's watches, newest first, at most count. */
    private JSONArray notifications(Store.User u, int count, boolean onlyUnseen) {
        JSONArray list = new JSONArray();
        for (int i = s.notifications.size() - 1; i >= 0 && list.size() < count; i--) {
            JSONObject n = s.notifications.get(i);
            Store.Watch w = s.watches.get(n.getString("watchid"));
            if (w != null && w.bound(u.id) && !(onlyUnseen && u.seenNotifications.contains(n.getString("msgid")))) {
                list.add(n.clone());
                u.seenNotifications.add(n.getString("msgid"));
            }
        }
        return list;
    }

    /** Requests to bind a watch the user manages, and the user's own: the newest count, oldest first. */
    private JSONArray bindRecords(Store.User u, int count) {
        JSONArray list = new JSONArray();
        for (int i = s.bindRecords.size() - 1; i >= 0 && list.size() < count; i--) {
            JSONObject rec = s.bindRecords.get(i);
            if (visible(u, rec)) {
                list.add(0, rec.clone());
            }
        }
        return list;
    }

    private boolean visible(Store.User u, JSONObject rec) {
        Store.Watch w = s.watches.get(rec.getString("watchid"));
        return u.id.equals(rec.getString("userid")) || (w != null && u.id.equals(w.adminId));
    }

    private JSONObject getNotification(Call c) {
        JSONObject r = Call.result(10000);
        r.put("list", notifications(c.user, 50, false));
        return r;
    }

    private JSONObject bindRequest(Call c) {
        JSONObject r = Call.result(10000);
        r.put("list", bindRecords(c.user, 50));
        return r;
    }

    /** operatetype 1 lets the requester bind the watch, 2 refuses; only the manager answers. */
    private JSONObject bindResponse(Call c) {
        JSONObject rec = null;
        for (JSONObject r : s.bindRecords) {
            if (r.getString("requestid").equals(c.p("requestid"))) {
                rec = r;
            }
        }
        if (rec == null || rec.getIntValue("bindstate") != 0) {
            return Call.result(10003);
        }
        Store.Watch w = s.watches.get(rec.getString("watchid"));
        if (w == null || !c.user.id.equals(w.adminId)) {
            return Call.result(31701);
        }
        int op = c.integer("operatetype");
        if (op == 1) {
            Store.User requester = s.users.get(rec.getString("userid"));
            if (requester != null && !w.bound(requester.id)) {
                s.bind(w, requester, rec.getString("relation"));
            }
        } else if (op != 2) {
            return Call.result(10003);
        }
        rec.put("bindstate", op);
        return Call.result(10000);
    }

    /** requestids: comma-separated ids of records the user can see. */
    private JSONObject delBindRecord(Call c) {
        String ids = "," + c.p("requestids", "") + ",";
        for (Iterator<JSONObject> it = s.bindRecords.iterator(); it.hasNext(); ) {
            JSONObject rec = it.next();
            if (ids.contains("," + rec.getString("requestid") + ",") && visible(c.user, rec)) {
                it.remove();
            }
        }
        return Call.result(10000);
    }

    /**
     * JSON body: chatmsgarg [{groupid, msgid, count}], notification_count, bindrequest_count.
     * Answers chatlist {groupid: [messages after msgid]}, notificationlist (only those not handed
     * out before) and bindrecordlist.
     */
    private JSONObject getAllMsgs(Call c) {
        if (c.json == null) {
            return Call.result(10003);
        }
        JSONObject chatList = new JSONObject(true);
        JSONArray args = c.json.getJSONArray("chatmsgarg");
        for (int i = 0; args != null && i < args.size(); i++) {
            JSONObject arg = args.getJSONObject(i);
            Store.Group g = s.groups.get(arg.getString("groupid"));
            if (g != null && g.members.contains(c.user.id)) {
                JSONArray messages = new JSONArray();
                ChatApi.newer(g, arg.getLongValue("msgid"), arg.getIntValue("count"), messages);
                chatList.put(g.id, messages);
            }
        }
        JSONObject r = Call.result(10000);
        r.put("chatlist", chatList);
        r.put("notificationlist", notifications(c.user, c.json.getIntValue("notification_count"), true));
        r.put("bindrecordlist", bindRecords(c.user, c.json.getIntValue("bindrequest_count")));
        return r;
    }
}
