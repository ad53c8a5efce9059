/*
 * Holds one wager record as the server lists it. Every field is a String, set through a public
 * no-argument constructor and one getter and setter per field. With bean-style mapping the key
 * comes from the accessor name, so getFp_uid and setFp_uid pair with key "fp_uid". Renaming an
 * accessor therefore changes which key fills the field, while field order does not matter.
 */
package com.pelvario.dingguang.base.bean;

/**
 * A wager (盘口) as the server lists it.
 */
public class ForFlangeBean {

    /**
     * A field whose key is absent stays null. Nothing here converts values, so ids and counts stay
     * text.
     */
    private String pkid;
    private String fp_uid;
    private String c_tm;
    private String fm;
    /**
     * status, winner and cashed are Strings, so checks against them must use equals rather than
     * ==.
     */
    private String status;
    private String say;
    private String ptype;
    private String pid;
    private String sm;
    private String winner;
    private String cashed;
    private String pname;
    private String pic;
    private String fp_nm;
    private String fp_pic;
    /**
     * The jp_ fields mirror the fp_ ones (uid, nm, pic, sh), each with its own accessors.
     */
    private String jp_uid;
    private String jp_nm;
    private String jp_pic;
    private String fp_sh;
    private String jp_sh;
    /**
     * shareUrl and shareCt have the same names in MessageBean, so the same keys fill both types.
     */
    private String shareUrl;
    private String shareCt;
    /**
     * target, fd_pic and fd_nm are plain text like the rest and are null when absent.
     */
    private String target;
    private String fd_pic;
    private String fd_nm;

    public ForFlangeBean() {
    }

    public String getPkid() {
        return pkid;
    }

    public void setPkid(String pkid) {
        this.pkid = pkid;
    }

    public String getFp_uid() {
        return fp_uid;
    }

    public void setFp_uid(String fp_uid) {
        this.fp_uid = fp_uid;
    }

    public String getC_tm() {
        return c_tm;
    }

    public void setC_tm(String c_tm) {
        this.c_tm = c_tm;
    }

    public String getFm() {
        return fm;
    }

    public void setFm(String fm) {
        this.fm = fm;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSay() {
        return say;
    }

    public void setSay(String say) {
        this.say = say;
    }

    public String getPtype() {
        return ptype;
    }

    public void setPtype(String ptype) {
        this.ptype = ptype;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getSm() {
        return sm;
    }

    public void setSm(String sm) {
        this.sm = sm;
    }

    public String getWinner() {
        return winner;
    }

    public void setWinner(String winner) {
        this.winner = winner;
    }

    public String getCashed() {
        return cashed;
    }

    public void setCashed(String cashed) {
        this.cashed = cashed;
    }

    public String getPname() {
        return pname;
    }

    public void setPname(String pname) {
        this.pname = pname;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getFp_nm() {
        return fp_nm;
    }

    public void setFp_nm(String fp_nm) {
        this.fp_nm = fp_nm;
    }

    public String getFp_pic() {
        return fp_pic;
    }

    public void setFp_pic(String fp_pic) {
        this.fp_pic = fp_pic;
    }

    public String getJp_uid() {
        return jp_uid;
    }

    public void setJp_uid(String jp_uid) {
        this.jp_uid = jp_uid;
    }

    public String getJp_nm() {
        return jp_nm;
    }

    public void setJp_nm(String jp_nm) {
        this.jp_nm = jp_nm;
    }

    public String getJp_pic() {
        return jp_pic;
    }

    public void setJp_pic(String jp_pic) {
        this.jp_pic = jp_pic;
    }

    public String getFp_sh() {
        return fp_sh;
    }

    public void setFp_sh(String fp_sh) {
        this.fp_sh = fp_sh;
    }

    public String getJp_sh() {
        return jp_sh;
    }

    public void setJp_sh(String jp_sh) {
        this.jp_sh = jp_sh;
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

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getFd_pic() {
        return fd_pic;
    }

    public void setFd_pic(String fd_pic) {
        this.fd_pic = fd_pic;
    }

    public String getFd_nm() {
        return fd_nm;
    }

    public void setFd_nm(String fd_nm) {
        this.fd_nm = fd_nm;
    }
}
