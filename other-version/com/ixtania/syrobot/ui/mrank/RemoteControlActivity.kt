/*
 * Serves as a hub screen that sends the user to the Bluetooth device list, the settings screen, or
 * one of four feature screens. onResume refreshes the Bluetooth icon each time the screen returns
 * to the front. setEvent wires the click handlers, which do nothing but launch activities.
 */
package com.ixtania.syrobot.ui.mrank

import com.miveria.base.ext.click
import com.miveria.base.ext.onClick
import com.ixtania.syrobot.R
import com.ixtania.syrobot.ble.BleHelper
import com.ixtania.syrobot.ble.search.BleDevListStateActivity
import com.ixtania.syrobot.databinding.ActivityRemoteControlBinding
import com.ixtania.syrobot.mvp.BaseActivity
import com.ixtania.syrobot.ui.main.SettingActivity
import org.jetbrains.anko.startActivity

class RemoteControlActivity : BaseActivity<ActivityRemoteControlBinding>() {
    override fun getViewBinding() = ActivityRemoteControlBinding.inflate(layoutInflater)
    override fun init() {
    }

    /**
     * The check runs in onResume rather than init so the icon reflects a connection made or lost
     * in BleDevListStateActivity once the user comes back here.
     */
    override fun onResume() {
        super.onResume()
        if (BleHelper.get().isCurrentDeviceOnline()) {
            binding.imgbtnBle.setImageResource(R.drawable.icon_ble_on_selector)
        } else {
            binding.imgbtnBle.setImageResource(R.drawable.icon_ble_off_selector)
        }

    }

    override fun setEvent() {
        binding.imgbtnBle.onClick {
            startActivity<BleDevListStateActivity>()
        }
        binding.imgbtnSetting.onClick {
            startActivity<SettingActivity>()
        }
        // One shared handler serves all four layouts. The when matches the clicked view against
        // the binding's views, and a view that matches none of them does nothing.
        click(binding.controlLayout,binding.shakeLayout,binding.balanceLayout,binding.soundLayout){
            when(it){
                binding.controlLayout->{
                    startActivity<CustomControlActivity>()
                }
                binding.shakeLayout->{
                    startActivity<ShakeActivity>()
                }
                binding.balanceLayout->{
                    startActivity<BalanceActivity>()
                }
                binding.soundLayout->{
                    startActivity<VoiceActivity>()
                }
            }
        }
    }
}
