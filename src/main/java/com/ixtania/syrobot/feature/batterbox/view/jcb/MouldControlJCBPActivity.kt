/*
 * Pairs two BLE devices through a step-by-step connection dialog and then drives them from
 * on-screen sliders and rockers. Scanning, version checks and connecting go through JcbpViewModel,
 * whose LiveData results move the dialog to its next status. The dialog reports its own status
 * changes back through the OnStatusChange methods, which start scans, clear stored devices or
 * retry a step. Connected devices are kept as firstDevice and secondDevice on the shared
 * JcbpBleHelper instance, and dialogOnPre and dialogOnNext read them to choose the next step. The
 * two vertical sliders command the first device and the two square rockers command the second,
 * with nearly equal readings filtered out before sending.
 */
package com.ixtania.syrobot.feature.batterbox.view.jcb

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanCallback
import android.content.Context
import android.util.DisplayMetrics
import android.util.Log
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintSet
import cn.com.heaton.blelibrary.ble.callback.BleScanCallback
import com.ixtania.syrobot.R
import com.ixtania.syrobot.base.BaseActivity
import com.ixtania.syrobot.bean.BleRssiDevice
import com.ixtania.syrobot.databinding.ActivityMouldControlJcbpBinding
import com.ixtania.syrobot.feature.batterbox.model.jcb.JcbpBleHelper
import com.ixtania.syrobot.feature.batterbox.model.jcb.JcbpViewModel
import com.ixtania.syrobot.feature.batterbox.view.common.BatteryBoxOtaUpdateDialog
import com.ixtania.syrobot.widget.dialog.OtaTipDialog
import com.ixtania.syrobot.widget.rockerview.HorizonSlideView
import com.ixtania.syrobot.widget.rockerview.SquareRockerView
import com.ixtania.syrobot.widget.rockerview.VerticalSlideView
import kotlin.math.abs

/**
 * Acts as the connection dialog's status listener, so one object owns both the dialog and the scan
 * callback that feeds it.
 */
