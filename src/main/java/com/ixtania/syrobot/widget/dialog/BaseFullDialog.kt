package com.ixtania.syrobot.widget.dialog

import android.content.Context
import android.os.Bundle
import android.view.WindowManager
import androidx.viewbinding.ViewBinding

/**
 * BaseDialog whose window fills the whole screen instead of a centred box the width of the
 * shorter screen side.
 */
abstract class BaseFullDialog<T : ViewBinding>(context: Context) : BaseDialog<T>(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
    }
}
