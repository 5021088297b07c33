/*
 * Binds each ShakeSetting to a row whose checkbox edits isStart and whose radio group edits
 * isJust, writing user changes straight into the bound item.
 */
package com.ixtania.syrobot.feature.middlerank

import android.view.View
import android.widget.CheckBox
import android.widget.RadioButton
import android.widget.RadioGroup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ixtania.syrobot.R
import com.ixtania.syrobot.bean.ShakeSetting

class ShakeSettingAdapter (): BaseQuickAdapter<ShakeSetting, ShakeSettingAdapter.ViewHolder>(R.layout.item_shake_setting) {

    override fun convert(helper: ViewHolder, item: ShakeSetting) {
        helper.mCbPort.text = String.format(context.resources.getString(R.string.shake_port),item.name)
        // Listeners are cleared before state is set because a recycled row still holds the
        // previous item's listener, and setting isChecked would fire it and overwrite that item.
        helper.mCbPort.setOnCheckedChangeListener(null)
        helper.mCbPort.isChecked = item.isStart
        helper.mCbPort.setOnCheckedChangeListener { _, isChecked ->
            item.isStart = isChecked
        }
        // Same reason: check() would otherwise fire the old listener with the new item's choice.
        helper.mRg.setOnCheckedChangeListener(null)
        if (item.isJust) {
            helper.mRg.check(R.id.item_rb_corotation)
        } else {
            helper.mRg.check(R.id.item_rb_reversal)
        }
        // Only the corotation button yields true; any other checked id sets isJust to false.
        helper.mRg.setOnCheckedChangeListener { _, checkedId ->
            item.isJust = checkedId == R.id.item_rb_corotation
        }
        }

    class ViewHolder(view: View) : BaseViewHolder(view) {
        val mCbPort: CheckBox = view.findViewById(R.id.item_cb_port)
        val mRg: RadioGroup = view.findViewById(R.id.item_rg)
        val mRbCorotation: RadioButton = view.findViewById(R.id.item_rb_corotation)
        val mRbReversal: RadioButton = view.findViewById(R.id.item_rb_reversal)
    }
}
