/*
 * Shows the state that invites a search, with a round button that forwards taps to
 * OnClick.onSearch and two tip images. setClickListener stores both the listener and a suit type.
 * The suit type is read once, in onMultiStateViewCreate, to choose drawable or mipmap images for
 * both views. So it must be set before the view is bound, and changing it later leaves the images
 * as they are.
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

class BleSearchState : MultiState() {
    private lateinit var rBtnSearch: RoundButton
    private var onClick: OnClick? = null
    /**
     * Stays 0 until setClickListener supplies a value.
     */
    private var mSuitType = 0

    override fun onCreateMultiStateView(
        context: Context,
        inflater: LayoutInflater,
        container: MultiStateContainer
    ): View {
        return inflater.inflate(R.layout.state_ble_search, container as ViewGroup, false)
    }

    override fun onMultiStateViewCreate(view: View) {
        rBtnSearch = view.findViewById(R.id.btn_search)
        ivBleTips1 = view.findViewById(R.id.iv_ble_tips1)
        ivBleTips2 = view.findViewById(R.id.iv_ble_tips2)
        // The listener is looked up at tap time, so setting it after binding still works, unlike
        // the suit type.
        rBtnSearch.setOnClickListener {
            onClick?.onSearch()
        }
        // Suit type 4 uses the drawable variants of the tip images
        if (mSuitType == SUIT_TYPE_DRAW_BOT) {
            ivBleTips1.setImageResource(R.drawable.draw_ble_tips2)
            ivBleTips2.setImageResource(R.drawable.draw_ble_tips1)
        } else {
            ivBleTips1.setImageResource(R.mipmap.icon_monitor_bg)
            ivBleTips2.setImageResource(R.mipmap.icon_blu_connect)
        }
    }

    fun setClickListener(mSuitType:Int,onClick: OnClick) {
        this.onClick = onClick
        this.mSuitType = mSuitType
    }

    interface OnClick {
        fun onSearch()
    }
    /**
     * Both tip image views are lateinit and bound only in onMultiStateViewCreate, so reading them
     * earlier throws.
     */
    private lateinit var ivBleTips1: ImageView

    private lateinit var ivBleTips2: ImageView


}
