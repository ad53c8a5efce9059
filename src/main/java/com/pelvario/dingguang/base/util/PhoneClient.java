package com.pelvario.dingguang.base.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Sends text messages through the SMS gateway. Its address is the "dingguang.sms" setting.
 */
public class PhoneClient {

    private static final String DEFAULT_URL = "https://sms.gateway.example/mt";
    private static final int TIMEOUT = 15000;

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
        HttpURLConnection conn = null;
        try {
            String form = "sn=" + encode(sn) + "&pwd=" + encode(pwd) + "&mobile=" + encode(mobile)
                    + "&content=" + encode(content);
            byte[] data = form.getBytes("UTF-8");
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            conn.setFixedLengthStreamingMode(data.length);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(data);
            } finally {
                out.close();
            }
            if (conn.getResponseCode() / 100 != 2) {
                return "";
            }
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                int n;
                while ((n = in.read(buf)) != -1) {
                    bytes.write(buf, 0, n);
                }
                return new String(bytes.toByteArray(), "UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String encode(String value) throws IOException {
        return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }
}
