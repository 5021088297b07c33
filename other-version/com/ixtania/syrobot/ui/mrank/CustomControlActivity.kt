/*
 * Drives a BLE device from two on-screen rockers and three buttons, turning each rocker direction
 * and deflection into power-module commands. On each resume, per-direction ShakeSetting lists are
 * parsed from a preference JSON string into settingMap, and that map decides which lists each
 * command is built from. The operation setting (mode, patten) is loaded in init, changed by the
 * shift and cut controls, and written back to preferences on the shift click and in onDestroy,
 * which also writes the init command. mSpeedMap remembers the last command value per direction so
 * that near-repeats can be skipped.
 */
package com.ixtania.syrobot.ui.mrank

import android.widget.Toast
import com.miveria.base.ext.click
import com.miveria.base.ext.onClick
import com.miveria.base.util.Preference
import com.orhanobut.logger.Logger
import com.ixtania.syrobot.R
import com.ixtania.syrobot.bean.ControlOperationSetting
import com.ixtania.syrobot.bean.ControlSetting
import com.ixtania.syrobot.bean.ShakeSetting
import com.ixtania.syrobot.ble.BleHelper
import com.ixtania.syrobot.ble.CodeHelper
import com.ixtania.syrobot.ble.bean.BleRssiDevice
import com.ixtania.syrobot.ble.search.BleDevListStateActivity
import com.ixtania.syrobot.databinding.ActivityCustomControlBinding
import com.ixtania.syrobot.mvp.BaseActivity
import com.ixtania.syrobot.widget.RockerView
import java.math.BigDecimal
import org.jetbrains.anko.startActivity

class CustomControlActivity : BaseActivity<ActivityCustomControlBinding>() {

    /**
     * True when any direction has a ShakeSetting with isStart set; while false, every rocker move
     * shows the shake_hint toast.
     */
    private var isSettingOpen = false
    private var sendTime = 0L


    /**
     * Persisted copy of the operation setting; assigning it writes to preferences, so it is only
     * set on the shift click and in onDestroy.
     */
    private var spSettingOperation: ControlOperationSetting? by Preference.obj("com.miveria.base.CONTROL_OPERSATION_SETTING")
    /**
     * Working copy that the UI mutates; it starts as a default instance and is replaced by the
     * stored one in init when one exists.
     */
    private var settingOperation = ControlOperationSetting()
    private var settingData by Preference.string("com.miveria.base.CONTROL_SETTING_JSON")
    /**
     * Keyed by direction: 0 to 3 come from the rockers and 4 to 6 from the buttons. It is filled
     * in onResume and never cleared, so a key missing from newer data keeps its old list.
     */
    private val settingMap = HashMap<Int, ArrayList<ShakeSetting>>()

    /**
     * 各方向上次发送的速度
     */
    private val mSpeedMap= HashMap<Int, Float>()

    override fun getViewBinding(): ActivityCustomControlBinding {
        return ActivityCustomControlBinding.inflate(layoutInflater)
    }

    /**
     * Shows the device list and a hint when no device is online, but init still continues and sets
     * up the controls from the stored setting.
     */
    override fun init() {
        if (!BleHelper.get().isCurrentDeviceOnline())
        {
            startActivity<BleDevListStateActivity>()
            Toast.makeText(this, getString(R.string.ble_connect_hint), Toast.LENGTH_SHORT).show()
        }
        spSettingOperation?.let {
            settingOperation = it
        }
        // A nonzero stored mode switches both rockers to cut mode before the user touches them.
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
        // 连接初始化ic
        if (BleHelper.get().currentDevice?.isConnected == true) {
            binding.imgbtnBle.setImageResource(R.mipmap.icon_ble_off)
        } else {
            binding.imgbtnBle.setImageResource(R.mipmap.ic_ble)
        }
        isSettingOpen = false
        // Re-reading on every resume picks up changes made in ControlSettingActivity after
        // returning from it.
        ControlSetting.getSettingList(settingData).forEach {
            settingMap[it.direction] = it.settings
            for (i in 0 until it.settings.size) {
                // The break leaves only the inner loop. isSettingOpen is recomputed on each resume.
                if (!isSettingOpen && it.settings[i].isStart) {
                    isSettingOpen = true
                    break
                }
            }
        }
        // The listener is registered again on each resume; connectCallBack only reacts to
        // connection errors.
        BleHelper.get().setConnectStatusChangeLis(connectCallBack)
    }

