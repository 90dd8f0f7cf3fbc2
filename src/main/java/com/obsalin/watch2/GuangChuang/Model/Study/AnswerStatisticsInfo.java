/*
 * Holds answer statistics for one study record: word and answer counts, accuracy kept as text and
 * a long timeout. It is built from a JSON object, copied from another instance or set field by
 * field, and is nested inside StudyProgressInfo.
 */
package com.obsalin.watch2.GuangChuang.Model.Study;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class AnswerStatisticsInfo implements Serializable {

    private static final long serialVersionUID = 441066127415550682L;

    //属性定义

    private int wordCount;
    private int answerCount;
    private String accuracy;
    private long timeout;

    //方法定义

    //public:
    //构造方法
    public AnswerStatisticsInfo(){}
    /**
     * Copies every field through the setters; the source must not be null.
     */
    public AnswerStatisticsInfo(AnswerStatisticsInfo answerStatisticsInfo){
        setWordCount(answerStatisticsInfo.getWordCount());
        setAnswerCount(answerStatisticsInfo.getAnswerCount());
        setAccuracy(answerStatisticsInfo.getAccuracy());
        setTimeout(answerStatisticsInfo.getTimeout());
    }
    /**
     * Reads camel-case keys; getIntValue and getLongValue give 0 for an absent key and getString
     * gives null, so accuracy can be null. The object must not be null.
     */
    public AnswerStatisticsInfo(JSONObject jsonObject){
        setWordCount(jsonObject.getIntValue("wordCount"));
        setAnswerCount(jsonObject.getIntValue("answerCount"));
        setAccuracy(jsonObject.getString("accuracy"));
        setTimeout(jsonObject.getLongValue("timeout"));
    }
    //属性设置与获取
    public void setWordCount(int wordCount) { this.wordCount = wordCount; }
    public int getWordCount() {
        return wordCount;
    }
    public void setAnswerCount(int answerCount) {
        this.answerCount = answerCount;
    }
    public int getAnswerCount() {
        return answerCount;
    }
    public void setAccuracy(String accuracy) {
        this.accuracy = accuracy;
    }
    public String getAccuracy() {
        return accuracy;
    }
    /**
     * Stores the value exactly as given, with no unit conversion.
     */
    public void setTimeout(long timeSec) {
        this.timeout = timeSec;
    }
    public long getTimeout() {
        return timeout;
    }
}
