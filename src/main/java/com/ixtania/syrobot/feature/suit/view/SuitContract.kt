package com.ixtania.syrobot.feature.suit.view

import com.ixtania.syrobot.base.IView
import com.ixtania.syrobot.bean.UpdateBean
import com.ixtania.syrobot.db.SuitInfo

interface SuitContract {
    interface View : IView {
        /**
         * data may be an empty list, so implementations must handle that.
         */
        fun showSuitList(data: List<SuitInfo>)
        fun showSuitListError()
        fun showGetAppVersion(bean: UpdateBean)
        fun showGetAppVersionError()
    }
}
