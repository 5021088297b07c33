/*
 * Binds scanned BLE devices into list rows, showing the name, the selection state and, for the
 * device BleHelper reports as currently connected, a battery icon. The row that matches seachMac
 * hides the battery icon the first time it binds, and it is drawn normally on later binds.
 */
package com.ixtania.syrobot.ble

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ixtania.syrobot.R
import com.ixtania.syrobot.bean.BleRssiDevice

class DeviceAdapter(mDevices: ArrayList<BleRssiDevice>) :
    BaseQuickAdapter<BleRssiDevice, DeviceAdapter.ViewHolder>(R.layout.item_device_list, mDevices) {

    /**
     * isStartAnim is set once the seachMac row has been bound, so the early return below fires
     * only for that first bind.
     */
    var seachMac: String? = null
    var isStartAnim = false

    override fun convert(helper: ViewHolder, item: BleRssiDevice) {
        helper.mNameTv.text = item.bleName
        helper.mNameTv.isSelected = item.chosen
        helper.viewContent.isSelected = item.chosen
        // The early return skips the battery logic, so ivLow stays hidden for that bind.
        if (!seachMac.isNullOrEmpty() && item.bleAddress == seachMac && !isStartAnim) {
            isStartAnim = true
            helper.ivLow.visibility = View.GONE
            return
        }
        if (BleHelper.get().currentDevice != null && BleHelper.get().currentDevice!!.isConnected && BleHelper.get().currentDevice!!.bleAddress == item.bleAddress) {
            helper.ivLow.visibility = View.VISIBLE
            val battery = BleHelper.get().electric
            // Levels outside 0..100 leave ivLow visible with whatever image the recycled view
            // already held.
            when {
                battery in 0..20 -> {
                    helper.ivLow.setImageResource(R.mipmap.icon_low_20)
                }
                battery in 21..50 -> {
                    helper.ivLow.setImageResource(R.mipmap.icon_low_50)
                }
                battery in 51..80 -> {
                    helper.ivLow.setImageResource(R.mipmap.icon_low_80)
                }
                battery in 81..100 -> {
                    helper.ivLow.setImageResource(R.mipmap.icon_low_100)
                }
            }
        } else {
            helper.ivLow.visibility = View.GONE
        }
    }

    fun startAnim() {

    }

    /**
     * Looks up the three row views once per holder, so convert does not search the layout on every
     * bind.
     */
    class ViewHolder(view: View) : BaseViewHolder(view) {
        val mNameTv: TextView = itemView.findViewById(R.id.tv_name)
        val viewContent: ConstraintLayout = itemView.findViewById(R.id.view_content)
        val ivLow: ImageView = itemView.findViewById(R.id.iv_low)
    }
}
