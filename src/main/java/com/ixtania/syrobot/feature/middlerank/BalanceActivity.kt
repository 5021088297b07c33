/*
 * Drives the robot from device tilt. A SensorOrientationHelper listener reports a direction, setUI
 * highlights the matching arrow and turns the indicator, and rokerSendCmd writes a BLE power
 * command built from the stored settings for that direction. The settings come from JSON kept
 * under the same Preference key that BalanceSettingActivity writes, and onResume rebuilds
 * settingMap and isSettingOpen from it. The start button toggles isStart, and onResume and onPause
 * start or stop the helper only while isStart is true. Stopping, a -1 direction and onDestroy all
 * send CodeHelper's setInit command.
 */
package com.ixtania.syrobot.feature.middlerank

import android.view.animation.RotateAnimation
import com.ixtania.syrobot.R
import com.ixtania.syrobot.base.BaseActivity
import com.ixtania.syrobot.bean.ControlSetting
import com.ixtania.syrobot.bean.ShakeSetting
import com.ixtania.syrobot.ble.BleHelper
import com.ixtania.syrobot.ble.CodeHelper
import com.ixtania.syrobot.databinding.ActivityBalanceBinding
import com.ixtania.syrobot.ext.onClick
import com.ixtania.syrobot.ext.setVisible
import com.ixtania.syrobot.feature.search.BleDevListStateActivity
import com.ixtania.syrobot.util.common.Preference
import com.ixtania.syrobot.util.common.SensorOrientationHelper
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class BalanceActivity : BaseActivity<ActivityBalanceBinding>() {

    private var settingData by Preference.string("com.miveria.base.BALANCE_SETTING_JSON")
    /**
     * True when at least one stored ShakeSetting in any direction has isStart set; it is
     * recomputed on every onResume and used to refuse starting.
     */
    private var isSettingOpen = false
    private var isStart = false
    /**
     * Time in milliseconds of the last command actually written; 0 means nothing has been sent
     * yet.
     */
    private var sendTime = 0L
    private var settingMap: MutableMap<Int, ArrayList<ShakeSetting>> = HashMap()
    private var helper = SensorOrientationHelper(this)
    /**
     * Last direction applied by setUI, with -1 meaning none; it lets setUI ignore repeated reports
     * of the same direction.
     */
    private var mDirection = -1

    override fun getViewBinding(): ActivityBalanceBinding = ActivityBalanceBinding.inflate(layoutInflater)

    override fun init() {
        // Without a connected device the device list is opened with a hint, but init still goes on
        // to register the listener.
        if (!BleHelper.get().isCurrentDeviceOnline()) {
            startActivity<BleDevListStateActivity>()
            toast(getString(R.string.ble_connect_hint))
        }
        binding.ivBalanceDirection.setVisible(false)
        helper.setOnShakeListener(object : SensorOrientationHelper.OnShakeListener {
            override fun onShake(direction: Int) {
                // -1 means no direction, so the indicator is hidden and the neutral command is
                // sent; any other value shows the indicator and sends at a fixed speed of 80.0.
                if (direction == -1) {
                    setUI(direction)
                    BleHelper.get().write(CodeHelper.get().setInit())
                } else {
                    binding.ivBalanceDirection.setVisible(true)
                    setUI(direction)
                    rokerSendCmd(direction, 80.0)
                }

            }
        })
    }

    override fun onResume() {
        super.onResume()
        isSettingOpen = false
        if (isStart) {
            helper.start()
        }
        // Entries are overwritten per direction rather than cleared, so settings saved in
        // BalanceSettingActivity take effect on returning here; the break leaves only the inner
        // loop, so every direction still goes into settingMap.
        ControlSetting.getSettingList(settingData).forEach {
            settingMap[it.direction] = it.settings
            for (index in it.settings.indices) {
                if (!isSettingOpen && it.settings[index].isStart) {
                    isSettingOpen = true
                    break
                }
            }
        }
    }

    private fun setUI(direction: Int) {
        if (mDirection == direction) {
            return
        }
        mDirection = direction
        binding.ivTop.isSelected = false
        binding.ivLeft.isSelected = false
        binding.ivBottom.isSelected = false
        binding.ivRight.isSelected = false
        when (direction) {
            0 -> {
                binding.ivTop.isSelected = true
                // The pivot is the view's horizontal centre and bottom edge; no duration is set,
                // so the view jumps to the end angle, which fillAfter keeps: 0 turns 0°, 1 turns
                // 90°, 2 turns 180° and 3 turns 270°.
                val mRotateAnimation = RotateAnimation(0f, 0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 1f)
                mRotateAnimation.fillAfter = true
                binding.ivBalanceDirection.startAnimation(mRotateAnimation)
            }
            1 -> {
                binding.ivRight.isSelected = true
                val mRotateAnimation = RotateAnimation(0f, 90f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 1f)
                mRotateAnimation.fillAfter = true
                binding.ivBalanceDirection.startAnimation(mRotateAnimation)
            }
            2 -> {
                binding.ivBottom.isSelected = true
                val mRotateAnimation = RotateAnimation(0f, 180f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 1f)
                mRotateAnimation.fillAfter = true
                binding.ivBalanceDirection.startAnimation(mRotateAnimation)
            }
            3 -> {
                binding.ivLeft.isSelected = true
                val mRotateAnimation = RotateAnimation(0f, 270f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 1f)
                mRotateAnimation.fillAfter = true
                binding.ivBalanceDirection.startAnimation(mRotateAnimation)
            }
            -1 -> {
                binding.ivBalanceDirection.clearAnimation()
                binding.ivBalanceDirection.setVisible(false)
            }
            else -> {
                val mRotateAnimation = RotateAnimation(0f, 0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 1f)
                mRotateAnimation.fillAfter = true
                binding.ivBalanceDirection.startAnimation(mRotateAnimation)
            }
        }

    }

    fun rokerSendCmd(direction: Int, speed: Double) {
        // send at most one command every 500 ms, and only if a setting for this direction is enabled
        if (sendTime == 0L || System.currentTimeMillis() - sendTime >= 500L) {
            // flag stays true when no setting in the list has isStart, and then nothing is
            // written.
            var flag = true
            val shakeList = settingMap[direction]
            for (i in shakeList!!.indices) {
                if (shakeList[i].isStart) {
                    flag = false
                }
            }
            if (!flag) {
                sendTime = System.currentTimeMillis()
                BleHelper.get().write(CodeHelper.get().setPowerModule(speed, shakeList))
            }
        }
    }

    override fun onPause() {
        super.onPause()
        if (isStart) {
            helper.stop()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Sends the neutral command and stops the helper whether or not it was started.
        BleHelper.get().write(CodeHelper.get().setInit())
        helper.stop()
    }

    override fun setEvent() {
        super.setEvent()
        binding.imgbtnEdit.onClick {
            startActivity<BalanceSettingActivity>()
        }
        binding.ivStart.onClick {
            // Starting is refused until at least one setting has been enabled; stopping is always
            // allowed.
            if (!isStart && !isSettingOpen) {
                toast(getString(R.string.shake_hint))
                return@onClick
            }
            if (isStart) {
                isStart = false
                // Resetting mDirection lets the first direction after the next start pass setUI's
                // equality check instead of being ignored.
                mDirection = -1
                binding.ivBalanceDirection.animation = null
                binding.ivBalanceDirection.setVisible(false)
                binding.ivStart.setImageResource(R.mipmap.icon_start)
                helper.stop()
                BleHelper.get().write(CodeHelper.get().setInit())
            } else {
                binding.ivStart.setImageResource(R.mipmap.icon_stop)
                isStart = true
                helper.start()

            }
        }
    }
}
