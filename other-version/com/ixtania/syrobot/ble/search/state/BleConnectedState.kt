/*
 * Inflates the view shown after a BLE connection and steps its one button through a check cycle.
 * The MultiState container calls onCreateMultiStateView, which keeps the Context for string
 * lookups, and then onMultiStateViewCreate, which binds the button; the update methods need both
 * to have run, or the lateinit fields throw.
 */
package com.ixtania.syrobot.ble.search.state

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.sysaro.multistateview.MultiState
import com.sysaro.multistateview.MultiStateContainer
import com.ixtania.syrobot.R
import com.ixtania.syrobot.widget.round.RoundButton

class BleConnectedState : MultiState() {

    private lateinit var rBtnSearch: RoundButton

    private lateinit var context: Context

    /**
     * Null until setClickListener is called; a click before then does nothing because of the safe
     * call.
     */
    private var onClick: OnClick? = null

    interface OnClick {
        fun onSearch()
    }

    override fun onCreateMultiStateView(
            context: Context,
            inflater: LayoutInflater,
            container: MultiStateContainer
    ): View {
        this.context = context
        return inflater.inflate(R.layout.state_ble_connected, container, false)
    }

    override fun onMultiStateViewCreate(view: View) {
        rBtnSearch = view.findViewById(R.id.btn_search2)
        rBtnSearch.setOnClickListener { onClick?.onSearch() }
    }

    fun setClickListener(onClick: OnClick) {
        this.onClick = onClick
    }

    fun updateChecking() {
        rBtnSearch.text = "check..."
        rBtnSearch.isClickable = false
    }

    fun updateCheckSuccess() {
        rBtnSearch.text = context.resources.getString(R.string.confirm)
        rBtnSearch.isClickable = true
    }

    fun updateCheckError() {
        rBtnSearch.text = context.resources.getString(R.string.check_error)
        rBtnSearch.isClickable = false
    }
}
