package com.ixtania.syrobot.base

import android.app.Application
import android.os.Handler
import android.os.Looper
import java.util.Locale

open class BaseApp : Application() {

    companion object {
        lateinit var instance: BaseApp
            private set

        @JvmName("instance")
        fun getInstance() = instance
    }

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * The system language as one of the app's language codes: simplified Chinese is "cn", any
     * other Chinese "tc", everything else the plain language code ("en", "de", ...).
     */
    val sysLang: String
        get() {
            val locale = Locale.getDefault()
            return when {
                locale.language != "zh" -> locale.language
                locale.country == "CN" || locale.script == "Hans" -> "cn"
                else -> "tc"
            }
        }

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    /**
     * Runs the action on the main thread: at once when already there, otherwise posted.
     */
    fun runOnUiThread(action: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) action() else mainHandler.post(action)
    }
}
