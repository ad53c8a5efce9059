/*
 * Static helpers for device facts (wifi MAC, brand, model, OS release), the app's versionName, a
 * mobile-number check, an MD5 hex digest and bitmap loading and saving. The methods share no state
 * and can be called in any order. The ones that read from the system catch every exception and
 * return "" instead of throwing.
 */
package com.pelvario.dingguang.base.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;

public class Utils {

    /**
     * The wifi MAC address, "" when it cannot be read.
     */
    public static String getLocalMacAddress(Context context) {
        // Any exception thrown here gives "". So does a null manager, null connection info or null
        // address.
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
            String mac = info == null ? null : info.getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getMODEL() {
        return Build.MODEL;
    }

    public static String getRelease() {
        return Build.VERSION.RELEASE;
    }

    /**
     * The app's versionName, "" when it has none.
     */
    public static String getVersionName(Context context) {
        try {
            // Flags 0 ask for the basic package info only. An unknown package name or any other
            // failure gives "".
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 验证手机号: 11 digits starting 13, 14, 15, 17 or 18.
     */
    public static boolean isMobileNOs(String mobiles) {
        // matches needs the whole string to fit the pattern. That means "1", then one of 3, 4, 5,
        // 7 or 8, then nine more digits, 11 in all. A 12-digit string or one with spaces fails,
        // and null is false before the regex runs.
        return mobiles != null && mobiles.matches("1[34578]\\d{9}");
    }

    /**
     * MD5 of the UTF-8 bytes, as 32 lower-case hex digits.
     */
    public static String Md5(String text) {
        if (text == null) {
            return null;
        }
        // Both checked failures, an unknown algorithm and an unknown charset, are rethrown
        // unchecked. A caller therefore gets a digest, null for null input, or an exception.
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff gives an int from 0 to 255, so the byte -1 prints as "ff".
                // %02x pads 5 to "05", which keeps the result at exactly 32 digits.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static Bitmap creatBitMap(Context context, int resId) {
        // Returns whatever BitmapFactory gives, which is null when the resource cannot be decoded.
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    /**
     * Writes the bitmap as a PNG into the app's external files directory (or its cache directory)
     * and returns the file's path; null when it cannot be written.
     */
    public static String creatImagePath(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // getExternalFilesDir returns null when external storage is not available, so the internal
        // cache directory is used instead.
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getCacheDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The file name is fixed. Every call overwrites the previous image and returns the same
        // path.
        File file = new File(dir, "share_image.png");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so compress ignores the quality value of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // The stream is closed whether the write worked or failed. A failure while closing is
            // only logged and does not change the value already being returned.
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
