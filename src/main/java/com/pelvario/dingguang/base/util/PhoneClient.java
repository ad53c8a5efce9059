package com.pelvario.dingguang.base.util;

import com.pelvario.dingguang.base.http.LaneHttp;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends text messages through the SMS gateway. Its address is the "dingguang.sms" setting.
 */
public class PhoneClient {

    private static final String DEFAULT_URL = "https://sms.gateway.example/mt";

    private String sn;
    private String pwd;

    public PhoneClient(String sn, String pwd) throws IOException {
        this.sn = sn;
        this.pwd = pwd;
    }

    /**
     * Sends content to mobile and returns the gateway's reply, "" when the sending failed.
     * ext, stime and rrid are not used by the gateway. Blocks: call it off the main thread.
     */
    public String mt(String mobile, String content, String ext, String stime, String rrid) {
        String url = System.getProperty("dingguang.sms");
        if (url == null || url.length() == 0) {
            url = DEFAULT_URL;
        }
        Map<String, String> form = new HashMap<String, String>();
        form.put("sn", sn);
        form.put("pwd", pwd);
        form.put("mobile", mobile);
        form.put("content", content);
        try {
            String reply = LaneHttp.post(url, LaneHttp.formOf(form));
            return reply == null ? "" : reply;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
