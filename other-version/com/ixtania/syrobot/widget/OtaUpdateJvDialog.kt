/*
 * Runs an over-the-air firmware update of the connected robot over Bluetooth LE and shows its
 * progress in a dialog. showDialog finds the image in the download folder or downloads it.
 * checkFile then reads it, parses its 16-byte header and enables notifications, so
 * otaNotifyCallback can run the control exchange: MTU request, version packet, size packet, a
 * chain of data packets each sent after an acknowledgement, a CRC packet and a reset packet.
 * sendData slices the image and shares sendDataIndex, sendingDataLen and packIndex with the
 * acknowledgement handler, which also moves the progress bar. A write failure or a missing CRC
 * answer within 2 seconds closes the dialog.
 */
package com.ixtania.syrobot.widget

import android.bluetooth.BluetoothGattCharacteristic
import android.content.Context
import android.os.Handler
import android.util.Log
import android.view.WindowManager

import cn.com.heaton.blelibrary.ble.callback.BleMtuCallback
import cn.com.heaton.blelibrary.ble.callback.BleNotifyCallback
import cn.com.heaton.blelibrary.ble.callback.BleWriteCallback
import cn.com.heaton.blelibrary.ble.model.BleDevice

import com.miveria.base.FileConfig
import com.miveria.base.base.BaseApp
import com.miveria.base.download.DownloadListener
import com.miveria.base.download.DownloadUtils
import com.ixtania.syrobot.R
import com.ixtania.syrobot.bean.UpdateBean
import com.ixtania.syrobot.ble.BleHelper
import com.ixtania.syrobot.ble.bean.BleRssiDevice
import com.ixtania.syrobot.ble.ota.DataOperate
import com.ixtania.syrobot.ble.ota.FileInfo
import com.ixtania.syrobot.ble.ota.OtaService
import com.ixtania.syrobot.ble.ota.VersionInfo
import com.ixtania.syrobot.databinding.ViewOtaUpdateBinding

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.util.Arrays
import java.util.Timer
import java.util.TimerTask

import org.jetbrains.anko.runOnUiThread
import org.jetbrains.anko.toast

/**
 * Holds the whole transfer state in its own fields, so one instance serves one update at a time;
 * view changes from the BLE callbacks are posted through runOnUiThread.
 */
class OtaUpdateJvDialog(context: Context) : BaseDialog<ViewOtaUpdateBinding>(context) {

    /**
     * Inflates a fresh binding each time the property is read.
     */
    override val viewBinding: ViewOtaUpdateBinding
        get() = ViewOtaUpdateBinding.inflate(layoutInflater, null, false)

    /**
     * Keeps the screen awake and blocks cancel on outside touch, since the transfer needs many
     * packet round trips while the dialog is open.
     */
    override fun onViewCreated() {
        //保持屏幕常亮
        window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setCanceledOnTouchOutside(false)
    }

    companion object { const val TAG = "OtaUpdateJvDialog" }
    lateinit var bean: UpdateBean

    /**
     * Used only when the image file is not already in the download folder.
     */
    private var downloadUtils = DownloadUtils()

