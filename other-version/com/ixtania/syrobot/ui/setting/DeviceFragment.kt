/*
 * Lets the user read and set the device's volume with a seek bar. init writes the volume command,
 * and a BLE read listener turns a reply with cmd 0x93 into slider progress saved in seekProgress.
 * Releasing the slider writes the scaled volume if the device is online. A failed write or an
 * offline device snaps the slider back.
 */
package com.ixtania.syrobot.ui.setting

import android.bluetooth.BluetoothGattCharacteristic
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.Toast

import cn.com.heaton.blelibrary.ble.callback.BleWriteCallback

import com.miveria.base.util.Preference
import com.ixtania.syrobot.R
import com.ixtania.syrobot.ble.BleHelper
import com.ixtania.syrobot.ble.CodeHelper
import com.ixtania.syrobot.ble.bean.BleRssiDevice
import com.ixtania.syrobot.ble.bean.DeviceCMOS
import com.ixtania.syrobot.databinding.FragmentDeviceBinding
import com.ixtania.syrobot.mvp.BaseFragment

class DeviceFragment : BaseFragment<FragmentDeviceBinding>() {

    private var mSuitType: Int  by Preference.int("suitType")
    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?) = FragmentDeviceBinding.inflate(layoutInflater)
    /**
     * Last volume taken from a device reply, in slider units. Used to undo the slider.
     */
    var seekProgress = 0
    override fun init() {
        BleHelper.get().write(CodeHelper.get().volume)
    }

    override fun setEvent() {
        super.setEvent()

        BleHelper.get().setonReadListener(object : BleHelper.OnReadListener {
            override fun readData(type: Int, data: Any) {
                // Skips replies that arrive while the fragment has no view, so binding is not
                // touched.
                if (view == null) return
                // Only suit type 0 is handled, and then data is cast to DeviceCMOS.
                if (mSuitType == 0) {
                    data as DeviceCMOS
                    if (data.cmd != null && data.cmd ?: 0x00 == 0x93) { //读音量
                        // Scales and truncates, so type 9 gives 30 and type 16 gives 53.
                        binding.seekBar.progress = (data.type!! * 3.3333333333333335).toInt()
                        seekProgress = binding.seekBar.progress
                        binding.txtSeekPro.text = seekProgress.toString()
                    }
                }
            }
        })

        binding.seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Also fires for programmatic changes, so the resets below update the label too.
                binding.txtSeekPro.text = progress.toString()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                if (BleHelper.get().isCurrentDeviceOnline) {
                    // Truncated, so progress 55 sends 16. A later reply of 16 shows 53, not 55.
                    val volume = seekBar.progress * 0.3 //设置范围是0-30
                    BleHelper.get().write(CodeHelper.get().setVolume(volume.toInt()), object : BleWriteCallback<BleRssiDevice>() {
                        override fun onWriteFailed(device: BleRssiDevice?, failedCode: Int) {
                            super.onWriteFailed(device, failedCode)
                            seekBar.progress = seekProgress
                            binding.txtSeekPro.text = seekProgress.toString()
                        }

                        override fun onWriteSuccess(device: BleRssiDevice?, characteristic: BluetoothGattCharacteristic?) {

                        }
                    })
                } else {
                    val toast = Toast.makeText(context!!, getString(R.string.ble_connect_hint), Toast.LENGTH_SHORT)
                    toast.show()
                    seekBar.progress = seekProgress
                    binding.txtSeekPro.text = seekProgress.toString()
                }
            }
        })
    }
}
