/*
 * Drives four motors, A to D, from two on-screen rockers and sends their speeds over BLE. Each
 * rocker callback turns stick deflection into a byte speed, with 128 at rest, stores it in
 * lastXSpeed and pushes it onto a per-motor list under cmdLock. A coroutine started in setEvents
 * drains those lists every 300 ms and writes one combined command for all four motors. Releasing a
 * rocker resets its two motors to 128 and writes at once. Direction flags come from the preference
 * keyed by batteryTag and from the settings activity's result, and flip the sign of each axis
 * before conversion.
 */
package com.ixtania.syrobot.ui.bbox

import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import android.util.Log
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.GestureDetectorCompat
import com.miveria.base.ext.click
import com.miveria.base.util.Preference
import com.sysaro.myrockerview.Direction
import com.sysaro.myrockerview.DirectionMode
import com.sysaro.myrockerview.OnShakeListener
import com.orhanobut.logger.Logger
import com.ixtania.syrobot.R
import com.ixtania.syrobot.ble.BleHelper
import com.ixtania.syrobot.ble.CodeHelper
import com.ixtania.syrobot.databinding.FragmentMouldControlBatteryBinding
import com.ixtania.syrobot.mvp.BaseFragment
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.math.abs
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * batteryTag is kept for logging and is also the preference key for the direction flags; the
 * fragment itself is the listener for mDetector.
 */
