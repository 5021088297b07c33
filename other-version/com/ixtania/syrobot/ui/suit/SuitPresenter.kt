/*
 * Requests one page of suits through MouldApi, built from a RequestModel. The callback extension
 * routes a success to view.showSuitList and a failure to view.showSuitListError.
 */
package com.ixtania.syrobot.ui.suit

import com.miveria.base.net.HttpClient
import com.miveria.base.net.RequestModel
import com.ixtania.syrobot.api.MouldApi
import com.ixtania.syrobot.ext.callback
import com.ixtania.syrobot.mvp.BasePresenter

class SuitPresenter(view: SuitContract.View) : BasePresenter<SuitContract.View>(view) {

    private val api: MouldApi = HttpClient.retrofit.create(MouldApi::class.java)

    /**
     * Sent as pageNo and starts at the first page.
     */
    private var page = 1

    fun getSuitList() {
        val model = RequestModel()
        model.addParams("pageNo", page)
        model.addParams("pageSize", "10")
        api.getSuitList(model.build())
                .callback(
                        { view.showSuitList(it) },
                        { view.showSuitListError() }
                )
    }
}
