// Stand-in for the app's back-end server (what is set on a watch); see BackendServer.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings kept for a watch (quick switches, Wi-Fi, volume, alert mode, timed on/off, remote
 * shutdown), its tasks (schedule type 0, class times type 1) and its contacts. Settings are kept
 * for the watch to fetch, so they are taken while it is offline too.
 */
final class WatchSetApi {

    /** As the app counts them: 20 normal, 5 emergency and 5 monitor-only contacts. */
    private static final int MAX_CONTACTS = 30;

    void register(BackendServer b) {
        b.route("/watch/getSets", this::getSets);
        b.route("/watch/setswitch", this::setSwitch);
        b.route("/watch/setwifi", this::setWifi);
        b.route("/watch/getwifis", this::getWifis);
        b.route("/watch/setvolume", this::setVolume);
        b.route("/watch/setalertmode", this::setAlertMode);
        b.route("/watch/timingswitch", this::timingSwitch);
        b.route("/watch/remoteshutdown", this::remoteShutdown);
        b.route("/watch/gettask", this::getTask);
        b.route("/watch/savetask", this::saveTask);
        b.route("/watch/deltask", this::delTask);
        b.route("/watch/getcontacts", this::getContacts);
        b.route("/watch/savecontacts", this::saveContacts);
        b.route("/watch/delcontacts", this::delContacts);
        b.route("/watch/saveallcontacts", this::saveAllContacts);
    }

    private JSONObject getSets(Call c) {
        Store.Watch w = c.watch();
        JSONObject r = Call.result(10000);
        r.put("alertmode", w.alertMode);
        r.put("volume", w.volume);
        r.put("switches", w.switchesString());
        r.put("timingswitch", w.timingSwitch);
        r.put("setwifi", w.wifi.clone());
        return r;
    }

    /** type: 0 stranger calls ... 7 auto-delete old schedules; value 0 or 1. */
    private JSONObject setSwitch(Call c) {
        Store.Watch w = c.watch();
        int type = c.integer("type");
        int value = c.integer("value");
        if (type < 0 || type >= w.switches.length || (value != 0 && value != 1)) {
            return Call.result(10003);
        }
        w.switches[type] = value;
        return Call.result(10000);
    }

    private JSONObject setWifi(Call c) {
        Store.Watch w = c.watch();
        int enable = c.integer("enable");
        if (enable != 0 && enable != 1) {
            return Call.result(10003);
        }
        w.wifi.put("enable", enable);
        w.wifi.put("ssid", c.p("ssid", ""));
        w.wifi.put("pwd", c.p("pwd", ""));
        w.wifi.put("mac", c.p("mac", ""));
        return Call.result(10000);
    }

    private JSONObject getWifis(Call c) {
        Store.Watch w = c.watch();
        JSONObject r = Call.result(10000);
        r.put("list", copy(w.scannedWifis));
        return r;
    }

    private JSONObject setVolume(Call c) {
        Store.Watch w = c.watch();
        int value = c.integer("value");
        if (value < 0 || value > 10) {
            return Call.result(10003);
        }
        w.volume = value;
        return Call.result(10000);
    }

    /** 1 mute, 2 vibrate, 3 ring, 4 ring and vibrate. */
    private JSONObject setAlertMode(Call c) {
        Store.Watch w = c.watch();
        int value = c.integer("value");
        if (value < 1 || value > 4) {
            return Call.result(10003);
        }
        w.alertMode = value;
        return Call.result(10000);
    }

    private JSONObject timingSwitch(Call c) {
        Store.Watch w = c.watch();
        long on = c.number("ontime", 45001);
        long off = c.number("offtime", 45001);
        String onEnable = c.p("onenable", "");
        String offEnable = c.p("offenable", "");
        if (!onEnable.matches("[01]") || !offEnable.matches("[01]")) {
            return Call.result(10003);
        }
        w.timingSwitch = onEnable + "," + on + "," + offEnable + "," + off;
        return Call.result(10000);
    }

    private JSONObject remoteShutdown(Call c) {
        Store.Watch w = c.watch();
        if (w.online == 0) {
            return Call.result(10005);
        }
        w.online = 0;
        System.out.println("[backend] watch " + w.id + " shut down remotely");
        return Call.result(10000);
    }

    private JSONObject getTask(Call c) {
        Store.Watch w = c.watch();
        String type = c.p("type", "");
        if (w.switches[7] == 1) {
            // Auto-delete of timed-out schedules: a one-off schedule whose time has passed is gone.
            long now = Store.now();
            w.tasks.removeIf(t -> t.getIntValue("type") == 0 && t.getIntValue("repeat") == 0
                    && t.getLongValue("taskdatetime") < now);
        }
        JSONArray tasks = new JSONArray();
        for (JSONObject task : w.tasks) {
            if (type.equals(task.getString("type"))) {
                tasks.add(task.clone());
            }
        }
        JSONObject r = Call.result(10000);
        r.put("tasks", tasks);
        return r;
    }

