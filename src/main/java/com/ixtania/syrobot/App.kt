/*
 * Sets up process-wide state when the application starts. The companion holds the asset page
 * addresses that MainActivity passes to its programming screens, along with the user info and the
 * language captured at launch. onCreate records the system language first. It then initialises
 * LitePal, crash reporting and logging, registers the activity lifecycle listener and configures
 * the BLE library through initBle. On devices below Android N it ends by applying the captured
 * language through LanguageUtil.
 */
package com.ixtania.syrobot

import android.os.Build

import cn.com.heaton.blelibrary.ble.Ble
import cn.com.heaton.blelibrary.ble.model.BleFactory

import com.ixtania.syrobot.base.ActivityLifecycle
import com.ixtania.syrobot.base.BaseApp
import com.ixtania.syrobot.bean.BleRssiDevice
import com.ixtania.syrobot.bean.UserInfo
import com.ixtania.syrobot.ble.MyBleWrapperCallback
import com.ixtania.syrobot.util.common.LanguageUtil
import com.ixtania.syrobot.util.common.LoggingUtil
import com.tencent.bugly.crashreport.CrashReport

import java.util.UUID

import org.litepal.LitePal

class App : BaseApp() {
    companion object {
        /**
         * These addresses are mutable vars in the companion, so assigning one changes the page
         * that every later programming screen opens. MainActivity picks one of them per suit type.
         */
        var PROGRAMME_URL = "file:///android_asset/scratch/index_middle.html"
        var PROGRAMME_URL_JV = "file:///android_asset/scratch/index_jv.html"
        var PROGRAMME_URL_BOX = "file:///android_asset/scratch/index_box.html"
        var PROGRAMME_URL_DRAW = "file:///android_asset/draw/index.html"
        var PROGRAMME_URL_BLE01 = "file:///android_asset/ble01/index.html"
        var PROGRAMME_URL_BLE02 = "file:///android_asset/ble02/index.html"
        var PROGRAMME_URL_SMART = "file:///android_asset/smart/index.html"
        /**
         * Lives in the companion for the whole process and stays null until some code assigns it.
         */
        var userInfo: UserInfo? = null
        var defLanguage = ""
    }

    /** App-wide switches; SmartActivity reads get_use_new_pose(). */
    val app_cfg = AppCfg()

    class AppCfg {
        /**
         * True: Poseidon takes its pose from BlePoseidonPoseManager; false: from the phone's own
         * sensors (SmartActivity's mRapWrapper branch). No BLE pose protocol exists in the tree
         * (the managers are stand-ins), so this plainest form answers false.
         */
        fun get_use_new_pose() = false
    }

    override fun onCreate() {
        super.onCreate()
        // Captured before the other setup steps because the pre-N branch at the end of this method
        // reads this same field.
        defLanguage = sysLang
        LitePal.initialize(this)
        /*崩溃日志*/
        CrashReport.initCrashReport(
            applicationContext,
            "YOUR_BUGLY_APP_ID",
            true
        )

        // 初始化日志工具
        LoggingUtil.init(this@App)
        // 注册App全局Actiivity生命周期监听
        registerActivityLifecycleCallbacks(ActivityLifecycle())

        /*蓝牙*/
        initBle()

        //小于24版本手动调整语言
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // Only below API 24 is changeAppLanguage called here, using the language stored at the
            // start of onCreate. On newer versions this call is skipped.
            LanguageUtil.changeAppLanguage(instance, App.defLanguage)
        }
    }

    /**
     * Builds the library options in one chain that ends with create(instance), so every setting
     * must come before that call. A connection failure is retried 3 times, the timeout is 10 *
     * 1000 = 10000 ms, auto connect is off, and a negative scan period is passed unchanged.
     * Library events are routed to the MyBleWrapperCallback singleton.
     */
    private fun initBle() {
        Ble.options()
            .setLogBleEnable(false) //设置是否输出打印蓝牙日志
            .setThrowBleException(true) //设置是否抛出蓝牙异常
            .setLogTAG("AndroidBLE") //设置全局蓝牙操作日志TAG
            .setUuidService(UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb")) //设置主服务的uuid
            .setUuidWriteCha(UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb")) //设置可写特征的uuid
            .setUuidNotifyCha(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")) //设置可通知特征的uuid
            .setUuidReadCha(UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb")) //设置可读特征的uuid
            .setUuidOtaWriteCha(UUID.fromString("0000fff3-0000-1000-8000-00805f9b34fb")) //设置可单独写的特征的uuid
            .setFactory(object : BleFactory<BleRssiDevice>() {
                // The library calls this factory with each device's address and name. That is why
                // the devices it hands out, including those reaching MainActivity's listener, are
                // BleRssiDevice objects.
                override fun create(address: String, name: String):BleRssiDevice  {
                    return BleRssiDevice(address, name)
                }
            })
            .setConnectFailedRetryCount(3) //连接异常时（如蓝牙协议栈错误）,重新连接次数
            .setConnectTimeout((10 * 1000).toLong()) //设置连接超时时长
            .setScanPeriod((-1).toLong()) //设置扫描时长
            .setAutoConnect(false) //设置是否自动连接
            .setBleWrapperCallback(MyBleWrapperCallback.get())
            .create(instance)
    }

}
