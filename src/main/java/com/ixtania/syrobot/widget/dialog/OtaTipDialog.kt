/*
 * Presents a two-button prompt that forwards both choices to one listener. Cancel calls onCancel
 * and then dismisses. Confirm only calls onConfirm and leaves the dialog open, so closing it after
 * confirming is left to the listener or other callers.
 */
package com.ixtania.syrobot.widget.dialog

import android.content.Context
import com.ixtania.syrobot.databinding.ViewOtaTipBinding
import com.ixtania.syrobot.ext.onClick

class OtaTipDialog(context: Context) : BaseDialog<ViewOtaTipBinding>(context) {

    private var onConfirmClickListener: OnConfirmClickListener? = null

    fun setOnConfirmClickListener(onConfirmClickListener: OnConfirmClickListener) {
        this.onConfirmClickListener = onConfirmClickListener
    }


    override fun getViewBinding(): ViewOtaTipBinding {
        return ViewOtaTipBinding.inflate(layoutInflater, null, false)
    }

    override fun onViewCreated() {

        binding.btnCancel.onClick {
            onConfirmClickListener?.onCancel()
            dismiss()
        }

        binding.btnConfirm.onClick {
            onConfirmClickListener?.onConfirm()
        }
    }

    interface OnConfirmClickListener {
        fun onCancel()
        fun onConfirm()
    }


}
