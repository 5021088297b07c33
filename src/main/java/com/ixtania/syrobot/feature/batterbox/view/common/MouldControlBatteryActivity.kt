/*
 * Shows control screens for three battery slots, A, B and C, one fragment per slot in
 * R.id.container, and keeps the BLE icon in line with whether BleHelper reports the current device
 * online. Choosing a slot swaps the fragment, updates the three slot images, stores the index and
 * passes it to BleHelper.switchCurrentDevice. If that device is offline, it opens
 * BleDevListStateActivity with the index. A connection listener registered in onResume shows
 * toasts for errors, timeouts and readiness, and onDestroy calls BleHelper.destroy.
 */
package com.ixtania.syrobot.feature.batterbox.view.common

import android.widget.Toast
import com.orhanobut.logger.Logger
import com.ixtania.syrobot.R
import com.ixtania.syrobot.base.BaseActivity
import com.ixtania.syrobot.bean.BleRssiDevice
import com.ixtania.syrobot.ble.BleHelper
import com.ixtania.syrobot.databinding.ActivityMouldControlBatteryBinding
import com.ixtania.syrobot.ext.click
import com.ixtania.syrobot.ext.onClick
import com.ixtania.syrobot.ext.replaceFragment
import com.ixtania.syrobot.feature.middlerank.CustomControlBatteryActivity
import com.ixtania.syrobot.feature.search.BleDevListStateActivity
import org.jetbrains.anko.startActivity

//本类是“模台电池箱”控制 主界面类
class MouldControlBatteryActivity : BaseActivity<ActivityMouldControlBatteryBinding>() {
    /**
     * Slot indices 0, 1 and 2, the same values passed to setBatteryChosen, to
     * BleHelper.switchCurrentDevice and as the "index" extra.
     */
    companion object {
        const val BATTERY_A = 0
        const val BATTERY_B = 1
        const val BATTERY_C = 2
        /**
         * Trims the class name to at most 23 characters, the log tag length limit on older Android
         * API levels.
         */
        private val TAG = MouldControlBatteryActivity::class.java.simpleName.take(23)
    }

    /**
     * Starts at A to match the fragment init shows, and is sent as the "index" extra each time the
     * device list screen is opened.
     */
    private var currentChosenBattery = BATTERY_A  //当前所选的电池类型(A B C,默认为A)
    /**
     * Each fragment is built once with the activity, and the same instance is handed to
     * replaceFragment each time its slot is chosen.
     */
    private val mBatteryFragmentA = MouldControlBatteryFragment("mould_battery_a")
    private val mBatteryFragmentB = MouldControlBatteryFragment("mould_battery_b")
    private val mBatteryFragmentC = MouldControlBatteryFragment("mould_battery_c")

    private val connectCallback = object : BleHelper.OnConnectStatusChangeListener {
        override fun onConnectionChanged(device: BleRssiDevice) {
            Logger.e("onConnectionChanged: ${device.connectionState}")
        }

        override fun onConnectException(device: BleRssiDevice?, errorCode: Int) {
            Toast.makeText(
                this@MouldControlBatteryActivity,
                getString(R.string.cmos_connect_error),
                Toast.LENGTH_SHORT
            ).show()
            // After a connect error the icon is re-read from BleHelper rather than assumed off,
            // since another device may still be online.
            if (BleHelper.get().isCurrentDeviceOnline()) binding.imgbtnBle.setImageResource(R.drawable.icon_ble_on_selector)
            else binding.imgbtnBle.setImageResource(R.drawable.icon_ble_off_selector)
        }

        override fun onConnectTimeOut(device: BleRssiDevice?) {
            Logger.e("onConnectTimeOut: ${device!!.bleAddress}")
            Toast.makeText(
                this@MouldControlBatteryActivity,
                getString(R.string.cmos_connect_timeout),
                Toast.LENGTH_SHORT
            ).show()
        }

        override fun onConnectCancel(device: BleRssiDevice?) {
            Logger.e("onConnectCancel: ${device!!.bleName}")
        }

        override fun onReady(device: BleRssiDevice) {
            Toast.makeText(
                this@MouldControlBatteryActivity,
                getString(R.string.blu_connect_succeed),
                Toast.LENGTH_SHORT
            ).show()
        }

    }

    override fun getViewBinding(): ActivityMouldControlBatteryBinding {
        return ActivityMouldControlBatteryBinding.inflate(this.layoutInflater)
    }

