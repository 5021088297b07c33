/*
 * Shows the permission-request state with an allow button, a refuse button and a hint text. Taps
 * call onAllow or onRefuse on the OnClick set by setClickListener, and they do nothing while no
 * listener is set. updateTipsStr reads permissionText, so it must be called only after
 * onMultiStateViewCreate has bound the views.
 */
package com.ixtania.syrobot.feature.search.state

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ixtania.syrobot.R
import com.ixtania.syrobot.widget.multistateview.MultiState
import com.ixtania.syrobot.widget.multistateview.MultiStateContainer
import com.ixtania.syrobot.widget.round.RoundButton

class BlePermissionState : MultiState() {
    private lateinit var rBtnAllow: RoundButton
    private lateinit var rBtnRefuse: RoundButton
    private lateinit var permissionText: TextView
    private var onClick: OnClick? = null

    override fun onCreateMultiStateView(
        context: Context,
        inflater: LayoutInflater,
        container: MultiStateContainer
    ): View {
        return inflater.inflate(
            R.layout.state_ble_permission,
            container as ViewGroup,
            false
        )
    }

    override fun onMultiStateViewCreate(view: View) {
        rBtnAllow = view.findViewById(R.id.btn_allow)
        rBtnRefuse = view.findViewById(R.id.btn_refuse)
        permissionText= view.findViewById(R.id.blu_permission_hint)
        rBtnAllow.setOnClickListener {
            onClick?.onAllow()
        }
        rBtnRefuse.setOnClickListener {
            onClick?.onRefuse()
        }
    }
    /**
     * True shows the nearby-device wording and false shows the location wording, so the caller
     * decides which permission applies to the running system.
     */
    fun updateTipsStr(isAndroid12:Boolean){
        if(isAndroid12){
            permissionText.setText(R.string.blu_permission_nearby_device)
        }else{
            permissionText.setText(R.string.blu_permission_location)
        }
    }

    /**
     * This can be called before or after the view is bound, because the click lambdas read onClick
     * only at tap time.
     */
    fun setClickListener(onClick: OnClick) {
        this.onClick = onClick
    }

    interface OnClick {
        fun onAllow()
        fun onRefuse()
    }
}
