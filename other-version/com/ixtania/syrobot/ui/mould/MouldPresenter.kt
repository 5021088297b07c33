/*
 * Requests a suit's mould list through the MouldApi Retrofit service and passes either the result
 * or a failure signal to the view.
 */
package com.ixtania.syrobot.ui.mould

import com.miveria.base.net.HttpClient
import com.miveria.base.net.RequestModel
import com.ixtania.syrobot.api.MouldApi
import com.ixtania.syrobot.ext.callback
import com.ixtania.syrobot.mvp.BasePresenter

class MouldPresenter(view: MouldContract.View) : BasePresenter<MouldContract.View>(view) {
    private val api = HttpClient.retrofit.create(MouldApi::class.java)
    /**
     * Sent as pageNo. Nothing here changes it, so every request asks for page 1 of 10 items.
     */
    private var page = 1

    fun getMouldList(suitId: String) {
        val model = RequestModel()
        model.addParams("id", suitId)
        model.addParams("pageNo", page)
        model.addParams("pageSize", 10)
        api.getmouldList(model.build()).callback(
            { result -> view.showMouldList(result) },
            { view.showMouldListError() }
        )
    }
}
