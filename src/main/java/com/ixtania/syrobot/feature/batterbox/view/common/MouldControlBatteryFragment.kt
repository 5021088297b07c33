/*
 * Drives four motor ports A to D over BLE from two on-screen rockers, with each speed byte in
 * 0..255 and 128 as the neutral value that the centre position and release both send. The left
 * rocker sets A and B and the right sets C and D. Each move pushes new speeds onto per-port lists
 * guarded by one ReentrantLock, and a coroutine started in onResume drains them every 300 ms into
 * one four-port write. Releasing a rocker skips the queue and sends that side's neutral speeds at
 * once. Per-port direction flags come back from the settings activity, are stored under the
 * constructor's tag and are reapplied on each resume.
 */
package com.ixtania.syrobot.feature.batterbox.view.common

import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import android.util.Log
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.GestureDetectorCompat
import com.orhanobut.logger.Logger
import com.ixtania.syrobot.R
import com.ixtania.syrobot.base.BaseFragment
import com.ixtania.syrobot.ble.BleHelper
import com.ixtania.syrobot.ble.CodeHelper
import com.ixtania.syrobot.databinding.FragmentMouldControlBatteryBinding
import com.ixtania.syrobot.ext.click
import com.ixtania.syrobot.util.common.Preference
import com.ixtania.syrobot.widget.rockerview.Direction
import com.ixtania.syrobot.widget.rockerview.DirectionMode
import com.ixtania.syrobot.widget.rockerview.OnShakeListener
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class MouldControlBatteryFragment(batteryTag: String = "") : BaseFragment<FragmentMouldControlBatteryBinding>(),
    GestureDetector.OnGestureListener {
    private val requestCode = 111
    /**
     * Key for the persisted direction flags. With the default empty tag, every instance built
     * without a tag shares one stored entry.
     */
    private val MOULD_OPERATION_SETTING_TAG = batteryTag
    private lateinit var activityResultLauncher: ActivityResultLauncher<Intent>
    var isRockLocked = false
    private var leftRockerPosition: Point? = null
    private var rightRockerPosition: Point? = null

    private var lastAPercent = 0f
    private var lastBPercent = 0f
    private var lastCPercent = 0f
    private var lastDPercent = 0f
    /**
     * Holds the per-port direction flags, read and written through Preference.obj under the tag
     * above. It stays null until a result has been saved once, so onResume keeps the all-true
     * defaults until then.
     */
    private var spSettingOperation: BooleanArray? by Preference.obj(MOULD_OPERATION_SETTING_TAG)
    /**
     * Index 0..3 maps to ports A..D. True sends the speed as given and false mirrors it in
     * sendCommandABCD.
     */
    var comMotorDirections = booleanArrayOf(true, true, true, true)

    /**
     * The last speed sent or chosen for each port, starting at neutral 128. The send loop, the
     * rocker listeners and releaseSeekCommand all read and write these.
     */
    private var lastASpeed = 128
    private var lastBSpeed = 128
    private var lastCSpeed = 128
    private var lastDSpeed = 128
    /**
     * Pending speeds per port. Listeners insert at index 0, so element 0 is always the newest and
     * the send loop discards the older ones.
     */
    private val listACmd = ArrayList<Int>();
    private val listBCmd = ArrayList<Int>();
    private val listCCmd = ArrayList<Int>();
    private val listDCmd = ArrayList<Int>();
    /**
     * Stop flag for the send loop. onResume clears it and onDestroy sets it, so the loop also ends
     * on destroy, apart from job cancellation in onPause.
     */
    private var isSpeedDisWrite = false
    /**
     * Guards the four command lists and the lastXSpeed reads taken from them, across the UI-thread
     * listeners and the GlobalScope send loop.
     */
    private val reentrantLock = ReentrantLock()
    private var sendJob: Job? = null

    /**
     * Step 0..4 of the test-command cycle run by the lock button.
     */
    private var index: Int = 0;

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The detector forwards gestures to this fragment's OnGestureListener callbacks below.
        mDetector = GestureDetectorCompat(requireContext(), this)
    }

    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?) =
        FragmentMouldControlBatteryBinding.inflate(layoutInflater)

    private var mDetector: GestureDetectorCompat? = null

    override fun init() {}
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered in onCreate because result launchers must be registered before the fragment
        // is started. The callback runs for any result code and only acts when the returned intent
        // carries the flag array.
        activityResultLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                it.data?.apply {
                    this.getBooleanArrayExtra(BOOLEAN_EXTRA)?.let {
                        // Replaces the live flags and persists them at once, so the next onResume
                        // reloads the same values from the preference.
                        comMotorDirections = this.getBooleanArrayExtra(BOOLEAN_EXTRA)!!
                        spSettingOperation = comMotorDirections
                    }
                }
                Log.d("jojo", "onCreate: ${it.data}")
            }
    }

    override fun onResume() {
        super.onResume()
        isSpeedDisWrite = false
        // Clears the BLE helper's shared command list, so writes queued before this screen resumed
        // are not sent.
        BleHelper.get().cmdList.clear();
        spSettingOperation?.let { comMotorDirections = it }
        binding.ivToggleRockerLock.setImageResource(if (isRockLocked) R.mipmap.bb_locked else R.mipmap.bb_unlock)
        binding.leftRockView.setLock(isRockLocked)
        binding.rightRockView.setLock(isRockLocked)
        // Restores the knob positions saved in onPause, so the rockers show where they were left.
        leftRockerPosition?.let {
            binding.leftRockView.setRockerPosition(it)
        }
        rightRockerPosition?.let {
            binding.rightRockView.setRockerPosition(it)
        }
        Log.d("jojo", "onResume: $MOULD_OPERATION_SETTING_TAG,${comMotorDirections.asList()}")
        // Called on every resume, so the send loop restarts each time. onPause cancels the
        // previous job first.
        setEvents()
    }

    private fun setEvents() {
        // Sends the latest queued rocker speeds every 300 ms while the screen is resumed
        sendJob = GlobalScope.launch {
            // Ends when onDestroy sets the flag or when onPause cancels the job, which makes
            // isActive false or throws at delay.
            while (!isSpeedDisWrite && isActive) {
                try {
                    reentrantLock.lock()
                    // Sends only when at least one rocker reported since the last tick. Idle ticks
                    // write nothing, and ports with no new value resend their last speed.
                    if (listACmd.size > 0 || listBCmd.size > 0 || listCCmd.size > 0 || listDCmd.size > 0) {
                        if (listACmd.size > 0) {
                            lastASpeed = listACmd[0];
                            listACmd.clear()
                        }
                        if (listBCmd.size > 0) {
                            lastBSpeed = listBCmd[0];
                            listBCmd.clear()
                        }
                        if (listCCmd.size > 0) {
                            lastCSpeed = listCCmd[0];
                            listCCmd.clear()
                        }
                        if (listDCmd.size > 0) {
                            lastDSpeed = listDCmd[0];
                            listDCmd.clear()
                        }
                        // Called while the lock is still held, so a release cannot reset speeds
                        // between reading the lists and writing them.
                        sendCommandABCD(lastASpeed, lastBSpeed, lastCSpeed, lastDSpeed)
                    }
                    // Unlocked before delay, so the listeners are not blocked during the 300 ms
                    // wait.
                    reentrantLock.unlock()
                    delay(300)
                } catch (e: Exception) {
                    Log.w("jojo", "setEvents: $e")
                    // Covers an exception thrown between lock and unlock. A cancellation thrown
                    // from delay lands here after the unlock, so the check skips it, and the loop
                    // then exits on the isActive test.
                    if (reentrantLock.isHeldByCurrentThread) reentrantLock.unlock()
                    delay(300)
                }
            }

        }

        // All nine views get the same handler. Clicks on the intercept views match neither branch
        // below, so they do nothing.
        click(
            binding.ivToggleRockerLock,
            binding.ivBatterySetting,
            binding.vInterceptStart,
            binding.vInterceptMiddle,
            binding.vInterceptEnd,
            binding.vInterceptStartTop,
            binding.vInterceptStartBottom,
            binding.vInterceptEndTop,
            binding.vInterceptEndBottom
        ) {
            if (it == binding.ivToggleRockerLock) {
                toggleRockLock()
            } else if (it == binding.ivBatterySetting) {
                // Passes the current flags to the settings activity. The edited array comes back
                // through the launcher registered in onCreate.
                activityResultLauncher.launch(Intent().apply {
                    putExtra(BOOLEAN_EXTRA, comMotorDirections)
                    setClass(requireContext(), MouldControlBatterySettingActivity::class.java)
                })
            }
        }

        binding.leftRockView.setOnShakeListener(
            DirectionMode.DIRECTION_4_ROTATE_0,
            object : OnShakeListener {
                override fun onStart() {}
                // Maps the four axis directions to fixed speeds. For example UP gives A=255,
                // B=128, and LEFT gives A=128, B=0.
                override fun xyDistancePercent(direction: Direction, x: Float, y: Float) {
                    when (direction) {
                        Direction.DIRECTION_LEFT -> {
                            lastASpeed = 128
                            lastBSpeed = 0
                        }
                        Direction.DIRECTION_RIGHT -> {
                            lastASpeed = 128
                            lastBSpeed = 255
                        }
                        Direction.DIRECTION_UP -> {
                            lastASpeed = 255
                            lastBSpeed = 128
                        }
                        Direction.DIRECTION_DOWN -> {
                            lastASpeed = 0
                            lastBSpeed = 128
                        }
                        // Diagonals leave the speeds unchanged, but the current values are still
                        // queued below.
                        Direction.DIRECTION_UP_LEFT -> {}
                        Direction.DIRECTION_UP_RIGHT -> {}
                        Direction.DIRECTION_DOWN_LEFT -> {}
                        Direction.DIRECTION_DOWN_RIGHT -> {}
                        Direction.DIRECTION_CENTER -> {
                            lastASpeed = 128
                            lastBSpeed = 128
                        }
                    }
                    // Both ports are queued under the lock, so the send loop always sees the A and
                    // B values of one event together.
                    reentrantLock.withLock {
                        listACmd.add(0, lastASpeed);
                        listBCmd.add(0, lastBSpeed);
                    }
                }

                // Release stops ports A and B right away instead of waiting for the next 300 ms
                // tick.
                override fun onFinish() {
                    releaseSeekCommand(true)
                }
            })
        binding.rightRockView.setOnShakeListener(
            DirectionMode.DIRECTION_4_ROTATE_0,
            object : OnShakeListener {
                override fun onStart() {}
                // Same mapping as the left rocker, applied to ports C and D. For example DOWN
                // gives C=0, D=128.
                override fun xyDistancePercent(direction: Direction, x: Float, y: Float) {
                    when (direction) {
                        Direction.DIRECTION_LEFT -> {
                            lastCSpeed = 128
                            lastDSpeed = 0
                        }
                        Direction.DIRECTION_RIGHT -> {
                            lastCSpeed = 128
                            lastDSpeed = 255
                        }
                        Direction.DIRECTION_UP -> {
                            lastCSpeed = 255
                            lastDSpeed = 128
                        }
                        Direction.DIRECTION_DOWN -> {
                            lastCSpeed = 0
                            lastDSpeed = 128
                        }
                        Direction.DIRECTION_UP_LEFT -> {}
                        Direction.DIRECTION_UP_RIGHT -> {}
                        Direction.DIRECTION_DOWN_LEFT -> {}
                        Direction.DIRECTION_DOWN_RIGHT -> {}
                        Direction.DIRECTION_CENTER -> {
                            lastCSpeed = 128
                            lastDSpeed = 128
                        }
                    }
                    reentrantLock.withLock {
                        listCCmd.add(0, lastCSpeed)
                        listDCmd.add(0, lastDSpeed)
                    }
                }

                override fun onFinish() {
                    releaseSeekCommand(false)
                }
            })
    }

    override fun onPause() {
        super.onPause()
        // Saved here and reapplied in onResume.
        leftRockerPosition = binding.leftRockView.rockerPosition
        rightRockerPosition = binding.rightRockView.rockerPosition
        // Stops the periodic writes while the screen is not visible. onResume launches a new job.
        sendJob?.cancel()
    }

    /**
     * Each press sends the command for the current step and advances the step only if the device
     * is online. The lock state flips on every press, even when nothing was sent.
     */
    private fun toggleRockLock() {
        when (index) {
            0 -> {
                if (BleHelper.get().isCurrentDeviceOnline()) {
                    BleHelper.get()
                        .write(CodeHelper.get().setAllPowerModule(128, 128, 128, 128))
                    index++
                } else {
                    Log.w(TAG, "setEvent: device disconnect")
                }
            }
            1 -> {
                if (BleHelper.get().isCurrentDeviceOnline()) {
                    BleHelper.get()
                        .write(CodeHelper.get().setAllPowerModuleTestA000(170, 170, 170, 170))
                    index++
                } else {
                    Log.w(TAG, "setEvent: device disconnect")
                }
            }
            2 -> {
                if (BleHelper.get().isCurrentDeviceOnline()) {
                    BleHelper.get()
                        .write(CodeHelper.get().setAllPowerModuleTest0B00(200, 200, 200, 200))
                    index++
                } else {
                    Log.w(TAG, "setEvent: device disconnect")
                }
            }
            3 -> {
                if (BleHelper.get().isCurrentDeviceOnline()) {
                    BleHelper.get().write(CodeHelper.get().setAllPowerModuleTest00C0(50, 50, 50, 50))
                    index++
                } else {
                    Log.w(TAG, "setEvent: device disconnect")
                }
            }
            4 -> {
                if (BleHelper.get().isCurrentDeviceOnline()) {
                    BleHelper.get().write(CodeHelper.get().setAllPowerModuleTest000D(255, 255, 255, 255))
                    // After step 4 the cycle returns to step 0.
                    index = 0
                } else {
                    Log.w(TAG, "setEvent: device disconnect")
                }
            }
        }
        Logger.d("isLocked = $isRockLocked")
        // Chooses the icon from the state before the flip, so it ends up matching the new state.
        // For example, locked shows the unlock icon and then becomes unlocked.
        binding.ivToggleRockerLock.setImageResource(if (isRockLocked) R.mipmap.bb_unlock else R.mipmap.bb_locked)
        isRockLocked = isRockLocked.not()
        binding.leftRockView.setLock(isRockLocked)
        binding.rightRockView.setLock(isRockLocked)

    }

    /**
     * Runs under the lock and empties that side's lists, so a value queued just before release
     * cannot restart the motors on the next tick.
     */
    private fun releaseSeekCommand(isLeft: Boolean) = reentrantLock.withLock {
        if (isLeft) {
            listACmd.clear()
            lastASpeed = 128
            listBCmd.clear()
            lastBSpeed = 128
            // B is passed as a literal 128, which equals lastBSpeed after the reset above. The
            // other side keeps its last speeds.
            sendCommandABCD(lastASpeed, 128, lastCSpeed, lastDSpeed)
        } else {
            listCCmd.clear()
            lastCSpeed = 128
            listDCmd.clear()
            lastDSpeed = 128
            sendCommandABCD(lastASpeed, lastBSpeed, lastCSpeed, 128)
        }
    }

    /**
     * Speeds are expected in 0..255. Example with flags true,false,true,true and input
     * 255,0,128,128: A stays 255, B becomes 256 capped to 255, and C and D stay 128. A reversed
     * 255 becomes 1.
     */
    private fun sendCommandABCD(
        speedA: Int,
        speedB: Int, speedC: Int, speedD: Int
    ) {
        Log.d(
            "jojo",
            "onCharacteristicWrite: speedA:${speedA},speedB:${speedB},speedC:${speedC},speedD:${speedD}"
        )
        // When the device is offline the values are only logged and dropped, and the lastXSpeed
        // fields are left as they are.
        if (BleHelper.get().isCurrentDeviceOnline()) {
            // A port reversed on the settings screen gets its speed mirrored about the 128 stop.
            val speeds = intArrayOf(speedA, speedB, speedC, speedD).mapIndexed { port, speed ->
                if (comMotorDirections[port]) speed else (256 - speed).coerceAtMost(255)
            }
            BleHelper.get().write(CodeHelper.get().setAllPowerModule(speeds[0], speeds[1], speeds[2], speeds[3]))
        } else {
            Log.w(TAG, "setEvent: device disconnect")
        }
    }

    override fun onDestroy() {
        isSpeedDisWrite = true
        super.onDestroy()
    }

    /**
     * Returning true tells the detector to keep tracking the gesture. The other callbacks only
     * log.
     */
    override fun onDown(e: MotionEvent): Boolean {
        Log.d(TAG, "onDown: ")

        return true
    }

    override fun onShowPress(e: MotionEvent) {
        Log.d(TAG, "onShowPress: ")
    }

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        Log.d(TAG, "onSingleTapUp: ")

        return true
    }

    override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        Log.d(TAG, "onScroll: ")

        return true
    }

    override fun onLongPress(e: MotionEvent) {
        Log.d(TAG, "onLongPress: ")

    }

    override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        Log.d(TAG, "onFling: ")

        return true
    }

    companion object {
        /**
         * Intent extra key used both to send the direction flags to the settings activity and to
         * read them back from its result.
         */
        private const val BOOLEAN_EXTRA = "boolean_extra"
        private const val TAG = "MouldControlBatteryFrag"
    }
}
