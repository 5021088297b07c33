/*
 * Shows live readings from a sensor on one of six ports of a connected BLE device. The user picks
 * a port with six buttons and a sensor type from a dialog, and each port pick writes a request
 * built from the shared `post` and `type` fields. While the screen is resumed, a read listener
 * keeps only `DeviceCMOS` replies for the current `post` and turns them into a state string chosen
 * by sensor type. `onPause` swaps in an empty listener, so replies stop updating this screen.
 */
package com.ixtania.syrobot.ui.programme

import com.miveria.base.ext.click
import com.miveria.base.ext.onClick
import com.orhanobut.logger.Logger
import com.ixtania.syrobot.R
import com.ixtania.syrobot.ble.BleHelper
import com.ixtania.syrobot.ble.CodeHelper
import com.ixtania.syrobot.ble.bean.DeviceCMOS
import com.ixtania.syrobot.ble.search.BleDevListStateActivity
import com.ixtania.syrobot.databinding.ActivityProgrammeMonitorBinding
import com.ixtania.syrobot.mvp.BaseActivity
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class ProgrammeMonitorActivity : BaseActivity<ActivityProgrammeMonitorBinding>() {
    override fun getViewBinding(): ActivityProgrammeMonitorBinding = ActivityProgrammeMonitorBinding.inflate(layoutInflater)
    /**
     * Sensor type, 1-based: dialog position 0 becomes type 1, and it is sent with `post` in every
     * port request.
     */
    var type = 1
    /**
     * Selected port, 1..6 from the buttons, or 0 after balance testing, so only replies whose
     * `post` equals 0 then pass the filter.
     */
    var post = 1
    lateinit var wheelData: Array<String>
    lateinit var xyData: Array<String>
    override fun init() {
        // `wheelData` is indexed by `cmos.type - 1`, while `xyData` is indexed directly by
        // `sensorH`.
        wheelData = resources.getStringArray(R.array.cmos_type)
        xyData = resources.getStringArray(R.array.balance_h)
        // When no device is online the device list screen is opened, and `init` still finishes
        // setting up the dialog.
        if (!BleHelper.get().isCurrentDeviceOnline) {
            startActivity<BleDevListStateActivity>()
        }
        selectPostDialog = SelectPostDialog(this) { data, position ->
            binding.txtMonitorType.text = data
            type = position + 1
        }
    }

    private lateinit var selectPostDialog: SelectPostDialog

    override fun onResume() {
        super.onResume()
        // Replaces whatever listener was set before; the filter reads `post` at the time each
        // reply arrives, not when the listener was made.
        BleHelper.get().setonReadListener(object : BleHelper.OnReadListener {
            override fun readData(type: Int, data: Any) {
                // Every payload delivered here is assumed to be a `DeviceCMOS`.
                val cmos = data as DeviceCMOS
                // Only replies for the selected port with a monitor command (18, 35, 81) are shown
                if (cmos.post != null && cmos.post == post && (cmos.cmd == 18 || cmos.cmd == 35 || cmos.cmd == 81)) {
                    Logger.d("readData===>$cmos")
                    runOnUiThread {
                        binding.txtMonitorType.text = wheelData[cmos.type!! - 1]
                    }
                    // For example, a type 6 reply passes `sensor` to `CmosColor.valueOfTo`, and a
                    // null result shows the colour error text.
                    when (cmos.type!!) {
                        3 -> binding.txtMonitorState.text =
                            if (cmos.sensor == 1) getString(R.string.cmos_touch_yes) else getString(
                                R.string.cmos_touch_no
                            )
                        // Types 4 and 7 share the ultrasonic label, with the raw `sensor` value
                        // appended.
                        4, 7 -> binding.txtMonitorState.text =
                            "${getString(R.string.cmos_ultrasonic)}${cmos.sensor}"
                        6 -> {
                            val color = DeviceCMOS.CmosColor.valueOfTo(cmos.sensor)
                            binding.txtMonitorState.text =
                                if (color == null) getString(R.string.cmos_color_error) else (getString(
                                    R.string.cmos_color
                                ) + color.nameColor)
                        }
                        8 -> binding.txtMonitorState.text = "${getString(R.string.cmos_huidu)}${cmos.sensor}"
                        5 -> {
                            // This exact `sensorL`/`sensorH` pair is shown as the dip message and
                            // also toasted; any other pair shows `xyData[sensorH]`, or null text
                            // when `sensorH` is null.
                            if (cmos.sensorL == 0x43 && cmos.sensorH == 0x42) {
                                runOnUiThread {
                                    binding.txtMonitorState.text = getString(R.string.cmos_direction_dip)
                                    toast(getString(R.string.cmos_direction_dip))
                                }
                            } else {
                                runOnUiThread {
                                    binding.txtMonitorState.text = cmos.sensorH?.let { it1 -> xyData[it1] }
                                }

                            }
                        }
                        else -> {
                            // Any other type shows the connected text only for cmd 18; cmd 35 or
                            // 81 shows the connect error text.
                            binding.txtMonitorState.text =
                                if (cmos.cmd != 18) getString(R.string.cmos_connect_error) else getString(
                                    R.string.cmos_connect
                                )
                        }
                    }
                }
            }
        })
    }

    override fun onPause() {
        super.onPause()
        BleHelper.get().setonReadListener(object : BleHelper.OnReadListener {
            override fun readData(type: Int, data: Any) {}
        })
    }


    override fun setEvent() {
        super.setEvent()
        // Each port button resets the labels to the placeholder, sets `post`, highlights the
        // button and requests that port.
        click(binding.txtA, binding.txtB, binding.txtC, binding.txtD, binding.txtE, binding.txtF) {
            binding.txtMonitorType.text = getString(R.string.senor_type)
            binding.txtMonitorTitle.text = getString(R.string.senor_type)
            binding.txtMonitorState.text = ""
            post = when (it) {
                binding.txtA -> 1
                binding.txtB -> 2
                binding.txtC -> 3
                binding.txtD -> 4
                binding.txtE -> 5
                binding.txtF -> 6
                else -> post
            }
            setViewSelect(post)
            // `type` is not reset, so the last type chosen in the dialog is sent with the new
            // port.
            BleHelper.get().write(CodeHelper.get().getPowerModule(post, type))

        }
        binding.txtMonitorType.onClick {
            selectPostDialog.show()
        }
        binding.btnBalanceCalibration.onClick {
            BleHelper.get().write(CodeHelper.get().powerModuleCalibration)
        }
        binding.btnBalanceTesting.onClick {
            // Setting `post` to 0 leaves every port button unselected.
            post = 0
            setViewSelect(post)
            BleHelper.get().write(CodeHelper.get().powerModuleTesting)
        }
    }

    /**
     * Exactly one button is selected for `post` 1..6, and none for any other value.
     */
    private fun setViewSelect(post: Int) {
        binding.txtA.isSelected = post == 1
        binding.txtB.isSelected = post == 2
        binding.txtC.isSelected = post == 3
        binding.txtD.isSelected = post == 4
        binding.txtE.isSelected = post == 5
        binding.txtF.isSelected = post == 6
    }

    /**
     * Reloads the `balance_h` array on each call and returns element `h`, so `h` must be a valid
     * index into it.
     */
    private fun getBalance(h: Int): String {
        val xyData = resources.getStringArray(R.array.balance_h)
        return xyData[h]
    }


}
