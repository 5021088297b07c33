/*
 * Declares the view callbacks that deliver a loaded list of mould details or report a failed load.
 */
package com.ixtania.syrobot.feature.mould

import com.ixtania.syrobot.base.IView
import com.ixtania.syrobot.db.MouldDetails

interface MouldContract {
    interface View : IView {
        fun showMouldList(data: List<MouldDetails>)
        fun showMouldListError()
    }
}
