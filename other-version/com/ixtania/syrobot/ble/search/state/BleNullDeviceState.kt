/*
 * Inflates the view shown when no BLE device is found, binding a search button and a distance
 * illustration. setClickListener stores the suit type as well as the callback, and must run before
 * the container calls onMultiStateViewCreate, since the image is chosen there only once; a later
 * change to the suit type does not update a view that already exists.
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

class BleNullDeviceState : MultiState() {
    private lateinit var rBtnSearch: RoundButton
    private lateinit var ivBleDistance: ImageView
    private var onClick: OnClick? = null
    /**
     * Defaults to 0, so without setClickListener the mipmap illustration is shown.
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
        return inflater.inflate(R.layout.state_ble_null, container, false)
    }

    override fun onMultiStateViewCreate(view: View) {
        rBtnSearch = view.findViewById(R.id.btn_ok)
        ivBleDistance = view.findViewById(R.id.iv_ble_distance)
        rBtnSearch.setOnClickListener { onClick?.onSearch() }
        // suit type 4 uses its own distance illustration
        if (mSuitType== 4){
            ivBleDistance.setImageResource(R.drawable.draw_ble_distance)
        }else{
            ivBleDistance.setImageResource(R.mipmap.icon_ble_distance)
        }
    }

    fun setClickListener(mSuitType:Int,onClick: OnClick) {
        this.onClick = onClick
        this.mSuitType=mSuitType
    }
}
