/*
 * Shows the connected state of the search screen as one round button whose taps go to an OnClick
 * listener. The host sets the listener with setClickListener, and the view is inflated and bound.
 * updateChecking, updateCheckSuccess and updateCheckError then switch the button between a
 * disabled checking label, an enabled confirm label and a disabled error label.
 */
package com.ixtania.syrobot.feature.search.state

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ixtania.syrobot.R
import com.ixtania.syrobot.widget.multistateview.MultiState
import com.ixtania.syrobot.widget.multistateview.MultiStateContainer
import com.ixtania.syrobot.widget.round.RoundButton

class BleConnectedState : MultiState() {
    private lateinit var rBtnSearch: RoundButton
    private var onClick: OnClick? = null
    private lateinit var context: Context

    override fun onCreateMultiStateView(
        context: Context,
        inflater: LayoutInflater,
        container: MultiStateContainer
    ): View {
        // Kept so that updateCheckSuccess and updateCheckError can resolve string resources later,
        // which means this call must come before them.
        this.context = context
        return inflater.inflate(R.layout.state_ble_connected, container as ViewGroup, false)
    }

    override fun onMultiStateViewCreate(view: View) {
        rBtnSearch = view.findViewById(R.id.btn_search2)
        rBtnSearch.setOnClickListener {
            onClick?.onSearch()
        }
    }

    fun setClickListener(onClick: OnClick) {
        this.onClick = onClick
    }

    /**
     * All three update methods use rBtnSearch, so they must run only after onMultiStateViewCreate
     * has bound it.
     */
    fun updateChecking(){
        rBtnSearch.setText("check...")
        rBtnSearch.setClickable(false )
    }

    fun updateCheckSuccess(){
        rBtnSearch.setText(context.resources.getString(R.string.confirm))
        rBtnSearch.setClickable(true)
    }

    fun updateCheckError(){
        rBtnSearch.setText(context.resources.getString(R.string.check_error))
        rBtnSearch.setClickable(false)
    }

    interface OnClick {
        fun onSearch()
    }
}
