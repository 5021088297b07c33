/*
 * Drives a Bluetooth robot from one saved remote-control layout. init loads the RemoteControl
 * whose id is in the intent, reads its items from LitePal and keys them by name into controlMap.
 * Five image buttons send the raw instruct of items "1" to "5". Two seek bars centred on 180 queue
 * positions, and two polling threads turn them every 300 ms into scaled "up"/"down" and
 * "left"/"right" commands through setSendCmd. Releasing a bar queues zero-speed stops on a
 * single-thread executor, and onDestroy stops the pollers and queues a final reset write before
 * shutting that executor down.
 */
package com.ixtania.syrobot.feature.mould

import android.util.Log
import android.widget.Toast
import com.orhanobut.logger.Logger
import com.ixtania.syrobot.R
import com.ixtania.syrobot.base.BaseActivity
import com.ixtania.syrobot.bean.BleRssiDevice
import com.ixtania.syrobot.ble.BleHelper
import com.ixtania.syrobot.ble.CodeHelper
import com.ixtania.syrobot.databinding.ActivityMouldControlBinding
import com.ixtania.syrobot.db.RemoteControl
import com.ixtania.syrobot.db.RemoteControlItemList
import com.ixtania.syrobot.ext.click
import com.ixtania.syrobot.ext.load
import com.ixtania.syrobot.ext.onClick
import com.ixtania.syrobot.ext.toHexByteArray
import com.ixtania.syrobot.ext.toIntArray
import com.ixtania.syrobot.feature.search.BleDevListStateActivity
import com.ixtania.syrobot.net.HttpClient
import java.math.BigDecimal
import java.util.Collections
import java.util.concurrent.Executors
import kotlin.concurrent.thread
import org.jetbrains.anko.startActivity
import org.litepal.LitePal

class MouldControlActivity : BaseActivity<ActivityMouldControlBinding>() {

    /**
     * Set in init only when the database row exists, so later code checks isInitialized first.
     */
    private lateinit var remoteControl:RemoteControl

    /**
     * Maps each item name to its item, and a repeated name keeps the last item. Keys "1" to "5"
     * back the image buttons, and "up", "down", "left" and "right" back the seek bars. The map is
     * also the lock that keeps the polling threads' writes and onDestroy's reset from
     * interleaving.
     */
    private val controlMap = hashMapOf<String, RemoteControlItemList>()

    override fun getViewBinding(): ActivityMouldControlBinding {
        return ActivityMouldControlBinding.inflate(layoutInflater)
    }

    override fun init() {
        // With no connected device this opens the device list screen and shows a hint, but the
        // rest of init still runs.
        if (!BleHelper.get().isCurrentDeviceOnline()) {
            startActivity<BleDevListStateActivity>()
            toast(getString(R.string.ble_connect_hint))
        }
        // An id of 0 means no extra was passed, so nothing is loaded.
        val mouldId = intent.getLongExtra("MOULD_COMMAND",0L)
        if (mouldId != 0L){
            Log.d("jojo", "init: $mouldId")
            val found: RemoteControl? = LitePal.find(RemoteControl::class.java,mouldId)
            if (found != null) remoteControl = found
        }
        if (::remoteControl.isInitialized) {
            remoteControl.remoteControlItemList = LitePal.where("remoteControlId = ?",remoteControl.cacheId).find(
                RemoteControlItemList::class.java)
        }

        // With no layout, controlMap stays empty and every button and seek bar lookup finds
        // nothing to send.
        if (!::remoteControl.isInitialized) {
            Log.w("jojo", "init: remoteControl error")
            return
        }

        Logger.d(remoteControl.toString())

        remoteControl.remoteControlItemList.forEach {
            controlMap[it.name] = it
        }

        // Each button shows the picture of its matching item, and a missing item leaves that image
        // unset.
        controlMap["1"]?.let {
            binding.ivTurn.load("${HttpClient.picHost}${it.pic}")
        }
        controlMap["2"]?.let {
            binding.ivMusic.load("${HttpClient.picHost}${it.pic}")
        }
        controlMap["3"]?.let {
            binding.ivRotate.load("${HttpClient.picHost}${it.pic}")
        }
        controlMap["4"]?.let {
            binding.ivShift.load("${HttpClient.picHost}${it.pic}")
        }
        controlMap["5"]?.let {
            binding.ivCut.load("${HttpClient.picHost}${it.pic}")
        }

    }

