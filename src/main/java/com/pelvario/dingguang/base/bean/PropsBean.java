/*
 * Holds one prop as three text fields. Each field is null until its setter runs, and the
 * no-argument constructor with its getters and setters is all the behaviour there is.
 */
package com.pelvario.dingguang.base.bean;

/**
 * A prop (道具) of a theme.
 */
public class PropsBean {

    private String pid;
    private String pname;
    private String pic;

    public PropsBean() {
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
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
}
