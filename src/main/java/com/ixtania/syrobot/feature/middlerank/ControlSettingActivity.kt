/*
 * Lets the user edit seven groups of shake settings, one group per control direction, and keeps
 * them as JSON in a preference. On start the stored JSON is parsed, split by direction and handed
 * to seven ControlSettingFragment instances, and the top fragment is shown first. Tapping one of
 * seven buttons leaves only that button selected and swaps its fragment into the container. On
 * every pause each fragment's current list is collected and written back as JSON, replacing the
 * stored value.
 */
package com.ixtania.syrobot.feature.middlerank

import com.ixtania.syrobot.R
import com.ixtania.syrobot.base.BaseActivity
import com.ixtania.syrobot.bean.ControlSetting
import com.ixtania.syrobot.bean.ShakeSetting
import com.ixtania.syrobot.databinding.ActivityControlSettingBinding
import com.ixtania.syrobot.ext.click
import com.ixtania.syrobot.ext.replaceFragment
import com.ixtania.syrobot.util.common.Preference
import com.ixtania.syrobot.util.gson.GsonUtil

class ControlSettingActivity: BaseActivity<ActivityControlSettingBinding>(){

    /**
     * Backed by a preference string, which init reads once and onPause replaces whole with freshly
     * built JSON.
     */
    private var settingData: String by Preference.string("com.miveria.base.CONTROL_SETTING_JSON")

    override fun getViewBinding(): ActivityControlSettingBinding = ActivityControlSettingBinding.inflate(
        layoutInflater
    )

    /**
     * One fragment per direction, held for the activity's lifetime, so edits made in one tab
     * survive switching to another until onPause saves them.
     */
    private val mTopFragment = ControlSettingFragment()
    private val mBottomFragment = ControlSettingFragment()
    private val mLeftFragment = ControlSettingFragment()
    private val mRightFragment = ControlSettingFragment()
    private val mTurnFragment = ControlSettingFragment()
    private val mMusicFragment = ControlSettingFragment()
    private val mRotateFragment = ControlSettingFragment()

    // Direction -> settings: 0 top, 1 right, 2 bottom, 3 left, 4 turn, 5 music, 6 rotate
    private var settingMap = HashMap<Int, ArrayList<ShakeSetting>>()

    override fun init() {

        binding.ivTop.isSelected = true

        // If a direction appears twice in the stored list, the later entry overwrites the earlier
        // one in the map; a direction outside 0 to 6 lands in the map but reaches no fragment, so
        // the next onPause drops it.
        val settingList = ControlSetting.getSettingList(settingData)
        settingList.forEach {
            settingMap[it.direction] = it.settings
        }
        // A direction missing from the stored data leaves its fragment with its adapter's initial
        // data, and onPause saves that list.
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
        settingMap[4]?.let {
            mTurnFragment.setData(it)
        }
        settingMap[5]?.let {
            mMusicFragment.setData(it)
        }
        settingMap[6]?.let {
            mRotateFragment.setData(it)
        }
        // Titles have to be set before each fragment's init runs, because the fragment copies the
        // title into its view only there.
        mTopFragment.setTitle(getString(R.string.control_setting))
        mBottomFragment.setTitle(getString(R.string.control_setting))
        mLeftFragment.setTitle(getString(R.string.control_setting))
        mRightFragment.setTitle(getString(R.string.control_setting))
        mTurnFragment.setTitle(getString(R.string.control_setting))
        mMusicFragment.setTitle(getString(R.string.control_setting))
        mRotateFragment.setTitle(getString(R.string.control_setting))

        // Matches ivTop being marked selected at the start of init.
        replaceFragment(mTopFragment, R.id.container)
    }

    override fun onPause() {
        super.onPause()
        // Entries are written in the fixed order 0 to 6, one per fragment, so the saved JSON
        // always holds exactly seven directions whatever was loaded.
        val settings = ArrayList<ControlSetting>()
        settings.add(ControlSetting(0, mTopFragment.getData() as ArrayList<ShakeSetting>))
        settings.add(ControlSetting(1, mRightFragment.getData() as ArrayList<ShakeSetting>))
        settings.add(ControlSetting(2, mBottomFragment.getData() as ArrayList<ShakeSetting>))
        settings.add(ControlSetting(3, mLeftFragment.getData() as ArrayList<ShakeSetting>))
        settings.add(ControlSetting(4, mTurnFragment.getData() as ArrayList<ShakeSetting>))
        settings.add(ControlSetting(5, mMusicFragment.getData() as ArrayList<ShakeSetting>))
        settings.add(ControlSetting(6, mRotateFragment.getData() as ArrayList<ShakeSetting>))

        settingData = GsonUtil.toJson(settings)
    }

    override fun setEvent() {

        binding.run {
            // setButtons clears all seven views first, then the tapped one is selected, so exactly
            // one button stays selected.
            click(ivTop, ivBottom, ivleft, ivRight, ivTurn, ivMusic, ivRotate) {
                setButtons()
                it.isSelected = true

                when (it) {
                    ivTop -> {
                        replaceFragment(mTopFragment, R.id.container)
                    }
                    ivBottom -> {
                        replaceFragment(mBottomFragment, R.id.container)
                    }
                    ivleft -> {
                        replaceFragment(mLeftFragment, R.id.container)
                    }
                    ivRight -> {
                        replaceFragment(mRightFragment, R.id.container)
                    }
                    ivTurn -> {
                        replaceFragment(mTurnFragment, R.id.container)
                    }
                    ivMusic -> {
                        replaceFragment(mMusicFragment, R.id.container)
                    }
                    ivRotate -> {
                        replaceFragment(mRotateFragment, R.id.container)
                    }
                }
            }
        }
    }

    private fun setButtons() {
        binding.run {
            ivTop.isSelected = false
            ivBottom.isSelected = false
            ivleft.isSelected = false
            ivRight.isSelected = false
            ivTurn.isSelected = false
            ivMusic.isSelected = false
            ivRotate.isSelected = false
        }
    }
}
