/*
 * Declares the view a presenter reports results to, with one success callback carrying an
 * `UpdateBean` and one error callback per check.
 */
package com.ixtania.syrobot.feature.setting

import com.ixtania.syrobot.base.IView
import com.ixtania.syrobot.bean.UpdateBean

/**
 * Callbacks for app version and OTA checks.
 */
interface VersionContract {
    interface View: IView {
        fun getVersionSucceed(bean: UpdateBean)

        fun getVersionError(msg: String)

        fun getOtaSucceed(bean: UpdateBean)
        fun getOtaError(msg: String)
    }
}
