/*
 * Callbacks an area list screen receives: a failure, or the loaded areas.
 */
package com.ixtania.syrobot.ui.user

import com.miveria.base.bean.AreaBean
import com.ixtania.syrobot.mvp.IView

interface AreaContract {
    interface View : IView {
        fun getAreaError()
        fun getAreaSuccess(areaBeans: MutableList<AreaBean>)
    }
}
