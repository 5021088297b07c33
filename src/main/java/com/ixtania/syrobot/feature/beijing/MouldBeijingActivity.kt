/*
 * Screen that drives a connected Bluetooth LE device with four direction buttons, using BleHelper
 * for the link and CodeHelper to turn int arrays into bytes. Pressing a button writes a four-byte
 * frame whose last byte is 1 to 4 for up, down, left or right, and lifting or cancelling the touch
 * writes one shared release frame. Each onResume refreshes the Bluetooth icon, turns on
 * notifications from one service/characteristic pair when a device is online and registers the
 * connection listener. Incoming notifications are only logged, and writes go to a second
 * service/characteristic pair.
 */
package com.ixtania.syrobot.feature.beijing

import android.bluetooth.BluetoothGattCharacteristic
import android.util.Log
import android.view.MotionEvent
import android.view.View
import cn.com.heaton.blelibrary.ble.callback.BleNotifyCallback
import com.orhanobut.logger.Logger
import com.ixtania.syrobot.R
import com.ixtania.syrobot.base.BaseActivity
import com.ixtania.syrobot.bean.BleRssiDevice
import com.ixtania.syrobot.ble.BleHelper
import com.ixtania.syrobot.ble.CodeHelper
import com.ixtania.syrobot.databinding.ActivityMouldControlBleBinding
import com.ixtania.syrobot.ext.click
import com.ixtania.syrobot.ext.toHexString
import com.ixtania.syrobot.feature.search.Ble0xDevListStateActivity
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast
import java.util.UUID

class MouldBeijingActivity : BaseActivity<ActivityMouldControlBleBinding>(),View.OnTouchListener {

    companion object {
        private const val TAG = "MouldControlBleActivity"
    }
    override fun getViewBinding(): ActivityMouldControlBleBinding {
        return ActivityMouldControlBleBinding.inflate(layoutInflater)
    }

    /**
     * When no device is online, the device list screen opens over this one with a hint toast; this
     * activity is not finished, so returning from the list runs onResume again.
     */
    override fun init() {
        window.navigationBarColor = resources.getColor(R.color.ble0x_bot_bg)
        if(!BleHelper.get().isCurrentDeviceOnline()){
            startActivity<Ble0xDevListStateActivity>()
            toast(getString(R.string.ble_connect_hint))
        }
    }

    /**
     * Notifications can arrive off the main thread, so the value is read inside runOnUiThread;
     * frames shorter than two bytes are dropped and the rest are only logged as hex.
     */
    private val notifyCallback = object : BleNotifyCallback<BleRssiDevice>(){
        override fun onChanged(device: BleRssiDevice?, characteristic: BluetoothGattCharacteristic?) {
            characteristic ?: return
            runOnUiThread {
                val data = characteristic.value
                if(data.size < 2){
                    return@runOnUiThread
                }
                Logger.d("===BleReadCallback===" + data!!.toHexString())
            }

        }
    }

    /**
     * Runs on every return, for example back from the device list, so the icon shows the current
     * link state without the activity being recreated.
     */
    override fun onResume() {
        super.onResume()
        if(BleHelper.get().isCurrentDeviceOnline()){
            binding.include.imgbtnBle.setBackgroundResource(R.drawable.main_ble_online)
        }else{
            binding.include.imgbtnBle.setBackgroundResource(R.drawable.main_ble)
        }

        // Notifications are enabled only while a device is online; a device connected on another
        // screen gets them when this screen resumes.
        if(BleHelper.get().isCurrentDeviceOnline()){
            BleHelper.get().enableNotifyByUuid(
                UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"),
                UUID.fromString("0000ffe4-0000-1000-8000-00805f9b34fb"),notifyCallback
            )

        }
        BleHelper.get().setConnectStatusChangeLis(connectCallback)

    }

    override fun setEvent() {
        super.setEvent()
        click(binding.include.imgbtnBle,binding.include.ivBack){
            if(it == binding.include.ivBack){
                finish()
            }else if(it == binding.include.imgbtnBle){
                startActivity<Ble0xDevListStateActivity>()
            }
        }
        binding.ibtnUp.setOnTouchListener(this)
        binding.ibtnDown.setOnTouchListener(this)
        binding.ibtnLeft.setOnTouchListener(this)
        binding.ibtnRight.setOnTouchListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
    }
    /**
     * Only onConnectException refreshes the Bluetooth icon; the other callbacks just log or toast,
     * so the icon may stay stale until the next onResume.
     */
    private val connectCallback = object : BleHelper.OnConnectStatusChangeListener {
        override fun onConnectionChanged(device: BleRssiDevice) {
            Logger.e("onConnectionChanged: ${device.connectionState}")
        }

        override fun onConnectException(device: BleRssiDevice?, errorCode: Int) {
            toast(getString(R.string.cmos_connect_error))

            if (BleHelper.get().isCurrentDeviceOnline()) {
                binding.include.imgbtnBle.setBackgroundResource(R.drawable.main_ble_online)
            } else {
                binding.include.imgbtnBle.setBackgroundResource(R.drawable.main_ble)
            }
        }

        override fun onConnectTimeOut(device: BleRssiDevice?) {
            Logger.e("onConnectTimeOut: ${device!!.bleAddress}")
            toast(getString(R.string.cmos_connect_timeout))
        }

        override fun onConnectCancel(device: BleRssiDevice?) {
            Logger.e("onConnectCancel: ${device!!.bleName}")
        }

        override fun onReady(device: BleRssiDevice) {
            toast(getString(R.string.blu_connect_succeed))

        }

    }

    /**
     * Each of the four buttons shares this listener. A null event maps to -1 and matches no
     * branch, and ACTION_MOVE sends nothing. Example: pressing ibtnLeft writes 240,165,2,3, and
     * releasing it, or any other button, writes 240,165,5,247.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        when(event?.action ?: -1){
            MotionEvent.ACTION_UP,MotionEvent.ACTION_CANCEL->{
                write(CodeHelper.get().change2Byte(arrayOf(240,165,5,247).toIntArray()))
            }
            MotionEvent.ACTION_DOWN->{
                when (v){
                    binding.ibtnUp->{
                        Log.d(TAG, "onTouch: down up")
                        write(CodeHelper.get().change2Byte(arrayOf(240,165,2,1).toIntArray()))
                    }
                    binding.ibtnDown->{
                        Log.d(TAG, "onTouch: down down")
                        write(CodeHelper.get().change2Byte(arrayOf(240,165,2,2).toIntArray()))
                    }
                    binding.ibtnLeft->{
                        Log.d(TAG, "onTouch: down left")
                        write(CodeHelper.get().change2Byte(arrayOf(240,165,2,3).toIntArray()))
                    }
                    binding.ibtnRight->{
                        Log.d(TAG, "onTouch: down right")
                        write(CodeHelper.get().change2Byte(arrayOf(240,165,2,4).toIntArray()))
                    }
                }
            }

        }
        // Returning true consumes ACTION_DOWN, which the view needs in order to receive the later
        // ACTION_UP or ACTION_CANCEL; without it the release frame would never be sent.
        return true
    }

    /**
     * Writes to a different service/characteristic pair from the one used for notifications, with
     * no result callback; the Boolean comes straight from writeByUUID and every caller here
     * ignores it.
     */
    fun write(data: ByteArray): Boolean = BleHelper.get()
        .writeByUUID(
            UUID.fromString("0000ffe5-0000-1000-8000-00805f9b34fb"),
            UUID.fromString("0000ffe9-0000-1000-8000-00805f9b34fb"), data, null)
}
