/*
 * Drives a control screen for two Bluetooth LE units. It scans for advertisers whose name starts
 * with "CaDA BLE", reads a firmware version from the advertisement and asks the view model whether
 * an OTA update is needed, then connects. Once connected, the units are driven from a steering
 * wheel, a speed control, two vertical sliders and function buttons. The ClaasBleConnectDialog
 * acts as a step-by-step state machine: this activity reacts to its callbacks and to view model
 * LiveData by moving it between CONNECTING, CONNECT_DOWN and CONNECT_TIMEOUT statuses for its
 * BOTTOM and TOP steps. The scan callback, the dialog handlers and the view model share the flags
 * startConnectFlag, startJudgeDeviceOtaFlag and stopScanImmediately, plus the connectDialog field.
 */
package com.ixtania.syrobot.feature.batterbox.view.claas

import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanCallback
import android.content.Context
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.content.res.AppCompatResources
import cn.com.heaton.blelibrary.ble.callback.BleScanCallback
import com.ixtania.syrobot.R
import com.ixtania.syrobot.base.BaseActivity
import com.ixtania.syrobot.bean.BleRssiDevice
import com.ixtania.syrobot.databinding.ActivityMouldControlClaasBinding
import com.ixtania.syrobot.ext.click
import com.ixtania.syrobot.feature.batterbox.data.claas.ClaasFunctionRes
import com.ixtania.syrobot.feature.batterbox.data.claas.ClaasFunctionSliderRes
import com.ixtania.syrobot.feature.batterbox.data.claas.ClaasFunctionStatus
import com.ixtania.syrobot.feature.batterbox.data.claas.ClaasRotateStatus
import com.ixtania.syrobot.feature.batterbox.data.claas.SpeedDirection
import com.ixtania.syrobot.feature.batterbox.model.claas.ClaasViewModel
import com.ixtania.syrobot.feature.batterbox.view.common.BatteryBoxOtaUpdateDialog
import com.ixtania.syrobot.widget.dialog.OtaTipDialog
import com.ixtania.syrobot.widget.rockerview.VerticalSlideToggleView
import com.ixtania.syrobot.widget.rockerview.VerticalSlideView

/**
 * Implements the dialog's OnStatusChange so that every connect-dialog action is routed back here.
 * This instance is passed as the listener each time showConnectDialog builds a dialog.
 */
