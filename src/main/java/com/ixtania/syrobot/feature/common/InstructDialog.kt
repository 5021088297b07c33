/*
 * Confirmation dialog that sends a stored mould's instruct command. If no device is online,
 * confirm opens the device list screen instead. setData must be called before confirm is pressed
 * because mould is lateinit.
 */
package com.ixtania.syrobot.feature.common

import android.content.Context
import com.ixtania.syrobot.ble.BleHelper
import com.ixtania.syrobot.ble.CodeHelper
import com.ixtania.syrobot.databinding.ViewTestInstructBinding
import com.ixtania.syrobot.db.Mould
import com.ixtania.syrobot.ext.onClick
import com.ixtania.syrobot.feature.search.BleDevListStateActivity
import com.ixtania.syrobot.widget.dialog.BaseDialog
import org.jetbrains.anko.startActivity

/**
 * Description : 执行测试指令对话框
 *
 */
class InstructDialog(context: Context) : BaseDialog<ViewTestInstructBinding>(context) {

    lateinit var mould: Mould

    override fun getViewBinding(): ViewTestInstructBinding {
        return ViewTestInstructBinding.inflate(layoutInflater, null, false)
    }

    override fun onViewCreated() {
        binding.btnCancel.onClick {
            dismiss()
        }
        // Confirm does not dismiss the dialog, so it can send the same instruct again; only the
        // cancel button closes it.
        binding.btnConfirm.onClick {
            if (!BleHelper.get().isCurrentDeviceOnline()) {
                context.startActivity<BleDevListStateActivity>()
            } else {
                CodeHelper.get().modeSendCmd(mould.instruct)
            }
        }
    }
    fun setData(mould: Mould) {
        this.mould = mould
    }
}
