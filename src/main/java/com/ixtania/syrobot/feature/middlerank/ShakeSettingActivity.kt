/*
 * Shows the stored shake settings in an editable list and saves them back. The adapter changes the
 * ShakeSetting objects of settingList in place, so onPause only has to serialize that same list to
 * JSON under the key ShakeActivity reads.
 */
package com.ixtania.syrobot.feature.middlerank

import com.google.gson.Gson
import com.ixtania.syrobot.base.BaseActivity
import com.ixtania.syrobot.bean.ShakeSetting
import com.ixtania.syrobot.databinding.ActivityShakeSettingBinding
import com.ixtania.syrobot.ext.onClick
import com.ixtania.syrobot.util.common.Preference

class ShakeSettingActivity : BaseActivity<ActivityShakeSettingBinding>() {
    private var shakeData by Preference.string("com.miveria.base.SHAKE_SETTING_JSON")
    private lateinit var settingList: ArrayList<ShakeSetting>
    private val mAdapter: ShakeSettingAdapter by lazy {  ShakeSettingAdapter() }

    override fun getViewBinding() = ActivityShakeSettingBinding.inflate(layoutInflater)


    override fun init() {
        binding.ivBlack.onClick {
            finish()
        }
        settingList = ShakeSetting.getShakeSettingList(shakeData)
        binding.rvPort.adapter = mAdapter
        mAdapter.setNewInstance(settingList)
        mAdapter.notifyDataSetChanged()
    }


    /**
     * Saving on every pause means edits are stored before ShakeActivity resumes.
     */
    override fun onPause() {
        super.onPause()
        val gson = Gson()
        shakeData = gson.toJson(settingList)
    }
}
