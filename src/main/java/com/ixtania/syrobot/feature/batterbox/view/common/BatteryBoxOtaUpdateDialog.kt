/*
 * Runs a battery box firmware update over BLE inside a full-screen dialog. showDialog finds or
 * downloads the .bin file, and checkFile parses its 16-byte header and enables notifications. The
 * notify callback then sets the MTU and exchanges version and size packets on the control
 * characteristic. It streams the file body as indexed packets on the data characteristic, sending
 * the next one on each flash-ack notification. After the last packet a CRC packet goes out, and a
 * 2-second timer task checks for the CRC reply before reporting success. The send offset, packet
 * counter and progress are shared between the BLE callbacks, sendData and that timer thread.
 */
package com.ixtania.syrobot.feature.batterbox.view.common

import android.bluetooth.BluetoothGattCharacteristic
import android.content.Context
import android.os.Handler
import android.util.Log
import android.view.WindowManager
import android.widget.Toast

import cn.com.heaton.blelibrary.ble.callback.BleMtuCallback
import cn.com.heaton.blelibrary.ble.callback.BleNotifyCallback
import cn.com.heaton.blelibrary.ble.callback.BleWriteCallback
import cn.com.heaton.blelibrary.ble.model.BleDevice

import com.ixtania.syrobot.R
import com.ixtania.syrobot.base.BaseApp
import com.ixtania.syrobot.bean.BleRssiDevice
import com.ixtania.syrobot.bean.UpdateBean
import com.ixtania.syrobot.data.FileConfig
import com.ixtania.syrobot.databinding.DialogBatteryBoxUpdateBinding
import com.ixtania.syrobot.feature.batterbox.model.claas.ClaasBleHelper
import com.ixtania.syrobot.feature.ota.kude.DataOperate.bytesConcat
import com.ixtania.syrobot.feature.ota.kude.DataOperate.bytesToHexString
import com.ixtania.syrobot.feature.ota.kude.DataOperate.intToBytes
import com.ixtania.syrobot.feature.ota.kude.FileInfo
import com.ixtania.syrobot.feature.ota.kude.OtaService
import com.ixtania.syrobot.feature.ota.kude.VersionInfo
import com.ixtania.syrobot.net.download.DownloadListener
import com.ixtania.syrobot.net.download.DownloadUtils
import com.ixtania.syrobot.widget.dialog.BaseFullDialog

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.util.Arrays
import java.util.Timer
import java.util.TimerTask

import org.jetbrains.anko.runOnUiThread

/**
 * updateCallback receives false when the user backs out and true when the timer task sees a CRC
 * reply.
 */
