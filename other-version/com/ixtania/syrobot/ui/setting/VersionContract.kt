/*
 * Declares the view callbacks that report success or failure for the app version query and the OTA
 * query.
 */
package com.ixtania.syrobot.ui.setting

import com.ixtania.syrobot.bean.UpdateBean
import com.ixtania.syrobot.mvp.IView

interface VersionContract {
    interface View : IView {
        fun getVersionSucceed(bean: UpdateBean)

        fun getVersionError(msg: String)

        //ota
        fun getOtaSucceed(bean: UpdateBean)

        fun getOtaError(msg: String)


    }
}
