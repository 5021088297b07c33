package com.ixtania.syrobot.net.download

import com.ixtania.syrobot.base.BaseApp
import com.ixtania.syrobot.ext.addTo
import com.ixtania.syrobot.ext.io2Main
import com.ixtania.syrobot.net.HttpClient
import io.reactivex.disposables.CompositeDisposable
import okhttp3.ResponseBody
import java.io.File
import java.io.IOException

/**
 * Downloads files into a folder. A relative url resolves against HttpClient.baseUrl. The data
 * goes to a temporary file in the external cache and is renamed to dirPath/fileName only when
 * complete, so a file that exists is whole. Every callback comes on the main thread and carries
 * the fileName given.
 */
class DownloadUtils {
    private var listener: DownloadListener? = null
    private val downloads = CompositeDisposable()

    /** The listener for downloads started without one of their own. */
    fun setDownloadListener(listener: DownloadListener) {
        this.listener = listener
    }

    fun downloadFile(url: String, dirPath: String, fileName: String, listener: DownloadListener?) {
        val callback = listener ?: this.listener
        callback?.onStart(fileName)
        DownloadHelper.instance.buildRetrofit(HttpClient.baseUrl)
            .createService(DownService::class.java)
            .downloadFile(url)
            .map { save(it, dirPath, fileName, callback) }
            .io2Main()
            .subscribe({ callback?.onFinish(fileName) }, { callback?.onFailure(fileName, it.toString()) })
            .addTo(downloads)
    }

    /** Cancels every download still running. */
    fun stopAllDown() {
        downloads.clear()
    }

    private fun save(body: ResponseBody, dirPath: String, fileName: String, callback: DownloadListener?) {
        val temp = File(BaseApp.instance.externalCacheDir, "$fileName.part")
        val total = body.contentLength()
        var done = 0L
        var percent = -1L
        body.byteStream().use { input ->
            temp.outputStream().use { output ->
                val buffer = ByteArray(8192)
                while (true) {
                    val count = input.read(buffer)
                    if (count < 0) break
                    output.write(buffer, 0, count)
                    done += count
                    if (total > 0 && done * 100 / total != percent) {
                        percent = done * 100 / total
                        val progress = percent.toInt()
                        BaseApp.instance.runOnUiThread { callback?.onProgress(fileName, progress) }
                    }
                }
            }
        }
        File(dirPath).mkdirs()
        if (!temp.renameTo(File(dirPath, fileName))) throw IOException("cannot move $fileName into $dirPath")
    }
}
