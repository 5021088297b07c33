/*
 * Dialog shown after a model is assembled that offers two next steps: opening a remote-control
 * screen or opening the programming page. Which screen opens depends on the suit type stored in
 * preferences under "suitType", read at click time. setData must run before the remote-control
 * button is pressed for a middle-rank suit, and before the programming button in that case too,
 * because both read the lateinit mouldDetails. A tap on the content area only dismisses the
 * dialog.
 */
package com.ixtania.syrobot.feature.common

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Toast
import com.ixtania.syrobot.App
import com.ixtania.syrobot.R
import com.ixtania.syrobot.data.SUIT_TYPE_BATTERY_BOX
import com.ixtania.syrobot.data.SUIT_TYPE_DOUBLE_MOTOR
import com.ixtania.syrobot.data.SUIT_TYPE_MIDDLE_RANK
import com.ixtania.syrobot.databinding.ViewConstructSucceedBinding
import com.ixtania.syrobot.db.MouldDetails
import com.ixtania.syrobot.ext.onClick
import com.ixtania.syrobot.feature.doublemotor.view.DoubleMotorActivity
import com.ixtania.syrobot.feature.mould.MouldControlActivity
import com.ixtania.syrobot.feature.mould.MouldTelecontrolActivity
import com.ixtania.syrobot.feature.program.ProgrammeActivity
import com.ixtania.syrobot.util.common.Preference
import com.ixtania.syrobot.widget.dialog.BaseDialog
import org.jetbrains.anko.intentFor

/**
 * Description : 模块构建完成后的对话框
 *
 */
class ConstrustSucceedDialog(context: Context) : BaseDialog<ViewConstructSucceedBinding>(context) {

    lateinit var mouldDetails: MouldDetails
    /**
     * Delegated to Preference, so each read in the click handlers fetches the stored value rather
     * than one captured when the dialog was built.
     */
    private var mSuitType by Preference.int("suitType")
    override fun getViewBinding(): ViewConstructSucceedBinding {
        return ViewConstructSucceedBinding.inflate(layoutInflater, null, false)
    }

    override fun onViewCreated() {
        // Stretches the dialog window to full width and height, centered, so the content view can
        // take taps across the screen.
        window!!.attributes = window!!.attributes.apply {
            height = ViewGroup.LayoutParams.MATCH_PARENT
            width = ViewGroup.LayoutParams.MATCH_PARENT
            gravity = Gravity.CENTER
        }
        //遥控模块
        binding.btnControlRemote.onClick {
            // For a middle-rank suit only the first remote-control entry is used: type 1 opens
            // MouldTelecontrolActivity, any other type opens MouldControlActivity, both receiving
            // its id as "MOULD_COMMAND". If the list is empty, a toast shows and the return skips
            // dismiss, so the dialog stays open. Any suit type without a branch opens nothing but
            // still dismisses.
            when (mSuitType) {
                SUIT_TYPE_MIDDLE_RANK -> {
                    if (mouldDetails.remoteControlList.isEmpty()) {
                        Toast.makeText(context, context.getString(R.string.mould_control_null), Toast.LENGTH_SHORT).show()
                        return@onClick
                    }
                    val remoteControl = mouldDetails.remoteControlList[0]
                    if (remoteControl.type == 1) {
                        context.startActivity(context.intentFor<MouldTelecontrolActivity>()
                                .putExtra("MOULD_COMMAND", remoteControl.id))
                    } else {
                        context.startActivity(context.intentFor<MouldControlActivity>()
                                .putExtra("MOULD_COMMAND", remoteControl.id))
                    }
                }
                SUIT_TYPE_DOUBLE_MOTOR->{
                    context.startActivity(context.intentFor<DoubleMotorActivity>())

                }
            }
            dismiss()
        }
        //制作程式
        binding.btnProgram.onClick {
            // Every branch opens ProgrammeActivity with its own URL; only the middle-rank branch
            // also passes the model's cacheId as "productId".
            when (mSuitType) {
                SUIT_TYPE_MIDDLE_RANK-> {
                    context.startActivity(context.intentFor<ProgrammeActivity>()
                        .putExtra("url", App.PROGRAMME_URL).putExtra("productId", mouldDetails.cacheId))
                }
                SUIT_TYPE_DOUBLE_MOTOR->{
                    context.startActivity(context.intentFor<ProgrammeActivity>()
                        .putExtra("url", App.PROGRAMME_URL_JV))
                }
                SUIT_TYPE_BATTERY_BOX->{
                    context.startActivity(context.intentFor<ProgrammeActivity>()
                        .putExtra("url", App.PROGRAMME_URL_BOX))
                }
            }

            dismiss()

        }
        //点击屏幕区域
        binding.viewContent.onClick {
            dismiss()
        }
    }

    /**
     * 初始化组装好的数据
     * @param mould MouldDetails
     */
    fun setData(mould: MouldDetails) {
        mouldDetails = mould
    }

}