class MouldControlJCBPActivity : BaseActivity<ActivityMouldControlJcbpBinding>(),
    JcbpBleConnectDialog.OnStatusChange {

    companion object {
        private const val TAG = "MouldControlJCBP"
    }

    private val viewModel: JcbpViewModel by viewModels()
    var otaTipDialog: OtaTipDialog? = null
    private var connectDialog: JcbpBleConnectDialog? = null
    private var otaDialog: BatteryBoxOtaUpdateDialog? = null

    /**
     * Last values sent to the devices, stored after the handlers negate the input where they do.
     * Every command carries all channels, so each stored value is resent with the others, and new
     * input is compared against it to skip changes under 0.05.
     */
    private var lastLeftVerticalPercent = 0f
    private var lastRightVerticalPercent = 0f
    private var lastRockAPercent = 0f
    private var lastRockBPercent = 0f
    private var lastRockCPercent = 0f
    private var lastRockDPercent = 0f
    /**
     * Dashboard speeds, 100 times the reported percentage. They are kept apart from the sent
     * values because the dashboard takes all four rocker speeds in one call.
     */
    private var rockASpeed = 0f
    private var rockBSpeed = 0f
    private var rockCSpeed = 0f
    private var rockDSpeed = 0f
    private var verticalASpeed = 0f
    private var verticalCSpeed = 0f

    override fun getViewBinding(): ActivityMouldControlJcbpBinding {
        return ActivityMouldControlJcbpBinding.inflate(layoutInflater)
    }

    /**
     * Observers and control listeners are set up before checkPermission, whose outcome arrives
     * through showConnectDialogFlagLiveData.
     */
    override fun init() {
        window.navigationBarColor = resources.getColor(R.color.splash_screen_bg)
        viewModel.initFunction()
        observeLiveData()
        initControlContent()
        viewModel.checkPermission(this)
    }

    private fun observeLiveData() {
        // The lock state applies only to the two vertical sliders. Its first value comes from
        // hsLock in initControlContent.
        viewModel.lockFlagLiveData.observe(this) {
            binding.leftVsView.setLock(it)
            binding.rightVsView.setLock(it)
        }
        // True opens the connection dialog or moves an open one to the right step. False means the
        // Bluetooth permission was not granted, so only a hint is shown.
        viewModel.showConnectDialogFlagLiveData.observe(this) {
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
        // Runs when a device finishes connecting, and only while the dialog is showing. The scan
        // stops, the device is stored in the slot for the dialog's current step, and the dialog
        // moves to that step's DOWN status. On a bottom step the retry variant is chosen when the
        // result reports the second device already online.
        viewModel.deviceReadyFlagLiveData.observe(this) {
            connectDialog?.apply {
                if (!isShowing) return@apply
                when (status) {
                    // 第一次连接
                    JcbpBleConnectDialog.Status.BOTTOM_CONNECTING,
                    // 第一次重连
                    JcbpBleConnectDialog.Status.BOTTOM_RETRY_CONNECTING -> {
                        viewModel.stopScan()
                        JcbpBleHelper.get().firstDevice = it.readyDevice
                        if (it.secondDeviceOnline) status =
                            JcbpBleConnectDialog.Status.BOTTOM_RETRY_CONNECT_DOWN
                        else
                            status = JcbpBleConnectDialog.Status.BOTTOM_CONNECT_DOWN
                    }
                    // 第二次连接
                    JcbpBleConnectDialog.Status.TOP_CONNECTING -> {
                        viewModel.stopScan()
                        JcbpBleHelper.get().secondDevice = it.readyDevice
                        status = JcbpBleConnectDialog.Status.TOP_CONNECT_DOWN
                    }
                    // 第二次重连
                    JcbpBleConnectDialog.Status.TOP_RETRY_CONNECTING -> {
                        viewModel.stopScan()
                        JcbpBleHelper.get().secondDevice = it.readyDevice
                        status = JcbpBleConnectDialog.Status.TOP_RETRY_CONNECT_DOWN
                    }
                    else -> {}
                }
            }
        }
        // The battery icons for the first and second device switch to the low-battery drawable on
        // their own flags.
        viewModel.firstDeviceBatteryLowFlagLiveData.observe(this) {
            binding.ivJcbpBatteryA.setImageDrawable(
                AppCompatResources.getDrawable(
                    this,
                    if (it) R.drawable.jcbp_battery_low else R.drawable.jcbp_battery
                )
            )
        }
        viewModel.secondDeviceBatteryLowFlagLiveData.observe(this) {
            binding.ivJcbpBatteryB.setImageDrawable(
                AppCompatResources.getDrawable(
                    this,
                    if (it) R.drawable.jcbp_battery_low else R.drawable.jcbp_battery
                )
            )
        }
        observeOtaResult()
    }

    private fun observeOtaResult() {
        // Handles the server version check for a scanned device. Without a needed update the
        // device is connected at once. Otherwise an OTA tip is offered, unless one is already on
        // screen, in which case this result is dropped.
        viewModel.deviceOtaResultLiveData.observe(this) {
            dismissLoadingDialog()
            if (!it.needUpdate) {
                viewModel.connectDevice(it.device)
                return@observe
            }
            // A new tip dialog is built whenever none is showing, so a dismissed one is replaced
            // rather than shown again.
            if (otaTipDialog == null || !otaTipDialog!!.isShowing) {
                otaTipDialog = OtaTipDialog(this)
            } else {
                return@observe
            }
            otaTipDialog?.apply {
                setOnConfirmClickListener(object : OtaTipDialog.OnConfirmClickListener {
                    // Confirm starts the OTA connection with the whole result. Cancel skips the
                    // update and connects the device normally.
                    override fun onConfirm() {
                        otaTipDialog?.dismiss()
                        showLoadingDialog()
                        viewModel.connectOtaDevice(it)
                    }

                    override fun onCancel() {
                        showLoadingDialog()
                        viewModel.connectDevice(it.device)
                    }

                })
                show()
            }
        }

        // Handles the outcome of connecting for OTA. On success with a bean, the update dialog
        // opens unless one is already visible. The loading dialog is dismissed on every path,
        // including failure.
        viewModel.deviceOtaConnectResultLiveData.observe(this) {
            if (it.connectSuccess) {
                it.bean?.run {
                    if (otaDialog?.isShowing == true) {
                        dismissLoadingDialog()
                        return@observe
                    }
                    // The finish callback only logs whether the update succeeded; it does not
                    // reconnect or restart scanning.
                    otaDialog = BatteryBoxOtaUpdateDialog(this@MouldControlJCBPActivity,
                        { result: Boolean ->
                            if (result) {
                                Log.d(TAG, "onLeScan: 升级成功")
                            } else {
                                Log.e(TAG, "observeOtaResult: 升级被取消")
                            }
                        })
                    // Showing a dialog from a finishing activity can fail to get a window, so the
                    // update dialog is shown only while the activity is alive.
                    if (!isFinishing) {
                        otaDialog?.showDialog(this, true)
                    }
                }
            }
            dismissLoadingDialog()
        }
    }

    override fun onDestroy() {
        // Lets the view model release its resources before the activity is torn down.
        viewModel.release()
        super.onDestroy()
    }

    /**
     * Adjusts the background layout to the screen shape, then wires every control to the view
     * model.
     */
    private fun initControlContent() {
        val dm: DisplayMetrics = resources.displayMetrics
        val widthPixels: Int = dm.widthPixels
        val heightPixels: Int = dm.heightPixels

        val aspectRatio = widthPixels.toFloat() / heightPixels.toFloat()
        // Only screens wider than 16:9 get wider margins. For a 2:1 screen, num = 2.0 × 1.25 ÷
        // 1.778 ≈ 1.406, so a 40 px end margin becomes 56 px.
        if (aspectRatio > (16f / 9f)) {
            val num = aspectRatio * 1.25 / (16f / 9f)

            // Cloning copies clBg's current constraints, so applying the set changes only the two
            // reconnected edges.
            val set16 = ConstraintSet()
            set16.clone(binding.clBg)

            set16.connect(
                binding.ivLeftBg.id,
                ConstraintSet.END,
                binding.glCenterH.id,
                ConstraintSet.START,
                (((binding.ivLeftBg.layoutParams as? ViewGroup.MarginLayoutParams)?.marginEnd
                    ?: 0) * num).toInt()
            )

            set16.connect(
                binding.ivRightBg.id,
                ConstraintSet.START,
                binding.glCenterH.id,
                ConstraintSet.END,
                (((binding.ivRightBg.layoutParams as? ViewGroup.MarginLayoutParams)?.marginStart
                    ?: 0) * num).toInt()
            )

            set16.applyTo(binding.clBg)

        } else {
            // At 16:9 or narrower the margins stay as they are, and the background images are
            // stretched to fill their bounds.
            binding.ivLeftBg.scaleType = ImageView.ScaleType.FIT_XY
            binding.ivRightBg.scaleType = ImageView.ScaleType.FIT_XY
        }

        // Seeds the lock state from the slider's starting position before the user touches it.
        viewModel.updateLockFlag(binding.hsLock.isLocked)

        binding.ivJcbpBack.setOnClickListener {
            finish()
        }

        // The left rocker supplies channels A and B of the second device's command.
        binding.leftRockView.setOnShakeListener(object : SquareRockerView.OnShakeListener {
            override fun onStart() {
            }

            override fun xyDistancePercent(percentX: Float, percentY: Float) {
                Log.d(TAG, "xyDistancePercent: $percentX,$percentY")
                // The dashboard is updated before the dead-band check, so the display follows
                // every move even when no command is sent.
                rockASpeed = 100f * percentX
                rockBSpeed = 100f * percentY
                binding.dashboardView.setSpeed(
                    abs(rockASpeed),
                    abs(rockBSpeed),
                    abs(rockCSpeed),
                    abs(rockDSpeed)
                )
                // Dead band for the left rocker. If A was sent as -0.50 and B as 0.20, a new
                // reading of X 0.53 and Y 0.22 gives differences of 0.03 and 0.02, so nothing is
                // sent. A change of 0.05 or more on either axis sends a command.
                if (abs(lastRockAPercent - percentX * -1) < 0.05 && abs(lastRockBPercent - percentY) < 0.05) {
                    return
                }
                // X is sent negated and Y as reported.
                lastRockAPercent = percentX * -1
                lastRockBPercent = percentY
                viewModel.sendSecondDeviceCommand(
                    false,
                    lastRockAPercent,
                    lastRockBPercent,
                    lastRockCPercent,
                    lastRockDPercent
                )
            }

            // Release zeroes only A and B. C and D keep the right rocker's values, so that rocker
            // can still be held.
            override fun onFinish() {
                lastRockAPercent = 0f
                lastRockBPercent = 0f
                viewModel.sendSecondDeviceCommand(
                    true,
                    lastRockAPercent,
                    lastRockBPercent,
                    lastRockCPercent,
                    lastRockDPercent
                )
            }
        })
        binding.rightRockView.setOnShakeListener(object : SquareRockerView.OnShakeListener {
            override fun onStart() {
            }

            override fun xyDistancePercent(percentX: Float, percentY: Float) {
                Log.d(TAG, "xyDistancePercent: $percentX,$percentY")
                // The right rocker maps the other way round: Y drives C, and X, negated, drives D.
                rockCSpeed = 100f * percentY
                rockDSpeed = 100f * percentX
                binding.dashboardView.setSpeed(
                    abs(rockASpeed),
                    abs(rockBSpeed),
                    abs(rockCSpeed),
                    abs(rockDSpeed)
                )
                // The same 0.05 dead band, checked against the negated X.
                if (abs(lastRockCPercent - percentY) < 0.05 && abs(lastRockDPercent - -1 * percentX) < 0.05) {
                    return
                }
                lastRockCPercent = percentY
                lastRockDPercent = percentX * -1
                viewModel.sendSecondDeviceCommand(
                    false,
                    lastRockAPercent,
                    lastRockBPercent,
                    lastRockCPercent,
                    lastRockDPercent
                )
            }

            // Release zeroes C and D while keeping A and B from the left rocker, then sends with
            // the release flag true.
            override fun onFinish() {
                lastRockCPercent = 0f
                lastRockDPercent = 0f
                viewModel.sendSecondDeviceCommand(
                    true,
                    lastRockAPercent,
                    lastRockBPercent,
                    lastRockCPercent,
                    lastRockDPercent
                )
            }
        })
        // The left vertical slider supplies the first device's left value, which is sent together
        // with the right slider's last value.
        binding.leftVsView.setOnShakeListener(object : VerticalSlideView.OnShakeListener {
            override fun onStart() {
            }

            override fun DistancePercent(distancePercent: Float) {
                Log.d(TAG, "leftVsView: $distancePercent")
                // Unlike the rockers, the dashboard update sits after the dead band, so skipped
                // readings leave the display unchanged. For example, a reading of 0.3 shows -30
                // and sends -0.3.
                if (abs(lastLeftVerticalPercent - distancePercent * -1) < 0.05) {
                    return
                }
                verticalASpeed = -100 * distancePercent
                binding.dashboardViewLeft.setSpeed(verticalASpeed)
                lastLeftVerticalPercent = distancePercent * -1
                viewModel.sendFirstDeviceCommand(
                    false,
                    lastLeftVerticalPercent,
                    lastRightVerticalPercent
                )
            }

            // Release resets both the display and the sent left value to zero. The right value is
            // kept, and the release flag is passed as true.
            override fun onFinish() {
                verticalASpeed = 0f
                binding.dashboardViewLeft.setSpeed(verticalASpeed)
                lastLeftVerticalPercent = 0f
                viewModel.sendFirstDeviceCommand(
                    true,
                    lastLeftVerticalPercent,
                    lastRightVerticalPercent
                )
            }
        })
        binding.rightVsView.setOnShakeListener(object : VerticalSlideView.OnShakeListener {
            override fun onStart() {
            }

            override fun DistancePercent(distancePercent: Float) {
                Log.d(TAG, "rightVsView: $distancePercent")
                if (abs(lastRightVerticalPercent - distancePercent * -1) < 0.05) {
                    return
                }
                // Same as the left slider: a reading of -0.4 shows 40 and sends 0.4 as the right
                // value.
                verticalCSpeed = -100 * distancePercent
                binding.dashboardViewRight.setSpeed(verticalCSpeed)
                lastRightVerticalPercent = distancePercent * -1
                viewModel.sendFirstDeviceCommand(
                    false,
                    lastLeftVerticalPercent,
                    lastRightVerticalPercent
                )
            }

            // Release zeroes only the right channel.
            override fun onFinish() {
                verticalCSpeed = 0f
                binding.dashboardViewRight.setSpeed(verticalCSpeed)
                lastRightVerticalPercent = 0f
                viewModel.sendFirstDeviceCommand(
                    true,
                    lastLeftVerticalPercent,
                    lastRightVerticalPercent
                )
            }
        })

        // Lock changes go to the view model and come back through lockFlagLiveData to the vertical
        // sliders.
        binding.hsLock.setOnStatusChangeListener(object : HorizonSlideView.OnStatusChangeListener {
            override fun onStatusChange(isOpen: Boolean) {
                viewModel.updateLockFlag(isOpen)
            }
        })

        binding.ivJcbpVoice.setOnClickListener {
            // Plays the named sound asset through the view model.
            viewModel.playSound(this@MouldControlJCBPActivity, "jcbp.wav")
        }
    }

    /**
     * Chooses the dialog step from which devices are online. With both online it does nothing.
     * With only the first, it shows the top retry step; with only the second, the bottom retry
     * step; with neither, the first bottom connect. An open dialog is reused by setting its status
     * instead of opening another.
     */
    private fun showConnectDialog() {
        val bluetoothManager =
            getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        val bluetoothAdapter: BluetoothAdapter = bluetoothManager.adapter
        // 打开蓝牙（这样就不需要用户手动开启）
        bluetoothAdapter.enable()
        if (viewModel.isFirsDeviceOnline()) {
            if (viewModel.isSecondDeviceOnline()) {
                return
            }
            if (connectDialog != null && connectDialog!!.isShowing) {
                connectDialog!!.status = JcbpBleConnectDialog.Status.TOP_RETRY_CONNECTING
                return
            }
            connectDialog =
                JcbpBleConnectDialog(this, JcbpBleConnectDialog.Status.TOP_RETRY_CONNECTING, this)
            connectDialog?.showPopupWindow()
        } else {
            if (viewModel.isSecondDeviceOnline()) {
                if (connectDialog != null && connectDialog!!.isShowing) {
                    connectDialog!!.status = JcbpBleConnectDialog.Status.BOTTOM_RETRY_CONNECTING
                    return
                }
                connectDialog =
                    JcbpBleConnectDialog(
                        this,
                        JcbpBleConnectDialog.Status.BOTTOM_RETRY_CONNECTING,
                        this
                    )
                connectDialog?.showPopupWindow()
            } else {
                if (connectDialog != null && connectDialog!!.isShowing) {
                    connectDialog!!.status = JcbpBleConnectDialog.Status.BOTTOM_CONNECTING
                    return
                }
                connectDialog =
                    JcbpBleConnectDialog(
                        this,
                        JcbpBleConnectDialog.Status.BOTTOM_CONNECTING,
                        this
                    )
                connectDialog?.showPopupWindow()
            }
        }
    }

    override fun dialogOnBack() {
        finish()
    }

    override fun dialogOnStatus(status: JcbpBleConnectDialog.Status) {
        when (status) {
            JcbpBleConnectDialog.Status.BOTTOM_CONNECTING,
            JcbpBleConnectDialog.Status.BOTTOM_RETRY_CONNECTING -> {
                // Bottom steps always start a scan, with mSearchResponse receiving the results.
                viewModel.startScan(mSearchResponse)
            }

            JcbpBleConnectDialog.Status.TOP_CONNECTING,
            JcbpBleConnectDialog.Status.TOP_RETRY_CONNECTING -> {
                // 判断第二个设备是否在线
                if (viewModel.isSecondDeviceOnline()) {
                    // The second device is already online, so this step is marked done without
                    // scanning.
                    connectDialog?.status = JcbpBleConnectDialog.Status.TOP_CONNECT_DOWN
                    return
                }
                viewModel.startScan(mSearchResponse)
            }

            JcbpBleConnectDialog.Status.BOTTOM_CONNECT_DOWN -> {
                // A DOWN status closes the loading dialog. If the device is not actually online,
                // the step goes back to connecting.
                dismissLoadingDialog()
                if (!viewModel.isFirsDeviceOnline()) {
                    connectDialog?.status = JcbpBleConnectDialog.Status.BOTTOM_CONNECTING
                }
            }

            JcbpBleConnectDialog.Status.TOP_CONNECT_DOWN -> {
                dismissLoadingDialog()
                if (!viewModel.isSecondDeviceOnline()) {
                    // For the top step, falling back uses the retry status rather than the first
                    // connect.
                    connectDialog?.status = JcbpBleConnectDialog.Status.TOP_RETRY_CONNECTING
                }
            }

            else -> {}
        }
    }

    /**
     * Acts only while the dialog is showing. A DOWN status clears that device from the view model
     * and repeats its own connect step. A TIMEOUT status simply repeats the matching connect or
     * retry step.
     */
    override fun dialogOnReset(status: JcbpBleConnectDialog.Status) {
        connectDialog?.apply {
            if (!isShowing) return@apply
            when (status) {
                JcbpBleConnectDialog.Status.BOTTOM_CONNECT_DOWN -> {
                    viewModel.clearFirstDevice()
                    this.status = JcbpBleConnectDialog.Status.BOTTOM_CONNECTING
                }

                JcbpBleConnectDialog.Status.TOP_CONNECT_DOWN -> {
                    viewModel.clearSecondDevice()
                    this.status = JcbpBleConnectDialog.Status.TOP_CONNECTING
                }

                JcbpBleConnectDialog.Status.BOTTOM_RETRY_CONNECT_TIMEOUT -> {
                    this.status = JcbpBleConnectDialog.Status.BOTTOM_RETRY_CONNECTING
                }

                JcbpBleConnectDialog.Status.BOTTOM_CONNECT_TIMEOUT -> {
                    this.status = JcbpBleConnectDialog.Status.BOTTOM_CONNECTING
                }

                JcbpBleConnectDialog.Status.BOTTOM_RETRY_CONNECT_DOWN -> {
                    viewModel.clearFirstDevice()
                    this.status = JcbpBleConnectDialog.Status.BOTTOM_RETRY_CONNECTING
                }

                JcbpBleConnectDialog.Status.TOP_CONNECT_TIMEOUT -> {
                    this.status = JcbpBleConnectDialog.Status.TOP_CONNECTING
                }

                JcbpBleConnectDialog.Status.TOP_RETRY_CONNECT_TIMEOUT -> {
                    this.status = JcbpBleConnectDialog.Status.TOP_RETRY_CONNECTING
                }

                JcbpBleConnectDialog.Status.TOP_RETRY_CONNECT_DOWN -> {
                    viewModel.clearSecondDevice()
                    this.status = JcbpBleConnectDialog.Status.TOP_RETRY_CONNECTING
                }

                else -> {}
            }
        }
    }

    /**
     * Going back always lands on the bottom step. It is marked done if the first device is still
     * connected, otherwise it restarts connecting.
     */
    override fun dialogOnPre(status: JcbpBleConnectDialog.Status) {
        connectDialog?.apply {
            if (!isShowing) return@apply
            if (JcbpBleHelper.get().firstDevice?.isConnected == true) {
                this.status = JcbpBleConnectDialog.Status.BOTTOM_CONNECT_DOWN
            } else {
                this.status = JcbpBleConnectDialog.Status.BOTTOM_CONNECTING
            }
        }
    }

    /**
     * Going forward closes the dialog only when both devices are connected. Clearing the field
     * makes the next showConnectDialog build a fresh one. With only the second device connected
     * the top step shows as done; otherwise the top step starts connecting.
     */
    override fun dialogOnNext(status: JcbpBleConnectDialog.Status) {
        connectDialog?.apply {
            if (!isShowing) return@apply
            if (JcbpBleHelper.get().secondDevice?.isConnected == true) {
                if (JcbpBleHelper.get().firstDevice?.isConnected == true) {
                    dismiss()
                    connectDialog = null
                } else {
                    this.status = JcbpBleConnectDialog.Status.TOP_CONNECT_DOWN
                }
            } else {
                this.status = JcbpBleConnectDialog.Status.TOP_CONNECTING
            }
        }
    }

    /**
     * One callback instance serves every scan started by dialogOnStatus.
     */
    private val mSearchResponse: BleScanCallback<BleRssiDevice> =
        object : BleScanCallback<BleRssiDevice>() {
            override fun onScanFailed(errorCode: Int) {
                super.onScanFailed(errorCode)
                // Only the registration-failure code turns the Bluetooth adapter off. Other codes
                // are just passed to the base class.
                if (errorCode == ScanCallback.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED) {
                    val bluetoothManager =
                        getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
                    bluetoothManager.adapter.disable()
                }
            }

            override fun onStop() {
                super.onStop()
                // Clearing both flags when a scan stops lets the next scan handle results again.
                viewModel.startConnectFlag = false
                viewModel.startJudgeDeviceOtaFlag = false
                connectDialog?.apply {
                    // When the view model asks for an immediate stop, the dialog keeps its status.
                    // Otherwise each connecting step is turned into its matching timeout.
                    if (!isShowing || viewModel.stopScanImmediately) {
                        return@apply
                    }
                    when (status) {
                        // 第一次连接
                        JcbpBleConnectDialog.Status.BOTTOM_CONNECTING -> {
                            status = JcbpBleConnectDialog.Status.BOTTOM_CONNECT_TIMEOUT
                        }
                        // 第一次重连
                        JcbpBleConnectDialog.Status.BOTTOM_RETRY_CONNECTING -> {
                            status = JcbpBleConnectDialog.Status.BOTTOM_RETRY_CONNECT_TIMEOUT
                        }
                        // 第二次连接
                        JcbpBleConnectDialog.Status.TOP_CONNECTING -> {
                            status = JcbpBleConnectDialog.Status.TOP_CONNECT_TIMEOUT
                        }
                        // 第二次重连
                        JcbpBleConnectDialog.Status.TOP_RETRY_CONNECTING -> {
                            status = JcbpBleConnectDialog.Status.TOP_RETRY_CONNECT_TIMEOUT
                        }

                        else -> {}
                    }
                }
            }

            override fun onLeScan(device: BleRssiDevice?, rssi: Int, scanRecord: ByteArray) {
                // Devices without a name, or whose name lacks the fixed prefix, are ignored.
                if (device == null || device.bleName == null || !device.bleName.startsWith("CaDA BLE"))
                    return
                // Only one matching advertisement is handled per scan. The flag set at the end
                // blocks later results until onStop clears it.
                if (viewModel.startJudgeDeviceOtaFlag || viewModel.startConnectFlag) return
                // version bytes follow the 0x33 marker in the scan record, up to 0xCC
                try {
                    // indexOf returns -1 when a marker is missing, which makes copyOfRange throw.
                    // Such devices take the catch branch and are connected without a version
                    // check.
                    val bytes =
                        scanRecord.copyOfRange(
                            scanRecord.indexOf(0x33.toByte()),
                            scanRecord.indexOf(0xCC.toByte())
                        )
                    val majVer = bytes[4]
                    val minVer = bytes[5]
                    // The minor version is zero-padded to two digits: bytes 1 and 5 give "1.05",
                    // and 1 and 12 give "1.12".
                    device.otaVer = "$majVer." + if(minVer > 9) "$minVer" else "0${minVer}"
                    viewModel.requestServerVersion(device)
                } catch (e: Exception) {
                    dismissLoadingDialog()
                    viewModel.connectDevice(device)
                }
                // Set after both the version-check path and the direct-connect path, so no further
                // scan results are processed meanwhile.
                viewModel.startJudgeDeviceOtaFlag = true
            }
        }

}
