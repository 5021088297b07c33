/*
 * Builds request parameters with RequestModel and sends them through a UserApi created from the
 * shared Retrofit instance. The callback helper runs the success lambda with the response, and the
 * second lambda, where given, on failure. Only getVerifyCode passes a failure lambda, which resets
 * the view through verifyCodeError.
 */
package com.ixtania.syrobot.feature.user

import com.orhanobut.logger.Logger
import com.ixtania.syrobot.api.UserApi
import com.ixtania.syrobot.base.BasePresenter
import com.ixtania.syrobot.ext.callback
import com.ixtania.syrobot.net.HttpClient
import com.ixtania.syrobot.net.RequestModel

class LoginPresenter(view: LoginContract.View) : BasePresenter<LoginContract.View>(view) {
    private val api = HttpClient.retrofit.create(UserApi::class.java)
    fun getVerifyCode(email:String) {
        val model = RequestModel()
        model.addParams("account", email)
        // The type value is sent as a number.
        model.addParams("vcodeType", 0)
        callback(api.getVerificationCode(model.build()), view,{
                Logger.e("===code success!!!====")
                view.verifyCodeSuccess()
            },{
                view.verifyCodeError()
                    Logger.e("===code fail!!!====${it.message}")
                })
    }
    fun login(account:String,psw:String) {
        val model = RequestModel()
        model.addParams("loginAccount", account)
        // The verification code the user entered goes in the password field.
        model.addParams("loginPassword", psw)
        callback(api.login(model.build()), view, {
            view.loginSuccess(it)
        })
    }

    fun logout() {
        val model = RequestModel()
        callback(api.login(model.build()), view, {
            view.loginSuccess(it)
        })
    }
}
