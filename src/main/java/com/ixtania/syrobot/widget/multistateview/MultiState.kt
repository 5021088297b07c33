package com.ixtania.syrobot.widget.multistateview

import android.content.Context
import android.view.LayoutInflater
import android.view.View

/**
 * One page a MultiStateContainer can show. The container creates the view once per state
 * instance and keeps it for later show calls.
 */
abstract class MultiState {

    abstract fun onCreateMultiStateView(
        context: Context,
        inflater: LayoutInflater,
        container: MultiStateContainer
    ): View

    abstract fun onMultiStateViewCreate(view: View)
}
