/*
 * Holds the running Application in a static field, plus a lock-guarded list of activities that
 * register themselves from their own onCreate. exit() copies and clears that list under the lock,
 * then finishes each activity outside it. onCreate also sets up the shared ImageLoader once with
 * its default configuration, so images can only be loaded after the Application has been created.
 */
package com.pelvario.dingguang;

import android.app.Activity;
import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The application: keeps the open activities so that exit() can close them all, and sets up the
 * image loader that SectActivity.imageLoad uses.
 */
public class DGApplication extends Application {

    /**
     * Set in onCreate, so getInstance() returns null if it is called before the Application has
     * been created.
     */
    private static DGApplication instance;

    /**
     * Open activities, oldest first.
     */
    private static final List<Activity> activityList = new LinkedList<Activity>();

    public static DGApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        }
    }

    /**
     * 添加Activity到容器中
     */
    public void addActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        // The list itself is the lock, shared with exit(). The contains() check keeps an activity
        // that registers twice from being finished twice.
        synchronized (activityList) {
            if (!activityList.contains(activity)) {
                activityList.add(activity);
            }
        }
    }

    /**
     * 结束所有Activity，退出应用。The process itself is left to Android.
     */
    public static void exit() {
        List<Activity> open;
        // Copying and then clearing under the lock means finish() runs without holding it, and an
        // activity registering meanwhile is neither lost nor finished here.
        synchronized (activityList) {
            open = new ArrayList<Activity>(activityList);
            activityList.clear();
        }
        for (Activity activity : open) {
            // Skips activities already finishing, so a repeated exit() or an earlier finish() call
            // is not doubled.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
