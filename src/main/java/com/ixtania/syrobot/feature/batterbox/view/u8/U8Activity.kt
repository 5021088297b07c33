/*
 * Hosts a Compose screen that connects a U8 device over BLE through U8ViewModel and tracks
 * progress in u8ConnectStep. onCreate sets up the view model, registers LiveData observers and
 * asks it to check permissions. A true permission result runs showConnectDialog, which either
 * marks the first device as connected or starts a scan. The scan callback connects the first
 * device whose name matches a prefix. The device-ready observer stores that device in the shared
 * U8BleHelper and moves to CONNECT1_SUCCESS, where the next and reset callbacks hide the
 * connection UI.
 */
package com.ixtania.syrobot.feature.batterbox.view.u8

import android.annotation.SuppressLint
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanCallback
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import cn.com.heaton.blelibrary.ble.callback.BleScanCallback
import com.ixtania.syrobot.R
import com.ixtania.syrobot.bean.BleRssiDevice
import com.ixtania.syrobot.feature.batterbox.view.u8.model.U8BleHelper
import com.ixtania.syrobot.feature.batterbox.view.u8.model.U8ConnectStep
import com.ixtania.syrobot.feature.batterbox.view.u8.model.U8ViewModel
import com.ixtania.syrobot.feature.batterbox.view.u8.view.U8Content
import com.ixtania.syrobot.util.common.DisplayUtil

private const val TAG = "SensorActivity"

class U8Activity : AppCompatActivity() {

    private val viewModel by viewModels<U8ViewModel>()

    /**
     * Passed to startScan both from showConnectDialog and from the reset callback, so both scans
     * share the same filtering and flag handling.
     */
    private val mSearchResponse: BleScanCallback<BleRssiDevice> =
        object : BleScanCallback<BleRssiDevice>() {
            override fun onStart() {
                super.onStart()
            }

            override fun onScanFailed(errorCode: Int) {
                super.onScanFailed(errorCode)
                viewModel.finishProgress()
                // Only registration failure turns the Bluetooth adapter off. showConnectDialog
                // turns it on again the next time it runs.
                if (errorCode == ScanCallback.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED) {
                    val bluetoothManager =
                        getSystemService(BLUETOOTH_SERVICE) as BluetoothManager
                    bluetoothManager.adapter.disable()
                }
            }

            @SuppressLint("MissingPermission")
            override fun onLeScan(device: BleRssiDevice?, rssi: Int, scanRecord: ByteArray) {
                // Devices without a name are skipped, because the match below works on the name
                // prefix.
                if (device == null || device.bleName == null) return
                if (device.bleName.startsWith("CaDA BLE")) {
                    // While startConnectFlag is set, later results for matching devices are only
                    // logged, so one scan starts one connection. onStop clears the flag for the
                    // next scan.
                    if (!viewModel.startConnectFlag) {
                        viewModel.connectDevice(device)
                    } else {
                        Log.d("SensorActivity", "onLeScan: startConnectFlag")
                    }
                }
            }

            override fun onStop() {
                super.onStop()
                viewModel.startConnectFlag = false
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.navigationBarColor = resources.getColor(R.color.splash_screen_bg)
        DisplayUtil.immersive(window)
        viewModel.initFunction() // writes to fff2, whatever an earlier kit (draw bot: fff1) left
        observeLiveData()
        viewModel.checkPermission(this)
        viewModel.initSoundPlayer(this)
        setContent {
            U8Content(viewModel = viewModel, finish = {
                viewModel.release()
                finish()
            }, nextClick = {
                if (viewModel.u8ConnectStep == U8ConnectStep.CONNECT1_SUCCESS) {
                    viewModel.u8ConnectStep = U8ConnectStep.NOT_SHOW
                }
            }, resetClick = {
                if (viewModel.u8ConnectStep == U8ConnectStep.CONNECT1_FAIL) {
                    viewModel.clearFirstDevice()
                    viewModel.startScan(mSearchResponse)
                }
                if (viewModel.u8ConnectStep == U8ConnectStep.CONNECT1_SUCCESS) {
                    viewModel.u8ConnectStep = U8ConnectStep.NOT_SHOW
                }
            })
        }

    }

    override fun onResume() {
        super.onResume()
    }

    private fun observeLiveData() {
        viewModel.showConnectDialogFlagLiveData.observe(this) {
            // true means the connection flow may start; false shows only the permission hint and
            // starts no scan.
            if (it) {
                showConnectDialog()
            } else {
                Toast.makeText(
                    this,
                    getString(R.string.blu_permission_hint),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
        viewModel.deviceReadyFlagLiveData.observe(this) {
            Log.d("TAG", "deviceReadyFlagLiveData")
            // A device counts as new only when the first device was offline. It becomes
            // U8BleHelper's first device, and the flow waits for the user in CONNECT1_SUCCESS.
            // Otherwise the step is left as it was.
            if (!it.firstDeviceOnline) {
                Log.d("SensorActivity", "第一个不在线，更新第一个")
                U8BleHelper.get().firstDevice = it.readyDevice
                Log.d("SensorActivity", "等待用户操作下一步")
                viewModel.u8ConnectStep = U8ConnectStep.CONNECT1_SUCCESS
            }
            viewModel.endProgress()
            Log.d("SensorActivity", "deviceReadyFlagLiveData: $it")
            // This is read from the helper after the possible update above, so it reflects the
            // newly stored first device.
            viewModel.firstDeviceOnline = U8BleHelper.get().isFirstDeviceOnline
        }
    }

    private fun showConnectDialog() {
        Log.d("SensorActivity", "showConnectDialog: ")
        val bluetoothManager =
            getSystemService(BLUETOOTH_SERVICE) as BluetoothManager
        // Turns Bluetooth on, which may have been turned off by onScanFailed.
        bluetoothManager.adapter.enable()
        viewModel.firstDeviceOnline = U8BleHelper.get().isFirstDeviceOnline
        // If the first device is already online, scanning is skipped and the flow goes straight to
        // CONNECT1_SUCCESS. Otherwise it enters CONNECT1 and scans.
        if (viewModel.isFirsDeviceOnline()) {
            viewModel.u8ConnectStep = U8ConnectStep.CONNECT1_SUCCESS
            Log.d("SensorActivity", "showConnectDialog 都在线")
        } else {
            Log.d("SensorActivity", "showConnectDialog 都不在线，连接第一个")
            viewModel.u8ConnectStep = U8ConnectStep.CONNECT1
            viewModel.startScan(mSearchResponse)
        }
    }

    override fun onDestroy() {
        // release also runs in the finish callback first, so it is called twice on that path.
        viewModel.release()
        super.onDestroy()
    }
}
