/*
 * Hosts a web page that drives a Bluetooth robot: the page calls the JsInterface methods exposed
 * as "app", and the activity answers by loading javascript: URLs such as blueCallback(0 or 1) for
 * the connection state. Commands from blueSend are parsed into a WebSendCmd, decoded from hex and
 * queued in listCmd. A background loop started in onCreate writes the head of that queue every 80
 * ms through BleHelper. For the middle-rank suit, each successful write starts a timer that
 * resends the last command until readListener gets a reply of most types and calls stopCountdown.
 * onResume registers the read and connection listeners, and onDestroy stops the loop, clears the
 * queue and unregisters the read listener.
 */
package com.ixtania.syrobot.feature.program

import android.bluetooth.BluetoothGattCharacteristic
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.widget.Toast
import cn.com.heaton.blelibrary.ble.callback.BleWriteCallback
import com.google.gson.reflect.TypeToken
import com.orhanobut.logger.Logger
import com.ixtania.syrobot.R
import com.ixtania.syrobot.base.BaseWebActivity
import com.ixtania.syrobot.bean.BleRssiDevice
import com.ixtania.syrobot.bean.DeviceCMOS
import com.ixtania.syrobot.ble.BleHelper
import com.ixtania.syrobot.data.SUIT_TYPE_DRAW_BOT
import com.ixtania.syrobot.data.SUIT_TYPE_MIDDLE_RANK
import com.ixtania.syrobot.ext.toHexByteArray
import com.ixtania.syrobot.ext.toHexString
import com.ixtania.syrobot.feature.search.BleDevListStateActivity
import com.ixtania.syrobot.util.common.Preference
import com.ixtania.syrobot.util.gson.GsonUtil
import com.ixtania.syrobot.widget.CustomWebView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import org.jetbrains.anko.startActivity
import org.json.JSONException
import org.json.JSONObject

class ProgrammeActivity : BaseWebActivity() {
    /**
     * Read through the Preference delegate; getUserInfo includes it only when it is non-empty.
     */
    private val token by Preference.string("token")

    /**
     * Defaults to 1. It picks the read mode registered in onResume and decides whether the write
     * loop starts resend timers.
     */
    private var mSuitType by Preference.int("suitType", 1)

    /**
     * The command parsed by the latest blueSend call, shared by readListener and writeCallback,
     * which fill in blueStr and status and serialize it back to the page. It stays null until the
     * page first sends.
     */
    private var webSendCmd: WebSendCmd? = null
    private var productId = ""
    /**
     * The running resend timer. There is at most one, because startCountdown disposes the previous
     * one first.
     */
    private var subscribe: Disposable? = null

    /**
     * The last command the loop wrote successfully; this is what the resend timer writes again.
     */
    private var tempCmd: ByteArray? = null

