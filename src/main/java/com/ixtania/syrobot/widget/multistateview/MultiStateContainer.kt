package com.ixtania.syrobot.widget.multistateview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

/**
 * Holds the bound content view at first; show replaces whatever is shown with the state's view.
 */
class MultiStateContainer(context: Context, content: View) : FrameLayout(context) {

    private val stateViews = mutableMapOf<MultiState, View>()

    /** The state shown last, or null while the bound content view is shown. */
    var state: MultiState? = null
        private set

    init {
        addView(content)
    }

    /**
     * The state's view is created and handed to onMultiStateViewCreate only on its first show.
     */
    fun show(state: MultiState) {
        val view = stateViews.getOrPut(state) {
            state.onCreateMultiStateView(context, LayoutInflater.from(context), this)
                .also { state.onMultiStateViewCreate(it) }
        }
        removeAllViews()
        addView(view)
        this.state = state
    }
}
