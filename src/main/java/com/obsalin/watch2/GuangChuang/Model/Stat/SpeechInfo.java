/*
 * Holds one watch's speech-feature usage counts, five ints plus the id of the watch they belong
 * to, built from a parsed report object or copied from another instance.
 */
package com.obsalin.watch2.GuangChuang.Model.Stat;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class SpeechInfo implements Serializable {

    private static final long serialVersionUID = 5227095286169066310L;

    //属性定义

    private String watchId = "";
    private int chat = 0;
    private int translation = 0;
    private int poetry = 0;
    private int calculate = 0;
    private int funPlay = 0;

    //方法定义

    //public:
    //构造方法
    public SpeechInfo(){}
    /**
     * A null watchId keeps the default id and a null object leaves every count at zero; fastjson's
     * getIntValue also gives 0 for an absent key, so a partial object fills only the counts it
     * has.
     */
    public SpeechInfo(JSONObject statById, String watchId){
        if(watchId != null) this.watchId = watchId;
        if(statById != null) {
            chat = statById.getIntValue("chat");
            translation = statById.getIntValue("translation");
            poetry = statById.getIntValue("poetry");
            calculate = statById.getIntValue("calculate");
            // The JSON key is all lowercase while the field name is camel case.
            funPlay = statById.getIntValue("funplay");
        }
    }
    public SpeechInfo(SpeechInfo si) {
        if(si != null){
            watchId = si.getWatchId();
            chat = si.getChat();
            translation = si.getTranslation();
            poetry = si.getPoetry();
            calculate = si.getCalculate();
            funPlay = si.getFunPlay();

        }
    }
    //属性设置与获取
    public int getTranslation(){return this.translation;}
    public String getWatchId(){return this.watchId;}
    public int getChat(){return this.chat;}
    public int getPoetry(){return this.poetry;}
    public int getCalculate(){return this.calculate;}
    public int getFunPlay(){return this.funPlay;}
    /**
     * Sums all five counts, e.g. chat 3 + calculate 0 + translation 1 + funPlay 2 + poetry 4 = 10.
     */
    public int getInteraction(){
        return chat + calculate + translation + funPlay + poetry;
    }
}
