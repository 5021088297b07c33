/*
 * Fetches the user's profile through the Retrofit user API and forwards the outcome to the loading
 * view.
 */
package com.ixtania.syrobot.ui.main

import com.miveria.base.net.HttpClient
import com.miveria.base.net.RequestModel
import com.ixtania.syrobot.api.UserApi
import com.ixtania.syrobot.bean.UserInfo
import com.ixtania.syrobot.ext.callback
import com.ixtania.syrobot.mvp.BasePresenter

class LoadingPresenter(view: LoadingContract.View) : BasePresenter<LoadingContract.View>(view) {
    private val api = HttpClient.retrofit.create(UserApi::class.java)

    fun getUserInfo() {
        val model = RequestModel()
        // The shared callback helper runs the request. Errors reach the view only as their message
        // text.
        callback(api.getUserInfo(model.build()), view, { data: UserInfo ->
            view.getUserInfoSucceed(data)
        }, { error ->
            view.getUserInfoError(error.message)
        })
    }
}
