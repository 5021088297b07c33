/*
 * Keeps a process-wide list of live activities plus the current one, fed by ActivityLifecycle.
 * Add, remove and killAll all lock on the class object so list changes don't interleave. Reads of
 * currentActivity and topActivity take no lock.
 */
package com.ixtania.syrobot.base

import android.app.Activity
import java.util.LinkedList

/**
 * APP管理类
 */
class AppManager private constructor() {
    private val activityList = LinkedList<Activity>()
    var currentActivity: Activity? = null
    /**
     * add appends to the end, so index 0 is the oldest activity still registered; null when the
     * list is empty.
     */
    val topActivity: Activity? get() = activityList.getOrNull(0)

    companion object {
        val instance: AppManager by lazy { AppManager() }
    }
    fun addActivity(activity: Activity) {
        synchronized(AppManager::class.java) {
            // The contains check keeps an activity from being listed twice.
            if (activityList.contains(activity).not()) {
                activityList.add(activity)
            }
        }
    }

    fun removeActivity(activity: Activity) {
        synchronized(AppManager::class.java) {
            if (activityList.contains(activity)) {
                activityList.remove(activity)
            }
        }
    }

    fun killAll() {
        synchronized(AppManager::class.java) {
            val iterator: MutableIterator<Activity> = activityList.iterator()
            while (iterator.hasNext()) {
                val activity = iterator.next()
                // Removing through the iterator before finish() means the later
                // onActivityDestroyed finds nothing left to remove.
                iterator.remove()
                activity.finish()
            }
        }
    }
}
