/*
 * Drives a BLE device from a stored remote-control profile: five image buttons send fixed
 * instructions, and two spring-back sliders send speed-scaled movement commands. init loads the
 * profile and its items from LitePal into controlMap, keyed by item name, and setEvent wires the
 * controls to that map. Slider moves are queued on the UI thread. Two background loops drain the
 * newest value every 300 ms, and each send goes through setSendCmd, which rewrites speed bytes
 * before writing through BleHelper. Every setSendCmd call and the final reset hold the controlMap
 * lock, so one command sequence finishes before the next starts.
 */
package com.ixtania.syrobot.ui.mould

import android.util.Log
import android.view.View
import android.widget.Toast
import com.miveria.base.ext.click
import com.miveria.base.ext.load
import com.miveria.base.ext.onClick
import com.orhanobut.logger.Logger
import com.ixtania.syrobot.R
import com.ixtania.syrobot.ble.BleHelper
import com.ixtania.syrobot.ble.CodeHelper
import com.ixtania.syrobot.ble.HexUtil
import com.ixtania.syrobot.ble.bean.BleRssiDevice
import com.ixtania.syrobot.ble.search.BleDevListStateActivity
import com.ixtania.syrobot.databinding.ActivityMouldControlBinding
import com.ixtania.syrobot.db.RemoteControl
import com.ixtania.syrobot.db.RemoteControlItemList
import com.ixtania.syrobot.mvp.BaseActivity
import java.math.BigDecimal
import kotlin.concurrent.thread
import kotlin.math.abs
import org.jetbrains.anko.startActivity
import org.litepal.LitePal

class MouldControlActivity : BaseActivity<ActivityMouldControlBinding>() {
    /**
     * Profile loaded in init; stays null when the intent carries no id or no row matches it.
     */
    private var remoteControl: RemoteControl? = null
    /**
     * Items by name: "1" to "5" back the image buttons, and "up", "down", "left", "right" back the
     * sliders; with a duplicate name, the item loaded last wins.
     */
    private val controlMap = HashMap<String, RemoteControlItemList>()
    /**
     * Set in onDestroy to end the left polling loop and to drop a value that loop has already
     * taken.
     */
    private var isLeftDisWrite: Boolean = false
    /**
     * Same role for the right polling loop.
     */
    private var isRightDisWrite: Boolean = false
    /**
     * Pending left slider positions, newest at index 0; it has its own lock because the UI thread
     * adds to it and the polling thread drains it.
     */
    private val listLeftCmd = ArrayList<Int>()
    private val listRightCmd = ArrayList<Int>()
    /**
     * Last left position queued, used to skip moves smaller than 10; it starts at 0 and is reset
     * to 180 on release.
     */
    private var lastSpeed = 0
    /**
     * Same role for the right slider.
     */
    private var lastRightSpeed = 0

    /**
     * Listener registered in onResume; errors, timeouts and readiness reach the user as toasts.
     */
    private val connectCallback = object : BleHelper.OnConnectStatusChangeListener {
        override fun onConnectionChanged(device: BleRssiDevice) {
            Logger.e("onConnectionChanged: ${device.connectionState}")
        }

        // Shows the error, then sets the icon from the current online state rather than assuming
        // the link dropped.
        override fun onConnectException(device: BleRssiDevice?, errorCode: Int) {
            val errorStr = getString(R.string.cmos_connect_error)
            toast(errorStr)
            if (BleHelper.get().isCurrentDeviceOnline()) {
                binding.imgbtnBle.setImageResource(R.drawable.icon_ble_on_selector)
            } else {
                binding.imgbtnBle.setImageResource(R.drawable.icon_ble_off_selector)
            }
        }


        override fun onConnectTimeOut(device: BleRssiDevice?) {
            Logger.e("onConnectTimeOut: ${device!!.bleAddress}")
            val errorStr = getString(R.string.cmos_connect_timeout)
            toast(errorStr)
        }

        override fun onConnectCancel(device: BleRssiDevice?) {
            Logger.e("onConnectCancel: ${device!!.bleName}")
        }

        override fun onReady(device: BleRssiDevice) {
            val str = getString(R.string.blu_connect_succeed)
            toast(str)
        }
    }

