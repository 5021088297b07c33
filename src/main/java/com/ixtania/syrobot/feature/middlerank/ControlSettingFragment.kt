/*
 * Shows one editable list of shake settings in a RecyclerView under a title. The activity pushes
 * the list in with setData, sets the title, and reads the edited list back with getData.
 */
package com.ixtania.syrobot.feature.middlerank

import android.view.LayoutInflater
import android.view.ViewGroup
import com.ixtania.syrobot.base.BaseFragment
import com.ixtania.syrobot.bean.ShakeSetting
import com.ixtania.syrobot.databinding.FragmentControlSettingBinding

class ControlSettingFragment : BaseFragment<FragmentControlSettingBinding>() {

    override fun getViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): FragmentControlSettingBinding =
        FragmentControlSettingBinding.inflate(layoutInflater)

    private val mAdapter by lazy {
        ShakeSettingAdapter()
    }

    private var title = ""

    private var settingList: ArrayList<ShakeSetting>? = null

    override fun init() {
        binding.rvPort.adapter = mAdapter
        mAdapter.notifyDataSetChanged()
        binding.txtTitle.text = title
    }

    /**
     * The title is only stored here; the text view picks it up in init, so a call after the view
     * is built does not change the shown title.
     */
    fun setTitle(title: String) {
        this.title = title
    }

    fun setData(settingList: ArrayList<ShakeSetting>) {
        mAdapter.setNewInstance(settingList)
        mAdapter.notifyDataSetChanged()
    }

    /**
     * Returns the adapter's current list, which the activity saves in its onPause.
     */
    fun getData() = mAdapter.data
}
