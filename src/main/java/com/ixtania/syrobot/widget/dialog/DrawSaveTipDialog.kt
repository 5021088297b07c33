/*
 * Confirmation dialog for saving the drawing board that previews the bitmap passed to show and
 * returns it on confirm; cancel closes it and confirm leaves closing to the listener.
 */
package com.ixtania.syrobot.widget.dialog

import android.content.Context
import android.graphics.Bitmap
import com.ixtania.syrobot.databinding.ViewDrawSaveTipBinding
import com.ixtania.syrobot.ext.onClick

/**
 * 保存画板提示弹窗
 */

class DrawSaveTipDialog(context: Context) : BaseDialog<ViewDrawSaveTipBinding>(context) {

    private var onConfirmClickListener: OnConfirmClickListener? = null
    /**
     * Null until show(bitmap) runs.
     */
    private var saveBitmap: Bitmap? = null

    fun setOnConfirmClickListener(onConfirmClickListener: OnConfirmClickListener) {
        this.onConfirmClickListener = onConfirmClickListener
    }

    override fun getViewBinding(): ViewDrawSaveTipBinding {
        return ViewDrawSaveTipBinding.inflate(layoutInflater, null, false)
    }

    override fun onViewCreated() {
        binding.btnCancel.onClick {
            dismiss()
        }
        binding.btnConfirm.onClick {
            onConfirmClickListener?.onConfirm(saveBitmap)
        }
    }

    fun show(bitmap: Bitmap){
        // super.show() must come first: the first show runs onCreate, which sets binding, so
        // reading binding before it would throw.
        super.show()
        saveBitmap = bitmap
        binding.ivSavePath.setImageBitmap(bitmap)
    }

    interface OnConfirmClickListener {
        // 确认事件
        fun onConfirm(bitmap: Bitmap?)
    }
}