    /**
     * Opens the device list when nothing is connected, but still goes on to load the profile.
     */
    override fun init() {
        if (!BleHelper.get().isCurrentDeviceOnline()) {
            startActivity<BleDevListStateActivity>()
            val str = getString(R.string.ble_connect_hint)
            toast(str)
        }
        // An id of 0, the default when the extra is absent, counts as no profile.
        val remoteControlId = intent.getLongExtra("MOULD_COMMAND", 0)
        if (remoteControlId != 0L) {
            Log.d("jojo", "init: $remoteControlId")
            remoteControl = LitePal.find(RemoteControl::class.java, remoteControlId)
                ?.also {
                    // Items link to the profile through its cacheId, not through the row id read
                    // from the intent.
                    it.remoteControlItemList = LitePal.where(
                        "remoteControlId = ?", it.cacheId
                    ).find(RemoteControlItemList::class.java)
                }
        }

        // A local copy lets the null check smart-cast the mutable field; on null, controlMap stays
        // empty, so every button and slider later finds no item and sends nothing.
        val control = remoteControl
        if (control == null) {
            Log.w("jojo", "init: remoteControl error")
            return
        }
        control.run {
            Logger.d(this.toString())
            this.remoteControlItemList.forEach {
                controlMap[it.name] = it
            }
            // A button whose item is missing keeps no image, and clicking it does nothing.
            controlMap["1"]?.run {
                binding.ivTurn.load("https://assets.example" + pic)
            }
            controlMap["2"]?.run {
                binding.ivMusic.load("https://assets.example" + pic)
            }
            controlMap["3"]?.run {
                binding.ivRotate.load("https://assets.example" + pic)
            }
            controlMap["4"]?.run {
                binding.ivShift.load("https://assets.example" + pic)
            }
            controlMap["5"]?.run {
                binding.ivCut.load("https://assets.example" + pic)
            }
        }

    }

    override fun getViewBinding(): ActivityMouldControlBinding {
        return ActivityMouldControlBinding.inflate(layoutInflater)
    }

    override fun setEvent() {
        super.setEvent()
        binding.imgbtnBle.onClick {
            startActivity<BleDevListStateActivity>()
        }
        // Each image sends its item's instruct string whole through CodeHelper on the click
        // thread, without the speed rewriting that setSendCmd does and without taking the
        // controlMap lock.
        arrayOf<View>(binding.ivTurn, binding.ivMusic, binding.ivRotate, binding.ivShift, binding.ivCut)
            .click {
                when (it) {
                    binding.ivTurn -> {
                        controlMap["1"]?.run {
                            CodeHelper.get().modeSendCmd(instruct)
                        }
                    }
                    binding.ivMusic -> {
                        controlMap["2"]?.run {
                            CodeHelper.get().modeSendCmd(instruct)
                        }
                    }
                    binding.ivRotate -> {
                        controlMap["3"]?.run {
                            CodeHelper.get().modeSendCmd(instruct)
                        }
                    }
                    binding.ivShift -> {
                        controlMap["4"]?.run {
                            CodeHelper.get().modeSendCmd(instruct)
                        }
                    }
                    binding.ivCut -> {
                        controlMap["5"]?.run {
                            CodeHelper.get().modeSendCmd(instruct)
                        }
                    }
                }
            }
        // Queues a position only when it is 10 or more from the last queued one and not the centre
        // 180; after a release (last 180), 185 queues nothing and 195 queues 195. The label always
        // shows the distance from centre.
        binding.rightSeekBar.setOnProgressChangeListener {
            if (Math.abs(it - lastRightSpeed) >= 10 && it != 180) {
                synchronized(listRightCmd) { listRightCmd.add(0, it) }
                lastRightSpeed = it
            }
            binding.txtRightProgress.text = "${abs(it - 180)}"
        }

        // Snaps back to centre, then on a worker thread (setSendCmd may sleep) drops pending
        // positions and sends speed 0 for both "right" and "left" under the controlMap lock, so no
        // polling send can interleave.
        binding.rightSeekBar.setOnReleaseListener {
            binding.rightSeekBar.setProgress(180)
            binding.txtRightProgress.text = "0"
            lastRightSpeed = 180
            thread {
                synchronized(controlMap) {
                    synchronized(listRightCmd) { listRightCmd.clear() }
                    setSendCmd("right", 0)
                    setSendCmd("left", 0)
                }
            }
        }

        // Left slider queues positions under the same 10-step and centre rules.
        binding.leftSeekBar.setOnProgressChangeListener {
            if (Math.abs(it - lastSpeed) >= 10 && it != 180) {
                synchronized(listLeftCmd) { listLeftCmd.add(0, it) }
                lastSpeed = it
            }
            binding.txtLeftProgress.text = "${abs(it - 180)}"
        }

        // Releasing the left slider stops both "up" and "down" the same way.
        binding.leftSeekBar.setOnReleaseListener {
            binding.leftSeekBar.setProgress(180)
            binding.txtLeftProgress.text = "0"
            lastSpeed = 180
            thread {
                synchronized(controlMap) {
                    synchronized(listLeftCmd) { listLeftCmd.clear() }
                    setSendCmd("up", 0)
                    setSendCmd("down", 0)
                }
            }
        }

        // Every 300 ms this loop takes the newest queued position and discards older ones, so only
        // the latest move per interval is sent; 230 sends "up" at speed 50, and 100 sends "down"
        // at speed 80.
        thread {
            while (!isLeftDisWrite) {
                synchronized(controlMap) {
                    val tmp = synchronized(listLeftCmd) {
                        listLeftCmd.firstOrNull().also { listLeftCmd.clear() }
                    }
                    // Rechecks the flag so a value taken just before onDestroy is not sent after
                    // it.
                    if (tmp != null && !isLeftDisWrite) {
                        if (tmp < 180) {
                            setSendCmd("down", abs(tmp - 180))
                        } else {
                            setSendCmd("up", abs(tmp - 180))
                        }
                    }
                }
                Thread.sleep(300)
            }
        }
        // Mirrors the left loop: a position below 180 sends "right", any other sends "left", with
        // its distance from 180 as the speed.
        thread {
            while (!isRightDisWrite) {
                synchronized(controlMap) {
                    val tmp = synchronized(listRightCmd) {
                        listRightCmd.firstOrNull().also { listRightCmd.clear() }
                    }
                    if (tmp != null && !isRightDisWrite) {
                        if (tmp < 180) {
                            setSendCmd("right", abs(tmp - 180))
                        } else {
                            setSendCmd("left", abs(tmp - 180))
                        }
                    }
                }
                Thread.sleep(300)
            }
        }
    }

