/*
 * Edits the per-direction balance settings that BalanceActivity reads. init parses the JSON stored
 * under the shared Preference key into settingMap and hands each direction's list to one of four
 * ControlSettingFragment instances. The arrow buttons then swap which fragment fills
 * R.id.container, and onPause collects all four lists back into ControlSetting objects and stores
 * them as JSON.
 */
package com.ixtania.syrobot.feature.middlerank

import com.ixtania.syrobot.R
import com.ixtania.syrobot.base.BaseActivity
import com.ixtania.syrobot.bean.ControlSetting
import com.ixtania.syrobot.bean.ShakeSetting
import com.ixtania.syrobot.databinding.ActivityBalanceSettingBinding
import com.ixtania.syrobot.ext.click
import com.ixtania.syrobot.ext.replaceFragment
import com.ixtania.syrobot.util.common.Preference
import com.ixtania.syrobot.util.gson.GsonUtil

class BalanceSettingActivity : BaseActivity<ActivityBalanceSettingBinding>() {

    private var settingData by Preference.string("com.miveria.base.BALANCE_SETTING_JSON")
    private val mTopFragment = ControlSettingFragment()
    private val mBottomFragment = ControlSettingFragment()
    private val mLeftFragment = ControlSettingFragment()
    private val mRightFragment = ControlSettingFragment()
    private var settingMap: MutableMap<Int, ArrayList<ShakeSetting>> = HashMap()

    override fun getViewBinding(): ActivityBalanceSettingBinding = ActivityBalanceSettingBinding.inflate(layoutInflater)

    override fun init() {
        binding.ivTop.isSelected = true
        // A direction missing from the stored list gets no setData call, so its fragment shows
        // whatever it starts with.
        ControlSetting.getSettingList(settingData).forEach {
            settingMap[it.direction] = it.settings
        }
        mTopFragment.setTitle(getString(R.string.balance_setting))
        mBottomFragment.setTitle(getString(R.string.balance_setting))
        mLeftFragment.setTitle(getString(R.string.balance_setting))
        mRightFragment.setTitle(getString(R.string.balance_setting))

        // direction keys: 0 top, 1 right, 2 bottom, 3 left
        settingMap[0]?.let {
            mTopFragment.setData(it)
        }
        settingMap[1]?.let {
            mRightFragment.setData(it)
        }

        settingMap[2]?.let {
            mBottomFragment.setData(it)
        }
        settingMap[3]?.let {
            mLeftFragment.setData(it)
        }
        // The top fragment is shown first, matching ivTop being selected above.
        replaceFragment(mTopFragment, R.id.container)
    }

    override fun onPause() {
        super.onPause()
        // This runs on every pause, so the latest edits are saved before BalanceActivity's
        // onResume reads them; all four directions are written each time, with the same keys used
        // in init.
        val list = ArrayList<ControlSetting>()
        val topSetting = ControlSetting(0, mTopFragment.getData() as ArrayList<ShakeSetting>)
        list.add(topSetting)
        val rightSetting = ControlSetting(1, mRightFragment.getData() as ArrayList<ShakeSetting>)
        list.add(rightSetting)
        val bottomSetting = ControlSetting(2, mBottomFragment.getData() as ArrayList<ShakeSetting>)
        list.add(bottomSetting)
        val leftSetting = ControlSetting(3, mLeftFragment.getData() as ArrayList<ShakeSetting>)
        list.add(leftSetting)
        settingData = GsonUtil.toJson(list)
    }

    override fun setEvent() {
        click(
            binding.ivTop,
            binding.ivBottom,
            binding.ivleft,
            binding.ivRight) {
            // All four arrows are cleared and then the clicked one is selected, so exactly one
            // stays highlighted.
            setButtons()
            it.isSelected = true
            when (it) {
                binding.ivTop -> replaceFragment(mTopFragment, R.id.container)
                binding.ivBottom -> replaceFragment(mBottomFragment, R.id.container)
                binding.ivleft -> replaceFragment(mLeftFragment, R.id.container)
                binding.ivRight -> replaceFragment(mRightFragment, R.id.container)
            }
        }
    }

    private fun setButtons() {
        binding.ivTop.isSelected = false
        binding.ivBottom.isSelected = false
        binding.ivleft.isSelected = false
        binding.ivRight.isSelected = false
    }
}
