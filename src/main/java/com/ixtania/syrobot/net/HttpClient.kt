/*
 * Holds the app's single network setup. A lazily built OkHttp client adds auth and device headers
 * to every request. Retrofit is built on top of that client with Gson and RxJava2 adapters, and
 * services are created from it. Both are built on first use, so baseUrl and the stored token must
 * be ready by then. The base URL is read once.
 */
package com.ixtania.syrobot.net

import com.ixtania.syrobot.util.common.Preference
import com.ixtania.syrobot.util.gson.GsonUtil
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

object HttpClient {
    /**
     * The one server setting: API base, the base that relative download paths resolve
     * against, and the pictures' host. Change it before the first request; retrofit is built from it once.
     */
    var baseUrl = "http://localhost:8080/"

    /** The host in front of the picture paths the server sends ("/files/…"): the server's own. */
    val picHost get() = baseUrl.removeSuffix("/")

    /**
     * The token is delegated to Preference under the key "token" and is read inside the
     * interceptor for each request.
     */
    private val token : String by Preference.string("token")

    val retrofit: Retrofit by lazy { retrofit() }

    /**
     * Being reified, it lets callers write create<ApiService>() with no class argument.
     */
    inline fun <reified T> create() : T {
        return retrofit.create(T::class.java)
    }

    private val okHttpClient : OkHttpClient by lazy { okHttpClient() }

    /**
     * Connect, read, write and whole-call limits are each 10 s. The header interceptor is added
     * before the loggers, so those loggers see the added headers.
     */
    internal fun okHttpClient(): OkHttpClient {
        return OkHttpClient.Builder()
            .retryOnConnectionFailure(true)
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .callTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .addInterceptor(httpInterceptor())
            .addInterceptor(loggingInterceptor())
            .addInterceptor(HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC))
            .build()
    }


    internal fun retrofit() : Retrofit {
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create(GsonUtil.gson))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(okHttpClient)
            .build()
    }

    private fun loggingInterceptor(): HttpLoggingInterceptor {
        return HttpLoggingInterceptor {
            when {
                (it.startsWith("{") && it.endsWith("}")) || (it.startsWith("[") && it.endsWith("]")) -> {
                }
                else -> {
                }
            }
        }.apply {
            level = HttpLoggingInterceptor.Level.NONE
        }
    }

    private fun httpInterceptor() : Interceptor {
        // newBuilder copies the request; the token and fixed product and device headers are added
        // before it proceeds.
        return Interceptor { chain ->
            val request = chain.request()
            chain.proceed(
                request.newBuilder()
                    .addHeader("token", token)
                    .addHeader("productId", "1001")
                    .addHeader("deviceType", "1")
                    .build()
            )
        }
    }
}
