/*
 * Asks the firmware endpoint of UpdateAip for update info and hands the result or the error text
 * back to the view. Each call sends one "type" parameter, and the view decides what to do with the
 * returned UpdateBean.
 */
package com.ixtania.syrobot.feature.setting

import android.util.Log
import com.ixtania.syrobot.api.UpdateAip
import com.ixtania.syrobot.base.BasePresenter
import com.ixtania.syrobot.ext.callback
import com.ixtania.syrobot.net.HttpClient
import com.ixtania.syrobot.net.RequestModel

class VersionPresenter(view: VersionContract.View) : BasePresenter<VersionContract.View>(view) {
    private val api: UpdateAip = HttpClient.retrofit.create(UpdateAip::class.java)
    fun getVersionUpdate() {
        val model = RequestModel()
        // Fixed type for the app update check, as opposed to the device firmware types that
        // getOtaUpdate sends.
        model.addParams("type", 101)
        api.getFirmware(model.build()).callback(view, onSuccess = {
            Log.d("TAG", "getVersionUpdate: $it")
            view.getVersionSucceed(it)
        }, onError = {
            view.getVersionError(it.message ?: it.toString())
        })
    }

    fun getOtaUpdate(type:Int) {
        val model = RequestModel()
        // The type is the firmware type chosen by the fragment. A failure without a message shows
        // the error's own description.
        model.addParams("type", type)
        api.getFirmware(model.build()).callback(view, onSuccess = {
             view.getOtaSucceed(it)
        }, onError = {
            view.getOtaError(it.message ?: it.toString())
        })
    }
}
