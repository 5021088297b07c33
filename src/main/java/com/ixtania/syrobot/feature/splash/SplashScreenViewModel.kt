/*
 * Loads the saved night-mode setting off the main thread when the view model is created and
 * publishes it through nightMode, then sets isReady after a further half-second pause.
 * updateNightMode writes a new mode to the same preferences and to the system UI mode service, but
 * only once the init coroutine has stored the preferences handle. getUserInfo sends a user-info
 * request through UserApi.
 */
package com.ixtania.syrobot.feature.splash

import android.app.Application
import android.app.UiModeManager
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.ixtania.syrobot.api.UserApi
import com.ixtania.syrobot.bean.UserInfo
import com.ixtania.syrobot.ext.callback
import com.ixtania.syrobot.net.HttpClient
import com.ixtania.syrobot.net.RequestModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private const val PREFS_MAIN: String = "main"
private const val PREF_NIGHT_MODE: String = "night_mode"

class SplashScreenViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Stays null until the init coroutine's IO block runs; until then updateNightMode returns
     * without doing anything.
     */
    private var _prefs: SharedPreferences? = null

    private val _nightMode = MutableLiveData<Int>()
    val nightMode: LiveData<Int> get() = _nightMode

    var isReady = false
        private set

    private val api = HttpClient.retrofit.create(UserApi::class.java)

    var isFinish = false

    init {
        viewModelScope.launch {
            val nightMode = withContext(Dispatchers.IO) {
                val prefs = application.getSharedPreferences(PREFS_MAIN, Context.MODE_PRIVATE)
                _prefs = prefs

                // Falls back to UiModeManager.MODE_NIGHT_AUTO when no mode has been saved yet.
                prefs.getInt(PREF_NIGHT_MODE, UiModeManager.MODE_NIGHT_AUTO)
            }

            // Assigned after withContext returns, so the value is set back on the viewModelScope
            // dispatcher and not on the IO thread.
            _nightMode.value = nightMode

            delay(500)

            // Becomes true only after the saved mode is published and 500 ms have passed; the
            // private setter means only this coroutine changes it.
            isReady = true
        }
    }

    fun getUserInfo(onSuccess: (UserInfo) -> Unit, onError: ((Throwable?) -> Unit)? = null) {
        val request = RequestModel()
        // The request is sent only when onError is given; with the default null nothing is sent
        // and onSuccess is never called.
        onError?.let {
            api.getUserInfo(request.build()).callback(onSuccess, it)
        }
    }

    fun updateNightMode(mode: Int) {
        // Only update once the preferences have been loaded
        val prefs = _prefs ?: return
        val uiModeManager = ContextCompat.getSystemService(getApplication<Application>(), UiModeManager::class.java)
        // setApplicationNightMode exists only from API 31 (S); on older versions the mode is saved
        // and published but not applied through UiModeManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && uiModeManager != null) {
            uiModeManager.setApplicationNightMode(mode)
        }
        val editor = prefs.edit()
        editor.putInt(PREF_NIGHT_MODE, mode)
        // apply() commits to memory at once and writes to disk in the background, so this call
        // does not wait for the write.
        editor.apply()
        _nightMode.value = mode
    }
}
