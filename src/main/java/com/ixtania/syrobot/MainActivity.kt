/*
 * Serves as the home screen that routes the user to the screens for the selected robot suit. The
 * suit id and type come through Preference delegates. When the id is empty, init and each of the
 * three main tiles open the suit list instead. onResume shows or hides the BLE button, repaints
 * its icon from the BleHelper singleton and registers the connection listener, whose callbacks
 * only log, show toasts and repaint that icon. Leaving with the back key calls destroy on
 * BleHelper.
 */
package com.ixtania.syrobot

import android.view.View
import android.widget.Toast

import com.orhanobut.logger.Logger
import com.ixtania.syrobot.base.BaseActivity
import com.ixtania.syrobot.bean.BleRssiDevice
import com.ixtania.syrobot.ble.BleHelper
import com.ixtania.syrobot.data.SUIT_TYPE_BATTERY_BOX
import com.ixtania.syrobot.data.SUIT_TYPE_BATTERY_JCBP
import com.ixtania.syrobot.data.SUIT_TYPE_BLE01
import com.ixtania.syrobot.data.SUIT_TYPE_BLE02
import com.ixtania.syrobot.data.SUIT_TYPE_DOUBLE_MOTOR
import com.ixtania.syrobot.data.SUIT_TYPE_DOUBLE_MOTOR_HW
import com.ixtania.syrobot.data.SUIT_TYPE_DOUBLE_MOTOR_TC
import com.ixtania.syrobot.data.SUIT_TYPE_DRAW_BOT
import com.ixtania.syrobot.data.SUIT_TYPE_MIDDLE_RANK
import com.ixtania.syrobot.databinding.ActivityMainBinding
import com.ixtania.syrobot.ext.click
import com.ixtania.syrobot.feature.batterbox.view.common.MouldControlBatteryActivity
import com.ixtania.syrobot.feature.beijing.MouldBeijingActivity
import com.ixtania.syrobot.feature.doublemotor.view.DoubleMotorActivity
import com.ixtania.syrobot.feature.drawbot.view.DrawBotModeSelectActivity
import com.ixtania.syrobot.feature.middlerank.RemoteControlActivity
import com.ixtania.syrobot.feature.mould.MouldListActivity
import com.ixtania.syrobot.feature.program.ProgrammeActivity
import com.ixtania.syrobot.feature.program.ProgrammeBle0xActivity
import com.ixtania.syrobot.feature.search.Ble0xDevListStateActivity
import com.ixtania.syrobot.feature.search.BleDevListStateActivity
import com.ixtania.syrobot.feature.setting.SettingActivity
import com.ixtania.syrobot.feature.suit.view.SuitListActivityNew
import com.ixtania.syrobot.util.common.Preference

import org.jetbrains.anko.startActivity

class MainActivity : BaseActivity<ActivityMainBinding>(){
    /**
     * Delegated to Preference under the key "suitId". An empty string means no suit is selected,
     * which init and all three go2 methods check first.
     */
    private var mSuitId: String by Preference.string("suitId")
    /**
     * Compared against the SUIT_TYPE_* constants. A value that matches none of them makes the when
     * blocks below do nothing, so the tile tap is ignored.
     */
    private var mSuitType: Int by Preference.int("suitType")


    /**
     * Attached in onResume through setConnectStatusChangeLis. Its toasts go through toast(), which
     * posts to the UI thread, so they can be shown from these callbacks whatever thread they
     * arrive on.
     */
    private val connectCallback: BleHelper.OnConnectStatusChangeListener = object : BleHelper.OnConnectStatusChangeListener {
        override fun onConnectionChanged(device: BleRssiDevice) {
            Logger.e("onConnectionChanged: " + device.connectionState)
        }

        override fun onConnectException(device: BleRssiDevice?, errorCode: Int) {
            toast(getString(R.string.cmos_connect_error))
            // After an error the icon is repainted from the helper's current online state rather
            // than being forced to the offline image.
            if (BleHelper.get().isCurrentDeviceOnline()) {
                binding.include.imgbtnBle.setBackgroundResource(R.drawable.main_ble_online)
            } else {
                binding.include.imgbtnBle.setBackgroundResource(R.drawable.main_ble)
            }
        }

        override fun onConnectTimeOut(device: BleRssiDevice?) {
            Logger.e("onConnectTimeOut: " + device!!.bleAddress)
            toast(getString(R.string.cmos_connect_timeout))
        }

        override fun onConnectCancel(device: BleRssiDevice?) {
            Logger.e("onConnectCancel: " + device!!.bleName)
        }

        override fun onReady(device: BleRssiDevice) {
            toast(getString(R.string.blu_connect_succeed))
        }
    }


    override fun getViewBinding(): ActivityMainBinding = ActivityMainBinding.inflate(layoutInflater)

    override fun init() {
        window.navigationBarColor = resources.getColor(R.color.splash_screen_bg)
        // startActivity is not followed by finish, so the suit list opens on top and this screen
        // stays beneath it in the back stack.
        if (mSuitId.isEmpty()) {
            startActivity<SuitListActivityNew>()
        }
        // Only the BLE01 and BLE02 suits swap the three tile images. Every other type keeps the
        // images from the layout.
        if (mSuitType == SUIT_TYPE_BLE01 || mSuitType == SUIT_TYPE_BLE02) {
            binding.ivShape.setImageResource(R.drawable.ble_instruct)
            binding.ivSubject.setImageResource(R.drawable.ble_control)
            binding.ivProgram.setImageResource(R.drawable.ble_program)
        }


    }