    /**
     * Shows fragment A directly without calling setBatteryChosen, so switchCurrentDevice is not
     * called here and the slot images keep their layout defaults.
     */
    override fun init() {
        this.replaceFragment(mBatteryFragmentA, R.id.container)
        // When nothing is online at start, opens the device list for slot 0 and shows a hint.
        if (!BleHelper.get().isCurrentDeviceOnline()) {
            startActivity<BleDevListStateActivity>("index" to currentChosenBattery)
            Toast.makeText(this, getString(R.string.ble_connect_hint), Toast.LENGTH_SHORT).show()
        }

        binding.ivBack.setOnClickListener { this@MouldControlBatteryActivity.finish() }
    }

    override fun onResume() {
        super.onResume()
        // Refreshes on every resume because returning from the device list screen may have changed
        // the connection.
        if (BleHelper.get().isCurrentDeviceOnline()) binding.imgbtnBle.setImageResource(R.drawable.icon_ble_on_selector)
        else binding.imgbtnBle.setImageResource(R.drawable.icon_ble_off_selector)
        // Re-registered on each resume, so this activity's listener is the one set after returning
        // from other screens.
        BleHelper.get().setConnectStatusChangeLis(connectCallback)  //连接状态监听
    }

    override fun setEvent() {
        super.setEvent()
        binding.imgbtnBle.onClick { startActivity<BleDevListStateActivity>("index" to currentChosenBattery) }  //选择蓝牙网关
        //4类电池的点选按钮
        click(
            binding.imgbtnBatteryA,
            binding.imgbtnBatteryB,
            binding.imgbtnBatteryC,
            binding.imgbtnBatteryDiy
        ) {
            // The literals 0, 1 and 2 equal BATTERY_A, BATTERY_B and BATTERY_C.
            when (it) {
                binding.imgbtnBatteryA -> setBatteryChosen(0)
                binding.imgbtnBatteryB -> setBatteryChosen(1)
                binding.imgbtnBatteryC -> setBatteryChosen(2)
                // Opens another screen with "position" set to BATTERY_A (0), and leaves
                // currentChosenBattery and the fragment unchanged.
                binding.imgbtnBatteryDiy -> startActivity<CustomControlBatteryActivity>("position" to BATTERY_A) //自定义类型
            }
        }
    }


    //设置所选电池类型
    private fun setBatteryChosen(index: Int) {
        // For example, index 1 shows plain A and C, the checked B image and fragment B. Any other
        // index changes no images or fragment, but is still stored and passed to BleHelper.
        when (index) {
            0 -> {
                binding.imgbtnBatteryA.setImageResource(R.mipmap.bb_a_check)
                binding.imgbtnBatteryB.setImageResource(R.mipmap.bb_b)
                binding.imgbtnBatteryC.setImageResource(R.mipmap.bb_c)
                this.replaceFragment(mBatteryFragmentA, R.id.container)
            }
            1 -> {
                binding.imgbtnBatteryA.setImageResource(R.mipmap.bb_a)
                binding.imgbtnBatteryB.setImageResource(R.mipmap.bb_b_check)
                binding.imgbtnBatteryC.setImageResource(R.mipmap.bb_c)
                this.replaceFragment(mBatteryFragmentB, R.id.container)
            }
            2 -> {
                binding.imgbtnBatteryA.setImageResource(R.mipmap.bb_a)
                binding.imgbtnBatteryB.setImageResource(R.mipmap.bb_b)
                binding.imgbtnBatteryC.setImageResource(R.mipmap.bb_c_check)
                this.replaceFragment(mBatteryFragmentC, R.id.container)
            }
        }
        // Stored before switchCurrentDevice and go2SearchBle so that the device list receives the
        // newly chosen slot.
        currentChosenBattery = index
        BleHelper.get().switchCurrentDevice(index)
        // Checked after the switch so the icon reflects the device of the newly chosen slot.
        if (BleHelper.get().isCurrentDeviceOnline()) binding.imgbtnBle.setImageResource(R.drawable.icon_ble_on_selector)  //'若蓝牙为连接状态,则ble图标亮'
        else {
            binding.imgbtnBle.setImageResource(R.drawable.icon_ble_off_selector)
            go2SearchBle()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Tears down BleHelper when this screen is destroyed.
        BleHelper.get().destroy()
    }

    private fun go2SearchBle() {
        startActivity<BleDevListStateActivity>("index" to currentChosenBattery)
    }
}
