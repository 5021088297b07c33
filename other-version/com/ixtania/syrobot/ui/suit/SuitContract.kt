/*
 * Declares the view callbacks for a suit list load: the suit list on success, or a bare error
 * signal.
 */
package com.ixtania.syrobot.ui.suit

import com.ixtania.syrobot.db.SuitInfo
import com.ixtania.syrobot.mvp.IView

interface SuitContract {

    interface View : IView {
        fun showSuitList(data: MutableList<SuitInfo>)
        fun showSuitListError()
    }
}
