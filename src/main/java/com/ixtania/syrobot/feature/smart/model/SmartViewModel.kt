/*
 * Holds the drive state of a remote-controlled device and sends it as Bluetooth advertisements
 * through the SmartBluetooth object. Button presses, program steps and phone tilt all become
 * ControlAction values. handleControlAction updates speed, forward, turnStart and turnDirection,
 * then advertises them unless the device has been silent too long. A monitor coroutine counts up
 * deviceAliveFlag and scanThreadRestartFlag once a second; SmartBluetooth callbacks lower or zero
 * them, and long silence turns into a ReParing status. Status reaches the UI as LiveData set on
 * the main thread, and the rest is Compose state; setApplicationContext and initSensor must be
 * called before error recovery and tilt control can work.
 */
package com.ixtania.syrobot.feature.smart.model

import android.content.Context
import android.content.SharedPreferences
import android.hardware.SensorManager
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixtania.syrobot.feature.batterbox.view.u9.data.CommandType
import com.ixtania.syrobot.feature.smart.view.QuickType
import com.ixtania.syrobot.feature.smart.view.SmartControlMode
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SmartViewModel : ViewModel() {
    var smartType by mutableStateOf(0)

    //页面状态
    var page by mutableStateOf(SmartPage.Main)

    /**
     * SmartBluetooth is an object, so every instance of this view model shares one Bluetooth
     * state, and pause and release act on that shared state.
     */
    private val smartBluetooth = SmartBluetooth

    /**
     * The pose manager SmartActivity picks for smartType (BlePoseidon/BleTethys/BleMiniPoseManager),
     * or null; the managers share no type, so callers cast.
     */
    var mSmartBleManager: Any? = null

    /** SmartActivity sets it true together with a pose manager in mSmartBleManager, false when it clears it. */
    var mEnableBle = false

    /** SmartActivity clears it for Poseidon; nothing else reads or sets it. */
    var disableSecPose = false

    /** The phone's own pose sensors, as SmartActivity hands them to updateSensor. */
    val mRapWrapper = SmartSensor

    /**
     * Called by SmartActivity once it has picked the pose source for smartType. Nothing in the
     * tree defines more of this (see BlePoseidonPoseManager), so this is the plainest form the
     * callers use: a given rapWrapper is (re)registered on the SensorManager from initSensor;
     * without one (pose from mSmartBleManager) nothing changes. sharedPreferences (passed for
     * Tethys) and view are accepted and not read.
     */
    fun updateSensor(rapWrapper: SmartSensor? = null, sharedPreferences: SharedPreferences? = null, view: Context) {
        // Before initSensor has stored a SensorManager this does nothing, even when a rapWrapper
        // is given.
        sensorManager?.let { rapWrapper?.resumeSensor(it) }
    }

    // 系统级蓝牙错误标志
    var systemBleError by mutableStateOf(false)

    /**
     * Starts in RC mode, so tilt input is ignored until updateControlMode switches to
     * Mode_gyroscope; the sensor callback in initSensor checks this field on each reading.
     */
    private var _controlMode by mutableStateOf(SmartControlMode.Mode_RC)

    /**
     * Gyroscope mode resumes sensor listening and any other mode pauses it, so tilt readings only
     * arrive while they would be acted on. The resume needs the SensorManager from initSensor.
     */
    fun updateControlMode(controlMode: SmartControlMode) {
        _controlMode = controlMode
        if (_controlMode == SmartControlMode.Mode_gyroscope) {
            resumeSensor()
        } else {
            smartSensor.pause(sensorManager)
        }
    }

    /**
     * Read-only view; only updateControlMode changes the mode, which keeps sensor registration in
     * step with it.
     */
    val controlMode: SmartControlMode
        get() = _controlMode

    /**
     * Starting from 5, the up and down buttons keep this between 4 and 6: at 6 a press of up
     * leaves 6, and at 4 a press of down leaves 4.
     */
    var speedLevel by mutableStateOf(5)
    /**
     * Which speed buttons are held; changeSpeedChangeStatus recomputes it after each press or
     * release.
     */
    var speedChangeChangeStatus by mutableStateOf<SpeedChangeStatus>(SpeedChangeStatus.None)

    /**
     * Sent together with turnStart in every advertisement.
     */
    private var turnDirection = true//true左false右
    /**
     * Current drive speed, with 0 meaning stopped. Driving actions copy speedLevel into it, while
     * stop and pause set it to 0.
     */
    var speed by mutableStateOf(0)
    var forward by mutableStateOf(true)//true前false后

    //主题皮肤
    var skin by mutableStateOf<SmartSkin>(SmartSkin.BLUE)

    // 设备列表状态
    var deviceList = mutableStateListOf<String>()

    /**
     * Only the application context of what setApplicationContext receives is kept. The Bluetooth
     * error callback needs it for completeReset and skips the reset while it is null.
     */
    private var applicationContext: Context? = null

    /**
     * Stored by initSensor. resumeSensor skips while it is null, but pause and release pass it on
     * even when null.
     */
    private var sensorManager: SensorManager? = null

    /**
     * Handed to checkPermission and disposed in release.
     */
    private var compositeDisposable = CompositeDisposable()

    /**
     * 初始化蓝牙状态
     */
    fun resetBluetooth(context: Context) {
        // 在协程中执行蓝牙重置，避免阻塞主线程
        viewModelScope.launch(Dispatchers.IO) {
            // Runs on the IO dispatcher; the status update and startScan go back to Main only
            // after the reset returns.
            smartBluetooth.completeReset(context)
            withContext(Dispatchers.Main) {
                // This bypasses the throttle and the Die check, so a reset can move the status out
                // of Die. Because the update is only posted, startScan still sees the old status:
                // with Die its Paring is dropped and Init stays; otherwise Paring is posted after
                // Init and wins, unless the 50 ms throttle drops it.
                updateBleStatus(SmartDeviceStatus.Init)
                startScan(context)
            }
        }
    }

    companion object {
        private const val TAG: String = "SmartViewModel"
        /**
         * The monitor adds 1 per second after a first 1 s delay, so with no alive report the count
         * passes 13 on the 14th tick, about 14 s after start. Past that the monitor asks for
         * ReParing, and handleControlAction stops advertising.
         */
        private const val ALIVE_TIMEOUT = 13
    }

    fun setApplicationContext(context: Context) {
        applicationContext = context.applicationContext
    }

    fun initSensor(sensorManager: SensorManager) {
        // Must run before tilt control or resumeSensor can do anything, since both read this
        // field.
        this.sensorManager = sensorManager
        // A reading counts only in gyroscope mode outside the program page. A command is sent only
        // when it differs from the last one: readings F, F, L send F once and then L. sensorX and
        // sensorY take the values of every counted reading.
        smartSensor.initSensor(sensorManager) { command, x, y ->
            if (_controlMode == SmartControlMode.Mode_gyroscope && page != SmartPage.Program) {
                if (sensorCommand != command) {
                    sensorCommand = command
                    sendSensorCommand(sensorCommand)
                    Log.d(TAG, "onSensorChanged: $sensorCommand")
                }
                sensorX = x
                sensorY = y
            }
        }
    }

    /**
     * Seconds since the device last reported in. The monitor increments it each second on
     * Dispatchers.Default, the third SmartBluetooth callback overwrites it with the reported
     * value, and handleControlAction reads it.
     */
    private val deviceAliveFlag by mutableStateOf(AtomicInteger(0))
    /**
     * Monitor ticks since the fourth SmartBluetooth callback last zeroed it; above 3, the monitor
     * sets SmartBluetooth.scanNoResultTooLong.
     */
    private val scanThreadRestartFlag by mutableStateOf(AtomicInteger(0))
    /**
     * The last registered callback sets this to true; nothing here sets it back to false.
     */
    var needLocation by mutableStateOf(false)

    fun checkPermission(activity: AppCompatActivity) {
        smartBluetooth.checkPermission(activity, compositeDisposable)
    }

    private val _blePermissionFlagLiveData = MutableLiveData<Boolean>()
    val blePermissionFlagLiveData: LiveData<Boolean> get() = _blePermissionFlagLiveData

    fun startScan(context: Context) {
        // Paring goes through the throttle, so it is dropped when the status is Die or another
        // throttled update came in the last 50 ms.
        updateBleStatusThrottled(SmartDeviceStatus.Paring)
        smartBluetooth.initAdvertise(context)
    }

    fun stopScan() {
        // Also throttled, so the status can stay unchanged even though advertising is released.
        updateBleStatusThrottled(SmartDeviceStatus.Init)
        smartBluetooth.releaseAdvertise()
    }

    fun rePair() {
        smartBluetooth.rePair()
    }

    fun initBle(context: Context) {
        smartBluetooth.initBle(context)
    }

    fun updateDeviceId(deviceId: String) {
        smartBluetooth.updateDeviceId(deviceId)
    }

    /**
     * Last tilt command acted on; initSensor compares each reading with it so only changes reach
     * sendSensorCommand.
     */
    var sensorCommand by mutableStateOf(CommandType.NONE)
    var sensorX by mutableStateOf(0.0f)
    var sensorY by mutableStateOf(0.0f)
    /**
     * The same SmartSensor object as mRapWrapper, since SmartSensor is an object.
     */
    private val smartSensor = SmartSensor

    /**
     * Job of the monitor coroutine; startDeviceStatusMonitor replaces it and release cancels it.
     */
    private var statusMonitorScope : Job? = null

    init {
        Log.d(TAG, "smart viewmodel init")
        startDeviceStatusMonitor()
        smartBluetooth.initParam()
        // Callback order is fixed by position: status, permission flag, alive count, scan-count
        // reset, system Bluetooth error, location needed. The status and permission callbacks
        // switch to Main because a LiveData value may only be set there.
        smartBluetooth.registerCallback(
            { status ->
                viewModelScope.launch(Dispatchers.Main) {
                    updateBleStatusThrottled(status)
                }
            },
            { value ->
                viewModelScope.launch(Dispatchers.Main) {
                    _blePermissionFlagLiveData.value = value
                }
            },
            {
                // An atomic set, so the monitor sees it without a switch to Main.
                deviceAliveFlag.set(it)
            },
            {
                scanThreadRestartFlag.set(0)
            },
            {
                // 设置系统级蓝牙错误标志
                systemBleError = true
                // 在协程中重置蓝牙，避免阻塞主线程
                viewModelScope.launch(Dispatchers.IO) {
                    // systemBleError stays true through this 5 s wait, and it stays true for good
                    // when applicationContext is null, since no reset runs then.
                    delay(5000L) // 等待5秒后重置
                    applicationContext?.let { context ->
                        smartBluetooth.completeReset(context)
                        // 重置错误标志
                        systemBleError = false
                        // 确保在主线程更新UI状态
                        withContext(Dispatchers.Main) {
                            // A direct update that bypasses the throttle and Die check, so a
                            // completed recovery returns the status to Init even from Die.
                            updateBleStatus(SmartDeviceStatus.Init)
                        }
                    }
                }
            }, {
                needLocation = true
            })
    }

    fun resumeSensor() {
        sensorManager?.let { smartSensor.resumeSensor(it) }
    }

    fun pause() {
        // Stops sensor input and Bluetooth but leaves the monitor running, so deviceAliveFlag
        // keeps counting while paused.
        smartSensor.pause(sensorManager)
        smartBluetooth.pause()
    }

    fun release() {
        // Besides the sensor and Bluetooth, this cancels the monitor and disposes the permission
        // subscriptions; onCleared also calls it.
        smartSensor.release(sensorManager)
        smartBluetooth.release()
        statusMonitorScope?.cancel()
        compositeDisposable.dispose()
    }

    override fun onCleared() {
        release()
        super.onCleared()
    }

    private var lastStatusTime: Long = 0L
    /**
     * An update arriving within this time of the last accepted one is dropped, not delayed.
     */
    private val throttleInterval: Long = 50L // 50毫秒节流

    /**
     * Once the status is Die, every throttled update is ignored; only the direct updateBleStatus
     * used by the reset paths can change it. Otherwise an update is accepted when more than 50 ms
     * have passed since the last accepted one: accepted at 1000 ms, dropped at 1030 ms, accepted
     * at 1060 ms.
     */
    fun updateBleStatusThrottled(newStatus: SmartDeviceStatus) {
        if (_bleStatus.value == SmartDeviceStatus.Die) {
            // 已经死掉了，不应该再次更新。
            return
        }
        val currentTime = System.currentTimeMillis()
        if (currentTime - lastStatusTime > throttleInterval) {
            lastStatusTime = currentTime
            updateBleStatus(newStatus)
        }
    }

    // 确保状态更新只在主线程中执行
    private fun updateBleStatus(newStatus: SmartDeviceStatus) {
        // 在协程中确保状态更新在主线程执行
        viewModelScope.launch(Dispatchers.Main) {
            _bleStatus.value = newStatus
        }
    }

    private val _bleStatus =
        MutableLiveData<SmartDeviceStatus>(SmartDeviceStatus.Init)
    val bleStatus: LiveData<SmartDeviceStatus> = _bleStatus


    // 速度调整按钮状态
    private var speedUpTouch = false
    private var speedDownTouch = false
    /**
     * A press raises speedLevel to at most 6. Only while driving (speed above 0) does the press
     * copy it into speed and advertise; a release only clears the held flag. With speed 5 and
     * level 5, a press gives level 6, speed 6 and one advertisement.
     */
    fun changeSpeedLevelUp(touch : Boolean){
        if(touch){
            speedUpTouch = true
            if(speedLevel < 6){
                speedLevel++
            }
            if(speed>0){
                speed = speedLevel
                smartBluetooth.advertiseCommand(false,turnStart,turnDirection,speed,forward)
            }
        }else{
            speedUpTouch = false
        }
        changeSpeedChangeStatus()
    }

    /**
     * Like changeSpeedLevelUp but with a floor of 4, except that a press advertises the current
     * state even when speed is 0.
     */
    fun changeSpeedLevelDown(touch : Boolean){
        if(touch){
            speedDownTouch = true
            if(speedLevel > 4){
                speedLevel--
            }
            if(speed>0){
                speed = speedLevel
            }
            smartBluetooth.advertiseCommand(false,turnStart,turnDirection,speed,forward)
        }else{
            speedDownTouch = false
        }
        changeSpeedChangeStatus()
    }

    /**
     * Both flags held gives UpDown, one held gives Up or Down, and none gives None.
     */
    private fun changeSpeedChangeStatus(){
        speedChangeChangeStatus = if(speedUpTouch){
            if(speedDownTouch){
                SpeedChangeStatus.UpDown
            }else{
                SpeedChangeStatus.Up
            }
        }else{
            if(speedDownTouch){
                SpeedChangeStatus.Down
            }else{
                SpeedChangeStatus.None
            }
        }
        Log.d("SmartViewModel","changeSpeedChangeStatus: $speedChangeChangeStatus")
    }
    /**
     * Whether a turn is being sent; it goes out in each advertisement.
     */
    private var turnStart = false

    // 定义所有控制操作的密封类
    sealed class ControlAction {
        /**
         * Each case is one input that the UI, a program or the tilt sensor hands to
         * handleControlAction.
         */
        data class QuickShow(val quickType: QuickType) : ControlAction()
        /**
         * canDirection goes to turnStart and left goes to turnDirection; front is used only when
         * speed is not 0.
         */
        data class ProgramSet(val speed : Int,val front : Boolean,val canDirection: Boolean,val left : Boolean) : ControlAction()
        data class SpeedChange(val increase: Boolean) : ControlAction()
        /**
         * When noDirection is true, any turn also ends, which is how the F and B tilt commands
         * drive straight.
         */
        data class VerticalChange(val front: Boolean, val noDirection: Boolean) : ControlAction()
        data class DirectionChange(val left: Boolean) : ControlAction()
        /**
         * Turns in place: speed goes to 0 while the turn starts.
         */
        data class OnlyDirectionChange(val left: Boolean) : ControlAction()
        data class VerticalDirectionChange(val front: Boolean, val left: Boolean) : ControlAction()
        object StopVertical : ControlAction()
        object StopDirection : ControlAction()
        object Stop : ControlAction()
        object Pause : ControlAction()
        object Resume : ControlAction()
    }

    /**
     * Pause saves the drive state here and Resume puts it back; a second Pause before Resume
     * overwrites it with the paused values (speed 0).
     */
    private var tmpSpeed = 0
    private var tmpTurn = false
    private var tmpTurnDirection = false
    private var tmpForward = true

    /**
     * 保存之前的速度，恢复的时候自动恢复。（暂停，继续）
     */
    fun handleControlAction(action: ControlAction) {
        // Each branch only changes the drive fields, and one advertisement at the end sends them.
        // Most branches first end any quick show. handleQuickShowAction does nothing when the type
        // is already NO, so its stop reset only applies when a show was running, and it runs
        // before the new values are set so they are not zeroed.
        when (action) {
            is ControlAction.QuickShow -> {
                // Choosing the running show again stops it, so one button toggles a show on and
                // off.
                if(quickType == action.quickType){
                    //快速动作关闭
                    handleQuickShowAction(QuickType.QuickType_NO)
                }else{
                    handleQuickShowAction(action.quickType)
                }
            }
            is ControlAction.ProgramSet -> {
                speed = action.speed
                // A stopped program step always faces forward; ProgramSet with speed 0 and front
                // false leaves forward true.
                forward = if (speed != 0) action.front else true
                turnStart = action.canDirection
                turnDirection = action.left
            }
            is ControlAction.SpeedChange -> {
            }
            is ControlAction.VerticalChange -> {
                handleQuickShowAction(QuickType.QuickType_NO)
                // Drives at the current speedLevel, not at a speed taken from the action.
                speed = speedLevel
                forward = action.front
                if(action.noDirection){
                    turnStart = false
                }
            }
            is ControlAction.DirectionChange -> {
                handleQuickShowAction(QuickType.QuickType_NO)
                turnStart = true
                turnDirection = action.left
            }
            is ControlAction.OnlyDirectionChange -> {
                handleQuickShowAction(QuickType.QuickType_NO)
                speed = 0
                turnStart = true
                turnDirection = action.left
            }
            is ControlAction.VerticalDirectionChange -> {
                handleQuickShowAction(QuickType.QuickType_NO)
                speed = speedLevel
                forward = action.front
                turnStart = true
                turnDirection = action.left
            }
            is ControlAction.StopVertical -> {
                // Ends forward and backward motion but keeps any turn going.
                forward = true
                speed = 0
                handleQuickShowAction(QuickType.QuickType_NO)
            }
            is ControlAction.Stop -> {
                // handleStopAction clears speed, turn and direction whether or not a show was
                // running.
                forward = true
                handleQuickShowAction(QuickType.QuickType_NO)
                handleStopAction()
            }
            is ControlAction.StopDirection -> {
                handleQuickShowAction(QuickType.QuickType_NO)
                turnStart = false
            }
            is ControlAction.Pause -> {
                // A running show is stopped first, so the saved values are the zeroed ones and
                // Resume will not restart the show.
                handleQuickShowAction(QuickType.QuickType_NO)
                tmpSpeed = speed
                tmpTurn = turnStart
                tmpTurnDirection = turnDirection
                tmpForward = forward
                speed = 0
                turnStart = false
                turnDirection = false
                forward = true
            }
            is ControlAction.Resume -> {
                handleQuickShowAction(QuickType.QuickType_NO)
                speed = tmpSpeed
                turnStart = tmpTurn
                turnDirection = tmpTurnDirection
                forward = tmpForward
            }
        }

// 从Android端直接发送蓝牙命令
        // 如果已经死了，那就是自己玩，不发。
        if (deviceAliveFlag.get() <= ALIVE_TIMEOUT) {
            // Advertises only while deviceAliveFlag is at most ALIVE_TIMEOUT. Past that the fields
            // still change, but nothing is sent until an alive report lowers the count.
            smartBluetooth.advertiseCommand(false, turnStart, turnDirection, speed, forward)
        }
    }

    private fun handleStopAction() {
        speed = 0
        turnStart = false
        turnDirection = false
        forward = true
    }

    var quickType by mutableStateOf(QuickType.QuickType_NO)
    private var quickShowScope: Job? = null
    /**
     * Starts, switches or stops a timed show; a type equal to the current one is ignored. The old
     * show's job is cancelled before a new one starts, so two shows never advertise together.
     * Shows run on Main and advertise directly, without the deviceAliveFlag check in
     * handleControlAction.
     */
    private fun handleQuickShowAction(newType: QuickType) {
        if (quickType == newType) return

        quickType = newType
        quickShowScope?.cancel()

        when (newType) {
            // NO resets the drive state without advertising; every caller is in
            // handleControlAction, which sends the state afterwards.
            QuickType.QuickType_NO -> {
                handleStopAction();
                Log.d(TAG, "handleQuickShowAction: TYPE_NO")
            }

            QuickType.QuickType_S -> {
                // S runs at speedLevel: straight 0.5 s, right turn 2 s, straight 0.8 s, left turn
                // 2 s, straight 0.8 s, then stop, about 6.1 s in all. At the end it sets quickType
                // back to NO itself, so choosing S again starts a new run.
                quickShowScope = viewModelScope.launch(Dispatchers.Main) {
                    forward = true
                    speed = speedLevel
                    Log.d(TAG, "handleQuickShowAction: s 直行")
                    smartBluetooth.advertiseCommand(
                        false,
                        false,
                        false,
                        speed,
                        forward
                    )
                    delay(500)
                    Log.d(TAG, "handleQuickShowAction: s 右拐")
                    smartBluetooth.advertiseCommand(
                        false,
                        true,
                        false,
                        speed,
                        forward
                    )
                    delay(2000)
                    Log.d(TAG, "handleQuickShowAction: s 直行")
                    smartBluetooth.advertiseCommand(
                        false,
                        false,
                        false,
                        speed,
                        forward
                    )
                    delay(800)
                    Log.d(TAG, "handleQuickShowAction: s 左拐")
                    smartBluetooth.advertiseCommand(
                        false,
                        true,
                        true,
                        speed,
                        forward
                    )
                    delay(2000)
                    Log.d(TAG, "handleQuickShowAction: s 直行")
                    smartBluetooth.advertiseCommand(
                        false,
                        false,
                        true,
                        speed,
                        forward
                    )
                    delay(800)
                    Log.d(TAG, "handleQuickShowAction: s 停止")
                    quickType = QuickType.QuickType_NO
                    speed = 0
                    smartBluetooth.advertiseCommand(
                        false,
                        false,
                        true,
                        speed,
                        forward
                    )
                }
            }

            QuickType.QuickType_R -> {
                Log.d(TAG, "handleQuickShowAction: TYPE_R")
                // R goes straight 0.8 s, turns right 2 s, goes straight 0.8 s, then stops, about
                // 3.6 s in all. Each step is sent as forward, but the forward field is left as it
                // was.
                quickShowScope = viewModelScope.launch(Dispatchers.Main) {
                    speed = speedLevel
                    Log.d(TAG, "handleQuickShowAction: r 直行")
                    smartBluetooth.advertiseCommand(
                        false,
                        false,
                        false,
                        speed,
                        true
                    )
                    delay(800)
                    Log.d(TAG, "handleQuickShowAction: r 右拐")
                    smartBluetooth.advertiseCommand(
                        false,
                        true,
                        false,
                        speed,
                        true
                    )
                    delay(2000)
                    Log.d(TAG, "handleQuickShowAction: r 直行")
                    smartBluetooth.advertiseCommand(
                        false,
                        false,
                        false,
                        speed,
                        true
                    )
                    delay(800)
                    Log.d(TAG, "handleQuickShowAction: r 停止")
                    quickType = QuickType.QuickType_NO
                    speed = 0
                    smartBluetooth.advertiseCommand(
                        false,
                        false,
                        true,
                        speed,
                        true
                    )
                }
            }

            QuickType.QuickType_C -> {
                // C has no end time: while quickType stays C it re-sends a forward right turn
                // every 200 ms, and it also sets turnStart and turnDirection to match.
                quickShowScope = viewModelScope.launch(Dispatchers.Main) {
                    Log.d(TAG, "handleQuickShowAction: c 直行+右拐")
                    speed = speedLevel
                    turnStart = true
                    turnDirection = false
                    while (quickType == QuickType.QuickType_C) {
                        smartBluetooth.advertiseCommand(
                            false,
                            true,
                            false,
                            speed,
                            true
                        )
                        delay(200)
                    }
                    Log.d(TAG, "handleQuickShowAction: c 停止")
                    speed = 0
                    turnStart = false
                    quickType = QuickType.QuickType_NO
                    turnDirection = false
                    smartBluetooth.advertiseCommand(
                        false,
                        false,
                        false,
                        speed,
                        true
                    )
                }
            }
        }
    }

    /**
     * F and B drive straight and clear any turn, L and R turn in place, and the diagonals drive
     * and turn together, with the first letter naming the side. NONE stops everything.
     */
    private fun sendSensorCommand(value: CommandType) {
        when (value) {
            CommandType.NONE -> handleControlAction(ControlAction.Stop)
            CommandType.F -> handleControlAction(ControlAction.VerticalChange(true, true))
            CommandType.B -> handleControlAction(ControlAction.VerticalChange(false, true))
            CommandType.L -> handleControlAction(ControlAction.OnlyDirectionChange(true))
            CommandType.R -> handleControlAction(ControlAction.OnlyDirectionChange(false))
            CommandType.LF -> handleControlAction(ControlAction.VerticalDirectionChange(true, true))
            CommandType.LB -> handleControlAction(ControlAction.VerticalDirectionChange(false, true))
            CommandType.RF -> handleControlAction(ControlAction.VerticalDirectionChange(true, false))
            CommandType.RB -> handleControlAction(ControlAction.VerticalDirectionChange(false, false))
        }
    }

    /**
     * Any earlier monitor is cancelled first, so only one is counting. Ticks come one second
     * apart, starting 1 s after launch, and the isActive checks end the loop once release cancels
     * the job.
     */
    private fun startDeviceStatusMonitor() {
        statusMonitorScope?.cancel()
        statusMonitorScope = viewModelScope.launch(Dispatchers.Default) {
            if(!isActive){
                return@launch
            }
            delay(1000)
            while (true) {
                // Four ticks without the fourth callback zeroing the count (values 1 to 4) set the
                // scan flag; nothing here clears it.
                if (scanThreadRestartFlag.incrementAndGet() > 3) {
                    // 尝试3秒都没有扫描到
                    SmartBluetooth.scanNoResultTooLong = true
                }
                // Once over the limit, this fires on every tick until an alive report lowers the
                // count. Each time it passes the 50 ms throttle, since ticks are 1 s apart, unless
                // the status is Die.
                if (deviceAliveFlag.incrementAndGet() > ALIVE_TIMEOUT) {
                    Log.e(
                        TAG,
                        "updateBleStatus: offline ${deviceAliveFlag.get()},${_bleStatus.value}"
                    )
                    // 13秒未收到设备在线信息，进入重新配对状态
                    updateBleStatusThrottled(SmartDeviceStatus.ReParing)
                }
                if(!isActive){
                    return@launch
                }
                delay(1000)
            }
        }
    }
}
