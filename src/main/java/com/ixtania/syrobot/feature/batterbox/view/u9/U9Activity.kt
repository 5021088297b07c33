/*
 * Runs a two-device Bluetooth LE connection flow on a Compose screen. The current step is kept in
 * SensorViewModel.u9ConnectStep, and the connected devices are held in the U9BleHelper singleton.
 * onCreate sets up the view model, sensors, permission check and sound, then passes U9Content
 * callbacks that change the step and start scans with one shared scan callback. The permission
 * result and the device-ready LiveData decide which slot to fill: the first slot while it is
 * offline, otherwise the second. release runs when the finish callback fires and again in
 * onDestroy.
 */
package com.ixtania.syrobot.feature.batterbox.view.u9

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanCallback
import android.content.Context
import android.hardware.SensorManager
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import cn.com.heaton.blelibrary.ble.callback.BleScanCallback
import com.ixtania.syrobot.R
import com.ixtania.syrobot.bean.BleRssiDevice
import com.ixtania.syrobot.feature.batterbox.view.u9.model.SensorViewModel
import com.ixtania.syrobot.feature.batterbox.view.u9.model.U9BleHelper
import com.ixtania.syrobot.feature.batterbox.view.u9.model.U9ConnectStep
import com.ixtania.syrobot.feature.batterbox.view.u9.view.U9Content
import com.ixtania.syrobot.util.common.DisplayUtil

private const val TAG = "SensorActivity"

class U9Activity : AppCompatActivity() {

    private val viewModel: SensorViewModel by viewModels()

    private val sensorManager by lazy {
        getSystemService(Context.SENSOR_SERVICE) as SensorManager
    }

    /**
     * Every startScan call receives this one callback object, so all scans share the same
     * startConnectFlag gate. Its onStop resets the flag to false so that a later scan can hand a
     * device to connectDevice again.
     */
    private val mSearchResponse = object : BleScanCallback<BleRssiDevice>() {
        override fun onStart() {
            super.onStart()
        }

        @SuppressLint("MissingPermission")
        override fun onScanFailed(errorCode: Int) {
            super.onScanFailed(errorCode)
            // The progress indicator ends on any scan failure. Only an application-registration
            // failure also turns the Bluetooth adapter off through BluetoothManager.
            viewModel.finishProgress()
            if (errorCode == ScanCallback.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED) {
                val bluetoothManager: BluetoothManager =
                    getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
                val bluetoothAdapter: BluetoothAdapter = bluetoothManager.adapter
                bluetoothAdapter.disable()
            }
        }

        override fun onLeScan(bleRssiDevice: BleRssiDevice?, rssi: Int, scanRecord: ByteArray) {
            // A result with a null device or a null name is skipped. A name such as "CaDA BLE 2"
            // passes the prefix check and goes to connectDevice while startConnectFlag is false.
            // While the flag is true, matching devices are only logged.
            if (bleRssiDevice != null && bleRssiDevice.bleName != null) {
                val bleName: String = bleRssiDevice.bleName
                if (bleName.startsWith("CaDA BLE")) {

                    //当前连接设备
                    if (!viewModel.startConnectFlag) {
                        bleRssiDevice.let { viewModel.connectDevice(it) }
                        return
                    } else {
                        Log.d(TAG, "onLeScan: startConnectFlag")
                    }
                }
            }
        }

        override fun onStop() {
            super.onStop()
            viewModel.startConnectFlag = false
        }
    }

