package com.ixtania.syrobot.widget

import android.content.Context
import com.miveria.base.ext.onClick
import com.ixtania.syrobot.databinding.ViewDrawClearTipBinding

/**
 * 清空画板提示弹窗
 */

class DrawClearTipDialog(context: Context) : BaseDialog<ViewDrawClearTipBinding>(context) {

    private var onConfirmClickListener: OnConfirmClickListener? = null


    fun setOnConfirmClickListener(onConfirmClickListener: OnConfirmClickListener) {
        this.onConfirmClickListener = onConfirmClickListener
    }

    override val viewBinding: ViewDrawClearTipBinding
        get() = ViewDrawClearTipBinding.inflate(layoutInflater, null, false)

    override fun onViewCreated() {
        binding.btnCancel.onClick {
            dismiss()
        }
        // Confirm does not dismiss the dialog; the listener has to, and with no listener set the
        // tap does nothing.
        binding.btnConfirm.onClick {
            onConfirmClickListener?.onConfirm()
        }
    }

    interface OnConfirmClickListener {
        // 确认事件
        fun onConfirm()
    }
}