    override fun setEvent() {
        super.setEvent()

        binding.imgbtnBle.onClick {
            startActivity<BleDevListStateActivity>()


        }

        // Buttons send their item's instruct unchanged through modeSendCmd, without the speed
        // rewrite done in setSendCmd.
        click(binding.ivTurn, binding.ivMusic, binding.ivRotate, binding.ivShift, binding.ivCut) { view ->
            when (view) {
                binding.ivTurn -> controlMap["1"]?.let {
                    CodeHelper.get().modeSendCmd(it.instruct)
                }
                binding.ivMusic -> controlMap["2"]?.let {
                    CodeHelper.get().modeSendCmd(it.instruct)
                }
                binding.ivRotate -> controlMap["3"]?.let {
                    CodeHelper.get().modeSendCmd(it.instruct)
                }
                binding.ivShift -> controlMap["4"]?.let {
                    CodeHelper.get().modeSendCmd(it.instruct)
                }
                binding.ivCut -> controlMap["5"]?.let {
                    CodeHelper.get().modeSendCmd(it.instruct)
                }
            }
        }

        binding.rightSeekBar.setOnProgressChangeListener {
            // A position is queued only if it is at least 10 away from the last queued one and is
            // not the centre 180. For example, with lastRightSpeed at 180, moving to 175 is
            // skipped but 165 is queued at the front. The label shows the distance from centre, so
            // 165 reads 15.
            if (Math.abs(it.toInt() - lastRightSpeed) >= 10 && it.toInt() != 180) {
                listRightCmd.add(0,it.toInt())
                lastRightSpeed = it.toInt()
            }
            binding.txtRightProgress.text = Math.abs(it.toInt() - 180).toString()

        }

        // Recentres the bar and drops queued positions so the poller sends nothing stale. It then
        // stops both right-bar directions on the executor, because setSendCmd may sleep.
        binding.rightSeekBar.setOnReleaseListener {
            binding.rightSeekBar.progress = 180
            binding.txtRightProgress.text = "0"
            listRightCmd.clear()
            lastRightSpeed = 180
            cmdExecutor.execute {
                setSendCmd("right", 0)
                setSendCmd("left", 0)
            }
        }

        binding.leftSeekBar.setOnProgressChangeListener {
            // Follows the same queueing rule as the right bar, tracked in lastSpeed.
            if (Math.abs(it.toInt() - lastSpeed) >= 10 && it.toInt() != 180) {
                listLeftCmd.add(0,it.toInt())
                lastSpeed = it.toInt()
            }
            binding.txtLeftProgress.text = Math.abs(it.toInt() - 180).toString()

        }

        binding.leftSeekBar.setOnReleaseListener {
            binding.leftSeekBar.progress = 180
            binding.txtLeftProgress.text = "0"
            listLeftCmd.clear()
            lastSpeed = 180
            cmdExecutor.execute {
                setSendCmd("up", 0)
                setSendCmd("down", 0)
            }
        }

        // Sends the newest queued seek bar position every 300 ms until the screen is destroyed
        thread {
            while (!isLeftDisWrite){
                val leftSpeed = synchronized(listLeftCmd) { listLeftCmd.firstOrNull() }
                // Positions are inserted at index 0, so firstOrNull is the newest, and the clear
                // after sending discards older ones. A position below 180 sends "down" at 180
                // minus it, so 100 sends down at 80. A position of 180 or more sends "up", so 250
                // sends up at 70.
                if (leftSpeed != null) synchronized(controlMap) {
                    // Checked again after taking the lock, so this poller stops sending once
                    // onDestroy has set the flag.
                    if (isLeftDisWrite) return@thread
                    if (leftSpeed < 180){
                        setSendCmd("down", Math.abs(leftSpeed - 180))
                    }else{
                        setSendCmd("up", Math.abs(leftSpeed - 180))
                    }
                    listLeftCmd.clear()
                }
                Thread.sleep(300)
            }
        }

        thread {
            while (!isRightDisWrite){
                val rightSpeed = synchronized(listRightCmd) { listRightCmd.firstOrNull() }
                if (rightSpeed != null) synchronized(controlMap) {
                    if (isRightDisWrite) return@thread
                    // A position below 180 sends "right", and any other sends "left", with the
                    // distance from 180 as the speed.
                    if (rightSpeed < 180){
                        setSendCmd("right", Math.abs(rightSpeed - 180))
                    }else{
                        setSendCmd("left", Math.abs(rightSpeed - 180))
                    }
                    listRightCmd.clear()
                }
                Thread.sleep(300)
            }
        }
    }