    override fun setEvent() {
        super.setEvent()
        binding.ivShift.onClick {
            if (settingOperation.patten == 0) {
                settingOperation.patten = 1
                binding.ivShift.setImageResource(R.mipmap.ic_shift_selected)
            } else {
                settingOperation.patten = 0
                binding.ivShift.setImageResource(R.mipmap.ic_shift)
            }
            spSettingOperation = settingOperation
        }
        binding.imgbtnEdit.onClick {
            startActivity<ControlSettingActivity>()
        }
        binding.imgbtnBle.onClick {
            startActivity<BleDevListStateActivity>()
        }
        binding.ivCut.onClick {
            binding.leftRokerView.setCutMode()
            binding.rightRokerView.setCutMode()
            // Only the left rocker's mode is read, and it is stored for both. It reaches
            // preferences on the next shift click or in onDestroy.
            if (binding.leftRokerView.getMode() == 0) {
                settingOperation.mode = 0
            } else {
                settingOperation.mode = 1
            }
        }
        click(binding.ivTurn, binding.ivMusic, binding.ivRotate) {
            val i = when (it) {
                binding.ivTurn -> 4
                binding.ivMusic -> 5
                binding.ivRotate -> 6
                else -> 4
            }
            val list = settingMap[i]
            // Buttons use keys 4, 5 and 6 at a fixed 80.0. Nothing is sent if that key has no settings.
            if (list != null) { BleHelper.get().write(CodeHelper.get().setPowerModule(80.0, list)) }
        }
        // Both rockers share one path: the hint toast is shown if nothing is started, and the
        // command is still attempted.
        binding.leftRokerView.setDirectionListener(object : RockerView.OnDirectionListener {
            override fun direction(direction: Int, speed: Float) {
                if (!isSettingOpen) {
                    Toast.makeText(this@CustomControlActivity, getString(R.string.shake_hint), Toast.LENGTH_SHORT).show()
                }
                rokerSendCmd(direction, speed)
            }
        })
        binding.rightRokerView.setDirectionListener(object : RockerView.OnDirectionListener {
            override fun direction(direction: Int, speed: Float) {
                if (!isSettingOpen) {
                    Toast.makeText(this@CustomControlActivity, getString(R.string.shake_hint), Toast.LENGTH_SHORT).show()
                }
                rokerSendCmd(direction, speed)
            }
        })
    }