    @SuppressLint("MissingPermission")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.navigationBarColor = resources.getColor(R.color.splash_screen_bg)
        DisplayUtil.immersive(window)
        viewModel.initFunction() // writes to fff2, whatever an earlier kit (draw bot: fff1) left
        observeLiveData()
        viewModel.initSensor(sensorManager)
        viewModel.checkPermission(this)
        viewModel.initSoundPlayer(this)
        setContent {
            // The callbacks only change u9ConnectStep and start scans. The choice of slot for a
            // connected device is made later in the deviceReadyFlagLiveData observer.
            U9Content(
                viewModel = viewModel,
                finish = {
                    viewModel.release()
                    finish()
                },
                preClick = {
                    viewModel.finishProgress()
                    viewModel.u9ConnectStep = U9ConnectStep.CONNECT1_SUCCESS
                },
                nextClick = {
                    if (viewModel.u9ConnectStep == U9ConnectStep.CONNECT2_SUCCESS) {
                        // Next on CONNECT2_SUCCESS opens the change view. On any other step it
                        // moves to CONNECT2 and scans for the second device.
                        viewModel.u9ConnectStep = U9ConnectStep.SHOW_CHANGE
                    } else {
                        viewModel.u9ConnectStep = U9ConnectStep.CONNECT2
                        viewModel.startScan(mSearchResponse)
                    }
                },
                resetClick = {
                    if (viewModel.u9ConnectStep == U9ConnectStep.CONNECT1_FAIL || viewModel.u9ConnectStep == U9ConnectStep.CONNECT1_SUCCESS) {
                        // The three checks below are independent, not else-if. From
                        // CONNECT2_SUCCESS the second slot is cleared and a rescan starts, and
                        // then the third check still moves the step to SHOW_CHANGE. From
                        // CONNECT1_FAIL only the first slot is cleared and rescanned.
                        viewModel.clearFirstDevice()
                        viewModel.startScan(mSearchResponse)
                    }
                    if (viewModel.u9ConnectStep == U9ConnectStep.CONNECT2_FAIL || viewModel.u9ConnectStep == U9ConnectStep.CONNECT2_SUCCESS) {
                        viewModel.clearSecondDevice()
                        viewModel.startScan(mSearchResponse)
                    }
                    if (viewModel.u9ConnectStep == U9ConnectStep.CONNECT2_SUCCESS) {
                        viewModel.u9ConnectStep = U9ConnectStep.SHOW_CHANGE
                    }
                })
        }
    }

    override fun onResume() {
        super.onResume()
    }

    private fun observeLiveData() {
        // Only the value true opens the connect flow. False or null shows the permission toast
        // instead.
        viewModel.showConnectDialogFlagLiveData.observe(this) {
            if (it == true) {
                showConnectDialog()
            } else {//无权限
                val toast = Toast.makeText(
                    this, getString(R.string.blu_permission_hint), Toast.LENGTH_SHORT
                )
                toast.show()
            }
        }
        viewModel.deviceReadyFlagLiveData.observe(this) {
            Log.d("TAG", "deviceReadyFlagLiveData")
            // A ready device fills the first slot while that slot is offline, and the step becomes
            // CONNECT1_SUCCESS to wait for Next. Otherwise it fills the second slot only if that
            // slot is offline, giving CONNECT2_SUCCESS. When both slots are online, only the
            // progress ends and the step stays the same.
            if (!it.firstDeviceOnline) {
                Log.d(TAG, "第一个不在线，更新第一个")
                U9BleHelper.get().firstDevice = it.readyDevice
                Log.d(TAG, "等待用户操作下一步")
                viewModel.endProgress()
                viewModel.u9ConnectStep = U9ConnectStep.CONNECT1_SUCCESS
            } else {
                if (!it.secondDeviceOnline) {
                    Log.d(TAG, "第二个不在线，更新第二个")
                    U9BleHelper.get().secondDevice = it.readyDevice
                    viewModel.u9ConnectStep = U9ConnectStep.CONNECT2_SUCCESS
                }
                viewModel.endProgress()
            }
            Log.d(TAG, "deviceReadyFlagLiveData: $it")
            viewModel.run {
                // The online flags are read again from U9BleHelper after the slot assignment
                // above, so the view model sees the updated slots.
                firstDeviceOnline = U9BleHelper.get().isFirstDeviceOnline
                secondDeviceOnline = U9BleHelper.get().isSecondDeviceOnline
            }
        }
    }

    @SuppressLint("MissingPermission")
    private fun showConnectDialog() {
        Log.d(TAG, "showConnectDialog: ")
        val bluetoothManager: BluetoothManager =
            getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        val bluetoothAdapter: BluetoothAdapter = bluetoothManager.adapter
        // The adapter is enabled before the online state decides which scan to start.
        bluetoothAdapter.enable()
        viewModel.apply {
            // Cases: first online and second offline gives CONNECT2 and a scan. Both online gives
            // CONNECT2_SUCCESS with no scan. First offline gives CONNECT1 and a scan, whatever the
            // state of the second, so the first slot is always filled first.
            firstDeviceOnline = U9BleHelper.get().isFirstDeviceOnline
            secondDeviceOnline = U9BleHelper.get().isSecondDeviceOnline
            if (isFirsDeviceOnline()) {
                if (!isSecondDeviceOnline()) {
                    Log.d(TAG, "showConnectDialog 第二个不在线，连接第二个")
                    u9ConnectStep = U9ConnectStep.CONNECT2
                    startScan(mSearchResponse)
                } else {
                    u9ConnectStep = U9ConnectStep.CONNECT2_SUCCESS
                    Log.d(TAG, "showConnectDialog 都在线")
                }
            } else {
                if (isSecondDeviceOnline()) {
                    Log.d(TAG, "showConnectDialog 第一个不在线，连接第一个")
                    u9ConnectStep = U9ConnectStep.CONNECT1
                    startScan(mSearchResponse)
                } else {
                    Log.d(TAG, "showConnectDialog 都不在线，连接第一个")
                    u9ConnectStep = U9ConnectStep.CONNECT1
                    startScan(mSearchResponse)
                }
            }
        }
    }

    override fun onDestroy() {
        // The finish callback also calls release before finish, so release can run twice.
        viewModel.release()
        super.onDestroy()
    }
}
