/*
 * Runs on its own thread, repeatedly re-broadcasting the BLE advertisement held in SmartBluetooth,
 * and also receives the callbacks for those broadcasts. After each cycle it sleeps 50 ms. Unless
 * SmartBluetooth.pause is set or the adapter is off, each cycle stops and restarts advertising
 * with the shared data while holding the SmartBluetooth class lock. Setting
 * SmartBluetooth.advertiseExit or interrupting the thread stops advertising and ends the loop. A
 * too-many-advertisers failure flags a system error and drops the advertiser, so run() waits 2 s
 * and rebuilds it before advertising again.
 */
package com.ixtania.syrobot.feature.smart.java

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.le.AdvertiseCallback
import android.bluetooth.le.AdvertiseData
import android.bluetooth.le.AdvertiseSettings
import android.bluetooth.le.BluetoothLeAdvertiser
import android.content.Context
import android.util.Log
import com.ixtania.syrobot.feature.smart.model.SmartBluetooth

class BluetoothAdvertiseThread(private val context: Context) : AdvertiseCallback(), Runnable {

    companion object {

        private const val TAG = "BluetoothAdvertiseThrea"
        /**
         * Shared by all instances; holds the time in ms of the latest start success or failure
         * callback.
         */
        private var lasttime = 0L
    }

    private var myAdvertiser: BluetoothLeAdvertiser? = null //获取BLE广播发射器
    private val myAdvertiseSettings: AdvertiseSettings // 配置广播参数
    private var adapter: BluetoothAdapter? = null // 获取蓝牙适配器
    /**
     * Set only by onStartFailure for too-many-advertisers; while true, run() only sleeps and
     * re-initialises.
     */
    private var isSystemError = false// 系统错误标志
    var builder = AdvertiseData.Builder() //创建广播数据Builder


    init {

        // 构建广播设置
        myAdvertiseSettings = AdvertiseSettings.Builder()
            .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
            .setConnectable(true) // 设置为可连接
            .setTimeout(0) // 不限制广播时长
            .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH)
            .build()

