/*
 * Hosts a web page for programming a Bluetooth LE device and passes data both ways between the
 * page's JavaScript and the device. The page calls JsInterface methods. blueSend parses a JSON
 * command and turns its hex text into bytes. Those bytes go onto listCmd, and a background thread
 * started in onCreate drains that queue every 50 ms by writing to characteristic ffe9.
 * Notifications from ffe4, and echoes of some written commands, are packed into the shared
 * webSendCmd and handed to the page's blueSendDataCallbackBLE. Link-state changes reach the page
 * through blueCallback, with 1 for online and 0 for offline.
 */
package com.ixtania.syrobot.feature.program

import android.bluetooth.BluetoothGattCharacteristic
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.widget.Toast
import cn.com.heaton.blelibrary.ble.callback.BleNotifyCallback
import cn.com.heaton.blelibrary.ble.callback.BleWriteCallback
import com.google.gson.reflect.TypeToken
import com.orhanobut.logger.Logger
import com.ixtania.syrobot.R
import com.ixtania.syrobot.base.BaseWebActivity
import com.ixtania.syrobot.bean.BleRssiDevice
import com.ixtania.syrobot.ble.BleHelper
import com.ixtania.syrobot.ext.toFFInt
import com.ixtania.syrobot.ext.toHexByteArray
import com.ixtania.syrobot.ext.toHexString
import com.ixtania.syrobot.feature.search.Ble0xDevListStateActivity
import com.ixtania.syrobot.util.common.Preference
import com.ixtania.syrobot.util.gson.GsonUtil
import com.ixtania.syrobot.widget.CustomWebView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.Collections
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import org.jetbrains.anko.startActivity
import org.json.JSONException
import org.json.JSONObject

// 0x程式代码页面
class ProgrammeBle0xActivity : BaseWebActivity() {

    /**
     * Interval started by startHeartSubscribe; it is disposed and nulled in onDestroy.
     */
    private var heartSubscribe: Disposable? = null
    private var tempCmd: ByteArray? = null
    /**
     * Counts consecutive failed writes of the queue head; it resets on a success or after the
     * fifth failure.
     */
    private var writeFail = 0
    /**
     * Shared by blueSend, which replaces it, and by the notify and write callbacks, which
     * overwrite blueStr and status before serializing it back to the page, so each reply carries
     * the other fields of the latest page command.
     */
    private var webSendCmd = WebSendCmd("F9", 1)
    private var productId = ""
    private val token: String by Preference.string("token")
    /**
     * Persisted suit type, defaulting to 1; getUserInfo sends it to the page as "type".
     */
    private var mSuitType: Int by Preference.int("suitType", 1)
    private var isCmdWrite = true

    /**
     * The synchronized list uses itself as the lock, so addCmd calls from the JS bridge or the
     * heartbeat block while the queue thread holds the lock in initCmdThread.
     */
    private val listCmd: MutableList<ByteArray> = Collections.synchronizedList(ArrayList())

