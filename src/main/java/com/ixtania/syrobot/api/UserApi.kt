/*
 * Declares Retrofit POST endpoints for user login, logout, area list, verification code and
 * profile read and update. Each takes a prepared RequestBody and emits a Result through an RxJava
 * Observable.
 */
package com.ixtania.syrobot.api

import com.ixtania.syrobot.bean.AreaBean
import com.ixtania.syrobot.bean.UserInfo
import com.ixtania.syrobot.net.Result
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST

interface UserApi {
    @POST("/api/v1/user/login")
    fun login(@Body req: RequestBody): Observable<Result<UserInfo>>

    @POST("/api/v1/user/logout")
    fun logout(@Body req: RequestBody): Observable<Result<UserInfo>>

    @POST("/api/v1/user/getAreas")
    fun getAreas(@Body req: RequestBody): Observable<Result<List<AreaBean>>>

    /**
     * The data type is Any, so no payload shape is fixed here and callers only rely on the Result
     * wrapper.
     */
    @POST("/api/v1/user/getVerificationCode")
    fun getVerificationCode(@Body req: RequestBody): Observable<Result<Any>>

    @POST("/api/v1/user/updateUserInfo")
    fun updateUserInfo(@Body req: RequestBody): Observable<Result<UserInfo>>

    @POST("/api/v1/user/getUserInfo")
    fun getUserInfo(@Body req: RequestBody): Observable<Result<UserInfo>>
}
