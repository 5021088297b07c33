/*
 * Declares the view callbacks the presenters call: View for code requests and login results,
 * LogoutView for the end of a logout.
 */
package com.ixtania.syrobot.ui.user

import com.ixtania.syrobot.bean.UserInfo
import com.ixtania.syrobot.mvp.IView

interface LoginContract {

    interface View: IView {
        fun loginSuccess(data: UserInfo)
        fun verifyCodeSuccess()
        fun verifyCodeError()
    }

    interface LogoutView: IView {
        fun logoutSuccess()
    }

}