    /**
     * Re-registers the listener each time the screen returns, and syncs the icon with the current
     * connection state.
     */
    override fun onResume() {
        super.onResume()
        if (BleHelper.get().isCurrentDeviceOnline()) {
            binding.imgbtnBle.setImageResource(R.drawable.icon_ble_on_selector)
        } else {
            binding.imgbtnBle.setImageResource(R.drawable.icon_ble_off_selector)
        }
        BleHelper.get().setConnectStatusChangeLis(connectCallback)

    }

    /**
     * Posts to the UI thread so connection callbacks and worker threads can call it.
     */
    private fun toast(text: String) {
        runOnUiThread {
            Toast.makeText(this@MouldControlActivity, text, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Sends the named item's instruct, a ':'-separated token list: "s" plus a number pauses that
     * many milliseconds, and any other token is a hex command whose speed bytes are rewritten
     * before writing. A missing name sends nothing. The call blocks, so callers run it off the UI
     * thread.
     */
    private fun setSendCmd(cmdName: String, speed: Int) {
        controlMap[cmdName]?.run {
            Logger.i("setSendCmd==speed==${speed}")
            val cmd = instruct.split(":")
            cmd.forEach {
                if (it.startsWith("s", false)) {
                    val sleepTime = it.substring(1).toLong()
                    Thread.sleep(sleepTime)
                } else {
                    val byteCmd = HexUtil.stringToByteArray(it)
                    val integerCmd = HexUtil.byteArrayToInteger(byteCmd)    //转int集合 方便string 修改数据
                    // Walks byte pairs after the first byte: for 7 bytes, lastIndex 6 gives i in
                    // 0..2, reading selector bytes 1, 3, 5 and value bytes 2, 4, 6. With an even
                    // length the last byte is never visited.
                    for (i in 0..((byteCmd.lastIndex) / 2) - 1) {  //int对象的下标
                        // The selector picks the scaling: 0 uses the base-120 rule, 0xFF (-1 as a
                        // signed byte) leaves the pair as is, and any other value uses the
                        // base-128 rule.
                        when (byteCmd[i * 2 + 1].toInt()) {  //byte数组的下标
                            0 -> {
                                // setScale with mode 0 (ROUND_UP) makes d 0.67. Speed 90 gives 60,
                                // speed 180 gives 120 and is capped to 119, and speed 0 maps to
                                // 120.
                                val d = BigDecimal(0.6611111111111111).setScale(2, 0).toDouble()
                                val finalSpeed = when (speed) {
                                    0 -> {
                                        120
                                    }
                                    else -> {
                                        val caSpeed = (speed * d).toInt()
                                        if (caSpeed > 119) {
                                            119
                                        } else {
                                            caSpeed
                                        }
                                    }
                                }
                                Logger.i("setSendCmd===caSpeed=${finalSpeed}")
                                // A zero value byte in the template means subtract from the base
                                // and a nonzero one means add: finalSpeed 60 writes 60 or 180,
                                // while finalSpeed 120 (speed 0) writes the base 120 itself.
                                if (byteCmd[i * 2 + 2].toInt() == 0) {
                                    if (byteCmd[i * 2 + 1].toInt() == 0) {
                                        integerCmd[i * 2 + 2] = if (finalSpeed == 120) {
                                            120
                                        } else {
                                            120 - finalSpeed
                                        }
                                        Logger.i("setSendCmd=integerCmd==caSpeed${integerCmd[i * 2 + 2]}")
                                    } else {
                                        integerCmd[i * 2 + 2] = when (finalSpeed) {
                                            128 -> {
                                                128
                                            }
                                            else -> {
                                                128 - finalSpeed
                                            }
                                        }
                                        Logger.i("setSendCmd=integerCmd==caSpeed${integerCmd[i * 2 + 2]}")
                                    }
                                } else {
                                    if (byteCmd[i * 2 + 1].toInt() == 0) {
                                        integerCmd[i * 2 + 2] = when (finalSpeed) {
                                            120 -> {
                                                120
                                            }
                                            else -> {
                                                120 + finalSpeed
                                            }
                                        }
                                        Logger.i("setSendCmd=integerCmd==caSpeed${integerCmd[i * 2 + 2]}")
                                    } else {
                                        integerCmd[i * 2 + 2] = when (finalSpeed) {
                                            128 -> {
                                                128
                                            }
                                            else -> {
                                                128 + finalSpeed
                                            }
                                        }
                                        Logger.i("setSendCmd=integerCmd==caSpeed${integerCmd[i * 2 + 2]}")
                                    }
                                }
                            }
                            -1 -> {
                                //Pass
                            }
                            else -> {
                                // Here d rounds up to 0.71 and speed 0 maps to 128; speed 100
                                // gives 71, and results above 127 are capped at 127.
                                val d = BigDecimal(0.7055555555555556).setScale(2, 0).toDouble()
                                val finalSpeed = when (speed) {
                                    0 -> {
                                        128
                                    }
                                    else -> {
                                        val caSpeed = (speed * d).toInt()
                                        if (caSpeed > 127) {
                                            127
                                        } else {
                                            caSpeed
                                        }
                                    }
                                }
                                Logger.i("setSendCmd===caSpeed=${finalSpeed}")
                                // Same sign rule around base 128: finalSpeed 71 writes 57 or 199,
                                // and speed 0 writes 128.
                                if (byteCmd[i * 2 + 2].toInt() == 0) {
                                    if (byteCmd[i * 2 + 1].toInt() == 0) {
                                        integerCmd[i * 2 + 2] = if (finalSpeed == 120) {
                                            120
                                        } else {
                                            120 - finalSpeed
                                        }
                                        Logger.i("setSendCmd=integerCmd==caSpeed${integerCmd[i * 2 + 2]}")
                                    } else {
                                        integerCmd[i * 2 + 2] = when (finalSpeed) {
                                            128 -> {
                                                128
                                            }
                                            else -> {
                                                128 - finalSpeed
                                            }
                                        }
                                        Logger.i("setSendCmd=integerCmd==caSpeed${integerCmd[i * 2 + 2]}")
                                    }
                                } else {
                                    if (byteCmd[i * 2 + 1].toInt() == 0) {
                                        integerCmd[i * 2 + 2] = when (finalSpeed) {
                                            120 -> {
                                                120
                                            }
                                            else -> {
                                                120 + finalSpeed
                                            }
                                        }
                                        Logger.i("setSendCmd=integerCmd==caSpeed${integerCmd[i * 2 + 2]}")
                                    } else {
                                        integerCmd[i * 2 + 2] = when (finalSpeed) {
                                            128 -> {
                                                128
                                            }
                                            else -> {
                                                128 + finalSpeed
                                            }
                                        }
                                        Logger.i("setSendCmd=integerCmd==caSpeed${integerCmd[i * 2 + 2]}")
                                    }
                                }
                            }
                        }
                    }
                    // The rewritten values pass through CodeHelper's getSendData and change2Byte
                    // before the BLE write, giving one write per hex token.
                    BleHelper.get()
                        .write(CodeHelper.get().change2Byte(CodeHelper.get().getSendData(integerCmd)))
                }
            }
        }
    }

    /**
     * Setting both flags ends the polling loops. The reset is written on a worker under the
     * controlMap lock, so it waits for any command sequence in progress and goes out after it.
     */
    override fun onDestroy() {
        super.onDestroy()
        isLeftDisWrite = true
        isRightDisWrite = true
        thread { synchronized(controlMap) { BleHelper.get().write(CodeHelper.get().setInit()) } }
    }
}
