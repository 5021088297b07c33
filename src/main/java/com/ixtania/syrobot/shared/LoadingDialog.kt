package com.ixtania.syrobot.shared

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.Window
import android.widget.FrameLayout
import com.ixtania.syrobot.databinding.LoadingDialogLayoutBinding

/**
 * A small card with a spinning progress bar, centred over a transparent window. A tap outside
 * does not close it; Back does.
 */
class LoadingDialog(context: Context) : Dialog(context) {

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The layout is a <merge>, so it needs a parent to be inflated into; the card is centred
        // in the window, which the dialog theme may make wider than the card.
        val container = FrameLayout(context)
        val binding = LoadingDialogLayoutBinding.inflate(layoutInflater, container)
        (binding.contentWrap.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.CENTER
        setContentView(container)
        setCanceledOnTouchOutside(false)
    }
}
