/*
 * Drives a remote-controlled device over BLE from a screen with five mode buttons and two
 * joysticks. init loads a RemoteControl record and its items from LitePal and indexes them by name
 * in controlMap. Buttons send an item's instruct string through CodeHelper. Joystick moves go
 * through rokerSendCmd, which throttles them and picks a direction item for setSendCmd. setSendCmd
 * queues work on a single-thread executor that splits the instruct into delays and hex frames,
 * rewrites the speed bytes and writes each frame through BleHelper. The handlers find nothing
 * until init has filled controlMap.
 */
package com.ixtania.syrobot.feature.mould

import android.util.Log
import android.view.View
import android.widget.Toast
import com.orhanobut.logger.Logger
import com.ixtania.syrobot.R
import com.ixtania.syrobot.base.BaseActivity
import com.ixtania.syrobot.ble.BleHelper
import com.ixtania.syrobot.ble.CodeHelper
import com.ixtania.syrobot.databinding.ActivityMouldTelecontrolBinding
import com.ixtania.syrobot.db.RemoteControl
import com.ixtania.syrobot.db.RemoteControlItemList
import com.ixtania.syrobot.ext.click
import com.ixtania.syrobot.ext.load
import com.ixtania.syrobot.ext.onClick
import com.ixtania.syrobot.ext.toHexByteArray
import com.ixtania.syrobot.ext.toIntArray
import com.ixtania.syrobot.feature.search.BleDevListStateActivity
import com.ixtania.syrobot.widget.RockerView
import com.ixtania.syrobot.net.HttpClient
import java.math.BigDecimal
import java.util.concurrent.Executors
import kotlin.math.abs
import org.jetbrains.anko.startActivity
import org.litepal.LitePal

/**
 * 遥控器操作界面
 */
class MouldTelecontrolActivity : BaseActivity<ActivityMouldTelecontrolBinding>() {
    override fun getViewBinding(): ActivityMouldTelecontrolBinding {
        return ActivityMouldTelecontrolBinding.inflate(layoutInflater)
    }

