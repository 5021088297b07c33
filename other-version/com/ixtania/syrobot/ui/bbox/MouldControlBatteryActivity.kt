/*
 * Hosts a screen that switches between three fixed slots, BATTERY_A to BATTERY_C. Each slot has
 * its own MouldControlBatteryFragment in R.id.container, its own checked image button, and a
 * BleHelper current device chosen by index. currentChosenBattery is the shared state.
 * setBatteryChosen writes it, and it is sent as the "index" extra whenever BleDevListStateActivity
 * is opened, so the device list works on the slot shown. The Bluetooth icon is refreshed on
 * resume, on every slot change and after a connection error, because the connection can change
 * while another screen is in front. connectCallback is registered again on each resume.
 */
package com.ixtania.syrobot.ui.bbox

import android.view.View
import android.widget.Toast
import com.miveria.base.ext.click
import com.miveria.base.ext.onClick
import com.orhanobut.logger.Logger
import com.ixtania.syrobot.R
import com.ixtania.syrobot.ble.BleHelper
import com.ixtania.syrobot.ble.bean.BleRssiDevice
import com.ixtania.syrobot.ble.search.BleDevListStateActivity
import com.ixtania.syrobot.databinding.ActivityMouldControlBatteryBinding
import com.ixtania.syrobot.ext.replaceFragment
import com.ixtania.syrobot.mvp.BaseActivity
import com.ixtania.syrobot.ui.mrank.CustomControlBatteryActivity
import org.jetbrains.anko.startActivity

class MouldControlBatteryActivity : BaseActivity<ActivityMouldControlBatteryBinding>() {

    /**
     * The three fragments are built once with the activity, and the same instances are handed to
     * replaceFragment on every switch.
     */
    private val mBatteryFragmentA = MouldControlBatteryFragment("mould_battery_a")
    private val mBatteryFragmentB = MouldControlBatteryFragment("mould_battery_b")
    private val mBatteryFragmentC = MouldControlBatteryFragment("mould_battery_c")
    /**
     * Holds a slot index from 0 to 2. It starts at BATTERY_A to match fragment A, which init shows
     * first.
     */
    private var currentChosenBattery = BATTERY_A


    override fun getViewBinding(): ActivityMouldControlBatteryBinding {
        return ActivityMouldControlBatteryBinding.inflate(layoutInflater)
    }

    override fun init() {
        // This shows fragment A directly instead of going through setBatteryChosen. The slot
        // buttons keep their layout images, and switchCurrentDevice is not called here.
        replaceFragment(mBatteryFragmentA, R.id.container)
        // When the current device is offline, the device list opens for slot 0 and a connect hint
        // is shown.
        if (!BleHelper.get().isCurrentDeviceOnline) {
            startActivity<BleDevListStateActivity>("index" to currentChosenBattery)
            Toast.makeText(this, getString(R.string.ble_connect_hint), Toast.LENGTH_SHORT).show()
        }
        binding.ivBack.setOnClickListener { finish() }
    }

    override fun onResume() {
        super.onResume()
        // The connection can change while BleDevListStateActivity is in front, so the icon is
        // recomputed each time the screen returns.
        if (BleHelper.get().isCurrentDeviceOnline) {
            binding.imgbtnBle.setImageResource(R.drawable.icon_ble_on_selector)
        } else {
            binding.imgbtnBle.setImageResource(R.drawable.icon_ble_off_selector)
        }
        // Re-registered on every resume, which points BleHelper's status events back at this
        // screen.
        BleHelper.get().setConnectStatusChangeLis(connectCallback)
    }

    override fun setEvent() {
        super.setEvent()
        binding.imgbtnBle.onClick {
            startActivity<BleDevListStateActivity>("index" to currentChosenBattery)
        }
        // One handler serves all four buttons, and the clicked view is matched by identity against
        // the binding fields.
        arrayOf<View>(
            binding.imgbtnBatteryA,
            binding.imgbtnBatteryB,
            binding.imgbtnBatteryC,
            binding.imgbtnBatteryDiy
        ).click { view ->
            view?.let {
                when (it) {
                    binding.imgbtnBatteryA -> {
                        setBatteryChosen(BATTERY_A)
                    }
                    binding.imgbtnBatteryB -> { setBatteryChosen(BATTERY_B) }
                    binding.imgbtnBatteryC -> { setBatteryChosen(BATTERY_C) }
                    // The DIY button opens another screen with position 0 and leaves
                    // currentChosenBattery and the container unchanged.
                    binding.imgbtnBatteryDiy -> { startActivity<CustomControlBatteryActivity>("position" to 0)}
                }
            }
        }
    }

