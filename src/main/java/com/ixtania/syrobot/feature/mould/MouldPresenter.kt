/*
 * Requests one page of moulds for a suit and passes the result to the view, calling showMouldList
 * on success and showMouldListError on any failure.
 */
package com.ixtania.syrobot.feature.mould

import com.ixtania.syrobot.api.MouldApi
import com.ixtania.syrobot.base.BasePresenter
import com.ixtania.syrobot.ext.callback
import com.ixtania.syrobot.net.HttpClient
import com.ixtania.syrobot.net.RequestModel

class MouldPresenter(view: MouldContract.View) :
    BasePresenter<MouldContract.View>(view) {

    private val api = HttpClient.retrofit.create(MouldApi::class.java)
    /**
     * Never changed in this class, so each request asks for page 1 with 10 moulds.
     */
    private var page = 1

    fun getMouldList(suitId: String) {
        RequestModel().apply {
            addParams("id", suitId)
            addParams("pageNo", page)
            addParams("pageSize", 10)
        }.build().let { body ->
            api.getmouldList(body)
                .callback(
                    { data -> view.showMouldList(data) },
                    { _ -> view.showMouldListError() }
                )
        }
    }
}