class MouldControlClaasActivity : BaseActivity<ActivityMouldControlClaasBinding>(),
    ClaasBleConnectDialog.OnStatusChange {

    companion object {
        /**
         * Used only as the tag for the Log.d calls in this class.
         */
        private const val TAG = "MouldControlJCBP"
    }

    /**
     * Obtained through viewModels(), so it is scoped to this activity and kept across
     * configuration changes; onDestroy calls its release method.
     */
    private val viewModel by viewModels<ClaasViewModel>()

    /**
     * Null until showConnectDialog builds one; it is set back to null only when dialogOnNext
     * dismisses it with both units online. Every handler checks it for null and isShowing before
     * changing its status.
     */
    private var connectDialog: ClaasBleConnectDialog? = null
    /**
     * Created only when an OTA connection succeeds with a non-null bean and no OTA dialog is
     * already showing.
     */
    private var otaDialog: BatteryBoxOtaUpdateDialog? = null
    /**
     * Rebuilt for each needUpdate result unless one is already showing, in which case that result
     * gets no prompt.
     */
    private var otaTipDialog: OtaTipDialog? = null

    /**
     * One callback instance is reused by every startScan call in dialogOnStatus, so its flag
     * checks apply to BOTTOM and TOP scans alike.
     */
    private val mSearchResponse: BleScanCallback<BleRssiDevice> =
        object : BleScanCallback<BleRssiDevice>() {
            // Handles each advertisement; devices whose name is null or lacks the prefix are
            // skipped. Only the first matching device in a scan is acted on, because
            // startJudgeDeviceOtaFlag is set after handling it and is cleared again only in
            // onStop. Later hits in the same scan are therefore ignored.
            override fun onLeScan(device: BleRssiDevice?, rssi: Int, scanRecord: ByteArray) {
                if (device?.bleName != null && device.bleName!!.startsWith("CaDA BLE")) {
                    if (!viewModel.startJudgeDeviceOtaFlag) {
                        if (!viewModel.startConnectFlag) {
                            showLoadingDialog()
                            try {
                                // The version comes from the bytes between the first 0x33 and the
                                // first 0xcc in the raw scan record, and bytes 4 and 5 of that
                                // slice are the main and child numbers. A missing marker makes
                                // indexOf return -1, so copyOfRange throws. A slice shorter than
                                // six bytes makes the indexing throw. Both errors land in the
                                // catch.
                                val start = scanRecord.indexOf(0x33.toByte())
                                val end = scanRecord.indexOf(0xcc.toByte())
                                val firmwareVersionSubArray = scanRecord.copyOfRange(start, end)
                                val main = firmwareVersionSubArray[4]
                                val child = firmwareVersionSubArray[5]
                                // Pads the child number to two digits. For example, main 1 with
                                // child 5 gives "1.05", and main 2 with child 12 gives "2.12".
                                val childStr = if (child > 9) child.toString() else "0$child"
                                device.otaVer = "${main}.${childStr}"
                                // Its answer is handled by the deviceOtaResultLiveData observer,
                                // which dismisses the loading dialog and then either offers an OTA
                                // update or connects.
                                viewModel.requestServerVersion(device)
                            } catch (e: Exception) {
                                // Without a readable version, the OTA check is skipped and the
                                // device is connected directly.
                                dismissLoadingDialog()
                                viewModel.connectDevice(device)
                            }
                            // Set on both the success and the failure path, so a device whose
                            // record failed to parse still blocks further handling until the scan
                            // stops.
                            viewModel.startJudgeDeviceOtaFlag = true
                        }
                    }
                }
            }

            // Only the registration failure is handled: the Bluetooth adapter is turned off.
            // showConnectDialog turns the adapter on again whenever the connect dialog is
            // requested.
            override fun onScanFailed(errorCode: Int) {
                super.onScanFailed(errorCode)
                if (errorCode == ScanCallback.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED) {
                    val bluetoothManager = getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
                    bluetoothManager.adapter.disable()
                }
            }

            // Runs when the scan ends. Both flags are cleared so the next scan can act on a device
            // again. A showing dialog that is still in a CONNECTING status was never moved to a
            // DOWN status by the ready observer. It is therefore switched to the matching TIMEOUT
            // status; for example, TOP_RETRY_CONNECTING becomes TOP_RETRY_CONNECT_TIMEOUT.
            override fun onStop() {
                super.onStop()
                viewModel.startConnectFlag = false
                viewModel.startJudgeDeviceOtaFlag = false
                if (connectDialog != null) {
                    val dialog = connectDialog!!
                    if (dialog.isShowing) {
                        // While viewModel.stopScanImmediately is set, the dialog keeps its current
                        // status and no timeout is shown.
                        if (viewModel.stopScanImmediately) {
                            return
                        }
                        dialog.apply {
                            // Statuses other than the four CONNECTING ones, such as a DOWN status
                            // already reached, are left as they are.
                            when (status) {
                                ClaasBleConnectDialog.Status.BOTTOM_CONNECTING -> {
                                    status = ClaasBleConnectDialog.Status.BOTTOM_CONNECT_TIMEOUT
                                }

                                ClaasBleConnectDialog.Status.BOTTOM_RETRY_CONNECTING -> {
                                    status = ClaasBleConnectDialog.Status.BOTTOM_RETRY_CONNECT_TIMEOUT
                                }

                                ClaasBleConnectDialog.Status.TOP_CONNECTING -> {
                                    status = ClaasBleConnectDialog.Status.TOP_CONNECT_TIMEOUT
                                }

                                ClaasBleConnectDialog.Status.TOP_RETRY_CONNECTING -> {
                                    status = ClaasBleConnectDialog.Status.TOP_RETRY_CONNECT_TIMEOUT
                                }

                                else -> {

                                }
                            }
                        }
                    }
                }
            }
        }

    override fun getViewBinding() = ActivityMouldControlClaasBinding.inflate(layoutInflater)

    /**
     * initFunction runs first. Observers are attached before the views are wired, and the
     * permission check comes last, after everything it may trigger is in place.
     */
    override fun init() {
        window.navigationBarColor = resources.getColor(R.color.splash_screen_bg)
        viewModel.initFunction()
        observeLiveData()
        initViewFunction()
        viewModel.checkPermission(this)
    }

    override fun onDestroy() {
        viewModel.release()
        super.onDestroy()
    }

    /**
     * A true permission flag opens the connect dialog. A false one only shows a toast, and no scan
     * is started.
     */
    private fun observeLiveData() {
        viewModel.apply {
            showConnectDialogFlagLiveData.observe(this@MouldControlClaasActivity) {
                if (it) {
                    showConnectDialog()
                } else {
                    Toast.makeText(
                        this@MouldControlClaasActivity,
                        getString(R.string.blu_permission_hint),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
            // Fires when a scanned device is ready, but acts only while the connect dialog is
            // showing a CONNECTING status. It stops the scan and stores the device: as the right
            // device for a BOTTOM step, or as the left device for a TOP step. It then moves the
            // dialog to the matching DOWN status. A BOTTOM step ends in BOTTOM_RETRY_CONNECT_DOWN
            // when the second unit is already online.
            deviceReadyFlagLiveData.observe(this@MouldControlClaasActivity) {
                if (connectDialog != null) {
                    val dialog = connectDialog!!
                    if (dialog.isShowing) {
                        dialog.apply {
                            // A ready event that arrives after the dialog has moved to a TIMEOUT
                            // or DOWN status falls to else and is ignored, so that device is not
                            // stored.
                            when (status) {
                                ClaasBleConnectDialog.Status.BOTTOM_CONNECTING,
                                ClaasBleConnectDialog.Status.BOTTOM_RETRY_CONNECTING -> {
                                    viewModel.stopScan()
                                    viewModel.setRightDevice(it.readyDevice)
                                    if (it.secondDeviceOnline) {
                                        status =
                                            ClaasBleConnectDialog.Status.BOTTOM_RETRY_CONNECT_DOWN
                                    } else {
                                        status = ClaasBleConnectDialog.Status.BOTTOM_CONNECT_DOWN
                                    }
                                }

                                ClaasBleConnectDialog.Status.TOP_CONNECTING -> {
                                    viewModel.stopScan()
                                    viewModel.setLeftDevice(it.readyDevice)
                                    status = ClaasBleConnectDialog.Status.TOP_CONNECT_DOWN
                                }

                                ClaasBleConnectDialog.Status.TOP_RETRY_CONNECTING -> {
                                    viewModel.stopScan()
                                    viewModel.setLeftDevice(it.readyDevice)
                                    status = ClaasBleConnectDialog.Status.TOP_RETRY_CONNECT_DOWN
                                }

                                else -> {

                                }
                            }
                        }
                    }
                }
            }
        }
        observeClaasFunctionImgData()
        observeFunctionStatus()
        observeRotateStatus()
        observeBatteryStatus()
        observeOtaResult()
    }

    /**
     * Wires the controls to the view model. The left slider feeds the rotate status, and the right
     * slider sends function commands. The function buttons choose a mode, and that mode decides
     * whether the right slider is usable.
     */
    private fun initViewFunction() {
        binding.apply {
            // The slider status images start hidden. Only the ClaasFunctionSliderRes observer
            // shows them, when show is true.
            ivClaasSliderStatusTop.visibility = View.INVISIBLE
            ivClaasSliderStatusBottom.visibility = View.INVISIBLE
            leftVsView.setForThird(true)
            rightVsView.setForThird(false)
            rightVsView.setLock(false)
            // The right slider ignores touches until a function mode is chosen. setTouchAble(true)
            // comes only from the slider resource observer.
            rightVsView.setTouchAble(false)
            ivClaasSteeringWheel.setOnRotationChange(object :
                ClaasSteeringImageView.OnRotationChange {
                // Every rotation change is forwarded as a percent to sendBleCommandLR, with no
                // filtering or throttling here.
                override fun onRotation(percent: Float) {
                    viewModel.sendBleCommandLR(percent)
                }

            })

            ivClaasSpeed.setOnSpeedChange(object : ClaasSpeedImageView.OnSpeedChange {
                // Every speed change is forwarded with its direction to sendBleCommandFB.
                override fun onSpeedChange(speedDirection: SpeedDirection) {
                    viewModel.sendBleCommandFB(speedDirection)
                }
            })
            // Returning true consumes the whole gesture, so ACTION_UP and ACTION_CANCEL reach this
            // listener and restore the normal background. The sound plays once per press, on
            // ACTION_DOWN.
            ivJcbpVoice.setOnTouchListener { _, event ->
                when (event?.action) {
                    MotionEvent.ACTION_DOWN -> {
                        ivJcbpVoice.setBackgroundResource(R.drawable.claas_voice_pull)
                        viewModel.playSound(this@MouldControlClaasActivity, "jcbp.wav")
                    }

                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        ivJcbpVoice.setBackgroundResource(R.drawable.claas_voice)
                    }
                }
                return@setOnTouchListener true
            }
            leftVsView.setOnShakeListener(object :VerticalSlideToggleView.OnShakeListener{
                override fun onStart() {

                }

                // Each move of the left slider passes its position to
                // updateClaasRotateStatusLiveData; onStart and onFinish send nothing.
                override fun DistancePercent(y: Float) {
                    Log.d(TAG, "DistancePercent: $y")
                    viewModel.updateClaasRotateStatusLiveData(y)
                }

                override fun onFinish() {

                }

            })
            rightVsView.setOnShakeListener(object : VerticalSlideView.OnShakeListener{
                override fun onStart() {

                }

                // On every move, the function action is updated before the command is sent.
                // onFinish sends a stop when the finger lifts.
                override fun DistancePercent(y: Float) {
                    viewModel.updateClassFunctionAction(y)
                    viewModel.sendRightVsBleCommandFunction()
                }

                override fun onFinish() {
                    viewModel.sendRightVsBleCommandFunctionStop()
                }

            })
            // One click handler covers the back button and the four function buttons. Each
            // function button posts its ClaasFunctionStatus, and observeFunctionStatus turns that
            // status into images and slider state.
            click(
                ivJcbpBack,
                ivClaasFunctionTopStatus,
                ivClaasFunctionFrontStatus,
                ivClaasFunctionCubeStatus,
                ivClaasFunctionBackStatus
            ) {
                when (it) {
                    ivJcbpBack -> {
                        finish()
                    }

                    ivClaasFunctionTopStatus -> {
                        viewModel.updateClaasFunctionStatusLiveData(ClaasFunctionStatus.TOP_ACTIVE)
                    }

                    ivClaasFunctionFrontStatus -> {
                        viewModel.updateClaasFunctionStatusLiveData(ClaasFunctionStatus.FRONT_ACTIVE)
                    }

                    ivClaasFunctionCubeStatus -> {
                        viewModel.updateClaasFunctionStatusLiveData(ClaasFunctionStatus.CUBE_ACTIVE)
                    }

                    ivClaasFunctionBackStatus -> {
                        viewModel.updateClaasFunctionStatusLiveData(ClaasFunctionStatus.BACK_ACTIVE)
                    }
                }
            }
        }
    }

    /**
     * LEFT or RIGHT shows the active rotate icon and STOP shows the normal one; any other value
     * leaves the icon unchanged.
     */
    private fun observeRotateStatus() {
        viewModel.apply {
            ivClaasRotateStatusLiveData.observe(this@MouldControlClaasActivity) {
                when(it) {
                    ClaasRotateStatus.STOP->{
                        binding.ivClaasFunctionRotateStatus.setImageDrawable(
                            AppCompatResources.getDrawable(
                                this@MouldControlClaasActivity,
                                R.drawable.claas_function_rotate_normal
                            )
                        )
                    }
                    ClaasRotateStatus.LEFT,ClaasRotateStatus.RIGHT -> {
                        binding.ivClaasFunctionRotateStatus.setImageDrawable(
                            AppCompatResources.getDrawable(
                                this@MouldControlClaasActivity,
                                R.drawable.claas_function_rotate_active
                            )
                        )
                    }
                    else -> {}
                }
            }
        }
    }

    /**
     * Renders the drawable ids chosen in observeFunctionStatus. The first observer sets the main
     * status image and the four button images. The second observer shows or hides the slider
     * status images and makes the right slider touchable and masked only when show is true.
     */
    private fun observeClaasFunctionImgData() {
        viewModel.apply {
            ivClaasFunctionResLiveData.observe(this@MouldControlClaasActivity) {
                binding.run {
                    ivClaasFunctionStatus.setImageDrawable(
                        AppCompatResources.getDrawable(
                            this@MouldControlClaasActivity,
                            it.status
                        )
                    )
                    ivClaasFunctionTopStatus.setImageDrawable(
                        AppCompatResources.getDrawable(
                            this@MouldControlClaasActivity,
                            it.top
                        )
                    )
                    ivClaasFunctionFrontStatus.setImageDrawable(
                        AppCompatResources.getDrawable(
                            this@MouldControlClaasActivity,
                            it.front
                        )
                    )
                    ivClaasFunctionCubeStatus.setImageDrawable(
                        AppCompatResources.getDrawable(
                            this@MouldControlClaasActivity,
                            it.cube
                        )
                    )
                    ivClaasFunctionBackStatus.setImageDrawable(
                        AppCompatResources.getDrawable(
                            this@MouldControlClaasActivity,
                            it.back
                        )
                    )
                }
            }
            ivClaasFunctionSliderResLiveData.observe(this@MouldControlClaasActivity) {
                binding.run {
                    ivClaasSliderStatusTop.visibility =
                        if (it.show) View.VISIBLE else View.INVISIBLE
                    ivClaasSliderStatusBottom.visibility =
                        if (it.show) View.VISIBLE else View.INVISIBLE
                    rightVsView.setTouchAble(it.show)
                    rightVsView.showActiveMask(it.show)
                    // A null top or bottom id keeps the previous image. For example, NORMAL posts
                    // show = false with no ids, which hides both images and makes the right slider
                    // untouchable.
                    it.top?.run {
                        ivClaasSliderStatusTop.setImageDrawable(
                            AppCompatResources.getDrawable(
                                this@MouldControlClaasActivity,
                                this
                            )
                        )
                    }
                    it.bottom?.run {
                        ivClaasSliderStatusBottom.setImageDrawable(
                            AppCompatResources.getDrawable(
                                this@MouldControlClaasActivity,
                                this
                            )
                        )
                    }
                }
            }
        }
    }

    /**
     * Maps each function mode to a set of drawables: the chosen button gets its active image, the
     * other three get their normal ones, and the slider images match the mode. Only NORMAL unlocks
     * the right slider here; the active modes leave its lock as it was.
     */
    private fun observeFunctionStatus() {
        viewModel.apply {
            claasFunctionStatusLiveData.observe(this@MouldControlClaasActivity) {
                when (it) {
                    // NORMAL hides the slider images and resets all four buttons and the main
                    // status to their normal images.
                    ClaasFunctionStatus.NORMAL -> {
                        binding.rightVsView.setLock(false)
                        viewModel.updateIvClaasFunctionSliderResLiveData(
                            ClaasFunctionSliderRes(show = false)
                        )
                        viewModel.updateIvClaasFunctionResLiveData(
                            ClaasFunctionRes(
                                R.drawable.claas_function_status_normal,
                                R.drawable.claas_function_top_normal,
                                R.drawable.claas_function_front_normal,
                                R.drawable.claas_function_cube_normal,
                                R.drawable.claas_function_back_normal
                            )
                        )
                    }

                    ClaasFunctionStatus.TOP_ACTIVE -> {
                        viewModel.updateIvClaasFunctionSliderResLiveData(
                            ClaasFunctionSliderRes(
                                show = true,
                                top = R.drawable.claas_slider_status_top_top,
                                bottom = R.drawable.claas_slider_status_bottom_top
                            )
                        )
                        viewModel.updateIvClaasFunctionResLiveData(
                            ClaasFunctionRes(
                                R.drawable.claas_function_status_active_top,
                                R.drawable.claas_function_top_active,
                                R.drawable.claas_function_front_normal,
                                R.drawable.claas_function_cube_normal,
                                R.drawable.claas_function_back_normal
                            )
                        )
                    }

                    ClaasFunctionStatus.FRONT_ACTIVE -> {
                        viewModel.updateIvClaasFunctionSliderResLiveData(
                            ClaasFunctionSliderRes(
                                show = true,
                                top = R.drawable.claas_slider_status_top_rotate,
                                bottom = R.drawable.claas_slider_status_bottom_rotate
                            )
                        )
                        viewModel.updateIvClaasFunctionResLiveData(
                            ClaasFunctionRes(
                                R.drawable.claas_function_status_active_front,
                                R.drawable.claas_function_top_normal,
                                R.drawable.claas_function_front_active,
                                R.drawable.claas_function_cube_normal,
                                R.drawable.claas_function_back_normal
                            )
                        )
                    }

                    ClaasFunctionStatus.CUBE_ACTIVE -> {
                        viewModel.updateIvClaasFunctionSliderResLiveData(
                            ClaasFunctionSliderRes(
                                show = true,
                                top = R.drawable.claas_slider_status_top_cube,
                                bottom = R.drawable.claas_slider_status_bottom_cube
                            )
                        )
                        viewModel.updateIvClaasFunctionResLiveData(
                            ClaasFunctionRes(
                                R.drawable.claas_function_status_active_cube,
                                R.drawable.claas_function_top_normal,
                                R.drawable.claas_function_front_normal,
                                R.drawable.claas_function_cube_active,
                                R.drawable.claas_function_back_normal
                            )
                        )
                    }

                    ClaasFunctionStatus.BACK_ACTIVE -> {
                        viewModel.updateIvClaasFunctionSliderResLiveData(
                            ClaasFunctionSliderRes(
                                show = true,
                                top = R.drawable.claas_slider_status_top_back,
                                bottom = R.drawable.claas_slider_status_bottom_back
                            )
                        )
                        viewModel.updateIvClaasFunctionResLiveData(
                            ClaasFunctionRes(
                                R.drawable.claas_function_status_active_back,
                                R.drawable.claas_function_top_normal,
                                R.drawable.claas_function_front_normal,
                                R.drawable.claas_function_cube_normal,
                                R.drawable.claas_function_back_active
                            )
                        )
                    }

                    else -> {

                    }
                }
            }
        }
    }

    /**
     * Each unit has its own low-battery flag, with the first unit driving icon A and the second
     * driving icon B. True shows the low-battery drawable and false the normal one.
     */
    private fun observeBatteryStatus() {
        viewModel.apply {
            firstDeviceBatteryLowFlagLiveData.observe(this@MouldControlClaasActivity) {
                binding.ivJcbpBatteryA.setImageDrawable(
                    AppCompatResources.getDrawable(
                        this@MouldControlClaasActivity,
                        if (it) R.drawable.jcbp_battery_low else R.drawable.jcbp_battery
                    )
                )
            }
            secondDeviceBatteryLowFlagLiveData.observe(this@MouldControlClaasActivity) {
                binding.ivJcbpBatteryB.setImageDrawable(
                    AppCompatResources.getDrawable(
                        this@MouldControlClaasActivity,
                        if (it) R.drawable.jcbp_battery_low else R.drawable.jcbp_battery
                    )
                )
            }
        }
    }

    /**
     * Handles the server version check started in onLeScan, always dismissing the loading dialog
     * first. If an update is needed, the tip dialog offers either OTA or a normal connect of the
     * same device. Otherwise the device is connected at once.
     */
    private fun observeOtaResult() {
        viewModel.apply {
            deviceOtaResultLiveData.observe(this@MouldControlClaasActivity) {
                dismissLoadingDialog()
                if (it.needUpdate) {
                    // If a tip dialog is already showing, this result gets no prompt and no
                    // connect, so only the first pending prompt is shown.
                    if (otaTipDialog == null || !otaTipDialog!!.isShowing) {
                        otaTipDialog = OtaTipDialog(this@MouldControlClaasActivity)
                        otaTipDialog?.setOnConfirmClickListener(object :
                            OtaTipDialog.OnConfirmClickListener {
                            override fun onConfirm() {
                                otaTipDialog?.dismiss()
                                showLoadingDialog()
                                // Confirm dismisses the tip and passes the whole result, not just
                                // the device, to connectOtaDevice.
                                viewModel.connectOtaDevice(it)
                            }

                            // Cancel connects the device normally, without an update.
                            override fun onCancel() {
                                showLoadingDialog()
                                viewModel.connectDevice(it.device)
                            }

                        })
                        otaTipDialog?.show()
                    }
                } else {
                    viewModel.connectDevice(it.device)
                }
            }
            // Handles the OTA connection result. Only a successful connection with a non-null bean
            // opens the update dialog, and only if none is showing. The loading dialog is
            // dismissed on every path, including the early return when an OTA dialog is already
            // showing. The update dialog's completion callback only logs.
            deviceOtaConnectResultLiveData.observe(this@MouldControlClaasActivity) {
                if (it.connectSuccess) {
                    if (it.bean != null) {
                        if (otaDialog == null || !otaDialog!!.isShowing) {
                            otaDialog = BatteryBoxOtaUpdateDialog(this@MouldControlClaasActivity) { success ->
                                Log.d(TAG, "onLeScan: 升级成功")
                            }
                            // The dialog is not shown while the activity is finishing, so no
                            // window is opened on a closing activity.
                            if (!isFinishing) {
                                otaDialog?.showDialog(it.bean!!, false)
                            }
                        } else {
                            dismissLoadingDialog()
                            return@observe
                        }
                    }
                }
                dismissLoadingDialog()
            }
        }
    }

    /**
     * Turns the adapter on, then picks the dialog's first step from which units are online. First
     * online and second offline starts at TOP_RETRY_CONNECTING; only the second online starts at
     * BOTTOM_RETRY_CONNECTING; neither online starts at BOTTOM_CONNECTING. With both online,
     * nothing happens. A dialog that is already showing just has its status replaced rather than a
     * second one being built.
     */
    private fun showConnectDialog() {
        val bluetoothManager = getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        bluetoothManager.adapter.enable()

        if (viewModel.isFirsDeviceOnline()) {
            if (!viewModel.isSecondDeviceOnline()) {
                if (connectDialog == null || !connectDialog!!.isShowing) {
                    connectDialog = ClaasBleConnectDialog(
                        this,
                        ClaasBleConnectDialog.Status.TOP_RETRY_CONNECTING,
                        this
                    )
                    connectDialog!!.showPopupWindow()
                } else {
                    connectDialog?.status = ClaasBleConnectDialog.Status.TOP_RETRY_CONNECTING
                }
            }
        } else if (viewModel.isSecondDeviceOnline()) {
            if (connectDialog == null || !connectDialog!!.isShowing) {
                connectDialog = ClaasBleConnectDialog(
                    this,
                    ClaasBleConnectDialog.Status.BOTTOM_RETRY_CONNECTING,
                    this
                )
                connectDialog!!.showPopupWindow()
            } else {
                connectDialog?.status = ClaasBleConnectDialog.Status.BOTTOM_RETRY_CONNECTING
            }
        } else {
            if (connectDialog == null || !connectDialog!!.isShowing) {
                connectDialog = ClaasBleConnectDialog(
                    this,
                    ClaasBleConnectDialog.Status.BOTTOM_CONNECTING,
                    this
                )
                connectDialog!!.showPopupWindow()
            } else {
                connectDialog?.status = ClaasBleConnectDialog.Status.BOTTOM_CONNECTING
            }
        }
    }

    /**
     * The dialog's back action closes the whole activity.
     */
    override fun dialogOnBack() {
        finish()
    }

    /**
     * Reacts to the status the dialog reports. CONNECTING statuses start a scan with the shared
     * callback, and DOWN statuses dismiss the loading dialog and check whether the other unit
     * still needs connecting.
     */
    override fun dialogOnStatus(status: ClaasBleConnectDialog.Status) {
        when (status) {
            ClaasBleConnectDialog.Status.BOTTOM_CONNECTING,
            ClaasBleConnectDialog.Status.BOTTOM_RETRY_CONNECTING -> {
                // BOTTOM steps always scan, whether or not a unit is already stored.
                viewModel.startScan(mSearchResponse)
            }

            ClaasBleConnectDialog.Status.TOP_CONNECTING,
            ClaasBleConnectDialog.Status.TOP_RETRY_CONNECTING -> {
                // A TOP step needs no scan when the second unit is already online, so it jumps
                // straight to TOP_CONNECT_DOWN.
                if (viewModel.isSecondDeviceOnline()) {
                    connectDialog!!.status = ClaasBleConnectDialog.Status.TOP_CONNECT_DOWN
                } else {
                    viewModel.startScan(mSearchResponse)
                }
            }

            // After the bottom step, if the first unit is still not online, the dialog goes back
            // to BOTTOM_CONNECTING.
            ClaasBleConnectDialog.Status.BOTTOM_CONNECT_DOWN -> {
                dismissLoadingDialog()
                if (!viewModel.isFirsDeviceOnline()) {
                    connectDialog!!.status = ClaasBleConnectDialog.Status.BOTTOM_CONNECTING
                }
            }

            // After the top step, if the second unit is still offline, the dialog returns to
            // TOP_RETRY_CONNECTING.
            ClaasBleConnectDialog.Status.TOP_CONNECT_DOWN -> {
                dismissLoadingDialog()
                if (!viewModel.isSecondDeviceOnline()) {
                    connectDialog!!.status = ClaasBleConnectDialog.Status.TOP_RETRY_CONNECTING
                }
            }

            else -> {

            }
        }
    }

    /**
     * Retries a finished or timed-out step. DOWN statuses first clear the stored unit (the first
     * unit for BOTTOM, the second for TOP) so the step connects from scratch. TIMEOUT statuses
     * only return to the matching CONNECTING status and keep the RETRY or plain variant; for
     * example, BOTTOM_RETRY_CONNECT_TIMEOUT goes back to BOTTOM_RETRY_CONNECTING.
     */
    override fun dialogOnReset(status: ClaasBleConnectDialog.Status) {
        if (connectDialog != null) {
            val dialog = connectDialog!!
            if (dialog.isShowing) {
                when (status) {
                    ClaasBleConnectDialog.Status.BOTTOM_CONNECT_DOWN -> {
                        viewModel.clearFirstDevice()
                        dialog.status = ClaasBleConnectDialog.Status.BOTTOM_CONNECTING
                    }

                    ClaasBleConnectDialog.Status.BOTTOM_RETRY_CONNECT_DOWN -> {
                        viewModel.clearFirstDevice()
                        dialog.status = ClaasBleConnectDialog.Status.BOTTOM_RETRY_CONNECTING
                    }

                    ClaasBleConnectDialog.Status.BOTTOM_CONNECT_TIMEOUT -> {
                        dialog.status = ClaasBleConnectDialog.Status.BOTTOM_CONNECTING
                    }

                    ClaasBleConnectDialog.Status.BOTTOM_RETRY_CONNECT_TIMEOUT -> {
                        dialog.status = ClaasBleConnectDialog.Status.BOTTOM_RETRY_CONNECTING
                    }

                    ClaasBleConnectDialog.Status.TOP_CONNECT_DOWN -> {
                        viewModel.clearSecondDevice()
                        dialog.status = ClaasBleConnectDialog.Status.TOP_CONNECTING
                    }

                    ClaasBleConnectDialog.Status.TOP_RETRY_CONNECT_DOWN -> {
                        viewModel.clearSecondDevice()
                        dialog.status = ClaasBleConnectDialog.Status.TOP_RETRY_CONNECTING
                    }

                    ClaasBleConnectDialog.Status.TOP_CONNECT_TIMEOUT -> {
                        dialog.status = ClaasBleConnectDialog.Status.TOP_CONNECTING
                    }

                    ClaasBleConnectDialog.Status.TOP_RETRY_CONNECT_TIMEOUT -> {
                        dialog.status = ClaasBleConnectDialog.Status.TOP_RETRY_CONNECTING
                    }

                    else -> {

                    }
                }
            }
        }

    }

    /**
     * Going back to the bottom step ignores the passed status. The dialog shows
     * BOTTOM_CONNECT_DOWN if the first unit is online, otherwise BOTTOM_CONNECTING.
     */
    override fun dialogOnPre(status: ClaasBleConnectDialog.Status) {
        if (connectDialog != null) {
            val dialog = connectDialog!!
            if (dialog.isShowing) {
                if (viewModel.isFirsDeviceOnline()) {
                    dialog.status = ClaasBleConnectDialog.Status.BOTTOM_CONNECT_DOWN
                } else {
                    dialog.status = ClaasBleConnectDialog.Status.BOTTOM_CONNECTING
                }
            }
        }
    }

    /**
     * Going forward with both units online dismisses the dialog and ends the connect flow. With
     * only the second unit online it shows TOP_CONNECT_DOWN. With the second unit offline it shows
     * TOP_CONNECTING, whatever the state of the first.
     */
    override fun dialogOnNext(status: ClaasBleConnectDialog.Status) {
        if (connectDialog != null) {
            val dialog = connectDialog!!
            if (dialog.isShowing) {
                if (viewModel.isSecondDeviceOnline()) {
                    if (viewModel.isFirsDeviceOnline()) {
                        dialog.dismiss()
                        // Clearing the field lets showConnectDialog build a new dialog next time,
                        // and makes the scan and LiveData handlers skip their dialog updates.
                        connectDialog = null
                    } else {
                        dialog.status = ClaasBleConnectDialog.Status.TOP_CONNECT_DOWN
                    }
                } else {
                    dialog.status = ClaasBleConnectDialog.Status.TOP_CONNECTING
                }
            }
        }
    }
}
