/*
 * Shows a prompt about a new app version that cannot be cancelled by back or outside touch. Its
 * text and buttons depend on _mustUpdate: when the update is required, the refuse button is hidden
 * and accepting leaves the dialog open. Otherwise either button dismisses the dialog before
 * running its callback.
 */
package com.ixtania.syrobot.feature.suit.view

import android.content.Context
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.ixtania.syrobot.R
import com.ixtania.syrobot.databinding.DialogAppUpdateBinding
import com.ixtania.syrobot.ext.onClick
import com.ixtania.syrobot.widget.dialog.BaseDialog

class AppUpdateDialog(
    context: Context,
    private var _mustUpdate: Boolean,
    private var _accept: (() -> Unit)?,
    private var _refuse: (() -> Unit)?
) :
    BaseDialog<DialogAppUpdateBinding>(context) {

    override fun getViewBinding() = DialogAppUpdateBinding.inflate(layoutInflater, null, false)

    override fun onViewCreated() {
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        binding.tvContent.text =
            context.getString(if (_mustUpdate) R.string.must_update_app else R.string.new_app_version)
        binding.btnNotToUse.visibility = if (_mustUpdate) View.GONE else View.VISIBLE
        binding.btnNotToUse.onClick {
            dismiss()
            _refuse?.invoke()
        }
        binding.btnAccept.onClick {
            // On a required update the dialog stays up after _accept runs, and with cancelling
            // disabled it can only be closed by other code.
            if (!_mustUpdate) dismiss()
            _accept?.invoke()
        }
    }

    fun showDialog(activity: AppCompatActivity?) {
        activity ?: return
        // show() runs only for a non-null activity that is neither finishing nor destroyed;
        // otherwise the call does nothing.
        if (!activity.isFinishing && !activity.isDestroyed) {
            show()
        }
    }
}
