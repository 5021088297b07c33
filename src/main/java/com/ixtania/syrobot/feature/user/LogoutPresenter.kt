/*
 * Sends a logout request with the current user's id and calls logoutSuccess when it succeeds.
 */
package com.ixtania.syrobot.feature.user

import com.ixtania.syrobot.App
import com.ixtania.syrobot.api.UserApi
import com.ixtania.syrobot.base.BasePresenter
import com.ixtania.syrobot.ext.callback
import com.ixtania.syrobot.net.HttpClient
import com.ixtania.syrobot.net.RequestModel
import com.ixtania.syrobot.util.common.Preference

class LogoutPresenter(view: LoginContract.LogoutView): BasePresenter<LoginContract.LogoutView>(view) {
    private val api = HttpClient.retrofit.create(UserApi::class.java)
    private val token by Preference.string("token")
    fun logout() {
        // When no user is set, nothing is sent and the view is never notified.
        App.userInfo?.let {
            val model = RequestModel()
            model.addParams("userId", it.userId)
            callback(api.logout(model.build()), view, {
                view.logoutSuccess()
            })
        }
    }
}
