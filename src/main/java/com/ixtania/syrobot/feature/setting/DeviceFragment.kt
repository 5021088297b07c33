/*
 * Shows the Bluetooth device's volume on a 0..100 seek bar and lets the user change it. init asks
 * the device for its volume, and the listener set in setEvent scales the 0x93 reply onto the bar
 * and keeps it in seekProgress. When the user lets go of the bar, the value is scaled back and
 * written to the device. If the device is offline or the write fails, the bar and label return to
 * seekProgress.
 */
package com.ixtania.syrobot.feature.setting

import android.bluetooth.BluetoothGattCharacteristic
import android.widget.SeekBar
import android.widget.Toast
import cn.com.heaton.blelibrary.ble.callback.BleWriteCallback
import com.ixtania.syrobot.R
import com.ixtania.syrobot.base.BaseFragment
import com.ixtania.syrobot.bean.BleRssiDevice
import com.ixtania.syrobot.bean.DeviceCMOS
import com.ixtania.syrobot.ble.BleHelper
import com.ixtania.syrobot.ble.CodeHelper
import com.ixtania.syrobot.data.SUIT_TYPE_MIDDLE_RANK
import com.ixtania.syrobot.databinding.FragmentDeviceBinding
import com.ixtania.syrobot.util.common.Preference
import android.view.LayoutInflater
import android.view.ViewGroup

class DeviceFragment : BaseFragment<FragmentDeviceBinding>() {

    /**
     * Replies are handled only when this stored suit type equals SUIT_TYPE_MIDDLE_RANK.
     */
    private var mSuitType: Int by Preference.int("suitType")

    /**
     * Last volume reported by the device, on the bar's 0..100 scale, used to undo a rejected
     * change.
     */
    var seekProgress: Int = 0

    override fun getViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): FragmentDeviceBinding {
        return FragmentDeviceBinding.inflate(layoutInflater)
    }


    override fun init() {
        BleHelper.get().write(CodeHelper.get().getVolume())
    }

    override fun setEvent() {
        super.setEvent()
        BleHelper.get().setonReadListener(object : BleHelper.OnReadListener {
            override fun readData(type: Int, data: Any) {
                // A reply can arrive after the view is destroyed, and binding must not be touched
                // then.
                if (view == null) return
                if (mSuitType == SUIT_TYPE_MIDDLE_RANK) {
                    data as DeviceCMOS
                    when (data.cmd) {
                        0x93 -> {
                            // device volume 0..30 mapped onto the 0..100 seek bar
                            binding.seekBar.progress = (data.type!! * (10 / 3.0)).toInt()
                            // Example: a device volume of 15 gives 15 × 3.333 = 50 on the bar.
                            seekProgress = binding.seekBar.progress
                            binding.txtSeekPro.text = seekProgress.toString()
                        }
                    }

                }
            }
        })
        binding.seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only the label follows the drag; nothing is sent until the touch ends.
                binding.txtSeekPro.text = progress.toString()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                if (BleHelper.get().isCurrentDeviceOnline()) {
                    // The value is truncated after scaling: bar 50 sends 15, and bar 55 sends 16
                    // (16.5), which reads back as 53.
                    BleHelper.get().write(
                        CodeHelper.get().setVolume((seekBar.progress * 0.3).toInt()),
                        object : BleWriteCallback<BleRssiDevice>() {
                            override fun onWriteFailed(device: BleRssiDevice, failedCode: Int) {
                                super.onWriteFailed(device, failedCode)
                                // Restores the last reported value so the bar does not show a
                                // volume the device did not take.
                                seekBar.progress = seekProgress
                                binding.txtSeekPro.text = seekProgress.toString()
                            }

                            // seekProgress is not updated here and changes only when a 0x93 reply
                            // arrives.
                            override fun onWriteSuccess(
                                device: BleRssiDevice,
                                characteristic: BluetoothGattCharacteristic
                            ) {

                            }

                        })
                } else {
                    Toast.makeText(context!!, getString(R.string.ble_connect_hint), Toast.LENGTH_SHORT)
                        .show()
                    seekBar.progress = seekProgress
                    binding.txtSeekPro.text = seekProgress.toString()
                }


            }

        })


    }


}
