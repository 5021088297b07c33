/*
 * Shows a dialog with a date picker for choosing a birthday. The picker starts on the user's
 * stored birthday, or on today when none is stored. Each picker change is kept in `birthday` as a
 * zero-padded year-month-day string. Confirm puts that string in the clicked view's tag, calls the
 * given listener, then dismisses the dialog.
 */
package com.ixtania.syrobot.feature.setting

import android.app.Dialog
import android.content.Context
import android.view.View
import com.ixtania.syrobot.App
import com.ixtania.syrobot.R
import com.ixtania.syrobot.databinding.ViewSelectTimeBinding
import com.ixtania.syrobot.ext.onClick
import java.util.Calendar

class SelectDateDialog(c: Context, onConfirmClickListener: View.OnClickListener) {
    private val v: View
    private val dialog: Dialog
    private var birthday: String? = null
    private val mBinding: ViewSelectTimeBinding

    init {
        v = View.inflate(c, R.layout.view_select_time, null)
        dialog = Dialog(c, R.style.theme_dialog)
        birthday = App.userInfo?.birthday
        mBinding = ViewSelectTimeBinding.bind(v)
        dialog.setContentView(mBinding.root)
        mBinding.btnCancel.onClick {
            dialog.dismiss()
        }
        mBinding.btnConfirm.onClick {
            // The listener reads the date from the tag. If the picker was never changed, this is
            // still the stored birthday, or null when none exists.
            it.tag = birthday
            onConfirmClickListener.onClick(it)
            dialog.dismiss()
        }
        // When `App.userInfo` is null, the picker gets no change listener, so `birthday` stays
        // null.
        if (App.userInfo != null) {
            if (App.userInfo!!.birthday == null || App.userInfo!!.birthday!!.isEmpty()) {
                val c = Calendar.getInstance()
                val year = c[Calendar.YEAR]
                val month = c[Calendar.MONTH]
                val day = c[Calendar.DAY_OF_MONTH]
                // The picker's month is zero-based, so one is added before padding. For example,
                // month index 2 becomes "03" and day 7 becomes "07".
                mBinding.viewDatePicker.init(year, month, day) { _, _year, _month: Int, _dayOfMonth: Int ->
                    birthday = "$_year-${
                        if (_month + 1 < 10) {
                            "0" + (_month + 1)
                        } else {
                            _month + 1
                        }
                    }-${if (_dayOfMonth < 10) {
                        "0$_dayOfMonth"
                    } else {
                        _dayOfMonth
                    }}"
                }
            } else {
                // The stored birthday is assumed to be laid out as yyyy-MM-dd. A shorter string
                // throws in `substring`, and non-digit parts throw in `toInt`.
                val year = App.userInfo!!.birthday!!.substring(0, 4)
                val _month = App.userInfo!!.birthday!!.substring(5, 7)
                val _day = App.userInfo!!.birthday!!.substring(8, 10)
                // One is subtracted from the month to convert the stored value to the picker's
                // zero-based month.
                mBinding.viewDatePicker.init(
                    year.toInt(),
                    _month.toInt() - 1,
                    _day.toInt()
                ) { _, _year, _month: Int, _dayOfMonth: Int ->
                    birthday = "$_year-${
                        if (_month + 1 < 10) {
                            "0" + (_month + 1)
                        } else {
                            _month + 1
                        }
                    }-${if (_dayOfMonth < 10) {
                        "0$_dayOfMonth"
                    } else {
                        _dayOfMonth
                    }}"
                }
            }
        }
    }

    fun show() {
        // The check keeps repeated calls from showing an already visible dialog again.
        if (!dialog.isShowing) {
            dialog.show()
        }
    }


}
