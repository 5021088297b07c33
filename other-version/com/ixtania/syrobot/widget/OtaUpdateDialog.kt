/*
 * Runs a firmware upgrade over Bluetooth from a dialog. It loads a binary file from the download
 * folder, or downloads it first, splits it into 16-byte packets and queues command frames built by
 * CodeHelper. A background thread started in onViewCreated writes the head of the shared queue
 * through BleHelper and then waits. The read listener removes that head only when a matching reply
 * arrives and queues the next frame, so at most one command is in flight. The sequence is a start
 * frame, numbered data packets, then an end frame, and dismissing the dialog ends the sender
 * thread.
 */
package com.ixtania.syrobot.widget

import android.bluetooth.BluetoothGattCharacteristic
import android.content.Context
import android.view.WindowManager
import android.widget.Toast
import cn.com.heaton.blelibrary.ble.callback.BleWriteCallback
import com.miveria.base.FileConfig
import com.miveria.base.download.DownloadListener
import com.miveria.base.download.DownloadUtils
import com.orhanobut.logger.Logger
import com.ixtania.syrobot.R
import com.ixtania.syrobot.bean.UpdateBean
import com.ixtania.syrobot.ble.BleHelper
import com.ixtania.syrobot.ble.ByteUtil
import com.ixtania.syrobot.ble.CodeHelper
import com.ixtania.syrobot.ble.HexUtil
import com.ixtania.syrobot.ble.bean.BleRssiDevice
import com.ixtania.syrobot.databinding.ViewOtaUpdateBinding
import java.io.File
import java.io.FileInputStream
import kotlin.concurrent.thread
import org.jetbrains.anko.runOnUiThread

class OtaUpdateDialog(context: Context) : BaseDialog<ViewOtaUpdateBinding>(context) {
    /**
     * Set by dismiss and by the failure paths; once true, the sender loop exits.
     */
    @Volatile
    private var isOtaWrite: Boolean = false

    private val downloadUtils = DownloadUtils()
    /**
     * Set only after the end frame is acknowledged, so a write failure after that point shows no
     * error toast.
     */
    @Volatile
    private var isSuccess: Boolean = false
    /**
     * Pending command frames shared by the sender thread and the reply listener; access is
     * synchronized on this list, and the head stays in place until its reply confirms it.
     */
    private val listOtaCmd = ArrayList<ByteArray>()
    /**
     * Whole firmware image; the listener slices packets from it, so it must be loaded before
     * replies arrive.
     */
    private lateinit var mUpgradeDataBuf: ByteArray
    /**
     * Packet count is the file size divided by 16, rounded up; for example, 100 bytes gives 6 full
     * packets plus one of 4 bytes, so 7.
     */
    private var length = 0
    /**
     * Zero-based count of packets already acknowledged; the packet in flight carries number index
     * + 1.
     */
    private var index = 0
    /**
     * Size of the final packet, passed in the end frame; it stays 0 until the last-packet branch
     * runs.
     */
    var lastLen = 0
    /**
     * Consecutive failed writes, reset on any successful write.
     */
    private var writeFaile = 0

