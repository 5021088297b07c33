/*
 * Scans for nearby Bluetooth LE devices, filters them by advertised name against the stored suit
 * type, and lists them so the user can connect to one. Startup checks Bluetooth permissions first;
 * if they are granted it switches the adapter on and starts a scan, otherwise it shows a
 * permission page whose buttons either request them or close the screen. Scan results go through
 * mSearchResponse into showDevice, which fills mDevices (the list backing mAdapter), skips devices
 * BleHelper already holds as connected, and reads version bytes from the advertisement. A one-shot
 * timer switches to the empty page if nothing was found within a minute, and connection events
 * from BleHelper arrive through connectStatusChange. Every page change goes through
 * setViewVisibility, which picks one of five state pages shown in a single MultiStateContainer.
 */
package com.ixtania.syrobot.feature.search

import android.Manifest
import android.annotation.SuppressLint
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanCallback
import android.content.Context
import android.os.Build
import android.util.Log
import android.widget.Toast
import cn.com.heaton.blelibrary.ble.Ble
import cn.com.heaton.blelibrary.ble.BleLog
import cn.com.heaton.blelibrary.ble.callback.BleMtuCallback
import cn.com.heaton.blelibrary.ble.callback.BleScanCallback
import com.orhanobut.logger.Logger
import com.ixtania.syrobot.R
import com.ixtania.syrobot.base.BaseActivity
import com.ixtania.syrobot.bean.BleRssiDevice
import com.ixtania.syrobot.ble.BleHelper
import com.ixtania.syrobot.ble.DeviceAdapter
import com.ixtania.syrobot.data.SUIT_TYPE_BATTERY_BOX
import com.ixtania.syrobot.data.SUIT_TYPE_BATTERY_CLAAS
import com.ixtania.syrobot.data.SUIT_TYPE_BATTERY_JCBP
import com.ixtania.syrobot.data.SUIT_TYPE_DOUBLE_MOTOR
import com.ixtania.syrobot.data.SUIT_TYPE_DOUBLE_MOTOR_HW
import com.ixtania.syrobot.data.SUIT_TYPE_DOUBLE_MOTOR_TC
import com.ixtania.syrobot.data.SUIT_TYPE_DRAW_BOT
import com.ixtania.syrobot.data.SUIT_TYPE_LIGHT_HUB
import com.ixtania.syrobot.data.SUIT_TYPE_MIDDLE_RANK
import com.ixtania.syrobot.data.SUIT_TYPE_U8
import com.ixtania.syrobot.data.SUIT_TYPE_U9
import com.ixtania.syrobot.databinding.ActivityBleDeviceStateBinding
import com.ixtania.syrobot.ext.addTo
import com.ixtania.syrobot.ext.onClick
import com.ixtania.syrobot.ext.toHexString
import com.ixtania.syrobot.feature.search.state.BleConnectedState
import com.ixtania.syrobot.feature.search.state.BleNullDeviceState
import com.ixtania.syrobot.feature.search.state.BlePermissionState
import com.ixtania.syrobot.feature.search.state.BleSearchState
import com.ixtania.syrobot.feature.search.state.DeviceListState
import com.ixtania.syrobot.util.common.PermissionsUtil
import com.ixtania.syrobot.util.common.Preference
import com.ixtania.syrobot.widget.multistateview.MultiStateContainer
import com.ixtania.syrobot.widget.multistateview.MultiStatePage
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.disposables.CompositeDisposable
import java.util.Timer
import java.util.UUID
import kotlin.concurrent.timer

@SuppressLint("CheckResult")
class BleDevListStateActivity : BaseActivity<ActivityBleDeviceStateBinding>()  {

    companion object{
        private const val TAG = "BleDevListActivity"
    }

    /**
     * Bound in init to the content container; every page switch and the Bluetooth status callback
     * read it.
     */
    private lateinit var multiStateContainer:MultiStateContainer

