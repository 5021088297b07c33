/*
 * Declares the callbacks that LoadingPresenter uses to report the user info result to
 * LoadingActivity.
 */
package com.ixtania.syrobot.feature.splash

import com.ixtania.syrobot.base.IView
import com.ixtania.syrobot.bean.UserInfo

interface LoadingContract {
    interface View : IView {
        fun getUserInfoSucceed(data: UserInfo)
        fun getUserInfoError(data: String?)
    }
}
