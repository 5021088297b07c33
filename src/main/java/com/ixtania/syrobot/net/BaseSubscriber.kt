/*
 * RxJava Observer base class with empty hooks that subclasses override. Its onError prints the
 * stack trace, maps the throwable to a short message for the user and shows it as a toast through
 * the application instance.
 */
package com.ixtania.syrobot.net

import android.net.ParseException
import android.widget.Toast
import com.ixtania.syrobot.base.BaseApp
import com.google.gson.JsonIOException
import com.google.gson.JsonParseException
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import org.json.JSONException
import retrofit2.HttpException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

abstract class BaseSubscriber<T> : Observer<T> {

    override fun onSubscribe(d: Disposable) {

    }

    override fun onNext(t: T & Any) {

    }

    override fun onComplete() {

    }

    override fun onError(t: Throwable) {
        t.printStackTrace()
        // Network, timeout, HTTP, parsing and server errors each get a fixed message; ApiException
        // shows the server's own info.
        val msg =  when(t) {
            is UnknownHostException -> "网络不可用"
            is SocketTimeoutException -> "请求网络超时"
            is HttpException -> convertStatusCode(t)
            is JsonParseException, is ParseException, is JSONException, is JsonIOException -> "数据解析错误"
            is ApiException -> t.info
            else -> "请求失败"
        }
        // An empty message, such as an ApiException with empty info, shows no toast.
        if (!msg.isNullOrEmpty()) {
            Toast.makeText(BaseApp.instance, msg, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Codes 500, 404, 403 and 307 get fixed texts; any other code uses the response's reason
     * phrase.
     */
    private fun convertStatusCode(httpException: HttpException): String {
        var msg: String? = null
        when (httpException.code()) {
            500 -> msg = "服务器发生错误"
            404 -> msg = "请求地址不存在"
            403 -> msg = "请求被服务器拒绝"
            307 -> msg = "请求被重定向到其他页面"
            else -> msg = httpException.message()
        }
        return msg
    }
}
