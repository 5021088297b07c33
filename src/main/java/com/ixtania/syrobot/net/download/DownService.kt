/*
 * Declares a streaming Retrofit GET whose whole URL is given per call, returning the body as an
 * Observable.
 */
package com.ixtania.syrobot.net.download

import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Streaming
import retrofit2.http.Url

interface DownService {
    @GET
    @Streaming
    fun downloadFile(@Url url: String): Observable<ResponseBody>
}