    /**
     * True while a written command awaits its reply; the sender takes no new command until the
     * listener clears it.
     */
    @Volatile
    private var writeLock = false
    private val onReadListener = object : BleHelper.OnReadListener {
        override fun readData(type: Int, data: Any) {
            val b = type.toByte()
            // Only these four reply types are handled; any other type is ignored.
            if (b == (-95).toByte() || b == (-94).toByte() || b == (-93).toByte() || b == (-91).toByte()) {
                data as ByteArray
                Logger.d("===收到回复===" + HexUtil.bytesToHexString(data))
                synchronized(listOtaCmd) {
                when (b) {
                    (-95).toByte() -> {
                        writeLock = false
                        // A zero in byte 4 leaves the head queued and the lock released, so the
                        // sender writes the same frame again.
                        if (data[4] == 0.toByte()) {
                            return
                        }
                        // The start frame is confirmed, so it is dropped and data packet 1, bytes
                        // 0 to 16, is queued.
                        listOtaCmd.removeAt(0)
                        index = 0
                        updateProgress(index)
                        addOtaCmd(CodeHelper.get().upgradeData(index + 1,
                                mUpgradeDataBuf.copyOfRange(index * 16, (index + 1) * 16)))
                    }

                    (-94).toByte() -> {
                        // Packet number is read big-endian from bytes 2 and 3; for example, 0x01
                        // 0x02 gives 258.
                        var pageNum = ByteUtil.byte2Int(data[2]) * 256 + ByteUtil.byte2Int(data[3])
                        var pageBytes = byteArrayOf(data[2], data[3])
                        Logger.d("===回包号===" + HexUtil.bytesToHexString(pageBytes) + "::" + pageNum + "::当前包号 " + (index + 1))
                        writeLock = false
                        // Besides a zero status, a reply whose number is not the packet in flight
                        // is discarded and that packet is resent.
                        if (data[4] == 0.toByte() || pageNum != index + 1) {
                            return
                        }
                        listOtaCmd.removeAt(0)
                        index++
                        updateProgress(index)
                        // When index reaches length, every packet is confirmed and the end frame
                        // is queued. At length - 1, only the last packet remains; it is sliced to
                        // the end of the buffer, so it may be shorter than 16 bytes.
                        if (index == length) {
                            //go end
                            addOtaCmd(CodeHelper.get().upgradeEnd(index, lastLen))
                        } else if (index == length - 1) { //last packet
                            mUpgradeDataBuf.copyOfRange(index * 16, mUpgradeDataBuf.size).let { buf ->
                                lastLen = buf.size
                                addOtaCmd(CodeHelper.get().upgradeData(index + 1, buf))
                            }
                        } else {
                            addOtaCmd(CodeHelper.get().upgradeData(index + 1,
                                    mUpgradeDataBuf.copyOfRange(index * 16, (index + 1) * 16)))
                        }
                    }

                    (-93).toByte() -> {
                        writeLock = false
                        if (data[4] == 0.toByte()) {
                            return
                        }
                        isSuccess = true
                        listOtaCmd.removeAt(0)
                        context.runOnUiThread {
                            Toast.makeText(context, context.getString(R.string.upgrade_succeed), Toast.LENGTH_SHORT).show()
                        }
                        // dismiss also stops the sender thread through isOtaWrite.
                        dismiss()
                    }
                    (-91).toByte() -> {
                        // This reply type ends the dialog with the success toast without checking
                        // byte 4 or touching the queue.
                        context.runOnUiThread {
                            Toast.makeText(context, context.getString(R.string.upgrade_succeed), Toast.LENGTH_SHORT).show()
                        }
                        dismiss()
                    }
                }
                }
            }
        }
    }

    /**
     * Successful writes need no action here, since progress is driven by replies; only a failed
     * write ends the upgrade.
     */
    private var writeCallback = object : BleWriteCallback<BleRssiDevice>() {
        override fun onWriteSuccess(device: BleRssiDevice?, characteristic: BluetoothGattCharacteristic?) {
        }


        override fun onWriteFailed(device: BleRssiDevice?, failedCode: Int) {
            super.onWriteFailed(device, failedCode)
            if (!isSuccess) {
                context.runOnUiThread {
                    Toast.makeText(context, context.getString(R.string.upgrade_error), Toast.LENGTH_SHORT).show()
                }
            }
            isOtaWrite = true
            dismiss()
        }
    }

    override fun getViewBinding(): ViewOtaUpdateBinding {
        return ViewOtaUpdateBinding.inflate(layoutInflater, null, false)
    }

    override fun onViewCreated() {
        // Keeps the screen on while the transfer runs.
        window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setCanceledOnTouchOutside(false)


        // Sends queued commands one at a time, waiting for each reply to release the lock
        thread {
            while (!isOtaWrite) {
                Thread.sleep(50)
                val cmd = synchronized(listOtaCmd) {
                    // The head is read, not removed, and the lock is set in the same synchronized
                    // block, so the listener cannot change the queue between the check and the
                    // claim.
                    if (listOtaCmd.size <= 0 || writeLock) null else listOtaCmd.get(0).also { writeLock = true }
                }
                if (cmd == null) {
                    continue
                }

                // writeOta reports whether the write was issued. On failure the lock is released,
                // so the loop retries the same head after the next 50 ms pause.
                if (writeOta(cmd)) {
                    writeFaile = 0
                    continue
                } else {
                    writeLock = false
                    writeFaile++
                    if (writeFaile >= 15) {

                        // After 15 failures in a row the queue is emptied and the dialog
                        // dismissed, which ends this loop.
                        context.runOnUiThread {
                            Toast.makeText(this, resources.getString(R.string.ota_error), Toast.LENGTH_SHORT).show()
                        }
                        synchronized(listOtaCmd) { listOtaCmd.clear() }
                        dismiss()
                    }
                    continue
                }

            }
        }
    }

