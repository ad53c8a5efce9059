/*
 * Reformats server times by parsing them with the full "yyyy-MM-dd HH:mm:ss" pattern and printing
 * them in another pattern. Each call builds new SimpleDateFormat objects, so calls from several
 * threads share no formatter state.
 */
package com.pelvario.dingguang.base.util;

import android.annotation.SuppressLint;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Formats the server's times ("yyyy-MM-dd HH:mm:ss", or unix seconds) for display. A text that is
 * not a time comes back unchanged, null as "".
 */
@SuppressLint("SimpleDateFormat")
public class TimeUtil {

    /**
     * Now, for the "last refreshed" label of the lists.
     */
    public static String getTime() {
        return new SimpleDateFormat("MM-dd HH:mm").format(new Date());
    }

    /**
     * "yyyy-MM-dd HH:mm": Time_Transformation.getTime reads it at fixed places.
     */
    public static String getDataTime(String sm) {
        return format(sm, "yyyy-MM-dd HH:mm");
    }

    /**
     * "yyyy-MM-dd", the day a wager was made.
     */
    public static String getDataTimes(String time) {
        return format(time, "yyyy-MM-dd");
    }

    /**
     * "yyyy-MM-dd HH:mm:ss": Time_Transformation.getinforeTime reads it at fixed places.
     */
    public static String getInforemationTime(String time) {
        return format(time, "yyyy-MM-dd HH:mm:ss");
    }

    /** The server's "yyyy-MM-dd HH:mm:ss" in another pattern; other text stays as it is. */
    private static String format(String time, String pattern) {
        if (time == null) {
            return "";
        }
        ParsePosition pos = new ParsePosition(0);
        // parse with a ParsePosition returns null instead of throwing, so a digits-only value or
        // any other text that does not match comes back as given. Text after a full match is
        // ignored, so a value with extra characters after the seconds still parses.
        Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time.trim(), pos);
        return date == null ? time : new SimpleDateFormat(pattern).format(date);
    }
}
