/*
 * Runs an over-the-air firmware update of the connected BLE robot from inside a dialog. showDialog
 * finds or downloads the image, checkFile reads it, parses its 16-byte header into fileInfo and,
 * for type 1 images, enables ctrl notifications; onNotifySuccess then sets the MTU and sends the
 * version packet. From there the ctrl notifications drive the steps in order: the version reply
 * leads to checkOta and the size packet, the size ack to the first data packet, each 0x04 ack to
 * the next packet, the end of data to sendCrc, and a good CRC reply to the reset command. Volatile
 * fields such as sendDataIndex, packIndex, sendingDataLen, lastProgress and flagCrcRsp carry
 * progress between BLE callback, timer and UI threads.
 */
package com.ixtania.syrobot.widget.dialog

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
import com.ixtania.syrobot.ble.BleHelper
import com.ixtania.syrobot.data.FileConfig
import com.ixtania.syrobot.databinding.ViewOtaUpdateBinding
import com.ixtania.syrobot.feature.ota.kude.DataOperate
import com.ixtania.syrobot.feature.ota.kude.DataOperate.bytesToHexString
import com.ixtania.syrobot.feature.ota.kude.FileInfo
import com.ixtania.syrobot.feature.ota.kude.OtaService
import com.ixtania.syrobot.feature.ota.kude.VersionInfo
import com.ixtania.syrobot.net.download.DownloadListener
import com.ixtania.syrobot.net.download.DownloadUtils

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.util.Timer
import java.util.TimerTask

import org.jetbrains.anko.runOnUiThread

class OtaUpdateJvDialog(context: Context) : BaseDialog<ViewOtaUpdateBinding>(context) {

    /**
     * Parsed from bytes 2 to 7 of a 0x80 0x01 ctrl notification and handed to BleHelper.checkOta
     * together with fileInfo.
     */
    var deviceVersionInfo: VersionInfo? = null
    private var isSuccess: Boolean = false

    /**
     * sendData puts packetSize - 2 image bytes in each packet, 178 with the default;
     * onNotifySuccess also requests this same value as the MTU.
     */
    @Volatile
    var packetSize: Int = 180

    /**
     * Daemon timer that runs the one-shot CRC timeout task; sendCrc and the 0x03 handler also use
     * it as the lock around flagCrcRsp.
     */
    val crcTimer: Timer = Timer(true)
    /**
     * Set true by the 0x03 ctrl reply; the CRC timer task reads it 2 seconds after sendCrc to tell
     * a reply from a timeout.
     */
    @Volatile var flagCrcRsp: Boolean = false

    /**
     * Grows by packetSize - 2 on every 0x04 ack, including the ack for a short last packet, and is
     * the numerator of the progress percent.
     */
    @Volatile
    var sendingDataLen: Int = 0
    var startMs: Long = 0
    var endMs: Long = 0
    /**
     * Highest percent already shown, so the bar moves only when the percent rises; dismiss resets
     * it to 0.
     */
    @Volatile var lastProgress = 0

    /**
     * Header parsed from the first 16 bytes of the image; it supplies codeSize and builds the
     * version, size, CRC and reset packets, so those steps need checkFile to have succeeded first.
     */
    var fileInfo: FileInfo? = null
    /**
     * Whole image as read from disk, header included, kept only when the header type is 1.
     */
    var fileBufA: ByteArray? = null
    /**
     * Points at the same array as fileBufA only after checkOta passes; until then sendData returns
     * false.
     */
    var fileBuf: ByteArray? = null
    var lastLen: Int = 0
    private var isOtaWrite = false
    /**
     * Set after the size packet is sent and cleared by any ctrl notification; while set, a
     * notification on another characteristic resends the size packet.
     */
    private var isOtaFirstByte = false

    /**
     * Offset in fileBuf of the next byte to send; it starts at 16 so the header is never sent as
     * data.
     */
    @Volatile
    var sendDataIndex: Int = 0
    lateinit var bean : UpdateBean
    /**
     * Sequence number put in front of each data packet, 0 for the first packet of a run.
     */
    @Volatile
    var packIndex: Int = 0

