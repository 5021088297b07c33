/*
 * Runs a remote-control screen for two linked devices: a bottom (chassis) and a top (arm). It gets
 * Bluetooth permissions, uses a connection dialog to link both devices through JcbpBleHelper, and
 * turns the on-screen sticks and sliders into commands. Stick input goes into addTopCommand with
 * four channel values and slider input into addBottomCommand with two; each listener keeps the
 * last values sent, so small movements are dropped. Connection events flow back the other way:
 * scan results, onReady and disconnect callbacks change the dialog's status, and the dialog's
 * buttons start scans, clear devices or close it. The flags isStartConnect and stopScanImmediately
 * tie each scan to the dialog, and onBattery swaps the two battery icons.
 */
package com.ixtania.syrobot.ui.jcbp

import android.Manifest
import android.bluetooth.BluetoothManager
import android.os.Build
import android.util.Log
import android.widget.ImageView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.marginEnd
import androidx.core.view.marginStart
import cn.com.heaton.blelibrary.ble.callback.BleScanCallback
import com.miveria.base.util.MediaUtil
import com.sysaro.myrockerview.HorizonSlideView
import com.sysaro.myrockerview.SquareRockerView
import com.sysaro.myrockerview.VerticalSlideView
import com.ixtania.syrobot.R
import com.ixtania.syrobot.ble.bean.BleRssiDevice
import com.ixtania.syrobot.databinding.ActivityMouldControlJcbpBinding
import com.ixtania.syrobot.ext.addTo
import com.ixtania.syrobot.mvp.BaseActivity
import com.ixtania.syrobot.ui.jcbp.JcbpBleConnectDialog.Status
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.disposables.CompositeDisposable

/**
 * Acts as the helper's connection-status and read listener and as the dialog's status callback, so
 * every connection event and dialog button ends up in one of its methods.
 */