    /**
     * Receives results for packets sent through startOta; ctrl writes are told apart by their
     * first byte, and any opcode other than 1, 2 or 3 restarts the data upload after 200 ms.
     */
    private var writeCallback: BleWriteCallback<BleRssiDevice> =
        object : BleWriteCallback<BleRssiDevice>() {
            override fun onWriteSuccess(device: BleRssiDevice?, characteristic: BluetoothGattCharacteristic?) {
                // The characteristic still holds the bytes just written, so value[0] is the opcode
                // of the sent packet.
                val value = characteristic!!.value
                // Both characteristics are fetched from the current device's GATT so the
                // callback's characteristic can be compared with them.
                val ctrlChar = BleHelper.get().ble.bleRequest.getBluetoothGatt(BleHelper.get().currentDevice!!.bleAddress)
                    .getService(OtaService.uuid_service).getCharacteristic(OtaService.uuid_characteristic_ctrl)
                val dataChar = BleHelper.get().ble.bleRequest.getBluetoothGatt(BleHelper.get().currentDevice!!.bleAddress)
                    .getService(OtaService.uuid_service).getCharacteristic(OtaService.uuid_characteristic_data)
                if (characteristic == ctrlChar) {
                    Log.d(TAG, "on write ctrl")
                    when (value[0].toInt()) {
                        1 -> {
                            Log.d(TAG, "version sent")
                        }
                        2 -> {
                            Log.d(TAG, "send size succeed")
                        }
                        3 -> {
                            Log.d(TAG, "crc sent")
                        }
                        else -> {
                            BaseApp.instance.runOnUiThread {
                                // sendData(true) resets sendDataIndex to 16 and packIndex to 0, so
                                // this retry starts the image over; the Handler is created on the
                                // main thread, so the delay runs on its looper.
                                Handler().postDelayed({ sendData(true) }, 200)//延迟200毫秒重发
                            }
                            Log.e(TAG, "else on write ctrl:${value[0]}")
                        }
                    }
                } else if (characteristic == dataChar) {
                    Log.v(TAG, "sent data: len:" + value.size + " 0x:" + DataOperate.bytesToHexString(value))
                }
            }

            // Any failed write ends the update: an error toast is shown unless isSuccess is set,
            // and the dialog closes.
            override fun onWriteFailed(device: BleRssiDevice?, failedCode: Int) {
                super.onWriteFailed(device, failedCode)
                if (!isSuccess) {
                    context.runOnUiThread {
                        context.toast(context.getString(R.string.upgrade_error))
                    }
                }

                isOtaWrite = true
                dismiss()

            }
        }

    //是否是ota第一个字节
    private var isOtaFirstByte: Boolean = false

    //ota发送字节
    private var isOtaWrite: Boolean = false

    //ota发送失败/成功
    private var isSuccess: Boolean = false

    /**
     * A finished download goes through the same checkFile path as a file already on disk; a failed
     * one closes the dialog.
     */
    private val downListener: DownloadListener = object : DownloadListener {
        override fun onFinish(fileName: String) {
            val file = File(FileConfig.PATH_DOWNLOAD + fileName)
            checkFile(file)
        }

        override fun onStart(fileName: String) {
        }

        override fun onProgress(fileName: String, progress: Int) {
        }

        override fun onFailure(fileName: String, errorInfo: String) {
            context.runOnUiThread {
                context.toast(context.getString(R.string.down_error))
            }
            dismiss()
        }
    }

    /**
     * Sends the given bytes through startOta with writeCallback attached, the same route the size
     * packet takes.
     */
    fun writeOta(data: ByteArray): Boolean {
        return BleHelper.get().startOta(data, writeCallback)
    }

    fun showDialog(bean: UpdateBean) {
        this.bean = bean
        show()
        // The name joins appVersion and versionNum, e.g. "1.2" and "5" give robot_1.25.bin.
        val fileName = "robot_" + bean.appVersion + bean.versionNum + ".bin"
        val f = File(FileConfig.PATH_DOWNLOAD + fileName)
        if (f.exists()) {
            Log.d("jojo", "showDialog: file.exists()")
            checkFile(f)
        } else {
            downloadUtils.downloadFile(bean.downloadUrl, FileConfig.PATH_DOWNLOAD, fileName, downListener)
        }
        // Progress is cleared after the check, which for a cached file may already have enabled
        // notifications.
        binding.otaProgress.setProgress(0)
    }

    /**
     * Takes a percentage and shows index + 1, so an acknowledgement at 0 percent still moves the
     * bar to 1.
     */
    fun updateProgress(index: Int) {
        context.runOnUiThread {
            binding.otaProgress.setProgress(index + 1)
            binding.otaProgress.invalidate()
        }
    }

    /**
     * Arrays in a data class compare by reference, so equals and hashCode are written to use array
     * contents; two beans with equal bytes and equal flags are equal.
     */
    data class OtaBean(var data: ByteArray, var isData: Boolean) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as OtaBean

