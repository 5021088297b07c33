/*
 * Hosts a web-based programming page in a WebView and relays its Bluetooth traffic. The page calls
 * the JsInterface registered as "app", and blueSend parses a WebSendCmd, turns its hex string into
 * bytes and queues them in listCmd. A background loop drains listCmd every 80 ms through BleHelper
 * writes. Replies reach readListener, which stores the reply in the same webSendCmd, hands it back
 * to the page as JSON and, for most reply types, stops the resend timer started by startCountdown.
 * Page loads, resumes and connection changes call blueCallback with 1 when the current device is
 * online and 0 otherwise.
 */
package com.ixtania.syrobot.ui.programme

import android.bluetooth.BluetoothGattCharacteristic
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.widget.Toast
import cn.com.heaton.blelibrary.ble.callback.BleWriteCallback
import com.miveria.base.util.Preference
import com.miveria.base.util.gson.GsonUtil
import com.google.gson.reflect.TypeToken
import com.orhanobut.logger.Logger
import com.ixtania.syrobot.R
import com.ixtania.syrobot.ble.BleHelper
import com.ixtania.syrobot.ble.ByteUtil
import com.ixtania.syrobot.ble.HexUtil
import com.ixtania.syrobot.ble.bean.BleRssiDevice
import com.ixtania.syrobot.ble.bean.DeviceCMOS
import com.ixtania.syrobot.ble.search.BleDevListStateActivity
import com.ixtania.syrobot.mvp.BaseWebActivity
import com.ixtania.syrobot.widget.CustomWebView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import org.jetbrains.anko.startActivity
import org.json.JSONObject

class ProgrammeActivity : BaseWebActivity() {
    companion object {
        private const val TAG = "ProgrammeActivity"
    }

    /**
     * Consecutive failed writes; it is reset to 0 after any successful write and when five
     * failures drop the queue.
     */
    private var writeFail = 0
    /**
     * Filled from the "productId" intent extra, and left empty when the extra is absent.
     */
    private var productId = ""
    private val token: String by Preference.string("token")

    /**
     * Persisted suit type, defaulting to 1. A value of 0 turns on resending after each write, and
     * 4 switches readListener to raw-byte replies.
     */
    private var mSuitType: Int by Preference.int("suitType", 1)

    override fun onCreate(savedInstanceState: Bundle?) {
        // Keeps the screen awake for as long as this page is shown.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        super.onCreate(savedInstanceState)

        binding.titleBar.visibility= View.GONE

        val b = intent.extras
        productId = b?.getString("productId", "") ?: ""


        // Registered under the name "app", so the page reaches these methods as
        // window.app.<method>.
        binding.webview.getWebView().addJavascriptInterface(
            JsInterface(),
            "app"
        )

        binding.webview.setTitleCallBack(object : CustomWebView.ReceivedTitleCallBack {
            override fun receivedTitle(title: String) {

            }

            // Sends the connection state to the page once it has loaded, so the page starts with
            // the right state before any connection event arrives.
            override fun loadSucceed() {
                var jsFunction =
                    if (BleHelper.get().isCurrentDeviceOnline) "javascript:blueCallback(1)" else "javascript:blueCallback(0)"
                Logger.d(jsFunction)
                binding.webview.getWebView().loadUrl(jsFunction)
            }

            override fun loadFailed() {
            }

        })

        initCmdThread()
    }

    override fun onResume() {
        super.onResume()
        var jsFunction =
            if (BleHelper.get().isCurrentDeviceOnline) "javascript:blueCallback(1)" else "javascript:blueCallback(0)"
        Logger.d(jsFunction)
        binding.webview.getWebView().loadUrl(jsFunction)
        // The read and connection listeners are registered on every resume. The read listener is
        // cleared in onDestroy.
        BleHelper.get().setonReadListener(mSuitType == 4, readListener)
        BleHelper.get().setConnectStatusChangeLis(connectCallback)
    }

    inner class JsInterface {
         @JavascriptInterface
        fun reviewPort(params: String) {
            startActivity<ProgrammeMonitorActivity>()// 查看端口信息
        }

        @JavascriptInterface
        fun getBackFn(params: String) {
            finish()
        }

         @JavascriptInterface
        fun help(params: String) { // 编程帮助
            startActivity<ProgramDetailsActivity>()
        }
        @JavascriptInterface
        fun ShowBlueListFn(params: String) { //搜索设备
            startActivity<BleDevListStateActivity>()
        }

        @JavascriptInterface
        fun getUserInfo(params: String): String { //获取用户信息
            val userInfo = JSONObject()
            if (token.isNotEmpty()) {
                userInfo.put("token", token)
            }

            if (productId.isNotEmpty()) {
                userInfo.put("productId", productId)
            }
            userInfo.put("deviceType", "0")
            userInfo.put("type", mSuitType.toString())
            return userInfo.toString()
        }

        @JavascriptInterface
        fun blueSend(str: String) { //接收js到数据
            Logger.d("blueSend==>$str")
            // The parsed object replaces webSendCmd. Later write callbacks and replies update
            // whichever command the page sent last.
            webSendCmd = GsonUtil.gson.fromJson<WebSendCmd>(
                str,
                object : TypeToken<WebSendCmd>() {}.type
            )

            webSendCmd!!.let {
                val jsonData = it.blueStr
                Logger.d("blueSend==json=>$jsonData")
                addCmd(HexUtil.stringToByteArray(jsonData))
            }
        }
    }

