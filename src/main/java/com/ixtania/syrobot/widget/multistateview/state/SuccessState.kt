/*
 * Supplies the multi-state container's success state as a bare, empty View and does nothing once
 * that view exists, so this state shows no content of its own.
 */
package com.ixtania.syrobot.widget.multistateview.state

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.ixtania.syrobot.widget.multistateview.MultiState
import com.ixtania.syrobot.widget.multistateview.MultiStateContainer

class SuccessState : MultiState() {
    override fun onCreateMultiStateView(
        context: Context,
        inflater: LayoutInflater,
        container: MultiStateContainer
    ): View {
        return View(context)
    }

    override fun onMultiStateViewCreate(view: View) {

    }
}
