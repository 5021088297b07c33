/*
 * Lets the user drive a two-motor device over BLE with two vertical seek bars, and controls its
 * light, a lock on the bars and sound effects. Each bar pushes its newest integer speed onto the
 * front of a per-side list. A background thread started in setEvent wakes every 300 ms, takes the
 * front value of each list, clears both and hands the pair to sendCommandAB, which remaps the
 * speeds and writes them through BleHelper. A running sound plays while either side is non-zero.
 * onDestroy sets a volatile flag that ends the thread, which then writes initComABPowerModule.
 */
package com.ixtania.syrobot.ui.dmotor

import android.bluetooth.BluetoothGattCharacteristic
import android.util.Log
import android.view.View
import android.widget.Toast
import cn.com.heaton.blelibrary.ble.callback.BleWriteCallback
import com.ixtania.syrobot.ext.click
import com.ixtania.syrobot.util.common.MediaUtil
import com.ixtania.syrobot.widget.seekbar.OnProgressChangeListener
import com.orhanobut.logger.Logger
import com.ixtania.syrobot.R
import com.ixtania.syrobot.ble.BleHelper
import com.ixtania.syrobot.ble.CodeHelper
import com.ixtania.syrobot.bean.BleRssiDevice
import com.ixtania.syrobot.feature.search.BleDevListStateActivity
import com.ixtania.syrobot.databinding.ActivityMouldControlJv7016Binding
import com.ixtania.syrobot.base.BaseActivity
import kotlin.concurrent.thread
import kotlin.math.absoluteValue
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class MouldControlJV7016Activity : BaseActivity<ActivityMouldControlJv7016Binding>() {
    /**
     * Mirrors the locked state given to both seek bars by the lock button.
     */
    private var isLocked: Boolean = false
    /**
     * Last speed accepted from the left bar, with 0 meaning stopped. The UI thread writes it, and
     * the sender thread reads it when the left list is empty; the sound logic also reads it.
     */
    private var lastLeftSpeed = 0
    private var lastRightSpeed = 0
    private var isSoundOff: Boolean = false
    /**
     * Starts true and is passed to setLightCommand. It flips only after a successful write.
     */
    private var isLightOff = true
    /**
     * Written on the main thread in onDestroy and read by the sender thread's loop; volatile makes
     * the change visible to that thread so the loop ends.
     */
    @Volatile
    private var isSpeedDisWrite: Boolean = false
    /**
     * Pending left speeds with the newest at index 0, locked on the list itself when adding,
     * taking or clearing.
     */
    private val listLeftCmd = ArrayList<Int>()
    private val listRightCmd = ArrayList<Int>()
    private val mediaUtil = MediaUtil()
    private var isRobotSoundPlaying: Boolean = false
    /**
     * Five entries, matching the random index range 0..4 used by the robot sound button.
     */
    private val robotSoundList =
        arrayOf(
            "robot_haqian.mp3",
            "robot_daxiao.mp3",
            "robot_jianxiao.mp3",
            "robot_dahulu.mp3",
            "robot_feiwen.mp3"
        )
    /**
     * Indexed by a single decimal digit 0..9 when drawing the speed read-outs.
     */
    private val speedImgList =
        arrayOf(
            R.drawable.ic___0,
            R.drawable.ic___1,
            R.drawable.ic___2,
            R.drawable.ic___3,
            R.drawable.ic___4,
            R.drawable.ic___5,
            R.drawable.ic___6,
            R.drawable.ic___7,
            R.drawable.ic___8,
            R.drawable.ic___9
        )

    /**
     * Registered with BleHelper in onResume.
     */
    private val connectCallback = object : BleHelper.OnConnectStatusChangeListener {

        override fun onConnectionChanged(device: BleRssiDevice) {
            Logger.e("onConnectionChanged: ${device.connectionState}")
        }

        override fun onConnectException(device: BleRssiDevice?, errorCode: Int) {
            toast(getString(R.string.cmos_connect_error))
            // Uses the same icon choice as onResume for the online and offline cases.
            if (BleHelper.get().isCurrentDeviceOnline()) {
                binding.include.imgbtnBle.setImageResource(R.mipmap.icon_ble_off)
            } else {
                binding.include.imgbtnBle.setImageResource(R.mipmap.ic_ble)
            }
        }

        override fun onConnectTimeOut(device: BleRssiDevice?) {
            Logger.e("onConnectTimeOut: ${device!!.bleAddress}")
            toast(getString(R.string.cmos_connect_timeout))
        }

        override fun onConnectCancel(device: BleRssiDevice?) {
            Logger.e("onConnectCancel: ${device!!.bleName}")
        }

        override fun onReady(device: BleRssiDevice) {
            toast(getString(R.string.blu_connect_succeed))
        }
    }

    override fun getViewBinding() = ActivityMouldControlJv7016Binding.inflate(layoutInflater)

    /**
     * When no device is online, this opens the device list and shows a hint, but the rest of the
     * setup still runs.
     */
    override fun init() {
        if (!BleHelper.get().isCurrentDeviceOnline()) {
            startActivity<BleDevListStateActivity>()
            toast(getString(R.string.ble_connect_hint))
        }
        mediaUtil.initPlayer()

        binding.leftVerticalSeekBar.setOnProgressChangeListener(
            object : OnProgressChangeListener {
                override fun onProgress(progress: Float) {
                    // Moves smaller than 2 are ignored, which limits queued commands. For example,
                    // with a last speed of 10, a progress of 11.5 is dropped and the display stays
                    // 10, while 12.3 queues 12.
                    if ((progress - lastLeftSpeed).absoluteValue >= 2.0f) {
                        lastLeftSpeed = progress.toInt()
                        // Inserting at index 0 keeps the newest value where the sender thread
                        // reads it.
                        synchronized(listLeftCmd) { listLeftCmd.add(0, lastLeftSpeed) }
                    }
                    setLeftNumber(lastLeftSpeed)
                }

                override fun onRelease() {
                    releaseSeekCommand(true)
                }
            }
        )
        binding.rightVerticalSeekBar.setOnProgressChangeListener(
            object : OnProgressChangeListener {
                override fun onProgress(progress: Float) {
                    if ((progress - lastRightSpeed).absoluteValue >= 2.0f) {
                        lastRightSpeed = progress.toInt()
                        synchronized(listRightCmd) { listRightCmd.add(0, lastRightSpeed) }
                    }
                    setRightNumber(lastRightSpeed)
                }

                override fun onRelease() {
                    releaseSeekCommand(false)
                }
            }
        )
    }

    /**
     * Refreshes the BLE icon and re-registers the callback each time the screen returns, such as
     * after visiting the device list.
     */
    override fun onResume() {
        super.onResume()
        if (BleHelper.get().isCurrentDeviceOnline()) {
            binding.include.imgbtnBle.setImageResource(R.mipmap.icon_ble_off)
        } else {
            binding.include.imgbtnBle.setImageResource(R.mipmap.ic_ble)
        }
        BleHelper.get().setConnectStatusChangeLis(connectCallback)
    }

    override fun setEvent() {
        super.setEvent()

        // One handler serves all five views and branches on which view was clicked.
        click(
            binding.include.imgbtnBle,
            binding.include.imgbtnVoice,
            binding.ivLight,
            binding.ivLock,
            binding.ivBtnSound
        ) {
            if (it == binding.include.imgbtnBle) {
                startActivity<BleDevListStateActivity>()
            } else if (it == binding.include.imgbtnVoice) {
                // Turning sound back on restarts the running sound only if a side is moving.
                if (isSoundOff) {
                    isSoundOff = false
                    binding.include.imgbtnVoice.setImageResource(R.mipmap.jv_voice)
                    if (lastLeftSpeed != 0 || lastRightSpeed != 0) {
                        playSound()
                    }
                } else {
                    isSoundOff = true
                    binding.include.imgbtnVoice.setImageResource(R.mipmap.jv_voice_off)
                    // Forced stop, though stopSound still leaves a robot clip playing.
                    stopSound(true)
                }
            } else if (it == binding.ivLight) {
                // Sends the command for the current light state. The icon and flag change only in
                // onWriteSuccess, posted to the UI thread, so a failed write leaves both as they
                // were.
                BleHelper.get().write(
                    CodeHelper.get().setLightCommand(isLightOff),
                    object : BleWriteCallback<BleRssiDevice>() {
                        override fun onWriteSuccess(
                            device: BleRssiDevice?,
                            characteristic: BluetoothGattCharacteristic?
                        ) {
                            runOnUiThread {
                                if (isLightOff) {
                                    binding.ivLight.setImageResource(R.mipmap.jv_light_on)
                                    isLightOff = false
                                } else {
                                    binding.ivLight.setImageResource(R.mipmap.jv_light_off)
                                    isLightOff = true
                                }
                            }
                        }

                        override fun onWriteFailed(device: BleRssiDevice?, failedCode: Int) {
                            super.onWriteFailed(device, failedCode)
                        }
                    }
                )
            } else if (it == binding.ivLock) {
                // Locks or unlocks both bars together and keeps the icon in step.
                if (isLocked) {
                    binding.ivLock.setImageResource(R.mipmap.jv_unlock)
                    binding.leftVerticalSeekBar.setLocked(false)
                    binding.rightVerticalSeekBar.setLocked(false)
                    isLocked = false
                } else {
                    binding.ivLock.setImageResource(R.mipmap.jv_lock)
                    binding.leftVerticalSeekBar.setLocked(true)
                    binding.rightVerticalSeekBar.setLocked(true)
                    isLocked = true
                }
            } else if (it == binding.ivBtnSound) {
                // The range 0..4 is inclusive, so every entry of robotSoundList can be picked.
                val random = (0..4).random()
                isRobotSoundPlaying = true
                mediaUtil.playSound(
                    this, robotSoundList[random], false,
                    object : MediaUtil.OnSoundCompletionListener {
                        // When the robot clip ends, playSound resumes the running sound only if a
                        // side is still moving and sound is on.
                        override fun onCompletion() {
                            isRobotSoundPlaying = false
                            playSound()
                        }
                    }
                )
            }
        }

        // Sends the newest queued speeds every 300 ms until the activity is destroyed
        thread {
            while (!isSpeedDisWrite) {
                if (listLeftCmd.size > 0 || listRightCmd.size > 0) {
                    // If a side has nothing queued, its last speed is resent. For example, left
                    // queued 40 with the right list empty and lastRightSpeed 20 sends (40, 20).
                    var speedLeft = lastLeftSpeed
                    var speedRight = lastRightSpeed
                    synchronized(listLeftCmd) {
                        if (listLeftCmd.size > 0) {
                            // Only the newest value is sent; older values queued within the same
                            // 300 ms are discarded by the clear.
                            speedLeft = listLeftCmd[0]
                            listLeftCmd.clear()
                        }
                    }
                    synchronized(listRightCmd) {
                        if (listRightCmd.size > 0) {
                            speedRight = listRightCmd[0]
                            listRightCmd.clear()
                        }
                    }
                    sendCommandAB(speedLeft, speedRight)
                }
                Thread.sleep(300)
            }
            // Runs once after onDestroy ends the loop, and only if the device is still online.
            if (BleHelper.get().isCurrentDeviceOnline()) {
                BleHelper.get().write(CodeHelper.get().initComABPowerModule())
            } else {
                Log.w(TAG, "setEvent: device disconnect")
            }
        }
    }

    /**
     * Draws the left read-out from a minus sign, a hundreds digit, a tens digit and a units digit.
     * For -57 the minus shows, ten = 5 hides the hundreds and shows 5, and the units show |−57 %
     * 10| = 7. For 100, ten = 10 shows "1" "0" and the units show 0.
     */
    private fun setLeftNumber(progressInt: Int) {
        binding.ivLF.visibility = if (progressInt < 0) View.VISIBLE else View.GONE
        val ten = (progressInt / 10).absoluteValue
        if (ten in 1..9) {
            binding.ivL100.visibility = View.GONE
            binding.ivL10.visibility = View.VISIBLE
            binding.ivL10.setImageResource(speedImgList[ten])
        } else if (ten == 10) {
            binding.ivL100.visibility = View.VISIBLE
            binding.ivL10.visibility = View.VISIBLE
            binding.ivL100.setImageResource(speedImgList[1])
            binding.ivL10.setImageResource(speedImgList[0])
        } else if (ten == 0) {
            binding.ivL100.visibility = View.GONE
            binding.ivL10.visibility = View.GONE
        }
        binding.ivL1.setImageResource(speedImgList[(progressInt % 10).absoluteValue])
    }

    /**
     * Same layout as setLeftNumber, applied to the right-side views.
     */
    private fun setRightNumber(progressInt: Int) {
        binding.ivRF.visibility = if (progressInt < 0) View.VISIBLE else View.GONE
        val ten = (progressInt / 10).absoluteValue
        if (ten in 1..9) {
            binding.ivR100.visibility = View.GONE
            binding.ivR10.visibility = View.VISIBLE
            binding.ivR10.setImageResource(speedImgList[ten])
        } else if (ten == 10) {
            binding.ivR100.visibility = View.VISIBLE
            binding.ivR10.visibility = View.VISIBLE
            binding.ivR100.setImageResource(speedImgList[1])
            binding.ivR10.setImageResource(speedImgList[0])
        } else if (ten == 0) {
            binding.ivR100.visibility = View.GONE
            binding.ivR10.visibility = View.GONE
        }
        binding.ivR1.setImageResource(speedImgList[(progressInt % 10).absoluteValue])
    }

    /**
     * Starts jv_run.mp3 only when sound is enabled, nothing is playing, a side is non-zero and the
     * activity is not being destroyed. Because of the isPlaying check, a robot clip also blocks
     * it.
     */
    private fun playSound() {
        if (!isSoundOff && !mediaUtil.isPlaying()) {
            if (lastLeftSpeed != 0 || lastRightSpeed != 0) {
                if (!isSpeedDisWrite) {
                    mediaUtil.playSound(this, "jv_run.mp3", true, null)
                }
            }
        }
    }

    /**
     * Without force, this stops only when both sides are at zero; in either case it never
     * interrupts a robot clip.
     */
    private fun stopSound(isForce: Boolean) {
        if (isForce || (lastLeftSpeed == 0 && lastRightSpeed == 0)) {
            if (!isRobotSoundPlaying) {
                mediaUtil.stopSound()
            }
        }
    }

    /**
     * Replaces any pending speeds for that side with a single 0, under the list lock, so the
     * sender thread writes a stop on its next pass.
     */
    private fun releaseSeekCommand(isLeft: Boolean) {
        if (isLeft) {
            synchronized(listLeftCmd) {
                listLeftCmd.clear()
                lastLeftSpeed = 0
                listLeftCmd.add(0, lastLeftSpeed)
            }
            setLeftNumber(0)
        } else {
            synchronized(listRightCmd) {
                listRightCmd.clear()
                lastRightSpeed = 0
                listRightCmd.add(0, lastRightSpeed)
            }
            setRightNumber(0)
        }
        // Not forced, so the sound keeps playing while the other side still moves.
        stopSound(false)
    }

    /**
     * Called from the sender thread, so UI work here is posted with runOnUiThread.
     */
    private fun sendCommandAB(progressA: Int, progressB: Int) {
        // At a reading of 12 or below, a non-zero speed is not written and a toast is shown; a full
        // stop is still sent. The queued speeds were already cleared by the caller, so they are
        // dropped rather than retried.
        if (BleHelper.get().electric <= 12 && (progressA != 0 || progressB != 0)) {
            runOnUiThread {
                Toast.makeText(this, R.string.jv_low_power_tip, Toast.LENGTH_SHORT).show()
            }
            return
        }
        runOnUiThread {
            playSound()
        }
        Log.d(
            "jojo", "sendCommand: " +
                "progressA:${(progressA / 100f)}," +
                "progressB:${(progressB / 100f)}"
        )
        if (BleHelper.get().isCurrentDeviceOnline()) {
            // Non-zero speeds are pushed away from zero by 29 and clamped to ±100
            var realA = progressA
            var realB = progressB
            // Examples: 30 becomes 59 and is sent as 0.59; 80 becomes 109, is clamped to 100 and
            // is sent as 1.0; -5 becomes -34 and is sent as -0.34; 0 stays 0 and is sent as 0.0.
            if (realA > 0) {
                realA += 29
                if (realA > 100) {
                    realA = 100
                }
            } else if (realA < 0) {
                realA -= 29
                if (realA < -100) {
                    realA = -100
                }
            }
            if (realB > 0) {
                realB += 29
                if (realB > 100) {
                    realB = 100
                }
            } else if (realB < 0) {
                realB -= 29
                if (realB < -100) {
                    realB = -100
                }
            }
            // Both values are fractions in -1.0..1.0 after the division by 100.
            BleHelper.get().write(CodeHelper.get().setABPowerModule(realA / 100f, realB / 100f))
        } else {
            Log.w(TAG, "setEvent: device disconnect")
        }
    }

    /**
     * The flag is set first, which ends the sender loop and makes playSound start nothing. The
     * thread may still make its final write up to about 300 ms after this returns.
     */
    override fun onDestroy() {
        isSpeedDisWrite = true
        mediaUtil.releaseSound()
        super.onDestroy()
    }

    companion object {
        private const val TAG = "MouldControlJV7016Activ"
    }
}
