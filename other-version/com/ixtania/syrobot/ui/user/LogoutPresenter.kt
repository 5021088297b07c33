/*
 * Sends a logout request carrying the current user's id and tells the LogoutView once the server
 * accepts it.
 */
package com.ixtania.syrobot.ui.user

import com.miveria.base.net.HttpClient
import com.miveria.base.net.RequestModel
import com.miveria.base.util.Preference
import com.ixtania.syrobot.App
import com.ixtania.syrobot.api.UserApi
import com.ixtania.syrobot.ext.callback
import com.ixtania.syrobot.mvp.BasePresenter

class LogoutPresenter(view: LoginContract.LogoutView): BasePresenter<LoginContract.LogoutView>(view) {

    private val api = HttpClient.retrofit.create(UserApi::class.java)
    private val token: String? by Preference.string("token")

    fun logout() {
        // With no user in App.userInfo nothing is sent and logoutSuccess never fires, and a failed
        // request gets no view callback here.
        App.userInfo?.let {
            val model = RequestModel()
            model.addParams("userId", it.userId)
            api.logout(model.build()).callback(
                view,
                { view.logoutSuccess() }
            )
        }
    }

}
