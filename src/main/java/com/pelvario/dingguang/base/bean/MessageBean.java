/*
 * Holds one entry of the message list. Every field is a String, with a public no-argument
 * constructor and a getter and setter per field, so a mapper fills fields by accessor name. Many
 * names match ForFlangeBean (pkid, pic, say, status, winner, the fp_ and jp_ uid, nm and sh,
 * shareUrl, shareCt), so the same keys fill the same-named fields in both types. Renaming an
 * accessor changes which key fills its field.
 */
package com.pelvario.dingguang.base.bean;

/**
 * A message of my message list.
 */
public class MessageBean {

    /**
     * The mes_ fields, like all the others, stay null when their key is absent.
     */
    private String mes_id;
    private String mes_code;
    private String mes_kind;
    private String mes_txt;
    private String mes_tm;
    /**
     * isRead is a String, not a boolean. Its getter is getIsRead, giving property "isRead", and it
     * must be compared with equals.
     */
    private String isRead;
    private String uc;
    private String uid;
    private String p_uf;
    /**
     * status and winner are text here just as in ForFlangeBean.
     */
    private String status;
    /**
     * Same name as ForFlangeBean's pkid, so one key fills either type.
     */
    private String pkid;
    private String pic;
    private String say;
    /**
     * The fp_ and jp_ groups here hold nm, uid and sh but no pic, unlike ForFlangeBean.
     */
    private String fp_nm;
    private String fp_uid;
    private String fp_sh;
    private String jp_nm;
    private String jp_uid;
    private String jp_sh;
    private String winner;
    /**
     * shareUrl and shareCt are filled from the same keys as in ForFlangeBean.
     */
    private String shareUrl;
    private String shareCt;

    public MessageBean() {
    }

    public String getMes_id() {
        return mes_id;
    }

    public void setMes_id(String mes_id) {
        this.mes_id = mes_id;
    }

    public String getMes_code() {
        return mes_code;
    }

    public void setMes_code(String mes_code) {
        this.mes_code = mes_code;
    }

    public String getMes_kind() {
        return mes_kind;
    }

    public void setMes_kind(String mes_kind) {
        this.mes_kind = mes_kind;
    }

    public String getMes_txt() {
        return mes_txt;
    }

    public void setMes_txt(String mes_txt) {
        this.mes_txt = mes_txt;
    }

    public String getMes_tm() {
        return mes_tm;
    }

    public void setMes_tm(String mes_tm) {
        this.mes_tm = mes_tm;
    }

    public String getIsRead() {
        return isRead;
    }

    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }

    public String getUc() {
        return uc;
    }

    public void setUc(String uc) {
        this.uc = uc;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getP_uf() {
        return p_uf;
    }

    public void setP_uf(String p_uf) {
        this.p_uf = p_uf;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPkid() {
        return pkid;
    }

    public void setPkid(String pkid) {
        this.pkid = pkid;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getSay() {
        return say;
    }

    public void setSay(String say) {
        this.say = say;
    }

    public String getFp_nm() {
        return fp_nm;
    }

    public void setFp_nm(String fp_nm) {
        this.fp_nm = fp_nm;
    }

    public String getFp_uid() {
        return fp_uid;
    }

    public void setFp_uid(String fp_uid) {
        this.fp_uid = fp_uid;
    }

    public String getFp_sh() {
        return fp_sh;
    }

    public void setFp_sh(String fp_sh) {
        this.fp_sh = fp_sh;
    }

    public String getJp_nm() {
        return jp_nm;
    }

    public void setJp_nm(String jp_nm) {
        this.jp_nm = jp_nm;
    }

    public String getJp_uid() {
        return jp_uid;
    }

    public void setJp_uid(String jp_uid) {
        this.jp_uid = jp_uid;
    }

    public String getJp_sh() {
        return jp_sh;
    }

    public void setJp_sh(String jp_sh) {
        this.jp_sh = jp_sh;
    }

    public String getWinner() {
        return winner;
    }

    public void setWinner(String winner) {
        this.winner = winner;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getShareCt() {
        return shareCt;
    }

    public void setShareCt(String shareCt) {
        this.shareCt = shareCt;
    }
}
