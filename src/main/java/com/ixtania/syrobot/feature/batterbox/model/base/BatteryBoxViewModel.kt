/*
 * Shared base for the battery-box screens: it holds the LiveData the UI observes, sets up sound
 * playback and the BLE characteristic UUIDs, asks for the Bluetooth permissions and connects a
 * device for OTA. Subclasses supply the device-specific scan, connect, battery-read and disconnect
 * logic through the abstract members. Every update method posts its value from viewModelScope on
 * the main dispatcher, so BLE and Rx callbacks on other threads can call them. initFunction should
 * run before sounds play or devices connect. release should run last, because it frees the player
 * and disposes the permission subscriptions.
 */
package com.ixtania.syrobot.feature.batterbox.model.base

import android.Manifest
import android.content.Context
import android.os.Build
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cn.com.heaton.blelibrary.ble.Ble
import cn.com.heaton.blelibrary.ble.callback.BleScanCallback
import com.ixtania.syrobot.api.UpdateAip
import com.ixtania.syrobot.bean.BleRssiDevice
import com.ixtania.syrobot.ext.addTo
import com.ixtania.syrobot.feature.batterbox.data.DeviceReadyData
import com.ixtania.syrobot.feature.batterbox.data.OtaConnectResultBean
import com.ixtania.syrobot.feature.batterbox.data.OtaResultBean
import com.ixtania.syrobot.feature.batterbox.model.claas.ClaasBleHelper
import com.ixtania.syrobot.net.HttpClient
import com.ixtania.syrobot.util.common.MediaUtil
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.disposables.CompositeDisposable
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Subclasses must call super in initFunction, release, startScan and stopScan so the shared
 * player, disposables and scan flags stay in step.
 */
abstract class BatteryBoxViewModel : ViewModel() {

    private var mediaUtil = MediaUtil()
    /**
     * Cleared by stopScan. It is otherwise left for subclasses to set and read.
     */
    var startConnectFlag = false
    /**
     * Gathers the permission subscriptions so release can cancel them. After release, anything
     * added here is disposed at once.
     */
    private var disposables: CompositeDisposable = CompositeDisposable()
    private val api = HttpClient.retrofit.create(UpdateAip::class.java)
    private val _deviceReadyFlagLiveData = MutableLiveData<DeviceReadyData>()
    /**
     * Internal rather than private, so code in the same module can set these flags directly and
     * skip updateDeviceBatteryLowFlag.
     */
    internal val _firstDeviceBatteryLowFlagLiveData = MutableLiveData<Boolean>()
    internal val _secondDeviceBatteryLowFlagLiveData = MutableLiveData<Boolean>()
    private val _showConnectDialogFlagLiveData = MutableLiveData<Boolean>()
    private val _deviceOtaResultLiveData = MutableLiveData<OtaResultBean>()
    private val _deviceOtaConnectResultLiveData = MutableLiveData<OtaConnectResultBean>()
    var startJudgeDeviceOtaFlag = false

    private fun isAndroid12(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
    }

    val deviceReadyFlagLiveData: LiveData<DeviceReadyData>
        get() = _deviceReadyFlagLiveData

    /**
     * LiveData.setValue only works on the main thread. Launching on Dispatchers.Main lets callers
     * on any thread use this.
     */
    fun updateDeviceReadyFlag(deviceReadyData: DeviceReadyData) {
        viewModelScope.launch(Dispatchers.Main) {
            _deviceReadyFlagLiveData.value = deviceReadyData
        }
    }

    val firstDeviceBatteryLowFlagLiveData: LiveData<Boolean>
        get() = _firstDeviceBatteryLowFlagLiveData

    val secondDeviceBatteryLowFlagLiveData: LiveData<Boolean>
        get() = _secondDeviceBatteryLowFlagLiveData

    /**
     * A null argument leaves that device's flag unchanged. For example, (true, null) updates only
     * the first flag.
     */
    fun updateDeviceBatteryLowFlag(first: Boolean?, second: Boolean?) {
        viewModelScope.launch(Dispatchers.Main) {
            first?.let {
                _firstDeviceBatteryLowFlagLiveData.value = it
            }
            second?.let {
                _secondDeviceBatteryLowFlagLiveData.value = it
            }
        }
    }

    val showConnectDialogFlagLiveData: LiveData<Boolean>
        get() = _showConnectDialogFlagLiveData

    fun updateConnectDialogFlag(show: Boolean) {
        viewModelScope.launch(Dispatchers.Main) {
            _showConnectDialogFlagLiveData.value = show
        }
    }

    val deviceOtaResultLiveData: LiveData<OtaResultBean>
        get() = _deviceOtaResultLiveData

    private fun updateDeviceOtaResultLiveData(otaResultBean: OtaResultBean) {
        viewModelScope.launch(Dispatchers.Main) {
            _deviceOtaResultLiveData.value = otaResultBean
        }
    }

