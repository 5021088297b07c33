/*
 * Shows a control screen for a Bluetooth LE device, with four direction buttons that send fixed
 * commands to it. On startup it checks whether the current device is online; if it is not, it
 * opens a device list screen and shows a hint. Each time the screen resumes, it sets the Bluetooth
 * icon from the online state, subscribes to notifications if the device is online, and registers a
 * connection listener. A button press sends that button's command through write, and lifting or
 * cancelling the touch sends one shared release command. Incoming notifications are only logged as
 * hex on the UI thread.
 */
package com.ixtania.syrobot.ui.ble

import android.bluetooth.BluetoothGattCharacteristic
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.Toast

import cn.com.heaton.blelibrary.ble.callback.BleNotifyCallback

import com.miveria.base.ext.click
import com.orhanobut.logger.Logger
import com.ixtania.syrobot.R
import com.ixtania.syrobot.ble.BleHelper
import com.ixtania.syrobot.ble.CodeHelper
import com.ixtania.syrobot.ble.HexUtil
import com.ixtania.syrobot.ble.bean.BleRssiDevice
import com.ixtania.syrobot.ble.search.Ble0xDevListStateActivity
import com.ixtania.syrobot.ble.search.BleDevListStateActivity
import com.ixtania.syrobot.databinding.ActivityMouldControlBleBinding
import com.ixtania.syrobot.mvp.BaseActivity

import java.util.UUID

import org.jetbrains.anko.startActivity

