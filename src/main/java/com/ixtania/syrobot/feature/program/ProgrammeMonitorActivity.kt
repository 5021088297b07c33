/*
 * Live monitor screen for one sensor port of the connected robot over BLE. The selected port
 * (post, 1–6, or 0 after a balance test) and the chosen sensor type (type, 1-based) are shared
 * state. Tapping a port button writes a power-module request built from both, and the read
 * listener registered in onResume shows only replies whose post matches. The type dialog only
 * updates type, and onPause swaps in an empty listener; if no device is online at start, the
 * device list screen is opened first.
 */
package com.ixtania.syrobot.feature.program

import com.orhanobut.logger.Logger
import com.ixtania.syrobot.R
import com.ixtania.syrobot.base.BaseActivity
import com.ixtania.syrobot.bean.DeviceCMOS
import com.ixtania.syrobot.ble.BleHelper
import com.ixtania.syrobot.ble.CodeHelper
import com.ixtania.syrobot.databinding.ActivityProgrammeMonitorBinding
import com.ixtania.syrobot.ext.click
import com.ixtania.syrobot.ext.onClick
import com.ixtania.syrobot.feature.search.BleDevListStateActivity
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class ProgrammeMonitorActivity : BaseActivity<ActivityProgrammeMonitorBinding>() {
    /**
     * 1-based sensor type sent with each port request; the dialog stores position + 1, so picking
     * the first wheel entry gives 1.
     */
    var type = 1
    /**
     * Port whose replies are displayed; 0 means none of the six port buttons is highlighted.
     */
    var post = 1
    lateinit var wheelData: Array<String>
    lateinit var xyData: Array<String>
    private lateinit var selectPostDialog: SelectPostDialog
    override fun getViewBinding(): ActivityProgrammeMonitorBinding {
        return ActivityProgrammeMonitorBinding.inflate(layoutInflater)
    }


    override fun init() {
        // wheelData is indexed by type − 1 and matches the dialog's list, which reads the same
        // cmos_type array.
        wheelData = resources.getStringArray(R.array.cmos_type)
        xyData = resources.getStringArray(R.array.balance_h)
        if (!BleHelper.get().isCurrentDeviceOnline()) {
            startActivity<BleDevListStateActivity>()
        }

        // Confirming only changes the label and the type field; nothing is sent until a port
        // button is tapped.
        selectPostDialog = SelectPostDialog(this, object : SelectPostDialog.OnConfirmClickListener {
            override fun onConfirm(data: String, position: Int) {
                binding.txtMonitorType.text = data
                type = position + 1
            }

        })

    }


    override fun onResume() {
        super.onResume()
        BleHelper.get().setonReadListener(object : BleHelper.OnReadListener {
            override fun readData(type: Int, data: Any) {
                val cmos = data as DeviceCMOS
                // Replies for other ports or other command codes are dropped, so after switching
                // ports the previous port's readings stop appearing.
                if (cmos.post == post && (cmos.cmd == 0x12 || cmos.cmd == 0x23 || cmos.cmd == 0x51)) {
                    Logger.d("readData===>$cmos")
                    runOnUiThread {
                        // A reported type of 1 maps to wheelData[0]; the label follows the
                        // device's reply rather than the dialog choice.
                        binding.txtMonitorType.text = wheelData[cmos.type!! - 1]
                    }
                    when (cmos.type!!) {
                        //接触模块
                        3 -> {
                            // Sensor value 1 means touched; any other value reads as not touched.
                            binding.txtMonitorState.text =
                                getString(if (cmos.sensor == 1) R.string.cmos_touch_yes else R.string.cmos_touch_no)
                        }
                        //颜色
                        6 -> {
                            // When valueOfTo returns null for an unknown sensor code, the colour
                            // error text is shown instead.
                            val color = DeviceCMOS.CmosColor.valueOfTo(cmos.sensor)
                            binding.txtMonitorState.text =
                                if (color == null) getString(R.string.cmos_color_error)
                                else getString(R.string.cmos_color) + color.nameColor
                        }
                        //超声波
                        4, 7 -> {
                            binding.txtMonitorState.text =
                                getString(R.string.cmos_ultrasonic) + cmos.sensor
                        }
                        //灰度
                        8 -> {
                            binding.txtMonitorState.text =
                                getString(R.string.cmos_huidu) + cmos.sensor
                        }
                        //平衡状态
                        5 -> {
                            // This exact low/high pair is handled as a tilt warning: it sets the
                            // label, shows a toast and returns before the normal lookup.
                            if (cmos.sensorL == 0x43 && cmos.sensorH == 0x42) {
                                runOnUiThread {
                                    binding.txtMonitorState.text =
                                        getString(R.string.cmos_direction_dip)
                                    toast(getString(R.string.cmos_direction_dip))
                                }
                                return
                            }
                            runOnUiThread {
                                // sensorH is used directly as an index into balance_h, so it must
                                // fall inside that array; a null sensorH sets the text to null.
                                binding.txtMonitorState.text = cmos.sensorH?.let { xyData[it] }
                            }
                        }
                        else -> {
                            // Remaining types report connection only: command 0x12 counts as
                            // connected, while 0x23 or 0x51 show the connection error.
                            binding.txtMonitorState.text =
                                getString(if (cmos.cmd == 0x12) R.string.cmos_connect else R.string.cmos_connect_error)
                        }
                    }
                }
            }

        })
    }

    override fun onPause() {
        super.onPause()
        // Replaced on pause so the singleton no longer holds this screen; onResume registers again.
        BleHelper.get().setonReadListener(object : BleHelper.OnReadListener {
            override fun readData(type: Int, data: Any) {
            }
        })
    }

    override fun setEvent() {
        super.setEvent()
        binding.run {
            // Each port tap resets the type label, title and state text before the new port is
            // selected.
            click(*arrayOf(txtA, txtB, txtC, txtD, txtE, txtF)) {
                txtMonitorType.text = getString(R.string.senor_type)
                binding.txtMonitorTitle.text = getString(R.string.senor_type)
                binding.txtMonitorState.text = ""
                when (it) {
                    txtA -> {
                        post = 1
                    }
                    txtB -> {
                        post = 2
                    }
                    txtC -> {
                        post = 3
                    }
                    txtD -> {
                        post = 4
                    }
                    txtE -> {
                        post = 5
                    }
                    txtF -> {
                        post = 6
                    }
                }
                // Highlight and request both use the updated post, so the write asks for that
                // port's readings with the current type.
                setViewSelect(post)
                BleHelper.get().write(CodeHelper.get().getPowerModule(post, type))
            }
            txtMonitorType.onClick {
                selectPostDialog.show()
            }
            btnBalanceCalibration.onClick {
                BleHelper.get().write(CodeHelper.get().getPowerModuleCalibration())
            }
            btnBalanceTesting.onClick {
                // Setting post to 0 clears every highlight and makes the listener accept only
                // replies tagged with post 0.
                post = 0
                setViewSelect(post)

                BleHelper.get().write(CodeHelper.get().getPowerModuleTesting())
            }
        }
    }

    /**
     * Exactly one button is selected for values 1–6; any other value selects none.
     */
    private fun setViewSelect(post: Int) {
        binding.run {
            txtA.isSelected = post == 1
            txtB.isSelected = post == 2
            txtC.isSelected = post == 3
            txtD.isSelected = post == 4
            txtE.isSelected = post == 5
            txtF.isSelected = post == 6
        }
    }

    private fun getBalance(h: Int): String {
        val xyData = resources.getStringArray(R.array.balance_h)
        return xyData[h]
    }

}
