/*
 * Shows a two-button prompt where cancel closes the dialog and confirm only calls the optional
 * listener, leaving the dialog open.
 */
package com.ixtania.syrobot.widget

import android.content.Context
import com.miveria.base.ext.onClick
import com.ixtania.syrobot.databinding.ViewOtaTipBinding

class OtaTipDialog(context: Context) : BaseDialog<ViewOtaTipBinding>(context) {

    private var onConfirmClickListener: OnConfirmClickListener? = null
    
    fun setOnConfirmClickListener(onConfirmClickListener: OnConfirmClickListener) {
        this.onConfirmClickListener = onConfirmClickListener
    }

    override fun getViewBinding() = ViewOtaTipBinding.inflate(layoutInflater, null, false)

    override fun onViewCreated() = binding.run {

        btnCancel.onClick {
            dismiss()
        }
       
        btnConfirm.onClick {
            // Nothing here dismisses, so each further tap calls onConfirm again while the dialog
            // stays shown.
            onConfirmClickListener?.onConfirm()
        }
    }

    interface OnConfirmClickListener {
        fun onConfirm()
    }
}
