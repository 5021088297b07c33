/*
 * Declares Retrofit POST endpoints for firmware and app upgrade checks; both responses decode into
 * Result<UpdateBean>, so callers read one shape.
 */
package com.ixtania.syrobot.api

import com.ixtania.syrobot.bean.UpdateBean
import com.ixtania.syrobot.net.Result
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST

interface UpdateAip {
    @POST("/api/v1/appinfo/getFirmware")
    fun getFirmware(@Body req: RequestBody): Observable<Result<UpdateBean>>
    @POST("/api/v1/appinfo/getAppUpgrade")
    fun getAppUpgrade(@Body req: RequestBody): Observable<Result<UpdateBean>>
}
