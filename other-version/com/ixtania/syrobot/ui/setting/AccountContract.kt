/*
 * Declares the callbacks the account screen gets with the results of a portrait upload and a
 * profile update.
 */
package com.ixtania.syrobot.ui.setting

import com.miveria.base.util.upload.FileBean
import com.ixtania.syrobot.bean.UserInfo
import com.ixtania.syrobot.mvp.IView

interface AccountContract {
    interface View : IView {
        fun uploadSuccess(data: FileBean)
        fun updateSuccess(data: UserInfo)
        fun updateFail(errorMsg: String)
    }
}
