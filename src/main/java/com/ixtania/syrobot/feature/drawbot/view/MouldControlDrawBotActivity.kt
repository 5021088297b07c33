/*
 * Drives a BLE drawing robot from one screen: two vertical seek bars set the left and right motor
 * speeds, and buttons toggle two lights, the pen, the seek-bar lock and a random robot sound.
 * Seek-bar callbacks on the UI thread push whole speeds onto the head of two lists, each locked on
 * itself. A background thread started in setEvent polls every 30 ms, takes the newest entry of
 * each list, clears it and writes both speeds as one command. onDestroy sets a volatile flag that
 * ends that loop, after which the thread sends an init command if the device is online.
 */
package com.ixtania.syrobot.feature.drawbot.view

import android.util.Log
import android.view.View
import android.widget.Toast
import com.orhanobut.logger.Logger
import com.ixtania.syrobot.R
import com.ixtania.syrobot.base.BaseActivity
import com.ixtania.syrobot.bean.BleRssiDevice
import com.ixtania.syrobot.ble.BleHelper
import com.ixtania.syrobot.ble.CodeHelper
import com.ixtania.syrobot.databinding.ActivityMouldControlDrawbotBinding
import com.ixtania.syrobot.ext.click
import com.ixtania.syrobot.feature.search.BleDevListStateActivity
import com.ixtania.syrobot.util.common.MediaUtil
import com.ixtania.syrobot.widget.seekbar.OnProgressChangeListener
import kotlin.concurrent.thread
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class MouldControlDrawBotActivity : BaseActivity<ActivityMouldControlDrawbotBinding>() {
    companion object {
        private const val TAG = "MouldControlDrawBotAty"
    }

    /**
     * Mirrors the locked state pushed to both seek bars by the lock button; it is changed only
     * there.
     */
    private var isLocked = false
    /**
     * True while a music-button sound is playing; while it is set, stopSound leaves the player
     * alone.
     */
    private var isRobotSoundPlaying = false
    /**
     * Written on the UI thread by onDestroy and read by the sender thread; volatile makes the
     * write visible so the loop actually ends.
     */
    @Volatile
    private var isSpeedDisWrite = false
    /**
     * Last whole speed taken from a seek bar; the sender thread reads it without a lock as the
     * value for a motor whose list is empty.
     */
    private var lastLeftSpeed = 0
    private var lastRightSpeed = 0
    private var isLightAOn = true
    private var isLightBOn = true
    private var isPenUp = true
    /**
     * Newest speed at index 0; each list object is also the lock for its own contents, and the
     * sender keeps only index 0, so intermediate values are dropped.
     */
    private var listLeftCmd = ArrayList<Int>()
    private var listRightCmd = ArrayList<Int>()

    /**
     * Indexed by a single decimal digit, so valid indices are 0 to 9.
     */
    private val speedImgList = arrayOf(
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

    private var mediaUtil = MediaUtil()

    override fun getViewBinding(): ActivityMouldControlDrawbotBinding =
        ActivityMouldControlDrawbotBinding.inflate(layoutInflater)

    override fun init() {
        window.navigationBarColor = resources.getColor(R.color.draw_bot_bg)
        mediaUtil.initPlayer()
        // When offline the device list screen is opened on top and a hint is shown; this activity
        // itself stays on the stack.
        if (!BleHelper.get().isCurrentDeviceOnline()) {
            startActivity<BleDevListStateActivity>()
            toast(getString(R.string.ble_connect_hint))
        }

        binding.leftVerticalSeekBar.setOnProgressChangeListener(object :
            OnProgressChangeListener {
            override fun onProgress(progress: Float) {
                // A speed is queued only once the float is at least 1 away from the last whole
                // value; with last 20, progress 20.7 is skipped and 21.3 queues 21, since toInt
                // truncates. The display is still refreshed on every callback.
                if (Math.abs(progress - lastLeftSpeed) >= 1) {

                    lastLeftSpeed = progress.toInt()
                    synchronized(listLeftCmd) { listLeftCmd.add(0, lastLeftSpeed) }
                }
                setLeftNumber(lastLeftSpeed)
            }

            // Lifting the finger always sends the motor back to 0 instead of holding the speed.
            override fun onRelease() {
                releaseSeekCommand(true)
            }
        })

        binding.rightVerticalSeekBar.setOnProgressChangeListener(object :
            OnProgressChangeListener {
            override fun onProgress(progress: Float) {
                if (Math.abs(progress - lastRightSpeed) >= 1) {
                    lastRightSpeed = progress.toInt()
                    synchronized(listRightCmd) { listRightCmd.add(0, lastRightSpeed) }
                }
                setRightNumber(lastRightSpeed)
            }

            override fun onRelease() {
                releaseSeekCommand(false)
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Asks the device for its draw status on each resume while online; the connection listener
        // is also set again on every resume.
        if (BleHelper.get().isCurrentDeviceOnline()) {
            binding.include.imgbtnBle.setBackgroundResource(R.drawable.main_ble_online)
            BleHelper.get().apply {
                write(CodeHelper.get().getDrawStatus())
            }
        } else {
            binding.include.imgbtnBle.setBackgroundResource(R.drawable.main_ble)
        }
        BleHelper.get().setConnectStatusChangeLis(connectCallback)
    }

    override fun setEvent() {
        super.setEvent()
        click(
            binding.include.ivBack,
            binding.ivBtnMusic,
            binding.include.imgbtnBle,
            binding.ivLightA,
            binding.ivLightB,
            binding.ivBtnLock,
            binding.ivBtnDraw,
        ) {
            when (it) {
                binding.include.ivBack -> finish()
                binding.ivBtnMusic -> {
                    // The range 0..4 matches the five entries of robotSoundList.
                    var sIndex = (0..4).random()
                    isRobotSoundPlaying = true
                    binding.ivBtnMusic.setImageResource(R.drawable.draw_bot_control_music_playing)
                    mediaUtil.playSound(this@MouldControlDrawBotActivity,
                        robotSoundList[sIndex],
                        false,
                        object : MediaUtil.OnSoundCompletionListener {
                            override fun onCompletion() {
                                isRobotSoundPlaying = false
                                binding.ivBtnMusic.setImageResource(R.drawable.draw_bot_control_music_normal)
                            }

                        })
                }
                binding.include.imgbtnBle -> {
                    startActivity<BleDevListStateActivity>()
                }
                binding.ivLightA -> {
                    // The light command always carries both light states, so toggling one resends
                    // the other unchanged.
                    isLightAOn = !isLightAOn
                    if (isLightAOn) {
                        binding.ivLightA.setImageResource(R.drawable.draw_bot_control_light_on)
                    } else {
                        binding.ivLightA.setImageResource(R.drawable.draw_bot_control_light_off)
                    }
                    Log.d(TAG, "ivLightA: A：$isLightAOn,B:$isLightBOn")
                    BleHelper.get().write(CodeHelper.get().setDrawLight(isLightAOn, isLightBOn))
                }
                binding.ivLightB -> {
                    isLightBOn = !isLightBOn
                    if (isLightBOn) {
                        binding.ivLightB.setImageResource(R.drawable.draw_bot_control_light_on)
                    } else {
                        binding.ivLightB.setImageResource(R.drawable.draw_bot_control_light_off)
                    }
                    Log.d(TAG, "ivLightB: A：$isLightAOn,B:$isLightBOn")
                    BleHelper.get().write(CodeHelper.get().setDrawLight(isLightAOn, isLightBOn))
                }
                binding.ivBtnLock -> {
                    if (isLocked) {
                        binding.ivBtnLock.setImageResource(R.drawable.draw_bot_control_locked_normal)
                        binding.leftVerticalSeekBar.setLocked(false)
                        binding.rightVerticalSeekBar.setLocked(false)
                        isLocked = false
                    } else {
                        binding.ivBtnLock.setImageResource(R.drawable.draw_bot_control_locked)
                        binding.leftVerticalSeekBar.setLocked(true)
                        binding.rightVerticalSeekBar.setLocked(true)
                        isLocked = true
                    }
                }
                binding.ivBtnDraw -> {
                    // The pen starts up, so the first tap sends pen down.
                    isPenUp = !isPenUp
                    if (isPenUp) {
                        binding.ivBtnDraw.setImageResource(R.drawable.draw_bot_control_pen_up)
                    } else {
                        binding.ivBtnDraw.setImageResource(R.drawable.draw_bot_control_pen_down)
                    }
                    BleHelper.get().write(CodeHelper.get().setDrawPen(isPenUp))
                }
            }
        }

        // Every 30 ms, send the newest queued speed of each motor until the activity is destroyed
        thread {
            while (!isSpeedDisWrite) {

                // Sizes are read without the lock as a cheap check; each list is checked again
                // inside its lock before use.
                if (listLeftCmd.size > 0 || listRightCmd.size > 0) {
                    // A motor with nothing queued keeps its current speed; with left [35, 30] and
                    // right empty, the command is (35, lastRightSpeed).
                    var speedA = lastLeftSpeed;
                    var speedB = lastRightSpeed;
                    synchronized(listLeftCmd) {
                        if (listLeftCmd.size > 0) {
                            speedA = listLeftCmd[0]
                            listLeftCmd.clear()
                        }
                    }
                    synchronized(listRightCmd) {
                        if (listRightCmd.size > 0) {
                            speedB = listRightCmd[0]
                            listRightCmd.clear()
                        }
                    }
                    // The BLE write happens outside both locks, so seek-bar callbacks are not held
                    // up by it.
                    sendCommandAB(speedA, speedB)
                }
                Thread.sleep(30)
            }
            // Runs once after the loop ends, sending initComABPowerModule when the device is still
            // online.
            if (BleHelper.get().isCurrentDeviceOnline()) {
                BleHelper.get().apply {
                    write(CodeHelper.get().initComABPowerModule())
                }
            } else {
                Log.w(TAG, "setEvent: device disconnect")
            }
        }
    }

    /**
     * Draws a signed speed as image digits: a sign, a hundreds digit, a tens digit and the ones
     * digit. For -57 the sign shows, the hundreds digit is hidden, and the tens and ones show 5
     * and 7; for 100 the digits show 1, 0 and 0.
     */
    private fun setLeftNumber(progressInt: Int) {
        binding.ivLF.visibility = if (progressInt < 0) View.VISIBLE else View.GONE
        // Integer division truncates toward zero, so -57 / 10 is -5, and the absolute value gives
        // the tens digit 5.
        val abs = Math.abs(progressInt / 10);
        if (abs in 1..9) {
            binding.ivL100.visibility = View.GONE;
            binding.ivL10.visibility = View.VISIBLE;
            binding.ivL10.setImageResource(speedImgList[abs])
        } else if (abs == 10) {
            binding.ivL100.visibility = View.VISIBLE;
            binding.ivL10.visibility = View.VISIBLE;
            binding.ivL100.setImageResource(speedImgList[1])
            binding.ivL10.setImageResource(speedImgList[0])
        } else if (abs == 0) {
            binding.ivL100.visibility = View.GONE;
            binding.ivL10.visibility = View.GONE;
        }
        // In Kotlin, % keeps the sign of the dividend (-57 % 10 is -7), hence the abs before
        // indexing.
        binding.ivL1.setImageResource(speedImgList[Math.abs(progressInt % 10)])
    }

    /**
     * Same rendering as setLeftNumber, applied to the right-hand images.
     */
    private fun setRightNumber(progressInt: Int) {
        binding.ivRF.visibility = if (progressInt < 0) View.VISIBLE else View.GONE
        val abs = Math.abs(progressInt / 10);
        if (abs in 1..9) {
            binding.ivR100.visibility = View.GONE;
            binding.ivR10.visibility = View.VISIBLE;
            binding.ivR10.setImageResource(speedImgList[abs])
        } else if (abs == 10) {
            binding.ivR100.visibility = View.VISIBLE;
            binding.ivR10.visibility = View.VISIBLE;
            binding.ivR100.setImageResource(speedImgList[1])
            binding.ivR10.setImageResource(speedImgList[0])
        } else if (abs == 0) {
            binding.ivR100.visibility = View.GONE;
            binding.ivR10.visibility = View.GONE;
        }
        binding.ivR1.setImageResource(speedImgList[Math.abs(progressInt % 10)])
    }

    /**
     * A forced stop ignores the motor speeds, while a normal stop needs both speeds at 0; neither
     * one stops a sound started by the music button.
     */
    private fun stopSound(isForceStop: Boolean) {
        if (isForceStop) {
            if (!isRobotSoundPlaying) {
                mediaUtil.stopSound()
            }
        } else if (lastLeftSpeed == 0 && lastRightSpeed == 0) {
            if (!isRobotSoundPlaying) {
                mediaUtil.stopSound()
            }
        }
    }

    /**
     * Clears the pending speeds and then queues 0, all inside the lock, so the sender cannot pick
     * up a stale value between the two steps and the stop is always the next value sent.
     */
    private fun releaseSeekCommand(isLeft: Boolean) {

        val lastProgress = 0
        if (isLeft) {
            synchronized(listLeftCmd) {
                listLeftCmd.clear()
                lastLeftSpeed = lastProgress
                listLeftCmd.add(0, lastProgress)
            }
            setLeftNumber(0)
        } else {
            synchronized(listRightCmd) {
                listRightCmd.clear()
                lastRightSpeed = lastProgress
                listRightCmd.add(0, lastProgress)
            }
            setRightNumber(0)
        }
        // Only stops the sound if the other motor is also at 0 by now.
        stopSound(false);
    }

    /**
     * Updates the BLE icon on a connection error and shows toasts for errors, timeouts and a ready
     * connection.
     */
    private val connectCallback = object : BleHelper.OnConnectStatusChangeListener {
        override fun onConnectionChanged(device: BleRssiDevice) {
            Logger.e("onConnectionChanged: " + device.connectionState)
        }

        override fun onConnectException(device: BleRssiDevice?, errorCode: Int) {
            toast(getString(R.string.cmos_connect_error))
            if (BleHelper.get().isCurrentDeviceOnline()) {
                binding.include.imgbtnBle.setBackgroundResource(R.drawable.main_ble_online)
            } else {
                binding.include.imgbtnBle.setBackgroundResource(R.drawable.main_ble)
            }
        }

        override fun onConnectTimeOut(device: BleRssiDevice?) {
            // The !! throws if the timeout is reported with a null device.
            Logger.e("onConnectTimeOut: " + device!!.bleAddress)
            toast(getString(R.string.cmos_connect_timeout))
        }

        override fun onConnectCancel(device: BleRssiDevice?) {
            // As above, a null device here throws.
            Logger.e("onConnectCancel: " + device!!.bleName)
        }

        override fun onReady(device: BleRssiDevice) {
            toast(getString(R.string.blu_connect_succeed))
        }
    }


    private fun sendCommandAB(speedA: Int, speedB: Int) {
        // Runs on the sender thread, so the toast is posted to the UI thread. At a level of 12 or
        // below a non-zero command is skipped, and the queue has already been cleared; a full stop
        // is still sent.
        if (BleHelper.get().electric <= 12 && (speedA != 0 || speedB != 0)) {
            runOnUiThread {
                toast(R.string.jv_low_power_tip)
            }
            return
        }
        // Both speeds go out in one command; while offline they are only logged, and because their
        // list was already cleared they are not sent again.
        if (BleHelper.get().isCurrentDeviceOnline()) {
            BleHelper.get().apply {
                write(CodeHelper.get().setDrawABSpeed(speedA,speedB))
            }
        } else {
            Log.w(TAG, "setEvent: device disconnect")
        }
    }


    override fun onDestroy() {
        // The flag is set first so the sender loop exits within about one 30 ms sleep; the thread
        // is not joined.
        isSpeedDisWrite = true
        mediaUtil.releaseSound()
        super.onDestroy()
    }

    /**
     * Asset file names passed to MediaUtil.playSound and picked by the random index in the
     * music-button handler.
     */
    private val robotSoundList = arrayOf(
        "robot_haqian.mp3",
        "robot_daxiao.mp3",
        "robot_jianxiao.mp3",
        "robot_dahulu.mp3",
        "robot_feiwen.mp3"
    )
}
