/*
 * Holds one day's study record from requestResGetStudyByBook: study time, book number, completion,
 * studied and grasped words kept as strings, and a nested AnswerStatisticsInfo. It is built from
 * one element of the reply's "list" array or copied from another instance.
 */
package com.obsalin.watch2.GuangChuang.Model.Study;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class StudyProgressInfo implements Serializable {

    private static final long serialVersionUID = 3533374972716353523L;

    //属性定义

    private String studyTime;
    private int book;
    private String complete;
    private String studyWord;
    private String graspingWord;
    /**
     * A copy made by the copy constructor shares this same object.
     */
    private AnswerStatisticsInfo answerStatisticsInfo;

    //方法定义

    //public:
    //构造方法
    public StudyProgressInfo(){}
    /**
     * Shallow copy: the strings are immutable, but the AnswerStatisticsInfo object is shared, so
     * changing it through one record changes it for both. The source must not be null.
     */
    public StudyProgressInfo(StudyProgressInfo studyProgressInfo){
        setStudyTime(studyProgressInfo.getStudyTime());
        setBook(studyProgressInfo.getBook());
        setComplete(studyProgressInfo.getComplete());
        setStudyWord(studyProgressInfo.getStudyWord());
        setGraspingWord(studyProgressInfo.getGraspingWord());
        setAnswerStatisticsInfo(studyProgressInfo.getAnswerStatisticsInfo());
    }
    /**
     * Keys here are all lowercase, while the nested object uses camel-case keys; absent string
     * keys give null and an absent book gives 0.
     */
    public StudyProgressInfo(JSONObject jsonObject){
        setStudyTime(jsonObject.getString("studytime"));
        setBook(jsonObject.getIntValue("book"));
        setComplete(jsonObject.getString("complete"));
        setStudyWord(jsonObject.getString("studyword"));
        setGraspingWord(jsonObject.getString("graspingword"));
        JSONObject answerStatisticsInfoObject = jsonObject.getJSONObject("answerstatistics");
        setAnswerStatisticsInfo(new AnswerStatisticsInfo(answerStatisticsInfoObject));
    }

    //属性设置与获取
    public void setStudyTime(String studyTime) { this.studyTime = studyTime; }
    public String getStudyTime() {  return studyTime; }
    public void setBook(int book) { this.book = book; }
    public int getBook() {
        return book;
    }
    public void setComplete(String complete) { this.complete = complete; }
    public String getComplete() { return complete; }
    public void setStudyWord(String studyWord) { this.studyWord = studyWord; }
    public String getStudyWord() {
        return studyWord;
    }
    public void setGraspingWord(String graspingWord) {
        this.graspingWord = graspingWord;
    }
    public String getGraspingWord() {
        return graspingWord;
    }
    public void setAnswerStatisticsInfo(AnswerStatisticsInfo answerStatisticsInfo) {
        this.answerStatisticsInfo = answerStatisticsInfo;
    }
    public AnswerStatisticsInfo getAnswerStatisticsInfo() {
        return answerStatisticsInfo;
    }
}
