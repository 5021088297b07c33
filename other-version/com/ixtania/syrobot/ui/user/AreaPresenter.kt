/*
 * Fetches the area list from the server with an empty request. The shared callback helper sends
 * the list to getAreaSuccess, or calls getAreaError if the request fails.
 */
package com.ixtania.syrobot.ui.user

import com.miveria.base.bean.AreaBean
import com.miveria.base.net.HttpClient
import com.miveria.base.net.RequestModel
import com.ixtania.syrobot.api.UserApi
import com.ixtania.syrobot.ext.callback
import com.ixtania.syrobot.mvp.BasePresenter

class AreaPresenter(view: AreaContract.View): BasePresenter<AreaContract.View>(view) {
   private val api = HttpClient.retrofit.create(UserApi::class.java)

   fun getArea() {
        val model = RequestModel()
        api.getAreas(model.build()).callback(
            { it: List<AreaBean> -> view.getAreaSuccess(it) },
            { view.getAreaError() }
        )
   }
}
