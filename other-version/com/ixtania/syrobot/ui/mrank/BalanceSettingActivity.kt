/*
 * Edits balance settings per tilt direction, with one ControlSettingFragment for each direction,
 * switched by four direction buttons. init loads the saved JSON into the fragments and shows the
 * top one. onPause collects all four lists and writes them to the same preference that
 * BalanceActivity reads in onResume. The index mapping (0 top, 1 right, 2 bottom, 3 left) must
 * stay aligned with BalanceActivity.setUI.
 */
package com.ixtania.syrobot.ui.mrank

import com.miveria.base.ext.click
import com.miveria.base.util.Preference
import com.miveria.base.util.gson.GsonUtil
import com.ixtania.syrobot.R
import com.ixtania.syrobot.bean.ControlSetting
import com.ixtania.syrobot.bean.ShakeSetting
import com.ixtania.syrobot.databinding.ActivityBalanceSettingBinding
import com.ixtania.syrobot.ext.replaceFragment
import com.ixtania.syrobot.mvp.BaseActivity
import java.util.ArrayList
import java.util.HashMap

class BalanceSettingActivity : BaseActivity<ActivityBalanceSettingBinding>() {

    override fun getViewBinding() = ActivityBalanceSettingBinding.inflate(layoutInflater)

    private var settingData by Preference.string("com.miveria.base.BALANCE_SETTING_JSON")

    /**
     * Each fragment holds the list for one direction. Keeping them in fields preserves edits
     * across switches until onPause saves them.
     */
    private val mTopFragment = ControlSettingFragment()
    private val mBottomFragment = ControlSettingFragment()
    private val mLeftFragment = ControlSettingFragment()
    private val mRightFragment = ControlSettingFragment()

    private val settingMap = HashMap<Int, ArrayList<ShakeSetting>>()

    override fun init() {
        binding.ivTop.isSelected = true

        ControlSetting.getSettingList(settingData).forEach {
            settingMap[it.direction] = it.settings
        }

        mTopFragment.setTitle(getString(R.string.balance_setting))
        mBottomFragment.setTitle(getString(R.string.balance_setting))
        mLeftFragment.setTitle(getString(R.string.balance_setting))
        mRightFragment.setTitle(getString(R.string.balance_setting))

        // A direction missing from the saved data leaves its fragment without data set.
        settingMap[0]?.let { mTopFragment.setData(it) }
        settingMap[1]?.let { mRightFragment.setData(it) }
        settingMap[2]?.let { mBottomFragment.setData(it) }
        settingMap[3]?.let { mLeftFragment.setData(it) }

        replaceFragment(mTopFragment, R.id.container)
    }

    override fun onPause() {
        super.onPause()
        val list = ArrayList<ControlSetting>()
        // Saved on every pause, not only on exit, so the balance screen sees the changes when it
        // resumes. The order here fixes the direction indices.
        list.add(ControlSetting(0, mTopFragment.data as ArrayList<ShakeSetting>))
        list.add(ControlSetting(1, mRightFragment.data as ArrayList<ShakeSetting>))
        list.add(ControlSetting(2, mBottomFragment.data as ArrayList<ShakeSetting>))
        list.add(ControlSetting(3, mLeftFragment.data as ArrayList<ShakeSetting>))

        settingData = GsonUtil.toJson(list)
    }

    override fun setEvent() {
        // Deselects all four buttons, then selects the tapped one, so exactly one stays selected;
        // the matching fragment then replaces the container.
        click(binding.ivTop, binding.ivBottom, binding.ivleft, binding.ivRight) {
            setButtons()
            it.isSelected = true
            when (it) {
                binding.ivTop -> {
                    replaceFragment(mTopFragment, R.id.container)
                }
                binding.ivBottom -> {
                    replaceFragment(mBottomFragment, R.id.container)
                }
                binding.ivleft -> {
                    replaceFragment(mLeftFragment, R.id.container)
                }
                binding.ivRight -> {
                    replaceFragment(mRightFragment, R.id.container)
                }
            }
        }
    }

    /**
     * 清空按钮selector
     */
    private fun setButtons() {
        binding.ivTop.isSelected = false
        binding.ivBottom.isSelected = false
        binding.ivleft.isSelected = false
        binding.ivRight.isSelected = false
    }

}
