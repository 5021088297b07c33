/*
 * Lets the user edit the shake settings. init parses the stored JSON into settingList and gives
 * that same list object to the RecyclerView adapter. onPause writes settingList back to shakeData
 * as JSON with Gson, and ShakeActivity reads it again in its onResume.
 */
package com.ixtania.syrobot.ui.mrank

import com.miveria.base.ext.onClick
import com.miveria.base.util.Preference
import com.google.gson.Gson
import com.ixtania.syrobot.bean.ShakeSetting
import com.ixtania.syrobot.databinding.ActivityShakeSettingBinding
import com.ixtania.syrobot.mvp.BaseActivity
import java.util.ArrayList

class ShakeSettingActivity : BaseActivity<ActivityShakeSettingBinding>() {
    private var shakeData: String by Preference.string("com.miveria.base.SHAKE_SETTING_JSON")
    private lateinit var settingList: ArrayList<ShakeSetting>
    private val mAdapter: ShakeSettingAdapter by lazy { ShakeSettingAdapter() }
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
     * Saving here rather than on finish writes the data whenever the screen leaves the foreground,
     * including through the back button, before the previous activity resumes.
     */
    override fun onPause() {
        super.onPause()
        val gson = Gson()
        shakeData = gson.toJson(settingList)
    }
}
