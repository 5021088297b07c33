/*
 * Shows the no-device state as a round button that forwards taps to OnClick.onSearch, plus a
 * distance hint image. The suit type passed to setClickListener picks the image only when the view
 * is bound. So setClickListener must come before onMultiStateViewCreate. A later call updates the
 * stored suit type but leaves the image already shown unchanged.
 */
package com.ixtania.syrobot.feature.search.state

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.ixtania.syrobot.R
import com.ixtania.syrobot.data.SUIT_TYPE_DRAW_BOT
import com.ixtania.syrobot.widget.multistateview.MultiState
import com.ixtania.syrobot.widget.multistateview.MultiStateContainer
import com.ixtania.syrobot.widget.round.RoundButton

class BleNullDeviceState : MultiState() {
    private lateinit var rBtnSearch: RoundButton
    private var onClick: OnClick? = null
    /**
     * Stays 0 until setClickListener supplies a value, and it is read only in
     * onMultiStateViewCreate.
     */
    private var mSuitType = 0

    override fun onCreateMultiStateView(
        context: Context,
        inflater: LayoutInflater,
        container: MultiStateContainer
    ): View {
        // attachToRoot is false, so the view comes back unattached for the container to add, and
        // the cast throws if the container is not a ViewGroup.
        return inflater.inflate(R.layout.state_ble_null, container as ViewGroup, false)
    }

    override fun onMultiStateViewCreate(view: View) {
        rBtnSearch = view.findViewById(R.id.btn_ok)
        ivBleDistance = view.findViewById(R.id.iv_ble_distance)
        rBtnSearch.setOnClickListener {
            // With no listener set, the tap does nothing.
            onClick?.onSearch()
        }
        // Suit type 4 uses the drawable variant of the distance hint
        if (mSuitType == SUIT_TYPE_DRAW_BOT) {
            ivBleDistance.setImageResource(R.drawable.draw_ble_distance)
        } else {
            ivBleDistance.setImageResource(R.mipmap.icon_ble_distance)
        }
    }

    fun setClickListener(mSuitType: Int, onClick: OnClick) {
        this.onClick = onClick
        this.mSuitType = mSuitType
    }

    interface OnClick {
        fun onSearch()
    }

    private lateinit var ivBleDistance: ImageView

}
