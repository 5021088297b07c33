/*
 * Explains the need for camera access and passes the button taps to an optional listener. Cancel
 * notifies the listener and then closes the dialog; confirm only notifies it.
 */
package com.ixtania.syrobot.widget.dialog

import android.content.Context
import com.ixtania.syrobot.databinding.ViewPermissionCameraTipBinding
import com.ixtania.syrobot.ext.onClick

class PermissionCameraDialog(context: Context) : BaseDialog<ViewPermissionCameraTipBinding>(context) {


    private var onConfirmClickListener: OnConfirmClickListener? = null

    fun setOnConfirmClickListener(onConfirmClickListener: OnConfirmClickListener) {
        this.onConfirmClickListener = onConfirmClickListener
    }

    override fun getViewBinding(): ViewPermissionCameraTipBinding {
        return ViewPermissionCameraTipBinding.inflate(layoutInflater, null, false)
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
