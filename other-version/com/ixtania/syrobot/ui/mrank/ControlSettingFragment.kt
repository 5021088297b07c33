/*
 * Shows one list of ShakeSetting through ShakeSettingAdapter, under a title. The activity may call
 * setTitle and setData before the view exists. init later attaches the adapter and copies the
 * title. getData returns the adapter's current list for saving.
 */
package com.ixtania.syrobot.ui.mrank

import android.view.LayoutInflater
import android.view.ViewGroup
import com.ixtania.syrobot.bean.ShakeSetting
import com.ixtania.syrobot.databinding.FragmentControlSettingBinding
import com.ixtania.syrobot.mvp.BaseFragment

class ControlSettingFragment : BaseFragment<FragmentControlSettingBinding>() {

    private var settingList: ArrayList<ShakeSetting>? = null
    private var title = ""

    /**
     * Lazy, so setData can fill it before init attaches it.
     */
    private val mAdapter: ShakeSettingAdapter by lazy { ShakeSettingAdapter() }

    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?) =
        FragmentControlSettingBinding.inflate(layoutInflater)

    override fun init() {
        binding.rvPort.adapter = mAdapter
        mAdapter.notifyDataSetChanged()
        binding.txtTitle.text=title
    }

    fun setTitle(title: String) {
        this.title = title
    }

    fun setData(settingList: ArrayList<ShakeSetting>) {
        mAdapter.setNewInstance(settingList)
        mAdapter.notifyDataSetChanged()
    }

    fun getData() = mAdapter.data
}
