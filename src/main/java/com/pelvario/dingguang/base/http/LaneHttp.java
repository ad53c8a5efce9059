/*
 * Sends one POST per httpPost call. On the caller's thread it resolves the address from "laneUrl",
 * encodes the other entries into a form and, when asked, shows a wait dialog. A daemon thread then
 * runs post and hands the result to the main looper, which closes the dialog and calls the
 * callback. Any exception or non-2xx status reaches the callback as a null response with state
 * false. formOf and post are static and can be used alone, and post blocks.
 */
package com.pelvario.dingguang.base.http;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.pelvario.dingguang.base.model.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Posts a request map as a form: "laneUrl" is the address, every other entry a field. The request
 * runs on its own thread; the answer comes back on the main thread.
 */
public class LaneHttp {

    /**
     * Milliseconds, used for both the connect timeout and the read timeout, so a stalled server
     * fails the request after about 15 seconds in either phase.
     */
    private static final int TIMEOUT = 15000;

    private Context context;

    private LaneHttp(Context context) {
        this.context = context;
    }

    public static LaneHttp create(Context context) {
        return new LaneHttp(context);
    }

    public interface HttpCallback {
        /**
         * response is the reply body when state is true, null when the request failed.
         */
        void callback(String response, boolean state);
    }

    /**
     * map must not be null. The callback always runs on the main thread, even when httpPost is
     * called from another thread, and cb may be null.
     */
    public void httpPost(Map<String, String> map, boolean shown, final HttpCallback cb) {
        final String url = serverUrl(map.get("laneUrl"));
        // The form is built here, so later changes to the map do not reach this request.
        final String form = formOf(map);
        final ProgressDialog dialog = showDialog(shown);
        final Handler handler = new Handler(Looper.getMainLooper());
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String body = null;
                try {
                    body = post(url, form);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final String response = body;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog != null) {
                            try {
                                dialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (cb != null) {
                            cb.callback(response, response != null);
                        }
                    }
                });
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * A plain wait dialog, only for a live activity and when called on the main thread.
     */
    private ProgressDialog showDialog(boolean shown) {
        // ProgressDialog has to be created and shown on the main thread, and showing one over a
        // finishing activity fails, which is why these checks exist. Any other failure here just
        // means the request runs without a dialog.
        if (!shown || !(context instanceof Activity) || ((Activity) context).isFinishing()
                || Looper.myLooper() != Looper.getMainLooper()) {
            return null;
        }
        try {
            ProgressDialog dialog = new ProgressDialog(context);
            dialog.setMessage("加载中...");
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            return dialog;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Puts the "dingguang.server" setting in place of HttpRequest.rootUrl when it is set.
     */
    private static String serverUrl(String url) {
        String server = System.getProperty("dingguang.server");
        // Only a url that starts with rootUrl is rewritten, so rootUrl + "x/y" becomes the
        // property value + "x/y". A missing or empty property leaves the url unchanged.
        if (url != null && server != null && server.length() > 0 && url.startsWith(HttpRequest.rootUrl)) {
            return server + url.substring(HttpRequest.rootUrl.length());
        }
        return url;
    }

    public static String formOf(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        try {
            // Entries come out in the HashMap's iteration order, which is not insertion order. A
            // null key or "laneUrl" is skipped and a null value becomes an empty field, so
            // {"uid":"7","nm":"a b"} gives either uid=7&nm=a+b or nm=a+b&uid=7.
            for (Map.Entry<String, String> entry : map.entrySet()) {
                if (entry.getKey() == null || entry.getKey().equals("laneUrl")) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                String value = entry.getValue() == null ? "" : entry.getValue();
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                sb.append('=');
                sb.append(URLEncoder.encode(value, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        return sb.toString();
    }

    /**
     * Returns the reply body, or null for a missing address or an error status.
     */
    public static String post(String url, String form) throws Exception {
        if (url == null || url.length() == 0) {
            return null;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            byte[] data = form.getBytes("UTF-8");
            // A fixed length lets the connection stream the body without buffering it, and it sets
            // Content-Length.
            conn.setFixedLengthStreamingMode(data.length);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(data);
            } finally {
                out.close();
            }
            // Integer division keeps every 2xx status, so 204 / 100 is 2 and passes, while 302 or
            // 500 returns null. The body is then always decoded as UTF-8, whatever charset the
            // server names.
            if (conn.getResponseCode() / 100 != 2) {
                return null;
            }
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) != -1) {
                    bytes.write(buf, 0, n);
                }
                return new String(bytes.toByteArray(), "UTF-8");
            } finally {
                in.close();
            }
        } finally {
            // Runs on every exit, including a thrown exception, which post passes up to httpPost.
            conn.disconnect();
        }
    }
}