class MouldControlBleActivity : BaseActivity<ActivityMouldControlBleBinding>(),
    View.OnTouchListener {

    companion object {
        private const val TAG = "MouldControlBleActivity"
    }

    override fun getViewBinding(): ActivityMouldControlBleBinding {
        return ActivityMouldControlBleBinding.inflate(layoutInflater)
    }

    override fun init() {
        // This only opens the list screen without finishing, so this activity stays underneath it
        // and onResume runs again when the user comes back.
        if (!BleHelper.get().isCurrentDeviceOnline) {
            startActivity<Ble0xDevListStateActivity>()
            Toast.makeText(this, getString(R.string.ble_connect_hint), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Notifications arrive off the main thread, so the handling is posted to the UI thread.
     * Payloads shorter than two bytes are dropped, and longer ones are only logged.
     */
    private val notifyCallback: BleNotifyCallback<BleRssiDevice> = object : BleNotifyCallback<BleRssiDevice>() {
        override fun onChanged(device: BleRssiDevice?, characteristic: BluetoothGattCharacteristic?) {
            if (characteristic == null) return
            this@MouldControlBleActivity.runOnUiThread(Runnable {

                val bytes = characteristic.value
                if (bytes.size < 2) return@Runnable

                Logger.d(
                    "===BleReadCallback===" + HexUtil.bytesToHexString(bytes)
                )
            })
        }

    }

    /**
     * This listener is registered in onResume and reports connection events through toasts and
     * logs.
     */
    private val connectCallback: BleHelper.OnConnectStatusChangeListener =
        object : BleHelper.OnConnectStatusChangeListener {
            override fun onConnectException(device: BleRssiDevice?, errorCode: Int) {
                Toast.makeText(
                    this@MouldControlBleActivity,
                    getString(R.string.cmos_connect_error),
                    Toast.LENGTH_SHORT
                )
                    .show()
                // The icon follows the same rule as in onResume: icon_ble_off when the device is
                // online, and ic_ble otherwise.
                if (BleHelper.get().isCurrentDeviceOnline) {
                    binding.imgbtnBle.setImageResource(R.mipmap.icon_ble_off)
                } else {
                    binding.imgbtnBle.setImageResource(R.mipmap.ic_ble)
                }
            }

            override fun onConnectTimeOut(device: BleRssiDevice?) {
                Logger.e("onConnectTimeOut: " + device!!.bleAddress)
                Toast.makeText(
                    this@MouldControlBleActivity,
                    getString(R.string.cmos_connect_timeout),
                    Toast.LENGTH_SHORT
                ).show()
            }

            override fun onReady(device: BleRssiDevice) {
                Toast.makeText(
                    this@MouldControlBleActivity,
                    getString(R.string.blu_connect_succeed),
                    Toast.LENGTH_SHORT
                ).show()
            }

            override fun onConnectionChanged(device: BleRssiDevice) {
                Logger.e("onConnectionChanged: " + device.getConnectionState())
            }

            override fun onConnectCancel(device: BleRssiDevice?) {
                Logger.e("onConnectCancel: " + device!!.bleName)
            }
        }


    override fun onResume() {
        super.onResume()
        // This runs on every resume, so the icon updates after the user returns from either device
        // list screen.
        if (BleHelper.get().isCurrentDeviceOnline) {
            binding.imgbtnBle.setImageResource(R.mipmap.icon_ble_off)
        } else {
            binding.imgbtnBle.setImageResource(R.mipmap.ic_ble)
        }

        // The subscription is made only if the device is online at resume time. A connection made
        // while this screen is showing gets no subscription until the next resume.
        if (BleHelper.get().isCurrentDeviceOnline) {
            BleHelper.get().enableNotifyByUuid(
                UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"),
                UUID.fromString("0000ffe4-0000-1000-8000-00805f9b34fb"), notifyCallback
            )
        }

        // The listener is set on every resume, whether or not a device is online.
        BleHelper.get().setConnectStatusChangeLis(connectCallback)

    }

    override fun setEvent() {
        super.setEvent()
        // The icon opens BleDevListStateActivity, while init opens Ble0xDevListStateActivity.
        click(binding.imgbtnBle) {

            if (it == binding.imgbtnBle)
                startActivity<BleDevListStateActivity>()
        }

        // All four buttons share the onTouch method below.
        binding.ibtnUp.setOnTouchListener(this)
        binding.ibtnDown.setOnTouchListener(this)
        binding.ibtnLeft.setOnTouchListener(this)
        binding.ibtnRight.setOnTouchListener(this)


    }


    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        // A null event matches no branch, and the method still returns true.
        when (event?.action) {
            // Each press sends exactly one frame. Holding the button does not repeat it.
            MotionEvent.ACTION_DOWN -> {
                if (v == binding.ibtnUp) {
                    Log.d(TAG, "onTouch: down up")
                    write(CodeHelper.get().change2Byte(intArrayOf(0xf0, 0xa5, 0x02, 0x01)))
                } else if (v == binding.ibtnDown) {
                    Log.d(TAG, "onTouch: down down")
                    write(CodeHelper.get().change2Byte(intArrayOf(0xf0, 0xa5, 0x02, 0x02)))
                } else if (v == binding.ibtnLeft) {
                    Log.d(TAG, "onTouch: down left")
                    write(CodeHelper.get().change2Byte(intArrayOf(0xf0, 0xa5, 0x02, 0x03)))
                } else if (v == binding.ibtnRight) {
                    Log.d(TAG, "onTouch: down right")
                    write(CodeHelper.get().change2Byte(intArrayOf(0xf0, 0xa5, 0x02, 0x04)))
                }
            }
            // The same frame is sent whichever button is released, and it is also sent when the
            // gesture is cancelled.
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                write(CodeHelper.get().change2Byte(intArrayOf(0xf0, 0xa5, 0x05, 0xf7)))
            }
        }
        // Returning true consumes ACTION_DOWN, so the view keeps getting the later UP or CANCEL
        // events that send the release frame.
        return true
    }

    /**
     * This returns writeByUUID's result, but onTouch ignores it, so a failed write is not
     * reported. A null final argument is passed.
     */
    fun write(data: ByteArray): Boolean {
        return BleHelper.get().writeByUUID(
            UUID.fromString("0000ffe5-0000-1000-8000-00805f9b34fb"),
            UUID.fromString("0000ffe9-0000-1000-8000-00805f9b34fb"),
            data, null
        )
    }
}
