/*
 * Shows a two-button prompt. Cancel closes it; confirm calls the optional listener and then closes
 * it, so the listener runs while the dialog is still showing.
 */
package com.ixtania.syrobot.widget

import android.content.Context
import com.miveria.base.ext.onClick
import com.ixtania.syrobot.databinding.ViewOtaPowerTipBinding

class OtaPowerTipDialog(context: Context) : BaseDialog<ViewOtaPowerTipBinding>(context) {

    private var onConfirmClickListener: OnConfirmClickListener? = null
    
    fun setOnConfirmClickListener(onConfirmClickListener: OnConfirmClickListener) {
        this.onConfirmClickListener = onConfirmClickListener
    }

    override fun getViewBinding() = ViewOtaPowerTipBinding.inflate(layoutInflater, null, false)

    override fun onViewCreated() = binding.run {

        btnCancel.onClick {
            dismiss()
        }
        
        btnConfirm.onClick {
            // With no listener set, confirm only dismisses.
            onConfirmClickListener?.onConfirm()
            dismiss()
        }
    }

    /**
     * Called once per confirm tap, before the dialog is dismissed.
     */
    interface OnConfirmClickListener {
        fun onConfirm()
    }
}
