/*
 * Shows a full-screen dialog that, based on the stored suit type, opens a control screen or the
 * programming screen for a mould and then closes itself. For suit type 0, both buttons read the
 * mouldDetails given through setData. That means setData must be called before either button is
 * tapped. Tapping the content area only dismisses the dialog.
 */
package com.ixtania.syrobot.ui.instruct

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import com.miveria.base.ext.onClick
import com.miveria.base.util.Preference
import com.luck.picture.lib.tools.ToastUtils
import com.ixtania.syrobot.App
import com.ixtania.syrobot.R
import com.ixtania.syrobot.databinding.ViewConstructSucceedBinding
import com.ixtania.syrobot.db.MouldDetails
import com.ixtania.syrobot.ui.dmotor.MouldControlJV7016Activity
import com.ixtania.syrobot.ui.mould.MouldControlActivity
import com.ixtania.syrobot.ui.mould.MouldTelecontrolActivity
import com.ixtania.syrobot.ui.programme.ProgrammeActivity
import com.ixtania.syrobot.widget.BaseDialog
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.startActivity

class ConstrustSucceedDialog(context: Context) : BaseDialog<ViewConstructSucceedBinding>(context) {

    /**
     * Backed by the "suitType" preference key. Only 0, 1 and 2 are branched on below. Type 2 has
     * no remote-control branch, so that button just dismisses.
     */
    private var mSuitType by Preference.int("suitType")
    /**
     * Being lateinit, any read before setData throws UninitializedPropertyAccessException.
     */
    lateinit var mouldDetails: MouldDetails

    override fun onViewCreated() {

        // Stretches the dialog window across the whole screen and centers it. The attributes are
        // assigned back so the window applies the changes.
        window!!.attributes.apply {
            height = ViewGroup.LayoutParams.MATCH_PARENT
            width = ViewGroup.LayoutParams.MATCH_PARENT
            gravity = Gravity.CENTER
            window!!.attributes = this
        }

        binding.btnControlRemote.onClick {
            //control remote
            when (mSuitType) {
                0 -> {
                    // When there are no remote-control entries, a toast is shown and the handler
                    // returns early, so the dialog stays open.
                    if (mouldDetails.remoteControlList.size == 0) {
                        ToastUtils.s(context, context.getString(R.string.mould_control_null))
                        return@onClick
                    }
                    if (mouldDetails.remoteControlList.size > 0) {
                        // Only the first entry is used. Type 1 opens the telecontrol screen and
                        // any other type opens the generic control screen; each receives the entry
                        // id as MOULD_COMMAND.
                        val model = mouldDetails.remoteControlList[0]
                        if (model.type == 1) {
                            context.startActivity(
                                context.intentFor<MouldTelecontrolActivity>()
                                    .putExtra(
                                        "MOULD_COMMAND", model.id
                                    )
                            )
                        } else {
                            context.startActivity(
                                context.intentFor<MouldControlActivity>()
                                    .putExtra(
                                        "MOULD_COMMAND", model.id
                                    )
                            )
                        }
                    }
                }
                1 -> {
                    // Suit type 1 opens its own control screen and passes no mould data.
                    context.startActivity<MouldControlJV7016Activity>()
                }
            }
            // Reached for every suit type except the empty-list case above.
            dismiss()
        }

        binding.btnProgram.onClick {
            when (mSuitType) {
                0 -> {
                    // Only suit type 0 passes the mould's cacheId as productId. Types 1 and 2 pass
                    // only their own URL.
                    context.startActivity<ProgrammeActivity>(
                        "url" to App.PROGRAMME_URL,
                        "productId" to mouldDetails.cacheId
                    )
                }
                1 -> {
                    context.startActivity<ProgrammeActivity>(
                        "url" to App.PROGRAMME_URL_JV
                    )
                }
                2 -> {
                    context.startActivity<ProgrammeActivity>(
                        "url" to App.PROGRAMME_URL_BOX
                    )
                }
            }
            // Runs even when the suit type matches no branch.
            dismiss()
        }
        binding.viewContent.onClick {
            dismiss()
        }
    }

    /**
     * Must be called after construction and before any button is tapped.
     */
    fun setData(mould: MouldDetails) {
        mouldDetails = mould
    }

    override fun getViewBinding(): ViewConstructSucceedBinding {
        return ViewConstructSucceedBinding.inflate(layoutInflater, null, false)
    }
}