    override fun onCreate(savedInstanceState: Bundle?) {
        // Keeps the screen on for as long as this page is showing.
        window.addFlags((WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON))
        super.onCreate(savedInstanceState)
        binding.titleBar.visibility=View.GONE
        productId = intent.extras?.getString("productId", "").toString()
        // Exposes JsInterface to the page as the global object "app".
        binding.webview.webView.addJavascriptInterface(JsInterface(), "app")
        binding.webview.webView.settings.domStorageEnabled = true
        binding.webview.setTitleCallBack(object : CustomWebView.ReceivedTitleCallBack {
            override fun receivedTitle(title: String?) {

            }

            override fun loadFailed() {

            }

            // Once the page has loaded, tells it the current link state: blueCallback(1) when the
            // device is online, blueCallback(0) otherwise.
            override fun loadSucceed() {
                var jsUrl =
                    "javascript:blueCallback(${if (!BleHelper.get().isCurrentDeviceOnline()) "0)" else "1)"}"
                Logger.d(jsUrl)
                binding.webview.webView.loadUrl(jsUrl)
            }

        })
        initCmdThread()
        // With no device online, opens the device list on top of this page; onResume reports the
        // state again when the user comes back.
        if (!BleHelper.get().isCurrentDeviceOnline()) {
            //没获取到
            startActivity<Ble0xDevListStateActivity>()
        }

    }

    companion object {
        private const val TAG = "ProgrammeBle01Activity"
    }

    /**
     * Re-reports link state on every return, enables notifications on ffe4 under service ffe0 only
     * while online, and registers the connection listener that onPause removes, so the page only
     * gets connection events while it is visible.
     */
    override fun onResume() {
        super.onResume()
        var jsUrl =
            "javascript:blueCallback(${if (!BleHelper.get().isCurrentDeviceOnline()) "0)" else "1)"}"
        Logger.d(jsUrl)
        binding.webview.webView.loadUrl(jsUrl)
        if (BleHelper.get().isCurrentDeviceOnline()) {
            BleHelper.get().enableNotifyByUuid(
                UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"),
                UUID.fromString("0000ffe4-0000-1000-8000-00805f9b34fb"),
                notifyCallback
            )
        }


        BleHelper.get().setConnectStatusChangeLis(connectCallback)

    }

    override fun onPause() {
        super.onPause()
        BleHelper.get().setConnectStatusChangeLis(null)
    }

    /**
     * Every 50 ms, locks the queue and tries to write its head. A failed write leaves the command
     * in place for retry after a further 60 ms. Five failures in a row drop the whole queue, which
     * takes roughly 5 × (50 + 60) = 550 ms. The lock is held through the write and the sleep.
     */
    private fun initCmdThread() {
        thread {
            while (isCmdWrite) {
                Thread.sleep(50)
                synchronized(listCmd) {
                    if (listCmd.size > 0) {
                        if (write(listCmd[0])) {
                            // The head is removed only once the write is accepted, which keeps
                            // commands in order.
                            tempCmd = listCmd[0]
                            listCmd.removeAt(0)
                            writeFail = 0
                        } else {
                            Thread.sleep(60)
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
        // Runs at once on the calling thread; it does not wait for the loop.
        Logger.d("执行主线程代码")
    }


    //开始心跳
    fun startHeartSubscribe() {
        val observable =
            Observable.interval(0, 1000, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        heartSubscribe = observable.subscribe {
            addCmd("F9".toHexByteArray())
        }
    }


    /**
     * Appends to the tail; the queue thread sends commands in the order they were added.
     */
    fun addCmd(data: ByteArray) {
        listCmd.add(data);
    }


    inner class JsInterface {

        @JavascriptInterface
        fun getBackFn(params: String) {
            finish()
        }

        @JavascriptInterface
        fun help(params: String) {
            startActivity<ProgramDetailsActivity>()
        }

        @JavascriptInterface
        fun ShowBlueListFn(params: String) {
            startActivity<Ble0xDevListStateActivity>()
        }

        @JavascriptInterface
        fun reviewPort(params: String) {
        }

        @JavascriptInterface
        @Throws(JSONException::class)
        fun getUserInfo(params: String): String {
            val jsonObject = JSONObject()
            if (token.isNotEmpty()) {
                jsonObject.put("token", token)
            }
            if (productId.isNotEmpty()) {
                jsonObject.put("productId", productId)
            }
            jsonObject.put("deviceType", "0")
            jsonObject.put("type", mSuitType.toString())
            return jsonObject.toString()
        }

        @JavascriptInterface
        fun blueSend(str: String) {
            Logger.d("blueSend==>${str}")
            webSendCmd = GsonUtil.gson.fromJson(str, object : TypeToken<WebSendCmd>() {}.type)
            val json = webSendCmd.blueStr
            Logger.d("blueSend==json=>${json}")
            addCmd(json.toHexByteArray())
        }
    }

    /**
     * Returns whether BleHelper accepted the write to service ffe5, characteristic ffe9. The queue
     * thread retries on false, and the final outcome arrives later in writeCallback.
     */
    fun write(data: ByteArray): Boolean {
        return BleHelper.get().writeByUUID(
            UUID.fromString("0000ffe5-0000-1000-8000-00805f9b34fb"),
            UUID.fromString("0000ffe9-0000-1000-8000-00805f9b34fb"),
            data,
            writeCallback
        )
    }

    //返回数据回调
    private val notifyCallback: BleNotifyCallback<BleRssiDevice> =
        object : BleNotifyCallback<BleRssiDevice>() {
            // Ignores values shorter than 2 bytes. A value starting with 0xF9 is a heartbeat
            // reply: byte 1 is logged as the protocol version and byte 2, if present, as the
            // machine type. Any other value goes to the page as JSON with status 1, placed inside
            // single quotes in the javascript: URL.
            override fun onChanged(device: BleRssiDevice?, characteristic: BluetoothGattCharacteristic?) {
                characteristic?.let {
                    runOnUiThread {
                        val value = characteristic.value
                        if (value.size < 2) return@runOnUiThread
                        // Set even for heartbeat replies, so the next echo or reply starts from
                        // this value.
                        webSendCmd.blueStr = value.toHexString()
                        webSendCmd.status = 1
                        var jsonStr = GsonUtil.toJson(webSendCmd)
                        val jsUrl: String = "javascript:blueSendDataCallbackBLE( '${jsonStr}')"
                        if (value[0] == 0xF9.toByte()) {

                            Log.d(TAG, "心跳包返回：协议版本：${value[1].toFFInt()}机器类型：${if (value.size > 2) value[2].toFFInt() else ""}")
                        } else {
                            binding.webview.webView.loadUrl(jsUrl)
                        }

                        Logger.d("===BleReadCallback===" + value.toHexString())
                    }
                }

            }

        }

    private val connectCallback: BleHelper.OnConnectStatusChangeListener =
        object : BleHelper.OnConnectStatusChangeListener {
            // Each connection event sends the page the current online state, not the state carried
            // by the event.
            override fun onConnectionChanged(device: BleRssiDevice) {
                Logger.e("onConnectionChanged: ${device.connectionState}")
                var jsUrl =
                    "javascript:blueCallback(${if (!BleHelper.get().isCurrentDeviceOnline()) "0)" else "1)"}"
                Logger.d(jsUrl)
                binding.webview.webView.loadUrl(jsUrl)
            }

            override fun onConnectException(device: BleRssiDevice?, errorCode: Int) {
                toast(getString(R.string.cmos_connect_error))
                var jsUrl =
                    "javascript:blueCallback(${if (!BleHelper.get().isCurrentDeviceOnline()) "0)" else "1)"}"
                Logger.d(jsUrl)
                binding.webview.webView.loadUrl(jsUrl)
            }

            override fun onConnectTimeOut(device: BleRssiDevice?) {
                Logger.e("onConnectTimeOut: ${device!!.bleAddress}")
                toast(getString(R.string.cmos_connect_timeout))
                var jsUrl =
                    "javascript:blueCallback(${if (!BleHelper.get().isCurrentDeviceOnline()) "0)" else "1)"}"
                Logger.d(jsUrl)
                binding.webview.webView.loadUrl(jsUrl)
            }

            override fun onConnectCancel(device: BleRssiDevice?) {
                Logger.e("onConnectCancel: ${device!!.bleName}")
            }

            override fun onReady(device: BleRssiDevice) {
                toast(getString(R.string.blu_connect_succeed))
                var jsUrl =
                    "javascript:blueCallback(${if (!BleHelper.get().isCurrentDeviceOnline()) "0)" else "1)"}"
                Logger.d(jsUrl)
                binding.webview.webView.loadUrl(jsUrl)
            }
        }

    //发送消息回调
    private var writeCallback: BleWriteCallback<BleRssiDevice> =
        object : BleWriteCallback<BleRssiDevice>() {
            // Echoes the written bytes back to the page only when the first byte is F9, 90, E0,
            // E1, E2, E3 or F4. Other commands reach the page only through device notifications.
            override fun onWriteSuccess(device: BleRssiDevice?, characteristic: BluetoothGattCharacteristic?) {
                webSendCmd.status = 1
                characteristic?.let {
                    runOnUiThread {
                        val value = characteristic.value
                        if (0xF9.toByte() == value[0] || 0x90.toByte() == value[0] || 0xE0.toByte() == value[0] || 0xE1.toByte() == value[0] ||
                            0xE2.toByte() == value[0] || 0xE3.toByte() == value[0] || 0xF4.toByte() == value[0]
                        ) {
                            webSendCmd.blueStr = value.toHexString()
                            val jsUrl: String =
                                "javascript:blueSendDataCallbackBLE( '${ GsonUtil.toJson(webSendCmd)}')"
                            binding.webview.webView.loadUrl(jsUrl)
                        }
                        Logger.d("onWriteSuccess=>" + value.toHexString())
                    }
                }
            }

            // Only logs the failure; retries depend on write's return value in the queue thread.
            override fun onWriteFailed(device: BleRssiDevice?, failedCode: Int) {
                super.onWriteFailed(device, failedCode)
                Logger.d(
                    "onWriteFailed=>"+webSendCmd.toString())
            }
        }

    /**
     * Posts to the UI thread, so any thread may call it.
     */
    private fun toast(text: String) {
        runOnUiThread {
            Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Does nothing, so the system back key never closes the page; the page closes it through
     * getBackFn.
     */
    override fun onBackPressed() {
        Logger.d("back press")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Lets the queue thread exit after its current sleep; commands still pending are dropped
        // by the next line.
        isCmdWrite = false
        listCmd.clear()
        BleHelper.get().setonReadListener(null)
        heartSubscribe?.dispose()
        heartSubscribe=null
    }
}
