/*
 * Inflates a list of found BLE devices with a refresh button. init must hand over the
 * DeviceAdapter before the container calls onMultiStateViewCreate, because that method attaches
 * mAdapter to the RecyclerView and an unset lateinit field throws there.
 */
package com.ixtania.syrobot.ble.search.state

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.sysaro.multistateview.MultiState
import com.sysaro.multistateview.MultiStateContainer
import com.ixtania.syrobot.R
import com.ixtania.syrobot.ble.DeviceAdapter
import com.ixtania.syrobot.ble.bean.BleRssiDevice
import com.ixtania.syrobot.widget.round.RoundButton
import java.util.ArrayList

class DeviceListState : MultiState() {
    private lateinit var rBtnFresh: RoundButton
    private lateinit var rcyDevices: RecyclerView
    private lateinit var mAdapter: DeviceAdapter
    private var callback: OnFunctionCallback? = null

    /**
     * Only onRefreshClick is wired to a view in this class.
     */
    interface OnFunctionCallback {
        fun onRefreshClick()
        fun showConnectSuccess()
    }

    override fun onCreateMultiStateView(
            context: Context,
            inflater: LayoutInflater,
            container: MultiStateContainer
    ): View {
        return inflater.inflate(R.layout.state_device_list, container, false)
    }

    override fun onMultiStateViewCreate(view: View) {
        rBtnFresh = view.findViewById(R.id.btn_refresh)
        rcyDevices = view.findViewById(R.id.recyclerView)
        rBtnFresh.setOnClickListener { callback?.onRefreshClick() }
        rcyDevices.adapter = mAdapter
    }

    /**
     * Returns the same instance so the call can be chained; only the adapter is stored, and the
     * list shows whatever data that adapter itself holds.
     */
    fun init(mAdapter: DeviceAdapter, mDevices: ArrayList<BleRssiDevice>): DeviceListState {
        return this.also { this.mAdapter = mAdapter }
    }

    fun setClickListener(callback: OnFunctionCallback) {
        this.callback = callback
    }
}
