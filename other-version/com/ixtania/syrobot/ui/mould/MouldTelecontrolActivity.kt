/*
 * Runs a remote-control screen that loads a stored RemoteControl and its items from LitePal, shows
 * up to five button images, and turns button taps and two joystick views into commands written
 * over BLE. Items are indexed by name in controlMap: names "1" to "5" drive the image buttons, and
 * "up", "down", "left" and "right" are looked up by the joysticks. Joystick events pass through
 * rokerSendCmd, which throttles them and picks a direction, and then setSendCmd, which rewrites
 * speed bytes in each hex part and writes it on one background thread. Closing the screen queues a
 * reset write behind any pending parts.
 */
package com.ixtania.syrobot.ui.mould

import android.util.Log
import com.miveria.base.ext.click
import com.miveria.base.ext.load
import com.miveria.base.ext.onClick
import com.orhanobut.logger.Logger
import com.ixtania.syrobot.R
import com.ixtania.syrobot.ble.BleHelper
import com.ixtania.syrobot.ble.CodeHelper
import com.ixtania.syrobot.ble.HexUtil
import com.ixtania.syrobot.ble.search.BleDevListStateActivity
import com.ixtania.syrobot.databinding.ActivityMouldTelecontrolBinding
import com.ixtania.syrobot.db.RemoteControl
import com.ixtania.syrobot.db.RemoteControlItemList
import com.ixtania.syrobot.mvp.BaseActivity
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.concurrent.Executors
import kotlin.math.abs
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast
import org.litepal.LitePal

class MouldTelecontrolActivity : BaseActivity<ActivityMouldTelecontrolBinding>() {
    //模具水口遥控界面
    private lateinit var remoteControl: RemoteControl
    /**
     * Filled once in init from the loaded items, keyed by name, so a later item with the same name
     * replaces an earlier one. It stays empty when no RemoteControl was found, and every button
     * and joystick lookup then sends nothing.
     */
    private val controlMap = HashMap<String, RemoteControlItemList>()

    //速度值
    var mSpeed = 0f
    /**
     * Starts at -1 so the first joystick event passes the throttle in rokerSendCmd, unless the
     * view itself reports -1.
     */
    private var mDirection = -1
    /**
     * One thread runs every command part and pause in the order submitted, so Thread.sleep in
     * setSendCmd delays later writes without blocking the UI thread.
     */
    private val cmdExecutor = Executors.newSingleThreadExecutor()
    override fun getViewBinding() = ActivityMouldTelecontrolBinding.inflate(layoutInflater)
    override fun onResume() {
        super.onResume()
        // Refreshes the BLE icon on each return, such as after the device list opened from init or
        // from the icon.
        if (BleHelper.get().isCurrentDeviceOnline) {
            binding.imgbtnBle.setImageResource(R.drawable.icon_ble_on_selector)
        } else {
            binding.imgbtnBle.setImageResource(R.drawable.icon_ble_off_selector)
        }
    }

    /**
     * Carries on even when no device is online, after opening the device list. An extra of 0 skips
     * the lookup, and an id with no record leaves remoteControl uninitialised, so the method logs
     * and returns before any image is loaded.
     */
    override fun init() {
        if (!BleHelper.get().isCurrentDeviceOnline) {
            startActivity<BleDevListStateActivity>()
            toast(getString(R.string.ble_connect_hint))
        }
        val extra = intent.getLongExtra("MOULD_COMMAND", 0L)
        if (extra != 0L) {
            Log.d("MouldTelecontrol", "init: $extra")
            val found: RemoteControl? = LitePal.find(RemoteControl::class.java, extra)
            if (found != null) remoteControl = found
        }
        // Items are read separately by the record's cacheId and stored on it before the map is
        // built.
        if (::remoteControl.isInitialized) {
            remoteControl.remoteControlItemList =
                LitePal.where("remoteControlId = ?", remoteControl.cacheId)
                    .find(RemoteControlItemList::class.java)
        }

        if (!::remoteControl.isInitialized) {
            Log.w("MouldTelecontrol", "init: remoteControl error")
            return
        }

        remoteControl.remoteControlItemList.forEach { c ->
            controlMap[c.name] = c
        }
        // Each present item's pic is appended to the base address to load its button image; a
        // missing name leaves its image untouched.
        controlMap["1"]?.run {
            binding.ivTurn.load("https://cdn.example$pic")
        }
        controlMap["2"]?.run {
            binding.ivMusic.load("https://cdn.example$pic")
        }
        controlMap["3"]?.run {
            binding.ivRotate.load("https://cdn.example$pic")
        }
        controlMap["4"]?.run {
            binding.ivShift.load("https://cdn.example$pic")
        }
        controlMap["5"]?.run {
            binding.ivCut.load("https://cdn.example$pic")
        }
    }

