/*
 * Inflates the BLE permission prompt and forwards its allow and refuse buttons to one OnClick
 * callback. The container inflates the layout in onCreateMultiStateView and binds the buttons in
 * onMultiStateViewCreate; setClickListener may be called before or after binding, because each
 * click reads the current callback at the moment it fires.
 */
package com.ixtania.syrobot.ble.search.state

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.sysaro.multistateview.MultiState
import com.sysaro.multistateview.MultiStateContainer
import com.ixtania.syrobot.R
import com.ixtania.syrobot.widget.round.RoundButton

class BlePermissionState : MultiState() {
    private lateinit var rBtnAllow: RoundButton
    private lateinit var rBtnRefuse: RoundButton
    private var onClick: OnClick? = null

    interface OnClick {
        fun onAllow()
        fun onRefuse()
    }

    override fun onCreateMultiStateView(
            context: Context,
            inflater: LayoutInflater,
            container: MultiStateContainer
    ): View {
        return inflater.inflate(R.layout.state_ble_permission, container, false)
    }

    override fun onMultiStateViewCreate(view: View) {
        rBtnAllow = view.findViewById(R.id.btn_allow)
        rBtnRefuse = view.findViewById(R.id.btn_refuse)
        rBtnAllow.setOnClickListener { onClick?.onAllow() }
        rBtnRefuse.setOnClickListener { onClick?.onRefuse() }
    }

    fun setClickListener(onClick: OnClick) {
        this.onClick = onClick
    }
}
