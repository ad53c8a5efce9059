/*
 * Holds one friend row: text fields from the server plus sortLetters and the boolean is, which
 * InviteFriendAdapter reads for letter headers and radio state. The adapter writes is through
 * setIs whenever a row's radio changes, so the bean, not the view, records the choice.
 */
package com.pelvario.dingguang.base.bean;

/**
 * A friend in the friend and invite lists; sortLetters is the index letter, is the choice mark.
 */
public class InviteFriendsBean {

    private String uid;
    private String nm;
    private String uf;
    private String rela;
    /**
     * Only the first character is read by the adapter. Null or empty means the row gets no header.
     */
    private String sortLetters;
    /**
     * False until set. The getter is named isIs, so the bean property name is "is".
     */
    private boolean is;

    public InviteFriendsBean() {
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

    public String getRela() {
        return rela;
    }

    public void setRela(String rela) {
        this.rela = rela;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public boolean isIs() {
        return is;
    }

    public void setIs(boolean is) {
        this.is = is;
    }
}
