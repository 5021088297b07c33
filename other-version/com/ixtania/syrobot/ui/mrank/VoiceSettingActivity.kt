/*
 * Lets the user edit the per-port voice settings. It parses the list from the shared preference
 * JSON and hands it to ShakeSettingAdapter, whose row listeners change the entries in place. It
 * then writes the whole list back as JSON in onPause, and VoiceActivity reparses that JSON in its
 * onResume.
 */
package com.ixtania.syrobot.ui.mrank

import com.miveria.base.ext.onClick
import com.miveria.base.util.Preference
import com.google.gson.Gson
import com.ixtania.syrobot.R
import com.ixtania.syrobot.bean.ShakeSetting
import com.ixtania.syrobot.databinding.ActivityShakeSettingBinding
import com.ixtania.syrobot.mvp.BaseActivity

class VoiceSettingActivity : BaseActivity<ActivityShakeSettingBinding>() {

    private var shakeData: String by Preference.string("com.miveria.base.VOICE_SETTING_JSON")
    private lateinit var settingList: ArrayList<ShakeSetting>    //配置列表数据
    private val mAdapter: ShakeSettingAdapter by lazy {    //适配器
        ShakeSettingAdapter()
    }

    override fun getViewBinding() = ActivityShakeSettingBinding.inflate(layoutInflater)

    override fun init() {
        binding.ivBlack.onClick {
            finish()
        }
        binding.txtTitle.text = resources.getString(R.string.voice_setting)

        settingList = ShakeSetting.getShakeSettingList(shakeData)
        binding.rvPort.adapter = mAdapter
        // The adapter receives this same list instance, so row edits change settingList directly,
        // with nothing to copy back.
        mAdapter.setNewInstance(settingList)
        mAdapter.notifyDataSetChanged()
    }

    override fun onPause() {
        super.onPause()
        // The list is saved on every pause, not only on finish, so leaving this screen by any
        // route keeps the edits.
        val gson = Gson()
        val json = gson.toJson(settingList)
        shakeData = json
    }


}