    /**
     * Last command that was written successfully. The countdown resends this one.
     */
    var tempCmd: ByteArray? = null

    //-----------------------------------------------------------指令处理

    private fun initCmdThread(){
        // Each pass sleeps 80 ms and then writes at most one command while holding the listCmd
        // lock. A call to addCmd from the page waits while a write is in progress.
        thread {
            while (isCmdWrite) {
                Thread.sleep(80)
                synchronized(listCmd) {
                if (listCmd.size > 0) {
                    // The head of the queue is removed only after a successful write, so a failed
                    // command stays first and is tried again on the next pass.
                    val writeOk = write(listCmd[0])
                    if (writeOk) {
                        tempCmd = listCmd[0]
                        if (mSuitType == 0) {
                            // When the second byte of the command equals ByteUtil.int2Byte(103),
                            // the resend period is 16000 ms instead of 800 ms.
                            if (tempCmd!![1] == ByteUtil.int2Byte(103)) {
                                startCountdown(5, 16000)
                            } else {
                                startCountdown(5, 800) //启动倒计时，未收到返回值时重发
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
        Logger.d("执行主线程代码")
    }

    @Volatile
    private var isCmdWrite = true
    /**
     * FIFO of commands waiting to be written. Every read or change of it synchronizes on the list
     * itself.
     */
    private var listCmd: ArrayList<ByteArray> = ArrayList()

    /**
     * At most one countdown is alive, because startCountdown disposes the previous one first.
     */
    private var subscribe: Disposable? = null

    fun startCountdown(time: Int, period: Long) { //开启倒计时 发送数据
        subscribe?.dispose()
        // interval emits 0, 1, 2, … each period, and only ticks below time resend. With time 5 and
        // period 800 ms, the command is resent at 800, 1600, 2400, 3200 and 4000 ms. Ticks after
        // that do nothing until a reply or onDestroy disposes the subscription.
        subscribe = Observable.interval(period, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io()) //将任务回到子线程执行
            .observeOn(AndroidSchedulers.mainThread()) //在主线程观察数据(改变ui)
            .subscribe { times ->
                //收到通知
                if (times < time) {
                    Log.e(TAG, "倒计时${period}，重发第：${times + 1}次")
                    tempCmd?.let { write(it) }
                }
            }
    }

    private var writeCallback = object : BleWriteCallback<BleRssiDevice>() {
        override fun onWriteSuccess(
            device: BleRssiDevice?,
            characteristic: BluetoothGattCharacteristic?
        ) {
            // Marks the last command received from the page as sent.
            webSendCmd!!.status=1
            Logger.d("onWriteSuccess=>${GsonUtil.toJson(webSendCmd!!)}")
        }

        override fun onWriteFailed(device: BleRssiDevice?, failedCode: Int) {
            super.onWriteFailed(device, failedCode)
            Logger.d("onWriteFailed=>${webSendCmd.toString()}")
        }
    }

    fun stopCountdown() { //停止循环
        if (subscribe != null) {
            subscribe!!.dispose() //停止循环
            subscribe = null
        }
    }

    /**
     * Called from the JavaScript thread, and it only queues the command. Sending happens on the
     * loop started by initCmdThread.
     */
    fun addCmd(data: ByteArray) {
        synchronized(listCmd) { listCmd.add(data) }
    }

    /**
     * The return value tells whether BleHelper accepted the write. The actual outcome arrives
     * later in writeCallback.
     */
    fun write(data: ByteArray): Boolean {
        val write = BleHelper.get().write(data, writeCallback)
        return write
    }

    /**
     * Last command parsed from the page. Replies are written into its blueStr and status and sent
     * back as its JSON.
     */
    private var webSendCmd: WebSendCmd? = null

    private val connectCallback = object : BleHelper.OnConnectStatusChangeListener {
        override fun onConnectionChanged(device: BleRssiDevice) {
            Logger.e("onConnectionChanged: ${device.connectionState}")
            var jsFunction =
                "javascript:blueCallback(${if (!BleHelper.get().isCurrentDeviceOnline) 0 else 1})"
            Logger.d(jsFunction)
            binding.webview.getWebView().loadUrl(jsFunction)

        }

        override fun onConnectException(device: BleRssiDevice?, errorCode: Int) {
            toast(getString(R.string.cmos_connect_error))
            var jsFunction =
                "javascript:blueCallback(${if (!BleHelper.get().isCurrentDeviceOnline) 0 else 1})"
            Logger.d(jsFunction)
            binding.webview.getWebView().loadUrl(jsFunction)
        }

        override fun onConnectTimeOut(device: BleRssiDevice?) {
            Logger.e("onConnectTimeOut: ${device!!.bleAddress}")
            toast(getString(R.string.cmos_connect_timeout))
            var jsFunction =
                "javascript:blueCallback(${if (!BleHelper.get().isCurrentDeviceOnline) 0 else 1})"
            Logger.d(jsFunction)
            binding.webview.getWebView().loadUrl(jsFunction)
        }

        override fun onConnectCancel(device: BleRssiDevice?) {
            Logger.e("onConnectCancel: ${device!!.bleName}")
        }

        override fun onReady(device: BleRssiDevice) {
            toast(getString(R.string.blu_connect_succeed))
            var jsFunction =
                "javascript:blueCallback(${if (!BleHelper.get().isCurrentDeviceOnline) 0 else 1})"
            Logger.d(jsFunction)
            binding.webview.getWebView().loadUrl(jsFunction)
        }

    }

    private val readListener = object : BleHelper.OnReadListener {
        override fun readData(type: Int, data: Any) {
            // Replies that arrive before the page has sent any command are ignored.
            if (webSendCmd == null) return
            if (mSuitType == 4) {
                // For suit type 4, the payload is taken as raw bytes and passed on as a hex string
                // through blueSendDataCallbackAB. The cast throws if the payload has another type.
                data as ByteArray
                webSendCmd!!.blueStr =  HexUtil.bytesToHexString(data)
                // The JSON is wrapped in single quotes, so the page receives it as one string
                // argument.
                val jsFunction = "javascript:blueSendDataCallbackAB( '${GsonUtil.toJson(webSendCmd!!)}')"
                Logger.d(jsFunction)
                // loadUrl and stopCountdown run on the UI thread because this listener may be
                // called from another thread.
                runOnUiThread {
                    binding.webview.getWebView().loadUrl(jsFunction)
                    stopCountdown()
                }
                Log.d(TAG, "readData: ${data.asList()}")
            } else {
                when (type) {
                    // These types and type 120 are handled the same way. The DeviceCMOS data is
                    // turned into a string, the status is set to 1, the page is called back and
                    // any resend is stopped.
                    25,
                        35,
                        73,
                        80-> {
                        data as DeviceCMOS
                        webSendCmd!!.blueStr = data.data.toString()
                        webSendCmd!!.status=1
                        val jsFunction = "javascript:blueSendDataCallback( '${GsonUtil.toJson(webSendCmd!!)}')"
                        Logger.d(jsFunction)
                        runOnUiThread {
                            binding.webview.getWebView().loadUrl(jsFunction)
                            stopCountdown()
                        }
                    }

                    // These types clear the queue and stop resending without calling back the
                    // page.
                    170, 119 -> {
                        synchronized(listCmd) { listCmd.clear() }
                        stopCountdown()
                    }

                    120 -> {
                        data as DeviceCMOS
                        webSendCmd!!.blueStr = data.data.toString()
                        webSendCmd!!.status=1
                        val jsFunction = "javascript:blueSendDataCallback( '${GsonUtil.toJson(webSendCmd!!)}')"
                        Logger.d(jsFunction)
                        runOnUiThread {
                            binding.webview.getWebView().loadUrl(jsFunction)
                            stopCountdown()
                        }
                    }

                    // Unlike the other reply types, this branch leaves a running countdown active.
                    18 -> {
                        data as DeviceCMOS
                        webSendCmd!!.blueStr = data.data.toString()
                        // String.replaceFirst swaps only the leading occurrence of the pattern.
                        if (webSendCmd!!.blueStr.startsWith("33123312")) {
                            // For example, "33123312AB" becomes "3312AB".
                            webSendCmd!!.blueStr = webSendCmd!!.blueStr.replaceFirst("33123312", "3312")
                        }
                        webSendCmd!!.status=1
                        val jsFunction = "javascript:blueSendDataCallback( '${GsonUtil.toJson(webSendCmd!!)}')"
                        Logger.d(jsFunction)
                        runOnUiThread {
                            binding.webview.getWebView().loadUrl(jsFunction)
                        }
                    }

                }
            }

        }

    }

    private fun toast(text: String) {
        runOnUiThread {
            Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Back presses are swallowed, so the page has to close the activity through getBackFn.
     */
    override fun onBackPressed() {
        Logger.d("back press")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Shutdown stops the write loop, drops pending commands, removes the read listener and
        // cancels resending.
        isCmdWrite=false
        synchronized(listCmd) { listCmd.clear() }
        BleHelper.get().setonReadListener(null)
        stopCountdown()
    }

}
