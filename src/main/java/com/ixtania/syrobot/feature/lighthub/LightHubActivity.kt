/*
 * Shows the light hub Compose screen and keeps its LightHubViewModel in step with the shared
 * BleHelper connection. The stored language is applied in attachBaseContext before onCreate builds
 * the UI. Each onResume refreshes the connection flag and registers read and connection listeners,
 * so light hub data reaches viewModel.readData.
 */
package com.ixtania.syrobot.feature.lighthub

import android.content.Context
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBars
import androidx.compose.ui.Modifier
import com.orhanobut.logger.Logger
import com.ixtania.syrobot.App
import com.ixtania.syrobot.R
import com.ixtania.syrobot.bean.BleRssiDevice
import com.ixtania.syrobot.ble.BleHelper
import com.ixtania.syrobot.feature.lighthub.model.LightHubViewModel
import com.ixtania.syrobot.feature.search.BleDevListStateActivity
import com.ixtania.syrobot.util.common.DisplayUtil
import com.ixtania.syrobot.util.common.LanguageUtil
import com.ixtania.syrobot.util.common.Preference
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class LightHubActivity : ComponentActivity() {
    val language: String by Preference.string("com.miveria.base.LANGUAGE", App.defLanguage)
    /**
     * Created directly, so each activity instance gets a fresh view model whose state does not
     * outlive it.
     */
    private val viewModel = LightHubViewModel()
    private var mSuitId: String by Preference.string("suitId")

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LanguageUtil.attachBaseContext(newBase, language))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.navigationBarColor = resources.getColor(R.color.splash_screen_bg)
        DisplayUtil.immersive(window)

        setContent {
            LightHubMainScreen(
                Modifier
                    .fillMaxSize()
                    .padding(WindowInsets.systemBars.asPaddingValues()),
                { finish() },
                viewModel)
        }

        // The device list opens on top while this activity, its content already set, stays
        // underneath.
        if (!BleHelper.get().isCurrentDeviceOnline()) {
            startActivity<BleDevListStateActivity>()
            toast(getString(R.string.ble_connect_hint))
        }
    }

    override fun onResume() {
        super.onResume()
        // Refreshed on each resume, since the connection may have changed while the device list
        // was in front.
        viewModel.bleConnected = BleHelper.get().isCurrentDeviceOnline()
        BleHelper.get().setLightHubReadListener(object : BleHelper.OnReadListener {
            override fun readData(type: Int, data: Any) {
                viewModel.readData(data)
            }
        })
        BleHelper.get().setConnectStatusChangeLis(connectCallback)
    }

    /**
     * Initialized at construction, so it exists before onResume registers it despite being
     * declared below.
     */
    private val connectCallback = object : BleHelper.OnConnectStatusChangeListener {
        override fun onConnectionChanged(device: BleRssiDevice) {
            Logger.e("onConnectionChanged: ${device.connectionState}")
        }

        // A connect failure closes this screen, while a timeout only shows a toast.
        override fun onConnectException(device: BleRssiDevice?, errorCode: Int) {
            toast(getString(R.string.cmos_connect_error))
            viewModel.bleConnected = BleHelper.get().isCurrentDeviceOnline()
            finish()
        }

        override fun onConnectTimeOut(device: BleRssiDevice?) {
            Logger.e("onConnectTimeOut: ${device!!.bleAddress}")
            toast(getString(R.string.cmos_connect_timeout))
        }

        override fun onConnectCancel(device: BleRssiDevice?) {
            Logger.e("onConnectCancel: ${device!!.bleName}")
        }

        override fun onReady(device: BleRssiDevice) {
            toast(getString(R.string.blu_connect_succeed))
        }
    }
}
