package com.ixtania.syrobot.base

import android.app.Activity

/**
 * Keeps the activities that report their own onCreate/onResume/onDestroy (BaseActivity and the
 * splash screen), the last resumed one at the end, so any screen can close the others.
 */
class ActivityManager private constructor() {
    private val activities = mutableListOf<Activity>()

    companion object {
        private val instance by lazy { ActivityManager() }

        fun get() = instance
    }

    fun onCreate(activity: Activity) {
        activities.add(activity)
    }

    fun onResume(activity: Activity) {
        activities.remove(activity)
        activities.add(activity)
    }

    fun onDestroy(activity: Activity) {
        activities.remove(activity)
    }

    /**
     * Finishes every activity of this class. finish() only schedules onDestroy, which then
     * removes it from the list.
     */
    fun finishActivity(cls: Class<*>) {
        activities.filter { it.javaClass == cls }.forEach { it.finish() }
    }

    /**
     * An activity started just before this call is not created yet, so it survives.
     */
    fun finishAllActivity() {
        activities.toList().forEach { it.finish() }
        activities.clear()
    }
}
