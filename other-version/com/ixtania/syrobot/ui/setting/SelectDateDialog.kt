/*
 * Wraps a dialog holding a date picker that is preset from the user's stored birthday or today's
 * date. Each picker change rebuilds the birthday string. Confirm puts that string on the clicked
 * view's tag, calls the caller's listener and dismisses the dialog. Create it with the
 * constructor, then call show.
 */
package com.ixtania.syrobot.ui.setting

import android.app.Dialog
import android.content.Context
import android.view.View
import com.miveria.base.ext.onClick
import com.ixtania.syrobot.App
import com.ixtania.syrobot.R
import com.ixtania.syrobot.databinding.ViewSelectTimeBinding
import java.util.Calendar

class SelectDateDialog {
    private var birthday: String? = null
    private lateinit var v: View
    private lateinit var mBinding: ViewSelectTimeBinding
    private lateinit var dialog: Dialog

    constructor(c: Context, onConfirmClickListener: View.OnClickListener) {
        v = View.inflate(c, R.layout.view_select_time, null)
        dialog = Dialog(c, R.style.theme_dialog)

        // This is the value confirm passes on if the user never moves the picker.
        birthday = App.userInfo?.birthday
        mBinding = ViewSelectTimeBinding.bind(v)
        dialog.setContentView(mBinding.root)
        mBinding.btnCancel.onClick {
            dialog.dismiss()
        }
        mBinding.btnConfirm.onClick {
            // The listener reads the chosen date from the view's tag as a String or null.
            it.tag = birthday
            onConfirmClickListener.onClick(it)
            dialog.dismiss()
        }
        // With no user info the picker is left uninitialised, and birthday stays null.
        if (App.userInfo != null) {
            if (App.userInfo!!.birthday.isNullOrEmpty()) {
                val calendar = Calendar.getInstance()
                val year = calendar.get(Calendar.YEAR)
                val month = calendar.get(Calendar.MONTH)
                val day = calendar.get(Calendar.DAY_OF_MONTH)
                mBinding.viewDatePicker.init(year, month, day) { _, year2, monthOfYear, dayOfMonth ->
                    val month2 = monthOfYear + 1
                    // Months arrive zero-based and are zero-padded. For example, monthOfYear 2
                    // with dayOfMonth 5 produces "-03-05".
                    val monthText: Any = if (month2 < 10) "0$month2" else month2
                    val dayText: Any = if (dayOfMonth < 10) "0$dayOfMonth" else dayOfMonth
                    birthday = "$year2-$monthText-$dayText"
                }
            } else {
                // Expects the stored birthday in year-month-day form, with the year at characters
                // 0–3, the month at 5–6 and the day at 8–9. One is subtracted from the month for
                // the zero-based picker.
                mBinding.viewDatePicker.init(
                    App.userInfo!!.birthday!!.substring(0, 4).toInt(), App.userInfo!!.birthday!!.substring(5, 7).toInt() - 1, App.userInfo!!.birthday!!.substring(8, 10).toInt()
                ) { _, year2, monthOfYear, dayOfMonth ->
                    val month2 = monthOfYear + 1
                    val monthText: Any = if (month2 < 10) "0$month2" else month2
                    val dayText: Any = if (dayOfMonth < 10) "0$dayOfMonth" else dayOfMonth
                    birthday = "$year2-$monthText-$dayText"
                }
            }
        }
    }

    /**
     * The guard keeps repeated calls from re-showing an already visible dialog.
     */
    fun show() {
        if (!dialog.isShowing) {
            dialog.show()
        }
    }

}
