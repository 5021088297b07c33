/*
 * Lets the user edit the settings list that VoiceActivity uses. It decodes the list from the
 * shared preference string into a RecyclerView adapter, and on every pause it writes the list back
 * as Gson JSON under the same key.
 */
package com.ixtania.syrobot.feature.middlerank

import com.google.gson.Gson
import com.ixtania.syrobot.R
import com.ixtania.syrobot.base.BaseActivity
import com.ixtania.syrobot.bean.ShakeSetting
import com.ixtania.syrobot.databinding.ActivityShakeSettingBinding
import com.ixtania.syrobot.ext.onClick
import com.ixtania.syrobot.util.common.Preference

class VoiceSettingActivity : BaseActivity<ActivityShakeSettingBinding>() {

    private lateinit var settingList: ArrayList<ShakeSetting>
    private var shakeData: String by Preference.string("com.miveria.base.VOICE_SETTING_JSON")


    private val mAdapter: ShakeSettingAdapter by lazy {
        ShakeSettingAdapter()
    }

    override fun getViewBinding(): ActivityShakeSettingBinding = ActivityShakeSettingBinding.inflate(layoutInflater)

    override fun init() {
        binding.ivBlack.onClick {
            finish()
        }
        binding.txtTitle.text = resources.getString(R.string.voice_setting)
        settingList = ShakeSetting.getShakeSettingList(shakeData)
        binding.rvPort.adapter = mAdapter
        mAdapter.setNewInstance(settingList)
        mAdapter.notifyDataSetChanged()
    }

    override fun onPause() {
        super.onPause()
        val gson = Gson()
        // Saving here covers both the back button, which calls finish, and moving to another
        // screen. It runs before VoiceActivity's onResume reloads the list.
        shakeData = gson.toJson(settingList)
    }
}
