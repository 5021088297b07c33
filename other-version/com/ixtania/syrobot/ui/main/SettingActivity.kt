/*
 * Hosts the settings screen, in which five tab buttons each swap one held fragment into
 * R.id.container. init marks the language tab and shows its fragment first, and it gives the About
 * fragment the current language before that tab can be opened. On every tab click, setButtons
 * resets all five buttons, the clicked one is selected and made bold, and its fragment replaces
 * whatever the container held, so exactly one tab appears active at a time.
 */
package com.ixtania.syrobot.ui.main

import android.os.Bundle
import com.miveria.base.ext.click
import com.miveria.base.util.Preference
import com.ixtania.syrobot.R
import com.ixtania.syrobot.databinding.ActivitySettingBinding
import com.ixtania.syrobot.ext.replaceFragment
import com.ixtania.syrobot.mvp.BaseActivity
import com.ixtania.syrobot.ui.setting.AboutFragment
import com.ixtania.syrobot.ui.setting.AccountFragment
import com.ixtania.syrobot.ui.setting.DeviceFragment
import com.ixtania.syrobot.ui.setting.LanguageFragment
import com.ixtania.syrobot.ui.setting.VersionFragment

/**
 *  des： 设置页面
 */
class SettingActivity: BaseActivity<ActivitySettingBinding>() {

    override fun getViewBinding(): ActivitySettingBinding = ActivitySettingBinding.inflate(layoutInflater)

    /**
     * Each fragment is created once with the activity and reused each time its tab is shown again.
     */
    private val mLanguageFragment = LanguageFragment()

    private val mAccountFm = AccountFragment()

    /**
     * This DeviceFragment is shown by the btnOta tab.
     */
    private val mUpgradeFragment = DeviceFragment()

    private val mVersionFragment = VersionFragment()

    private val mAboutFragment = AboutFragment()

    /**
     * Reads and writes of this property go to the integer preference under the key "suitType".
     */
    private var mSuitType: Int by Preference.int("suitType")

    override fun init() {
        binding.btnLanguage.isSelected = true
        binding.btnLanguage.paint.isFakeBoldText = true

        // The language is passed as a fragment argument under the key "language".
        val bundle = Bundle()
        bundle.putString("language", getLanguage())
        mAboutFragment.arguments = bundle

        replaceFragment(mLanguageFragment, R.id.container)
    }

    override fun setEvent() {

        click(binding.btnLanguage, binding.btnAccount,
                binding.btnVersion, binding.btnOta, binding.btnAbout) {

            // Clearing all five buttons first leaves only the clicked one selected and bold.
            setButtons()
            it.isSelected = true

            // Each branch compares the clicked view with one of the five buttons passed to click,
            // so every click matches exactly one branch.
            when {
                it == binding.btnLanguage -> {
                    binding.btnLanguage.paint.isFakeBoldText = true
                    replaceFragment(mLanguageFragment, R.id.container)
                }
                it == binding.btnAccount -> {
                    binding.btnAccount.paint.isFakeBoldText = true
                    replaceFragment(mAccountFm, R.id.container)
                }

                it == binding.btnVersion -> {
                    binding.btnVersion.paint.isFakeBoldText = true
                    replaceFragment(mVersionFragment, R.id.container)
                }
                it == binding.btnOta -> {
                    binding.btnOta.paint.isFakeBoldText = true
                    replaceFragment(mUpgradeFragment, R.id.container)
                }

                it == binding.btnAbout -> {
                    binding.btnAbout.paint.isFakeBoldText = true
                    replaceFragment(mAboutFragment, R.id.container)
                }
            }

        }
    }

    /**
     * Resets the selected state and the bold text on all five tab buttons.
     */
    private fun setButtons() {
        binding.btnLanguage.isSelected = false
        binding.btnLanguage.paint.isFakeBoldText = false

        binding.btnAccount.isSelected = false
        binding.btnAccount.paint.isFakeBoldText = false

        binding.btnVersion.isSelected = false
        binding.btnVersion.paint.isFakeBoldText = false

        binding.btnOta.isSelected = false
        binding.btnOta.paint.isFakeBoldText = false

        binding.btnAbout.isSelected = false
        binding.btnAbout.paint.isFakeBoldText = false
    }
}