    /**
     * The five page objects are created once per activity and reused, so the state check in
     * initBleStatus can compare by identity.
     */
    private val blePermissionState = BlePermissionState()
    private val deviceListState = DeviceListState()
    private val bleSearchState = BleSearchState()
    private val bleConnectedState = BleConnectedState()
    private val bleNullDeviceState = BleNullDeviceState()

    override fun getViewBinding(): ActivityBleDeviceStateBinding {
        return ActivityBleDeviceStateBinding.inflate(layoutInflater)
    }

    private fun isAndroid12(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
    }

    /**
     * Wires the page buttons, picks the first page from the permission check, and installs the
     * list click and BleHelper read listeners; fromOta is read here so the scan filter knows
     * whether to accept every known name prefix.
     */
    override fun init() {
        window.navigationBarColor =
            resources.getColor(R.color.splash_screen_bg)
        fromOta = intent.getBooleanExtra("fromOta", false)

        val viewContent = binding.viewContentContainer
        multiStateContainer = MultiStatePage.bindMultiState(viewContent)
        blePermissionState.setClickListener(object : BlePermissionState.OnClick{
            override fun onAllow() {
                permissionRequest()
            }
            override fun onRefuse() {
                finish()
            }
        })
        // Both the search page and the empty page get the current mSuitType when they are wired,
        // and their search button restarts the scan and shows the searching page.
        bleSearchState.setClickListener(mSuitType, object : BleSearchState.OnClick{
            override fun onSearch() {
                searchDevice(true)
                setViewVisibility(isListShow = false,
                    isPermissionShow = false,
                    isSearchShow = true,
                    isConnectSucceed = false,
                    isNullShow = false)
            }
        })

        deviceListState.init(mAdapter, mDevices)
            .setClickListener(object : DeviceListState.OnFunctionCallback{
                // Refresh empties the list before rescanning so devices that stopped advertising
                // disappear and reappear only if seen again.
                override fun onRefreshClick() {
                    mDevices.clear()
                    mAdapter.notifyDataSetChanged()
                    searchDevice(true)
                }
                override fun showConnectSuccess() {

                }
            })
        bleConnectedState.setClickListener(object : BleConnectedState.OnClick{
            override fun onSearch() {
                finish()
            }
        })
        bleNullDeviceState.setClickListener(mSuitType, object : BleNullDeviceState.OnClick{
            override fun onSearch() {
                searchDevice(true)
                setViewVisibility(isListShow = false,
                    isPermissionShow = false,
                    isSearchShow = true,
                    isConnectSucceed = false,
                    isNullShow = false)
            }
        })

        // Registered before the first scan so an adapter that comes on after enable() restarts the
        // search.
        initBleStatus()

        // Android 12 (API 31) and later use the runtime BLUETOOTH_SCAN/ADVERTISE/CONNECT
        // permissions; older releases rely on location plus the legacy Bluetooth permissions, so
        // each branch checks its own set.
        if (isAndroid12()) {
            val perArray = arrayOf(
                Manifest.permission.BLUETOOTH_SCAN,Manifest.permission.BLUETOOTH_ADVERTISE,
                Manifest.permission.BLUETOOTH_CONNECT
            )

            if (PermissionsUtil.hasPermission(this, perArray)) {
                // 蓝牙打开
                (getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter.enable()
                setViewVisibility(isListShow = false,
                    isPermissionShow = false,
                    isSearchShow = true,
                    isConnectSucceed = false,
                    isNullShow = false)
                // Passing false keeps the automatic first scan silent; only user-started scans
                // show the "search started" toast.
                searchDevice(false)
            } else {
                setViewVisibility(isListShow = false,
                    isPermissionShow = true,
                    isSearchShow = false,
                    isConnectSucceed = false,
                    isNullShow = false)
            }
        } else {
            val permissionArray = arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                "android.permission.BLUETOOTH",
                "android.permission.BLUETOOTH_ADMIN"
            )
            if (PermissionsUtil.hasPermission(this, permissionArray)) {
                Log.d(TAG, "init: android 12 以下，有权限")
                // 蓝牙打开
                (getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter.enable()
                setViewVisibility(isListShow = false,
                    isPermissionShow = false,
                    isSearchShow = true,
                    isConnectSucceed = false,
                    isNullShow = false)
                searchDevice(false)
            } else {
                Log.d(TAG, "init: android 12 以下，无权限")
                setViewVisibility(isListShow = false,
                    isPermissionShow = true,
                    isSearchShow = false,
                    isConnectSucceed = false,
                    isNullShow = false)
            }
        }

        // The position guard covers a click that lands after the list was cleared by a refresh or
        // rescan.
        mAdapter.setOnItemClickListener { _, _, position ->
            if (position >= mDevices.size) {
                return@setOnItemClickListener
            }

            val device = mDevices[position]

            // Marks the row as chosen and redraws only that row.
            mDevices[position].chosen = true
            mAdapter.notifyItemChanged(position)

            // suit type from the device name
            if (device.bleName.startsWith("CaDA Hub")) {
                mSuitType = 0
            } else if (device.bleName.startsWith("CaDA PAIR")) {
                mSuitType = 1
            }
            else if (device.bleName.startsWith("Hi-CaDA_PAIR")) {
                mSuitType = 11
            }
            else if (device.bleName.startsWith("CaDA P TC")) {
                mSuitType = 13
            }
            else if (device.bleName.startsWith("CaDA BLE")) {
                mSuitType = 2
            }
            else if (device.bleName.startsWith("CaDA Draw")) {
                mSuitType = 4
            }else if (device.bleName.startsWith("CaDA Kid")) {
                mSuitType = 4
            }
            else if (device.bleName.startsWith("CaDA L Hub")) {
                mSuitType = 20
            }

            // The draw bot has the fff1/fff2 characteristics swapped: it writes to fff1 and reads
            // fff2, while every other suit writes fff2 and reads fff1. The options are set before
            // connecting so the new connection uses them.
            if (mSuitType == SUIT_TYPE_DRAW_BOT) {
                Ble.options().setUuidWriteCha(UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb"))
                    .setUuidReadCha(UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb"))
            }
            else {
                Ble.options().setUuidWriteCha(UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb"))
                    .setUuidReadCha(UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb"))
            }

            // A device that is already connected is not reconnected; it becomes BleHelper's
            // current device under deviceIndex and its otaVer is copied over before notifications
            // are switched on.
            if (device.isConnected) {
                toast(getString(R.string.blu_connect_succeed))
                setViewVisibility(isListShow = false,
                    isPermissionShow = false,
                    isSearchShow = false,
                    isConnectSucceed = true,
                    isNullShow = false)
                BleHelper.get().setCurrentDevice(deviceIndex, device)
                BleHelper.get().otaVer = device.otaVer
                BleHelper.get().setNotifyCallBack()
            } else {

                // Ignores further taps while rotateLoading reports started, so a second connect is
                // not issued while one is pending.
                if (rotateLoading.isStart) {
                    Log.d(TAG, " ble connecting loading")
                    return@setOnItemClickListener
                }
                // Connection results come back through connectStatusChange, which hides the
                // loading view on every outcome except a plain state change.
                BleHelper.get().connectDevice(mDevices[position], connectStatusChange)
                showLoading()
                toast(getString(R.string.blu_connect_start))
            }
        }

        BleHelper.get().setonReadListener(object : BleHelper.OnReadListener {
            override fun readData(type: Int, data: Any) {
                // Read type 86 only triggers a redraw of the list, posted to the UI thread because
                // readData may arrive off it.
                if (type == 86) {
                    runOnUiThread { mAdapter.notifyDataSetChanged() }
                }
            }
        })
    }

    /**
     * Re-reads the intent extras on each resume and empties the list; Bundle.getInt returns 0 for
     * a missing key, so deviceIndex becomes 0 when extras exist without "index" and stays
     * unchanged when there are no extras at all.
     */
    override fun onResume() {
        super.onResume()
        fromOta = intent.getBooleanExtra("fromOta", false)
        val bundle = intent.extras
        val id = bundle?.getInt("index")
        if (id != null) {
            deviceIndex = id
        }
        mDevices.clear()
        mAdapter.notifyDataSetChanged()
        // Re-registers this screen's connection listener each time it comes to the front, since
        // BleHelper holds one listener at a time through this setter.
        BleHelper.get().setConnectStatusChangeLis(connectStatusChange)
    }

    override fun setEvent() {
        super.setEvent()
        binding.ivBack.onClick {
            finish()
        }
    }

    /**
     * Everything runs on the UI thread because callers include the timer, the scan callback and
     * the permission result. Order matters: the list is cleared, the current device is pinned
     * first by initDevice, and the old timer is cancelled before a new one starts so only one
     * timeout is pending when the scan begins.
     */
    private fun searchDevice(isToast: Boolean) {
        runOnUiThread {
            mDevices.clear()
            initBleStatus()
            if (isToast) {
                toast(getString(R.string.blu_search_start))
            }
            initDevice()
            stopTimer()
            startTimer()

            BleHelper.get().startScan(mSearchResponse)


        }
    }

    /**
     * Puts BleHelper's current device at index 0 so a connected device stays visible even though
     * it may not advertise; the return inside forEach leaves initDevice entirely when the address
     * is already listed.
     */
    private fun initDevice() {
        //将当前device加入到首位
        val bleDevice = BleHelper.get().currentDevice
        if (bleDevice != null) {
            mDevices.forEach {
                if (it.bleAddress == bleDevice.bleAddress) {
                    return
                }
            }
            // Showing the list here means a search with a current device starts on the list page
            // instead of the searching page.
            setViewVisibility(isListShow = true,
                isPermissionShow = false,
                isSearchShow = false,
                isConnectSucceed = false,
                isNullShow = false)
            mDevices.add(0, bleDevice)
            mAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Replaces the Bluetooth on/off callback each time it is called, so repeated calls from
     * searchDevice do not stack listeners.
     */
    private fun initBleStatus() {
        BleHelper.get()
            .setBleStatusCallback { on: Boolean ->
                BleLog.i(TAG, "onBluetoothStatusOn: 蓝牙是否打开>>>>:$on")
                // Bluetooth coming on restarts the search, which fails while the adapter is off,
                // unless the permission page still waits for the user. An "off" report is logged
                // and nothing else happens.
                if (on && !isDestroyed && multiStateContainer.state !== blePermissionState) {
                    searchDevice(false)
                    setViewVisibility(isListShow = false,
                        isPermissionShow = false,
                        isSearchShow = true,
                        isConnectSucceed = false,
                        isNullShow = false)
                }
            }
    }

    /**
     * Backed by the Preference.int delegate with key "suitType"; the item click and the double
     * motor scan branch both write it, and the scan filter and connection callbacks read it.
     */
    private var mSuitType: Int by Preference.int("suitType")

    private val mSearchResponse: BleScanCallback<BleRssiDevice> = object :
        BleScanCallback<BleRssiDevice>() {
        // Filters every advertisement by name prefix: with fromOta any of the eight known prefixes
        // passes, otherwise only the prefixes of the stored suit type. A suit type not named in
        // the when shows nothing.
        override fun onLeScan(bleDevice: BleRssiDevice?, rssi: Int, scanRecord: ByteArray) {
            if (bleDevice == null || bleDevice.bleName == null)  return

            if (fromOta) {
                if (bleDevice.bleName.startsWith("CaDA Hub") ||
                    bleDevice.bleName.startsWith("CaDA PAIR") ||
                    bleDevice.bleName.startsWith("Hi-CaDA_PAIR") ||
                    bleDevice.bleName.startsWith("CaDA P TC") ||
                    bleDevice.bleName.startsWith("CaDA BLE") ||
                    bleDevice.bleName.startsWith("CaDA Draw") ||
                    bleDevice.bleName.startsWith("CaDA Kid") ||
                    bleDevice.bleName.startsWith("CaDA L Hub")) {
                } else return
                showDevice(bleDevice, scanRecord)
                return
            }

            when (mSuitType) {
                SUIT_TYPE_MIDDLE_RANK -> {
                    if (bleDevice.bleName.startsWith("CaDA Hub")) {
                        showDevice(bleDevice, scanRecord)
                    }
                    return
                }

                // For the three double motor types the scanned name also rewrites mSuitType (CaDA
                // PAIR to 1, CaDA P TC to 13, Hi-CaDA_PAIR to 11), so the stored type follows the
                // last matching device seen, even before the user taps one.
                SUIT_TYPE_DOUBLE_MOTOR,
                SUIT_TYPE_DOUBLE_MOTOR_HW,
                SUIT_TYPE_DOUBLE_MOTOR_TC-> {
                    if (bleDevice.bleName.startsWith("CaDA PAIR")) {
                        mSuitType = 1
                    } else if (bleDevice.bleName.startsWith("CaDA P TC")) {
                        mSuitType = 13
                    } else if (bleDevice.bleName.startsWith("Hi-CaDA_PAIR")) {
                        mSuitType = 11
                    } else
                        return

                    showDevice(bleDevice, scanRecord)
                    return
                }

                SUIT_TYPE_BATTERY_BOX,
                SUIT_TYPE_BATTERY_JCBP,
                SUIT_TYPE_BATTERY_CLAAS,
                SUIT_TYPE_U9,
                SUIT_TYPE_U8-> {
                    if (!bleDevice.bleName.startsWith("CaDA BLE")) return
                    showDevice(bleDevice, scanRecord)
                    return
                }

                SUIT_TYPE_DRAW_BOT-> {
                    if (!bleDevice.bleName.startsWith("CaDA Draw") &&
                        !bleDevice.bleName.startsWith("CaDA Kid")) return
                    showDevice(bleDevice, scanRecord)
                    return
                }

                SUIT_TYPE_LIGHT_HUB-> {
                    if (!bleDevice.bleName.startsWith("CaDA L Hub")) return
                    showDevice(bleDevice, scanRecord)
                    return
                }
            }
        }

        // Only an application registration failure is handled, by turning the adapter off; the
        // status callback then sees "off" and does nothing, so the scan stays stopped.
        override fun onScanFailed(errorCode: Int) {
            super.onScanFailed(errorCode)
            if (errorCode == ScanCallback.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED) {
                val bluetoothManager =
                    getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
                val bluetoothAdapter = bluetoothManager.adapter
                bluetoothAdapter.disable()
            }
        }
    }

    /**
     * Adds a new device to the list or, for an address already listed, only updates the highlight
     * in mAdapter.seachMac; the address check keeps each device listed once.
     */
    private fun showDevice(bleDevice: BleRssiDevice, scanRecord: ByteArray) {
        Log.d(TAG, "showDevice: $mDevices")

        mDevices.forEach {
            if (it.bleAddress == bleDevice.bleAddress) {
                // For these four name families a repeat advertisement always moves the highlight
                // to this device and redraws the list.
                if (bleDevice.bleName.startsWith("CaDA Draw") ||
                    bleDevice.bleName.startsWith("CaDA Kid") ||
                    bleDevice.bleName.startsWith("Hi-CaDA_PAIR") ||
                    bleDevice.bleName.startsWith("CaDA L Hub")) {
                    mAdapter.seachMac = bleDevice.bleAddress
                    mAdapter.notifyDataSetChanged()
                    return
                }

                try {

                    // The payload is the bytes from the first 0x33 up to, not including, the first
                    // 0xCC; if either byte is missing indexOf gives -1 and copyOfRange throws,
                    // which the catch logs. Example: a record 02 33 00 01 CC gives 33 00 01, and
                    // tmp[2] of 1 sets the highlight.
                    val startIndex = scanRecord.indexOf(0x33)
                    val endIndex = scanRecord.indexOf(0xCC.toByte())
                    val tmp = scanRecord.copyOfRange(startIndex, endIndex)
                    Log.d(TAG, "showDevice: notory:" + tmp.toHexString())
                    if (tmp[2].toInt() == 1) {  //notory == 1
                        val seach = mAdapter.seachMac
                        // The highlight is set only when none exists yet, so the first flagged
                        // device keeps it until something else changes seachMac.
                        if (seach == null || seach.isEmpty()) {
                            mAdapter.seachMac = bleDevice.bleAddress
                            mAdapter.notifyDataSetChanged()
                        }
                    }

                } catch (e:Exception) {
                    Log.w(TAG, "解析出错：$e")
                }
                return  //相同地址设备刷新ui，相同的adress若存在则不重复添加
            }
        }

        // The list page is shown for any new address, even one the checks below then decline to
        // add.
        setViewVisibility(isListShow = true,
            isPermissionShow = false,
            isSearchShow = false,
            isConnectSucceed = false,
            isNullShow = false)

        // Draw bot devices carry no parsed payload; they are only held back when BleHelper already
        // has a connected device with the same address.
        if (bleDevice.bleName.startsWith("CaDA Draw") ||
            bleDevice.bleName.startsWith("CaDA Kid")) {
            var maskDevice = false
            BleHelper.get().bleRssiDevices.forEach {
                if (it!=null && it.bleAddress.equals(bleDevice.bleAddress)) {
                    if (it.isConnected) {
                        Log.d(TAG, "maskDevice != null && maskDevice.bleAddress.equals(it.bleAddress) && maskDevice.isConnected")
                        maskDevice = true
                    }
                }
            }
            if (maskDevice) {
                Log.d(TAG, "showDevice: 已连接设备中包含此设备：${bleDevice.bleAddress}")
                return
            }

            mDevices.add(bleDevice)
            mAdapter.notifyDataSetChanged()
            return
        }

        if (bleDevice.bleName.startsWith("CaDA L Hub")) {
            // The Light Hub version is taken from fixed record offsets 9 and 10 with no separator
            // check, e.g. bytes 1 and 4 give otaVer "1.4"; a record shorter than 11 bytes throws
            // here outside any try.
            Log.d(TAG, "showDevice: ${scanRecord[9].toInt()},${scanRecord[10].toInt()}")
            var ver1 = scanRecord[9].toInt()
            var ver2 = scanRecord[10].toInt()
            bleDevice.otaVer = "${ver1}.${ver2}"
            var maskDevice = false
            BleHelper.get().bleRssiDevices.forEach {
                if (it!=null && it.bleAddress.equals(bleDevice.bleAddress)) {
                    if (it.isConnected) {
                        Log.d(TAG, "maskDevice != null && maskDevice.bleAddress.equals(it.bleAddress) && maskDevice.isConnected")
                        maskDevice = true
                    }
                }
            }
            if (maskDevice) {
                Log.d(TAG, "showDevice: 已连接设备中包含此设备：${bleDevice.bleAddress}")
                return
            }
            mDevices.add(bleDevice)
            mAdapter.notifyDataSetChanged()
            return
        }

        // Other devices need the 0x33 to 0xCC payload; if it cannot be cut out or is too short,
        // the exception skips the add, so such a device never reaches the list.
        try {

            Log.d(TAG, "showDevice: scanRecord:" + scanRecord.toHexString())
            val startIndex = scanRecord.indexOf(0x33)
            val endIndex = scanRecord.indexOf(0xCC.toByte())
            val tmp = scanRecord.copyOfRange(startIndex, endIndex)
            Log.d(TAG, "showDevice: notory:" + tmp.toHexString())
            if (tmp[2].toInt() == 1) {
                val seach = mAdapter.seachMac
                if (seach == null || seach.isEmpty())
                    mAdapter.seachMac = bleDevice.bleAddress
            }
            val seach = mAdapter.seachMac
            if (seach == null || seach.isEmpty()) {
                // The version is read only while no highlight exists, including one set just above
                // from this same advertisement; payload bytes 4 and 5 of 2 and 5 give "2.05", and
                // 2 and 12 give "2.12".
                var ver1 = tmp[4].toInt()
                var ver2 = tmp[5].toInt()
                // minor version is padded to two digits
                val ver2Str = if (ver2 > 9) "$ver2" else "0$ver2"
                bleDevice.otaVer = "${ver1}.${ver2Str}"
            }
            // Same connected-device check as the other branches: an address BleHelper reports as
            // connected is not added a second time.
            var maskDevice = false
            BleHelper.get().bleRssiDevices.forEach {
                if (it!=null && it.bleAddress.equals(bleDevice.bleAddress)) {
                    if (it.isConnected) {
                        Log.d(TAG, "maskDevice != null && maskDevice.bleAddress.equals(it.bleAddress) && maskDevice.isConnected")
                        maskDevice = true
                    }
                }
            }
            if (maskDevice) {
                Log.d(TAG, "showDevice: 已连接设备中包含此设备：${bleDevice.bleAddress}")
                return
            }
            mDevices.add(bleDevice)
            mAdapter.notifyDataSetChanged()

        } catch (e:Exception) {
            Log.w(TAG, "添加设备时解析出错：$e")
        }

    }

    /**
     * Fires once, 60 s after the scan starts: the 10 s period never repeats because the task
     * cancels its own timer. The task runs on the Timer's background thread, so the page switch is
     * posted to the UI thread.
     */
    private fun startTimer() {
        timer = timer(initialDelay = 60 * 1000, period = 10 * 1000) {
            Log.d(TAG, "扫描结束。。。")

            if (mDevices.size <= 0) {
                runOnUiThread {
                    setViewVisibility(isListShow = false,
                        isPermissionShow = false,
                        isSearchShow = false,
                        isConnectSucceed = false,
                        isNullShow = true)
                }
            }
            //扫描超过60 * 1000，关闭任务
            stopTimer()
        }
    }

    /**
     * Each true flag calls show on its page in the order permission, list, search, connected,
     * empty; every caller passes exactly one true flag. The permission page also gets its hint
     * text for the running Android version.
     */
    fun setViewVisibility(isListShow: Boolean,isPermissionShow:Boolean,isSearchShow:Boolean,isConnectSucceed:Boolean,isNullShow:Boolean) {
        if (isPermissionShow) {
            multiStateContainer.show(blePermissionState)
            blePermissionState.updateTipsStr(isAndroid12())
        }
        if (isListShow) {
            multiStateContainer.show(deviceListState)
        }

        if (isSearchShow) {
            multiStateContainer.show(bleSearchState)
        }

        if (isConnectSucceed) {
            multiStateContainer.show(bleConnectedState)
        }

        if (isNullShow) {
            multiStateContainer.show(bleNullDeviceState)
        }
    }

    /**
     * Cancelling a null or already cancelled timer is harmless; any exception from cancel is
     * swallowed and only the log line remains.
     */
    private fun stopTimer() {
        try {
            timer?.cancel()
        } catch (e: Exception) {
        }
        Log.d(TAG, "stopTimer")
    }

    private fun toast(text: String) {
        runOnUiThread { Toast.makeText(this, text, Toast.LENGTH_SHORT).show() }
    }

    /**
     * Releases the pending permission requests, stops the scan and the timeout, and hides any
     * loading view so nothing reaches this activity once it is gone.
     */
    override fun onDestroy() {
        super.onDestroy()

        compositeDisposable.dispose()

        BleHelper.get().ble.stopScan()
        stopTimer()
        hideLoading()
    }

    /**
     * Collects the permission request subscriptions so onDestroy can dispose them; it is
     * initialized when the activity is constructed, before init runs.
     */
    private val compositeDisposable = CompositeDisposable()


    /**
     * Requests the same permission set that init checked for this Android version; the subscriber
     * gets one combined result, true only if every permission was granted, and a refusal leaves
     * the permission page up with a hint toast.
     */
    private fun permissionRequest() {
        if (isAndroid12()) {
            RxPermissions(this).request(
                Manifest.permission.BLUETOOTH_SCAN,Manifest.permission.BLUETOOTH_ADVERTISE,
                Manifest.permission.BLUETOOTH_CONNECT
            ).subscribe {
                if (it) {
                    (getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter.enable()
                    searchDevice(false)
                    setViewVisibility(isListShow = false,
                        isPermissionShow = false,
                        isSearchShow = true,
                        isConnectSucceed = false,
                        isNullShow = false)
                } else {
                    toast(getString(R.string.blu_permission_hint))
                }
            }.addTo(compositeDisposable)
        } else {
            RxPermissions(this)
                .request(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    "android.permission.BLUETOOTH",
                    "android.permission.BLUETOOTH_ADMIN"
                ).subscribe {
                    if (it) {
                        (getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter.enable()
                        searchDevice(false)
                        setViewVisibility(isListShow = false,
                            isPermissionShow = false,
                            isSearchShow = true,
                            isConnectSucceed = false,
                            isNullShow = false)
                    } else {
                        toast(getString(R.string.blu_permission_hint))
                    }
                }.addTo(compositeDisposable)
        }
    }

    /**
     * Lazy, but built on mDevices, so the adapter and the activity always share one list and every
     * change to mDevices must be followed by a notify call.
     */
    private val mAdapter: DeviceAdapter by lazy { DeviceAdapter(mDevices) }
    private val mDevices = java.util.ArrayList<BleRssiDevice>()


    /**
     * Index handed to BleHelper.setCurrentDevice when an already connected device is tapped; set
     * from the "index" extra in onResume.
     */
    private var deviceIndex = 0
    /**
     * Holds the pending scan timeout, replaced by each startTimer and cancelled by stopTimer.
     */
    var timer: Timer? = null
    private var fromOta = false


    /**
     * Receives connection outcomes for connects started from this screen and is re-registered in
     * onResume; the toasts are skipped for the draw bot suit type.
     */
    private val connectStatusChange: BleHelper.OnConnectStatusChangeListener = object : BleHelper.OnConnectStatusChangeListener {
        override fun onConnectionChanged(device: BleRssiDevice) {
            Logger.e("onConnectionChanged: " + device.connectionState)
        }

        // A failed connection empties the list and starts a silent new scan, so the user picks
        // again from fresh results.
        override fun onConnectException(device: BleRssiDevice?, errorCode: Int) {
            if (mSuitType != SUIT_TYPE_DRAW_BOT) {
                toast(getString(R.string.cmos_connect_error))
            }
            mDevices.clear()
            mAdapter.notifyDataSetChanged()
            searchDevice(false)
            hideLoading()
        }

        // A timeout only hides the loading view; the list and scan stay as they were.
        override fun onConnectTimeOut(device: BleRssiDevice?) {
            Logger.e("onConnectTimeOut: " + device!!.bleAddress)
            if (mSuitType != SUIT_TYPE_DRAW_BOT) {
                toast(getString(R.string.cmos_connect_timeout))
            }
            hideLoading()
        }

        override fun onConnectCancel(device: BleRssiDevice?) {
            Logger.e("onConnectCancel: " + device!!.bleName)
            hideLoading()
        }

        override fun onReady(device: BleRssiDevice) {
            if (mSuitType != SUIT_TYPE_DRAW_BOT) {
                toast(getString(R.string.blu_connect_succeed))
            }
            // For the Light Hub suit type an MTU of 50 is requested once the link is ready; the
            // result is only logged.
            if (mSuitType == SUIT_TYPE_LIGHT_HUB) {
                BleHelper.get().setOtaMtu(50, object : BleMtuCallback<BleRssiDevice>() {
                    override fun onMtuChanged(device: BleRssiDevice?, mtu: Int, status: Int) {
                        Log.d(TAG, "onMtuChanged: $mtu")
                    }
                })
            }

            setViewVisibility(isListShow = false,
                isPermissionShow = false,
                isSearchShow = false,
                isConnectSucceed = true,
                isNullShow = false)
            hideLoading()
        }
    }
}