class MouldControlJCBPActivity : BaseActivity<ActivityMouldControlJcbpBinding>(),
    JcbpBleHelper.OnConnectStatusChangeListener, JcbpBleConnectDialog.OnStatusChange,
    JcbpBleHelper.OnReadListener {

    /**
     * Null until showConnectDialog creates it, and null again after dialogOnNext dismisses it once
     * both devices are connected.
     */
    private var connectDialog: JcbpBleConnectDialog? = null
    /**
     * Set once onLeScan hands a matching device to connectDevice, so later results from the same
     * scan are ignored; cleared in the scan's onStop.
     */
    private var isStartConnect = false       // 判断是否开始连接
    /**
     * True when onReady stopped the scan after a connection, false whenever dialogOnStatus starts
     * a scan; onStop only turns a connecting status into a timeout while this is false.
     */
    private var stopScanImmediately = false  // 是否立即停止扫描 true：是 false：否
    companion object {
        private const val TAG = "MouldControlJCBP"
    }

    /**
     * API 31 and above need the BLUETOOTH_SCAN, ADVERTISE and CONNECT runtime permissions; older
     * releases ask for BLUETOOTH plus fine location instead, as chosen in init.
     */
    private val isAndroid12 by lazy {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
    }

    /**
     * Last values sent for each control channel, stored with the sign already inverted where
     * noted; both vertical values go into every bottom command and all four rocker values into
     * every top command, so one control's release still carries the other controls' current
     * values.
     */
    private var lastLeftVerticalPercent = 0F
    private var lastRightVerticalPercent = 0F
    private var lastRockAPercent = 0F
    private var lastRockBPercent = 0F
    private var lastRockCPercent = 0F
    private var lastRockDPercent = 0F
    private var isLocked = false

    /**
     * Rocker deflection times 100, shown on the main dashboard as absolute values.
     */
    private var rockASpeed = 0F
    private var rockBSpeed = 0F
    private var rockCSpeed = 0F
    private var rockDSpeed = 0F

    /**
     * Slider deflection times -100, shown on the left and right dashboards.
     */
    private var verticalASpeed = 0F
    private var verticalCSpeed = 0F

    /**
     * True from a voice-button tap until the clip's completion callback fires.
     */
    var isRobotSoundPlaying = false
    /**
     * Holds the permission subscriptions from init so onDestroy can dispose them.
     */
    private var co = CompositeDisposable()

    private var mediaUtil = MediaUtil()
    /**
     * Only the first entry is played, by the voice button.
     */
    private val robotSoundList = arrayOf("jcbp.wav")

    override fun getViewBinding(): ActivityMouldControlJcbpBinding {
        return ActivityMouldControlJcbpBinding.inflate(layoutInflater)
    }

    /**
     * Order matters: the player is set up before the voice button can play, and the read listener
     * is registered before any device connects so battery reports reach onBattery. The connection
     * dialog appears only after the requested permissions are granted; on denial a toast is shown
     * and no scan starts.
     */
    override fun init() {
        mediaUtil.initPlayer()
        initControlContent()

        JcbpBleHelper.get().setonReadListener(this)

        if (isAndroid12) {
            RxPermissions(this)
                .request(
                    Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_ADVERTISE,
                    Manifest.permission.BLUETOOTH_CONNECT
                )
                .subscribe {
                    // RxPermissions emits true here only when every listed permission is granted.
                    if (it) {
                        showConnectDialog()
                    } else {
                        Toast.makeText(
                            this,
                            getString(R.string.blu_permission_hint),
                            Toast.LENGTH_SHORT
                        )
                            .show()
                    }
                }
                .addTo(co)
        } else {
            RxPermissions(this)
                .request(
                    Manifest.permission.BLUETOOTH,
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
                .subscribe {
                    if (it) {
                        showConnectDialog()
                    } else {
                        Toast.makeText(
                            this,
                            getString(R.string.blu_permission_hint),
                            Toast.LENGTH_SHORT
                        )
                            .show()
                    }
                }
                .addTo(co)
        }
    }

    /**
     * Disposes pending permission results, frees the sound player and queues a stop command
     * through the helper before the activity is torn down.
     */
    override fun onDestroy() {
        co.dispose()
        mediaUtil.releaseSound()
        JcbpBleHelper.get().addStopCommand()
        super.onDestroy()
    }

    /**
     * Adjusts the background layout for wide screens, then wires each control to its helper
     * command; the listeners share the last-value fields, so each command also carries the other
     * controls' current state.
     */
    private fun initControlContent() {

        //屏幕宽高比大于16:9时，按比例修正左右背景与中线之间的距离
        val dm = resources.displayMetrics
        // Worked example: 2340x1080 gives 2.1667, above 16/9 (1.7778), so shared = 1.25 * 2.1667 /
        // 1.7778 ≈ 1.523 and a 40px margin becomes 60px after truncation.
        val imgSize = dm.widthPixels.toFloat() / dm.heightPixels.toFloat()
        if (imgSize > 16f / 9f) {
            val shared = 1.25 * imgSize / (16f / 9f)
            // Clones the current constraints so that applying them changes only the two
            // background-to-guideline margins.
            val constraintSet = ConstraintSet().apply {
                clone(binding.clBg)
                connect(
                    binding.ivLeftBg.id,
                    ConstraintSet.END,
                    binding.glCenterH.id,
                    ConstraintSet.START,
                    (binding.ivLeftBg.marginEnd * shared).toInt()
                )
                connect(
                    binding.ivRightBg.id,
                    ConstraintSet.START,
                    binding.glCenterH.id,
                    ConstraintSet.END,
                    (binding.ivRightBg.marginStart * shared).toInt()
                )
            }
            constraintSet.applyTo(binding.clBg)
        } else {
            // At 16:9 or narrower the margins stay as laid out and both background images are
            // stretched to fill their bounds instead.
            binding.apply {
                ivLeftBg.scaleType = ImageView.ScaleType.FIT_XY
                ivRightBg.scaleType = ImageView.ScaleType.FIT_XY
            }
        }

        //锁定时，上下限位
        isLocked = binding.hsLock.isLocked.also {
            // Applies the lock switch's starting state to both sliders before any listener fires;
            // later changes arrive through the hsLock listener.
            binding.leftVsView.setLock(it)
            binding.rightVsView.setLock(it)
        }

        //返回
        binding.ivJcbpBack.setOnClickListener { finish() }

        //左侧的前后与转动方向控制
        binding.leftRockView.setOnShakeListener(object : SquareRockerView.OnShakeListener {
            override fun onStart() {

            }

            // Left stick: x feeds channel A and y channel B. The dashboard is refreshed on every
            // event, before the change check, but a command is sent only when A (inverted x) or B
            // moved by 0.05 or more; e.g. last A -0.20 and B 0.50 with new x 0.22, y 0.53 differ
            // by 0.02 and 0.03, so nothing is sent.
            override fun xyDistancePercent(xDistancePercent: Float, yDistancePercent: Float) {
                Log.d(TAG, "xyDistancePercent: $xDistancePercent,$yDistancePercent")
                rockASpeed = xDistancePercent * 100
                rockBSpeed = yDistancePercent * 100
                binding.dashboardView.setSpeed(
                    Math.abs(rockASpeed),
                    Math.abs(rockBSpeed),
                    Math.abs(rockCSpeed),
                    Math.abs(rockDSpeed)
                )
                if ((Math.abs((lastRockAPercent - (xDistancePercent * -1))) < 0.05) && (Math.abs(
                        lastRockBPercent - yDistancePercent
                    ) < 0.05)
                ) {
                    return
                }
                // A is stored negated, so pushing x to 0.4 sends -0.4; the check above compares
                // against this negated form.
                lastRockAPercent = xDistancePercent * -1
                lastRockBPercent = yDistancePercent
                // The first argument is false for a live move; the right stick's last C and D are
                // resent unchanged.
                JcbpBleHelper.get().addTopCommand(
                    false,
                    lastRockAPercent,
                    lastRockBPercent,
                    lastRockCPercent,
                    lastRockDPercent
                )
            }

            // Release zeroes only A and B and sends with true; rockASpeed and rockBSpeed are not
            // reset and the dashboard is not refreshed here.
            override fun onFinish() {
                lastRockAPercent = 0f
                lastRockBPercent = 0f
                JcbpBleHelper.get().addTopCommand(
                    true,
                    lastRockAPercent,
                    lastRockBPercent,
                    lastRockCPercent,
                    lastRockDPercent
                )
            }

        })

        //右侧的上下与左右控制
        binding.rightRockView.setOnShakeListener(object : SquareRockerView.OnShakeListener {
            override fun onStart() {

            }

            // Right stick mirrors the left with the axes swapped: y goes to channel C unchanged
            // and x to channel D negated, with the same 0.05 change threshold across both
            // channels.
            override fun xyDistancePercent(xDistancePercent: Float, yDistancePercent: Float) {
                Log.d(TAG, "xyDistancePercent: $xDistancePercent,$yDistancePercent")
                rockCSpeed = yDistancePercent * 100
                rockDSpeed = xDistancePercent * 100
                binding.dashboardView.setSpeed(
                    Math.abs(rockASpeed),
                    Math.abs(rockBSpeed),
                    Math.abs(rockCSpeed),
                    Math.abs(rockDSpeed)
                )
                if ((Math.abs(lastRockCPercent - yDistancePercent) < 0.05) && (Math.abs(
                        lastRockDPercent - xDistancePercent * -1
                    ) < 0.05)
                ) {
                    return
                }
                lastRockCPercent = yDistancePercent
                lastRockDPercent = xDistancePercent * -1
                JcbpBleHelper.get().addTopCommand(
                    false,
                    lastRockAPercent,
                    lastRockBPercent,
                    lastRockCPercent,
                    lastRockDPercent
                )
            }

            // Zeroes only C and D, so the left stick's A and B still go out in the release
            // command.
            override fun onFinish() {
                lastRockCPercent = 0f
                lastRockDPercent = 0f
                JcbpBleHelper.get().addTopCommand(
                    true,
                    lastRockAPercent,
                    lastRockBPercent,
                    lastRockCPercent,
                    lastRockDPercent
                )
            }

        })

        //左侧T臂控制
        binding.leftVsView.setOnShakeListener(object : VerticalSlideView.OnShakeListener {
            override fun onStart() {

            }

            // Left slider: the stored value is the negated percent, so a reading of 0.3 is kept as
            // -0.3 and shown as speed -30. Unlike the sticks, the change check comes first, so
            // small moves update neither the dashboard nor the command; last -0.30 and a new 0.33
            // differ by 0.03 and are skipped.
            override fun DistancePercent(DistancePercent: Float) {
                Log.d(TAG, "leftVsView: $DistancePercent")
                if (Math.abs(lastLeftVerticalPercent - DistancePercent * -1) < 0.05) {
                    return
                }
                verticalASpeed = -1 * 100 * DistancePercent
                binding.dashboardViewLeft.setSpeed(
                    verticalASpeed
                )
                lastLeftVerticalPercent = DistancePercent * -1
                // Sends both slider values so the right slider's last value is kept.
                JcbpBleHelper.get().addBottomCommand(
                    false,
                    lastLeftVerticalPercent,
                    lastRightVerticalPercent
                )
            }

            // On release the left dashboard and value drop to 0 and the command is sent with true,
            // still carrying the right slider's value.
            override fun onFinish() {
                verticalASpeed = 0f
                binding.dashboardViewLeft.setSpeed(
                    verticalASpeed
                )
                lastLeftVerticalPercent = 0F
                JcbpBleHelper.get().addBottomCommand(
                    true,
                    lastLeftVerticalPercent,
                    lastRightVerticalPercent
                )
            }

        })

        //右侧T臂控制
        binding.rightVsView.setOnShakeListener(object : VerticalSlideView.OnShakeListener {
            override fun onStart() {

            }

            // Same handling as the left slider, writing the right value and the right dashboard.
            override fun DistancePercent(DistancePercent: Float) {
                Log.d(TAG, "rightVsView: $DistancePercent")
                if (Math.abs(lastRightVerticalPercent - DistancePercent * -1) < 0.05) {
                    return
                }
                verticalCSpeed = -1 * 100 * DistancePercent
                binding.dashboardViewRight.setSpeed(
                    verticalCSpeed
                )
                lastRightVerticalPercent = DistancePercent * -1
                JcbpBleHelper.get().addBottomCommand(
                    false,
                    lastLeftVerticalPercent,
                    lastRightVerticalPercent
                )
            }

            override fun onFinish() {
                verticalCSpeed = 0f

                binding.dashboardViewRight.setSpeed(
                    verticalCSpeed
                )
                lastRightVerticalPercent = 0F
                JcbpBleHelper.get().addBottomCommand(
                    true,
                    lastLeftVerticalPercent,
                    lastRightVerticalPercent
                )
            }

        })

        //锁定限位
        binding.hsLock.setOnStatusChangeListener(object : HorizonSlideView.OnStatusChangeListener {
            // Later lock-switch changes apply to both sliders together, the same way as the
            // initial state read above.
            override fun onStatusChange(isOpen: Boolean) {
                binding.leftVsView.setLock(isOpen)
                binding.rightVsView.setLock(isOpen)
            }

        })

        //语音
        binding.ivJcbpVoice.setOnClickListener {
            // The flag stays true until MediaUtil reports completion of the clip.
            isRobotSoundPlaying = true
            mediaUtil.playSound(
                this,
                robotSoundList[0],
                false,
                object : MediaUtil.OnSoundCompletionListener {
                    override fun onCompletion() {
                        isRobotSoundPlaying = false
                    }
                })
        }
    }

    /**
     * Picks the dialog status from which devices the helper reports as connected. Only bottom
     * connected asks to reconnect the top, only top connected asks to reconnect the bottom, and
     * neither starts with the bottom; with both connected nothing is shown. A dialog already
     * showing is reused by changing its status rather than opening a second one.
     */
    private fun showConnectDialog() {
        //激活系统蓝牙
        val mBluetoothManager =
            getSystemService(BLUETOOTH_SERVICE) as BluetoothManager?
        val mBluetoothAdapter = mBluetoothManager!!.adapter
        // Turns the adapter on before any scan the dialog may start.
        mBluetoothAdapter.enable()

        if (JcbpBleHelper.get().isBottomDeviceConnected) {
            // 未连接上机械臂的车，或者机械臂已断开
            if (!JcbpBleHelper.get().isTopDeviceConnected) {
                if (connectDialog != null && connectDialog!!.isShowing) {
                    connectDialog!!.status = Status.TOP_RETRY_CONNECTING
                } else {
                    connectDialog =
                        JcbpBleConnectDialog(this, JcbpBleConnectDialog.Status.TOP_RETRY_CONNECTING, this)
                    connectDialog!!.showPopupWindow()
                }
            }
        } else if (JcbpBleHelper.get().isTopDeviceConnected) {
            // 未连接上底盘的车，或者底盘已断开
            if (connectDialog != null && connectDialog!!.isShowing) {
                connectDialog!!.status = JcbpBleConnectDialog.Status.BOTTOM_RETRY_CONNECTING
            } else {
                connectDialog =
                    JcbpBleConnectDialog(this, JcbpBleConnectDialog.Status.BOTTOM_RETRY_CONNECTING, this)
                connectDialog!!.showPopupWindow()
            }
        } else {
            // 初始状态：底盘、机械臂都未连接
            if (connectDialog != null && connectDialog!!.isShowing) {
                connectDialog!!.status = JcbpBleConnectDialog.Status.BOTTOM_CONNECTING
            } else {
                connectDialog =
                    JcbpBleConnectDialog(this, JcbpBleConnectDialog.Status.BOTTOM_CONNECTING, this)
                connectDialog!!.showPopupWindow()
            }
        }

    }

    /**
     * Only a fully disconnected device brings the dialog back; connecting or connected changes are
     * ignored, and showConnectDialog then picks the retry status for whichever side is now
     * missing.
     */
    override fun onConnectionChanged(device: BleRssiDevice) {
        if (!device.isConnected && !device.isConnecting && device.isDisconnected) {
            showConnectDialog()
        }
    }

    override fun onConnectCancel(device: BleRssiDevice?) {
    }

    /**
     * Scan callback passed to each startScan call in dialogOnStatus; it connects to the first
     * device whose name has the expected prefix and reports the end of scanning to the dialog.
     */
    private val mSearchResponse = object : BleScanCallback<BleRssiDevice?>() {
        override fun onScanFailed(errorCode: Int) {
            super.onScanFailed(errorCode)
            // Only error code 2 switches the adapter off; other failures leave Bluetooth as it is,
            // and the next showConnectDialog call enables it again.
            if (errorCode == 2) {
                //扫描失败，关闭系统蓝牙
                val mBluetoothManager =
                    getSystemService(BLUETOOTH_SERVICE) as BluetoothManager?
                val mBluetoothAdapter = mBluetoothManager!!.adapter
                mBluetoothAdapter.disable()
            }
        }

        override fun onLeScan(device: BleRssiDevice?, rssi: Int, scanRecord: ByteArray) {
            // Requires a non-null name starting with the fixed prefix; isStartConnect limits each
            // scan to one connect attempt, so a second matching device seen before onStop is
            // skipped.
            if (device != null && device.bleName != null
                && device.bleName.startsWith("CaDA BLE") && !isStartConnect
            ) {
                JcbpBleHelper.get().connectDevice(device, this@MouldControlJCBPActivity)
                isStartConnect = true
            }
        }

        override fun onStop() {
            super.onStop()

            // Clearing this here lets the next scan connect again.
            isStartConnect = false

            // 扫描停止且非主动停止时，更新状态为搜索超时（底盘，机械臂）
            if (connectDialog != null && connectDialog!!.isShowing && !stopScanImmediately) {
                // Each connecting status maps to its timeout counterpart, e.g. BOTTOM_CONNECTING
                // becomes BOTTOM_CONNECT_TIMEOUT; other statuses, such as a finished connection,
                // are left alone.
                when (connectDialog!!.status) {
                    // 底盘连接时停止扫描, 更新状态为搜索超时
                    JcbpBleConnectDialog.Status.BOTTOM_CONNECTING -> connectDialog!!.status =
                        JcbpBleConnectDialog.Status.BOTTOM_CONNECT_TIMEOUT

                    // 底盘重新连接时停止扫描, 更新状态为重连搜索超时
                    JcbpBleConnectDialog.Status.BOTTOM_RETRY_CONNECTING -> connectDialog!!.status =
                        JcbpBleConnectDialog.Status.BOTTOM_RETRY_CONNECT_TIMEOUT

                    // 机械臂连接时停止扫描, 更新状态为搜索超时
                    JcbpBleConnectDialog.Status.TOP_CONNECTING -> connectDialog!!.status =
                        JcbpBleConnectDialog.Status.TOP_CONNECT_TIMEOUT

                    // 机械臂重新连接时停止扫描, 更新状态为重连搜索超时
                    JcbpBleConnectDialog.Status.TOP_RETRY_CONNECTING -> connectDialog!!.status =
                        JcbpBleConnectDialog.Status.TOP_RETRY_CONNECT_TIMEOUT

                    else -> {}
                }
            }
        }
    }

    /**
     * The device's role comes from the dialog's current status, not from the device: under a
     * bottom status it is stored as the bottom device, under a top status as the top device.
     * stopScanImmediately is set before stopScan so the scan's onStop does not turn the status
     * into a timeout. With no dialog showing, the ready device is assigned to neither role.
     */
    override fun onReady(device: BleRssiDevice) {
        // 底盘/机械臂服务已连接时弹窗提示修改为连接成功
        if (connectDialog != null && connectDialog!!.isShowing) {
            when (connectDialog!!.status) {
                JcbpBleConnectDialog.Status.BOTTOM_CONNECTING, JcbpBleConnectDialog.Status.BOTTOM_RETRY_CONNECTING -> {
                    stopScanImmediately = true
                    JcbpBleHelper.get().stopScan()
                    JcbpBleHelper.get().setBottomDevice(device)

                    // If the top device is already linked, this was a reconnect of the bottom, so
                    // the retry success status is used.
                    if (JcbpBleHelper.get().topDevice != null && JcbpBleHelper.get().topDevice.isConnected) {
                        connectDialog!!.status = JcbpBleConnectDialog.Status.BOTTOM_RETRY_CONNECT_DOWN
                    } else {
                        connectDialog!!.status = JcbpBleConnectDialog.Status.BOTTOM_CONNECT_DOWN
                    }
                }
                JcbpBleConnectDialog.Status.TOP_CONNECTING -> {
                    stopScanImmediately = true
                    JcbpBleHelper.get().stopScan()
                    JcbpBleHelper.get().setTopDevice(device)
                    connectDialog!!.status = JcbpBleConnectDialog.Status.TOP_CONNECT_DOWN
                }
                JcbpBleConnectDialog.Status.TOP_RETRY_CONNECTING -> {
                    stopScanImmediately = true
                    JcbpBleHelper.get().stopScan()
                    JcbpBleHelper.get().setTopDevice(device)
                    connectDialog!!.status = JcbpBleConnectDialog.Status.TOP_RETRY_CONNECT_DOWN
                }
                else -> {}
            }
        }
    }

    // 点击弹窗退出当前页面
    override fun dialogOnBack() {
        finish()
    }

    // 根据弹窗状态对应对应部件的下一状态
    override fun dialogOnStatus(status: JcbpBleConnectDialog.Status) {
        // Each scan start sets stopScanImmediately to false first, so the scan's end counts as a
        // timeout unless onReady stops it before then.
        when (status) {
            // 当前为底盘连接中时，开始扫描（底盘）
            JcbpBleConnectDialog.Status.BOTTOM_CONNECTING, JcbpBleConnectDialog.Status.BOTTOM_RETRY_CONNECTING -> {
                stopScanImmediately = false
                JcbpBleHelper.get().startScan(mSearchResponse)
            }

            // 当前为机械臂连接中时，已连接则更新状态为已连接，否则开始扫描（机械臂）
            JcbpBleConnectDialog.Status.TOP_CONNECTING, JcbpBleConnectDialog.Status.TOP_RETRY_CONNECTING -> {
                // No scan is needed while the top device is still connected; e.g. entering
                // TOP_RETRY_CONNECTING with a live top device goes straight to TOP_CONNECT_DOWN.
                if (JcbpBleHelper.get().topDevice != null && JcbpBleHelper.get().topDevice.isConnected) {
                    connectDialog!!.status = JcbpBleConnectDialog.Status.TOP_CONNECT_DOWN
                } else {
                    stopScanImmediately = false
                    JcbpBleHelper.get().startScan(mSearchResponse)
                }
            }

            // 当前为已连接（底盘），底盘设备不存在或未连接时更新状态为连接中（底盘）
            JcbpBleConnectDialog.Status.BOTTOM_CONNECT_DOWN -> {
                // Keeps the dialog from showing success after the device dropped or was cleared by
                // a reset.
                if (JcbpBleHelper.get().bottomDevice == null || !JcbpBleHelper.get().bottomDevice.isConnected) {
                    connectDialog!!.status = JcbpBleConnectDialog.Status.BOTTOM_CONNECTING
                }
            }

            // 当前为已连接（机械臂），机械臂设备不存在或未连接时更新状态为重连中（机械臂）
            JcbpBleConnectDialog.Status.TOP_CONNECT_DOWN -> {
                if (JcbpBleHelper.get().topDevice == null || !JcbpBleHelper.get().topDevice.isConnected) {
                    connectDialog!!.status = JcbpBleConnectDialog.Status.TOP_RETRY_CONNECTING
                }
            }
            else -> return
        }
    }

    // 点击弹窗的重置
    override fun dialogOnReset(status: JcbpBleConnectDialog.Status) {
        // Reset on a success status disconnects the stored device if it is still linked, clears it
        // from the helper and returns to the matching connecting status; with no stored device the
        // status stays as it is. Reset on a timeout status only returns to the matching connecting
        // status.
        if (connectDialog != null && connectDialog!!.isShowing) {
            when (status) {
                // 已连接（底盘）：断开底盘后更新为连接中
                JcbpBleConnectDialog.Status.BOTTOM_CONNECT_DOWN -> {
                    if (JcbpBleHelper.get().bottomDevice != null) {
                        if (JcbpBleHelper.get().bottomDevice.isConnected) {
                            JcbpBleHelper.get().disConnectDevice(
                                JcbpBleHelper.get().bottomDevice,
                                this
                            )
                        }
                        JcbpBleHelper.get().setBottomDevice(null)
                        connectDialog!!.status = JcbpBleConnectDialog.Status.BOTTOM_CONNECTING
                    }
                }
                // 已连接（机械臂）：断开机械臂后更新为连接中
                JcbpBleConnectDialog.Status.TOP_CONNECT_DOWN -> {
                    if (JcbpBleHelper.get().topDevice != null) {
                        if (JcbpBleHelper.get().topDevice.isConnected) {
                            JcbpBleHelper.get().disConnectDevice(
                                JcbpBleHelper.get().topDevice,
                                this
                            )
                        }
                        JcbpBleHelper.get().setTopDevice(null)
                        connectDialog!!.status = JcbpBleConnectDialog.Status.TOP_CONNECTING
                    }
                }
                // 重连超时（底盘）：更新为重连中
                JcbpBleConnectDialog.Status.BOTTOM_RETRY_CONNECT_TIMEOUT -> {
                    connectDialog!!.status = JcbpBleConnectDialog.Status.BOTTOM_RETRY_CONNECTING
                }
                // 连接超时（底盘）：更新为连接中
                JcbpBleConnectDialog.Status.BOTTOM_CONNECT_TIMEOUT -> {
                    connectDialog!!.status = JcbpBleConnectDialog.Status.BOTTOM_CONNECTING
                }
                // 重连成功（底盘）：断开底盘后更新为重连中
                JcbpBleConnectDialog.Status.BOTTOM_RETRY_CONNECT_DOWN -> {
                    if (JcbpBleHelper.get().bottomDevice != null) {
                        if (JcbpBleHelper.get().bottomDevice.isConnected) {
                            JcbpBleHelper.get().disConnectDevice(
                                JcbpBleHelper.get().bottomDevice,
                                this
                            )
                        }
                        JcbpBleHelper.get().setBottomDevice(null)
                        connectDialog!!.status = JcbpBleConnectDialog.Status.BOTTOM_RETRY_CONNECTING
                    }
                }

                // 连接超时（机械臂）：更新为连接中
                JcbpBleConnectDialog.Status.TOP_CONNECT_TIMEOUT -> {
                    connectDialog!!.status = JcbpBleConnectDialog.Status.TOP_CONNECTING
                }

                // 重连超时（机械臂）：更新为重连中
                JcbpBleConnectDialog.Status.TOP_RETRY_CONNECT_TIMEOUT -> {
                    connectDialog!!.status = JcbpBleConnectDialog.Status.TOP_RETRY_CONNECTING
                }

                // 重连成功（机械臂）：断开机械臂后更新为重连中
                JcbpBleConnectDialog.Status.TOP_RETRY_CONNECT_DOWN -> {
                    if (JcbpBleHelper.get().topDevice != null) {
                        if (JcbpBleHelper.get().topDevice.isConnected) {
                            JcbpBleHelper.get().disConnectDevice(
                                JcbpBleHelper.get().topDevice,
                                this
                            )
                        }
                        JcbpBleHelper.get().setTopDevice(null)
                        connectDialog!!.status = JcbpBleConnectDialog.Status.TOP_RETRY_CONNECTING
                    }
                }
                else -> return
            }
        }
    }

    // 点击Pre时刷新连接或者重试（底盘），底盘连接状态更新
    override fun dialogOnPre(status: JcbpBleConnectDialog.Status) {
        // The outcome depends only on whether the helper's bottom device exists and is connected.
        if (connectDialog != null && connectDialog!!.isShowing) {
            if (JcbpBleHelper.get().bottomDevice != null && JcbpBleHelper.get().bottomDevice.isConnected) {
                connectDialog!!.status = JcbpBleConnectDialog.Status.BOTTOM_CONNECT_DOWN
            } else {
                connectDialog!!.status = JcbpBleConnectDialog.Status.BOTTOM_CONNECTING
            }
        }
    }

    // 点击Next时刷新连接或者重试（机械臂），机械臂及全部连接成功时关闭弹窗
    override fun dialogOnNext(status: JcbpBleConnectDialog.Status) {
        // Closes the dialog only when both devices are connected, and nulls the field so a later
        // disconnect builds a new dialog. A connected top without a bottom shows TOP_CONNECT_DOWN,
        // and a missing top goes back to TOP_CONNECTING.
        if (connectDialog != null && connectDialog!!.isShowing) {
            if (JcbpBleHelper.get().topDevice != null && JcbpBleHelper.get().topDevice.isConnected) {
                if (JcbpBleHelper.get().bottomDevice != null && JcbpBleHelper.get().bottomDevice.isConnected) {
                    connectDialog!!.dismiss()
                    connectDialog = null
                } else {
                    connectDialog!!.status = JcbpBleConnectDialog.Status.TOP_CONNECT_DOWN
                }
            } else {
                connectDialog!!.status = JcbpBleConnectDialog.Status.TOP_CONNECTING
            }
        }
    }

    /**
     * Icon A shows the bottom device and icon B the top; values below 40 show the low icon, so 39
     * is low and 40 is normal.
     */
    override fun onBattery(isBottom: Boolean, batteryPercent: Int) {
        if (isBottom) {
            if (batteryPercent < 40) {
                binding.ivJcbpBatteryA.setImageResource(R.drawable.jcbp_battery_low)
            } else {
                binding.ivJcbpBatteryA.setImageResource(R.drawable.jcbp_battery)
            }
        } else {
            if (batteryPercent < 40) {
                binding.ivJcbpBatteryB.setImageResource(R.drawable.jcbp_battery_low)
            } else {
                binding.ivJcbpBatteryB.setImageResource(R.drawable.jcbp_battery)
            }
        }
    }

    /**
     * Connect timeouts and exceptions reported by the helper leave the dialog as it is; scan
     * timeouts reach the dialog through the scan's onStop instead.
     */
    override fun onConnectTimeOut(device: BleRssiDevice?) {

    }

    override fun onConnectException(device: BleRssiDevice?, errorCode: Int) {

    }
}
