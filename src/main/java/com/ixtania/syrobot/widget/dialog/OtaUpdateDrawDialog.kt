/*
 * Runs a firmware update for the current Bluetooth device and shows its progress in a bar that
 * cannot be dismissed by touching outside. showDialog stores the update bean, shows the dialog,
 * creates and starts an OtaPresenter, asks BleManager to connect, and then sets isClickOta. When
 * onConnection reports status 1 while that flag is set, the dialog looks for the .bin file in the
 * download folder. If the file is there, it starts the update at once; otherwise it downloads the
 * file first and starts the update from downListener.onFinish. Presenter callbacks then drive the
 * progress bar. A stop or an error closes the dialog, and dismiss destroys the presenter.
 */
package com.ixtania.syrobot.widget.dialog

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.util.Log
import android.view.WindowManager
import android.widget.Toast
import com.ixtania.syrobot.R
import com.ixtania.syrobot.bean.UpdateBean
import com.ixtania.syrobot.ble.BleHelper
import com.ixtania.syrobot.data.FileConfig
import com.ixtania.syrobot.databinding.ViewOtaUpdateBinding
import com.ixtania.syrobot.feature.ota.jieli.BleManager
import com.ixtania.syrobot.feature.ota.jieli.IOtaContract
import com.ixtania.syrobot.feature.ota.jieli.OtaPresenter
import com.ixtania.syrobot.net.download.DownloadListener
import com.ixtania.syrobot.net.download.DownloadUtils
import org.jetbrains.anko.runOnUiThread
import java.io.File

class OtaUpdateDrawDialog(context: Context) : BaseDialog<ViewOtaUpdateBinding>(context),
    IOtaContract.IOtaView {

    /**
     * Set by showDialog. onConnection reads it only after isClickOta becomes true, which happens
     * later in showDialog, so the lateinit is assigned by then.
     */
    lateinit var bean: UpdateBean
    /**
     * True from showDialog until onOTAStart. While false, connection callbacks are ignored, so a
     * later reconnect does not download or start the update again.
     */
    private var isClickOta = false
    /**
     * Null until showDialog runs. dismiss destroys the presenter but keeps the reference.
     */
    private var otaHelper: OtaPresenter? = null
    private var downloadUtils = DownloadUtils()


    override fun getViewBinding(): ViewOtaUpdateBinding {
        return ViewOtaUpdateBinding.inflate(layoutInflater, null, false)
    }

    override fun onViewCreated() {
        window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setCanceledOnTouchOutside(false)
    }

    override fun dismiss() {
        super.dismiss()
        otaHelper?.destroy()
    }

    fun showDialog(bean: UpdateBean) {
        this.bean = bean
        show()
        // A scale of 1000 lets onOTAProgress split the bar into two phases, 0–800 and 800–1000.
        binding.otaProgress.max = 1000
        otaHelper = OtaPresenter(this, context)
        otaHelper?.start()
        // Throws if BleHelper has no current device.
        BleManager.getInstance(context).connectBleDevice(BleHelper.get().currentDevice!!.bleAddress)
        isClickOta = true
        binding.otaProgress.progress = 0
    }

    fun updateProgress(index: Int) {
        context.runOnUiThread {
            // The bar shows the index plus one, so an index of 400 displays as 401.
            binding.otaProgress.progress = index + 1
            binding.otaProgress.invalidate()
        }
    }

    override fun isViewShow(): Boolean {
        Log.d(TAG, "isViewShow: ")
        return isShowing
    }

    override fun onConnection(bluetoothDevice: BluetoothDevice?, status: Int) {
        Log.d(TAG, "onConnection: $isClickOta, $bluetoothDevice,$status")
        if (!isClickOta) {
            return
        }

        // Only status 1 goes on to download or update; any other status is just logged.
        if (status == 1) {

            // 文件名
            val fileName = "draw_${bean.appVersion}${bean.versionNum}.bin"
            // 如果文件已经下载完成，直接升级
            val filePath = FileConfig.PATH_DOWNLOAD + fileName

            val file = File(filePath)
            // A file left by an earlier download is reused as is, without any check of its size or
            // content.
            if (file.exists()) {
                Log.d(TAG, "showDialog: file.exists()")
                updateFile(file)
            } else {
                downloadUtils.downloadFile(bean.downloadUrl, FileConfig.PATH_DOWNLOAD, fileName, downListener)
            }
        }
    }

    private fun updateFile(file: File) {
        // If the file is missing, nothing happens and the dialog stays open with no progress.
        if (file.exists()) otaHelper?.startOTA(file.absolutePath)
    }


    override fun onMandatoryUpgrade() {
        Log.d(TAG, "onMandatoryUpgrade: ")

    }

    override fun onOTAStart() {
        Log.d(TAG, "onOTAStart: ")
        isClickOta = false
    }

    override fun onOTAReconnect(btAddr: String?) {
        Log.d(TAG, "onOTAReconnect: $btAddr")
        otaHelper?.reconnectDev(btAddr)

    }

    override fun onOTAProgress(type: Int, progress: Float) {
        Log.d(TAG, "onOTAProgress: $type,$progress")
        if (type == 0)
            // Assuming progress runs from 0 to 100, type 0 fills 0–800 (50 gives 400) and any
            // other type fills 800–1000 (50 gives 900).
            updateProgress((progress * 8).toInt())
        else updateProgress(((progress * 2) + 800).toInt())
    }

    override fun onOTAStop() {
        Log.d(TAG, "onOTAStop: ")
        // dismiss also destroys the presenter.
        dismiss()
    }

    override fun onOTACancel() {
        Log.d(TAG, "onOTACancel: ")

    }

    override fun onOTAError(errorCode: Int, msg: String) {
        Log.e(TAG, "onOTAError: $errorCode,$msg")
        // The toast and the dismiss are posted to the UI thread because both touch views.
        context.runOnUiThread {
            Toast.makeText(context, context.getString(R.string.upgrade_error), Toast.LENGTH_SHORT).show()
            dismiss()
        }
    }

    override fun setPresenter(presenter: IOtaContract.IOtaPresenter) {
        otaHelper?.let {
            it
        }
    }


    private val downListener = object : DownloadListener {

        override fun onProgress(fileName: String, progress: Int) {
        }

        override fun onFinish(fileName: String) {

            // This rebuilds the same path that onConnection checks, so a later session finds the
            // cached file and skips the download.
            val filePath = FileConfig.PATH_DOWNLOAD + fileName
            val file = File(filePath)
            updateFile(file)


        }

        override fun onFailure(fileName: String, errorInfo: String) {
            // Only the toast is posted to the UI thread; dismiss runs on the thread that called
            // onFailure.
            context.runOnUiThread {
                val hintStr = context.getString(R.string.down_error)
                Toast.makeText(context, hintStr, Toast.LENGTH_SHORT).show()
            }
            dismiss()
        }

        override fun onStart(fileName: String) {


        }

    }

    companion object {
        private const val TAG = "OtaUpdateDrawDialog"
    }
}
