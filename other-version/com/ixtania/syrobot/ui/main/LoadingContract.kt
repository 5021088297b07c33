/*
 * Callbacks through which LoadingPresenter reports the profile request result to its screen.
 */
package com.ixtania.syrobot.ui.main

import com.ixtania.syrobot.bean.UserInfo
import com.ixtania.syrobot.mvp.IView

interface LoadingContract {
    interface View : IView {
        fun getUserInfoSucceed(data: UserInfo)
        fun getUserInfoError(data: String?)
    }

}
