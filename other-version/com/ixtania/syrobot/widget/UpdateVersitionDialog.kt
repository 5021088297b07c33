/*
 * Shows an update dialog that downloads a new APK and then hands it to the package installer.
 * showDialog stores the update info, shows the dialog and starts the download. The download
 * listener then drives the progress bar. On success it shows a toast and installs the file; on
 * failure it shows a toast and dismisses the dialog.
 */
package com.ixtania.syrobot.widget

import android.content.Context
import android.widget.Toast
import com.miveria.base.FileConfig
import com.miveria.base.download.DownloadListener
import com.miveria.base.download.DownloadUtils
import com.miveria.base.util.PackageUtils
import com.ixtania.syrobot.R
import com.ixtania.syrobot.bean.UpdateBean
import com.ixtania.syrobot.databinding.ViewOtaUpdateBinding
import java.io.File

class UpdateVersitionDialog(context: Context) : BaseDialog<ViewOtaUpdateBinding>(context) {
    /**
     * Set only by showDialog, so reading it before the first showDialog call throws.
     */
    lateinit var bean: UpdateBean

    private var downloadUtils = DownloadUtils()

    override fun getViewBinding(): ViewOtaUpdateBinding {
        return ViewOtaUpdateBinding.inflate(layoutInflater, null, false)
    }

    override fun onViewCreated() {
        setCanceledOnTouchOutside(false)
        binding.txtHint.text = context.getText(R.string.version_update_hint)
    }

    /**
     * 弹出对话框
     */
    fun showDialog(bean: UpdateBean) {
        this.bean = bean
        show()
        // The saved file is named packageName_appVersion.apk; for example, package a.b at version
        // 1.2 gives a.b_1.2.apk.
        downloadUtils.downloadFile(
            bean.downloadUrl, FileConfig.PATH_DOWNLOAD,
            bean.packageName + "_" + bean.appVersion + ".apk", downListener
        )
        if (binding.otaProgress != null) {
            binding.otaProgress.progress = 0
        }
    }

    private val downListener: DownloadListener = object : DownloadListener {
        override fun onStart(fileName: String) {}

        override fun onProgress(fileName: String, progress: Int) {
            binding.otaProgress.progress = progress
        }

        override fun onFinish(fileName: String) {
            Toast.makeText(context, context.getString(R.string.down_succeed), Toast.LENGTH_SHORT)
                .show()
            // Builds the install path by joining the download directory string and the reported
            // file name directly.
            PackageUtils.installApk(context, File(FileConfig.PATH_DOWNLOAD + fileName))
        }

        // The dialog is dismissed only here, when the download fails.
        override fun onFailure(fileName: String, errorInfo: String) {
            Toast.makeText(context, context.getString(R.string.down_error), Toast.LENGTH_SHORT)
                .show()
            dismiss()
        }
    }
}
