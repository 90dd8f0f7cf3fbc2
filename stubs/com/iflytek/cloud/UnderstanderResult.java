// Stand-in for the iFlytek speech SDK (com.iflytek.cloud), which no served package provides.
package com.iflytek.cloud;

import com.alibaba.fastjson.JSONObject;

/** The understanding result as JSON text ("text", "service", "semantic", ...). */
public class UnderstanderResult {

    private final String resultString;

    public UnderstanderResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }

    /**
     * The result JSON the SDK gives for words understood as a request for a reminder (service
     * "schedule"), built from the words heard and the date, time and content found in them, for a
     * run or test to hand to setNextResult; a null value is left out, as the SDK leaves out a slot
     * it did not find.
     */
    public static String schedule(String text, String date, String time, String content) {
        JSONObject datetime = new JSONObject(true);
        if (date != null) {
            datetime.put("date", date);
        }
        if (time != null) {
            datetime.put("time", time);
        }
        JSONObject slots = new JSONObject(true);
        if (!datetime.isEmpty()) {
            slots.put("datetime", datetime);
        }
        if (content != null) {
            slots.put("content", content);
        }
        JSONObject semantic = new JSONObject(true);
        semantic.put("slots", slots);
        JSONObject result = new JSONObject(true);
        result.put("text", text);
        result.put("rc", 0);
        result.put("service", "schedule");
        result.put("operation", "CREATE");
        result.put("semantic", semantic);
        return result.toJSONString();
    }
}