        // Resolving the advertiser here lets run() start advertising on its first cycle.
        initAdvertiser()

    }

    /**
     * Clears the error flag and looks up the advertiser. If there is no adapter, myAdvertiser
     * keeps its previous value, so run() retries every 500 ms while it is null. Enabling a
     * disabled adapter does not finish at once, so the advertiser may still come back null until
     * Bluetooth is on.
     */
    private fun initAdvertiser() {

        isSystemError = false

        val bluetoothManager =
            context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager

        adapter = bluetoothManager.getAdapter()
        if (adapter != null) {
            if (!adapter!!.isEnabled) {
                adapter!!.enable()
            }

            myAdvertiser = adapter!!.bluetoothLeAdvertiser
            Log.d(TAG, "initAdvertiser: $myAdvertiser")
        }
    }


    override fun run() {

        // Thread.interrupted() clears the flag, and an interrupt during a sleep is handled by the
        // InterruptedException branch instead.
        while (!Thread.interrupted()) {

            // Checked at the start of every cycle, so exit happens within about one sleep period
            // after the flag is set.
            if (SmartBluetooth.advertiseExit) {
                if (adapter != null && adapter!!.isEnabled) {
                    myAdvertiser?.stopAdvertising(this)
                }
                break
            }

            try {

                // 如果处于系统错误状态，暂停广播
                if (isSystemError) {
                    Log.d(TAG, "系统错误状态，暂停广播")
                    Thread.sleep(2000)
                    initAdvertiser()
                    continue
                }

                // 检查广播器是否可用
                if (myAdvertiser == null) {
                    initAdvertiser()
                    Thread.sleep(500)
                    continue
                }

                // 开始广播
                if (!SmartBluetooth.pause && adapter != null && adapter!!.isEnabled) {
                    // Holds the SmartBluetooth class lock while reading and advertising the data,
                    // ordering this cycle with any other code synchronising on that class.
                    synchronized(SmartBluetooth::class.java) {

                        try {

                            // Null data skips the cycle and leaves the current broadcast
                            // untouched.
                            SmartBluetooth.smartAdvertiseData?.apply {

                                // 重新开始广播
                                myAdvertiser?.stopAdvertising(this@BluetoothAdvertiseThread)

                                myAdvertiser?.startAdvertising(
                                    myAdvertiseSettings,
                                    this.advertiseData,
                                    this@BluetoothAdvertiseThread
                                )

                            }

                        } catch (e: Exception) {
                            Log.e(TAG, "广播周期错误: ${e.message}")
                        }

                    }
                }

                // Sets the restart period, giving roughly 20 stop/start cycles a second while data
                // is present.
                Thread.sleep(50)

            } catch (e: InterruptedException) {
                // releaseAdvertise interrupts after setting advertiseExit, so advertising stops
                // here too.
                if (adapter != null && adapter!!.isEnabled) {
                    myAdvertiser?.stopAdvertising(this)
                }
                break
            } catch (e: Exception) {
                // Other errors are logged, and the loop continues after a 1 s pause.
                Log.e(TAG, "蓝牙广播线程错误: ${e.message}")
                Thread.sleep(1000)
            }
        }
    }

    // 广播开始成功回调
    override fun onStartSuccess(settingsInEffect: AdvertiseSettings) {
        super.onStartSuccess(settingsInEffect)
        lasttime = System.currentTimeMillis()
    }

    // 广播开始失败回调
    override fun onStartFailure(errorCode: Int) {
        super.onStartFailure(errorCode)

        var ctime = System.currentTimeMillis()
        Log.e(TAG, "蓝牙广播回调失败 ${getErrorMessage(errorCode)} time=${ctime}")
        lasttime = ctime

        // 无论错误如何，都确保蓝牙广播器被停止
        try {
            if (adapter != null && adapter!!.isEnabled) {
                myAdvertiser?.stopAdvertising(this)
            }
        } catch (ex: Exception) {
            Log.e(TAG, "停止广播器错误: ${ex.message}")
        }

        if (errorCode != 0 && adapter!!.isEnabled) {
            myAdvertiser!!.stopAdvertising(this)
        }

        // 处理广播者过多错误（errorCode =2）
        if (errorCode == ADVERTISE_FAILED_TOO_MANY_ADVERTISERS) {

            isSystemError = true

            // Drops the advertiser; run() rebuilds it after its error pause, so this callback
            // does not block.
            SmartBluetooth.onSystemError()

            // 重新初始化广播器
            try {
                // Together with isSystemError, this makes run() wait 2 s and call initAdvertiser
                // before any new start.
                myAdvertiser = null
            } catch (e: Exception) {
                Log.e(TAG, "重新初始化蓝牙失败: ${e.message}")
            }
        }
    }


    // 获取错误信息
    private fun getErrorMessage(errorCode: Int): String {
        // Maps the AdvertiseCallback failure constants to log text, and any other code gets a
        // generic message.
        when (errorCode) {
            0 -> return "广播成功"
            ADVERTISE_FAILED_DATA_TOO_LARGE -> return "广播数据包太大 ADVERTISE_FAILED_DATA_TOO_LARGE"
            ADVERTISE_FAILED_TOO_MANY_ADVERTISERS -> return "广播太多的广播者 ADVERTISE_FAILED_TOO_MANY_ADVERTISERS"
            ADVERTISE_FAILED_ALREADY_STARTED -> return "广播已启动了 ADVERTISE_FAILED_ALREADY_STARTED"
            ADVERTISE_FAILED_INTERNAL_ERROR -> return "广播内部错误 ADVERTISE_FAILED_INTERNAL_ERROR"
            ADVERTISE_FAILED_FEATURE_UNSUPPORTED -> return "广播不支持 ADVERTISE_FAILED_FEATURE_UNSUPPORTED"
            else -> return "未知错误"
        }
    }

}
