/*
 * Serves as a menu screen. A Bluetooth button opens the device list, a settings button opens
 * SettingActivity, and four layouts each launch one feature screen: custom control, shake, balance
 * and voice. One shared click handler receives the tapped view and chooses the target activity by
 * comparing it with each bound layout. The Bluetooth icon is chosen on every resume from
 * BleHelper's online state.
 */
package com.ixtania.syrobot.feature.middlerank

import com.ixtania.syrobot.R
import com.ixtania.syrobot.base.BaseActivity
import com.ixtania.syrobot.ble.BleHelper
import com.ixtania.syrobot.databinding.ActivityRemoteControlBinding
import com.ixtania.syrobot.ext.click
import com.ixtania.syrobot.ext.onClick
import com.ixtania.syrobot.feature.search.BleDevListStateActivity
import com.ixtania.syrobot.feature.setting.SettingActivity
import org.jetbrains.anko.internals.AnkoInternals

class RemoteControlActivity : BaseActivity<ActivityRemoteControlBinding>() {
    override fun getViewBinding(): ActivityRemoteControlBinding {
        return ActivityRemoteControlBinding.inflate(layoutInflater)
    }

    /**
     * Nothing to set up here; all wiring happens in setEvent.
     */
    override fun init() {
    }

    override fun onResume() {
        super.onResume()
        // Uses selector drawables, so pressed states come from the resource rather than from code.
        binding.imgbtnBle.apply {
            if (BleHelper.get().isCurrentDeviceOnline()) {
                setImageResource(R.drawable.icon_ble_on_selector)
            } else {
                setImageResource(R.drawable.icon_ble_off_selector)
            }
        }
    }

    override fun setEvent() {
        binding.imgbtnBle.onClick {
            AnkoInternals.internalStartActivity(this, BleDevListStateActivity::class.java, emptyArray())
        }
        binding.imgbtnSetting.onClick {
            AnkoInternals.internalStartActivity(this, SettingActivity::class.java, emptyArray())
        }
        click(
            binding.controlLayout,
            binding.shakeLayout,
            binding.balanceLayout,
            binding.soundLayout
        ) {
            // Matches the clicked view by equality against each layout; a view not listed here
            // falls through with no action.
            when (it) {
                binding.controlLayout -> AnkoInternals.internalStartActivity(this, CustomControlActivity::class.java, emptyArray())
                binding.shakeLayout -> AnkoInternals.internalStartActivity(this, ShakeActivity::class.java, emptyArray())
                binding.balanceLayout -> AnkoInternals.internalStartActivity(this, BalanceActivity::class.java, emptyArray())
                binding.soundLayout -> AnkoInternals.internalStartActivity(this, VoiceActivity::class.java, emptyArray())
            }
        }

    }
}
