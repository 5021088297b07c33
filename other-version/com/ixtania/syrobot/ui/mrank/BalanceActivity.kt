/*
 * Drives a robot by tilting the device. While a session is started, the orientation helper reports
 * a direction, the screen turns an arrow toward it, and that direction's settings are sent over
 * BLE as a power command. The settings come from the same JSON preference that
 * BalanceSettingActivity writes in its onPause. onResume parses them again, so edits apply when
 * this screen comes back. onPause and onResume stop and restart the helper only while a session is
 * started. Stopping a session, a -1 direction and onDestroy each send the init command.
 */
package com.ixtania.syrobot.ui.mrank

import android.view.animation.Animation
import android.view.animation.RotateAnimation
import com.miveria.base.ext.onClick
import com.miveria.base.util.Preference
import com.miveria.base.util.SensorOrientationHelper
import com.ixtania.syrobot.R
import com.ixtania.syrobot.bean.ControlSetting
import com.ixtania.syrobot.bean.ShakeSetting
import com.ixtania.syrobot.ble.BleHelper
import com.ixtania.syrobot.ble.CodeHelper
import com.ixtania.syrobot.ble.search.BleDevListStateActivity
import com.ixtania.syrobot.databinding.ActivityBalanceBinding
import com.ixtania.syrobot.ext.setVisible
import com.ixtania.syrobot.mvp.BaseActivity
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast
import java.util.ArrayList
import java.util.HashMap

class BalanceActivity : BaseActivity<ActivityBalanceBinding>() {

    /**
     * JSON list of per-direction settings, parsed again on every onResume and written by the
     * settings screen under the same key.
     */
    private var settingData by Preference.string("com.miveria.base.BALANCE_SETTING_JSON")

    /**
     * Maps a direction (0 top, 1 right, 2 bottom, 3 left, as drawn by setUI) to its setting list;
     * rokerSendCmd reads it.
     */
    private val settingMap = HashMap<Int, ArrayList<ShakeSetting>>()
    private var isSettingOpen = false
    private var isStart = false
    private val helper = SensorOrientationHelper(this)
    /**
     * Last direction drawn by setUI. -1 means none, and setting it back to -1 forces the next
     * shake to redraw.
     */
    private var mDirection = -1
    /**
     * Time of the last command that was actually sent, used by rokerSendCmd as a throttle; 0 means
     * nothing has been sent yet.
     */
    private var sendTime:Long =0

    override fun getViewBinding() = ActivityBalanceBinding.inflate(layoutInflater)

    override fun init() {
        // An offline device only opens the device list with a hint; the setup below still runs.
        if (!BleHelper.get().isCurrentDeviceOnline()) {
            startActivity<BleDevListStateActivity>()
            toast(getString(R.string.ble_connect_hint))
        }
        binding.ivBalanceDirection.setVisible(false)
        helper.setOnShakeListener(object : SensorOrientationHelper.OnShakeListener {
            override fun onShake(direction: Int) {
                // -1 is treated as no tilt: the arrow is hidden and the init command is sent. Any
                // other direction sends its settings at a fixed speed of 80.0.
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
        // The map is rebuilt on each resume, so changes saved by the settings screen's onPause
        // take effect. The break only leaves the inner loop, so every direction is still put into
        // settingMap.
        val list = ControlSetting.getSettingList(settingData)
        list.forEach { controlSetting ->
            settingMap[controlSetting.direction] = controlSetting.settings
            for (i in controlSetting.settings.indices) {
                if (!isSettingOpen && controlSetting.settings[i].isStart) { //如果未启用，才去设置
                    isSettingOpen = true
                    break
                }
            }
        }
    }

    /**
     * UI设置
     * ivLeft ivRight ivTop ivBottom ivBalanceDirection
     */
    private fun setUI(direction: Int) {
        // Repeated reports of the same direction are ignored, so the arrow animation is not
        // restarted on every sensor event.
        if (mDirection == direction) {
            return
        }
        mDirection = direction
        binding.run {
            ivTop.isSelected = false
            ivLeft.isSelected = false
            ivBottom.isSelected = false
            ivRight.isSelected = false
            if (direction == -1) {

                ivBalanceDirection.clearAnimation()
                ivBalanceDirection.setVisible(false)
                return
            }
            var rotation = 0f
            when (direction) {
                0 -> {
                    ivTop.isSelected = true
                    rotation = 0f
                }
                1 -> {
                    ivRight.isSelected = true
                    rotation = 90f
                }
                2 -> {
                    ivBottom.isSelected = true
                    rotation = 180f
                }
                3 -> {
                    ivLeft.isSelected = true
                    rotation = 270f
                }
            }
            // The pivot is the image's horizontal centre and bottom edge. For example, direction 1
            // turns it from 0 to 90 degrees, and fillAfter keeps it at 90 after the animation
            // ends. Each animation starts from 0, not from the previous angle.
            val trotationAnimation = RotateAnimation(
                0f, rotation,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 1f
            )
            trotationAnimation.fillAfter = true
            ivBalanceDirection.startAnimation(trotationAnimation)
        }

    }

    fun rokerSendCmd(direction: Int, speed: Double) {
        // Throttle: after a send at t=1000 ms, a call at 1300 is dropped (300 < 500) and a call at
        // 1500 goes through. Dropped calls do not move sendTime.
        if(sendTime!=0L&&(System.currentTimeMillis()-sendTime)<500)
        {
            return
        }

        val settingList = settingMap[direction]

        // Nothing is written when every setting for this direction is disabled, and sendTime then
        // stays unchanged.
        var isAllClose = true
        settingList!!.forEach {
            if (it.isStart) {
                isAllClose = false
            }
        }
        if (!isAllClose) {
            sendTime =System.currentTimeMillis()
            BleHelper.get().write(CodeHelper.get().setPowerModule(speed, settingList))
        }
    }

    override fun onPause() {
        super.onPause()
        // The helper runs only while a session is started, so it is stopped here and restarted in
        // onResume.
        if (isStart) {
            helper.stop()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Sends init on leaving whether or not a session was started.
        BleHelper.get().write(CodeHelper.get().setInit())
        helper.stop()
    }

    override fun setEvent() {
        super.setEvent()
        binding.run {
            imgbtnEdit.onClick {
                startActivity<BalanceSettingActivity>()
            }

            ivStart.onClick {
                // isSettingOpen is set in onResume once any direction has an enabled setting. Only
                // starting is refused without it; a running session can always be stopped.
                if (!isStart && !isSettingOpen) {
                    toast(getString(R.string.shake_hint))
                    return@onClick
                }
                if (isStart) {
                    isStart = false
                    // Clearing mDirection makes the first shake of the next session redraw, even
                    // if it matches the last direction shown.
                    binding.ivBalanceDirection.animation=null
                    mDirection = -1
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
}
