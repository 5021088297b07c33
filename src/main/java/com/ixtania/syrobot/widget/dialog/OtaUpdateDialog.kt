/*
 * Runs a Bluetooth firmware upgrade inside a dialog: it loads the firmware file from local
 * storage, or downloads it first, splits it into 16-byte pages and sends start, data and end
 * commands one at a time. A background thread started in onViewCreated polls a shared command list
 * every 50 ms and writes its head over BLE, holding writeLock until the device replies. The reply
 * listener removes the acknowledged command, advances the page index and queues the next command,
 * so the list normally holds one item. The loop stops once isOtaWrite is set, which happens on
 * success, a download failure, a BLE write failure or 15 failed write attempts in a row.
 */
package com.ixtania.syrobot.widget.dialog

import android.bluetooth.BluetoothGattCharacteristic
import android.content.Context
import android.view.WindowManager
import android.widget.Toast
import cn.com.heaton.blelibrary.ble.callback.BleWriteCallback
import com.orhanobut.logger.Logger
import com.ixtania.syrobot.R
import com.ixtania.syrobot.bean.BleRssiDevice
import com.ixtania.syrobot.bean.UpdateBean
import com.ixtania.syrobot.ble.BleHelper
import com.ixtania.syrobot.ble.CodeHelper
import com.ixtania.syrobot.data.FileConfig
import com.ixtania.syrobot.databinding.ViewOtaUpdateBinding
import com.ixtania.syrobot.ext.toFFInt
import com.ixtania.syrobot.ext.toHexString
import com.ixtania.syrobot.net.download.DownloadListener
import com.ixtania.syrobot.net.download.DownloadUtils
import java.io.File
import java.io.FileInputStream
import kotlin.concurrent.thread
import org.jetbrains.anko.runOnUiThread

class OtaUpdateDialog(context: Context) : BaseDialog<ViewOtaUpdateBinding>(context) {
    lateinit var bean: UpdateBean
    /**
     * Zero-based count of acknowledged data pages; the next data command carries page number index
     * + 1.
     */
    private var index = 0
    /**
     * Number of 16-byte pages, rounded up, so 33 bytes gives 3.
     */
    private var length = 0
    /**
     * Set by the sender thread before a write and cleared by reply handling or a failed write, so
     * only one command is in flight at a time.
     */
    @Volatile private var writeLock = false
    private var downloadUtils = DownloadUtils()
    private lateinit var mUpgradeDataBuf: ByteArray//文件字节
    private var listOtaCmd = ArrayList<ByteArray>()//发送指令列表
    /**
     * Consecutive failed writeOta calls; any accepted write resets it to 0.
     */
    private var writeFaile = 0
    /**
     * Size of the page sent by the index == length - 1 branch, passed to upgradeEnd; it stays 0 if
     * that branch never runs.
     */
    var lastLen = 0
    /**
     * Once true, the sender loop exits and no further command is written.
     */
    @Volatile private var isOtaWrite = false
    /**
     * Set when the end reply is accepted, so a later write failure shows no error toast.
     */
    private var isSuccess = false


    override fun getViewBinding(): ViewOtaUpdateBinding {
        return ViewOtaUpdateBinding.inflate(layoutInflater, null, false)
    }

    override fun onViewCreated() {
        window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setCanceledOnTouchOutside(false)
        // Sender loop, run off the UI thread for the dialog's whole upgrade.
        thread {
            while (!isOtaWrite) {
                Thread.sleep(50)
                // The head command stays in the list until its reply arrives, so an unacknowledged
                // command is written again as soon as writeLock is cleared.
                if (listOtaCmd.size > 0 && !writeLock) {
                    writeLock = true
                    // After an accepted write the lock stays held; only the reply listener
                    // releases it.
                    if (writeOta(listOtaCmd[0])) {
                        writeFaile = 0
                    } else {
                        // Releasing the lock lets the next pass retry the same head command.
                        writeLock = false
                        writeFaile++
                        if (writeFaile >= 15) {
                            context.runOnUiThread {
                            var  toast = Toast.makeText(
                                    context, context.getResources().getString(R.string.ota_error),
                                    Toast.LENGTH_SHORT
                                )
                                toast.show();
                            }
                            // Clearing the list and setting isOtaWrite ends the loop after 15
                            // failures in a row.
                            listOtaCmd.clear()
                            isOtaWrite = true
                            dismiss()
                        }
                    }
                }
            }
        }
    }

