/*
 * Confirmation dialog for clearing the drawing board: cancel closes it, while confirm only calls
 * the listener, so closing after confirm is up to the listener.
 */
package com.ixtania.syrobot.widget.dialog

import android.content.Context
import com.ixtania.syrobot.databinding.ViewDrawClearTipBinding
import com.ixtania.syrobot.ext.onClick

/**
 * 清空画板提示弹窗
 */

class DrawClearTipDialog(context: Context) : BaseDialog<ViewDrawClearTipBinding>(context) {

    private var onConfirmClickListener: OnConfirmClickListener? = null


    fun setOnConfirmClickListener(onConfirmClickListener: OnConfirmClickListener) {
        this.onConfirmClickListener = onConfirmClickListener
    }

    /**
     * Called once per onCreate by BaseDialog.
     */
    override fun getViewBinding(): ViewDrawClearTipBinding {
        return ViewDrawClearTipBinding.inflate(layoutInflater, null, false)
    }

    override fun onViewCreated() {
        binding.btnCancel.onClick {
            dismiss()
        }
        binding.btnConfirm.onClick {
            // Nothing happens if no listener was set.
            onConfirmClickListener?.onConfirm()
        }
    }

    interface OnConfirmClickListener {
        // 确认事件
        fun onConfirm()
    }
}
