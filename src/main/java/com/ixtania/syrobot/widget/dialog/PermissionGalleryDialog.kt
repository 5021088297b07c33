/*
 * Explains the need for gallery access and passes the button taps to an optional listener. Cancel
 * notifies the listener and then closes the dialog; confirm only notifies it.
 */
package com.ixtania.syrobot.widget.dialog

import android.content.Context
import com.ixtania.syrobot.databinding.ViewPermissionGalleryTipBinding
import com.ixtania.syrobot.ext.onClick

class PermissionGalleryDialog(context: Context) : BaseDialog<ViewPermissionGalleryTipBinding>(context) {


    private var onConfirmClickListener: OnConfirmClickListener? = null

    fun setOnConfirmClickListener(onConfirmClickListener: OnConfirmClickListener) {
        this.onConfirmClickListener = onConfirmClickListener
    }

    override fun getViewBinding(): ViewPermissionGalleryTipBinding {
        return ViewPermissionGalleryTipBinding.inflate(layoutInflater, null, false)
    }

    override fun onViewCreated() {
        binding.btnCancel.onClick {
            onConfirmClickListener?.onCancel()
            dismiss()
        }
        // The dialog stays open after confirm, so the caller must dismiss it, for example once the
        // permission request has been made.
        binding.btnConfirm.onClick {
            onConfirmClickListener?.onConfirm()
        }
    }

    interface OnConfirmClickListener {
        fun onCancel()
        fun onConfirm()
    }
}
