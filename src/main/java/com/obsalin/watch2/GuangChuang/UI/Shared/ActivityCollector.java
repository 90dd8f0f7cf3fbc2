/*
 * Keeps one static, shared list of activities in the order they were added. addActivity and
 * removeActivity are meant to be called in pairs for each activity. removeAll finishes every
 * listed activity that is not already finishing, then empties the list.
 */
package com.obsalin.watch2.GuangChuang.UI.Shared;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Every open BaseActivity, oldest first; removeAll finishes them all (logout, language change).
 */
public class ActivityCollector {

    public static List<Activity> activityList = new ArrayList<Activity>();

    public static void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activityList.remove(activity);
    }

    public static void removeAll() {
        // The loop runs over a copy, so an activity that removes itself from activityList during
        // finish cannot break the iteration.
        for (Activity activity : new ArrayList<Activity>(activityList)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activityList.clear();
    }
}
