/*
 * Declares Retrofit POST endpoints for firmware info, the robot model list, a single model's
 * detail and the suit list. Each takes a prepared RequestBody and returns an RxJava Observable of
 * a Result wrapper.
 */
package com.ixtania.syrobot.api

import com.ixtania.syrobot.bean.UpdateBean
import com.ixtania.syrobot.db.MouldDetails
import com.ixtania.syrobot.db.SuitInfo
import com.ixtania.syrobot.net.Result
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST

interface MouldApi {
    /**
     * Same path and return type as UpdateAip.getFirmware, so either interface can fetch firmware
     * info.
     */
    @POST("/api/v1/appinfo/getFirmware")
    fun getFirmware(@Body req: RequestBody): Observable<Result<UpdateBean>>

    /**
     * 获取机器人列表
     */
    @POST("/api/v1/robot/getModelList")
    fun getmouldList(@Body req: RequestBody): Observable<Result<List<MouldDetails>>>

    @POST("/api/v1/robot/getModelDetail")
    fun getMouldDetails(@Body req: RequestBody): Observable<Result<MouldDetails>>

    @POST("/api/v1/robot/getSuitList")
    fun getSuitList(@Body req: RequestBody): Observable<Result<List<SuitInfo>>>
}
