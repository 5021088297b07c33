/*
 * Hosts a web page that drives a Bluetooth LE device. Page calls on the "app" JavaScript bridge
 * add hex commands to listCmd, and a background thread writes them one at a time. Device
 * notifications and write acknowledgements go back to the page as javascript: URLs, wrapped in the
 * shared webSendCmd. onCreate starts the writer thread, onResume enables notifications, registers
 * the connection listener and reports the link state, and onDestroy stops the loop and the
 * heartbeat timer.
 */
package com.ixtania.syrobot.ui.programme

import android.bluetooth.BluetoothGattCharacteristic
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.widget.Toast

import cn.com.heaton.blelibrary.ble.callback.BleNotifyCallback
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
import com.ixtania.syrobot.ble.search.Ble0xDevListStateActivity
import com.ixtania.syrobot.mvp.BaseWebActivity
import com.ixtania.syrobot.widget.CustomWebView

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.UUID
import java.util.concurrent.TimeUnit

import kotlin.concurrent.thread

import org.json.JSONException
import org.json.JSONObject

class ProgrammeBle0xActivity : BaseWebActivity() {

    /**
     * Sent to the page by getUserInfo only when it is not empty.
     */
    private val token: String by Preference.string("token")
    /**
     * Defaults to 1 and is sent to the page as the string "type".
     */
    private var mSuitType: Int by Preference.int("suitType", 1)//类型

    /**
     * Handle of the one-second heartbeat timer, disposed of and cleared in onDestroy.
     */
    private var heartSubscribe: Disposable? = null
    private var tempCmd: ByteArray? = null
    /**
     * Consecutive failed writes counted by the writer thread; reaching 5 drops the whole queue.
     */
    private var writeFail = 0

    /**
     * Replaced by every blueSend parse. The notify and write callbacks overwrite its blueStr and
     * status and serialize it back, so each reply carries the other fields of the latest page
     * command.
     */
    private var webSendCmd = WebSendCmd("F9", 1)
    private var productId = ""
    /**
     * Loop flag of the writer thread, cleared in onDestroy so the thread ends after its current
     * sleep.
     */
    private var isCmdWrite = true
    /**
     * FIFO of frames to write. Every access holds its lock, because the JS bridge thread and the
     * heartbeat add to it while the writer thread takes from it.
     */
    private val listCmd: ArrayList<ByteArray> = ArrayList()

    /**
     * Receives notifications from the characteristic enabled in onResume.
     */
    private val notifyCallback: BleNotifyCallback<BleRssiDevice?> = object : BleNotifyCallback<BleRssiDevice?>() {
        override fun onChanged(device: BleRssiDevice?, characteristic: BluetoothGattCharacteristic?) {
            if (characteristic == null) return
            // WebView calls must run on the UI thread, so the frame is handled there.
            runOnUiThread {
                val value = characteristic.value
                // Frames shorter than 2 bytes are dropped because the heartbeat branch reads byte
                // 1.
                if (value.size < 2) return@runOnUiThread

                webSendCmd!!.blueStr = (HexUtil.bytesToHexString(value))
                webSendCmd!!.setStatus(1)

                // The JSON is placed inside a single-quoted JavaScript string for the page
                // function.
                val str = "javascript:blueSendDataCallbackBLE( '" + GsonUtil.toJson(webSendCmd) + "')"
                // Heartbeat replies are only logged and never reach the page; all other frames are
                // forwarded. For example, F9 01 02 logs protocol version 1 and machine type 2.
                if (value[0] == 0xF9.toByte()) {
                    Log.d(TAG, "心跳包返回：协议版本：" + ByteUtil.byte2Int(value[1]) + "机器类型：" + (if (value.size > 2) ByteUtil.byte2Int(value[2]) else ""))
                } else {
                    binding.webview.webView.loadUrl(str)
                }
                Logger.d("===BleReadCallback===" + HexUtil.bytesToHexString(value))
            }
        }
    }

    private var writeCallback: BleWriteCallback<BleRssiDevice?> = object : BleWriteCallback<BleRssiDevice?>() {
        override fun onWriteSuccess(device: BleRssiDevice?, characteristic: BluetoothGattCharacteristic?) {
            webSendCmd!!.status = (1)
            if (characteristic == null) return
            runOnUiThread {
                val value = characteristic.value
                // Only frames with one of these first bytes are echoed to the page after a
                // successful write; a frame starting with 0xA0 would only be logged.
                if (value[0] == 0xF9.toByte() || value[0] == 0x90.toByte() ||
                        value[0] == 0xE0.toByte() || value[0] == 0xE1.toByte() ||
                        value[0] == 0xE2.toByte() || value[0] == 0xE3.toByte() ||
                        value[0] == 0xF4.toByte()) {
                    webSendCmd!!.setBlueStr(HexUtil.bytesToHexString(value))
                    val str = "javascript:blueSendDataCallbackBLE( '" + GsonUtil.toJson(webSendCmd) + "')"
                    binding.webview.webView.loadUrl(str)
                }
                Logger.d("onWriteSuccess=>" + HexUtil.bytesToHexString(value))
            }
        }

        // Failures are only logged here; retries depend on the return value of write() in the
        // writer thread.
        override fun onWriteFailed(device: BleRssiDevice?, failedCode: Int) {
            super.onWriteFailed(device, failedCode)
            Logger.d("onWriteFailed=>" + webSendCmd!!.toString())
        }

    }