    companion object {
        const val TAG = "OtaUpdateJvDialog"
    }

    private var downloadUtils = DownloadUtils()


    override fun getViewBinding(): ViewOtaUpdateBinding {
        return ViewOtaUpdateBinding.inflate(layoutInflater, null, false)
    }

    /**
     * Keeps the screen on for the whole update and stops outside taps from closing the dialog
     * mid-transfer.
     */
    override fun onViewCreated() {
        window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setCanceledOnTouchOutside(false)
    }

    /**
     * Sends raw bytes through BleHelper.startOta, and their write result arrives at writeCallback.
     */
    fun writeOta(data: ByteArray): Boolean {
        return BleHelper.get().startOta(data, writeCallback);
    }

    /**
     * Write results: successful writes are matched against the ctrl and data characteristics and
     * logged. A ctrl write whose first byte is not 1, 2 or 3 restarts the data stream from packet
     * 0. A failed write ends the update.
     */
    private var writeCallback = object : BleWriteCallback<BleRssiDevice>() {
        override fun onWriteSuccess(
            device: BleRssiDevice?,
            characteristic: BluetoothGattCharacteristic?
        ) {
            val value = characteristic!!.value

            // Both characteristics are looked up again from the current device's GATT on each
            // callback and compared by reference to tell which one was written.
            val ctrlChar = BleHelper.get()
                .ble.bleRequest.getBluetoothGatt(BleHelper.get().currentDevice!!.bleAddress)
                .getService(OtaService.uuid_service)
                .getCharacteristic(OtaService.uuid_characteristic_ctrl)
            val dataChar = BleHelper.get()
                .ble.bleRequest.getBluetoothGatt(BleHelper.get().currentDevice!!.bleAddress)
                .getService(OtaService.uuid_service)
                .getCharacteristic(OtaService.uuid_characteristic_data)


            if (characteristic == ctrlChar) {
                Log.d(TAG, "on write ctrl")
                when (value[0].toInt()) {
                    0x01 -> Log.d(TAG, "version sent")
                    2 -> {
                        Log.d(TAG, "send size succeed")
                    }
                    3 -> Log.d(TAG, "crc sent")
                    else -> {
                        // Unexpected ctrl write: restart sending from the first data packet
                        BaseApp.instance.runOnUiThread {

                            // The Handler is created inside the UI-thread block so it posts to the
                            // main looper; the restart waits 200 ms.
                            Handler().postDelayed(
                                { sendData(true) },
                                200
                            )
                        }

                        Log.e(
                            TAG, "else on write ctrl:${value[0]}"
                        )
                    }
                }
            } else if (characteristic == dataChar) {
                Log.v(TAG, "sent data: len:${value.size} 0x:${bytesToHexString(value)}")
            }
        }

        // Any write failure closes the dialog; the error toast shows only while isSuccess is
        // false.
        override fun onWriteFailed(device: BleRssiDevice?, failedCode: Int) {
            super.onWriteFailed(device, failedCode)
            if(!isSuccess) {
                context.runOnUiThread {
                    val upgradeError = context.getString(R.string.upgrade_error)
                    val toast = Toast.makeText(context, upgradeError, Toast.LENGTH_SHORT)
                    toast.show()
                }
            }
            isOtaWrite = true;
            dismiss()
        }
    }

    /**
     * The file name comes from appVersion followed by versionNum, so appVersion "2.1" and
     * versionNum "5" give "robot_2.15.bin". A file already on disk is checked at once; otherwise
     * it is downloaded and downListener.onFinish runs checkFile.
     */
    fun showDialog(bean : UpdateBean){
        this.bean = bean
        show()
        val downName = "robot_${bean.appVersion}${bean.versionNum}.bin"
        val file = File(FileConfig.PATH_DOWNLOAD+downName)
        if(file.exists()) {
            Log.d("devtag", "showDialog: file.exists()")
            checkFile(file)
        }else{
            downloadUtils.downloadFile(bean.downloadUrl,FileConfig.PATH_DOWNLOAD,downName,downListener)
        }
        binding.otaProgress.setProgress(0)
    }

