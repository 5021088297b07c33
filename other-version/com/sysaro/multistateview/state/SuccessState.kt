/*
 * Supplies a state whose view is a bare, empty View built from the given context; creation ignores
 * the inflater and container, and the post-creation hook does nothing.
 */
package com.sysaro.multistateview.state

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.sysaro.multistateview.MultiState
import com.sysaro.multistateview.MultiStateContainer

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