    /**
     * Every status change except a cancel sends blueCallback(1) to the page when the current
     * device is online, and blueCallback(0) otherwise.
     */
    private val connectCallback = object : BleHelper.OnConnectStatusChangeListener {

        override fun onConnectionChanged(device: BleRssiDevice) {
            Logger.e("onConnectionChanged: " + device.connectionState)
            val str = if (!BleHelper.get().isCurrentDeviceOnline) {
                "javascript:blueCallback(" + 0 + ")"
            } else {
                "javascript:blueCallback(" + 1 + ")"
            }
            Logger.d(str)
            binding.webview.webView.loadUrl(str)
        }

        override fun onConnectException(device: BleRssiDevice?, errorCode: Int) {
            // toast() posts to the UI thread, so these callbacks can call it from any thread.
            toast(getString(R.string.cmos_connect_error))
            val str = if (!BleHelper.get().isCurrentDeviceOnline) {
                "javascript:blueCallback(" + 0 + ")"
            } else {
                "javascript:blueCallback(" + 1 + ")"
            }
            Logger.d(str)
            binding.webview.webView.loadUrl(str)
        }

        override fun onConnectTimeOut(device: BleRssiDevice?) {
            Logger.e("onConnectTimeOut: " + device!!.bleAddress)
            toast(getString(R.string.cmos_connect_timeout))
            val str = if (!BleHelper.get().isCurrentDeviceOnline) {
                "javascript:blueCallback(" + 0 + ")"
            } else {
                "javascript:blueCallback(" + 1 + ")"
            }
            Logger.d(str)
            binding.webview.webView.loadUrl(str)
        }

        // A cancel is only logged; the page is not told.
        override fun onConnectCancel(device: BleRssiDevice?) {
            Logger.e("onConnectCancel: " + device!!.bleName)
        }

        override fun onReady(device: BleRssiDevice) {
            toast(getString(R.string.blu_connect_succeed))
            val str = if (!BleHelper.get().isCurrentDeviceOnline) {
                "javascript:blueCallback(" + 0 + ")"
            } else {
                "javascript:blueCallback(" + 1 + ")"
            }
            Logger.d(str)
            binding.webview.webView.loadUrl(str)
        }
    }

    /**
     * The writer loop polls every 50 ms. It removes the head only after a write is accepted, so a
     * failed frame is retried first. Each failure adds 60 ms, so five failures take about 0.55 s
     * before the queue is dropped.
     */
    private fun initCmdThread() {
        thread {
            while (isCmdWrite) {
                Thread.sleep(50L)
                // The head is read under the lock but written outside it, so producers are not
                // blocked during the BLE call.
                val sendData: ByteArray = synchronized(listCmd) { if (listCmd.isEmpty()) null else listCmd[0] } ?: continue
                if (write(sendData)) {
                    tempCmd = sendData
                    // The head is removed only if it is still the same array, so a clear made
                    // during the write does not remove a newer frame.
                    synchronized(listCmd) { if (listCmd.isNotEmpty() && listCmd[0] === sendData) listCmd.removeAt(0) }
                    writeFail = 0
                } else {
                    Thread.sleep(60L)
                    // writeFail is reset by a successful write or when the queue is dropped.
                    writeFail++
                    if (writeFail >= 5) {
                        Logger.e("scratch  连续5次写入失败")
                        synchronized(listCmd) { listCmd.clear() }
                        writeFail = 0
                    }
                }
            }
        }
        // Runs at once on the caller's thread, because thread{} starts the loop and returns.
        Logger.d("执行主线程代码")
    }

