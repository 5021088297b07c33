/*
 * Drives an over-the-air firmware update for a BLE device from a dialog with a progress bar whose
 * max is 1000. showDialog starts an OtaPresenter and connects to the current BLE device. When
 * onConnection reports status 1, onConnection takes a cached firmware file or downloads it, then
 * hands its path to the presenter. Presenter callbacks then report progress, and any stop, error
 * or download failure dismisses the dialog, which destroys the presenter.
 */
package com.ixtania.syrobot.widget

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.util.Log
import android.view.WindowManager
import android.widget.Toast
import com.miveria.base.FileConfig
import com.miveria.base.download.DownloadListener
import com.miveria.base.download.DownloadUtils
import com.miveria.jieli.otasdk.tool.IOtaContract
import com.miveria.jieli.otasdk.tool.OtaPresenter
import com.miveria.jieli.otasdk.tool.ota.ble.BleManager
import com.ixtania.syrobot.R
import com.ixtania.syrobot.bean.UpdateBean
import com.ixtania.syrobot.ble.BleHelper
import com.ixtania.syrobot.databinding.ViewOtaUpdateBinding
import java.io.File
import org.jetbrains.anko.runOnUiThread

class OtaUpdateDrawDialog(context: Context) : BaseDialog<ViewOtaUpdateBinding>(context),
    IOtaContract.IOtaView {
    lateinit var bean: UpdateBean
    /**
     * Set only in showDialog and cleared in onOTAStart, so only the first connection after
     * showDialog starts a download or OTA, and later reconnects do not.
     */
    private var isClickOta = false
    private var otaHelper: OtaPresenter? = null
    private val downloadUtils: DownloadUtils = DownloadUtils()
    private val downListener: DownloadListener = object : DownloadListener {
        override fun onStart(url: String) {
        }

        override fun onProgress(url: String, progress: Int) {
        }

        // The path is appended to the download directory, so the directory given to downloadFile
        // and this prefix must stay the same.
        override fun onFinish(path: String) {
            val file = File(FileConfig.PATH_DOWNLOAD + path)
            updateFile(file)
        }

        override fun onFailure(url: String, msg: String) {
            context.runOnUiThread {
                Toast.makeText(
                    context,
                    context.getString(R.string.down_error),
                    Toast.LENGTH_SHORT
                ).show()
            }
            dismiss()
        }

    }

    override fun getViewBinding(): ViewOtaUpdateBinding {
        return ViewOtaUpdateBinding.inflate(layoutInflater, null, false)
    }

    override fun onViewCreated() {
        window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setCanceledOnTouchOutside(false)
    }

    /**
     * Every close path, whether stop, error or download failure, ends here, so the presenter is
     * always destroyed along with the dialog.
     */
    override fun dismiss() {
        super.dismiss()
        otaHelper?.destroy()
    }

    /**
     * Must run before any connection callback, because onConnection reads the lateinit bean, which
     * throws if it is unset.
     */
    fun showDialog(bean: UpdateBean) {
        this.bean = bean
        show()
        binding.otaProgress.max = 1000
        otaHelper = OtaPresenter(this, context)
        otaHelper?.start()
        // Throws if no current device is set, and the result arrives later in onConnection.
        BleManager.getInstance(context).connectBleDevice(BleHelper.get().currentDevice!!.bleAddress)
        isClickOta = true
        binding.otaProgress.progress = 0
    }

    fun updateProgress(index: Int) {
        context.runOnUiThread {
            // The +1 shifts every value by one, so 1000 becomes 1001, which ProgressBar clamps to
            // its max of 1000.
            binding.otaProgress.progress = index + 1
            binding.otaProgress.invalidate()
        }
    }

    override fun isViewShow(): Boolean {
        Log.d(TAG, "isViewShow: ")
        return isShowing
    }

    override fun onConnection(device: BluetoothDevice?, status: Int) {
        Log.d(TAG, "onConnection: $isClickOta, $device,$status")
        if (isClickOta) {
            when (status) {
                1 -> {
                    // The name joins the fields with no separator, e.g. appVersion "1.2" and
                    // versionNum "3" give "draw_1.23.bin".
                    val filename = "draw_" + bean.appVersion + bean.versionNum+".bin"
                    val file = File(FileConfig.PATH_DOWNLOAD + filename)
                    // A file already downloaded under the same name is reused without downloading
                    // again.
                    if (file.exists()) {
                        Log.d(TAG, "showDialog: file.exists()")
                        updateFile(file)
                    } else {
                        downloadUtils.downloadFile(
                            bean.downloadUrl, FileConfig.PATH_DOWNLOAD, filename, downListener
                        )
                    }
                }
            }
        }
    }

    /**
     * A missing file is skipped silently, and the dialog stays open.
     */
    private fun updateFile(file: File) {
        if (file.exists()) {
            otaHelper?.startOTA(file.absolutePath)
        }
    }

    override fun onMandatoryUpgrade() {
        Log.d(TAG, "onMandatoryUpgrade: ")
    }

    override fun onOTAStart() {
        Log.d(TAG, "onOTAStart: ")
        isClickOta = false
    }

    override fun onOTAReconnect(deviceAddr: String?) {
        Log.d(TAG, "onOTAReconnect: $deviceAddr")
        otaHelper?.reconnectDev(deviceAddr)
    }

    override fun onOTAProgress(type: Int, progress: Float) {
        Log.d(TAG, "onOTAProgress: $type,$progress")
        // Type 0 fills the bar up to 800, the remaining stage fills 800..1000
        if (type == 0) {
            // For example, progress 50 gives 400.
            updateProgress((progress * 8).toInt())
        } else {
            // For example, progress 50 gives 900, and progress 100 gives 1000.
            updateProgress((800 + progress * 2).toInt())
        }
    }

    override fun onOTAStop() {
        Log.d(TAG, "onOTAStop: ")
        dismiss()
    }

    override fun onOTACancel() {
        Log.d(TAG, "onOTACancel: ")
    }

    override fun onOTAError(code: Int, msg: String) {
        Log.e(TAG, "onOTAError: $code,$msg", )
        // The toast and dismiss are posted together, so the dialog closes on the UI thread after
        // the message is shown.
        context.runOnUiThread {
            Toast.makeText(context, context.getString(R.string.upgrade_error), Toast.LENGTH_SHORT).show()
            dismiss()
        }
    }

    override fun setPresenter(presenter: IOtaContract.IOtaPresenter) {
        otaHelper?.let { it as IOtaContract.IOtaPresenter }
    }

    companion object {
        private const val TAG = "OtaUpdateDrawDialog"
    }
}
