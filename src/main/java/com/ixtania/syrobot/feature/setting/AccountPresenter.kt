/*
 * Sends account changes from the settings screen to the server through two Retrofit services made
 * from the shared HttpClient, and reports each result back to the view. uploadFile sends one file
 * as a multipart form part, and updateUserInfo sends only the profile fields that are set.
 */
package com.ixtania.syrobot.feature.setting

import com.ixtania.syrobot.api.UserApi
import com.ixtania.syrobot.base.BasePresenter
import com.ixtania.syrobot.bean.UserInfo
import com.ixtania.syrobot.ext.callback
import com.ixtania.syrobot.net.HttpClient
import com.ixtania.syrobot.net.RequestModel
import com.ixtania.syrobot.util.upload.FileService
import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

class AccountPresenter(view: AccountContract.View) :
    BasePresenter<AccountContract.View>(view) {
    private val api =
        HttpClient.retrofit.create(UserApi::class.java)

    private val uploadApi =
        HttpClient.retrofit.create(FileService::class.java)

    /**
     * 上传文件
     */
    fun uploadFile(name: String, file: File) {
        // The form part uses the caller's name argument as its field name and the file's own name
        // as its filename, and only the body's parts list goes to the service.
        callback(
            uploadApi.uploadFiles(MultipartBody
                .Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart(
                    name, file.name,
                    RequestBody.create(
                        "multipart/form-data".toMediaTypeOrNull(),
                        file
                    )
                )
                .build().parts
            ), view, { view.uploadSuccess(it) }
        )
    }


    fun updateUserInfo(userInfo: UserInfo) {
        callback(
            api.updateUserInfo(
                RequestModel().apply {
                    // Null fields are skipped, so a UserInfo with only nickName set sends that
                    // single parameter.
                    userInfo.birthday?.let { addParams("birthday", it) }
                    userInfo.nickName?.let { addParams("nickName", it) }
                    userInfo.sex?.let { addParams("sex", it) }
                    userInfo.userPic?.let { addParams("userPic", it) }
                }.build()
            ), view, {
                // On success the view gets the same local object, not data read from the response.
                // If the error has no message, updateFail is not called.
                view.updateSuccess(userInfo)
            }, { it.message?.let { message -> view.updateFail(message) } }
        )
    }
}
