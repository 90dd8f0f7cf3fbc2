// Stand-in for the app's back-end server (where a watch is); see BackendServer.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** A watch's track and current state, its electronic fences, and asking the watches to locate. */
final class LocationApi {

    void register(BackendServer b) {
        b.route("/watch/getlocation", this::getLocation);
        b.route("/watch/getcurrentstate", this::getCurrentState);
        b.route("/watch/pullgpsdata", this::pullGpsData);
        b.route("/watch/getfences", this::getFences);
        b.route("/watch/savefence", this::saveFence);
        b.route("/watch/delfence", this::delFence);
    }

    /** The positions between beginTime and endTime (seconds), newest first as the track screen draws them. */
    private JSONObject getLocation(Call c) {
        Store.Watch w = c.watch();
        long begin = c.number("beginTime", 52002);
        long end = c.number("endTime", 52002);
        if (begin > end) {
            return Call.result(52001);
        }
        JSONArray list = new JSONArray();
        for (int i = w.positions.size() - 1; i >= 0; i--) {
            JSONObject p = w.positions.get(i);
            long t = p.getLongValue("calctime");
            if (t >= begin && t <= end) {
                list.add(p.clone());
            }
        }
        JSONObject r = Call.result(10000);
        r.put("list", list);
        return r;
    }

    private JSONObject getCurrentState(Call c) {
        Store.Watch w = c.watch();
        JSONObject r = Call.result(10000);
        r.put("watch", w.state());
        return r;
    }

    /**
     * Sends the locate command to the user's online watches. A watch that has a fix answers at once
     * with a new one where it last was (it has not moved), which joins its track and state.
     */
    private JSONObject pullGpsData(Call c) {
        int bound = 0;
        int asked = 0;
        for (Store.Watch w : c.store.watchesOf(c.user)) {
            bound++;
            if (w.online != 0) {
                asked++;
                System.out.println("[backend] locate command sent to watch " + w.id);
                if (!w.positions.isEmpty()) {
                    JSONObject fix = w.positions.get(w.positions.size() - 1).clone();
                    fix.put("calctime", Store.now());
                    fix.put("electricity", w.electricity);
                    w.positions.add(fix);
                }
            }
        }
        return Call.result(bound == 0 ? 10004 : asked == 0 ? 10005 : 10000);
    }

    private JSONObject getFences(Call c) {
        Store.Watch w = c.watch();
        JSONObject r = Call.result(10000);
        r.put("list", WatchSetApi.copy(w.fences));
        return r;
    }

    /**
     * fenceid -1 adds a fence. type 0/1: not entered/left by triggertime (seconds), 2 enter, 3 leave.
     * Answers the watch's fences.
     */
    private JSONObject saveFence(Call c) {
        Store.Watch w = c.watch();
        int type = c.integer("type");
        int range = c.integer("range");
        int enable = c.integer("enable");
        long triggerTime = c.number("triggertime", 10003);
        try {
            Double.parseDouble(c.p("lat", ""));
            Double.parseDouble(c.p("lon", ""));
        } catch (NumberFormatException e) {
            return Call.result(10003);
        }
        if (type < 0 || type > 3 || range <= 0 || (enable != 0 && enable != 1)) {
            return Call.result(10003);
        }
        String fenceId = c.p("fenceid", "-1");
        JSONObject fence = null;
        if (fenceId.equals("-1")) {
            fence = new JSONObject(true);
            fence.put("watchid", w.id);
            fence.put("fenceid", c.store.newId());
            w.fences.add(fence);
        } else {
            for (JSONObject f : w.fences) {
                if (fenceId.equals(f.getString("fenceid"))) {
                    fence = f;
                }
            }
            if (fence == null) {
                return Call.result(10003);
            }
        }
        fence.put("lat", c.p("lat"));
        fence.put("lon", c.p("lon"));
        fence.put("range", range);
        fence.put("name", c.p("name", ""));
        fence.put("triggertime", triggerTime);
        fence.put("week", c.p("week", ""));
        fence.put("repeat", c.p("week", "").isEmpty() ? 0 : 1);
        fence.put("enable", enable);
        fence.put("type", type);
        JSONObject r = Call.result(10000);
        r.put("list", WatchSetApi.copy(w.fences));
        return r;
    }

    private JSONObject delFence(Call c) {
        Store.Watch w = c.watch();
        return WatchSetApi.remove(w.fences, "fenceid", c.p("fenceid", "")) ? Call.result(10000) : Call.result(10003);
    }
}
