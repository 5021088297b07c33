/*
 * Presents a two-button prompt with Cancel and Confirm. Cancel only dismisses. Confirm first calls
 * the registered listener, if one is set, and then dismisses, so the callback runs while the
 * dialog is still showing and the dialog closes even with no listener.
 */
package com.ixtania.syrobot.widget.dialog

import android.content.Context
import com.ixtania.syrobot.databinding.ViewOtaPowerTipBinding
import com.ixtania.syrobot.ext.onClick

class OtaPowerTipDialog(context: Context) : BaseDialog<ViewOtaPowerTipBinding>(context) {

    private var onConfirmClickListener: OnConfirmClickListener? = null

    fun setOnConfirmClickListener(onConfirmClickListener: OnConfirmClickListener) {
        this.onConfirmClickListener = onConfirmClickListener
    }


    override fun getViewBinding(): ViewOtaPowerTipBinding {
        return ViewOtaPowerTipBinding.inflate(layoutInflater, null, false)
    }

    override fun onViewCreated() {

        binding.btnCancel.onClick {
            dismiss()
        }
        binding.btnConfirm.onClick {
            onConfirmClickListener?.onConfirm()
            dismiss()
        }
    }

    interface OnConfirmClickListener {
        fun onConfirm()
    }


}