    /**
     * Every event except cancel reports BleHelper's current online state, not the state of the
     * passed device, so the page always gets the overall state.
     */
    private val connectCallback = object : BleHelper.OnConnectStatusChangeListener {
        override fun onConnectionChanged(device: BleRssiDevice) {
            Logger.e("onConnectionChanged: ${device.connectionState}")

            // For example, when no device is online this builds "javascript:blueCallback(0)".
            val callBack = "javascript:blueCallback(${if (!BleHelper.get()
                    .isCurrentDeviceOnline()
            ) "0)" else "1)"}"
            Logger.d(callBack)
            binding.webview.webView.loadUrl(callBack)
        }

        override fun onConnectException(device: BleRssiDevice?, errorCode: Int) {
            toast(getString(R.string.cmos_connect_error))

            val callBack = "javascript:blueCallback(${if (!BleHelper.get()
                    .isCurrentDeviceOnline()
            ) "0)" else "1)"}"
            Logger.d(callBack)
            binding.webview.webView.loadUrl(callBack)
        }

        override fun onConnectTimeOut(device: BleRssiDevice?) {
            Logger.e("onConnectTimeOut: ${device!!.bleAddress}")
            toast(getString(R.string.cmos_connect_timeout))

            val callBack = "javascript:blueCallback(${if (!BleHelper.get()
                    .isCurrentDeviceOnline()
            ) "0)" else "1)"}"
            Logger.d(callBack)
            binding.webview.webView.loadUrl(callBack)
        }

        override fun onConnectCancel(device: BleRssiDevice?) {
            Logger.e("onConnectCancel: ${device!!.bleName}")
        }

        override fun onReady(device: BleRssiDevice) {
            toast(getString(R.string.blu_connect_succeed))

            val callBack = "javascript:blueCallback(${if (!BleHelper.get()
                    .isCurrentDeviceOnline()
            ) "0)" else "1)"}"
            Logger.d(callBack)
            binding.webview.webView.loadUrl(callBack)
        }
    }

    //写命令队列
    private var listCmd = ArrayList<ByteArray>()

    private val readListener = object : BleHelper.OnReadListener {
        override fun readData(type: Int, data: Any) {
            // Suit type 4 delivers raw bytes, which are sent back as hex to
            // blueSendDataCallbackAB. Other suits deliver a DeviceCMOS chosen by type. Replies are
            // written into the last command parsed in blueSend, so replies that arrive before
            // blueSend has run are dropped.
            if (webSendCmd == null) return
            if (mSuitType == SUIT_TYPE_DRAW_BOT) {
                val cmos = data as ByteArray
                webSendCmd!!.blueStr = cmos.toHexString()
                val callBack = "javascript:blueSendDataCallbackAB( '${GsonUtil.toJson(webSendCmd!!)}')"
                Logger.d(callBack)
                // BLE replies can arrive off the main thread, so the page call and the timer
                // cancel are posted to the UI thread.
                runOnUiThread {
                    binding.webview.webView.loadUrl(callBack)
                    stopCountdown()
                }
                Log.d(TAG, "readData: " + cmos.asList())
            } else {
                when (type) {
                    // Replies of these types mark the command done with status 1 and cancel the
                    // resend timer; type 18 below reports its reply but leaves the timer running.
                    25, 35, 73, 80, 120 -> {
                        val cmos = data as DeviceCMOS
                        webSendCmd!!.blueStr = cmos.data.toString()
                        webSendCmd!!.status = 1
                        val callBack =
                            "javascript:blueSendDataCallback( '${GsonUtil.toJson(webSendCmd!!)}')"
                        Logger.d(callBack)
                        runOnUiThread {
                            binding.webview.webView.loadUrl(callBack)
                            stopCountdown()
                        }
                    }
                    18 -> {
                        val cmos = data as DeviceCMOS
                        webSendCmd!!.blueStr = cmos.data.toString()
                        // When the reply starts with the doubled marker, only that leading
                        // "33123312" is replaced with "3312".
                        if (webSendCmd!!.blueStr.startsWith("33123312")) {
                            webSendCmd!!.blueStr =
                                webSendCmd!!.blueStr.replaceFirst("33123312", "3312")
                        }
                        webSendCmd!!.status = 1
                        val callBack =
                            "javascript:blueSendDataCallback( '${GsonUtil.toJson(webSendCmd!!)}')"
                        Logger.d(callBack)
                        runOnUiThread {
                            binding.webview.webView.loadUrl(callBack)
                        }
                    }
                    // These types (0xAA, 0x77) drop pending commands and stop any resend. The type
                    // is the signed frame byte, so 0xAA arrives as -86.
                    0xAA.toByte().toInt(), 119 -> {
                        synchronized(listCmd) { listCmd.clear() }
                        stopCountdown()
                    }
                }
            }
        }
    }

    /**
     * Counts consecutive failed writes of the same queue head; any success resets it.
     */
    private var writeFail = 0//失败次数
    /**
     * Keeps the write loop alive; onDestroy sets it false so the thread ends after its current
     * sleep.
     */
    private var isCmdWrite = true

    /**
     * Success marks whatever webSendCmd is current, which may be a later command than the one just
     * written if blueSend ran again meanwhile.
     */
    private var writeCallback = object : BleWriteCallback<BleRssiDevice>() {
        override fun onWriteSuccess(
            device: BleRssiDevice?,
            characteristic: BluetoothGattCharacteristic?
        ) {
            webSendCmd!!.status = 1
            Logger.d("onWriteSuccess=>${GsonUtil.toJson(webSendCmd!!)}")
        }

        override fun onWriteFailed(device: BleRssiDevice?, failedCode: Int) {
            super.onWriteFailed(device, failedCode)
            Logger.d("onWriteFailed=>${webSendCmd.toString()}")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the screen stays on for the whole programming session.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        super.onCreate(savedInstanceState)

        binding.titleBar.visibility = View.GONE

        val bundle: Bundle? = intent.extras
        // Without extras, productId stays empty.
        productId = bundle?.getString("productId", "") ?: ""

        // The page reaches the JsInterface methods as app.blueSend, app.getUserInfo and so on.
        binding.webview.webView.addJavascriptInterface(JsInterface(), "app")

        binding.webview.setTitleCallBack(object : CustomWebView.ReceivedTitleCallBack {
            // Once the page has loaded it gets the connection state at once, without waiting for a
            // BLE event.
            override fun loadSucceed() {
                val callBack = "javascript:blueCallback(${if (!BleHelper.get()
                        .isCurrentDeviceOnline()
                ) "0)" else "1)"}"
                Logger.d(callBack)
                binding.webview.webView.loadUrl(callBack)
            }

            override fun loadFailed() {
            }

            override fun receivedTitle(title: String?) {
            }
        })

        initCmdThread()
    }

    //初始化蓝牙写入线程
    private fun initCmdThread() {
        // Each tick holds the listCmd lock while it tries only the head. On failure the head stays
        // in place and is retried on the next tick. After five failures in a row (about 400 ms),
        // the whole queue is dropped.
        thread {
            while (isCmdWrite) {
                Thread.sleep(80)
                synchronized(listCmd) {
                if (listCmd.size > 0) {
                    if (write(listCmd[0])) {
                        tempCmd = listCmd[0]
                        if (mSuitType == SUIT_TYPE_MIDDLE_RANK) {
                            // Commands whose second byte is 103 get a 16000 ms resend interval and
                            // all others 800 ms, so queued commands need at least two bytes here.
                            if (tempCmd!!.get(1) == 103.toByte()) {
                                startCountdown(5, 16000)
                            } else {
                                startCountdown(5, 800)
                            }
                        }
                        listCmd.removeAt(0)
                        writeFail = 0
                    } else {
                        writeFail++
                        if (writeFail >= 5) {
                            Logger.e("scratch  连续5次写入失败")
                            listCmd.clear()
                            writeFail = 0
                        }
                    }
                }
                }
            }
        }
        // Runs as soon as the thread is started, not after the loop ends.
        Logger.d("执行主线程代码")
    }

    //倒计时
    fun startCountdown(time: Int, ms: Long) {
        // Cancelling first ensures a new command never shares resend ticks with the previous one.
        stopCountdown()
        // interval emits 0, 1, 2 and so on, once per period. With time 5 and ms 800, ticks 0 to 4
        // resend at 0.8, 1.6, 2.4, 3.2 and 4.0 s. Later ticks do nothing, but the subscription
        // stays until stopCountdown runs.
        val observable: Observable<Long> = Observable.interval(ms, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        subscribe = observable.subscribe { aLong ->
            if (aLong < time) {
                Log.e(TAG, "倒计时" + ms + "，重发第：" + (aLong + 1) + "次")
                //重发指令
                tempCmd?.let { write(it) }
            }
        }
    }

    /**
     * Does nothing when no timer is running, so reply handlers can call it on every reply.
     */
    fun stopCountdown() {
        if (subscribe != null) {
            subscribe!!.dispose()
            subscribe = null
        }
    }

    //添加写命令到队列
    fun addCmd(data: ByteArray) {
        // blueSend calls this from the WebView's JavaScript bridge thread while the write loop
        // reads the list, so both sides lock on listCmd.
        synchronized(listCmd) { listCmd.add(data) }
    }


    /**
     * Listeners are registered here rather than in onCreate, so they are set again and the page
     * gets the state again on every resume.
     */
    override fun onResume() {
        super.onResume()

        val callBack = "javascript:blueCallback(${if (!BleHelper.get().isCurrentDeviceOnline()) "0)" else "1)"}"
        Logger.d(callBack)
        binding.webview.webView.loadUrl(callBack)

        // The boolean tells BleHelper whether to deliver raw bytes (draw-bot suit) or parsed
        // DeviceCMOS replies, matching the two branches in readListener.
        BleHelper.get()
            .setonReadListener(mSuitType == SUIT_TYPE_DRAW_BOT, readListener)
        BleHelper.get().setConnectStatusChangeLis(connectCallback)
    }

    //蓝牙写操作，提供队列使用
    fun write(data: ByteArray): Boolean {
        // Returns BleHelper's result; false leaves the command at the head of the queue for the
        // loop to retry.
        return BleHelper.get().write(data,writeCallback)
    }

    private fun toast(text: String) {
        runOnUiThread {
            Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * super is not called, so the back key never closes this screen; the page closes it through
     * getBackFn.
     */
    override fun onBackPressed() {
        Logger.d("back press")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stopping the loop and clearing the queue before removing listeners means no queued
        // command is written after the screen is gone.
        isCmdWrite = false
        synchronized(listCmd) { listCmd.clear() }
        BleHelper.get().setonReadListener(null)
        stopCountdown()
    }

    /**
     * Methods the page calls by name. The params arguments are ignored except in blueSend.
     */
    inner class JsInterface {
        @JavascriptInterface
        fun reviewPort(params: String) {
            startActivity<ProgrammeMonitorActivity>()
        }

        @JavascriptInterface
        fun getBackFn(params: String) {
            finish()
        }

        @JavascriptInterface
        fun help(params: String) {
            startActivity<ProgramDetailsActivity>()
        }

        /**
         * 显示蓝牙列表
         */
        @JavascriptInterface
        fun ShowBlueListFn(params: String) {
            startActivity<BleDevListStateActivity>()
        }

        /**
         *  return : {"token", "productId", "deviceType", "type"}
         */
        @JavascriptInterface
        @Throws(JSONException::class)
        fun getUserInfo(params: String): String {
            // With an empty token and productId "p1" under suit 1, this returns
            // {"productId":"p1","deviceType":"0","type":"1"}.
            val json = JSONObject().apply {
                if (token.isNotEmpty()) put("token", token)
                if (productId.isNotEmpty()) put("productId", productId)
                put("deviceType", "0")
                put("type", mSuitType.toString())
            }
            return json.toString()
        }

        /**
         * 传输数据到原生
         */
        @JavascriptInterface
        fun blueSend(str: String) {
            Logger.d("blueSend==>${str}")
            // Each call replaces webSendCmd, so replies are written into the newest command even
            // if earlier ones are still queued.
            webSendCmd = GsonUtil.gson.fromJson<WebSendCmd>(
                str,
                object : TypeToken<WebSendCmd>() {}.type
            )

            val json = webSendCmd!!.blueStr
            Logger.d("blueSend==json=>${json}")

            // blueStr must be hex text; it becomes the raw bytes that the write loop sends.
            addCmd(json.toHexByteArray())
        }
    }

    companion object {
        private const val TAG = "ProgrammeActivity"
    }
}
