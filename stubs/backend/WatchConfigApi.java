// Stand-in for the app's study server (/Watch/GetWatchConfig); see BackendServer.
package backend;

import com.alibaba.fastjson.JSONObject;

/** Which features a watch model has: "content" is a JSON text of is_show_* flags ("1" shown). */
final class WatchConfigApi {

    private final Store s;

    WatchConfigApi(Store s) {
        this.s = s;
    }

    void register(BackendServer b) {
        b.open("/Watch/GetWatchConfig", this::getWatchConfig);
    }

    /** A model this server does not know gets an empty config, which shows every feature. */
    private JSONObject getWatchConfig(Call c) {
        String config = s.watchConfigs.get(c.p("product", ""));
        JSONObject r = Call.result(config == null ? 1 : 0);
        r.put("content", config == null ? "{}" : config);
        return r;
    }
}
