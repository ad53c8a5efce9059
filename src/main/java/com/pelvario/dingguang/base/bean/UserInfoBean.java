/*
 * Holds the signed-in user's record as one private field per stored column, each reached through a
 * plain getter and setter. Nothing validates or converts a value on the way in or out.
 */
package com.pelvario.dingguang.base.bean;

/**
 * The signed-in user as login answers it, kept in the local database (afinal entity,
 * table com_pelvario_dingguang_base_bean_UserInfoBean; _id is the primary key column).
 */
public class UserInfoBean {

    /**
     * Stays 0 on a newly built object, and it is the only field that is not text.
     */
    private int _id;
    /**
     * This and every later field is text, so any numeric value arrives as a string that the reader
     * must parse. Each stays null until it is set.
     */
    private String uid;
    private String sid;
    private String sex;
    private String usertype;
    private String condays;
    private String nickname;
    private String urlface;

    public UserInfoBean() {
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getUsertype() {
        return usertype;
    }

    public void setUsertype(String usertype) {
        this.usertype = usertype;
    }

    public String getCondays() {
        return condays;
    }

    public void setCondays(String condays) {
        this.condays = condays;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getUrlface() {
        return urlface;
    }

    public void setUrlface(String urlface) {
        this.urlface = urlface;
    }
}
