/*
 * Builds RequestModel bodies for the verification-code and login calls on UserApi and reports the
 * results to LoginContract.View through callback. getVerifyCode reports both success and failure,
 * but login passes only a success handler, so this presenter makes no view call when a login
 * fails.
 */
package com.ixtania.syrobot.ui.user

import com.miveria.base.net.HttpClient
import com.miveria.base.net.RequestModel
import com.orhanobut.logger.Logger
import com.ixtania.syrobot.api.UserApi
import com.ixtania.syrobot.ext.callback
import com.ixtania.syrobot.mvp.BasePresenter

class LoginPresenter(view: LoginContract.View): BasePresenter<LoginContract.View>(view) {

    private val api = HttpClient.retrofit.create(UserApi::class.java)

    fun getVerifyCode(email: String) {
        val model = RequestModel()
        model.addParams("account", email)
        // vcodeType is always sent as 0 from here.
        model.addParams("vcodeType", 0)
        api.getVerificationCode(model.build()).callback(
            view,
            {
                Logger.e("===code success!!!====")
                view.verifyCodeSuccess()
            },
            {
                view.verifyCodeError()
                Logger.e("===code fail!!!====" + it.message)
            }
        )
    }

    fun login(account: String, psw: String) {
        val model = RequestModel()
        // The entered verification code travels as loginPassword.
        model.addParams("loginAccount", account)
        model.addParams("loginPassword", psw)
        api.login(model.build()).callback(
            view,
            { view.loginSuccess(it) }
        )
    }

    fun logout() {
        val model = RequestModel()
        api.login(model.build()).callback(
            view,
            { view.loginSuccess(it) }
        )
    }

}
