/*
 * Sets up the Logger library at app start with a pretty-printing format tagged "AppLog" that
 * includes thread info.
 */
package com.ixtania.syrobot.util.common

import android.app.Application
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger
import com.orhanobut.logger.PrettyFormatStrategy

object LoggingUtil {
    fun init(application: Application) {

        val formatStrategy = PrettyFormatStrategy.newBuilder()
            .showThreadInfo(true)
            .methodOffset(0)
            .tag("AppLog")
            .build()
        Logger.addLogAdapter(object : AndroidLogAdapter(formatStrategy) {

            // Returning true lets every priority through in every build type.
            override fun isLoggable(priority: Int, tag: String?): Boolean {
                return true
            }
        })
    }
}
