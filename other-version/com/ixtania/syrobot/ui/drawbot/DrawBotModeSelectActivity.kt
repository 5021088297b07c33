package com.ixtania.syrobot.ui.drawbot

import android.content.Context
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.miveria.base.util.LanguageUtil
import com.miveria.base.util.Preference
import com.miveria.base.util.StatusBarUtils
import com.orhanobut.logger.Logger
import com.ixtania.syrobot.App
import com.ixtania.syrobot.R
import com.ixtania.syrobot.ble.BleHelper
import com.ixtania.syrobot.ble.CodeHelper
import com.ixtania.syrobot.ble.bean.BleRssiDevice
import com.ixtania.syrobot.ble.search.BleDevListStateActivity
import com.ixtania.syrobot.ui.drawbot.mask.MaskDrawActivity
import com.ixtania.syrobot.ui.main.SettingActivity
import org.jetbrains.anko.startActivity

class DrawBotModeSelectActivity : ComponentActivity() {

    companion object {

        private const val TAG = "DrawBotModeSelectActivity"
    }

    val language by Preference.string("com.miveria.base.LANGUAGE", App.defLanguage)

    override fun attachBaseContext(newBase: Context) {
        // The stored language is applied here, before onCreate, so every getString call in this
        // activity, including the toasts below, resolves in that locale.
        super.attachBaseContext(LanguageUtil.attachBaseContext(newBase, language))
    }

    private val viewModel = DrawBotViewModel()

    private val connectCallback = object : BleHelper.OnConnectStatusChangeListener {
        override fun onConnectionChanged(device: BleRssiDevice) {
            Logger.e("onConnectionChanged: ${device.connectionState}")
        }

        override fun onConnectException(device: BleRssiDevice?, errorCode: Int) {
            Toast.makeText(
                this@DrawBotModeSelectActivity,
                this@DrawBotModeSelectActivity.getString(R.string.cmos_connect_error),
                Toast.LENGTH_SHORT
            ).show()
            // Reads the helper's current online state after a failed connect instead of assuming
            // the link is down.
            viewModel.bleConnected = BleHelper.get().isCurrentDeviceOnline
        }

        override fun onConnectTimeOut(device: BleRssiDevice?) {
            Logger.e("onConnectTimeOut: ${device!!.bleAddress}")
            Toast.makeText(
                this@DrawBotModeSelectActivity,
                this@DrawBotModeSelectActivity.getString(R.string.cmos_connect_timeout),
                Toast.LENGTH_SHORT
            ).show()
        }

        override fun onConnectCancel(device: BleRssiDevice?) {
            Logger.e("onConnectCancel: ${device!!.bleName}")
        }

        override fun onReady(device: BleRssiDevice) {
            Toast.makeText(
                this@DrawBotModeSelectActivity,
                this@DrawBotModeSelectActivity.getString(R.string.blu_connect_succeed),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.immersive(window)
        setContent {
            Content(
                connect = viewModel.bleConnected,
                onBack = this::finish,
                onConnectDevice = {
                    startActivity<BleDevListStateActivity>()
                },
                onSetting = {
                    startActivity<SettingActivity>()
                },
                onMouldControlDrawBotClick = {
                    startActivity<MouldControlDrawBotActivity>()
                },
                onMaskDrawBotClick = {
                    startActivity<MaskDrawActivity>()
                }
            )
        }
    }

    override fun onResume() {
        super.onResume()
        // Refreshed on every resume because the link can change while another screen, such as the
        // device list, is in front.
        viewModel.bleConnected = BleHelper.get().isCurrentDeviceOnline
        // The battery query is sent only while a device is online.
        if (BleHelper.get().isCurrentDeviceOnline) {
            BleHelper.get().write(CodeHelper.get().drawBattery)
        }
        // Registered on each resume rather than once in onCreate, so the listener is set again
        // whenever this screen returns to the front.
        BleHelper.get().setConnectStatusChangeLis(connectCallback)
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
