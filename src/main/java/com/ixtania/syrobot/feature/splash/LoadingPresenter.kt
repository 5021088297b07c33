/*
 * Requests the user's info for the loading screen and forwards the result to its view: the
 * UserInfo on success, or the error's message, which may be null, on failure.
 */
package com.ixtania.syrobot.feature.splash

import com.ixtania.syrobot.api.UserApi
import com.ixtania.syrobot.base.BasePresenter
import com.ixtania.syrobot.ext.callback
import com.ixtania.syrobot.net.HttpClient
import com.ixtania.syrobot.net.RequestModel

class LoadingPresenter(view: LoadingContract.View) : BasePresenter<LoadingContract.View>(view) {

    /**
     * The Retrofit service is created once for each presenter instance.
     */
    private val api = HttpClient.retrofit.create(UserApi::class.java)

    fun getUserInfo() {
        val requestModel = RequestModel()
        callback(api.getUserInfo(requestModel.build()), view, {
            view.getUserInfoSucceed(it)
        }, {
            view.getUserInfoError(it.message)
        })
    }
}
