/*
 * Builds one OkHttp client per instance with timeouts in seconds, then wraps it in a Retrofit that
 * accepts RxJava2 return types. buildRetrofit must run before createService. It returns the same
 * helper so the two chain, and each call replaces the earlier Retrofit.
 */
package com.ixtania.syrobot.net.download

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

/**
 * 基于 Retrofit2 的下载器
 */

class DownloadHelper {
    /**
     * 拿到的HTTP工具
     */
    private var retrofit: Retrofit? = null
    /**
     * OkHttp客户端
     */
    private val okHttpClient: OkHttpClient

    private//默认30s
    /**
     * The private no-argument form sets 30 seconds for connect, read and write, and only the
     * companion's instance calls it.
     */
    constructor() : this(30, 30, 30)

    //链式调用，创建retrofit对象
    fun buildRetrofit(baseUrl: String): DownloadHelper {
        retrofit = Retrofit.Builder()
                .baseUrl(baseUrl)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(okHttpClient)
                .build()
        return this
    }

    //创建网络访问接口
    fun <T> createService(serviceClass: Class<T>): T {
        // Throws NullPointerException if buildRetrofit has not run yet.
        return retrofit!!.create(serviceClass)
    }

    constructor(connTimeout: Int, readTimeout: Int, writeTimeout: Int) {
        okHttpClient = OkHttpClient.Builder().connectTimeout(connTimeout.toLong(), TimeUnit.SECONDS)//设置连接超时
                .readTimeout(readTimeout.toLong(), TimeUnit.SECONDS)//设置读超时
                .writeTimeout(writeTimeout.toLong(), TimeUnit.SECONDS)//设置写超时
                .build()
    }




    companion object {
        private val TAG = "DownloadHelper"
        private var mInstance: DownloadHelper? = null

        /**
         * 获取实例
         */
        val instance: DownloadHelper
            get() {
                // The first access creates the helper with 30-second timeouts, and later accesses
                // return that same object.
                if (mInstance == null) {
                    mInstance = DownloadHelper()
                }
                return mInstance!!
            }
    }
}
