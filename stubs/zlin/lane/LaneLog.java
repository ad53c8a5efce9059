// Stand-in for the zlin base library's LaneLog: debug logging through android.util.Log.
package zlin.lane;

import android.util.Log;

public class LaneLog {

    public static void showLog(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void showLog(String msg) {
        showLog("LaneLog", msg);
    }
}
