/*
 * Downloads an app update package and passes it to the installer. It reuses the OTA progress
 * layout with a different hint text. showDialog stores the bean, shows the dialog and starts the
 * download. The listener moves the bar as the download reports progress. When the download
 * finishes, it shows a toast and installs the file; when it fails, it shows a toast and closes the
 * dialog.
 */
package com.ixtania.syrobot.widget.dialog

import android.content.Context
import android.widget.Toast
import com.ixtania.syrobot.R
import com.ixtania.syrobot.bean.UpdateBean
import com.ixtania.syrobot.data.FileConfig
import com.ixtania.syrobot.databinding.ViewOtaUpdateBinding
import com.ixtania.syrobot.net.download.DownloadListener
import com.ixtania.syrobot.net.download.DownloadUtils
import com.ixtania.syrobot.util.common.PackageUtils
import java.io.File

class UpdateVersitionDialog(context: Context) : BaseDialog<ViewOtaUpdateBinding>(context) {

    lateinit var bean: UpdateBean
    private var downloadUtils = DownloadUtils()

    override fun getViewBinding(): ViewOtaUpdateBinding {
        return ViewOtaUpdateBinding.inflate(layoutInflater, null, false)
    }

    override fun onViewCreated() {
        setCanceledOnTouchOutside(false)
        binding.txtHint.text = context.getText(R.string.version_update_hint)
    }

    fun showDialog(bean: UpdateBean) {
        this.bean = bean
        show()
        downloadUtils.downloadFile(
            bean.downloadUrl,
            FileConfig.PATH_DOWNLOAD,
            "${bean.packageName}_${bean.appVersion}.apk",
            downListener
        )
        binding.otaProgress?.progress = 0
    }


    private val downListener = object : DownloadListener {

        override fun onProgress(fileName: String, progress: Int) {
            // The download progress is written to the bar as is, because this dialog never sets
            // the bar's max, unlike the OTA dialog.
            binding.otaProgress.progress = progress
        }

        override fun onFinish(fileName: String) {
            val hintStr = context.getString(R.string.down_succeed)
            Toast.makeText(context, hintStr, Toast.LENGTH_SHORT).show()

            // The path is rebuilt from the download folder and the reported name. The dialog is
            // not dismissed here and stays open while the installer runs.
            PackageUtils.installApk(context, File(FileConfig.PATH_DOWNLOAD + fileName))
        }

        override fun onFailure(fileName: String, errorInfo: String) {

            val hintStr = context.getString(R.string.down_error)

            Toast.makeText(context, hintStr, Toast.LENGTH_SHORT).show()

            dismiss()
        }

        override fun onStart(fileName: String) {


        }

    }
}
