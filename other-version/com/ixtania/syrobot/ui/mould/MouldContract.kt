/*
 * Declares the view callbacks a mould presenter uses to deliver a mould list or a load failure.
 */
package com.ixtania.syrobot.ui.mould

import com.ixtania.syrobot.db.MouldDetails
import com.ixtania.syrobot.mvp.IView

interface MouldContract {
    interface View : IView {
        fun showMouldList(data:MutableList<MouldDetails>)
        fun showMouldListError()
    }

}