    /**
     * The file name is built from appVersion and versionNum; a cached file is used directly,
     * otherwise downloadFile is called and onFinish does the same setup.
     */
    fun showDialog(bean: UpdateBean) {
        this.bean = bean
        show()
        val path = "robot_${bean.appVersion}${bean.versionNum}.bin"
        if (File(FileConfig.PATH_DOWNLOAD + path).exists()) {
            var fis = FileInputStream(File(FileConfig.PATH_DOWNLOAD + path))
            mUpgradeDataBuf = ByteArray(fis.available())
            fis.read(mUpgradeDataBuf)
            fis.close()
            // Page count rounded up: 1000 bytes gives 62 full pages plus 1, so 63.
            length = if (mUpgradeDataBuf!!.size % 16 == 0) {
                (mUpgradeDataBuf!!.size / 16)
            } else {
                (mUpgradeDataBuf!!.size / 16) + 1
            }
            binding.otaProgress.max = length
            context.runOnUiThread {
                binding.otaProgress.progress = 80
            }
            // appVersion needs at least two dot-separated integer parts, or the index lookup or
            // toInt throws.
            val ota = bean.appVersion.split(".")
            addOtaCmd(
                CodeHelper.get()
                    .upgradeStart(ota[0].toInt(), ota[1].toInt(), length, mUpgradeDataBuf!!.size)
            )
        } else {
            downloadUtils.downloadFile(bean.downloadUrl, FileConfig.PATH_DOWNLOAD, path, downListener)
        }
        if(binding.otaProgress!=null){
            binding.otaProgress.progress = 0
        }
    }

    private val downListener = object : DownloadListener {
        override fun onStart(fileName: String) {}

        override fun onProgress(fileName: String, progress: Int) {}
        // Reads the downloaded file and queues the start command, as the cached path in showDialog
        // does.
        override fun onFinish(fileName: String) {
            var file = File(FileConfig.PATH_DOWNLOAD + fileName)

            var fis = FileInputStream(file)
            mUpgradeDataBuf = ByteArray(fis.available())
            fis.read(mUpgradeDataBuf)
            fis.close()

            length = if (mUpgradeDataBuf!!.size % 16 == 0) {
                (mUpgradeDataBuf!!.size / 16)
            } else {
                (mUpgradeDataBuf!!.size / 16) + 1
            }

            binding.otaProgress.max = length
            binding.otaProgress.progress = 0
            val ota = bean.appVersion.split(".")
            addOtaCmd(
                CodeHelper.get()
                    .upgradeStart(ota[0].toInt(), ota[1].toInt(), length, mUpgradeDataBuf!!.size)
            )

        }

        // A failed download shows a toast and stops the sender loop before any command is sent.
        override fun onFailure(fileName: String, errorInfo: String) {
            context.runOnUiThread {
                var toast = Toast.makeText(
                    context, context.getString(R.string.down_error),
                    Toast.LENGTH_SHORT
                )
                toast.show();
            }
            isOtaWrite = true
            dismiss()
        }
    }

    /**
     * Shows index + 1 completed pages against a maximum of length.
     */
    fun updateProgress(index: Int) {
        context.runOnUiThread {
            binding.otaProgress.progress = index + 1
            binding.otaProgress.invalidate()
        }
    }


    fun addOtaCmd(data: ByteArray) {
        listOtaCmd.add(data)
    }

    /**
     * The reply listener is registered again before each write; the result tells the sender loop
     * whether BleHelper accepted the write.
     */
    fun writeOta(data: ByteArray): Boolean {
        BleHelper.get().setonReadListener(onReadListener)
        return BleHelper.get()
            .writeOta(data, writeCallback)
    }