     /**
      * Runs on the UI thread and sets the bar to one above the given value, so a 44 percent step
      * shows as 45.
      */
     fun updateProgress(index : Int){
        context.runOnUiThread {
            binding.otaProgress.setProgress(index+1)
            binding.otaProgress.invalidate()
        }
    }

    /**
     * The buffer is sized from available() and must be filled by one read, else the file is
     * rejected; files under 16 bytes cannot hold a header. Only a header of type 1 continues, by
     * keeping the buffer and enabling notifications; any other type stops here after logging.
     */
    private fun checkFile(file:File){
        var inputStream: FileInputStream? = null
        try {
            inputStream = FileInputStream(file)
            var len = inputStream.available()

            if (len < 16) {
                Toast.makeText(context, "not OTA file", Toast.LENGTH_SHORT).show()
                inputStream.close()
                return
            }
            val buf = ByteArray(len)

            // A short read counts as a failure instead of being retried in a loop.
            if (inputStream.read(buf) != len) {
                Toast.makeText(context, "read file error", Toast.LENGTH_SHORT).show()
                inputStream.close()
                return
            }

            try{
                inputStream.close()
            } catch (e: IOException){
                e.printStackTrace()
            }

            val head = buf.copyOfRange(0, 16)

            try {
                // A header FileInfo cannot parse stops the update with a toast, before any
                // Bluetooth traffic.
                fileInfo = FileInfo(head)
            } catch (e: Exception) {
                e.printStackTrace()
                Toast.makeText(context, "getVersion failed", Toast.LENGTH_SHORT).show()
                return
            }

            Log.d( TAG, "file head is:0x${bytesToHexString(head)}")
            Log.d( TAG, "buf length:$len ota codeSize:${fileInfo!!.codeSize}")
            Log.d( TAG, "file head is:0x${fileInfo!!.type.toInt()}")

            if (fileInfo!!.type.toInt() == 1) {
                fileBufA = buf
                // Enabling notifications starts the exchange: otaNotifyCallback.onNotifySuccess
                // follows and sends the version packet.
                BleHelper.get().enableNotifyByUuid(otaNotifyCallback)

            }

        } catch (e: IOException) {
            e.printStackTrace()
            Toast.makeText(context, "IOException", Toast.LENGTH_SHORT).show()

            inputStream?.let {
                try {
                    it.close()
                } catch (e2: IOException) {
                    e2.printStackTrace()
                }
            }
        }
    }

