/*
 * Feeds Activity lifecycle events into the AppManager singleton. Created activities are registered
 * and destroyed ones removed, while currentActivity follows the latest resumed activity until it
 * stops. It only acts once registered through Application.registerActivityLifecycleCallbacks.
 */
package com.ixtania.syrobot.base

import android.app.Activity
import android.app.Application
import android.os.Bundle

class ActivityLifecycle : Application.ActivityLifecycleCallbacks {

    private val appManager = AppManager.instance
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        appManager.addActivity(activity)
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
        appManager.currentActivity = activity
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
        // When A opens B, B resumes before A stops, so this check keeps A's late stop from
        // clearing B.
        if (appManager.currentActivity == activity) {
            appManager.currentActivity = null
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
        appManager.removeActivity(activity)
    }
}
