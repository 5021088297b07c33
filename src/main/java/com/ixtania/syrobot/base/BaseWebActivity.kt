/*
 * Shows a web page in a CustomWebView. init allows WebView debugging only in debuggable builds,
 * turns off file-URL access, and reads the "url" and "localUrl" extras. It loads url with a lang
 * query parameter, sets titles reported by the page on the title bar, and loads localUrl when
 * loading fails.
 */
package com.ixtania.syrobot.base

import android.content.pm.ApplicationInfo
import android.os.Bundle
import android.util.Log
import android.webkit.WebView
import com.ixtania.syrobot.data.SUIT_TYPE_DRAW_BOT
import com.ixtania.syrobot.databinding.ActivityBaseWebBinding
import com.ixtania.syrobot.util.common.Preference
import com.ixtania.syrobot.widget.CustomWebView

private const val TAG = "BaseWebActivity"

/**
 * BaseWebActivity
 */

abstract class BaseWebActivity : BaseActivity<ActivityBaseWebBinding>() {

    private var mUrl: String? = null
    private var localUrl: String? = null
    /**
     * Stored suit type; only SUIT_TYPE_DRAW_BOT changes which language is sent.
     */
    private var mSuitType by Preference.int("suitType")


    override fun getViewBinding(): ActivityBaseWebBinding {
        return ActivityBaseWebBinding.inflate(layoutInflater)
    }

    override fun init() {
        // The flag test is non-zero only when the app is built as debuggable.
        WebView.setWebContentsDebuggingEnabled(0 != (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE))
        binding.webview.webView.settings.allowFileAccessFromFileURLs = false
        binding.webview.webView.settings.allowUniversalAccessFromFileURLs = false

        mUrl = intent.extras?.getString("url")
        localUrl = intent.extras?.getString("localUrl")
        Log.d(TAG, "BaseWebActivity init: language:${language}")

        // With no "url" extra, nothing is loaded at start.
        mUrl?.let {
            if (mSuitType == SUIT_TYPE_DRAW_BOT) {
                binding.webview.loadUrl(it + "?lang=" + language)
            } else {
                // For a non-draw-bot suit, any language other than cn, tc or en falls back to en,
                // so "fr" loads url + "?lang=en". A draw bot suit passes "fr" through unchanged.
                if (language == "cn" || language == "tc" || language == "en") {
                    binding.webview.loadUrl(it + "?lang=" + language)
                } else {
                    binding.webview.loadUrl(it + "?lang=" + "en")
                }
            }
        }

        binding.webview.setTitleCallBack(object : CustomWebView.ReceivedTitleCallBack {
            override fun receivedTitle(title: String?) {
                title?.let { binding.titleBar.setTitle(it) }
            }

            override fun loadSucceed() {

            }

            // When no "localUrl" extra was given, a failed load leaves the view as it is.
            override fun loadFailed() {
                localUrl?.let {
                    binding.webview.loadUrl(it)
                }

            }
        })
    }
}
