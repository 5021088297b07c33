/*
 * Declares the callbacks through which the area presenter hands its result to a screen.
 */
package com.ixtania.syrobot.feature.user

import com.ixtania.syrobot.base.IView
import com.ixtania.syrobot.bean.AreaBean

interface AreaContract {
    interface View : IView {
        fun getAreaSuccess(areaBeans: List<AreaBean>)

        fun getAreaError()

    }
}
