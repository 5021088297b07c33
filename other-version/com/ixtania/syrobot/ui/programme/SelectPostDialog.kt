/*
 * Shows a modal wheel picker over the strings of the cmos_type array resource and reports the
 * chosen entry to the listener passed in. The wheel's selection callback keeps the shared index
 * field current. The confirm button reads index to send both the string and its position, then
 * closes the dialog. show() can preselect an item first.
 */
package com.ixtania.syrobot.ui.programme

import android.app.Dialog
import android.content.Context
import android.view.View
import androidx.core.content.ContextCompat
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter
import com.miveria.base.ext.onClick
import com.ixtania.syrobot.R
import com.ixtania.syrobot.databinding.ViewSelectPostBinding

class SelectPostDialog(c: Context, onConfirmClickListener: OnConfirmClickListener) {
    fun interface OnConfirmClickListener {
        fun onConfirm(data:String, position:Int)
    }
    /**
     * Starts at 0, so confirming without scrolling reports the first entry.
     */
    var index = 0
    private val v = View.inflate(c, R.layout.view_select_post, null)
    val dialog: Dialog = Dialog(c, R.style.theme_dialog)
    private val mBinding = ViewSelectPostBinding.bind(v)

    init {
        val arrayId = R.array.cmos_type
        val types = c.resources.getStringArray(arrayId)
        dialog.setContentView(mBinding.root)
        mBinding.btnCancel.onClick {
            dialog.dismiss()
        }
        mBinding.btnConfirm.onClick {
            // Picking the third row sends (types[2], 2); index only ever comes from wheel
            // positions over this same array.
            onConfirmClickListener.onConfirm(types[index],index)
            dialog.dismiss()
        }
        mBinding.viewDateWheel.setCyclic(false)
        mBinding.viewDateWheel.setTextSize(14f)
        mBinding.viewDateWheel.setTextColorOut(ContextCompat.getColor(c, R.color.font_grey))
        mBinding.viewDateWheel.setDividerColor(ContextCompat.getColor(c, R.color.font_grey))
        mBinding.viewDateWheel.setTextColorCenter(ContextCompat.getColor(c, R.color.colorPrimary))
        mBinding.viewDateWheel.setItemsVisibleCount(5)
        mBinding.viewDateWheel.setAdapter(ArrayWheelAdapter(types.toMutableList()))
        mBinding.viewDateWheel.setOnItemSelectedListener {
            index = it
        }
    }

    fun show() {
        // Skipping an already visible dialog avoids resetting the wheel while the user is
        // scrolling it.
        if (!dialog.isShowing) {
            // the confirm button's tag holds the item to preselect
            if(mBinding.btnConfirm.tag != null) {
                // The tag must be an Int, or this cast throws.
                mBinding.viewDateWheel.setCurrentItem(mBinding.btnConfirm.tag as Int)
            }
            dialog.show()
        }
    }
}
