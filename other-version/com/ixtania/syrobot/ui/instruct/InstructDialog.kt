/*
 * On confirm, sends the stored mould's instruction over Bluetooth when the current device is
 * online. Otherwise it opens the device-list screen so a device can be connected.
 */
package com.ixtania.syrobot.ui.instruct

import android.content.Context
import com.miveria.base.ext.onClick
import com.ixtania.syrobot.ble.BleHelper
import com.ixtania.syrobot.ble.CodeHelper
import com.ixtania.syrobot.ble.search.BleDevListStateActivity
import com.ixtania.syrobot.databinding.ViewTestInstructBinding
import com.ixtania.syrobot.db.Mould
import com.ixtania.syrobot.widget.BaseDialog
import org.jetbrains.anko.startActivity

/*
 *
 * 发送指令的dialog
 *
 */
class InstructDialog(context: Context) : BaseDialog<ViewTestInstructBinding>(context) {

    lateinit var mould: Mould

    override fun onViewCreated() {

        binding.btnCancel.onClick {
            dismiss()
        }

        // Confirm leaves the dialog open in both branches; only cancel dismisses it.
        binding.btnConfirm.onClick {
            if (!BleHelper.get().isCurrentDeviceOnline()) {
                context.startActivity<BleDevListStateActivity>()
            } else {
                CodeHelper.get().modeSendCmd(mould.instruct)
            }
        }
    }

    /**
     * If this is not called first, reading mould on confirm while the device is online throws.
     */
    fun setData(mould: Mould) {
        this.mould = mould
    }

    override fun getViewBinding(): ViewTestInstructBinding {
        return ViewTestInstructBinding.inflate(layoutInflater, null, false)
    }
}
