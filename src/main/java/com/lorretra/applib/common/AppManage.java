package com.lorretra.applib.common;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the app's living activities in the order they last came to the front; BaseActivity
 * reports each one's creation, resume and destruction.
 */
public class AppManage {
    /**
     * Eager singleton: one list for the whole process.
     */
    private static final AppManage instance = new AppManage();
    /**
     * Strong references: every activity added must be removed when destroyed, as BaseActivity
     * does.
     */
    private final List<Activity> activities = new ArrayList<>();

    private AppManage() {
    }

    public static AppManage getInstance() {
        return instance;
    }

    /** Puts the activity on top, moving it there if it is already held. */
    public void addActivity(Activity activity) {
        // Removing first keeps each activity in the list at most once; removing one that is absent
        // does nothing.
        activities.remove(activity);
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /** The activity in front, or null when none lives. */
    public Activity currentActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }
}
