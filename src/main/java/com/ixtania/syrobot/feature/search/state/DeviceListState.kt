/*
 * Shows the device list state: a RecyclerView backed by a DeviceAdapter and a refresh button whose
 * taps go to OnFunctionCallback.onRefreshClick. The adapter arrives through init, which may run
 * before or after the view is bound. onMultiStateViewCreate attaches whatever adapter is stored,
 * and init attaches it directly when the RecyclerView already exists.
 */
package com.ixtania.syrobot.feature.search.state

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixtania.syrobot.R
import com.ixtania.syrobot.bean.BleRssiDevice
import com.ixtania.syrobot.ble.DeviceAdapter
import com.ixtania.syrobot.widget.multistateview.MultiState
import com.ixtania.syrobot.widget.multistateview.MultiStateContainer
import com.ixtania.syrobot.widget.round.RoundButton
import java.util.ArrayList

class DeviceListState : MultiState() {
    private lateinit var rBtnFresh: RoundButton
    private lateinit var rcyDevices: RecyclerView
    private var callback: OnFunctionCallback? = null
    private lateinit var mAdapter: DeviceAdapter
    override fun onCreateMultiStateView(
        context: Context,
        inflater: LayoutInflater,
        container: MultiStateContainer
    ): View {
        return inflater.inflate(R.layout.state_device_list, container as ViewGroup, false)
    }

    override fun onMultiStateViewCreate(view: View) {
        rBtnFresh = view.findViewById(R.id.btn_refresh)
        rcyDevices = view.findViewById(R.id.recyclerView)
        rBtnFresh.setOnClickListener {
            callback?.onRefreshClick()
        }
        // mAdapter is lateinit, so init must have run before the view is bound or this read
        // throws.
        rcyDevices.setAdapter(mAdapter)
    }

    fun init(mAdapter: DeviceAdapter, mDevices: ArrayList<BleRssiDevice>):DeviceListState{
            this.mAdapter = mAdapter
            // This skips the direct attach when the view has not been bound yet, and
            // onMultiStateViewCreate attaches the adapter later.
            if(this::rcyDevices.isInitialized){
                rcyDevices.setAdapter(mAdapter)
            }
            // Returning this lets the call chain into setClickListener.
            return  this
    }


    fun setClickListener(callback: OnFunctionCallback) {
        this.callback = callback
    }

    interface OnFunctionCallback {
        fun onRefreshClick()
        fun showConnectSuccess()
    }
}
