/*
 * A RelativeLayout that inflates a layout holding a WebView and a progress bar, configures the
 * WebView, and reports title, failure and success through ReceivedTitleCallBack. loadUrl installs
 * the two client classes. The WebViewClient restarts a 3-second countdown while early resources
 * load (progress below 11) and cancels it when a page finishes, so a load stuck early ends in
 * loadFailed. The chrome client forwards titles, switches to a blank page when a title looks like
 * an error, and drives the progress bar, calling loadSucceed at 100. Every callback use checks for
 * null, so events before setTitleCallBack are simply not reported.
 */
package com.ixtania.syrobot.widget

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.CountDownTimer
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.webkit.JsPromptResult
import android.webkit.SslErrorHandler
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout

import androidx.appcompat.app.AlertDialog

import com.ixtania.syrobot.R
import com.ixtania.syrobot.databinding.ViewCustomWebviewBinding

class CustomWebView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defaultStyle: Int = 0
) : RelativeLayout(context, attrs, defaultStyle) {

    /**
     * Only one countdown is kept here; startTimer cancels the previous one before replacing it.
     */
    var timer: CountDownTimer? = null
    /**
     * Assigned in init before setting() reads it.
     */
    private lateinit var mBinding: ViewCustomWebviewBinding
    private var titleCallBack: ReceivedTitleCallBack? = null
    fun setTitleCallBack(titleCallBack: ReceivedTitleCallBack) {
        this.titleCallBack = titleCallBack
    }

    /**
     * Fresh client instances are installed on every call, so the timer and progress handling apply
     * to loads from here on, not to loads started earlier through the webView getter.
     */
    fun loadUrl(url: String) {
        mBinding.customWebview.webViewClient = CustomWebViewClient()
        mBinding.customWebview.webChromeClient = WebChromeClient()
        mBinding.customWebview.loadUrl(url)
    }

    /**
     * Exposes the inner WebView for calls this class does not wrap.
     */
    val webView: WebView
        get() = mBinding.customWebview

    fun setAddJavascriptInterface(obj: Any, jsName: String) {
        mBinding.customWebview.addJavascriptInterface(obj, jsName)
    }

    /**
     * destroy comes last, so the WebView cannot be used after this; call it only when finished
     * with the view.
     */
    fun clearCache() {
        mBinding.customWebview.clearCache(true)
        mBinding.customWebview.clearHistory()
        mBinding.customWebview.clearFormData()
        mBinding.customWebview.destroy()
    }

    init {
        // Inflating with this as the root attaches the layout's views directly to this layout, and
        // bind then finds them under it.
        mBinding= ViewCustomWebviewBinding.bind(LayoutInflater.from(context)
            .inflate(R.layout.view_custom_webview, this))
        setting()
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setting() {

        mBinding.customWebview.settings.javaScriptEnabled = true//设置js可用
        mBinding.customWebview.getSettings().setUseWideViewPort(true)
        mBinding.customWebview.getSettings().setLoadWithOverviewMode(true)
        mBinding.customWebview.getSettings().setSupportZoom(false)
        mBinding.customWebview.getSettings().setBuiltInZoomControls(true)
        mBinding.customWebview.getSettings().setDomStorageEnabled(true)
        mBinding.customWebview.getSettings().setDatabaseEnabled(true);
        // Renders the WebView in a software layer instead of hardware acceleration.
        mBinding.customWebview.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        mBinding.customWebview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS)
        // Compatibility mode lets an HTTPS page load some HTTP content rather than blocking all of
        // it.
        mBinding.customWebview.getSettings().mixedContentMode =
            WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE

    }

    private fun startTimer() {
        stopTimer()
        // The countdown lasts 3000 ms in total; ticks every 500 ms are only logged, and only
        // onFinish reports a failure.
        timer = object : CountDownTimer(3000, 500) {
            override fun onTick(l: Long) {
                Log.d(
                    TAG,
                    "onTick: $l"
                )
            }

            override fun onFinish() {
                Log.d(
                    TAG,
                    "onFinish: "
                )
                if (titleCallBack != null) {
                    titleCallBack!!.loadFailed()
                }
            }
        }
        (timer as CountDownTimer).start()
    }

    private fun stopTimer() {
        Log.d(
            TAG,
            "stopTimer: "
        )
        // Errors while cancelling are swallowed, so stopTimer never throws.
        try {
            if (timer != null) {
                (timer as CountDownTimer).cancel()
            }
        } catch (e: Exception) {
        }
    }

    interface ReceivedTitleCallBack {
        fun receivedTitle(receivedTitle: String?)
        fun loadFailed() //失败页面
        fun loadSucceed() // 页面加载完成
    }

    inner class CustomWebViewClient : WebViewClient() {
        /**
         * Both buttons cancel the handler, so any SSL error aborts the load; the dialog only
         * informs the user.
         */
        override fun onReceivedSslError(
            view: WebView?,
            handler: SslErrorHandler?,
            error: SslError?
        ) {
            val builder =
                AlertDialog.Builder(
                    context
                )
            builder.setMessage("SSL authentication failed, the page cannot be loaded.")
            builder.setPositiveButton("Sure") { _, _ ->
                handler?.cancel()
            }
            builder.setNegativeButton("Cancel") { _, _ ->
                handler?.cancel()
            }
            val dialog =
                builder.create()
            dialog.show()
        }

        override fun shouldOverrideUrlLoading(
            view: WebView,
            url: String?
        ): Boolean {
            // A null URL falls back to the WebView's default handling.
            if (url == null) {
                return false
            }
            try {
                // URLs with this scheme are handed to an external app through ACTION_VIEW. If
                // startActivity throws, returning false lets the WebView try the URL itself.
                if (url.startsWith("alipays://platformapi")) {
                    val intent =
                        Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(url)
                    context.startActivity(intent)
                    return true
                }
            } catch (e: Exception) {
                return false
            }
            // Every other URL is loaded in this same WebView and reported as handled.
            view.loadUrl(url)
            return true
        }

        override fun onLoadResource(view: WebView?, url: String?) {
            super.onLoadResource(view, url)
            Log.d(
                TAG,
                "onLoadResource: " + view?.progress
            )
            // Each early resource restarts the 3-second window. For example, resources at progress
            // 5 and 10 each reset it, and once progress reaches 11 no more restarts happen.
            if (view != null && view.progress < 11) {
                startTimer()
            }
        }

        override fun onPageStarted(
            view: WebView?,
            url: String?,
            favicon: Bitmap?
        ) {
            super.onPageStarted(view, url, favicon)
            Log.d(
                TAG,
                "onPageStarted: "
            )
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            Log.d(
                TAG,
                "onPageFinished: "
            )
            // Cancelling here keeps loadFailed from firing after a page has finished.
            stopTimer()
        }
    }

    inner class WebChromeClient : android.webkit.WebChromeClient() {
        override fun onRequestFocus(view: WebView) {
            super.onRequestFocus(view)
        }

        override fun onJsPrompt(
            view: WebView,
            url: String,
            message: String,
            defaultValue: String,
            result: JsPromptResult
        ): Boolean {
            return super.onJsPrompt(view, url, message, defaultValue, result)
        }

        /**
         * The callback receives the title before the error check. The check is a plain substring
         * match, so any title containing 404, 500 or Error, such as "Top 500", also switches to
         * about:blank.
         */
        override fun onReceivedTitle(view: WebView, title: String) {
            if (titleCallBack != null) {
                titleCallBack!!.receivedTitle(title)
            }
            //标题含错误信息时加载空白页
            if (title.contains("404") ||
                title.contains("500") ||
                title.contains("Error")
            ) {
                view.loadUrl("about:blank")
            }
            super.onReceivedTitle(view, title)
        }

        override fun onProgressChanged(view: WebView, newProgress: Int) {
            // At 100 the whole progress container is hidden and loadSucceed is called.
            if (newProgress == 100) {
                mBinding.viewProgress.visibility = GONE
                if (titleCallBack != null) {
                    titleCallBack!!.loadSucceed()
                }
            } else {
                mBinding.customwebviewProgressbar.progress = newProgress
                // Shows the container again when a new load starts after an earlier one hid it.
                if (mBinding.viewProgress.visibility == GONE) {
                    mBinding.viewProgress.visibility = VISIBLE
                }
            }
            super.onProgressChanged(view, newProgress)
        }
    }

    companion object {
        private const val TAG = "CustomWebView"
    }
}
