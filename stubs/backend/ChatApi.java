// Stand-in for the app's back-end server (the /wechat chat paths); see BackendServer.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.List;

/**
 * Chat groups and their messages. Binding a watch puts the user in the watch's family group
 * (type -1, with the watch as a member); users make their own groups (type 0) around a watch.
 * A group's creator adds and removes members; others leave it; only a type 0 group is dissolved.
 * A voice message's content is the fid of its file in the file store.
 */
final class ChatApi {

    private final Store s;

    ChatApi(Store s) {
        this.s = s;
    }

    void register(BackendServer b) {
        b.route("/wechat/getimtoken", this::getImToken);
        b.route("/wechat/getGroups", this::getGroups);
        b.route("/wechat/groupoperat", this::groupOperate);
        b.route("/wechat/exitgroup", this::exitGroup);
        b.route("/wechat/getchatmsg", this::getChatMsg);
        b.route("/wechat/sendmsg", this::sendMsg);
    }

    /** A token for the file store, valid for a day; the app uploads and downloads voice with it. */
    private JSONObject getImToken(Call c) {
        if (!s.fileTokenOk(c.user.imToken)) {
            c.user.imToken = s.issueFileToken(86400);
        }
        JSONObject r = Call.result(10000);
        r.put("imtoken", c.user.imToken);
        return r;
    }

    private JSONObject getGroups(Call c) {
        JSONArray groups = new JSONArray();
        for (Store.Group g : s.groups.values()) {
            if (g.members.contains(c.user.id)) {
                groups.add(toJson(g));
            }
        }
        JSONObject r = Call.result(10000);
        r.put("groups", groups);
        return r;
    }

    /** optype 0 new group, 1 add members, 2 remove members, 3 rename, -1 dissolve. */
    private JSONObject groupOperate(Call c) {
        int op = c.integer("optype");
        List<String> memberIds = Arrays.asList(c.p("memberids", "").split(","));
        if (op == 0) {
            Store.Watch w = c.watch();
            Store.Group g = new Store.Group(s.newId(), c.p("groupname", ""), c.user.id, 0, w.id);
            g.members.add(c.user.id);
            int code = addMembers(g, w, memberIds);
            if (code != 10000) {
                return Call.result(code);
            }
            s.groups.put(g.id, g);
            JSONObject r = Call.result(10000);
            r.put("groupid", g.id);
            return r;
        }
        Store.Group g = member(c);
        boolean creator = c.user.id.equals(g.creator);
        switch (op) {
            case 1:
                return Call.result(addMembers(g, s.watches.get(g.watchId), memberIds));
            case 2:
                if (!creator || memberIds.contains(g.creator)) {
                    return Call.result(10006);
                }
                g.members.removeAll(memberIds);
                return Call.result(10000);
            case 3:
                if (c.p("groupname", "").trim().isEmpty()) {
                    return Call.result(10003);
                }
                g.name = c.p("groupname");
                return Call.result(10000);
            case -1:
                if (!creator || g.type == -1) {
                    return Call.result(10006);
                }
                s.groups.remove(g.id);
                return Call.result(10000);
            default:
                return Call.result(10003);
        }
    }

    /** Members must be the group's watch or users bound to it. */
    private static int addMembers(Store.Group g, Store.Watch w, List<String> memberIds) {
        for (String id : memberIds) {
            if (!id.isEmpty() && (w == null || !(w.id.equals(id) || w.bound(id)))) {
                return 22001;
            }
        }
        for (String id : memberIds) {
            if (!id.isEmpty() && !g.members.contains(id)) {
                g.members.add(id);
            }
        }
        return 10000;
    }

    private JSONObject exitGroup(Call c) {
        Store.Group g = member(c);
        if (c.user.id.equals(g.creator)) {
            return Call.result(23001);
        }
        g.members.remove(c.user.id);
        return Call.result(10000);
    }

    /** Up to count messages after msgid (-1: from the first), oldest first, and how many remain. */
    private JSONObject getChatMsg(Call c) {
        Store.Group g = member(c);
        JSONArray list = new JSONArray();
        int remaining = newer(g, c.number("msgid", 10003), c.integer("count"), list);
        JSONObject r = Call.result(10000);
        r.put("ungetcount", remaining);
        r.put("chatmsglist", list);
        return r;
    }

    /** Adds the messages after msgId to list, at most count; answers how many more there are. */
    static int newer(Store.Group g, long msgId, int count, JSONArray list) {
        int remaining = 0;
        for (JSONObject m : g.messages) {
            if (m.getLongValue("msgid") > msgId) {
                if (list.size() < count) {
                    list.add(m.clone());
                } else {
                    remaining++;
                }
            }
        }
        return remaining;
    }

    /** type 1 voice (content: its fid), 2 text, 3 picture, 4 video; duration in seconds. */
    private JSONObject sendMsg(Call c) {
        Store.Group g = member(c);
        int type = c.integer("type");
        String content = c.p("content", "");
        if (type < 1 || type > 4 || content.isEmpty() || (type == 1 && !s.files.containsKey(content))) {
            return Call.result(10003);
        }
        JSONObject m = new JSONObject(true);
        m.put("groupid", g.id);
        m.put("msgid", s.newId());
        m.put("sender", c.user.displayName());
        m.put("senderid", c.user.id);
        m.put("senderheadimageurl", c.user.headImage);
        m.put("type", type);
        m.put("content", content);
        m.put("time", Store.now());
        m.put("duration", c.integer("duration"));
        g.messages.add(m);
        JSONObject r = Call.result(10000);
        r.put("msgid", m.getString("msgid"));
        return r;
    }

    /** The group named by "groupid", which the user must be a member of. */
    private Store.Group member(Call c) {
        Store.Group g = s.groups.get(c.p("groupid", ""));
        if (g == null) {
            throw new Call.Refused(10003);
        }
        if (!g.members.contains(c.user.id)) {
            throw new Call.Refused(10006);
        }
        return g;
    }

    JSONObject toJson(Store.Group g) {
        Store.Watch w = s.watches.get(g.watchId);
        JSONArray members = new JSONArray();
        for (String id : g.members) {
            JSONObject m = new JSONObject(true);
            m.put("memberid", id);
            Store.User u = s.users.get(id);
            if (u != null) {
                m.put("type", 0);
                m.put("nickname", w != null && w.bound(id) && !w.relations.get(id).isEmpty()
                        ? w.relations.get(id) : u.displayName());
                m.put("headimageurl", u.headImage);
                m.put("phone", u.phone);
            } else if (w != null && w.id.equals(id)) {
                m.put("type", 1);
                m.put("nickname", w.name);
                m.put("headimageurl", w.headImage);
                m.put("phone", w.phone);
            }
            members.add(m);
        }
        JSONObject o = new JSONObject(true);
        o.put("groupid", g.id);
        o.put("groupname", g.type == -1 && g.name.isEmpty() && w != null ? w.name : g.name);
        o.put("creator", g.creator);
        o.put("type", g.type);
        o.put("time", g.time);
        o.put("watchid", g.watchId);
        o.put("members", members);
        return o;
    }
}
