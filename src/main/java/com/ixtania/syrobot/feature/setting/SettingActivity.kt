/*
 * Hosts the language, account, version and about fragments in `R.id.container`, with one button
 * for each. The language fragment is shown first. Each tap clears every button's selected state,
 * selects the tapped view, and replaces the container with that button's fragment. The back icon
 * instead triggers back navigation.
 */
package com.ixtania.syrobot.feature.setting

import android.os.Bundle
import com.ixtania.syrobot.R
import com.ixtania.syrobot.base.BaseActivity
import com.ixtania.syrobot.ble.BleHelper
import com.ixtania.syrobot.databinding.ActivitySettingBinding
import com.ixtania.syrobot.ext.click
import com.ixtania.syrobot.ext.replaceFragment

class SettingActivity : BaseActivity<ActivitySettingBinding>() {
    /**
     * Each fragment is created once and reused, so switching tabs replaces the container with the
     * same instances.
     */
    private val mLanguageFragment = LanguageFragment()
    private val mAccountFm = AccountFragment()
    private val mVersionFragment = VersionFragment()
    private val mAboutFragment = AboutFragment()

    override fun getViewBinding(): ActivitySettingBinding {
        return ActivitySettingBinding.inflate(layoutInflater)
    }

    override fun init() {
        window.navigationBarColor = resources.getColor(R.color.splash_screen_bg)
        binding.btnLanguage.isSelected = true
        val bundle = Bundle()
        // The bundle is attached before the about fragment is ever added, which `setArguments`
        // requires.
        bundle.putString("language", language)
        mAboutFragment.setArguments(bundle)
        replaceFragment(mLanguageFragment, R.id.container)
    }

    override fun setEvent() {
        click(
            binding.ivBack,
            binding.btnLanguage,
            binding.btnAccount,
            binding.btnVersion,
            binding.btnAbout
        ) {
            setButtons()
            // The back icon is also marked selected here, before the back press is dispatched.
            it.isSelected = true
            if (it == binding.ivBack) {
                onBackPressedDispatcher.onBackPressed()
            } else if (it == binding.btnLanguage) {
                replaceFragment(mLanguageFragment, R.id.container)
            } else if (it == binding.btnAccount) {
                replaceFragment(mAccountFm, R.id.container)
            } else if (it == binding.btnVersion) {
                replaceFragment(mVersionFragment, R.id.container)
            } else if (it == binding.btnAbout) {
                replaceFragment(mAboutFragment, R.id.container)
            }
        }
    }

    private fun setButtons() {
        binding.btnLanguage.isSelected = false
        binding.btnAccount.isSelected = false
        binding.btnVersion.isSelected = false
        binding.btnAbout.isSelected = false
    }

    override fun onDestroy() {
        super.onDestroy()
        // `BleHelper` is torn down whenever this activity is destroyed, including when
        // `LanguageFragment.changeLanguage` finishes it.
        BleHelper.get().destroy()
    }
}
