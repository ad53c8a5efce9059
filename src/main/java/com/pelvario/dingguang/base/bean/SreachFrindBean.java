/*
 * Holds one search result as three text fields, each null until set. Nothing here checks the
 * fields or links them to each other.
 */
package com.pelvario.dingguang.base.bean;

/**
 * A user found by a friend search.
 */
public class SreachFrindBean {

    private String uid;
    private String nm;
    private String uf;

    public SreachFrindBean() {
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNm() {
        return nm;
    }

    public void setNm(String nm) {
        this.nm = nm;
    }

    public String getUf() {
        return uf;
    }

    public void setUf(String uf) {
        this.uf = uf;
    }
}