    /**
     * Refreshes the Bluetooth icon on every resume, so it shows connection changes made while
     * another screen was in front.
     */
    override fun onResume() {
        super.onResume()
        if (BleHelper.get().isCurrentDeviceOnline()) {
            binding.imgbtnBle.setImageResource(R.drawable.icon_ble_on_selector)
        } else {
            binding.imgbtnBle.setImageResource(R.drawable.icon_ble_off_selector)
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        // The setInit frame is queued behind any pending joystick frames. shutdown lets queued
        // tasks finish but rejects new ones, so execute must come before it.
        cmdExecutor.execute { BleHelper.get().write(CodeHelper.get().setInit()) }
        cmdExecutor.shutdown()
    }

    private var remoteControl: RemoteControl?=null
    /**
     * Items are keyed by their name: "1" to "5" for the mode buttons and "up", "down", "left",
     * "right" for the joystick directions. A duplicate name keeps the last item.
     */
    private val controlMap: HashMap<String, RemoteControlItemList> = HashMap()
    override fun init() {
        // An offline device only opens the device list; the setup below still runs.
        if (!BleHelper.get().isCurrentDeviceOnline()) {
            startActivity<BleDevListStateActivity>()
            Toast.makeText(this, getString(R.string.ble_connect_hint), Toast.LENGTH_SHORT).show()
        }
        // 0 is both the default and the marker for no id. Then remoteControl stays null and init
        // returns with controlMap empty, so every button and joystick does nothing.
        val intExtra = intent.getLongExtra("MOULD_COMMAND", 0)
        if (intExtra != 0L){
            Log.d("jojo", "init: $intExtra")
            remoteControl = LitePal.find(RemoteControl::class.java,intExtra)
        }
        // Items are linked through the parent's cacheId, not its row id.
        if (remoteControl != null){
            val litePal = LitePal
                .where("remoteControlId = ?", remoteControl!!.cacheId)
                .find(RemoteControlItemList::class.java)
            remoteControl!!.remoteControlItemList = litePal
        }

        if (remoteControl == null) {
            Log.w("jojo", "init: remoteControl error")
            return
        }

        remoteControl!!.remoteControlItemList.forEach { controlMap[it.name] = it }
        binding.run {
            // A button with no matching item gets no image loaded here.
            controlMap["1"]?.let { ivTurn.load(HttpClient.picHost + it.pic) }
            controlMap["2"]?.let { ivMusic.load(HttpClient.picHost + it.pic) }
            controlMap["3"]?.let { ivRotate.load(HttpClient.picHost + it.pic) }
            controlMap["4"]?.let { ivShift.load(HttpClient.picHost + it.pic) }
            controlMap["5"]?.let { ivCut.load(HttpClient.picHost + it.pic) }
        }
    }
    /**
     * These hold the last direction and scaled speed that were sent. -1 matches none of the
     * directions 0 to 3, so the first joystick update is never throttled.
     */
    var mSpeed: Float = 0F
    private var mDirection = -1
    /**
     * A single thread keeps frames, and the s-delays inside an instruct, in submission order. A
     * delay also holds back every later frame.
     */
    private val cmdExecutor = Executors.newSingleThreadExecutor()
    override fun setEvent() {
        super.setEvent()
        binding.run {
            // Mode buttons send their item's instruct through modeSendCmd directly, not through
            // cmdExecutor.
            click(ivTurn, ivMusic, ivRotate, ivShift, ivCut) {
                when (it) {
                    ivTurn -> {
                        controlMap["1"]?.let { modeInfo ->
                            CodeHelper.get().modeSendCmd(modeInfo.instruct)
                        }
                    }
                    ivMusic -> {
                        controlMap["2"]?.let { modeInfo ->
                            CodeHelper.get().modeSendCmd(modeInfo.instruct)
                        }
                    }
                    ivRotate -> {
                        controlMap["3"]?.let { modeInfo ->
                            CodeHelper.get().modeSendCmd(modeInfo.instruct)
                        }
                    }
                    ivShift -> {
                        controlMap["4"]?.let { modeInfo ->
                            CodeHelper.get().modeSendCmd(modeInfo.instruct)
                        }
                    }
                    ivCut -> {
                        controlMap["5"]?.let { modeInfo ->
                            CodeHelper.get().modeSendCmd(modeInfo.instruct)
                        }
                    }
                }
            }
            imgbtnBle.onClick {
                startActivity<BleDevListStateActivity>()
            }
            // Both joysticks share rokerSendCmd, so they also share its throttle state.
            leftRokerView.setDirectionListener(object :
                RockerView.OnDirectionListener {
                override fun direction(direction: Int, speed: Float) {
                    rokerSendCmd(direction, speed)
                }

            })
            rightRokerView.setDirectionListener(object :
                RockerView.OnDirectionListener {
                override fun direction(direction: Int, speed: Float) {
                    rokerSendCmd(direction, speed)
                }

            })
        }
    }

    /**
     * Turns a joystick reading into a dashboard speed (caSpeed) and a direction command. The
     * command itself gets only the integer part of speed.
     */
    fun rokerSendCmd(direction: Int, speed: Float) {
        Logger.d("rokerSendCmd==speed=>$speed")
        // speedScale is 128/180 rounded up to 0.72, so the factor is doubleSpeed*129.6, e.g. 0.5
        // gives 64.8, which becomes 64; the cap of 180 only applies above about 1.39.
        val doubleSpeed = BigDecimal(speed.toDouble()).setScale(2, BigDecimal.ROUND_UP).toDouble()
        val speedScale= BigDecimal(128.toDouble()/180).setScale(2, BigDecimal.ROUND_UP).toDouble()

        val maxSpeed=180
        val newMaxSpeed=doubleSpeed*maxSpeed*speedScale
        var caSpeed=newMaxSpeed.toInt()
        if(newMaxSpeed> maxSpeed)caSpeed=maxSpeed
        Logger.d("rokerSendCmd==caSpeed=>$caSpeed")
        // Drops updates in the same direction that differ from mSpeed by less than 5, except when
        // speed truncates to zero.
        if (abs(caSpeed-mSpeed)<5&&speed.toInt()!=0&&direction==mDirection)return
        mSpeed = caSpeed.toFloat()
        mDirection = direction
        when {
            // A reading below 1 counts as a release. Both items of the axis are sent with speed 0:
            // up/down for directions 0 and 2, otherwise right/left. setSendCmd turns speed 0 into
            // the centre values.
            speed.toInt() == 0 -> {
                when (direction) {
                    0, 2 -> {
                        setSendCmd("up", speed.toInt())
                        setSendCmd("down", speed.toInt())
                    }
                    else -> {
                        setSendCmd("right", speed.toInt())
                        setSendCmd("left", speed.toInt())
                    }
                }
            }
            else -> {
                // Directions other than 0 to 3 send nothing, but mSpeed, mDirection and the
                // dashboard are still updated.
                when (direction) {
                    0 -> {
                        setSendCmd("up", speed.toInt())
                    }
                    2 -> {
                        setSendCmd("down", speed.toInt())
                    }
                    3 -> {
                        setSendCmd("left", speed.toInt())
                    }
                    1 -> {
                        setSendCmd("right", speed.toInt())
                    }
                }
            }
        }
        binding.dashboardView.setSpeed(caSpeed.toDouble())
    }

    /**
     * Looks up the named item and queues its whole instruct as one executor task. A missing item
     * is silently ignored.
     */
    private fun setSendCmd(cmdName: String, speed: Int) {
        controlMap[cmdName]?.let { modeInfo ->
            cmdExecutor.execute {
            // Tokens are separated by ':'. A token such as s200 pauses the executor thread for 200
            // ms before the next token.
            modeInfo.instruct.split(":").forEach { eachInstruct ->
                if (eachInstruct.startsWith("s")) {
                    Thread.sleep(eachInstruct.substring(1).toLong())
                } else {
                    // integerCmd is a working copy of the frame bytes as ints. Only its speed
                    // slots are changed below.
                    val hexByteArray = eachInstruct.toHexByteArray()
                    val integerCmd = hexByteArray.toIntArray()

                    // Rounded up, these become 0.67 and 0.71.
                    val centre120Scale = BigDecimal(0.6611111111111111).setScale(2, BigDecimal.ROUND_UP).toDouble()
                    val centre128Scale = BigDecimal(0.7055555555555556).setScale(2, BigDecimal.ROUND_UP).toDouble()
                    var caSpeed=0
                    // Bytes after the first are read as pairs: a marker at 2i+1 and a speed slot
                    // at 2i+2. A 0xFF marker leaves the slot unchanged. A 0x00 marker centres it
                    // on 120, and any other marker centres it on 128. With n bytes the loop covers
                    // (n-1)/2 pairs.
                    for (index in 0 until hexByteArray.lastIndex / 2) {
                        if (hexByteArray[index * 2 + 1] != 0xFF.toByte()) {
                            if (hexByteArray[index*2+1] == 0x00.toByte()){
                                if (speed==0)caSpeed=120
                                else {
                                    // For example, speed 1 gives 1*0.67*119 = 79.73, so 79. Speed
                                    // 2 gives 159.46, which is capped to 119.
                                    val newMaxSpeed=speed*centre120Scale*(120-1)
                                    caSpeed=newMaxSpeed.toInt()
                                    if(newMaxSpeed> 119) caSpeed=119
                                }

                            }else{
                                if (speed==0)caSpeed=128
                                else {
                                    // For example, speed 1 gives 1*0.71*127 = 90.17, so 90. Speed
                                    // 2 gives 180.34, which is capped to 127.
                                    val newMaxSpeed=speed*centre128Scale*(128-1)
                                    caSpeed=newMaxSpeed.toInt()
                                    if(newMaxSpeed> 127) caSpeed=127
                                }

                            }
                            Logger.i("setSendCmd===caSpeed=$caSpeed")
                            // A 0x00 slot puts the value below the centre, and any other slot puts
                            // it above. Speed 0 leaves the centre itself. For example, caSpeed 79
                            // on centre 120 gives 41 or 199.
                            if (hexByteArray[index*2+2]==0x00.toByte()){
                                if (hexByteArray[index*2+1] == 0x00.toByte()){
                                    if (caSpeed!=120) caSpeed=(120-caSpeed)
                                    integerCmd[index*2+2]=caSpeed
                                }else{
                                    if (caSpeed!=128) caSpeed=(128-caSpeed)
                                    integerCmd[index*2+2]=caSpeed
                                }
                                Logger.i("setSendCmd=integerCmd==caSpeed${integerCmd[index*2+2]}")
                            }else{
                                if (hexByteArray[index*2+1] == 0x00.toByte()){
                                    if (caSpeed!=120) caSpeed+=120
                                    integerCmd[index*2+2]=caSpeed
                                }else{
                                    if (caSpeed!=128) caSpeed+=128
                                    integerCmd[index*2+2]=caSpeed
                                }
                                Logger.i("setSendCmd=integerCmd==caSpeed${integerCmd[index*2+2]}")
                            }
                        }
                    }
                    // Each non-delay token becomes its own write, in token order.
                    BleHelper.get().write(
                        CodeHelper.get().change2Byte(
                            CodeHelper.get().getSendData(integerCmd)
                        )
                    )
                }
            }
            }
        }
    }

}
