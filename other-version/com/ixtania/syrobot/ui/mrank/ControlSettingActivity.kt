/*
 * Lets the user edit seven lists of ShakeSetting, one for each direction code 0 to 6. Each list
 * lives in its own ControlSettingFragment, which is swapped into R.id.container when its tab image
 * is tapped. init parses the stored JSON into settingMap and hands each list to its fragment. Each
 * onPause collects all seven lists in direction order and writes them back as JSON.
 */
package com.ixtania.syrobot.ui.mrank

import com.miveria.base.ext.click
import com.miveria.base.util.Preference
import com.miveria.base.util.gson.GsonUtil
import com.ixtania.syrobot.R
import com.ixtania.syrobot.bean.ControlSetting
import com.ixtania.syrobot.bean.ShakeSetting
import com.ixtania.syrobot.databinding.ActivityControlSettingBinding
import com.ixtania.syrobot.ext.replaceFragment
import com.ixtania.syrobot.mvp.BaseActivity

class ControlSettingActivity : BaseActivity<ActivityControlSettingBinding>() {

    /**
     * Persisted string under a fixed key: init reads it and onPause overwrites it.
     */
    private var settingData by Preference.string("com.miveria.base.CONTROL_SETTING_JSON")

    /**
     * The seven instances live as long as the activity, so each fragment's list persists while
     * other tabs are shown.
     */
    private val mTopFragment = ControlSettingFragment()
    private val mBottomFragment = ControlSettingFragment()
    private val mLeftFragment = ControlSettingFragment()
    private val mRightFragment = ControlSettingFragment()
    private val mTurnFragment = ControlSettingFragment()
    private val mMusicFragment = ControlSettingFragment()
    private val mRotateFragment = ControlSettingFragment()
    // Keyed by direction: 0 top, 1 right, 2 bottom, 3 left, 4 turn, 5 music, 6 rotate
    private var settingMap = hashMapOf<Int, ArrayList<ShakeSetting>>()
    override fun getViewBinding() = ActivityControlSettingBinding.inflate(layoutInflater)

    override fun init() {
        binding.ivTop.isSelected = true
        // If a later entry repeats a direction, it replaces the earlier one in the map.
        val settingList = ControlSetting.getSettingList(settingData)
        settingList.forEach {
            settingMap[it.direction] = it.settings
        }
        // A direction missing from the stored data skips setData, leaving that fragment's adapter
        // as it was.
        settingMap.get(0)?.apply {
            mTopFragment.setData(this)
        }
        // Code 1 is right and 2 is bottom, not the tab order; onPause must use the same pairing.
        settingMap.get(1)?.apply {
            mRightFragment.setData(this)
        }
        settingMap.get(2)?.apply {
            mBottomFragment.setData(this)
        }
        settingMap.get(3)?.apply {
            mLeftFragment.setData(this)
        }
        settingMap.get(4)?.apply {
            mTurnFragment.setData(this)
        }
        settingMap.get(5)?.apply {
            mMusicFragment.setData(this)
        }
        settingMap.get(6)?.apply {
            mRotateFragment.setData(this)
        }
        // Titles are set before any fragment runs init, which copies the title into its view.
        mTopFragment.setTitle(getString(R.string.control_setting))
        mBottomFragment.setTitle(getString(R.string.control_setting))
        mLeftFragment.setTitle(getString(R.string.control_setting))
        mRightFragment.setTitle(getString(R.string.control_setting))
        mTurnFragment.setTitle(getString(R.string.control_setting))
        mMusicFragment.setTitle(getString(R.string.control_setting))
        mRotateFragment.setTitle(getString(R.string.control_setting))
        // The top fragment is shown first, matching the ivTop selection made above.
        replaceFragment(mTopFragment, R.id.container)
    }

    override fun onPause() {
        super.onPause()
        // The list is rebuilt from every fragment, so directions absent at load are saved too, for
        // example as code 4 from mTurnFragment.
        val dataList = arrayListOf<ControlSetting>()
        dataList.add(
            ControlSetting(
                0, mTopFragment.getData() as ArrayList<ShakeSetting>
            )
        )
        dataList.add(
            ControlSetting(
                1, mRightFragment.getData() as ArrayList<ShakeSetting>
            )
        )
        dataList.add(
            ControlSetting(
                2, mBottomFragment.getData() as ArrayList<ShakeSetting>
            )
        )
        dataList.add(
            ControlSetting(
                3, mLeftFragment.getData() as ArrayList<ShakeSetting>
            )
        )
        dataList.add(
            ControlSetting(
                4, mTurnFragment.getData() as ArrayList<ShakeSetting>
            )
        )
        dataList.add(
            ControlSetting(
                5, mMusicFragment.getData() as ArrayList<ShakeSetting>
            )
        )
        dataList.add(
            ControlSetting(
                6, mRotateFragment.getData() as ArrayList<ShakeSetting>
            )
        )
        // Replaces the whole stored string; the next init parses it back into the same seven
        // fragments.
        settingData = GsonUtil.toJson(dataList)
    }

    override fun setEvent() {
        click(
            binding.ivTop,
            binding.ivBottom,
            binding.ivleft,
            binding.ivRight,
            binding.ivTurn,
            binding.ivMusic,
            binding.ivRotate
        ) {
            // Clear all tab buttons before marking the tapped view as selected.
            setButtons()
            it.isSelected = true
            // The tapped view is matched against each binding view to pick the fragment for the
            // container.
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
                binding.ivTurn -> {
                    replaceFragment(mTurnFragment, R.id.container)
                }
                binding.ivMusic -> {
                    replaceFragment(mMusicFragment, R.id.container)
                }
                binding.ivRotate -> {
                    replaceFragment(mRotateFragment, R.id.container)
                }
            }
        }
    }

    /**
     * Clears all seven tabs so that only the view the caller then selects stays highlighted.
     */
    private fun setButtons() {
        binding.ivTop.isSelected = false
        binding.ivBottom.isSelected = false
        binding.ivleft.isSelected = false
        binding.ivRight.isSelected = false
        binding.ivTurn.isSelected = false
        binding.ivMusic.isSelected = false
        binding.ivRotate.isSelected = false
    }
}