    /**
     * Sends the packet at sendDataIndex and advances it; it returns false only when the GATT, data
     * characteristic or fileBuf is missing or nothing is left, which the 0x04 handler reads as the
     * end of the data. With a 16 + 400 byte file and bufLen 178, calls send bytes 16 to 193, then
     * 194 to 371, then a 44-byte last packet ending at 416, and the next call returns false. It is
     * synchronized so the ack path and the delayed restart cannot interleave.
     */
    @Synchronized
    fun sendData(isFirstDataPacket: Boolean): Boolean {

        val dataChar = BleHelper.get()
            .ble.bleRequest.getBluetoothGatt(BleHelper.get().currentDevice!!.bleAddress)
            ?.getService(OtaService.uuid_service)
            ?.getCharacteristic(OtaService.uuid_characteristic_data)
        val bluetoothGatt = BleHelper.get()
            .ble.bleRequest.getBluetoothGatt(BleHelper.get().currentDevice!!.bleAddress)

        if (null == dataChar || null == fileBuf || null == bluetoothGatt) {
            Log.w(TAG, "sendData: null == fileBuf || null == dataChar || null == bluetoothGatt")
            return false
        }

        if (!isFirstDataPacket) {
            // A later packet needs the offset to be inside the data region; an offset at the end
            // of the buffer means the transfer is done.
            if (sendDataIndex < 16 || sendDataIndex >= fileBuf!!.size) {
                Log.w(TAG, "sendData: sendDataIndex < 16 || sendDataIndex >= fileBuf!!.size")
                return false
            }
        } else {
            // A first-packet call resets offset, byte count and sequence number, so calling it
            // again restarts the whole stream.
            sendDataIndex = 16
            sendingDataLen = 0
            packIndex = 0
        }
        val bufLen = (packetSize) - 2
        val availableLen = fileBuf!!.size - sendDataIndex
        if (availableLen > bufLen) {
            val tmpPack = fileBuf!!.copyOfRange(
                sendDataIndex,
                sendDataIndex + bufLen
            )
            val indexInBytes = DataOperate.intToBytes(packIndex)
            val packet = DataOperate.bytesConcat(indexInBytes, tmpPack)
            sendDataIndex += bufLen
            packIndex++

            dataChar.setValue(packet)
            // The 50 ms pause sits between setValue and the GATT write and runs on the caller's
            // thread while holding this method's lock.
            try {
                Thread.sleep(50)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }

            val value = dataChar.value
                Log.d(
                    TAG, "sendData: availableLen > bufLen："
                            + value.asList()
                )
                bluetoothGatt.writeCharacteristic(dataChar)

            return true
        } else if (availableLen == bufLen) {
            val tmpPack = fileBuf!!.copyOfRange(
                sendDataIndex,
                sendDataIndex + bufLen
            )
            val indexInBytes = DataOperate.intToBytes(packIndex)
            val packet = DataOperate.bytesConcat(indexInBytes, tmpPack)
            // An exact fit consumes the rest of the buffer, so the next call returns false.
            sendDataIndex = fileBuf!!.size
            packIndex++

            BleHelper.get().writeChar(true, packet)
            return true
        } else {
            Log.d(
                TAG, "last pack buf :" + bufLen + " avi:" + availableLen + " index:" + sendDataIndex
                        + " file:" + fileBuf!!.size
            )

            // Final packet is shorter than bufLen and carries only the remaining bytes.
            val tmpPack = fileBuf!!.copyOfRange(
                sendDataIndex,
                sendDataIndex + availableLen
            )
            val indexInBytes = DataOperate.intToBytes(packIndex)
            val packet = DataOperate.bytesConcat(indexInBytes, tmpPack)
            Log.d(TAG, "last pack real len :" + tmpPack.size)
            sendDataIndex = fileBuf!!.size
            packIndex++

            BleHelper.get().writeChar(true, packet)
            return true
        }
    }

    /**
     * Clears flagCrcRsp, arms a one-shot 2000 ms check, then writes the CRC packet on the ctrl
     * characteristic. If no 0x03 reply came in time the dialog shows an error and closes; if one
     * came and fileBuf matches fileBufA, the device is disconnected and the dialog closes.
     */
    fun sendCrc() {
        val crcChar = BleHelper.get()
            .ble.bleRequest.getBluetoothGatt(BleHelper.get().currentDevice!!.bleAddress)
            .getService(OtaService.uuid_service)
            .getCharacteristic(OtaService.uuid_characteristic_ctrl)

        // Without the ctrl characteristic or a parsed header, no CRC is sent and no timeout is
        // armed.
        if (null == crcChar || null == fileInfo)
            return
        Log.d(TAG, "send crc")

        // The flag is cleared under the same lock the timer task and the 0x03 handler use, so a
        // reply cannot be lost between the reset and the check.
        synchronized(crcTimer) {
            flagCrcRsp = false
        }
        crcTimer.schedule(object : TimerTask() {

            override fun run() {
                val task = this
                synchronized(crcTimer) {
                    if (!flagCrcRsp) {
                        Log.d(TAG, "crcTimerTask: crc_timeout")
                        context.runOnUiThread {
                            val upgradeError = context.getString(R.string.upgrade_error)
                            Toast.makeText(context, upgradeError, Toast.LENGTH_SHORT).show()
                        }
                        dismiss()
                    } else{
                        Log.d(TAG, "crcTimerTask: 已获取Crc")
                        if (fileBuf!!.contentEquals(fileBufA!!)) {
                            Log.d(TAG, "crcTimerTask: App升级成功")
                            BleHelper.get().ble.disconnect(BleHelper.get().currentDevice)
                            dismiss()
                        }
                    }
                    // The task cancels itself after its single check while still holding the lock.
                    task.cancel()
                }
            }
        }, 2000)
        BleHelper.get().writeChar(false, fileInfo!!.createCrcPacket())
    }