    /**
     * 心跳包 1s
     */
    fun startHeartSubscribe() {
        // Fires at 0 ms and then every 1000 ms; each tick adds one F9 heartbeat frame behind any
        // queued page commands.
        val observable = Observable.interval(0, 1000, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        heartSubscribe = observable.subscribe {
            addCmd(HexUtil.stringToByteArray("F9"))
        }
    }

    /**
     * Producers call this from both the JS bridge thread and the main thread, so the append holds
     * the queue lock.
     */
    fun addCmd(data: ByteArray) {
        synchronized(listCmd) { listCmd.add(data) }
    }

    /**
     * Returns whether BleHelper accepted the write on this service and characteristic pair; the
     * outcome arrives later through writeCallback.
     */
    fun write(data: ByteArray): Boolean {
        if (BleHelper.get().writeByUUID(
                UUID.fromString("0000ffe5-0000-1000-8000-00805f9b34fb"),
                UUID.fromString("0000ffe9-0000-1000-8000-00805f9b34fb"), data, writeCallback)) {
            return true
        }
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The keep-screen-on flag is set before super.onCreate.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        super.onCreate(savedInstanceState)
        binding.titleBar.visibility = View.GONE

        val b = intent.extras
        // Empty when the extra is missing, and getUserInfo then leaves it out.
        productId = b?.getString("productId","") ?: ""

        // Exposes JsInterface to the page as window.app.
        binding.webview.webView.addJavascriptInterface(JsInterface(), "app")
        binding.webview.webView.settings.domStorageEnabled = true
        binding.webview.setTitleCallBack(object : CustomWebView.ReceivedTitleCallBack {
            override fun receivedTitle(title: String) {
            }

            override fun loadFailed() {
            }

            // Reports the link state once the page has loaded, so the page does not have to wait
            // for a connection event.
            override fun loadSucceed() {
                val str = if (!BleHelper.get().isCurrentDeviceOnline) {
                    "javascript:blueCallback(" + 0 + ")"
                } else {
                    "javascript:blueCallback(" + 1 + ")"
                }
                Logger.d(str)
                binding.webview.webView.loadUrl(str)
            }
        })

        // One writer thread is started for each creation of the activity.
        initCmdThread()

        // When no device is online, the device list opens on top of this activity.
        if (!BleHelper.get().isCurrentDeviceOnline) {
            startActivity(Intent(this, Ble0xDevListStateActivity::class.java))
        }
    }

    override fun onResume() {
        super.onResume()
        // Reports the state again on each resume, because a connection may have been made while
        // the device list was in front.
        val str = if (!BleHelper.get().isCurrentDeviceOnline) {
            "javascript:blueCallback(" + 0 + ")"
        } else {
            "javascript:blueCallback(" + 1 + ")"
        }
        Logger.d(str)
        binding.webview.webView.loadUrl(str)
        if (BleHelper.get().isCurrentDeviceOnline) {
            // Notifications are enabled only if a device is online at resume time.
            BleHelper.get().enableNotifyByUuid(UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"),
                UUID.fromString("0000ffe4-0000-1000-8000-00805f9b34fb"),
                notifyCallback)
        }
        BleHelper.get().setConnectStatusChangeLis(connectCallback)
    }

    private fun toast(s: String) {
        runOnUiThread { Toast.makeText(this@ProgrammeBle0xActivity, s, Toast.LENGTH_SHORT).show() }
    }

    /**
     * The back key only logs, so the page closes the activity through getBackFn.
     */
    override fun onBackPressed() {
        Logger.d("back press")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stopping the loop and clearing the queue together keep queued frames from being written
        // after destruction.
        isCmdWrite = false
        synchronized(listCmd) { listCmd.clear() }
        BleHelper.get().setonReadListener(null)
        if (heartSubscribe != null) {
            heartSubscribe!!.dispose()
        }
        heartSubscribe = null
    }

    /**
     * WebView calls these methods on its own background thread, not the UI thread.
     */
    inner class JsInterface {
        /**
         * Builds the init JSON for the page. With no token or productId it returns
         * {"deviceType":"0","type":"1"} when the stored type is the default.
         */
        @Throws(JSONException::class)
        @JavascriptInterface
        fun getUserInfo(params: String): String {
            // 返回 json 字符串，用于初始化
            val jsonObj = JSONObject()

            //token
            if (token.isNotEmpty()) {
                jsonObj.put("token", token)
            }
            if (productId.isNotEmpty()) {
                jsonObj.put("productId", productId)
            }

            jsonObj.put("deviceType", "0")// 设备类型

            jsonObj.put("type", mSuitType.toString())

            return jsonObj.toString()
        }

        /**
         * Parses the page JSON into a new webSendCmd, then queues its hex blueStr converted to
         * bytes by HexUtil.
         */
        @JavascriptInterface
        fun blueSend(str: String) {
            Logger.d("blueSend==>$str")
            val type = object : TypeToken<WebSendCmd>() {}.type
            webSendCmd = GsonUtil.gson.fromJson<WebSendCmd>(str, type)
            val blueStr = webSendCmd.blueStr
            Logger.d("blueSend==json=>$blueStr")
            addCmd(HexUtil.stringToByteArray(blueStr))
        }

        @JavascriptInterface
        fun reviewPort(params: String) {
        }

        /**
         * The page's way out, since the back key is ignored.
         */
        @JavascriptInterface
        fun getBackFn(params: String) {
            finish()
        }

        @JavascriptInterface
        fun help(params: String) {// 跳转到流程详情
            startActivity(Intent(this@ProgrammeBle0xActivity, ProgramDetailsActivity::class.java))
        }

        @JavascriptInterface
        fun ShowBlueListFn(params: String) {
            // After a device is chosen and the list closes, onResume reports the new link state.
            startActivity(Intent(this@ProgrammeBle0xActivity, Ble0xDevListStateActivity::class.java))
        }
    }

    companion object {
        /**
         * Used only by the heartbeat reply log in notifyCallback.
         */
        private const val TAG = "ProgrammeBle01Activity"
    }

}
