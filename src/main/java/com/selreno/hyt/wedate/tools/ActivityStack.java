/*
 * Keeps one process-wide list of open activities so that they can be finished together or by
 * class. Callers get the single instance through Companion.getInstance(). The list itself is
 * static, so any instance reads and changes the same list. Activities enter through addActivity.
 * They leave through removeActivity or through the finish methods, which call finish() and drop
 * the entry. Class matching everywhere uses the exact runtime class, so subclasses of the given
 * class never match.
 */
package com.selreno.hyt.wedate.tools;

import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 保存已打开的Activity，用于统一关闭。
 */
public final class ActivityStack {
    /**
     * Kept in insertion order, so the last element is the most recently added activity; created
     * lazily by the constructor or addActivity.
     */
    private static LinkedList<AppCompatActivity> activities;
    /**
     * Entry point for callers, which use Companion.getInstance() to reach the shared stack.
     */
    public static final ActivityStack.Companion Companion = new ActivityStack.Companion();

    /**
     * Written only through setInstance, which Companion.getInstance calls once under the class
     * lock.
     */
    private static ActivityStack instance;

    public static final ActivityStack getInstance() {
        return instance;
    }

    public static final void setInstance(ActivityStack stack) {
        instance = stack;
    }

    /**
     * Private, so instances are only created through Companion.getInstance.
     */
    private ActivityStack() {
        if(activities == null) {
            activities = new LinkedList<>();
        }
    }

    /**
     * Null is ignored; there is no contains check, so adding the same activity twice stores it
     * twice, and LinkedList.remove later drops only the first copy.
     */
    public final void addActivity(AppCompatActivity activity) {
        if(activities == null) {
            activities = new LinkedList<>();
        }

        if(activity != null) {
            activities.add(activity);
        }

    }

    public final void removeActivity(AppCompatActivity activity) {
        if(activities != null) {
            if(!activities.isEmpty() && activity != null) {
                if(activities.contains(activity)) {
                    activities.remove(activity);
                }
            }
        }

    }

    /**
     * Returns true only when the activity was in the list, after finishing it and removing its
     * first occurrence; a null activity, an empty list or an unknown activity returns false
     * without calling finish().
     */
    public final boolean finishActivity(AppCompatActivity activity) {
        if(activities != null) {
            if(!activities.isEmpty() && activity != null) {
                if(activities.contains(activity)) {
                    activity.finish();
                    activities.remove(activity);
                    return true;
                }
            }

            return false;
        } else {
            return false;
        }
    }

    /**
     * Matches on exact class equality, so finishing a base class leaves instances of its
     * subclasses open.
     */
    public final void finishActivitiesOfClass(Class<?> clazz) {
        if(activities != null) {
            if(!activities.isEmpty()) {
                // 先复制一份列表，关闭时会从原列表中移除
                List<AppCompatActivity> copies = new ArrayList<>(activities.size());
                for(int index = 0; index < activities.size(); index++) {
                    copies.add(activities.get(index));
                }

                List<AppCompatActivity> matches = new ArrayList<>();
                for(AppCompatActivity item : copies) {
                    if(item.getClass().equals(clazz)) {
                        matches.add(item);
                    }
                }

                // Each match goes through finishActivity, which removes it from the shared list
                // while this loop walks the separate matches list.
                for(AppCompatActivity item : matches) {
                    this.finishActivity(item);
                }
            }
        }

    }

    /**
     * Finishes every entry of the same exact class except the given one, removing it through the
     * iterator so the list can change during the walk; e.g. [A1, B1, A2] with A2 passed becomes
     * [B1, A2].
     */
    public final void finishOtherActivitiesOfSameClass(AppCompatActivity activity) {
        if(activities != null) {
            if(!activities.isEmpty() && activity != null) {
                Iterator<AppCompatActivity> iterator = activities != null ? activities.iterator() : null;
                if(iterator != null) {
                    while(iterator.hasNext()) {
                        AppCompatActivity item = iterator.next();
                        if(item.getClass().equals(activity.getClass()) && !item.equals(activity)) {
                            item.finish();
                            iterator.remove();
                        }
                    }
                }
            }
        }

    }

    /**
     * 返回最后一个属于该类的Activity，没有则返回null。
     */
    public final <T> T getActivity(Class<T> cls) {
        AppCompatActivity found = null;
        if(activities != null) {
            activities.isEmpty();
        }

        List<AppCompatActivity> copies = new ArrayList<>(activities.size());
        for(int index = 0; index < activities.size(); index++) {
            copies.add(activities.get(index));
        }

        List<AppCompatActivity> matches = new ArrayList<>();
        for(AppCompatActivity item : copies) {
            if(item.getClass().equals(cls)) {
                matches.add(item);
            }
        }

        // The loop leaves found at the last match, which is the most recently added activity of
        // that class; with no match it stays null.
        for(AppCompatActivity item : matches) {
            found = item;
        }

        // Unchecked cast; it holds because only entries whose class equals cls were collected.
        return (T) found;
    }

    /**
     * Keeps only activities whose exact class is cls; every other one is finished and removed, and
     * the survivors are logged through DebugLog.error.
     */
    public final void finishActivitiesExceptClass(Class<?> cls) {
        if(activities != null) {
            if(!activities.isEmpty()) {
                Iterator<AppCompatActivity> iterator = activities != null ? activities.iterator() : null;
                if(iterator != null) {
                    while(iterator.hasNext()) {
                        AppCompatActivity activity = iterator.next();
                        if(!activity.getClass().equals(cls)) {
                            activity.finish();
                            iterator.remove();
                        }
                    }
                }

                for(AppCompatActivity remaining : activities) {
                    DebugLog.error("----->>> existing activity: " + remaining.getClass().getSimpleName());
                }
            }
        }

    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Double-checked creation under the ActivityStack class lock, so concurrent first calls
         * still create only one instance.
         */
        public final ActivityStack getInstance() {
            if(ActivityStack.getInstance() == null) {
                synchronized(ActivityStack.class) {
                    if(ActivityStack.getInstance() == null) {
                        ActivityStack.setInstance(new ActivityStack());
                    }
                }
            }

            return ActivityStack.getInstance();
        }
    }
}
