/*
 * Keeps one process-wide list of weak references behind a single instance, so registering a screen
 * never keeps it alive. All three operations lock the instance, so the list never changes under
 * two threads at once.
 */
package com.zenlefen.car.utils;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The activities that registered themselves, held weakly, so that a flow (brand → series → model)
 * can close its screens together and the app can close all of them on exit.
 */
public class ActivityStackManager {

    private static final ActivityStackManager INSTANCE = new ActivityStackManager();

    private final List<WeakReference<Activity>> activities = new ArrayList<>();

    private ActivityStackManager() {
    }

    public static ActivityStackManager getInstance() {
        return INSTANCE;
    }

    /**
     * Registers an activity; one already registered is not added again.
     */
    public synchronized void push(WeakReference<Activity> reference) {
        Activity activity = reference.get();
        for (WeakReference<Activity> ref : activities) {
            // Identity comparison, so the same activity is skipped. A cleared reference already in
            // the list also matches a reference whose activity is gone, so such a push adds
            // nothing.
            if (ref.get() == activity) {
                return;
            }
        }
        activities.add(reference);
    }

    /**
     * Finishes and forgets every registered activity of the given class. An activity that calls this
     * for its own class from onDestroy is only forgotten.
     */
    public synchronized void finishActivity(Class<?> clazz) {
        // An explicit iterator lets entries be removed while walking; removing inside a for-each
        // loop would throw ConcurrentModificationException.
        Iterator<WeakReference<Activity>> it = activities.iterator();
        while (it.hasNext()) {
            Activity activity = it.next().get();
            if (activity == null) {
                it.remove();
            } else if (activity.getClass() == clazz) {
                // Reached only for an exact class match, so subclasses of clazz stay registered.
                it.remove();
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
        }
    }

    public synchronized void finishAll() {
        for (WeakReference<Activity> ref : activities) {
            Activity activity = ref.get();
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        // Cleared afterwards, so the next push starts from an empty list.
        activities.clear();
    }
}
