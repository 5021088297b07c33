/*
 * Turns phone shakes into power commands for a BLE device. Port settings are parsed from a JSON
 * preference into settingList in init and again in onResume. While toggled on, SensorManagerHelper
 * reports shake speeds that update the dashboard and are sent through BleHelper as power-module
 * commands. Stopping sends zero power, and destroying the activity sends the init command.
 */
package com.ixtania.syrobot.feature.middlerank

import android.graphics.drawable.AnimationDrawable
import com.ixtania.syrobot.R
import com.ixtania.syrobot.base.BaseActivity
import com.ixtania.syrobot.bean.ShakeSetting
import com.ixtania.syrobot.ble.BleHelper
import com.ixtania.syrobot.ble.CodeHelper
import com.ixtania.syrobot.databinding.ActivityShakeBinding
import com.ixtania.syrobot.ext.onClick
import com.ixtania.syrobot.feature.search.BleDevListStateActivity
import com.ixtania.syrobot.util.common.Preference
import com.ixtania.syrobot.util.common.SensorManagerHelper
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class ShakeActivity: BaseActivity<ActivityShakeBinding>() {
    private var isStart = false
    private lateinit var anim: AnimationDrawable
    lateinit var settingList: ArrayList<ShakeSetting>
    var shakeData by Preference.string("com.miveria.base.SHAKE_SETTING_JSON")
    private var helper = SensorManagerHelper(this)

    override fun getViewBinding() = ActivityShakeBinding.inflate(layoutInflater)

    override fun init() {
        settingList = ShakeSetting.getShakeSettingList(shakeData)
        // Only redirects to the device list and warns; the rest of init still runs.
        if (!BleHelper.get().isCurrentDeviceOnline()) {
            startActivity<BleDevListStateActivity>()
            toast(getString(R.string.ble_connect_hint))
        }
        helper.setOnShakeListener(object : SensorManagerHelper.OnShakeListener {
            override fun onShake(speed: Double) {
                // Sensor speed is scaled down; values above 100 are ignored
                val speedValue = speed / 100
                // Example: a reported speed of 5000 gives 50, which is shown on the dashboard, and
                // 50 * 1.28 = 64 is passed to setPowerModule; at the limit of 100 the value passed
                // is 128.
                if (speedValue <= 100) {
                    binding.dashboardView.setSpeed(speedValue)
                    BleHelper.get().write(CodeHelper.get().setPowerModule(speedValue * 1.28, settingList))
                }
            }
        })
        // The cast throws ClassCastException unless the layout gives ivAnim an AnimationDrawable
        // background.
        anim = binding.ivAnim.background as AnimationDrawable
        if (anim.isRunning) {
            anim.stop()
        }

    }

    override fun onResume() {
        super.onResume()
        // Reloads so that changes saved by ShakeSettingActivity when it pauses apply on return.
        settingList = ShakeSetting.getShakeSettingList(shakeData)
    }

    override fun setEvent() {
        super.setEvent()
        binding.imgbtnEdit.onClick {
            startActivity<ShakeSettingActivity>()
        }
        binding.ivStart.onClick {
            // Both starting and stopping require at least one enabled port in settingList.
            if (isSettingOpen()) {
                if (isStart) {
                    binding.dashboardView.setSpeed(0.0)
                    helper.stop()
                    anim.stop()
                    isStart = false
                    // Sent so the device stops rather than keeping the last shake-derived power.
                    BleHelper.get().write(CodeHelper.get().setPowerModule(0.0, settingList))
                    binding.ivStart.setImageResource(R.mipmap.img_shake)
                } else {
                    binding.ivStart.setImageResource(R.mipmap.img_shake_selected)
                    isStart = true
                    helper.start()
                    anim.start()
                }
            } else {
                toast(getString(R.string.shake_hint))
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        BleHelper.get().write(CodeHelper.get().setInit())
        helper.stop()
        if (anim.isRunning) {
            anim.stop()
        }
    }

    /**
     * True as soon as any setting has isStart set; an empty list gives false.
     */
    fun isSettingOpen(): Boolean {
        for (i in settingList.indices) {
            if (settingList[i].isStart) {
                return true
            }
        }
        return false
    }
}
