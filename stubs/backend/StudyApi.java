// Stand-in for the app's study server (the /Speech paths); see BackendServer.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Text books, a watch's practice days in a book, and its word progress. This server's codes:
 * 0 success, 1 failure, 2 no more (older) days.
 */
final class StudyApi {

    private final Store s;

    StudyApi(Store s) {
        this.s = s;
    }

    void register(BackendServer b) {
        b.open("/Speech/getbook", this::getBook);
        b.open("/Speech/getstudybybook", this::getStudyByBook);
        b.open("/Speech/getgraspingstate", this::getGraspingState);
    }

    private JSONObject getBook(Call c) {
        JSONObject r = Call.result(0);
        r.put("books", WatchSetApi.copy(s.books));
        return r;
    }

    /** Only a signed-in user bound to the watch sees its figures. */
    private Store.Watch watch(Call c) {
        try {
            return c.watch();
        } catch (Call.Refused e) {
            throw new Call.Refused(1);
        }
    }

    /** The days in [beginTime, endTime] (seconds) practised in the book; 2 once none is that old. */
    private JSONObject getStudyByBook(Call c) throws ParseException {
        Store.Watch w = watch(c);
        long begin = c.number("beginTime", 1);
        long end = c.number("endTime", 1);
        int book = c.integer("book");
        SimpleDateFormat day = new SimpleDateFormat(Store.STUDY_DAY_PATTERN);
        JSONArray list = new JSONArray();
        boolean older = false;
        for (JSONObject record : w.study) {
            long start = day.parse(record.getString("studytime")).getTime() / 1000;
            if (record.getIntValue("book") == book && start <= end) {
                older = true;
                if (start + 86400 > begin) {
                    list.add(record.clone());
                }
            }
        }
        JSONObject r = Call.result(older ? 0 : 2);
        r.put("list", list);
        return r;
    }

    private JSONObject getGraspingState(Call c) {
        Store.Watch w = watch(c);
        JSONObject r = Call.result(0);
        r.put("list", WatchSetApi.copy(w.grasping));
        return r;
    }
}
