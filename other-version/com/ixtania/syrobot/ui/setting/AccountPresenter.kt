/*
 * Sends account edits to the server: a multipart upload of one file and a user-info update. Each
 * reports back through AccountContract.View.
 */
package com.ixtania.syrobot.ui.setting

import com.miveria.base.net.HttpClient
import com.miveria.base.net.RequestModel
import com.miveria.base.util.upload.FileService
import com.ixtania.syrobot.api.UserApi
import com.ixtania.syrobot.bean.UserInfo
import com.ixtania.syrobot.ext.callback
import com.ixtania.syrobot.mvp.BasePresenter

import java.io.File

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

class AccountPresenter(view: AccountContract.View) : BasePresenter<AccountContract.View>(view) {
    private val api = HttpClient.retrofit.create(UserApi::class.java)
    private val uploadApi = HttpClient.retrofit.create(FileService::class.java)

    /**
     * Wraps the file as one form-data part whose field is name and whose filename is the file's
     * own name. The result goes to view.uploadSuccess.
     */
    fun uploadFile(name: String, file: File) {
        val requestBody: RequestBody = RequestBody.create(
            "multipart/form-data".toMediaTypeOrNull(), file)

        val requestMultipartBody = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart(name, file.name, requestBody).build()
        val parts = requestMultipartBody.parts

        uploadApi.uploadFiles(parts).callback(view) {
            view.uploadSuccess(it)
        }
    }

    fun updateUserInfo(userInfo: UserInfo) {
        // Null fields are left out, so a UserInfo with only nickName set sends just nickName.
        val params = RequestModel().apply {
            userInfo.birthday?.let { addParams("birthday", it) }
            userInfo.nickName?.let { addParams("nickName", it) }
            userInfo.sex?.let { addParams("sex", it) }
            userInfo.userPic?.let { addParams("userPic", it) }
        }
        // On success the view gets back the same userInfo that was passed in. A failure reaches
        // updateFail only when the error has a message.
        api.updateUserInfo(params.build()).callback(view, {
            view.updateSuccess(userInfo)
        }, {
            it.message?.let { msg -> view.updateFail(msg) }
        })
    }
}