    lateinit var bean: UpdateBean
    /**
     * Download callbacks for the case where showDialog finds no local file; onFinish performs the
     * same loading as the existing-file path.
     */
    private val downListener = object : DownloadListener {
        override fun onProgress(fileName: String, progress: Int) {

        }

        override fun onFinish(fileName: String) {
            FileInputStream(File(FileConfig.PATH_DOWNLOAD + fileName)).use {
                // available() on the file stream gives the size used for the buffer, which is then
                // filled in a single read.
                var load = it.available()
                mUpgradeDataBuf = ByteArray(load)

                it.read(mUpgradeDataBuf)
            }

            // 16-byte packets, the last one may be shorter
            length = if (mUpgradeDataBuf.size % 16 == 0) mUpgradeDataBuf.size / 16 else mUpgradeDataBuf.size / 16 + 1
            binding.otaProgress.setMax(length)
            binding.otaProgress.setProgress(0)

            // appVersion is split on dots, and its first two parts become the version numbers in
            // the start frame, so it needs at least two numeric parts.
            bean.appVersion.split(".").let {
                addOtaCmd(CodeHelper.get().upgradeStart(it[0].toInt(), it[1].toInt(), length, mUpgradeDataBuf.size))
            }

        }

        override fun onStart(fileName: String) {
        }

        override fun onFailure(fileName: String, errorInfo: String) {

            context.runOnUiThread {
                Toast.makeText(context, context.getString(R.string.down_error), Toast.LENGTH_SHORT).show()
            }
            // Stops the sender thread along with the dialog.
            isOtaWrite = true
            dismiss()
        }
    }

    fun showDialog(bean: UpdateBean) {
        this.bean = bean
        show()
        // The file name joins appVersion and versionNum, so a file already downloaded for the same
        // version is reused instead of fetched again.
        val apkName = "robot_${bean.appVersion}${bean.versionNum}.bin"
        val file = File(FileConfig.PATH_DOWNLOAD + apkName)
        if (file.exists()) {
            FileInputStream(file).use {
                var load = it.available()
                mUpgradeDataBuf = ByteArray(load)
                it.read(mUpgradeDataBuf)
            }
            length = if (mUpgradeDataBuf.size % 16 == 0) mUpgradeDataBuf.size / 16 else mUpgradeDataBuf.size / 16 + 1

            binding.otaProgress.setMax(length)

            context.runOnUiThread {
                binding.otaProgress.setProgress(80)
            }

            bean.appVersion.split(".").let {
                addOtaCmd(CodeHelper.get().upgradeStart(it[0].toInt(), it[1].toInt(), length, mUpgradeDataBuf.size))
            }

        } else {
            downloadUtils.downloadFile(bean.downloadUrl, FileConfig.PATH_DOWNLOAD, apkName
                    , downListener)
        }
        if (binding.otaProgress != null) {
            binding.otaProgress.setProgress(0)
        }

    }

    /**
     * Shows acknowledged packets plus one, posted to the UI thread.
     */
    fun updateProgress(index: Int) {
        context.runOnUiThread {
            binding.otaProgress.setProgress(index + 1)
            binding.otaProgress.invalidate()

        }
    }

    fun addOtaCmd(data: ByteArray) {
        synchronized(listOtaCmd) { listOtaCmd.add(data) }
    }

    fun writeOta(data: ByteArray):Boolean {
        // The listener is registered again before every write.
        BleHelper.get().setonReadListener(onReadListener)
        return BleHelper.get().writeOta(data, writeCallback)
    }

    /**
     * Raising the flag before the dialog closes ends the sender loop at its next check.
     */
    override fun dismiss() {
        isOtaWrite = true
        super.dismiss()
    }
}
