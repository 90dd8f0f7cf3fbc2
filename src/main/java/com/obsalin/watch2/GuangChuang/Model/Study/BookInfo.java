/*
 * Describes one entry of the book list loaded by StudyModel.requestResGetBooks: a string id, a
 * publisher string and an int book number, read from JSON or copied from another instance.
 */
package com.obsalin.watch2.GuangChuang.Model.Study;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class BookInfo implements Serializable {

    private static final long serialVersionUID = -8800642559681658373L;

    //属性定义

    private String id;
    private String publish;
    private int book;

    //方法定义

    //public:
    //构造方法
    public BookInfo(){}
    public BookInfo(BookInfo bookInfo){
        setId(bookInfo.getId());
        setPublish(bookInfo.getPublish());
        setBook(bookInfo.getBook());
    }
    /**
     * An absent "id" or "publish" key gives null and an absent "book" gives 0; the argument must
     * not be null.
     */
    public BookInfo(JSONObject jsonObject){
        setId(jsonObject.getString("id"));
        setPublish(jsonObject.getString("publish"));
        setBook(jsonObject.getIntValue("book"));
    }
    //属性设置与获取
    public void setId(String id) {
        this.id = id;
    }
    public String getId() {
        return id;
    }
    public void setPublish(String publish) {
        this.publish = publish;
    }
    public String getPublish() {
        return publish;
    }
    public void setBook(int book) { this.book = book; }
    public int getBook() {
        return book;
    }

}