    override fun setEvent() {
        // One handler serves all six views. `it` is the clicked view, matched against each binding
        // view in the when.
        click(binding.include.btnLeft, binding.ivShape, binding.ivSubject, binding.ivProgram, binding.include.imgbtnBle, binding.include.imgbtnSetting) {
            when (it) {
                binding.include.btnLeft -> this@MainActivity.finish()
                binding.ivShape -> go2whichModel()
                binding.ivSubject -> go2WhichControl()
                binding.ivProgram -> go2WhichProgram()
                // BLE01 and BLE02 suits get their own device list screen. All other types use the
                // common list.
                binding.include.imgbtnBle -> if (mSuitType == SUIT_TYPE_BLE01 || mSuitType == SUIT_TYPE_BLE02) {
                    startActivity<Ble0xDevListStateActivity>()
                } else {
                    startActivity<BleDevListStateActivity>()
                }

                binding.include.imgbtnSetting -> startActivity<SettingActivity>()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // INVISIBLE keeps the button's space in the layout, so the header does not shift for
        // battery box suits.
        if (mSuitType==SUIT_TYPE_BATTERY_BOX){
            binding.include.imgbtnBle.visibility=View.INVISIBLE

        }else{
            binding.include.imgbtnBle.visibility=View.VISIBLE

        }
        // Re-read on every resume, so a connection made or lost on another screen is reflected
        // when this one returns.
        if (BleHelper.get().isCurrentDeviceOnline()) {
            binding.include.imgbtnBle.setBackgroundResource(R.drawable.main_ble_online)
        } else {
            binding.include.imgbtnBle.setBackgroundResource(R.drawable.main_ble)
        }
        // Called on each resume, so this listener is registered again every time the screen comes
        // back to the front.
        BleHelper.get().setConnectStatusChangeLis(connectCallback)
    }

    private fun toast(text: String) {
        runOnUiThread { Toast.makeText(this@MainActivity, text, Toast.LENGTH_SHORT).show() }
    }

    /**
     * super runs first and finishes the activity. The BLE helper is then destroyed, so any device
     * connection set up through it is torn down when the home screen is left.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        BleHelper.get().destroy()
    }

    /**
     * Opens the same mould list for every suit type once a suit is selected.
     */
    private fun go2whichModel() {
        if (mSuitId.isEmpty()) {
            startActivity<SuitListActivityNew>()
            return
        }
        startActivity<MouldListActivity>()
    }

    private fun go2WhichControl() {
        if (mSuitId.isEmpty()) {
            startActivity<SuitListActivityNew>()
            return
        }

        // Several types share a screen. For example, SUIT_TYPE_DOUBLE_MOTOR_HW and _TC both open
        // DoubleMotorActivity like SUIT_TYPE_DOUBLE_MOTOR, and BLE01 and BLE02 both open
        // MouldBeijingActivity. SUIT_TYPE_BATTERY_JCBP has an empty branch, so tapping the tile
        // does nothing.
        when (mSuitType) {
            SUIT_TYPE_MIDDLE_RANK -> startActivity<RemoteControlActivity>()
            SUIT_TYPE_DOUBLE_MOTOR -> startActivity<DoubleMotorActivity>()
            SUIT_TYPE_BATTERY_BOX -> startActivity<MouldControlBatteryActivity>()
            SUIT_TYPE_BATTERY_JCBP -> {}
            SUIT_TYPE_DRAW_BOT -> startActivity<DrawBotModeSelectActivity>()
            SUIT_TYPE_BLE01 -> startActivity<MouldBeijingActivity>()
            SUIT_TYPE_BLE02 -> startActivity<MouldBeijingActivity>()
            SUIT_TYPE_DOUBLE_MOTOR_HW -> startActivity<DoubleMotorActivity>()
            SUIT_TYPE_DOUBLE_MOTOR_TC -> startActivity<DoubleMotorActivity>()
        }
    }

    /**
     * Chooses both the activity and the "url" extra. For example, SUIT_TYPE_BLE02 starts
     * ProgrammeBle0xActivity with App.PROGRAMME_URL_BLE02, which is ble02/index.html. The three
     * double motor types all get PROGRAMME_URL_JV. As in go2WhichControl, SUIT_TYPE_BATTERY_JCBP
     * and unknown types start nothing.
     */
    private fun go2WhichProgram() {
        if (mSuitId.isEmpty()) {
            startActivity<SuitListActivityNew>()
            return
        }
        Logger.d("mSuitType:$mSuitType")
        when (mSuitType) {
            SUIT_TYPE_MIDDLE_RANK -> startActivity<ProgrammeActivity>("url" to App.PROGRAMME_URL)
            SUIT_TYPE_DOUBLE_MOTOR -> startActivity<ProgrammeActivity>("url" to App.PROGRAMME_URL_JV)
            SUIT_TYPE_BATTERY_BOX -> startActivity<ProgrammeActivity>("url" to App.PROGRAMME_URL_BOX)
            SUIT_TYPE_BATTERY_JCBP -> {}
            SUIT_TYPE_DRAW_BOT -> startActivity<ProgrammeActivity>("url" to App.PROGRAMME_URL_DRAW)
            SUIT_TYPE_BLE01 -> startActivity<ProgrammeBle0xActivity>("url" to App.PROGRAMME_URL_BLE01)
            SUIT_TYPE_BLE02 -> startActivity<ProgrammeBle0xActivity>("url" to App.PROGRAMME_URL_BLE02)
            SUIT_TYPE_DOUBLE_MOTOR_HW -> startActivity<ProgrammeActivity>("url" to App.PROGRAMME_URL_JV)
            SUIT_TYPE_DOUBLE_MOTOR_TC -> startActivity<ProgrammeActivity>("url" to App.PROGRAMME_URL_JV)
        }
    }
}