    /** taskid -1 adds a task; taskdatetime is a time (type 0) or "begin,end" (type 1), in seconds. */
    private JSONObject saveTask(Call c) {
        Store.Watch w = c.watch();
        String type = c.p("type", "");
        String dateTime = c.p("taskdatetime", "");
        if (!(type.equals("0") && dateTime.matches("[0-9]+")) && !(type.equals("1") && dateTime.matches("[0-9]+,[0-9]+"))) {
            return Call.result(10003);
        }
        int repeat = c.integer("repeat");
        int status = c.integer("status");
        String taskId = c.p("taskid", "-1");
        JSONObject task = null;
        if (taskId.equals("-1")) {
            task = new JSONObject(true);
            task.put("id", c.store.newId());
            task.put("creator", c.user.displayName());
            w.tasks.add(task);
        } else {
            for (JSONObject t : w.tasks) {
                if (taskId.equals(t.getString("id")) && type.equals(t.getString("type"))) {
                    task = t;
                }
            }
            if (task == null) {
                return Call.result(10003);
            }
        }
        task.put("type", Integer.valueOf(type));
        task.put("repeat", repeat);
        task.put("content", c.p("content", ""));
        task.put("taskdatetime", type.equals("0") ? (Object) Long.valueOf(dateTime) : dateTime);
        task.put("week", c.p("week", ""));
        task.put("status", status);
        JSONObject r = Call.result(10000);
        r.put("taskid", task.getString("id"));
        return r;
    }

    private JSONObject delTask(Call c) {
        Store.Watch w = c.watch();
        return remove(w.tasks, "id", c.p("taskid", "")) ? Call.result(10000) : Call.result(10003);
    }

    private JSONObject getContacts(Call c) {
        Store.Watch w = c.watch();
        JSONObject r = Call.result(10000);
        r.put("list", copy(w.contacts));
        return r;
    }

    /** id -1 adds a contact; type lists its roles, e.g. "1,3" (1 emergency, 2 normal, 3 guardian). */
    private JSONObject saveContacts(Call c) {
        Store.Watch w = c.watch();
        JSONObject contact = contact(c.p("id", "-1"), c.p("name"), c.p("phone"), c.p("short_num"), c.p("type"));
        List<JSONObject> list = new ArrayList<>(w.contacts);
        int code = merge(c.store, list, contact, false);
        if (code != 10000) {
            return Call.result(code);
        }
        w.contacts.clear();
        w.contacts.addAll(list);
        JSONObject r = Call.result(10000);
        r.put("contactid", contact.getString("id"));
        return r;
    }

    private JSONObject delContacts(Call c) {
        Store.Watch w = c.watch();
        return remove(w.contacts, "id", c.p("contactid", "")) ? Call.result(10000) : Call.result(10003);
    }

    /** The whole list, as a JSON body {"watchid", "list": [...]}, replaces the watch's contacts. */
    private JSONObject saveAllContacts(Call c) {
        Store.Watch w = c.watch();
        JSONArray array = c.json.getJSONArray("list");
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.size(); i++) {
            JSONObject o = array.getJSONObject(i);
            String id = o.getString("id") == null ? "-1" : o.getString("id");
            boolean known = false;
            for (JSONObject old : w.contacts) {
                known |= id.equals(old.getString("id"));
            }
            JSONObject contact = contact(id, o.getString("name"), o.getString("phone"), o.getString("short_num"),
                    o.getString("type"));
            int code = merge(c.store, list, contact, known);
            if (code != 10000) {
                return Call.result(code);
            }
        }
        w.contacts.clear();
        w.contacts.addAll(list);
        return Call.result(10000);
    }

    private static JSONObject contact(String id, String name, String phone, String shortNum, String type) {
        JSONObject o = new JSONObject(true);
        o.put("id", id);
        o.put("phone", phone == null ? "" : phone.trim());
        o.put("name", name == null ? "" : name.trim());
        o.put("short_num", shortNum == null ? "" : shortNum);
        o.put("type", type == null ? "" : type);
        return o;
    }

    /**
     * Adds the contact to the list (keeping its id if keepId, else under a new one) or replaces the
     * one with its id; answers a result code.
     */
    private static int merge(Store store, List<JSONObject> list, JSONObject contact, boolean keepId) {
        if (contact.getString("name").isEmpty() || !contact.getString("phone").matches("[0-9+]+")) {
            return 10003;
        }
        int index = -1;
        for (int i = 0; i < list.size(); i++) {
            JSONObject other = list.get(i);
            if (other.getString("id").equals(contact.getString("id"))) {
                index = i;
            } else if (other.getString("name").equals(contact.getString("name"))) {
                return 32206;
            } else if (other.getString("phone").equals(contact.getString("phone"))) {
                return 32207;
            }
        }
        if (index >= 0) {
            list.set(index, contact);
        } else if (!keepId && !contact.getString("id").equals("-1")) {
            return 10003;
        } else if (list.size() >= MAX_CONTACTS) {
            return 32201;
        } else {
            if (!keepId) {
                contact.put("id", store.newId());
            }
            list.add(contact);
        }
        return 10000;
    }

    static boolean remove(List<JSONObject> list, String key, String id) {
        for (int i = 0; i < list.size(); i++) {
            if (id.equals(list.get(i).getString(key))) {
                list.remove(i);
                return true;
            }
        }
        return false;
    }

    static JSONArray copy(List<JSONObject> list) {
        JSONArray array = new JSONArray();
        for (JSONObject o : list) {
            array.add(o.clone());
        }
        return array;
    }
}
