package com.ixtania.syrobot.widget.multistateview

import android.view.View
import android.view.ViewGroup

object MultiStatePage {

    /**
     * Puts a MultiStateContainer where the target view was, with its id and layout params, and
     * moves the target into it.
     */
    fun bindMultiState(targetView: View): MultiStateContainer {
        val parent = targetView.parent as ViewGroup
        val index = parent.indexOfChild(targetView)
        val layoutParams = targetView.layoutParams
        parent.removeView(targetView)
        val container = MultiStateContainer(targetView.context, targetView)
        container.id = targetView.id
        parent.addView(container, index, layoutParams)
        return container
    }
}
