// Stand-in for the app's back-end server (a watch's daily report); see BackendServer.
package backend;

import com.alibaba.fastjson.JSONObject;

/** The daily report of a watch: speech use and sport figures. */
final class StatApi {

    void register(BackendServer b) {
        b.route("/watch/getreport", this::getReport);
    }

    private JSONObject getReport(Call c) {
        Store.Watch w = c.watch();
        JSONObject r = Call.result(10000);
        r.put("speech", w.speech.clone());
        r.put("sport", w.sport.clone());
        return r;
    }
}
