/*
 * Plain holder for a server reply, with a public no-argument constructor and a getter and setter
 * per field, the shape that bean-style JSON mappers fill.
 */
package com.pelvario.dingguang.base.bean;

/**
 * A server reply: code 1 is success, msg the reason of a failure, result the JSON text of the data.
 */
public class ConnBack {

    /**
     * Stays 0 when never set, which does not count as success.
     */
    private int code;
    private String msg;
    private String result;

    public ConnBack() {
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
