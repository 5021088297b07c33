/*
 * Binds each ShakeSetting to a row holding a port checkbox and a two-button radio group, and
 * writes the user's choices straight back into that same ShakeSetting object. The adapter keeps no
 * copy, so edits land in whatever list the owner passed in, and VoiceSettingActivity later saves
 * that list.
 */
package com.ixtania.syrobot.ui.mrank

import android.view.View
import android.widget.CheckBox
import android.widget.RadioButton
import android.widget.RadioGroup

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ixtania.syrobot.R
import com.ixtania.syrobot.bean.ShakeSetting

/**
 * desc   :震动应用适配器
 */

class ShakeSettingAdapter :
    BaseQuickAdapter<ShakeSetting, ShakeSettingAdapter.ViewHolder>(R.layout.item_shake_setting) {


    /**
     * Looks up the four row views once per holder, so convert can reuse them on every rebind.
     */
    class ViewHolder(view: View) :
        BaseViewHolder(view) {
        val mCbPort: CheckBox = view.findViewById(R.id.item_cb_port)
        val mRg: RadioGroup = view.findViewById(R.id.item_rg)
        val mRbCorotation: RadioButton = view.findViewById(R.id.item_rb_corotation)
        val mRbReversal: RadioButton = view.findViewById(R.id.item_rb_reversal)
    }


    override fun convert(helper: ViewHolder, item: ShakeSetting) {
        helper.mCbPort.text = String.format(context.resources.getString(R.string.shake_port), item.name) //端口
        // The listener is cleared before isChecked is set because a recycled row still carries the
        // previous item's listener. Without this, binding would write this item's state into the
        // old item.
        helper.mCbPort.setOnCheckedChangeListener(null)
        helper.mCbPort.isChecked = item.isStart
        // This captures the current item, so a toggle changes only the ShakeSetting bound to this
        // row.
        helper.mCbPort.setOnCheckedChangeListener { _, isChecked ->
            item.isStart = isChecked
        }

        // This is cleared for the same recycling reason, since check() fires the listener that is
        // already attached.
        helper.mRg.setOnCheckedChangeListener(null)
        if (item.isJust) {
            // Only one of the two buttons is ever checked: isJust true picks item_rb_corotation,
            // and false picks item_rb_reversal.
            helper.mRg.check(R.id.item_rb_corotation) //顺序震动
        } else {
            helper.mRg.check(R.id.item_rb_reversal)  //逆序震动
        }

        //震动方式
        helper.mRg.setOnCheckedChangeListener { _, checkedId ->
            item.isJust = checkedId == R.id.item_rb_corotation
        }
    }


}