    private val onReadListener = object : BleHelper.OnReadListener {
        // Only reply types 0xA1, 0xA2, 0xA3 and 0xA5 are handled; all others are ignored.
        override fun readData(type: Int, data: Any) {
            // 0xA1: upgrade start reply, 0xA2: data reply, 0xA3: end reply, 0xA5: save reply
            if (type.toByte() == 0xA1.toByte() || type.toByte() == 0xA2.toByte() || type.toByte() == 0xA3.toByte() || type.toByte() == 0xA5.toByte()) {
                data as ByteArray
                Logger.d("===收到回复===" + data.toHexString())
                if (type.toByte() == 0xA1.toByte()) {
                    writeLock = false
                    // A nonzero byte 4 means the start command was accepted; on zero the start
                    // command stays at the head and is resent.
                    if (data[4] != 0x00.toByte()) {
                        //发送成功
                        listOtaCmd.removeAt(0)
                        index = 0
                        updateProgress(index)
                        val data = mUpgradeDataBuf.copyOfRange(index * 16, (index + 1) * 16)
                        addOtaCmd(CodeHelper.get().upgradeData(index + 1, data))
                    }
                } else if (type.toByte() == 0xA2.toByte()) {
                    // Page number is big-endian in bytes 2 and 3, so 0x01, 0x02 gives 258.
                    val pageIndex = data[2].toFFInt() * 256 + data[3].toFFInt()
                    Logger.d("===回包号===" + byteArrayOf(data[2], data[3]).toHexString() + "::pageIndex:" + pageIndex + "::当前包号:" + (index + 1))
                    writeLock = false
                    // A zero status or a reply for another page leaves the command at the head, so
                    // the same page is resent.
                    if (data[4] != 0x00.toByte() && pageIndex == index + 1) {//接收成功
                        listOtaCmd.removeAt(0)//接收成功，删除集合数据，继续升级
                        index++
                        updateProgress(index)
                        // All pages are acknowledged, so the end command is queued with the page
                        // count and lastLen.
                        if (index == length) {
                            addOtaCmd(CodeHelper.get().upgradeEnd(index, lastLen))
                        } else if (index == length - 1) {//末尾不足16
                            val data = mUpgradeDataBuf.copyOfRange(
                                index * 16,
                                mUpgradeDataBuf.size
                            )
                            lastLen = data.size
                            addOtaCmd(CodeHelper.get().upgradeData(index + 1, data))
                        } else {
                            val data =
                                mUpgradeDataBuf.copyOfRange(index * 16, (index + 1) * 16)
                            addOtaCmd(CodeHelper.get().upgradeData(index + 1, data))
                        }
                    }
                } else if (type.toByte() == 0xA3.toByte()) {
                    writeLock = false
                    // Accepted end reply: the upgrade is marked successful and the loop stops.
                    if (data[4] != 0x00.toByte()) {//可更新
                        isSuccess = true
                        isOtaWrite = true
                        listOtaCmd.removeAt(0)
                        context.runOnUiThread {
                            var toast = Toast.makeText(
                                context, context.getString(R.string.upgrade_succeed),
                                Toast.LENGTH_SHORT
                            )
                            toast.show();
                        }
                        dismiss()
                    }
                } else if (type.toByte() == 0xA5.toByte()) {
                    // The save reply ends the dialog whatever its status byte; it neither removes
                    // a command nor releases the lock, since isOtaWrite already stops the loop.
                    isOtaWrite = true
                    context.runOnUiThread {
                        var toast = Toast.makeText(
                            context, context.getString(R.string.upgrade_succeed),
                            Toast.LENGTH_SHORT
                        )
                        toast.show();
                    }
                    dismiss()
                }
            }
        }
    }

    private var writeCallback: BleWriteCallback<BleRssiDevice> =
        object : BleWriteCallback<BleRssiDevice>() {
            override fun onWriteSuccess(
                device: BleRssiDevice?,
                characteristic: BluetoothGattCharacteristic?
            ) {
            }

            // Any failed BLE write ends the whole upgrade; the error toast is skipped once the end
            // reply has been accepted.
            override fun onWriteFailed(device: BleRssiDevice?, failedCode: Int) {
                super.onWriteFailed(device, failedCode)
                if (!isSuccess) {
                    context.runOnUiThread {
                        var toast = Toast.makeText(
                            context, context.getString(R.string.upgrade_error),
                            Toast.LENGTH_SHORT
                        )
                        toast.show();
                    }
                }
                isOtaWrite = true
                dismiss()
            }
        }
}
