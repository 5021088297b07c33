/*
 * Declares a Retrofit multipart POST that sends a list of parts to the upload path and emits the
 * wrapped FileBean result as an RxJava Observable.
 */
package com.ixtania.syrobot.util.upload

import com.ixtania.syrobot.net.Result

import io.reactivex.Observable

import okhttp3.MultipartBody

import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface FileService {

    @POST("/api/v1/file/upload")
    @Multipart
    fun uploadFiles(@Part partList: List<MultipartBody.Part>): Observable<Result<FileBean>>
}
