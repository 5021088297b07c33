/*
 * Shows a web page in a WebView inside Compose and connects it to SmartViewModel. When the screen
 * enters composition it sends Stop. It then loads the page with a lang query and exposes an "app"
 * bridge to it. The page's blueSend call parses a WebSendCmd and echoes it back to the page as
 * JSON. The first eight digits of its blueStr become a ProgramSet action. After onPageFinished
 * sets isSuccess, the update block calls the page's blueCallback(1). The WebView is destroyed on
 * lifecycle onDestroy and on dispose.
 */
package com.ixtania.syrobot.feature.smart.view

import android.app.Activity
import android.util.Log
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.google.gson.reflect.TypeToken
import com.ixtania.syrobot.feature.program.WebSendCmd
import com.ixtania.syrobot.feature.smart.model.SmartViewModel
import com.ixtania.syrobot.util.gson.GsonUtil
import org.json.JSONObject

private const val TAG = "ProgrammeSmartScreen"

@Composable
fun ProgrammeSmartScreen(viewModel: SmartViewModel, url: String, productId: String, token: String, viewId: Int, language: String, onBackPressed: () -> Unit) {

    val context = LocalContext.current
    // remember keeps one WebView across recompositions, so the factory, the bridge callbacks and
    // the lifecycle observer all act on the same instance.
    val webView = remember { WebView(context) }
    // Starts false and is set true only by onPageFinished. The update block reads it, so the
    // page's blueCallback is not called before the page has loaded.
    var isSuccess = remember { mutableStateOf(false) }

    // Keyed on Unit, so Stop is sent once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(key1 = Unit) {
        viewModel.handleControlAction(SmartViewModel.ControlAction.Stop)
    }

    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // Keyed on lifecycle: if the owner's lifecycle changes, the old observer is removed and one is
    // added to the new lifecycle.
    DisposableEffect(lifecycle) {
        val observer = object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                webView.destroy()
            }
        }

        // 添加生命周期观察者
        lifecycle.addObserver(observer)

        // 组件销毁时移除观察者
        onDispose {
            lifecycle.removeObserver(observer)
            webView.destroy()
        }
    }

    AndroidView(
        modifier = Modifier.fillMaxSize(), factory = {
            webView.apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                settings.javaScriptEnabled = true
                settings.allowFileAccess = true
                settings.domStorageEnabled = true
                settings.databaseEnabled = true
                settings.allowFileAccessFromFileURLs = false
                settings.allowUniversalAccessFromFileURLs = false
                webViewClient =
                    object : WebViewClient() {
                        override fun onPageFinished(view: WebView, url: String) {
                            super.onPageFinished(view, url)
                            isSuccess.value = true
                        }
                    }

                webChromeClient = object : WebChromeClient() {
                    override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
                        // 获取 JavaScript 消息中的详细信息
                        val message = consoleMessage?.message() ?: ""
                        android.util.Log.d("WebViewConsole", message)

                        // Returning true marks the message as handled, so page console output
                        // appears only under the WebViewConsole tag.
                        return true
                    }
                }

                // 添加尺寸变化监听
                viewTreeObserver.addOnGlobalLayoutListener {
                    android.util.Log.d("WebViewSize", "w=$width, h=$height")
                }

                // Page scripts reach these methods as window.app. WebView calls
                // @JavascriptInterface methods on a background thread, not the main thread.
                addJavascriptInterface(object{
                    //退出回调
                    @JavascriptInterface
                    fun getBackFn(params: String) {
                        onBackPressed.invoke()
                    }

                    //蓝牙发送回调
                    @JavascriptInterface
                    fun blueSend(str: String) {
                        val type = object : TypeToken<WebSendCmd>(){}.type
                        val cmd = GsonUtil.gson.fromJson<WebSendCmd>(str, type)
                        android.util.Log.d(TAG, "blueSend: ${GsonUtil.toJson(cmd)}")
                        // JSONObject.quote turns the JSON into an escaped, quoted string literal,
                        // so blueSendDataCallbackAB receives it as a single string argument. The
                        // echo is sent before blueStr is checked, so even short commands are
                        // echoed.
                        val jsCallback = "blueSendDataCallbackAB(${JSONObject.quote(GsonUtil.toJson(cmd))})"
                        android.util.Log.d(TAG, "blueSend jsCallback: ${jsCallback}")
                        (context as Activity).runOnUiThread {
                            // evaluateJavascript must run on the UI thread, hence the
                            // runOnUiThread wrapper. The cast requires the composable's context to
                            // be an Activity.
                            webView.evaluateJavascript(jsCallback, null)
                        }

                        // Four two-character fields are read below. Shorter strings are still
                        // echoed but produce no action.
                        if (cmd.blueStr.length < 8){
                            return
                        }
                        // Example: "01010000" gives ["01","01","00","00"] and then [1,1,0,0]. A
                        // pair that is not decimal, such as "0A", makes toInt throw. Only the
                        // first three fields are used.
                        val statusList = cmd.blueStr.substring(0, 8).chunked(2).map { it.toInt() }

                        // The first field maps 0 to 0, 1 to 4, 3 to 6 and anything else, including
                        // 2, to 5. Tracing [1,1,0,0] gives ProgramSet(4, true, false, false). A
                        // third field of 2 gives true then false for the last two arguments.
                        viewModel.handleControlAction(SmartViewModel.ControlAction.ProgramSet(when(statusList[0]){
                            0 -> 0
                            1 -> 4
                            3 -> 6
                            else -> 5
                        }, statusList[1] == 1, statusList[2] != 0, statusList[2] == 1))

                        Log.d("TAG", "发送成功:" + str)
                    }

                    //打开H5蓝牙选择弹窗回调
                    @JavascriptInterface
                    fun ShowBlueListFn(params: String) {
                    }

                    //获取帮助中心回调
                    @JavascriptInterface
                    fun help(params: String) {
                    }
                }, "app")

                // Only cn, tc and en are passed through, and any other language falls back to en.
                // The query is appended with "?", so url must not already carry a query.
                if (language == "cn" || language == "tc" || language == "en") {
                    loadUrl("$url?lang=$language")
                } else {
                    loadUrl("$url?lang=en")
                }
            }
        }, update = {
            Log.d(TAG, "ProgrammeSmartScreen: update:${isSuccess.value}")
            if (isSuccess.value) {
                // Calls the page's blueCallback(1) through a javascript: URL. It runs on each
                // update pass after load, so the page may receive it more than once.
                it.loadUrl("javascript:blueCallback(1)")
            }
        })
}
