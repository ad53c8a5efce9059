/*
 * Streams one URL into a file on the calling thread, creating missing parent folders, and reports
 * progress to an optional dialog by posting to the main looper. A download counts as done only
 * when the bytes read match Content-Length, or when the server sent no length. Otherwise the file
 * is deleted and null is returned. getFileName only derives a name from a URL and does no I/O.
 */
package com.pelvario.dingguang.base.util;

import android.os.Handler;
import android.os.Looper;

import com.pelvario.dingguang.base.view.CommonProgressDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the update package.
 */
public class DownLoadUtils {

    private static final int TIMEOUT = 15000;

    /**
     * The last path segment of url, without a query.
     */
    public static String getFileName(String url) {
        if (url == null) {
            return "";
        }
        String path = url;
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        // When there is no '/', lastIndexOf gives -1 and the whole path is kept. So "a/b.apk?v=2"
        // gives "b.apk", "pkg.apk" stays "pkg.apk", and a url ending in '/' gives "".
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * Saves url to savedPath, showing the progress in pd (bytes) when it is given. Blocks: call it
     * off the main thread. Returns the file, or null on any failure (a partial file is removed).
     */
    public static File download(String url, String savedPath, final CommonProgressDialog pd) {
        File file = new File(savedPath);
        HttpURLConnection conn = null;
        InputStream in = null;
        FileOutputStream out = null;
        boolean done = false;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            if (conn.getResponseCode() / 100 != 2) {
                return null;
            }
            // This is -1 when the server sends no length. In that case no progress is shown and
            // any byte count is accepted as complete.
            final int total = conn.getContentLength();
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            in = conn.getInputStream();
            out = new FileOutputStream(file);
            Handler handler = new Handler(Looper.getMainLooper());
            if (pd != null && total > 0) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        pd.setMax(total);
                    }
                });
            }
            byte[] buf = new byte[8192];
            int count = 0;
            int shownPercent = -1;
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                count += n;
                if (pd != null && total > 0) {
                    // count * 100L does the arithmetic in long, so 30,000,000 of 40,000,000 bytes
                    // gives 75 without int overflow. At most about 101 progress posts reach the
                    // dialog.
                    int percent = (int) (count * 100L / total);
                    // The dialog is told on the main thread, once per percent.
                    if (percent != shownPercent) {
                        shownPercent = percent;
                        final int progress = count;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                pd.setProgress(progress);
                            }
                        });
                    }
                }
            }
            out.flush();
            // A short read, such as a connection that closes early, leaves done false, so the
            // finally block removes the file.
            done = total <= 0 || count == total;
            return done ? file : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (conn != null) {
                conn.disconnect();
            }
            // This also runs after an error status or an exception before anything was written, so
            // a file already sitting at savedPath is deleted as well.
            if (!done && file.exists()) {
                file.delete();
            }
        }
    }
}
