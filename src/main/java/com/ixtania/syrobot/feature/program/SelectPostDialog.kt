/*
 * Picker dialog that shows the cmos_type labels on a non-cyclic wheel and, on confirm, passes the
 * chosen label and its 0-based position to the listener. The wheel's selection listener keeps
 * index current, the confirm button reads it, and cancel simply dismisses.
 */
package com.ixtania.syrobot.feature.program

import android.app.Dialog
import android.content.Context
import android.view.View
import androidx.core.content.ContextCompat
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter
import com.ixtania.syrobot.R
import com.ixtania.syrobot.databinding.ViewSelectPostBinding
import com.ixtania.syrobot.ext.onClick

class SelectPostDialog(c: Context, onConfirmClickListener: OnConfirmClickListener) {
    private var v: View
    private lateinit var dialog: Dialog
    private var mBinding: ViewSelectPostBinding
    /**
     * Last position reported by the wheel; it stays 0 if the wheel is never scrolled, so
     * confirming then picks the first entry.
     */
    var index = 0

    init {
        v = View.inflate(c, R.layout.view_select_post, null)// 得到加载view
        dialog = Dialog(c, R.style.theme_dialog)
        mBinding = ViewSelectPostBinding.bind(v)
        val data = c.resources.getStringArray(R.array.cmos_type)
        dialog.let {
            it.setContentView(mBinding.root)
            mBinding.btnCancel.onClick {
                dialog.dismiss()
            }
            mBinding.btnConfirm.onClick {
                onConfirmClickListener.onConfirm(data[index], index)
                dialog.dismiss()
            }

        }
        mBinding.viewDateWheel.run {
            setCyclic(false)
            setTextSize(14f)
            setTextColorOut(ContextCompat.getColor(c, R.color.font_grey))
            setDividerColor(ContextCompat.getColor(c, R.color.font_grey))
            setTextColorCenter(ContextCompat.getColor(c, R.color.colorPrimary))
            setItemsVisibleCount(5)

            adapter = ArrayWheelAdapter(data.toMutableList())
            setOnItemSelectedListener { index ->
                this@SelectPostDialog.index = index
            }
        }
    }


    fun show() {
        if (!dialog.isShowing) {
            // When the confirm button carries an Int tag, the wheel is moved to that position
            // first; calling show while already visible does nothing.
            if (mBinding.btnConfirm.tag != null) mBinding.viewDateWheel.setCurrentItem(mBinding.btnConfirm.tag as Int)
            dialog.show()
        }

    }

    interface OnConfirmClickListener {
        fun onConfirm(data: String, position: Int)
    }
}