    // 油门摇杆 0-1
    // 相对速度  转速 0-180  马力 0-80
    fun rokerSendCmd (direction: Int , speed: Float) {
        // Computes two values: caSpeed for the dashboard, capped at 80 or 180 by patten, and
        // cmdSpeed for the device, capped at 80 or 127. The two caps differ.
        Logger.d("rokerSendCmd==speed=>$speed")
        // Rounds away from zero to two places, e.g. speed 0.503 gives 0.51.
        val iSpeed  = BigDecimal(speed.toDouble()).setScale(2, BigDecimal.ROUND_UP).toDouble()
        // 127/180 is 0.7055…, which rounds up to 0.71.
        val tmpR = BigDecimal(127.0 / 180).setScale(2, BigDecimal.ROUND_UP).toDouble()
        val list = settingMap[direction] ?: return
        var caSpeed = 0
        // For patten 0 and speed 0.5, d = 80 × 0.5 × 0.71 = 28.4, so caSpeed is 28. For patten 1,
        // d = 180 × 0.5 × 0.71 = 63.9, so caSpeed is 63.
        if (settingOperation.patten == 0) {
            val d =80*iSpeed*tmpR
            Logger.d("rokerSendCmd==dSpen=>$d")
            caSpeed = if (d>80.0) 80 else d.toInt() }else{
            val d =180*iSpeed*tmpR
            caSpeed = if (d>180.0) 180 else d.toInt() }
        var cmdSpeed =127

        // A released rocker (speed 0) always sends 128, whatever the patten.
        if (speed==0f){
            cmdSpeed = 128
        }else{
            // Patten 0 scales by 80 × 0.71 = 56.8, so speed 1.0 gives 0.71 × 56.8 ≈ 40.3, or 40.
            // Patten 1 gives 0.71 × 127 ≈ 90.2, or 90.
            if (settingOperation.patten == 0) {
                val d=iSpeed*tmpR*(80*tmpR)
                cmdSpeed = if (d>80.0) 80 else d.toInt() }else{
                val d=iSpeed*tmpR*127
                cmdSpeed = if (d>127.0) 127 else d.toInt() }
        }

        Logger.d("rokerSendCmd==caSpeed=>$caSpeed")
        Logger.d("rokerSendCmd==cmdSpeed=>$cmdSpeed")
        val dTemp =mSpeedMap[direction]?:0f
        val dSpeed = cmdSpeed.toFloat()
        // The skip applies only when the last value for this direction is within 5 and speed
        // truncates to a nonzero whole number, e.g. 1.0. Smaller deflections are never skipped
        // here.
        if (Math.abs(dSpeed-dTemp)<5&&speed.toInt()!=0){
            return
        }
        var start = true
        // Nothing is sent if this direction has no entry in settingMap. The command goes out only if at
        // least one of its settings is started.
        for (i in 0 until list.size) {
            if (list[i].isStart) {
                start =false
            }
        }

        if (!start)
        {
            sendTime = System.currentTimeMillis()
            mSpeedMap[direction] = dSpeed
            // caSpeed is 0 when the rocker is released or only barely moved. For example, patten 0
            // and speed 0.01 give 80 × 0.01 × 0.71 = 0.568, or 0. Then the value goes to both
            // directions of the pair: 0 with 2, or 1 with 3.
            if (caSpeed ==0) {
                when(direction){
                    0,2 -> {
                        val list1 =  settingMap[0]
                        if (list1 != null) { BleHelper.get().write(CodeHelper.get().setPowerModule(cmdSpeed.toDouble(), list1)) }
                        val list2 =  settingMap[2]
                        if (list2 != null) {  BleHelper.get().write(CodeHelper.get().setPowerModule(cmdSpeed.toDouble(), list2)) }
                    }
                    else ->{
                        val list1 =  settingMap[1]
                        if (list1 != null) { BleHelper.get().write(CodeHelper.get().setPowerModule(cmdSpeed.toDouble(), list1)) }
                        val list2 =  settingMap[3]
                        if (list2 != null) {  BleHelper.get().write(CodeHelper.get().setPowerModule(cmdSpeed.toDouble(), list2)) }
                    }
                }
            }
            else
            {
                // With nonzero caSpeed, only this direction's settings receive cmdSpeed.
                BleHelper.get().write(CodeHelper.get().setPowerModule(cmdSpeed.toDouble(), list))
            }
            // Only directions 0 and 2 move the dashboard, and it shows caSpeed, not the value
            // sent.
            if (direction == 0 || direction == 2) {
                binding.dashboardView.setSpeed(caSpeed)
            }
        }
    }



    /**
     * Only onConnectException acts: it shows an error toast and redraws the BLE icon from the
     * current connection state, in the same way as onResume.
     */
    private val connectCallBack = object : BleHelper.OnConnectStatusChangeListener {


        override fun onReady(device: BleRssiDevice) {
        }

        override fun onConnectException(device: BleRssiDevice?, errorCode: Int) {
            Toast.makeText(this@CustomControlActivity, getString(R.string.cmos_connect_error), Toast.LENGTH_SHORT).show()
            if (BleHelper.get().currentDevice?.isConnected == true) {
                binding.imgbtnBle.setImageResource(R.mipmap.icon_ble_off)
            } else {
                binding.imgbtnBle.setImageResource(R.mipmap.ic_ble)
            }
        }

        override fun onConnectionChanged(device: BleRssiDevice) {

        }

        override fun onConnectCancel(device: BleRssiDevice?) {

        }

        override fun onConnectTimeOut(device: BleRssiDevice?) {

        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Sends the init command on exit, then persists any mode change made with the cut control.
        BleHelper.get().write(CodeHelper.get().setInit())
        spSettingOperation = settingOperation
    }


}
