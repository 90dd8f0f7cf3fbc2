/*
 * Holds one book's word statistics as returned by requestResGetGraspingState: total, recited and
 * grasped word counts with their detail strings. StudyModel caches a list of these, looks entries
 * up by book and hands out copies made with the copy constructor.
 */
package com.obsalin.watch2.GuangChuang.Model.Study;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class WordGraspingStateInfo implements Serializable{

    private static final long serialVersionUID = 4328027850572226181L;

    //属性定义

    private int book;
    private int wordCount;
    private int reciteCount;
    private String reciteDetail;
    private int graspingCount;
    private String graspingDetail;

    //方法定义

    //Public:
    //构造方法
    public WordGraspingStateInfo(){}
    /**
     * All fields are ints or strings, so this copy shares nothing mutable with the source; the
     * source must not be null.
     */
    public WordGraspingStateInfo(WordGraspingStateInfo wordGraspingStateInfo){
        setBook(wordGraspingStateInfo.getBook());
        setWordCount(wordGraspingStateInfo.getWordCount());
        setReciteCount(wordGraspingStateInfo.getReciteCount());
        setReciteDetail(wordGraspingStateInfo.getReciteDetail());
        setGraspingCount(wordGraspingStateInfo.getGraspingCount());
        setGraspingDetail(wordGraspingStateInfo.getGraspingDetail());
    }
    /**
     * Reads camel-case keys; a missing count reads as 0 and a missing detail string as null.
     */
    public WordGraspingStateInfo(JSONObject jsonObject){
        setBook(jsonObject.getIntValue("book"));
        setWordCount(jsonObject.getIntValue("wordCount"));
        setReciteCount(jsonObject.getIntValue("reciteCount"));
        setReciteDetail(jsonObject.getString("reciteDetail"));
        setGraspingCount(jsonObject.getIntValue("graspingCount"));
        setGraspingDetail(jsonObject.getString("graspingDetail"));
    }

    //属性设置与获取
    public void setBook(int book) { this.book = book; }
    public int getBook() {
        return book;
    }
    public void setWordCount(int wordCount) { this.wordCount = wordCount; }
    public int getWordCount() {
        return wordCount;
    }
    public void setReciteCount(int reciteCount) {
        this.reciteCount = reciteCount;
    }
    public int getReciteCount() {
        return reciteCount;
    }
    public void setReciteDetail(String reciteDetail) {
        this.reciteDetail = reciteDetail;
    }
    public String getReciteDetail() {
        return reciteDetail;
    }
    public void setGraspingCount(int graspingCount) {
        this.graspingCount = graspingCount;
    }
    public int getGraspingCount() {
        return graspingCount;
    }
    public void setGraspingDetail(String graspingDetail) {
        this.graspingDetail = graspingDetail;
    }
    public String getGraspingDetail() {
        return graspingDetail;
    }
}