class MouldControlBatteryFragment(batteryTag: String = "") :
    BaseFragment<FragmentMouldControlBatteryBinding>(), GestureDetector.OnGestureListener {
    private val requestCode = 111

    private val mouldOperationSettingTag: String = batteryTag

    /**
     * Passed to both rockers' setLock and picks the lock icon; toggleRockLock flips it and
     * onResume reapplies it to the views.
     */
    var isRockLocked = false
    /**
     * Stop flag for the sender loop: onResume clears it and onDestroy sets it, after which the
     * loop exits at its next check.
     */
    private var isSpeedDisWrite = false
    /**
     * Last stick readings per motor after the direction sign is applied, kept so moves under 0.02
     * don't queue a new speed.
     */
    private var lastAPercent = 0f
    private var lastBPercent = 0f
    private var lastCPercent = 0f
    private var lastDPercent = 0f
    /**
     * Rocker knob positions saved in onPause and written back in onResume.
     */
    private var leftRockerPosition: Point? = null
    private var rightRockerPosition: Point? = null
    private var mDetector: GestureDetectorCompat? = null

    //axb 电机方向 true 设置为正转
    var comMotorDirections = booleanArrayOf(true, true, true, true)

    /**
     * Last byte speed per motor, 0 to 255 with 128 as rest; the sender resends all four together
     * whenever any motor has a new value.
     */
    private var lastASpeed = 128
    private var lastBSpeed = 128
    private var lastCSpeed = 128
    private var lastDSpeed = 128

    /**
     * Guards the four command lists and the lastXSpeed copies between the rocker listeners and the
     * sender coroutine.
     */
    private val cmdLock = ReentrantLock()
    private var sendJob: Job? = null

    /**
     * Pending speeds per motor, newest at index 0; the sender uses only that head and clears the
     * rest, so values queued between 300 ms ticks are dropped.
     */
    private val listACmd = ArrayList<Int>()
    private val listBCmd = ArrayList<Int>()
    private val listCCmd = ArrayList<Int>()
    private val listDCmd = ArrayList<Int>()

    /**
     * Step of the five-command cycle in toggleRockLock, 0 to 4, wrapping to 0 after step 4.
     */
    private var index = 0

    override fun getViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): FragmentMouldControlBatteryBinding {
        return FragmentMouldControlBatteryBinding.inflate(layoutInflater)
    }

    override fun init() {

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Needs a context, so it is created once the view exists rather than at construction.
        mDetector = GestureDetectorCompat(requireContext(), this)
    }

    /**
     * Direction flags stored under the batteryTag key through Preference.obj; when it reads null,
     * onResume keeps the current flags.
     */
    private var spSettingOperation: BooleanArray? by Preference.obj(batteryTag)

    private lateinit var activityResultLauncher: ActivityResultLauncher<Intent>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered in onCreate because the Activity Result API requires registration before the
        // fragment is started.
        activityResultLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            val data = result.data
            // Only a returned boolean array changes the flags; it becomes the live directions and
            // is saved to the preference, so the next onResume reads it back. A result without
            // data leaves everything as is.
            data?.getBooleanArrayExtra("boolean_extra")?.let {
                comMotorDirections = it
                spSettingOperation = comMotorDirections
            }
            Log.d("jojo", "onCreate: $data")
        }
    }

    override fun onResume() {
        super.onResume()
        // Re-arms the sender loop that onDestroy stops, before setEvents relaunches it.
        isSpeedDisWrite = false
        // Empties BleHelper's cmdList before new rocker commands start.
        BleHelper.get().cmdList.clear()
        spSettingOperation?.let {
            comMotorDirections = it
        }
        // Reapplies the lock icon, the lock state and the saved knob positions from the fields to
        // the rocker views.
        binding.ivToggleRockerLock.setImageResource(if (isRockLocked) R.mipmap.bb_locked else R.mipmap.bb_unlock)
        binding.leftRockView.setLock(isRockLocked)
        binding.rightRockView.setLock(isRockLocked)
        leftRockerPosition?.let {
            binding.leftRockView.rockerPosition = it
        }
        rightRockerPosition?.let {
            binding.rightRockView.rockerPosition = it
        }
        Log.d("jojo", "onResume: $mouldOperationSettingTag,${comMotorDirections.asList()}")
        setEvents()
    }

    private fun setEvents() {
        // Sends the latest queued speed of each motor every 300 ms until the fragment is destroyed
        sendJob?.cancel()
        // Cancelling the old job just before keeps one loop alive across repeated resumes.
        sendJob = GlobalScope.launch {
            val lock = cmdLock
            while (!isSpeedDisWrite) {
                lock.lock()
                try {
                    // Sends only when some motor has a new value; idle ticks write nothing, and
                    // unchanged motors reuse their lastXSpeed in the command. An exception is only
                    // logged, and finally always releases the lock.
                    if ((listACmd.size > 0) || (listBCmd.size > 0) || (listCCmd.size > 0) || (listDCmd.size > 0)) {
                        if (listACmd.size > 0) {
                            lastASpeed = listACmd[0]
                            listACmd.clear()
                        }
                        if (listBCmd.size > 0) {
                            lastBSpeed = listBCmd[0]
                            listBCmd.clear()
                        }
                        if (listCCmd.size > 0) {
                            lastCSpeed = listCCmd[0]
                            listCCmd.clear()
                        }
                        if (listDCmd.size > 0) {
                            lastDSpeed = listDCmd[0]
                            listDCmd.clear()
                        }
                        sendCommandABCD(lastASpeed, lastBSpeed, lastCSpeed, lastDSpeed)
                    }
                } catch (e: Exception) {
                    Log.w("jojo", "setEvents: $e")
                } finally {
                    lock.unlock()
                }
                // The delay runs outside the lock, so listeners can queue speeds during the wait.
                delay(300)
            }
        }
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
            // The five intercept views share this handler but match no branch, so their taps do
            // nothing here.
            when (it) {
                binding.ivToggleRockerLock -> {
                    toggleRockLock()
                }

                binding.ivBatterySetting -> {
                    val intent = Intent()
                    // Passes the current flags so the settings screen starts from them; the answer
                    // comes back through the launcher registered in onCreate.
                    intent.putExtra("boolean_extra", comMotorDirections)
                    intent.setClass(
                        requireContext(),
                        MouldControlBatterySettingActivity::class.java
                    )
                    activityResultLauncher.launch(intent)
                }
            }
        }
        binding.leftRockView.setOnShakeListener(
            DirectionMode.DIRECTION_8,
            object : OnShakeListener {
                override fun onStart() {

                }

                override fun xyDistancePercent(direction: Direction, x: Float, y: Float) {
                    // Recovers the raw reading before comparing: B's stored value is negated when
                    // its flag is false, so -lastBPercent equals the earlier x. Only a change of
                    // at least 0.02 queues a new speed.
                    if (abs(x - (if (comMotorDirections[1]) lastBPercent else -lastBPercent)) >= 0.02f) {
                        lastBPercent = x
                        if (!comMotorDirections[1]) {//b反向
                            lastBPercent *= -1
                        }
                        // Maps -1..1 to a byte: at or past ±1 it clamps to 0xFF or 0x00, otherwise
                        // p*127 truncated plus 128, so p = 0.5 gives 63 + 128 = 191 and p = -0.5
                        // gives -63 + 128 = 65.
                        lastBSpeed = (if (lastBPercent >= 1f) {
                            0xFF
                        } else if (lastBPercent <= -1f) {
                            0x00
                        } else {
                            (lastBPercent * 127f).toInt() + 128
                        })
                        // Inserting at 0 puts the newest speed where the sender reads it.
                        cmdLock.withLock { listBCmd.add(0, lastBSpeed) }
                    }
                    // Motor A follows the vertical axis and is negated when its flag is true, the
                    // opposite of B, so the comparison negates the stored value in that case.
                    if (abs(y - (if (comMotorDirections[0]) -lastAPercent else lastAPercent)) >= 0.02f) {
                        lastAPercent = y
                        if (comMotorDirections[0]) {
                            lastAPercent *= -1
                        }
                        lastASpeed = (if (lastAPercent >= 1f) {
                            0xFF
                        } else if (lastAPercent <= -1f) {
                            0x00
                        } else {
                            (lastAPercent * 127f).toInt() + 128
                        })

                        cmdLock.withLock { listACmd.add(0, lastASpeed) }
                    }
                }

                override fun onFinish() {
                    // Releasing the left stick resets A and B.
                    releaseSeekCommand(true)
                }
            })
        binding.rightRockView.setOnShakeListener(
            DirectionMode.DIRECTION_8,
            object : OnShakeListener {
                override fun onStart() {

                }

                override fun xyDistancePercent(direction: Direction, x: Float, y: Float) {
                    // Same scheme as the left rocker: D takes the horizontal axis, negated when
                    // its flag is false, and C the vertical axis, negated when its flag is true.
                    if (abs(x - (if (comMotorDirections[3]) lastDPercent else -lastDPercent)) >= 0.02f) {
                        lastDPercent = x
                        if (!comMotorDirections[3]) {//d反向
                            lastDPercent *= -1
                        }
                        lastDSpeed = (if (lastDPercent >= 1f) {
                            0xFF
                        } else if (lastDPercent <= -1f) {
                            0x00
                        } else {
                            (lastDPercent * 127f).toInt() + 128
                        })
                        cmdLock.withLock { listDCmd.add(0, lastDSpeed) }
                    }
                    if (abs(y - (if (comMotorDirections[2]) -lastCPercent else lastCPercent)) >= 0.02f) {
                        lastCPercent = y
                        if (comMotorDirections[2]) {//c反向
                            lastCPercent *= -1
                        }
                        lastCSpeed = (if (lastCPercent >= 1f) {
                            0xFF
                        } else if (lastCPercent <= -1f) {
                            0x00
                        } else {
                            (lastCPercent * 127f).toInt() + 128
                        })
                        cmdLock.withLock { listCCmd.add(0, lastCSpeed) }
                    }
                }

                override fun onFinish() {
                    // Releasing the right stick resets C and D.
                    releaseSeekCommand(false)
                }
            })
    }

    override fun onPause() {
        super.onPause()
        // Saved so onResume can put the knobs back where they were.
        leftRockerPosition = binding.leftRockView.rockerPosition;
        rightRockerPosition = binding.rightRockView.rockerPosition;
    }


    /**
     * Each press writes the next of five fixed all-motor commands and advances index only if the
     * device was online, so an offline press repeats the same step next time. The lock state and
     * icon flip on every press, whether or not anything was written.
     */
    private fun toggleRockLock() {
        when (index) {
            0 -> {
                if (BleHelper.get().isCurrentDeviceOnline) {
                    BleHelper.get().write(CodeHelper.get().setAllPowerModule(0x80, 0x80, 0x80, 0x80))
                    index++
                } else {
                    Log.w(TAG, "setEvent: device disconnect")
                }
            }

            1 -> {
                if (BleHelper.get().isCurrentDeviceOnline) {
                    BleHelper.get()
                        .write(CodeHelper.get().setAllPowerModuleTestA000(0xAA, 0xAA, 0xAA, 0xAA))
                    index++
                } else {
                    Log.w(TAG, "setEvent: device disconnect")
                }
            }

            2 -> {
                if (BleHelper.get().isCurrentDeviceOnline) {
                    BleHelper.get()
                        .write(CodeHelper.get().setAllPowerModuleTest0B00(0xc8, 0xc8, 0xc8, 0xc8))
                    index++
                } else {
                    Log.w(TAG, "setEvent: device disconnect")
                }
            }

            3 -> {
                if (BleHelper.get().isCurrentDeviceOnline) {
                    BleHelper.get()
                        .write(CodeHelper.get().setAllPowerModuleTest00C0(0x32, 0x32, 0x32, 0x32))
                    index++
                } else {
                    Log.w(TAG, "setEvent: device disconnect")
                }
            }

            4 -> {
                if (BleHelper.get().isCurrentDeviceOnline) {
                    BleHelper.get()
                        .write(CodeHelper.get().setAllPowerModuleTest000D(0xff, 0xff, 0xff, 0xff))
                    index = 0
                } else {
                    Log.w(TAG, "setEvent: device disconnect")
                }
            }
        }
        Logger.d("isLocked = $isRockLocked")
        // The icon is chosen from the value before the flip, so it matches the new state.
        binding.ivToggleRockerLock.setImageResource(if (isRockLocked) R.mipmap.bb_unlock else R.mipmap.bb_locked)
        isRockLocked = !isRockLocked
        binding.leftRockView.setLock(isRockLocked)
        binding.rightRockView.setLock(isRockLocked)
    }

    /**
     * Clears the pending speeds and sets the released stick's two motors to 128 under the lock,
     * then sends outside it, so the other stick's current speeds go out unchanged in the same
     * command.
     */
    private fun releaseSeekCommand(isLeft: Boolean) {
        if (isLeft) {
            cmdLock.withLock {
                listACmd.clear()
                lastASpeed = 128
                listBCmd.clear()
                lastBSpeed = 128
            }
            sendCommandABCD(lastASpeed, lastBSpeed, lastCSpeed, lastDSpeed)
        } else {
            cmdLock.withLock {
                listCCmd.clear()
                lastCSpeed = 128
                listDCmd.clear()
                lastDSpeed = 128
            }
            sendCommandABCD(lastASpeed, lastBSpeed, lastCSpeed, lastDSpeed)
        }
    }

    /**
     * Shared write path for the sender loop and for releases; when the device is offline the
     * speeds are only logged and dropped, and the loop sends again only after a new value is
     * queued.
     */
    private fun sendCommandABCD(speedA: Int, speedB: Int, speedC: Int, speedD: Int) {
        Log.d("jojo", "onCharacteristicWrite: speedA:$speedA,speedB:$speedB,speedC:$speedC,speedD:$speedD")
        if (BleHelper.get().isCurrentDeviceOnline) {
            BleHelper.get().write(
                CodeHelper.get().setAllPowerModule(speedA, speedB, speedC, speedD)
            )
        } else {
            Log.w(TAG, "setEvent: device disconnect")
        }
    }

    override fun onDestroy() {
        // Set before super so the sender loop ends at its next check after the current delay.
        isSpeedDisWrite = true
        super.onDestroy()
    }

    companion object {
        private const val TAG = "MouldControlBatteryFrag"
        private const val BOOLEAN_EXTRA = "boolean_extra"
    }

    /**
     * Returning true from onDown lets GestureDetector go on to report scroll, fling and tap events
     * for the gesture; all these callbacks only log.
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

    override fun onScroll(e1: MotionEvent, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        Log.d(TAG, "onScroll: ")
        return true
    }

    override fun onLongPress(e: MotionEvent) {
        Log.d(TAG, "onLongPress: ")
    }

    override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        Log.d(TAG, "onFling: ")
        return true
    }
}
