/*
 * Inflates the view that asks the user to start a BLE search, with a search button and two tip
 * images. The suit type and callback stored by setClickListener are read when the container calls
 * onMultiStateViewCreate, so that call has to come first for the images to match the suit type.
 */
package com.ixtania.syrobot.ble.search.state

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import com.sysaro.multistateview.MultiState
import com.sysaro.multistateview.MultiStateContainer
import com.ixtania.syrobot.R
import com.ixtania.syrobot.widget.round.RoundButton

class BleSearchState : MultiState() {
    private lateinit var rBtnSearch: RoundButton
    private lateinit var ivBleTips1: ImageView
    private lateinit var ivBleTips2: ImageView
    private var onClick: OnClick? = null

    /**
     * Read only in onMultiStateViewCreate; the default 0 selects the mipmap tip images.
     */
    private var mSuitType=0

    interface OnClick {
        fun onSearch()
    }

    override fun onCreateMultiStateView(
            context: Context,
            inflater: LayoutInflater,
            container: MultiStateContainer
    ): View {
        return inflater.inflate(R.layout.state_ble_search, container, false)
    }

    override fun onMultiStateViewCreate(view: View) {
        rBtnSearch = view.findViewById(R.id.btn_search)
        ivBleTips1=view.findViewById(R.id.iv_ble_tips1)
        ivBleTips2=view.findViewById(R.id.iv_ble_tips2)
        rBtnSearch.setOnClickListener { onClick?.onSearch() }
        // suit type 4 uses its own tip illustrations
        if (mSuitType== 4){
            ivBleTips1.setImageResource(R.drawable.draw_ble_tips2)
            ivBleTips2.setImageResource(R.drawable.draw_ble_tips1)
        }else{
            ivBleTips1.setImageResource(R.mipmap.icon_monitor_bg)
            ivBleTips2.setImageResource(R.mipmap.icon_blu_connect)
        }
    }

    /**
     * The callback can be replaced at any time, but a new suit type only changes the images if the
     * view is created afterwards.
     */
    fun setClickListener(mSuitType: Int,onClick: OnClick) {
        this.onClick = onClick
        this.mSuitType=mSuitType
    }
}