    override fun setEvent() {
        super.setEvent()
        click(
            binding.ivTurn,
            binding.ivMusic,
            binding.ivRotate,
            binding.ivShift,
            binding.ivCut
        ) {
            // Taps send the item's instruct whole through modeSendCmd, not through the
            // split-and-pause path of setSendCmd.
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
        binding.imgbtnBle.onClick {
            startActivity<BleDevListStateActivity>()
        }
        //左摇杆
        binding.leftRokerView.setDirectionListener { direction, speed ->
            rokerSendCmd(direction, speed)

        }
        //右摇杆
        binding.rightRokerView.setDirectionListener { direction, speed ->
            rokerSendCmd(direction, speed)

        }
    }

    fun rokerSendCmd(direction: Int, speed: Float) {
        Logger.d("rokerSendCmd==speed=>${speed}")
        //小数位2位
        val roundedSpeed = BigDecimal(speed.toDouble()).setScale(2, RoundingMode.UP).toDouble()
        //小数位2位
        val speedScale = BigDecimal(0.7111111111111111).setScale(2, RoundingMode.UP).toDouble()
        // Rounding UP to two places turns the scale into 0.72, so caSpeed is 129.6 times the
        // rounded speed: speed 0.5 gives 64, and speed 2.5 gives 324, capped to 180. caSpeed only
        // feeds the throttle and the dashboard; the commands get the speed truncated to an Int.
        var caSpeed = (180 * roundedSpeed * speedScale).toInt()
        if (caSpeed > 180) {
            caSpeed = 180
        }
        Logger.d("rokerSendCmd==caSpeed=>${caSpeed}")
        // Small changes within 5 of mSpeed in the same direction are dropped, but a speed that
        // truncates to 0 always gets through, so a stop is never suppressed.
        if (abs(caSpeed - mSpeed) < 5 && speed.toInt() != 0 && direction == mDirection) {
            return
        }
        // Stored even when direction matches no branch below, so such events still move the
        // dashboard but send nothing.
        mSpeed = caSpeed.toFloat()
        mDirection = direction
        //0为停止
        val byteSpeed = speed.toInt()
        when (byteSpeed) {
            // A truncated speed of 0 stops both commands on the joystick's axis: directions 0 and
            // 2 zero up and down, and any other direction zeroes right and left.
            0 -> when (direction) {
                0 -> {
                    //上
                    setSendCmd("up", byteSpeed)
                    setSendCmd("down", byteSpeed)
                }
                2 -> {
                    //下
                    setSendCmd("up", byteSpeed)
                    setSendCmd("down", byteSpeed)
                }
                else -> {
                    setSendCmd("right", byteSpeed)
                    setSendCmd("left", byteSpeed)
                }
            }

            else -> {
                // Directions other than 0 to 3 send no command.
                when (direction) {
                    0 -> {
                        //上
                        setSendCmd("up", byteSpeed)
                    }
                    1 -> {
                        //右
                        setSendCmd("right", byteSpeed)
                    }
                    2 -> {
                        //下
                        setSendCmd("down", byteSpeed)
                    }
                    3 -> {
                        //左
                        setSendCmd("left", byteSpeed)
                    }
                }

            }
        }

        binding.dashboardView.setSpeed(caSpeed)
    }

    /**
     * Does nothing when cmdName has no item. Each part that is not a pause is a hex string whose
     * bytes from index 1 are read as pairs (2k-1, 2k): the first byte picks the channel's scale
     * and centre, the second picks whether the speed offset is subtracted from or added to that
     * centre, and the result replaces the integer at 2k.
     */
    private fun setSendCmd(cmdName: String, speed: Int) {
        controlMap[cmdName]?.run {
            // Parts beginning with "s" are pauses in milliseconds on the send thread, run in order
            // with the sends.
            val split = instruct.split(":")
            cmdExecutor.execute { split.forEach {
                if (it.startsWith("s")) {
                    val toLong = it.substring(1).toLong()
                    Thread.sleep(toLong)
                } else {
                    val byte = HexUtil.stringToByteArray(it)
                    var int = HexUtil.byteArrayToInteger(byte)

                    // With five bytes, lastIndex 4 gives the pairs (1,2) and (3,4); with fewer
                    // than three bytes the range is empty and the part is written without speed
                    // changes.
                    for (k in 1..byte.lastIndex / 2) {
                        // 0xFF 表示该通道不调速
                        if (byte[k * 2 - 1] == 0xFF.toByte()) {
                            continue
                        }
                        // A 0 marker uses centre 120 and scale 0.67 (0.6611 rounded UP), capped at
                        // 119: speed 1 gives 79, and speed 2 gives 159, capped to 119. Any other
                        // marker uses centre 128 and scale 0.71, capped at 127, so speed 1 gives
                        // 90.
                        val caSpeed = if (byte[k * 2 - 1] == 0.toByte()) {
                            val centre120Scale = BigDecimal(0.6611111111111111)
                                .setScale(2, RoundingMode.UP).toDouble()
                            if (speed == 0) {
                                120
                            } else {
                                var caSpeed = (speed * centre120Scale * 119).toInt()
                                if (caSpeed > 119) {
                                    caSpeed = 119
                                }
                                caSpeed
                            }
                        } else {
                            val centre128Scale = BigDecimal(0.7055555555555556)
                                .setScale(2, RoundingMode.UP).toDouble()
                            if (speed == 0) {
                                128
                            } else {
                                var caSpeed = (speed * centre128Scale * 127).toInt()
                                if (caSpeed > 127) {
                                    caSpeed = 127
                                }
                                caSpeed
                            }
                        }

                        Logger.i("setSendCmd===caSpeed=" + caSpeed)
                        // The caps keep the offset below its centre, so caSpeed equals the centre
                        // only when speed is 0, and then the centre itself is written. Otherwise,
                        // with centre 120 and offset 79, a 0 direction byte writes 41 and any
                        // other byte writes 199.
                        if (byte[k * 2] == 0.toByte()) {
                            if (byte[k * 2 - 1] == 0.toByte()) {
                                int[k * 2] = if (caSpeed == 120) caSpeed else 120 - caSpeed
                            } else {
                                int[k * 2] = if (caSpeed == 128) caSpeed else 128 - caSpeed
                            }
                            Logger.i("setSendCmd=integerCmd==" + "caSpeed${int[k * 2]}")
                        } else {
                            if (byte[k * 2 - 1] == 0.toByte()) {
                                int[k * 2] = if (caSpeed == 120) caSpeed else 120 + caSpeed
                            } else {
                                int[k * 2] = if (caSpeed == 128) caSpeed else 128 + caSpeed
                            }
                            Logger.i("setSendCmd=integerCmd==" + "caSpeed${int[k * 2]}")
                        }
                    }

                    // The adjusted integers pass through CodeHelper's getSendData and change2Byte
                    // before the BLE write.
                    val integerCmd = CodeHelper.get().getSendData(int)
                    val send = CodeHelper.get().change2Byte(integerCmd)
                    BleHelper.get().write(send)

                }
            } }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The reset write is queued after any pending parts and pauses, and shutdown still lets
        // already queued tasks, this write included, run to completion.
        cmdExecutor.execute { BleHelper.get().write(CodeHelper.get().setInit()) }
        cmdExecutor.shutdown()
    }
}