class BatteryBoxOtaUpdateDialog(context: Context, private val updateCallback: (state: Boolean) -> Unit):
    BaseFullDialog<DialogBatteryBoxUpdateBinding>(context) {
    /**
     * Set by showDialog before anything reads it; its appVersion and versionNum form the cached
     * file name.
     */
    lateinit var bean: UpdateBean
    /**
     * Becomes true once the size packet has gone out after a good version check. While it is set,
     * a notification from any characteristic other than ctrl resends the size packet. Every ctrl
     * notification clears it.
     */
    private var isOtaFirstByte = false
    /**
     * Set when a write fails, just before the dialog closes.
     */
    private var isOtaWrite = false
    private var downloadUtils = DownloadUtils()
    /**
     * Used both as the MTU requested in onNotifySuccess and as the packet length in sendData. With
     * 180, each data packet carries 178 file bytes after the packet index.
     */
    @Volatile
    var packetSize = 180
    var fileInfo: FileInfo? = null
    var deviceVersionInfo: VersionInfo? = null
    /**
     * Whole file, header included, kept only when the header type byte is 1.
     */
    var fileBufA: ByteArray? = null
    /**
     * Copied from fileBufA only after checkOta accepts the device version; sendData returns false
     * while it is null.
     */
    var fileBuf: ByteArray? = null
    /**
     * Packet counter prefixed to each data packet; sendData(true) resets it to 0.
     */
    @Volatile
    var packIndex = 0
    /**
     * Offset of the next file byte to send. It starts at 16 to skip the header, and reaching
     * fileBuf.size marks the end of the stream.
     */
    @Volatile
    var sendDataIndex = 0
    var startMs = 0L
    var endMs = 0L
    /**
     * Adds up packetSize - 2 per flash ack and drives the progress percentage.
     */
    @Volatile
    var sendingDataLen = 0
    /**
     * Highest percentage shown so far, so the bar only moves forward; dismiss resets it.
     */
    @Volatile
    var lastProgress = 0
    /**
     * Daemon timer for the CRC timeout; it also serves as the lock guarding flagCrcRsp between the
     * notify thread and the timer thread.
     */
    val crcTimer = Timer(true)
    @Volatile
    var flagCrcRsp: Boolean = false

    companion object {
        const val TAG: String = "OtaUpdateClaasDialog"
    }

    override fun getViewBinding(): DialogBatteryBoxUpdateBinding {
        return DialogBatteryBoxUpdateBinding.inflate(layoutInflater)
    }

    /**
     * The screen stays on and outside touches are ignored so the transfer is not cut short by
     * sleep or a stray tap.
     */
    override fun onViewCreated() {
        window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setCanceledOnTouchOutside(false)

        // Leaving by the back button reports failure and drops the BLE link, which stops any
        // transfer in progress.
        binding.ivJcbpBack.setOnClickListener {
            dismiss()
            updateCallback.invoke(false)
            ClaasBleHelper.get().ble.disconnect(ClaasBleHelper.get().currentDevice)
        }
    }

    /**
     * A file with the same name in the download folder is reused without downloading it again.
     * Either path ends in checkFile, which starts the BLE exchange.
     */
    fun showDialog(bean: UpdateBean, isJcbp: Boolean) {
        this.bean = bean
        show()

        val fileName = "robot_${bean.appVersion}${bean.versionNum}.bin"

        val file = File("${FileConfig.PATH_DOWNLOAD}${fileName}")
        if (file.exists()) {
            checkFile(file)
        } else {
            downloadUtils.downloadFile(bean.downloadUrl, FileConfig.PATH_DOWNLOAD, fileName, downListener)
        }
        binding.otaProgress.progress = 0
        if (isJcbp) {
            binding.ivBleBg.setImageResource(R.drawable.jcbp_ble_bg)
        } else {
            binding.ivBleBg.setImageResource(R.drawable.claas_ble_bg)
        }
    }

    /**
     * Posts to the UI thread because it is called from BLE notification threads; the bar is set to
     * index + 1.
     */
    fun updateProgress(index: Int) {
        context.runOnUiThread {
            binding.otaProgress.progress = index + 1
            binding.otaProgress.invalidate()
        }
    }

    private val downListener = object : DownloadListener {
        override fun onStart(fileName: String) {

        }

        override fun onProgress(fileName: String, progress: Int) {

        }

        // The finished file is looked up by name in the same folder that showDialog passed to the
        // download.
        override fun onFinish(fileName: String) {
            val file = File("${FileConfig.PATH_DOWNLOAD}${fileName}")
            checkFile(file)
        }

        // On a failed download the dialog closes, but updateCallback is not called.
        override fun onFailure(fileName: String, errorInfo: String) {
            context.runOnUiThread {
                Toast.makeText(context, context.getString(R.string.down_error), Toast.LENGTH_SHORT).show()
            }
            dismiss()
        }
    }

    /**
     * Reads the whole file into memory using available() as its size. The copy is kept only if the
     * 16-byte header parses and its type byte is 1. A short read, a parse error or another type
     * shows a toast and stops there, so notifications are never enabled.
     */
    private fun checkFile(file: File) {
        // 看下该文件是不是OTA文件
        var fis: FileInputStream? = null
        try {
            fis = FileInputStream(file)
            val bufSize = fis.available()
            // 至少16个字节
            if (bufSize < 16) {
                Toast.makeText(context, "not OTA file", Toast.LENGTH_SHORT).show()
                fis.close()
                return
            }
            val buf = ByteArray(bufSize)
            val rst = fis.read(buf)
            if (rst != bufSize) {
                Toast.makeText(context, "read file error", Toast.LENGTH_SHORT).show()
                fis.close()
                return
            }
            try {
                fis.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

            // 前16个字节 是OTA的固件头
            val head = buf.copyOfRange(0, 16)
            try {
                fileInfo = FileInfo(head)
            } catch (e: Exception) {
                e.printStackTrace()
                Toast.makeText(context, "getVersion failed", Toast.LENGTH_SHORT).show()
                return
            }

            Log.d(TAG, "file head is:0x" + bytesToHexString(head))
            Log.d(TAG, "buf length:" + bufSize + " ota codeSize:" + fileInfo!!.codeSize)
            Log.d(TAG, "file head is:0x" + fileInfo!!.type)
            // Only type 1 images start the update; enabling notifications leads to onNotifySuccess
            // and the MTU request.
            if (fileInfo!!.type == 1.toByte()) {
                fileBufA = buf
                Log.d(TAG, "checkFile: enableNotifyByUuid")
                ClaasBleHelper.get().enableNotifyByUuid(otaNotifyCallback)
            }
        } catch (e: IOException) {
            e.printStackTrace()
            Toast.makeText(context, "IOException", Toast.LENGTH_SHORT).show()
            if (fis != null) {
                try {
                    fis.close()
                } catch (e1: IOException) {
                    e1.printStackTrace()
                }

            }
        }

    }

    private val writeCallback: BleWriteCallback<BleRssiDevice> = object : BleWriteCallback<BleRssiDevice>() {
        // Each write is matched against the live ctrl and data characteristics of the current
        // device's GATT. Only control writes whose first byte is not 0x01, 0x02 or 0x03 have an
        // effect: they restart the data stream from the first packet after 200 ms.
        override fun onWriteSuccess(device: BleRssiDevice?, characteristic: BluetoothGattCharacteristic?) {
            val value = characteristic!!.value
            val ctrlChar = ClaasBleHelper.get().ble.getBleRequest().getBluetoothGatt(ClaasBleHelper.get().currentDevice!!.bleAddress).getService(OtaService.uuid_service).getCharacteristic(OtaService.uuid_characteristic_ctrl)
            val dataChar = ClaasBleHelper.get().ble.getBleRequest().getBluetoothGatt(ClaasBleHelper.get().currentDevice!!.bleAddress).getService(OtaService.uuid_service).getCharacteristic(OtaService.uuid_characteristic_data)
            if (characteristic == ctrlChar) {
                Log.d(TAG, "on write ctrl")
                if (0x01 == value[0].toInt()) {
                    Log.d(TAG, "version sent")
                } else if (0x02 == value[0].toInt()) {
                    Log.d(TAG, "send size succeed")
                } else if (0x03 == value[0].toInt()) {
                    Log.d(TAG, "crc sent")
                } else {
                    // 未知的控制写入结果, 延时后重发第一包
                    BaseApp.getInstance().runOnUiThread {
                        // A Handler() made on the main thread through runOnUiThread needs the main
                        // looper; sendData(true) resets the offset and counter, so the whole body
                        // is sent again.
                        Handler().postDelayed(Runnable {
                            sendData(true)
                        }, 200)
                    }
                    Log.e(TAG, "else on write ctrl:" + value[0])
                }
            } else if (characteristic == dataChar) {
                Log.v(TAG, "sent data: len:" + value.size)

            }
        }

        // Any failed write ends the dialog without calling updateCallback.
        override fun onWriteFailed(device: BleRssiDevice?, failedCode: Int) {
            super.onWriteFailed(device, failedCode)
            Log.e(TAG, "onWriteFailed: $failedCode")
            isOtaWrite = true
            dismiss()
        }
    }

    private val otaNotifyCallback: BleNotifyCallback<BleRssiDevice> = object : BleNotifyCallback<BleRssiDevice>() {
        override fun onNotifySuccess(device: BleRssiDevice) {
            super.onNotifySuccess(device)
            Log.d(TAG, "onNotifySuccess: ")
            // The version packet is written only after the MTU change is reported, so later
            // packets of packetSize bytes fit.
            ClaasBleHelper.get().setOtaMtu(packetSize, object : BleMtuCallback<BleRssiDevice>() {
                override fun onMtuChanged(device: BleDevice?, mtu: Int, status: Int) {
                    super.onMtuChanged(device, mtu, status)
                    ClaasBleHelper.get().writeChar(false, fileInfo!!.createVersionPacket())
                }
            })
        }

        override fun onNotifyFailed(device: BleRssiDevice, failedCode: Int) {
            super.onNotifyFailed(device, failedCode)
            Log.e(TAG, "onNotifyFailed: $failedCode")
        }

        // Only ctrl notifications drive the protocol. Byte 0 must be 0x80, or the version packet
        // is sent again. Byte 1 picks the step: 0x01 version reply, 0x02 start reply, 0x03 CRC
        // result, 0x04 flash ack, 0x55 reset reply.
        override fun onChanged(device: BleRssiDevice?, characteristic: BluetoothGattCharacteristic) {
            val ctrlChar = ClaasBleHelper.get().ble.getBleRequest().getBluetoothGatt(ClaasBleHelper.get().currentDevice!!.bleAddress).getService(OtaService.uuid_service).getCharacteristic(OtaService.uuid_characteristic_ctrl)
            val value = characteristic.value
            if (characteristic != ctrlChar) {
                // 不是 ctrl char
                Log.e(TAG, "onChanged: characteristic(" + bytesToHexString(characteristic.value)
                    + ") != ctrlChar(" + bytesToHexString(ctrlChar.value) + ")，isOtaFirstByte:" + isOtaFirstByte)
                if (isOtaFirstByte) {
                    ClaasBleHelper.get().startOta(fileInfo!!.createSizePacket(), writeCallback)
                }
            } else {
                isOtaFirstByte = false
                Log.e(TAG, "onCharacteristicChanged - raw:0x" + bytesToHexString(value))
                if (value.size < 2) {
                    Log.e(TAG, "onCharacteristicChanged length wrong!")
                    return
                }
                // 0x80.toByte().toInt() is -128, the same signed value value[0].toInt() gives for
                // the byte 0x80.
                if (0x80.toByte().toInt() != value[0].toInt()) {
                    ClaasBleHelper.get().writeChar(false, fileInfo!!.createVersionPacket())
                    Log.e(TAG, "onCharacteristicChanged rsp error!")
                    return
                }
                // RSP_OK
                if (0x01.toByte().toInt() == value[1].toInt()) {
                    Log.d(TAG, "got version")
                    if (value.size < 8) {
                        Log.e(TAG, "got version len error")
                        return
                    }
                    try {
                        // Bytes 2 to 7 hold the device version, hence the minimum length of 8.
                        deviceVersionInfo = VersionInfo(value.copyOfRange(2, 8))
                        Log.i(TAG, "versionInfo toBytes is:0x" + bytesToHexString(deviceVersionInfo!!.toBytes()))
                    } catch (e: Exception) {
                        e.printStackTrace()
                        return
                    }

                    // If checkOta rejects the pair, fileBuf stays null and nothing more is sent.
                    val check = ClaasBleHelper.get().checkOta(fileInfo, deviceVersionInfo)
                    if (check) {
                        fileBuf = fileBufA
                        ClaasBleHelper.get().startOta(fileInfo!!.createSizePacket(), writeCallback)
                        isOtaFirstByte = true
                    }

                    // RSP_OK
                } else if (0x02.toByte().toInt() == value[1].toInt()) {
                    if (value[2].toInt() == 0) {
                        Log.d(TAG, "start dfu success")
                        // start dfu
                        startMs = System.currentTimeMillis()
                        // sendData(true) returns false only when fileBuf or the GATT objects are
                        // missing.
                        val rst = sendData(true)
                        Log.e(TAG, "首次发送结果: >>>>>" + rst)
                        if (!rst) {
                            Log.e(TAG, "首次发送结果 第一包发送失败，正在重发>>>> ")
                            BaseApp.getInstance().runOnUiThread {
                                Handler().postDelayed(Runnable {
                                    sendData(true)
                                }, 200)
                            }
                            // 如果第一包也未能成功发送 则重发第一包
                            return
                        }
                    } else {
                        Log.d(TAG, "start dfu failed")
                    }
                    // CRC

                } else if (0x03.toByte().toInt() == value[1].toInt()) {
                    // The flag is written under the timer lock so the pending timer task sees it;
                    // the reset command follows only a zero status.
                    synchronized(crcTimer) { flagCrcRsp = value[2].toInt() == 0 }
                    if (value[2].toInt() == 0) {
                        Log.d(TAG, "crc succeed")
                        sendResetCmd()

                    } else {
                        Log.d(TAG, "crc error")
                    }

                    // flash ack
                } else if (0x04.toByte().toInt() == value[1].toInt()) {
                    Log.e(TAG, "rsp_ack: $lastProgress")
                    // Progress counts full packet payloads. With codeSize 400 and packetSize 180,
                    // the first ack gives 178 * 100 / 400 = 44 and the second 89.
                    sendingDataLen += packetSize - 2
                    var prg = sendingDataLen * 100 / fileInfo!!.codeSize
                    if (prg > lastProgress) {
                        lastProgress = prg
                        updateProgress(prg)
                    }

                    // Each ack sends one more packet, so the device paces the stream. A false
                    // result means the offset already reached the end, and the CRC step follows.
                    val sendResult = sendData(false)
                    if (!sendResult) {
                        endMs = System.currentTimeMillis()

                        val timeCost = ((endMs - startMs) / 1000).toFloat()
                        Log.w(TAG, "onCharacteristicChanged: 全部数据发送完成，耗时： $timeCost s")
                        sendCrc()
                    }
                    // Reset
                } else if (0x55.toByte().toInt() == value[1].toInt()) {
                    Log.w(TAG, "onCharacteristicChanged: Got Reset Response")
                }
            }
        }
    }

    /**
     * Synchronized so the ack path and the delayed 200 ms resends never move sendDataIndex and
     * packIndex at the same time.
     */
    @Synchronized
    fun sendData(isFirstDataPacket: Boolean): Boolean {
        val dataChar = ClaasBleHelper.get().ble.getBleRequest().getBluetoothGatt(ClaasBleHelper.get().currentDevice!!.bleAddress).getService(OtaService.uuid_service)
            .getCharacteristic(OtaService.uuid_characteristic_data)
        val bluetoothGatt = ClaasBleHelper.get().ble.getBleRequest().getBluetoothGatt(ClaasBleHelper.get().currentDevice!!.bleAddress)
        if (null == fileBuf || null == dataChar || null == bluetoothGatt) {
            Log.w(TAG, "sendData: null == fileBuf || null == dataChar || null == bluetoothGatt")
            return false
        }

        // Only the first packet may start from any offset. Later calls return false outside
        // 16..size-1, which is how the caller learns that all data is sent.
        if (isFirstDataPacket) {
            sendDataIndex = 16
            sendingDataLen = 0
            packIndex = 0
        } else if (sendDataIndex < 16 || sendDataIndex >= fileBuf!!.size) {
            Log.w(TAG, "sendData: sendDataIndex < 16 || sendDataIndex >= fileBuf!!.size")
            return false
        }

        // Example: a 416-byte file (16 header + 400 body) with 178 bytes per packet is sent as 178
        // bytes (offset 16), 178 bytes (offset 194), then 44 bytes (offset 372). The next call
        // returns false.
        val canWrite = packetSize - 2
        val avi = fileBuf!!.size - sendDataIndex
        // A full packet with more data after it is written straight to the GATT after a 50 ms
        // pause.
        if (avi > canWrite) {
            val buf = fileBuf!!.copyOfRange(sendDataIndex, sendDataIndex + canWrite)
            val index = intToBytes(packIndex)
            val dataBuf = bytesConcat(index, buf)
            sendDataIndex += canWrite
            packIndex++
            dataChar!!.value = dataBuf
            try {
                Thread.sleep(50)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }

            // 私有接口 写入数据包
            bluetoothGatt.writeCharacteristic(dataChar)
        } else if (avi == canWrite) {
            val buf = fileBuf!!.copyOfRange(sendDataIndex, sendDataIndex + canWrite)
            val index = intToBytes(packIndex)
            val dataBuf = bytesConcat(index, buf)
            sendDataIndex = fileBuf!!.size
            packIndex++
            ClaasBleHelper.get().writeChar(true, dataBuf)
        } else {
            Log.d(TAG, "last pack buf :" + canWrite + " avi:" + avi + " index:" + sendDataIndex + " file:" + fileBuf!!.size)
            //最后一包
            val buf = fileBuf!!.copyOfRange(sendDataIndex, sendDataIndex + avi)
            val index = intToBytes(packIndex)
            val dataBuf = bytesConcat(index, buf)
            Log.d(TAG, "last pack real len :" + buf.size)
            sendDataIndex = fileBuf!!.size
            packIndex++
            ClaasBleHelper.get().writeChar(true, dataBuf)
        }
        return true
    }

    /**
     * Clears the CRC flag, arms a 2000 ms task, then writes the CRC packet. The task checks
     * whether a zero-status CRC reply arrived in that time.
     */
    fun sendCrc() {
        val ctrlChar = ClaasBleHelper.get().ble.getBleRequest().getBluetoothGatt(ClaasBleHelper.get().currentDevice!!.bleAddress).getService(OtaService.uuid_service).getCharacteristic(OtaService.uuid_characteristic_ctrl)
        if (null == ctrlChar || null == fileInfo) {
            return
        }
        Log.d(TAG, "send crc")
        synchronized(crcTimer) { flagCrcRsp = false }
        crcTimer.schedule(object : TimerTask() {
            override fun run() {
                synchronized(crcTimer) {
                    // With no reply in 2 s, the task only logs; no callback is made and the dialog
                    // stays open.
                    if (!flagCrcRsp) {
                        // 超时未回读取CRC

                        Log.d(TAG, "crcTimerTask: crc_timeout")
                    } else {
                        Log.d(TAG, "crcTimerTask: 已获取Crc")
                        // 是否升级成功
                        if (Arrays.equals(fileBuf!!, fileBufA!!)) {
                            // 全部相同 Ota成功
                            Log.d(TAG, "crcTimerTask: App升级成功")
                            updateCallback.invoke(true)
                            ClaasBleHelper.get().ble.disconnect(ClaasBleHelper.get().currentDevice)
                            dismiss()
                        }
                    }
                    // 任务结束
                    cancel()
                }
            }
        }, 2000)

        // Sent after scheduling so a fast reply cannot land before the flag is cleared.
        ClaasBleHelper.get().writeChar(false, fileInfo!!.createCrcPacket())
    }

    /**
     * Sent only after a CRC reply with status 0; its reply (0x55) is just logged.
     */
    private fun sendResetCmd() {
        Log.d(TAG, "send reset cmd")
        ClaasBleHelper.get().writeChar(false, fileInfo!!.createResetPacket())
    }

    /**
     * Only the progress high-water mark is reset here, so a later showDialog starts its bar from
     * zero.
     */
    override fun dismiss() {
        lastProgress = 0
        super.dismiss()
    }
}
