/*
 * Requests the suit list and app version information through MouldApi and passes each result or
 * failure to the SuitContract view. page starts at 1 and nothing here changes it, so every
 * getSuitList call asks for the first page with a page size of 10.
 */
package com.ixtania.syrobot.feature.suit.view

import com.ixtania.syrobot.api.MouldApi
import com.ixtania.syrobot.base.BasePresenter
import com.ixtania.syrobot.ext.callback
import com.ixtania.syrobot.net.HttpClient
import com.ixtania.syrobot.net.RequestModel

class SuitPresenter(view: SuitContract.View) : BasePresenter<SuitContract.View>(view) {

    private var page = 1
    private val api = HttpClient.retrofit.create(MouldApi::class.java)

    fun getSuitList() {
        val request = RequestModel()
        request.addParams("pageNo", page)
        request.addParams("pageSize", "10")
        api.getSuitList(request.build())
            .callback({ list ->
                view.showSuitList(list)
            }, {
                // The failure reaches the view without the throwable, so the view only learns that
                // loading failed.
                view.showSuitListError()
            })
    }

    fun getVersionUpdate() {
        val request = RequestModel()
        request.addParams("type", 101)
        api.getFirmware(request.build())
            .callback(view, { bean ->
                view.showGetAppVersion(bean)
            }, { e ->
                view.showGetAppVersionError()
            })
    }
}
