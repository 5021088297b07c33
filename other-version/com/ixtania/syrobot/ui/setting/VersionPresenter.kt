package com.ixtania.syrobot.ui.setting

import com.miveria.base.net.HttpClient
import com.miveria.base.net.RequestModel
import com.ixtania.syrobot.api.UpdateAip
import com.ixtania.syrobot.bean.UpdateBean
import com.ixtania.syrobot.ext.callback
import com.ixtania.syrobot.mvp.BasePresenter

class VersionPresenter(view: VersionContract.View) : BasePresenter<VersionContract.View>(view) {
    private val api = HttpClient.retrofit.create(UpdateAip::class.java)
    fun getVersionUpdate() {
        val model = RequestModel()
        val build = model.build()
        // A failure whose message is null is passed to the view with the error's own
        // description, so the view always gets one callback for that request.
        api.getAppUpgrade(build).callback(getView(),
            { it: UpdateBean -> getView().getVersionSucceed(it) },
            { getView().getVersionError(it.message ?: it.toString()) })
    }

    fun getOtaUpdate(type: Int) {
        val model = RequestModel()
        // Only the firmware request carries "type"; the app version request is built with no
        // parameters.
        model.addParams("type", type)
        val build = model.build()
        api.getFirmware(build).callback(getView(),
            { it: UpdateBean -> getView().getOtaSucceed(it) },
            { getView().getOtaError(it.message ?: it.toString()) })
    }
}
