/*
 * Drives the connected device's power from how fast the phone is shaken. init loads the settings
 * from the stored JSON and sends the user to the device list if no device is online. It also
 * registers a shake listener that updates the dashboard and writes a Bluetooth power command, and
 * takes the animation from the image background. The start button switches between running, with
 * the sensor and animation on, and stopped, with the dashboard and power set to zero. settingList
 * is reloaded on every resume so edits made in ShakeSettingActivity take effect here.
 */
package com.ixtania.syrobot.ui.mrank

import android.graphics.drawable.AnimationDrawable
import android.widget.Toast
import com.miveria.base.ext.onClick
import com.miveria.base.util.Preference
import com.miveria.base.util.SensorManagerHelper
import com.ixtania.syrobot.R
import com.ixtania.syrobot.bean.ShakeSetting
import com.ixtania.syrobot.ble.BleHelper
import com.ixtania.syrobot.ble.CodeHelper
import com.ixtania.syrobot.ble.search.BleDevListStateActivity
import com.ixtania.syrobot.databinding.ActivityShakeBinding
import com.ixtania.syrobot.mvp.BaseActivity
import org.jetbrains.anko.startActivity
import java.util.ArrayList

class ShakeActivity : BaseActivity<ActivityShakeBinding>() {
    var shakeData: String by Preference.string("com.miveria.base.SHAKE_SETTING_JSON")
    private lateinit var anim: AnimationDrawable
    /**
     * True while the sensor and animation are running; only clicks on ivStart change it.
     */
    private var isStart = false
    lateinit var settingList: ArrayList<ShakeSetting>
    private var helper = SensorManagerHelper(this)

    override fun getViewBinding() = ActivityShakeBinding.inflate(layoutInflater)
    override fun init() {
        settingList = ShakeSetting.getShakeSettingList(shakeData)
        // The activity is not finished, so it stays underneath and the user returns here after
        // connecting.
        if (!BleHelper.get().isCurrentDeviceOnline()) {
            startActivity<BleDevListStateActivity>()
            Toast.makeText(this, getString(R.string.ble_connect_hint), Toast.LENGTH_SHORT).show()
        }
        helper.setOnShakeListener(object : SensorManagerHelper.OnShakeListener {
            override fun onShake(speed: Double) {
                // Shown on the dashboard as-is; the power value is scaled by 1.28
                val value = speed / 100
                // For example, speed 5000 gives 50.0, which is shown on the dashboard and sent as
                // 64.0. Speed 12000 gives 120.0, so that reading is dropped and nothing is
                // written.
                if (value <= 100.0) {
                    binding.dashboardView.setSpeed(value)
                    BleHelper.get().write(CodeHelper.get().setPowerModule(value * 1.28, settingList))
                }
            }
        })
        // The cast requires ivAnim's background to be an AnimationDrawable. The animation is
        // stopped here so that it only runs after start is pressed.
        anim = binding.ivAnim.background as AnimationDrawable
        if (anim.isRunning) {
            anim.stop()
        }
    }

    override fun onResume() {
        super.onResume()
        settingList = ShakeSetting.getShakeSettingList(shakeData)
    }

    override fun setEvent() {
        super.setEvent()
        binding.imgbtnEdit.onClick {
            startActivity<ShakeSettingActivity>()
        }
        binding.ivStart.onClick {
            // Starting or stopping only happens when at least one ShakeSetting is enabled;
            // otherwise the hint toast is the only effect.
            if (isSettingOpen()) {
                if (isStart) {
                    binding.dashboardView.setSpeed(0.0)
                    helper.stop()
                    anim.stop()
                    isStart = false
                    // A zero-power command built from the current settings is written so that the
                    // last shake value is not left applied.
                    BleHelper.get().write(CodeHelper.get().setPowerModule(0.0, settingList))
                    binding.ivStart.setImageResource(R.mipmap.img_shake)
                } else {
                    binding.ivStart.setImageResource(R.mipmap.img_shake_selected)
                    isStart = true
                    helper.start()
                    anim.start()
                }
            }else{
                Toast.makeText(this,getString(R.string.shake_hint),Toast.LENGTH_SHORT).show()
            }

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The reset command from setInit is written whether or not shaking was ever started, and
        // then the sensor and animation are stopped.
        BleHelper.get().write(CodeHelper.get().setInit())
        helper.stop()
        if (anim.isRunning) {
            anim.stop()
        }
    }

    /**
     * True if any entry has isStart set, and false for an empty list.
     */
    fun isSettingOpen() = settingList.any { it.isStart }


}
