/*
 * Turns two on-screen rockers and three action buttons into BLE power commands, scaled from
 * per-direction shake settings. onResume parses the saved settings JSON into settingMap, sets
 * isSettingOpen, and registers the connection listener. Rocker moves go through rokerSendCmd,
 * which scales speed by the current pattern, skips small changes using mSpeedMap, and writes
 * through BleHelper. The pattern and rocker mode live in settingOperation, which is loaded in init
 * and saved back to preferences. onDestroy sends the init command and saves the setting.
 */
package com.ixtania.syrobot.feature.middlerank

import com.orhanobut.logger.Logger
import com.ixtania.syrobot.R
import com.ixtania.syrobot.base.BaseActivity
import com.ixtania.syrobot.bean.BleRssiDevice
import com.ixtania.syrobot.bean.ControlOperationSetting
import com.ixtania.syrobot.bean.ControlSetting
import com.ixtania.syrobot.bean.ShakeSetting
import com.ixtania.syrobot.ble.BleHelper
import com.ixtania.syrobot.ble.CodeHelper
import com.ixtania.syrobot.databinding.ActivityCustomControlBinding
import com.ixtania.syrobot.ext.click
import com.ixtania.syrobot.ext.onClick
import com.ixtania.syrobot.feature.search.BleDevListStateActivity
import com.ixtania.syrobot.util.common.Preference
import com.ixtania.syrobot.widget.RockerView
import java.math.BigDecimal
import java.util.ArrayList
import java.util.HashMap
import kotlin.math.abs
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class CustomControlActivity : BaseActivity<ActivityCustomControlBinding>() {
    /**
     * Saved copy of the operation setting: read once in init, and assigned from settingOperation
     * on each shift toggle and in onDestroy.
     */
    private var spSettingOperation: ControlOperationSetting? by Preference.obj("com.miveria.base.CONTROL_OPERSATION_SETTING")

    /**
     * Working copy of patten and mode; holds defaults unless init finds a saved object.
     */
    private var settingOperation = ControlOperationSetting()

    /**
     * JSON of the per-direction shake settings, parsed again on every onResume, so changes made in
     * ControlSettingActivity apply on return.
     */
    private var settingData: String by Preference.string("com.miveria.base.CONTROL_SETTING_JSON")

    /**
     * True when any shake setting in any direction has isStart set; when false, rocker moves show
     * a hint toast but are still passed to rokerSendCmd.
     */
    private var isSettingOpen = false

    private var sendTime: Long = 0

    /**
     * Keyed by direction: rocker directions are used as keys directly, and 4, 5 and 6 are used by
     * the turn, music and rotate buttons.
     */
    private var settingMap: HashMap<Int, ArrayList<ShakeSetting>> = HashMap()

    // Last command speed sent per direction
    private var mSpeedMap: HashMap<Int, Float> = HashMap()

    override fun getViewBinding(): ActivityCustomControlBinding =
        ActivityCustomControlBinding.inflate(layoutInflater)

    override fun init() {
        // With no online device, the device list screen is opened on top, and the rest of setup
        // here still runs.
        if (!BleHelper.get().isCurrentDeviceOnline()) {
            startActivity<BleDevListStateActivity>()
            toast(getString(R.string.ble_connect_hint))
        }

        spSettingOperation?.let {
            settingOperation = it
        }
        // Rockers start in the layout's mode, so a saved nonzero mode is restored by calling
        // setCutMode once on each rocker.
        if (settingOperation.mode != 0) {
            binding.leftRokerView.setCutMode()
            binding.rightRokerView.setCutMode()
        }
        if (settingOperation.patten == 0) {
            binding.ivShift.setImageResource(R.mipmap.ic_shift)
        } else {
            binding.ivShift.setImageResource(R.mipmap.ic_shift_selected)
        }

    }

    override fun onResume() {
        super.onResume()
        BleHelper.get().currentDevice?.let {
            if (it.isConnected) {
                binding.imgbtnBle.setImageResource(R.mipmap.icon_ble_off)
            } else {
                binding.imgbtnBle.setImageResource(R.mipmap.ic_ble)
            }
        } ?: run {
            binding.imgbtnBle.setImageResource(R.mipmap.ic_ble)
        }
        // Reset before recomputing, so disabling every setting elsewhere clears the flag on
        // return.
        isSettingOpen = false
        val settingList = ControlSetting.getSettingList(settingData)
        settingList.forEach { setting ->
            settingMap[setting.direction] = setting.settings
            setting.settings.forEach { shakeSetting ->
                if (!isSettingOpen && shakeSetting.isStart) {
                    isSettingOpen = true
                    // This leaves only the current inner lambda call; the !isSettingOpen check
                    // stops later settings from changing anything once the flag is set.
                    return@forEach
                }
            }
        }
        // Registered on every resume, so connection events reach this activity's callback.
        BleHelper.get().setConnectStatusChangeLis(connectCallBack)
    }

    private val connectCallBack = object : BleHelper.OnConnectStatusChangeListener {
        override fun onReady(device: BleRssiDevice) {
        }

        override fun onConnectionChanged(device: BleRssiDevice) {
        }

        // Only connection failures are handled: a toast, plus the same icon refresh as onResume.
        override fun onConnectException(device: BleRssiDevice?, errorCode: Int) {
            toast(getString(R.string.cmos_connect_error))
            BleHelper.get().currentDevice?.let {
                if (it.isConnected) {
                    binding.imgbtnBle.setImageResource(R.mipmap.icon_ble_off)
                } else {
                    binding.imgbtnBle.setImageResource(R.mipmap.ic_ble)
                }
            } ?: run {
                binding.imgbtnBle.setImageResource(R.mipmap.ic_ble)
            }
        }

        override fun onConnectTimeOut(device: BleRssiDevice?) {

        }

        override fun onConnectCancel(device: BleRssiDevice?) {

        }

    }

    override fun setEvent() {
        super.setEvent()

        //切换模式
        binding.ivShift.onClick {
            // Switches between power patterns 0 and 1 and saves immediately, so the choice
            // survives even if onDestroy never runs.
            if (settingOperation.patten == 0) {
                settingOperation.patten = 1
                binding.ivShift.setImageResource(R.mipmap.ic_shift_selected)
            } else {
                settingOperation.patten = 0
                binding.ivShift.setImageResource(R.mipmap.ic_shift)
            }
            spSettingOperation = settingOperation
        }

        //编辑
        binding.imgbtnEdit.onClick {
            startActivity<ControlSettingActivity>()
        }

        //连接设备
        binding.imgbtnBle.onClick {
            startActivity<BleDevListStateActivity>()
        }

        //剪刀模式
        binding.ivCut.onClick {
            binding.leftRokerView.setCutMode()
            binding.rightRokerView.setCutMode()
            // Both rockers are switched together, and the left rocker's mode is the one recorded:
            // 0 while it is in the layout's mode (2, up and down), 1 when switched.
            // The mode is saved only in onDestroy, while patten is saved as soon as it is toggled.
            if (binding.leftRokerView.mode == 2) {
                settingOperation.mode = 0
            } else {
                settingOperation.mode = 1
            }

        }
        //转向、音乐、旋转
        click(binding.ivTurn, binding.ivMusic, binding.ivRotate) {
            val direction = when (it) {
                binding.ivTurn -> {
                    4
                }
                binding.ivMusic -> {
                    5
                }
                binding.ivRotate -> {
                    6
                }
                else -> {
                    4
                }
            }
            // Uses the settings for directions 4, 5 and 6; nothing is sent if that direction has
            // none. These buttons always send a fixed power of 80.
            val list = settingMap[direction]
            if (list != null) BleHelper.get().write(CodeHelper.get().setPowerModule(80.0, list))
        }
        binding.leftRokerView.setDirectionListener(object : RockerView.OnDirectionListener {
            override fun direction(direction: Int, speed: Float) {
                // The toast only warns that no shake setting is enabled; the command is still
                // attempted.
                if (!isSettingOpen) {
                    toast(getString(R.string.shake_hint))
                }
                rokerSendCmd(direction, speed)
            }

        })

        binding.rightRokerView.setDirectionListener(object : RockerView.OnDirectionListener {
            override fun direction(direction: Int, speed: Float) {
                if (!isSettingOpen) {
                    toast(getString(R.string.shake_hint))
                }
                rokerSendCmd(direction, speed)
            }

        })


    }

    // Sends the power command for a rocker direction and updates the dashboard
    fun rokerSendCmd(direction: Int, speed: Float) {
        Logger.d("rokerSendCmd==speed=>$speed")
        // Rounded up to two places below, this gives 0.71, the factor used in every scaling step.
        var min = 0.7055555555555556
        // Rounding mode 0 is ROUND_UP, so 0.501 becomes 0.51, and any tiny nonzero speed becomes
        // at least 0.01.
        val finalSpeed = BigDecimal(speed.toDouble()).setScale(2, 0).toDouble()
        val finalMin = BigDecimal(min).setScale(2, 0).toDouble()
        val list = settingMap[direction] ?: return
        // caSpeed is the value shown on the dashboard, capped at 80 in pattern 0 and 180 in
        // pattern 1; speed 0.5 gives 80*0.5*0.71=28.4, so 28, or 180*0.5*0.71=63.9, so 63.
        var caSpeed =
            if (settingOperation.patten == 0) {
                var dSpen = 80 * finalSpeed * finalMin
                Logger.d("rokerSendCmd==dSpen=>$dSpen")
                if (dSpen <= 80) {
                    dSpen.toInt()
                } else {
                    80
                }
            } else {
                var dSpen = 180 * finalSpeed * finalMin
                if (dSpen <= 180) {
                    dSpen.toInt()
                } else {
                    180
                }
            }

        // cmdSpeed is the value written to the device, with 128 for a released rocker; speed 0.5
        // gives 0.5*0.71*56.8=20.16, so 20, in pattern 0, and 0.5*0.71*127=45.09, so 45, in
        // pattern 1.
        var cmdSpeed = if (speed == 0f) {
            128
        } else {
            //不同功率模式比例
            if (settingOperation.patten == 0) {
                var dSpen =
                    finalSpeed * finalMin * (80 * finalMin)
                if (dSpen <= 80) {
                    dSpen.toInt()
                } else {
                    80
                }
            } else {
                //100%-127
                var dSpen = finalSpeed * finalMin * 127
                if (dSpen <= 127.0) {
                    dSpen.toInt()
                } else {
                    127
                }
            }
        }
        Logger.d("rokerSendCmd==caSpeed=>$caSpeed")
        Logger.d("rokerSendCmd==cmdSpeed=>$cmdSpeed")
        val lastSpeed: Float = mSpeedMap[direction] ?: 0f

        // The skip applies only when speed truncates to a nonzero integer, so a speed of 0.5, or a
        // release at 0, is sent every time, even when cmdSpeed is unchanged.
        if ((abs(cmdSpeed - lastSpeed) < 5) && speed.toInt() != 0) {
            // change too small to resend
        } else {
            // A direction without a settingMap entry returned above. If every setting in it is
            // disabled, nothing is sent and the last speed stays unchanged.
            val noneStarted = list.all { !it.isStart }
            if(noneStarted){
                return
            }
            sendTime = System.currentTimeMillis()
            // Stored before the write, so the next call compares against the value just sent.
            mSpeedMap[direction] = cmdSpeed.toFloat()
            // caSpeed is 0 on release and for speeds too small to scale above zero; cmdSpeed then
            // goes to both directions of the axis, 0 and 2 or 1 and 3, so a release value of 128
            // reaches both.
            if (caSpeed == 0) {
                if (direction == 0 || direction == 2) {
                    var list = settingMap[0]
                    if (list != null) {
                        BleHelper.get().write(CodeHelper.get().setPowerModule(cmdSpeed.toDouble(), list))
                    }
                    list = settingMap[2]
                    if (list != null) {
                        BleHelper.get().write(CodeHelper.get().setPowerModule(cmdSpeed.toDouble(), list))
                    }
                } else {
                    var list = settingMap[1]
                    if (list != null) {
                        BleHelper.get().write(CodeHelper.get().setPowerModule(cmdSpeed.toDouble(), list))
                    }
                    list = settingMap[3]
                    if (list != null) {
                        BleHelper.get().write(CodeHelper.get().setPowerModule(cmdSpeed.toDouble(), list))
                    }
                }
            } else {
                BleHelper.get().write(CodeHelper.get().setPowerModule(cmdSpeed.toDouble(), list))
            }

            // Only directions 0 and 2 update the dashboard, and they show caSpeed rather than the
            // value sent.
            if (direction == 0 || direction == 2) {
                binding.dashboardView.setSpeed(caSpeed.toDouble())
            }

        }


    }

    override fun onDestroy() {
        super.onDestroy()
        // Sends the init command to the device as the screen closes, then saves the working
        // setting.
        BleHelper.get().write(CodeHelper.get().setInit())
        spSettingOperation = settingOperation
    }

}
