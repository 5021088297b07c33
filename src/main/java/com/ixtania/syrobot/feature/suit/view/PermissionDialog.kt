/*
 * Shows a dialog that cannot be cancelled by back or outside touch, with text taken from the
 * string resource id _tips. The decline button only dismisses it, while accept dismisses it and
 * then runs _accept. showDialog shows it only for a live, non-null activity.
 */
package com.ixtania.syrobot.feature.suit.view

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import com.ixtania.syrobot.databinding.DialogPermissionBinding
import com.ixtania.syrobot.ext.onClick
import com.ixtania.syrobot.widget.dialog.BaseDialog

class PermissionDialog(context: Context, private var _tips: Int, private var _accept: (() -> Unit)?) :
    BaseDialog<DialogPermissionBinding>(context) {

    override fun getViewBinding() = DialogPermissionBinding.inflate(layoutInflater, null, false)

    override fun onViewCreated() {
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        // _tips must be a valid string resource id, because getString throws
        // Resources.NotFoundException otherwise.
        binding.tvContent.text = context.getString(_tips)
        binding.btnNotToUse.onClick {
            dismiss()
        }
        binding.btnAccept.onClick {
            dismiss()
            _accept?.invoke()
        }
    }

    fun showDialog(activity: AppCompatActivity?) {
        activity ?: return
        if (!activity.isFinishing && !activity.isDestroyed) {
            show()
        }
    }
}