    /**
     * Sent only after a CRC reply with status 0.
     */
    private fun sendResetCmd() {
        Log.d(TAG, "send reset cmd")
        BleHelper.get().writeChar(false, fileInfo!!.createResetPacket())
    }

    /**
     * Download start and progress are ignored; a finished file is rebuilt from PATH_DOWNLOAD and
     * the name and then checked, and a failure shows an error and closes the dialog.
     */
    private val downListener = object : DownloadListener{
        override fun onStart(fileName: String) {

        }

        override fun onProgress(fileName: String, progress: Int) {

        }

        override fun onFinish(fileName: String) {
            val file = File(FileConfig.PATH_DOWNLOAD+fileName)
            checkFile(file)
        }

        override fun onFailure(fileName: String, errorInfo: String) {
            context.runOnUiThread {
                val downError = context.getString(R.string.down_error)
                val toast = Toast.makeText(context, downError, Toast.LENGTH_SHORT)
                toast.show()
            }
            dismiss()
        }

    }

    /**
     * Clears lastProgress so the next update's bar starts from zero; the transfer counters are
     * reset by the next sendData(true).
     */
    override fun dismiss() {
        lastProgress = 0
        super.dismiss()
    }

    /**
     * equals and hashCode are written out because a data class would compare the ByteArray by
     * reference; here arrays with the same contents count as equal.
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



    /**
     * Ctrl notifications start with 0x80 followed by an opcode: 1 carries the device version, 2
     * the start status, 3 the CRC status, 4 a packet ack and 0x55 the reset reply. Any other first
     * byte resends the version packet and restarts the exchange.
     */
    private val otaNotifyCallback = object : BleNotifyCallback<BleRssiDevice>() {
            override fun onChanged(
                device: BleRssiDevice?,
                characteristic: BluetoothGattCharacteristic
            ) {
                val ctrlChar = BleHelper.get()
                    .ble.bleRequest.getBluetoothGatt(BleHelper.get().currentDevice!!.bleAddress)
                    .getService(OtaService.uuid_service)
                    .getCharacteristic(OtaService.uuid_characteristic_ctrl)
                val value: ByteArray = characteristic.value

                if (characteristic == ctrlChar) {
                    isOtaFirstByte = false

                    Log.e(
                        TAG,
                        "onCharacteristicChanged - raw:0x${bytesToHexString(value)}"
                    )

                    // At least the 0x80 marker and an opcode are needed before anything is read.
                    if (value.size < 2) {
                        Log.e(
                            TAG,
                            "onCharacteristicChanged length wrong!"
                        )
                        return
                    }

                    if (0x80.toByte() != value[0]) {
                        BleHelper.get().writeChar(false, fileInfo!!.createVersionPacket())
                        Log.e(
                            TAG,
                            "onCharacteristicChanged rsp error!"
                        )
                    } else {
                        when (value[1]) {
                            1.toByte() -> {
                                Log.d(TAG, "got version")
                                // The version needs 8 bytes: marker, opcode and six version bytes
                                // at 2 to 7.
                                if (value.size<8) {
                                    Log.e(TAG, "got version len error")
                                    return
                                }
                                try{
                                    deviceVersionInfo = VersionInfo(value.copyOfRange(2,8))
                                    Log.i(TAG, "versionInfo toBytes is:" + "0x${bytesToHexString(deviceVersionInfo!!.toBytes())}")
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    return
                                }

                                // Only when checkOta accepts the image is fileBuf set and the size
                                // packet sent; otherwise the exchange stops here.
                                if (BleHelper.get().checkOta(
                                        fileInfo, deviceVersionInfo
                                    )
                                ) {
                                    fileBuf = fileBufA
                                    BleHelper.get().startOta(
                                        fileInfo!!.createSizePacket(),
                                            writeCallback)
                                    isOtaFirstByte = true
                                }
                            }
                            2.toByte() -> {
                                // Byte 2 is the start status; any non-zero value stops the update
                                // without sending data.
                                if (value[2] != 0.toByte()) {
                                    Log.d(TAG, "start dfu failed")
                                    return
                                }
                                Log.d(TAG, "start dfu success")
                                startMs = System.currentTimeMillis()

                                // A false result, for example with the GATT or characteristic not
                                // ready, gets one retry of the first packet 200 ms later on the
                                // main looper.
                                val result = sendData(true)
                                Log.e(TAG, "首次发送结果: >>>>>${result}")
                                if (!result) {
                                    Log.e(TAG, "首次发送结果 第一包发送失败，正在重发>>>> ")
                                    BaseApp.instance.runOnUiThread{
                                        Handler().postDelayed(
                                            { sendData(true) },200)
                                    }
                                }
                            }
                            3.toByte() -> {
                                // Setting the flag under the timer lock tells the pending CRC task
                                // that the device answered.
                                synchronized(crcTimer) {
                                    flagCrcRsp = true
                                }
                                if (value[2] == 0.toByte()) {
                                    Log.d(TAG, "crc succeed")

                                    sendResetCmd()
                                } else {
                                    Log.d(TAG, "crc error")
                                }
                            }
                            4.toByte() -> {
                                Log.e(TAG, "rsp_ack: $lastProgress")
                                // Each ack counts as one full payload. With codeSize 400 and
                                // packetSize 180 the first ack gives 178 * 100 / 400 = 44 by
                                // integer division.
                                sendingDataLen += packetSize-2

                                val progress = sendingDataLen * 100 / fileInfo!!.codeSize
                                if (progress > lastProgress) {
                                    lastProgress = progress
                                    updateProgress(progress)
                                }
                                // Send a data packet.
                                if (!sendData(false)) {
                                    endMs = System.currentTimeMillis()
                                    // Elapsed time is divided as whole milliseconds before
                                    // toFloat, so the log shows whole seconds.
                                    Log.w(TAG, "onCharacteristicChanged: 全部数据发送完成，耗时： ${((endMs-startMs)/1000).toFloat()} s")

                                    sendCrc()
                                }
                            }
                            // The reset reply is only logged; the CRC timer task is what closes
                            // the dialog.
                            0x55.toByte() -> {
                                Log.w(TAG, "onCharacteristicChanged: Got Reset Response")
                            }
                        }
                    }
                } else {
                    Log.e(
                        TAG,
                        "onChanged: characteristic(${bytesToHexString(value)}) " +
                                "!= ctrlChar(${bytesToHexString(ctrlChar.value)})，" +
                                "isOtaFirstByte:${isOtaFirstByte}"
                    )
                    // While the size packet is still unanswered, a notification from another
                    // characteristic resends it.
                    if (isOtaFirstByte)
                        BleHelper.get().startOta(fileInfo!!.createSizePacket(), writeCallback)

                }
            }

            // Once notifications are on, the MTU is set to packetSize, and the MTU callback sends
            // the version packet whatever the status is, which leads to the 0x01 reply above.
            override fun onNotifySuccess(device: BleRssiDevice?) {
                super.onNotifySuccess(device)
                Log.d(TAG, "onNotifySuccess: ")
                BleHelper.get().setOtaMtu (packetSize, object : BleMtuCallback<BleRssiDevice>() {
                    override fun onMtuChanged(device: BleDevice?, mtu: Int, status: Int) {
                        super.onMtuChanged(device, mtu, status)
                        BleHelper.get().writeChar(false, fileInfo!!.createVersionPacket())

                    }

                })
            }
        }

}
