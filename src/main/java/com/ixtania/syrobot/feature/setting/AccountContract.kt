/*
 * Callbacks through which the account presenter reports an uploaded picture, a completed update,
 * or an error message.
 */
package com.ixtania.syrobot.feature.setting

import com.ixtania.syrobot.base.IView
import com.ixtania.syrobot.bean.UserInfo
import com.ixtania.syrobot.util.upload.FileBean

interface AccountContract {
    interface View : IView {
        fun uploadSuccess(data: FileBean)
        fun updateSuccess(data: UserInfo)
        fun updateFail(errorMsg: String)
    }
}
