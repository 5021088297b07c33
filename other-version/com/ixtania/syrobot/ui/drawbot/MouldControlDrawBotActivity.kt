/*
 * Drives a two-motor drawing robot over BLE: two vertical seek bars set the left and right speeds,
 * and buttons toggle two lights, the pen, a seek-bar lock and a random robot sound. Seek-bar
 * callbacks on the UI thread put each new speed at the front of a per-side list. A background
 * thread started in setEvent polls both lists every 30 ms, takes the newest value, clears the list
 * and sends both speeds in one write through sendCommandAB. onDestroy raises isSpeedDisWrite to
 * end that loop, after which the thread sends initComABPowerModule once if the device is online.
 * onResume refreshes the BLE icon, requests the draw status and registers connectCallback.
 */
package com.ixtania.syrobot.ui.drawbot

import android.util.Log
import android.view.View
import com.miveria.base.ext.click
import com.miveria.base.util.MediaUtil
import com.sysaro.myseekbar.OnProgressChangeListener
import com.orhanobut.logger.Logger
import com.ixtania.syrobot.R
import com.ixtania.syrobot.ble.BleHelper
import com.ixtania.syrobot.ble.CodeHelper
import com.ixtania.syrobot.ble.bean.BleRssiDevice
import com.ixtania.syrobot.ble.search.BleDevListStateActivity
import com.ixtania.syrobot.databinding.ActivityMouldControlDrawbotBinding
import com.ixtania.syrobot.mvp.BaseActivity
import kotlin.concurrent.thread
import kotlin.math.abs
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class MouldControlDrawBotActivity : BaseActivity<ActivityMouldControlDrawbotBinding>() {
    companion object {
        private const val TAG = "MouldControlDrawBotAty"
    }

    private var isLocked = false      // 是否锁定
    private var isRobotSoundPlaying = false
    @Volatile
    private var isSpeedDisWrite = false
    /**
     * Last whole-number speed taken from the left bar; used for the digit display, for the
     * stop-sound check, and by the sender thread when the list for this side is empty.
     */
    private var lastLeftSpeed = 0
    private var lastRightSpeed = 0
    private var isLightAOn = true
    private var isLightBOn = true
    private var isPenUp = true

    /**
     * Each list is also its own lock object. The newest value sits at index 0, and the sender
     * reads only that entry before clearing, so intermediate values are dropped.
     */
    private var listLeftCmd: ArrayList<Int> = ArrayList()  // 左电机指令括列
    private var listRightCmd: ArrayList<Int> = ArrayList() // 右电机指令括列
    /**
     * Indexed by a single decimal digit from 0 to 9.
     */
    private val speedImgList = arrayOf(R.drawable.ic___0, R.drawable.ic___1, R.drawable.ic___2,
        R.drawable.ic___3, R.drawable.ic___4, R.drawable.ic___5, R.drawable.ic___6,
        R.drawable.ic___7, R.drawable.ic___8, R.drawable.ic___9
    )
    private var mediaUtil: MediaUtil = MediaUtil()
    /**
     * Five entries, matching the random range 0..4 used by the music button.
     */
    private val robotSoundList = arrayOf("robot_haqian.mp3", "robot_daxiao.mp3",
        "robot_jianxiao.mp3", "robot_dahulu.mp3", "robot_feiwen.mp3"
    )

    override fun getViewBinding(): ActivityMouldControlDrawbotBinding =
        ActivityMouldControlDrawbotBinding.inflate(layoutInflater)

    override fun init() {
        mediaUtil.initPlayer()

        if (!BleHelper.get().isCurrentDeviceOnline) {
            startActivity<BleDevListStateActivity>()
            toast(getString(R.string.ble_connect_hint))
        }

        binding.leftVerticalSeekBar.setOnProgressChangeListener(object: OnProgressChangeListener {
            override fun onProgress(progress: Float) {
                val progressInt = progress.toInt()
                // Compares the raw float with the stored int, so small jitter is ignored. With
                // last 20, progress 20.7 (difference 0.7) queues nothing, while 21.3 (difference
                // 1.3) stores and queues 21. toInt truncates toward zero, so -5.8 becomes -5.
                if (abs(progress - lastLeftSpeed) >= 1.0f) {
                    lastLeftSpeed = progressInt
                    synchronized(listLeftCmd) { listLeftCmd.add(0, lastLeftSpeed) }
                }
                // The display refreshes on every callback, even when no new speed was queued.
                setLeftNumber(lastLeftSpeed)
            }

            override fun onRelease() {
                // Lifting a finger off the bar always queues a zero speed for that side.
                releaseSeekCommand(true)
            }
        })

        binding.rightVerticalSeekBar.setOnProgressChangeListener(object: OnProgressChangeListener {
            override fun onProgress(progress: Float) {
                val progressInt = progress.toInt()
                if (abs(progress - lastRightSpeed) >= 1.0f) {
                    lastRightSpeed = progressInt
                    synchronized(listRightCmd) { listRightCmd.add(0, lastRightSpeed) }
                }
                setRightNumber(lastRightSpeed)
            }

            override fun onRelease() {
                releaseSeekCommand(false)
            }
        })
    }

    // 更新状态显示
    override fun onResume() {
        super.onResume()
        if (BleHelper.get().isCurrentDeviceOnline) {
            binding.imgbtnBle.setImageResource(R.mipmap.icon_ble_off)
            // Only when connected, asks the robot for its current draw status on each resume.
            BleHelper.get().write(CodeHelper.get().drawStatus)
        } else {
            binding.imgbtnBle.setImageResource(R.mipmap.ic_ble)
        }

        // Registered again on every resume so that this screen receives connection events.
        BleHelper.get().setConnectStatusChangeLis(connectCallback)
    }

    // 设置初始定义
    override fun setEvent() {
        super.setEvent()
        click(binding.ivBtnMusic, binding.imgbtnBle, binding.ivLightA, binding.ivLightB, binding.ivBtnLock, binding.ivBtnDraw) {
            when (it) {
                binding.ivBtnMusic -> {
                    val randomSoundIndex: Int = (0..4).random()
                    // This flag stops stopSound from cutting the robot sound off; the completion
                    // callback clears it.
                    isRobotSoundPlaying = true
                    binding.ivBtnMusic.setImageResource(R.drawable.draw_bot_control_music_playing)
                    mediaUtil.playSound(this, robotSoundList[randomSoundIndex], false, object: MediaUtil.OnSoundCompletionListener{
                        override fun onCompletion() {
                            isRobotSoundPlaying = false
                            binding.ivBtnMusic.setImageResource(R.drawable.draw_bot_control_music_normal)
                        }
                    })
                }
                binding.imgbtnBle -> {
                    startActivity<BleDevListStateActivity>()
                }
                binding.ivLightA -> {
                    isLightAOn = !isLightAOn
                    if (isLightAOn)
                        binding.ivLightA.setImageResource(R.drawable.draw_bot_control_light_on)
                    else binding.ivLightA.setImageResource(R.drawable.draw_bot_control_light_off)
                    Log.d(TAG, "ivLightA: A：$isLightAOn,B:$isLightBOn")
                    // Both light states go in one command, so toggling A also resends the current
                    // state of B.
                    BleHelper.get().write(CodeHelper.get().setDrawLight(isLightAOn, isLightBOn))
                }
                binding.ivLightB -> {
                    isLightBOn = !isLightBOn
                    if (isLightBOn)
                        binding.ivLightB.setImageResource(R.drawable.draw_bot_control_light_on)
                    else binding.ivLightB.setImageResource(R.drawable.draw_bot_control_light_off)
                    Log.d(TAG, "ivLightB: A：$isLightAOn,B:$isLightBOn")
                    BleHelper.get().write(CodeHelper.get().setDrawLight(isLightAOn, isLightBOn))
                }
                binding.ivBtnLock -> {
                    // Locking changes only the seek bars and the icon; nothing is written to the
                    // device.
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
                    // The pen starts up, so the first tap sends a pen-down command.
                    isPenUp = !isPenUp
                    if (isPenUp)
                        binding.ivBtnDraw.setImageResource(R.drawable.draw_bot_control_pen_up)
                    else
                        binding.ivBtnDraw.setImageResource(R.drawable.draw_bot_control_pen_down)

                    BleHelper.get().write(CodeHelper.get().setDrawPen(isPenUp))
                }
            }
        }

        // 监听速度进度条数值，并发送指令
        thread {
            while (!isSpeedDisWrite) {
                // Only takes the locks when at least one side has something queued; otherwise the
                // thread just sleeps.
                if (listLeftCmd.size > 0 || listRightCmd.size > 0) {
                    // A side with nothing new resends its last speed, because one command always
                    // carries both motors. For example, left queued 40 with right idle at 15 gives
                    // sendCommandAB(40, 15).
                    var _leftSpeed = lastLeftSpeed
                    var _rightSpeed = lastRightSpeed
                    synchronized(listLeftCmd) {
                        if (listLeftCmd.size > 0) {
                            // Index 0 is the most recent value, because callbacks insert at the
                            // front.
                            _leftSpeed = listLeftCmd[0]
                            listLeftCmd.clear()
                        }
                    }
                    synchronized(listRightCmd) {
                        if (listRightCmd.size > 0) {
                            _rightSpeed = listRightCmd[0]
                            listRightCmd.clear()
                        }
                    }
                    sendCommandAB(_leftSpeed, _rightSpeed)
                }

                // The 30 ms pause limits sends to about 33 per second.
                Thread.sleep(30)
            }
            // Runs once, after onDestroy has ended the loop.
            if (BleHelper.get().isCurrentDeviceOnline)
                BleHelper.get().write(CodeHelper.get().initComABPowerModule())
            else Log.w(TAG, "setEvent: device disconnect")
        }
    }

    // 设置左电机速度值图片显示
    private fun setLeftNumber(progressInt: Int) {
        // 正负显示
        binding.ivLF.visibility = if (progressInt < 0) View.VISIBLE else View.GONE
        // Kotlin integer division truncates toward zero. For -57 the sign is shown, tens is 5 and
        // the ones digit is abs(-57 % 10) = 7. For 100, tens is 10, which shows "1", "0" and then
        // ones 0. A tens value above 10 matches no branch, so those views keep their earlier
        // state.
        val tens: Int = abs(progressInt / 10)
        // 十位数与百位数
        if (tens in 1..9) {
            binding.ivL100.visibility = View.GONE
            binding.ivL10.visibility = View.VISIBLE
            binding.ivL10.setImageResource(speedImgList[tens])
        } else if (tens == 10) {
            binding.ivL100.visibility = View.VISIBLE
            binding.ivL10.visibility = View.VISIBLE
            binding.ivL100.setImageResource(speedImgList[1])
            binding.ivL10.setImageResource(speedImgList[0])
        } else if (tens == 0) {  // 十位为 0 时不显示十位与百位
            binding.ivL100.visibility = View.GONE
            binding.ivL10.visibility = View.GONE
        }
        binding.ivL1.setImageResource(speedImgList[abs(progressInt % 10)])
    }

    // 设置右电机速度值图片显示
    private fun setRightNumber(progressInt: Int) {
        // 正负显示
        binding.ivRF.visibility = if (progressInt < 0) View.VISIBLE else View.GONE
        // Same digit layout as setLeftNumber, applied to the right-side views.
        val tens: Int = abs(progressInt / 10)
        // 十位数与百位数
        if (tens in 1..9) {
            binding.ivR100.visibility = View.GONE
            binding.ivR10.visibility = View.VISIBLE
            binding.ivR10.setImageResource(speedImgList[tens])
        } else if (tens == 10) {
            binding.ivR100.visibility = View.VISIBLE
            binding.ivR10.visibility = View.VISIBLE
            binding.ivR100.setImageResource(speedImgList[1])
            binding.ivR10.setImageResource(speedImgList[0])
        } else if (tens == 0) {  // 十位为 0 时不显示十位与百位
            binding.ivR100.visibility = View.GONE
            binding.ivR10.visibility = View.GONE
        }
        binding.ivR1.setImageResource(speedImgList[abs(progressInt % 10)])
    }

    override fun onDestroy() {
        // Raising the flag first ends the sender loop within about one 30 ms sleep; the thread
        // then sends its final initComABPowerModule write.
        isSpeedDisWrite = true
        mediaUtil.releaseSound()
        super.onDestroy()
    }

    // 连接状态发生改变
    private val connectCallback = object: BleHelper.OnConnectStatusChangeListener{

        override fun onConnectionChanged(device: BleRssiDevice) {
            // Only logs the new state; the icon is updated in onResume and in onConnectException.
            Logger.e("onConnectionChanged: ${device.connectionState}")
        }

        override fun onConnectException(device: BleRssiDevice?, errorCode: Int) {
            toast(getString(R.string.cmos_connect_error))

            // After a connection error the icon is chosen by the same online check that onResume
            // uses.
            if (BleHelper.get().isCurrentDeviceOnline)
                binding.imgbtnBle.setImageResource(R.mipmap.icon_ble_off)
            else binding.imgbtnBle.setImageResource(R.mipmap.ic_ble)
        }

        override fun onConnectTimeOut(device: BleRssiDevice?) {
            // Only logs and shows a timeout toast; the icon is left as it was.
            Logger.e("onConnectTimeOut: ${device!!.bleAddress}")
            toast(getString(R.string.cmos_connect_timeout))
        }

        override fun onConnectCancel(device: BleRssiDevice?) {
            Logger.e("onConnectCancel: ${device!!.bleName}")
        }

        override fun onReady(device: BleRssiDevice) {
            // Shows a toast only; the draw status request is sent on the next onResume.
            toast(getString(R.string.blu_connect_succeed))
        }

    }

    // 两侧速度都为 0 或强制时停止音效（机器人音效播放中除外）
    private fun stopSound(isForce: Boolean) {
        // releaseSeekCommand passes false, so releasing the left bar while the right speed is
        // still 30 leaves the sound playing. Only when both speeds are 0 does it stop.
        if (isForce || (lastLeftSpeed == 0 && lastRightSpeed == 0)) {
            if (!isRobotSoundPlaying) mediaUtil.stopSound()
        }
    }

    // 滑块松手后速度归零
    private fun releaseSeekCommand(isLeft: Boolean) {
        if (isLeft) {
            // Clearing and then adding 0 under the lock replaces any pending speeds, so the sender
            // sends 0 on its next tick. Resetting lastLeftSpeed makes the next drag compare
            // against 0.
            synchronized(listLeftCmd) {
                listLeftCmd.clear()
                lastLeftSpeed = 0
                listLeftCmd.add(0, 0)
            }
            setLeftNumber(0)
        } else {
            synchronized(listRightCmd) {
                listRightCmd.clear()
                lastRightSpeed = 0
                listRightCmd.add(0, 0)
            }
            setRightNumber(0)
        }
        // Checked after the reset above, so it sees the zero for this side.
        stopSound(false)
    }

    // 提示电压过低，否则发送左右电机速度
    private fun sendCommandAB(speedA: Int, speedB: Int) {
        // At or below 12, every non-zero speed write is skipped, while a full stop is still sent,
        // and the tip shows again on each tick with queued values.
        if (BleHelper.get().electric <= 12 && (speedA != 0 || speedB != 0)) {
            // sendCommandAB runs on the sender thread, so the toast is posted to the UI thread.
            runOnUiThread {
                toast(R.string.jv_low_power_tip)
            }
        } else {
            // When offline, the speeds taken from the lists are only logged and are not queued
            // again.
            if (BleHelper.get().isCurrentDeviceOnline)
                BleHelper.get().write(CodeHelper.get().setDrawABSpeed(speedA, speedB))
            else Log.w(TAG, "setEvent: device disconnect")
        }
    }

}
