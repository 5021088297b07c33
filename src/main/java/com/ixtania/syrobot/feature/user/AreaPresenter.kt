/*
 * Fetches the area list through UserApi and reports the outcome to the view: the parsed list on
 * success, or a bare getAreaError call on failure.
 */
package com.ixtania.syrobot.feature.user

import com.ixtania.syrobot.api.UserApi
import com.ixtania.syrobot.base.BasePresenter
import com.ixtania.syrobot.ext.callback
import com.ixtania.syrobot.net.HttpClient
import com.ixtania.syrobot.net.RequestModel

class AreaPresenter(view: AreaContract.View) : BasePresenter<AreaContract.View>(view) {

    /**
     * The service is created once for each presenter.
     */
    private val api = HttpClient.retrofit.create(UserApi::class.java)

    fun getArea() {
        val model = RequestModel()
        callback(api.getAreas(model.build()),
            success = { view.getAreaSuccess(it) },
            error = { view.getAreaError() }
        )
    }
}