    override fun onResume() {
        super.onResume()
        // Each time the screen comes back, the icon is refreshed from the current connection state
        // and this screen's listener is registered again.
        if (BleHelper.get().isCurrentDeviceOnline()) {
            binding.imgbtnBle.setImageResource(R.drawable.icon_ble_on_selector)

        } else {
            binding.imgbtnBle.setImageResource(R.drawable.icon_ble_off_selector)
        }

        BleHelper.get().setConnectStatusChangeLis(connectCallback)

    }

    private fun toast(text: String) {
        // Posts to the UI thread so connection callbacks and other background callers can show a
        // toast.
        runOnUiThread {
            Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Holds the last queued position for each bar. Both start at 0, so the first move reaching 10
     * or more is queued, and both are reset to 180 on release.
     */
    private var lastRightSpeed = 0
    private var lastSpeed = 0
    /**
     * Runs release stops and the final reset one at a time, in submission order, off the main
     * thread.
     */
    private val cmdExecutor = Executors.newSingleThreadExecutor()
    /**
     * Holds bar positions newest first; the main thread fills them and the polling threads drain
     * them.
     */
    private val listLeftCmd = Collections.synchronizedList(mutableListOf<Int>())
    private val listRightCmd = Collections.synchronizedList(mutableListOf<Int>())

    /**
     * Set on the main thread in onDestroy; volatile makes the change visible so the polling loops
     * exit.
     */
    @Volatile
    private var isLeftDisWrite = false
    @Volatile
    private var isRightDisWrite = false

    // Instruct parts are separated by ":"; a part "s<ms>" waits, any other part is a hex command
    // whose speed bytes are rewritten from the given speed before it is sent
    private fun setSendCmd(cmdName:String, speed: Int) {
        // An unknown name sends nothing.
        controlMap[cmdName]?.let {
            Logger.i("setSendCmd==speed==$speed")
            val cmds = it.instruct.split(":")
            for (index in cmds.indices){
                val cmd = cmds[index]
                if (cmd.startsWith("s")){
                    val time = cmd.substring(1)
                    // Blocks the calling thread. A non-numeric delay throws NumberFormatException.
                    Thread.sleep(time.toLong())
                }else{
                    val cmdData = cmd.toHexByteArray()
                    val integerCmd = cmdData.toIntArray()
                    // Bytes after the first are read in pairs, with a flag at 2i+1 and a value at
                    // 2i+2. A 7-byte command therefore checks flags 1, 3 and 5 and rewrites bytes
                    // 2, 4 and 6, while fewer than 3 bytes gives an empty range. A flag of 0xFF
                    // leaves its pair untouched.
                    for (i in 0..(cmdData.lastIndex / 2 - 1)) {
                        if (cmdData[2 * i + 1] != 0xFF.toByte()) {
                            val caSpeed:Int
                            if (cmdData[2 * i + 1] == 0x00.toByte()) {
                                // The multiplier is 119/180 rounded up to 0.67 for flag 0x00, and
                                // 127/180 rounded up to 0.71 otherwise. Speed 90 gives 60 or 63,
                                // speed 180 gives 120 (clamped to 119) or 127, and speed 0 gives
                                // the base of 120 or 128.
                                val mutipler = BigDecimal(119f / 180f.toDouble()).setScale(2, BigDecimal.ROUND_UP).toDouble()
                                caSpeed = if (speed != 0) (mutipler * speed).toInt().let { if (it > 119) 119 else it } else {
                                    120
                                }
                            } else {
                                val mutipler = BigDecimal(127f / 180f.toDouble()).setScale(2, BigDecimal.ROUND_UP).toDouble()
                                caSpeed = if (speed != 0) (mutipler * speed).toInt().let { if (it > 127) 127 else it } else {
                                    128
                                }
                            }
                            Logger.i("setSendCmd===caSpeed=$caSpeed")
                            // A value byte of 0x00 subtracts caSpeed from the base and any other
                            // value adds it. With base 120, caSpeed 60 writes 60 or 180, and a
                            // zero speed writes the base unchanged.
                            if (cmdData[2 * (i + 1)] == 0x00.toByte()) {
                                if (cmdData[2 * i + 1] == 0x00.toByte()) {
                                    integerCmd[2 * (i + 1)] = if (caSpeed != 120) 120 - caSpeed else caSpeed
                                    Logger.i("setSendCmd=integerCmd==caSpeed" + integerCmd[2 * (i + 1)])
                                } else {
                                    integerCmd[2 * (i + 1)] = if (caSpeed != 128) 128 - caSpeed else caSpeed
                                    Logger.i("setSendCmd=integerCmd==caSpeed" + integerCmd[2 * (i + 1)])
                                }
                            } else {
                                if (cmdData[2 * i + 1] == 0x00.toByte()) {
                                    integerCmd[2 * (i + 1)] = if (caSpeed != 120) 120 + caSpeed else caSpeed
                                    Logger.i("setSendCmd=integerCmd==caSpeed" + integerCmd[2 * (i + 1)])
                                } else {
                                    integerCmd[2 * (i + 1)] = if (caSpeed != 128) 128 + caSpeed else caSpeed
                                    Logger.i("setSendCmd=integerCmd==caSpeed" + integerCmd[2 * (i + 1)])
                                }
                            }
                        }
                    }
                    // The rewritten ints are sent rather than cmdData, and each non-sleep part is
                    // written on its own, in order.
                    BleHelper.get().write(CodeHelper.get().change2Byte(CodeHelper.get().getSendData(integerCmd)))
                }
            }

        }
    }

    /**
     * Only a connect exception refreshes the Bluetooth icon; the other callbacks log or toast.
     */
    private val connectCallback = object : BleHelper.OnConnectStatusChangeListener {
        override fun onConnectionChanged(device: BleRssiDevice) {
            Logger.e("onConnectionChanged: ${device.connectionState}")
        }

        override fun onConnectException(device: BleRssiDevice?, errorCode: Int) {
            toast(getString(R.string.cmos_connect_error))
            if (BleHelper.get().isCurrentDeviceOnline()) {
                binding.imgbtnBle.setImageResource(R.drawable.icon_ble_on_selector)
            } else {
                binding.imgbtnBle.setImageResource(R.drawable.icon_ble_off_selector)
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

    override fun onDestroy() {
        super.onDestroy()
        // The flags are set before the reset is queued so the pollers stop. shutdown still runs
        // tasks already queued, so pending release stops go out before the reset, which holds the
        // controlMap lock.
        isLeftDisWrite = true
        isRightDisWrite = true
        cmdExecutor.execute { synchronized(controlMap) { BleHelper.get().write(CodeHelper.get().setInit()) } }
        cmdExecutor.shutdown()

    }

}