            if (!data.contentEquals(other.data)) return false
            return isData == other.isData
        }

        override fun hashCode(): Int {
            var result = data.contentHashCode()
            result = 31 * result + isData.hashCode()
            return result
        }
    }

    //包大小
    @Volatile
    var packetSize = 180

    // 升级文件明文
    var fileBuf: ByteArray? = null
    /**
     * Whole image including its 16-byte header, stored by checkFile; assigned to fileBuf only
     * after checkOta accepts the versions, and compared with fileBuf after the CRC reply.
     */
    var fileBufA: ByteArray? = null

    // 升级文件中的版本信息
    var fileInfo: FileInfo? = null

    // 设备上的版本
    var deviceVersionInfo: VersionInfo? = null

    // 上一次成功发送的数据的位置，每次发送大小 = packetSize - 2
    @Volatile
    var sendDataIndex: Int = 0

    // 已发送的数据长度，通过ACK验证
    @Volatile
    var sendingDataLen: Int = 0

    // 每次发送的数据包索引
    @Volatile
    var packIndex: Int = 0

    //crc校验成功标志
    @Volatile
    var flagCrcRsp = false

    // CRC 应答定时器
    val crcTimer = Timer(true)

    /**
     * Each ctrl notification starting with 0x80 carries an opcode in its second byte, and the
     * reply to one step triggers the next.
     */
    private val otaNotifyCallback = object : BleNotifyCallback<BleRssiDevice>() {
        override fun onNotifySuccess(device: BleRssiDevice?) {
            super.onNotifySuccess(device)
            Log.d(TAG, "onNotifySuccess: ")
            // The MTU is requested at packetSize, and the version packet goes out only after the
            // MTU change is reported.
            BleHelper.get()
                .setOtaMtu(packetSize, object : BleMtuCallback<BleRssiDevice>() {
                    override fun onMtuChanged(device: BleDevice?, mtu: Int, status: Int) {
                        super.onMtuChanged(device, mtu, status)
                        BleHelper.get().writeChar(false, fileInfo!!.createVersionPacket())
                        //发送版本信息对比
                    }

                })
        }

        override fun onChanged(device: BleRssiDevice?, characteristic: BluetoothGattCharacteristic) {
            val ctrlChar = BleHelper.get().ble.bleRequest.getBluetoothGatt(BleHelper.get().currentDevice!!.bleAddress)
                .getService(OtaService.uuid_service).getCharacteristic(OtaService.uuid_characteristic_ctrl)

            val value = characteristic.value
            // A change on another characteristic while isOtaFirstByte is set is taken as a cue to
            // resend the size packet.
            if (characteristic != ctrlChar) {
                Log.e(TAG, "onChanged: characteristic(${DataOperate.bytesToHexString(value)}) != ctrlChar(${DataOperate.bytesToHexString(ctrlChar.value)})，isOtaFirstByte:$isOtaFirstByte")
                if (isOtaFirstByte) {
                    BleHelper.get().startOta(fileInfo!!.createSizePacket(), writeCallback)
                }
                return
            }

            // Any ctrl notification clears the resend flag, so the size packet is resent only
            // until the device first answers on ctrl.
            isOtaFirstByte = false
            Log.e(TAG, "onCharacteristicChanged - raw:0x" + DataOperate.bytesToHexString(value))
            // Byte 1 holds the opcode, so shorter replies are dropped.
            if (value.size < 2) {
                Log.e(TAG, "onCharacteristicChanged length wrong!")
                return
            }

            // -128 is 0x80 read as a signed Kotlin byte.
            if (value[0].toInt() == -128) {
                when (value[1].toInt()) {
                    1 -> {
                        Log.d(TAG, "got version")
                        // The version reply needs 8 bytes: two header bytes plus the 6 bytes at
                        // indexes 2 to 7 that go into VersionInfo.
                        if (value.size < 8) {
                            Log.e(TAG, "got version len error")
                            return
                        }

                        deviceVersionInfo = try {
                            VersionInfo(value.copyOfRange(2, 8))
                        } catch (e: Exception) {
                            e.printStackTrace()
                            return
                        }
                        Log.i(TAG, "versionInfo toBytes is:0x" + DataOperate.bytesToHexString(deviceVersionInfo!!.toBytes()))

                        // fileBuf gets the image only when checkOta accepts the file and device
                        // versions; until then sendData finds fileBuf null and returns false.
                        if (BleHelper.get().checkOta(fileInfo, deviceVersionInfo)) {
                            fileBuf = fileBufA
                            BleHelper.get().startOta(fileInfo!!.createSizePacket(), writeCallback)
                            // Set after sending so the branch above can resend the size packet.
                            isOtaFirstByte = true
                        }
                    }
                    2 -> {
                        // Status 0 accepts the size; startMs feeds the duration log written after
                        // the last packet.
                        if (value[2].toInt() == 0) {
                            Log.d(TAG, "start dfu success")
                            startMs = System.currentTimeMillis()
                            val ret = sendData(true)
                            Log.e(TAG, "首次发送结果: >>>>>$ret")
                            // If the first packet cannot be built or written, it is retried once
                            // after 200 ms on the main thread.
                            if (!ret) {
                                //第一次发送失败后延迟发送一次
                                Log.e(TAG, "首次发送结果 第一包发送失败，正在重发>>>> ")
                                BaseApp.instance.runOnUiThread {
                                    Handler().postDelayed({ sendData(true) }, 200)//延迟200毫秒重发
                                }
                            }
                        } else Log.d(TAG, "start dfu failed")
                    }

                    //应答crc
                    3 -> {
                        // The flag is set under the same lock the CRC timer task reads it with.
                        synchronized(crcTimer) {
                            flagCrcRsp = true
                        }

                        // Status 0 means the CRC matched and the device is told to reset; the
                        // timer task still decides whether the dialog closes.
                        if (value[2].toInt() == 0) {
                            Log.d(TAG, "crc succeed")
                            sendResetCmd()
                        } else Log.d(TAG, "crc error")
                    }

                    //应答数据
                    4 -> {
                        Log.e(TAG, "rsp_ack: $lastProgress")
                        // Each acknowledgement counts one full payload of packetSize - 2 bytes,
                        // also for a short last packet; e.g. with packetSize 180 and codeSize
                        // 17800, the first ack gives 178 * 100 / 17800 = 1 percent.
                        sendingDataLen += packetSize - 2
                        //前台设置进度
                        var index = sendingDataLen * 100 / ((fileInfo!!.codeSize))
                        //整体进度大于上一次才发送出去
                        if (index > lastProgress) {
                            // Acks that leave the integer percentage unchanged skip the UI post.
                            lastProgress = index
                            updateProgress(index)
                        }

                        //发送下一包数据
                        if (!sendData(false)) {
                            // sendData(false) returns false once sendDataIndex has reached the end
                            // of fileBuf, which ends the data phase and starts the CRC step.
                            endMs = System.currentTimeMillis()
                            Log.w(TAG, "onCharacteristicChanged: 全部数据发送完成，耗时： ${((endMs - startMs) / 1000).toFloat()} s")
                            sendCrc()
                        }
                    }

                    // Only logged; closing is left to the CRC timer task.
                    85 -> {
                        Log.w(TAG, "onCharacteristicChanged: Got Reset Response")
                    }
                }
            } else {
                // A ctrl notification that does not start with 0x80 makes the version packet go
                // out again, restarting the exchange.
                BleHelper.get().writeChar(false, fileInfo!!.createVersionPacket()) //发送版本信息对比
                Log.e(TAG, "onCharacteristicChanged rsp error!")
            }
        }
    }

    /**
     * Builds and sends the next data packet, returning false when nothing is left or the GATT
     * pieces are missing; synchronized because the notify callback, the write callback and delayed
     * Handler retries all call it.
     */
    @Synchronized
    fun sendData(isFirstDataPacket: Boolean): Boolean {
        val gatt = BleHelper.get().ble.bleRequest.getBluetoothGatt(BleHelper.get().currentDevice!!.bleAddress)
        val dataChar = gatt?.getService(OtaService.uuid_service)?.getCharacteristic(OtaService.uuid_characteristic_data)
        if (null == fileBuf || null == dataChar || null == gatt) {
            Log.w(TAG, "sendData: null == fileBuf || null == dataChar || null == bluetoothGatt")
            return false
        }
        if (isFirstDataPacket) {
            // The payload starts after the 16-byte header that checkFile parsed into fileInfo.
            sendDataIndex = 16
            sendingDataLen = 0
            packIndex = 0
        } else {
            // Later calls stop once the index reaches the end, which is how the caller detects
            // completion.
            if (sendDataIndex < 16 || sendDataIndex >= fileBuf!!.size) {
                Log.w(TAG, "sendData: sendDataIndex < 16 || sendDataIndex >= fileBuf!!.size")
                return false
            }
        }

        // 先判断一包数据的 buf 是否足够
        val bufLen = packetSize - 2
        // Example with packetSize 180 and a 416-byte file: packets cover bytes 16–193 and 194–371,
        // leaving 44 bytes for the short last packet, after which the index equals 416.
        val availableLen = fileBuf!!.size - sendDataIndex
        if (availableLen > bufLen) {
            val buf = Arrays.copyOfRange(fileBuf, sendDataIndex, sendDataIndex + bufLen)
            // Each payload is prefixed with packIndex turned into bytes by DataOperate.intToBytes,
            // numbering packets from 0.
            val idx = DataOperate.intToBytes(packIndex)
            val sendBuf = DataOperate.bytesConcat(idx, buf)
            sendDataIndex += bufLen
            packIndex++
            dataChar!!.value = sendBuf
            // The value is set on the characteristic and the thread waits 50 ms. The GATT write is
            // then issued directly, not through BleHelper.writeChar as the final packets are.
            try {
                Thread.sleep(50)
            } catch (interruptedException: InterruptedException) {
                interruptedException.printStackTrace()
            }
            val sentValue = dataChar!!.value
            Log.d(TAG, "sendData: availableLen > bufLen：${sentValue.asList()}")
            gatt!!.writeCharacteristic(dataChar)
            return true
        } else if (availableLen == bufLen) {
            val buf = Arrays.copyOfRange(fileBuf, sendDataIndex, sendDataIndex + bufLen)
            val idx = DataOperate.intToBytes(packIndex)
            val sendBuf = DataOperate.bytesConcat(idx, buf)
            sendDataIndex = fileBuf!!.size
            packIndex++
            BleHelper.get().writeChar(true, sendBuf)
        } else {
            //处理最后一个不足一包的数据
            Log.d(TAG, "last pack buf :$bufLen avi:$availableLen index:$sendDataIndex file:${fileBuf!!.size}")
            val buf = Arrays.copyOfRange(fileBuf, sendDataIndex, sendDataIndex + availableLen)
            val idx = DataOperate.intToBytes(packIndex)
            val sendBuf = DataOperate.bytesConcat(idx, buf)
            Log.d(TAG, "last pack real len :${buf.size}")
            sendDataIndex = fileBuf!!.size
            packIndex++
            BleHelper.get().writeChar(true, sendBuf)
        }
        // Returns true for the final packets too; the false that ends the upload comes from the
        // next call.
        return true
    }

    var endMs: Long = 0
    var startMs: Long = 0

    /**
     * Resets lastProgress so a reopened dialog can report percentages from zero again;
     * sendData(true) resets the other counters.
     */
    override fun dismiss() {
        lastProgress = 0
        super.dismiss()
    }

    var lastLen: Int = 0

    /**
     * Highest percentage shown so far, written by the ack handler and reset on dismiss.
     */
    @Volatile
    var lastProgress: Int = 0


    /**
     * Clears flagCrcRsp and arms a 2-second check before writing the CRC packet, so a fast reply
     * right after the write is not overwritten.
     */
    fun sendCrc() {
        val gatt = BleHelper.get().ble.bleRequest.getBluetoothGatt(BleHelper.get().currentDevice!!.bleAddress)
        val otaCtrlChar = gatt.getService(OtaService.uuid_service).getCharacteristic(OtaService.uuid_characteristic_ctrl)
        if (null != otaCtrlChar && null != fileInfo) {
            Log.d(TAG, "send crc")

            synchronized(crcTimer) {
                flagCrcRsp = false
            }

            crcTimer.schedule(object : TimerTask() {
                override fun run() {
                    synchronized(crcTimer) {
                        // No CRC reply within 2 seconds counts as failure: a toast is shown and
                        // the dialog closes.
                        if (false == flagCrcRsp) {
                            Log.d(TAG, "crcTimerTask: crc_timeout")
                            context.runOnUiThread {
                                context.toast(context.getString(R.string.upgrade_error))
                            }
                            dismiss()
                        } else {
                            Log.d(TAG, "crcTimerTask: 已获取Crc")
                            // When a reply arrived, the device is disconnected and the dialog
                            // closed if fileBuf holds the same bytes as fileBufA.
                            if (fileBuf!!.contentEquals(fileBufA!!)) {
                                Log.d(TAG, "crcTimerTask: App升级成功")
                                BleHelper.get().ble.disconnect(BleHelper.get().currentDevice)
                                dismiss()
                            }
                        }
                        // The task cancels itself after one run; crcTimer is a daemon timer, so
                        // its thread does not keep the process alive.
                        this.cancel()
                    }
                }
            }, 2000) // crc 超时时间 2 秒

            // The CRC packet is written after the timer is armed, so the 2-second wait includes
            // the write.
            BleHelper.get().writeChar(false, fileInfo!!.createCrcPacket())
        }
    }

    /**
     * Sent only after the device reports CRC status 0.
     */
    private fun sendResetCmd() {
        Log.d(TAG, "send reset cmd")
        BleHelper.get().writeChar(false, fileInfo!!.createResetPacket())
    }

    /**
     * Reads the whole image into memory and parses its first 16 bytes as FileInfo; for type 1 it
     * enables notifications to begin the exchange, and for any other type it stops here.
     */
    private fun checkFile(file: File) {

        var ins: FileInputStream? = null
        try {
            ins = FileInputStream(file)
            // available() is taken as the size of the local file, and the single read must return
            // exactly that many bytes.
            val buf = ins.available()
            // Files shorter than the 16-byte header are rejected.
            if (buf < 16) {
                context.toast("not OTA file")
                try {
                    ins.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                return
            }

            val buffer = ByteArray(buf)
            if (ins.read(buffer) != buf) {
                context.toast("read file error")
                ins.close()
                return
            }
            try {
                ins.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

            val rawHead = buffer.copyOfRange(0, 16)
            try {
                // If FileInfo cannot parse the header, a toast is shown and fileBufA stays
                // unchanged.
                fileInfo = FileInfo(rawHead)
            } catch (e: Exception) {
                e.printStackTrace()
                context.toast("getVersion failed")
                return
            }

            Log.d(TAG, "file head is:0x" + DataOperate.bytesToHexString(rawHead))
            Log.d(TAG, "buf length:$buf ota codeSize:${fileInfo!!.codeSize}")
            Log.d(TAG, "file head is:0x" + fileInfo!!.type.toInt())
            if (fileInfo!!.type.toInt() == 1) {
                // The image is only staged in fileBufA here; fileBuf gets it after the device's
                // version is checked.
                fileBufA = buffer
                BleHelper.get().enableNotifyByUuid(otaNotifyCallback)
            }
        } catch (e: IOException) {
            e.printStackTrace()
            context.toast("IOException")
            if (ins != null) {
                try {
                    ins.close()
                } catch (e1: IOException) {
                    e1.printStackTrace()
                }

            }
        }
    }
}