    val deviceOtaConnectResultLiveData: LiveData<OtaConnectResultBean>
        get() = _deviceOtaConnectResultLiveData

    fun updateDeviceOtaConnectResultLiveData(otaConnectResultBean: OtaConnectResultBean) {
        viewModelScope.launch(Dispatchers.Main) {
            _deviceOtaConnectResultLiveData.value = otaConnectResultBean
        }
    }

    /**
     * Sets the write (fff2) and read (fff1) characteristics on the library's global options, so
     * the change affects every later connection made through Ble.
     */
    open fun initFunction() {
        mediaUtil.initPlayer()
        Ble.options().setUuidWriteCha(UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb"))
            .setUuidReadCha(UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb"))
    }

    /**
     * The completion listener does nothing, so callers get no notice when playback ends.
     */
    fun playSound(context: Context, path: String) {
        mediaUtil.playSound(context, path, false, object : MediaUtil.OnSoundCompletionListener {
            override fun onCompletion() {
            }
        })
    }

    open fun release() {
        mediaUtil.releaseSound()
        disposables.dispose()
    }

    /**
     * Android 12 (API 31, S) and later use the runtime Bluetooth scan, advertise and connect
     * permissions. Older versions need location plus the legacy Bluetooth permissions. Either way,
     * the combined grant result becomes the connect-dialog flag.
     */
    fun checkPermission(activity: AppCompatActivity) {
        if (isAndroid12()) {
            // RxPermissions emits true only when every permission in the request is granted, so
            // denying any one of them posts false.
            RxPermissions(activity)
                .request(
                    Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_ADVERTISE,
                    Manifest.permission.BLUETOOTH_CONNECT
                )
                .subscribe { b: Boolean? ->
                    Log.d("TAG", "checkPermission: $b")
                    updateConnectDialogFlag(b!!)
                }.addTo(disposables)
        } else {
            RxPermissions(activity)
                .request(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.BLUETOOTH,
                    Manifest.permission.BLUETOOTH_ADMIN
                ).subscribe { b: Boolean? ->
                    updateConnectDialogFlag(b!!)
                }.addTo(disposables)
        }
    }

    /**
     * Overrides must call super so that a stop request from an earlier scan does not carry over
     * into this one.
     */
    open fun startScan(searchResponse: BleScanCallback<BleRssiDevice>) {
        stopScanImmediately = false
    }

    open fun stopScan() {
        stopScanImmediately = true
        startConnectFlag = false
    }

    abstract fun isFirsDeviceOnline(): Boolean
    abstract fun isSecondDeviceOnline(): Boolean

    /**
     * Set by stopScan and cleared by startScan. Subclass scan code can check it to end a scan
     * early.
     */
    var stopScanImmediately = false

    abstract fun clearFirstDevice()
    abstract fun clearSecondDevice()
    abstract fun connectDevice(device: BleRssiDevice)
    abstract fun readBattery()
    abstract fun disConnectDevice(isFirst: Boolean)

    /**
     * 解析设备的OTA版本号，并上报无需升级的结果
     * @param device BleRssiDevice
     */
    fun requestServerVersion(device: BleRssiDevice) {
        device.otaVer.replace(".", "").toInt()
        // Always posts a result with the upgrade flag false and a null bean, whatever the parsed
        // version is.
        updateDeviceOtaResultLiveData(OtaResultBean(device, false, null))
    }

    /**
     * 连接等待升级的蓝牙设备
     * @param otaResultBean OtaResultBean
     */
    fun connectOtaDevice(otaResultBean: OtaResultBean) {
        // Only onReady treats the connection as usable. There it records the device as the
        // helper's current device before posting a result marked true. The other four callbacks
        // post the same bean without that flag, so observers can tell success from every failure
        // or state change.
        ClaasBleHelper.get()
            .connectDevice(otaResultBean.device, object : DoubleBoxBleHelper.OnConnectStatusChangeListener {
                override fun onConnectionChanged(device: BleRssiDevice) {
                    updateDeviceOtaConnectResultLiveData(OtaConnectResultBean(otaResultBean.bean))
                }

                override fun onConnectTimeOut(device: BleRssiDevice?) {
                    updateDeviceOtaConnectResultLiveData(OtaConnectResultBean(otaResultBean.bean))
                }

                override fun onConnectException(device: BleRssiDevice?, errorCode: Int) {
                    updateDeviceOtaConnectResultLiveData(OtaConnectResultBean(otaResultBean.bean))
                }

                override fun onReady(device: BleRssiDevice) {
                    ClaasBleHelper.get().currentDevice = device
                    updateDeviceOtaConnectResultLiveData(OtaConnectResultBean(otaResultBean.bean, true))
                }

                override fun onConnectCancel(device: BleRssiDevice?) {
                    updateDeviceOtaConnectResultLiveData(OtaConnectResultBean(otaResultBean.bean))
                }
            })
    }

}
