/*
 * Callbacks that presenters use to report login, code-request and logout results to their screens.
 */
package com.ixtania.syrobot.feature.user

import com.ixtania.syrobot.base.IView
import com.ixtania.syrobot.bean.UserInfo

interface LoginContract {
    interface View: IView {
        fun loginSuccess(data: UserInfo)

        fun verifyCodeError()
        fun verifyCodeSuccess()
    }
    interface LogoutView: IView {
        fun logoutSuccess()
    }
}