    /**
     * For example, tapping B gives choice 1. Only B gets its _check image, fragment B replaces the
     * container, switchCurrentDevice(1) runs, and if that device is offline the list opens with
     * index 1. Any value other than 0 to 2 changes no view but is still stored and switched to.
     */
    private fun setBatteryChosen(choice: Int) {
        when (choice) {
            BATTERY_A -> {
                binding.imgbtnBatteryA.setImageResource(R.mipmap.bb_a_check)
                binding.imgbtnBatteryB.setImageResource(R.mipmap.bb_b)
                binding.imgbtnBatteryC.setImageResource(R.mipmap.bb_c)
                replaceFragment(mBatteryFragmentA, R.id.container)
            }
            BATTERY_B -> {
                binding.imgbtnBatteryA.setImageResource(R.mipmap.bb_a)
                binding.imgbtnBatteryB.setImageResource(R.mipmap.bb_b_check)
                binding.imgbtnBatteryC.setImageResource(R.mipmap.bb_c)
                replaceFragment(mBatteryFragmentB, R.id.container)
            }
            BATTERY_C -> {
                binding.imgbtnBatteryA.setImageResource(R.mipmap.bb_a)
                binding.imgbtnBatteryB.setImageResource(R.mipmap.bb_b)
                binding.imgbtnBatteryC.setImageResource(R.mipmap.bb_c_check)
                replaceFragment(mBatteryFragmentC, R.id.container)
            }
        }
        // The index is stored before switchCurrentDevice and go2SearchBle, so both of them act on
        // the newly chosen slot.
        currentChosenBattery = choice
        BleHelper.get().switchCurrentDevice(currentChosenBattery)
        if (BleHelper.get().isCurrentDeviceOnline) {
            binding.imgbtnBle.setImageResource(R.drawable.icon_ble_on_selector)
        } else {
            binding.imgbtnBle.setImageResource(R.drawable.icon_ble_off_selector)
            // When the chosen slot is offline, the user is sent straight to the device list for
            // that slot.
            go2SearchBle()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // BleHelper.destroy is called after super.onDestroy when this screen goes away.
        BleHelper.get().destroy()
    }

    companion object {
        private const val TAG = "MouldControlBatteryActi"
        /**
         * These values double as the "index" extra and as the argument to switchCurrentDevice.
         */
        const val BATTERY_A = 0
        const val BATTERY_B = 1
        const val BATTERY_C = 2
    }

    private fun go2SearchBle() {
        startActivity<BleDevListStateActivity>("index" to currentChosenBattery)
    }

    /**
     * The listener handed to BleHelper in onResume. Success, timeout and error show toasts, while
     * changes and cancels are only logged.
     */
    private val connectCallback = object : BleHelper.OnConnectStatusChangeListener {
        override fun onReady(device: BleRssiDevice) {
            Toast.makeText(
                this@MouldControlBatteryActivity,
                getString(R.string.blu_connect_succeed),
                Toast.LENGTH_SHORT
            ).show()
        }

        override fun onConnectionChanged(device: BleRssiDevice) {
            Logger.e("onConnectionChanged: ${device.connectionState}")
        }

        override fun onConnectException(device: BleRssiDevice?, errorCode: Int) {
            Toast.makeText(
                this@MouldControlBatteryActivity,
                getString(R.string.cmos_connect_error),
                Toast.LENGTH_SHORT
            ).show()
            // After a failed connect, the icon is brought back in line with the real state of the
            // current device.
            if (BleHelper.get().isCurrentDeviceOnline) {
                binding.imgbtnBle.setImageResource(R.drawable.icon_ble_on_selector)
            } else {
                binding.imgbtnBle.setImageResource(R.drawable.icon_ble_off_selector)
            }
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

    }
}
