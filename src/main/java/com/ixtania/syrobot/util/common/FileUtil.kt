/*
 * Provides file helpers: a lookup from file extension to MIME type, directory creation, size and
 * clearing, an image check, and opening a file in another app. openFile takes the MIME type from
 * getMimeTypeFromFile, which reads the mimeMap table, and builds an ACTION_VIEW intent whose URI
 * form depends on the API level. createAllFile creates the folders named in FileConfig by way of
 * mkdirs. None of these methods report failures from file operations to the caller.
 */
package com.ixtania.syrobot.util.common

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import androidx.core.content.FileProvider
import com.ixtania.syrobot.data.FileConfig
import java.io.File
import java.util.LinkedList
import java.util.Locale

object FileUtil {

    /**
     * A new map is built on every read; keys are lower-case extensions with their leading dot, and
     * the empty key maps to the wildcard type.
     */
    val mimeMap: HashMap<String, String>
        get() {
            val mimeMap = HashMap<String, String>()
            if (mimeMap.size == 0) {
                mimeMap[".3gp"] = "video/3gpp"
                mimeMap[".apk"] = "application/vnd.android.package-archive"
                mimeMap[".asf"] = "video/x-ms-asf"
                mimeMap[".avi"] = "video/x-msvideo"
                mimeMap[".bin"] = "application/octet-stream"
                mimeMap[".bmp"] = "image/bmp"
                mimeMap[".c"] = "text/plain"
                mimeMap[".chm"] = "application/x-chm"
                mimeMap[".class"] = "application/octet-stream"
                mimeMap[".conf"] = "text/plain"
                mimeMap[".cpp"] = "text/plain"
                mimeMap[".doc"] = "application/msword"
                mimeMap[".docx"] = "application/msword"
                mimeMap[".exe"] = "application/octet-stream"
                mimeMap[".gif"] = "image/gif"
                mimeMap[".gtar"] = "application/x-gtar"
                mimeMap[".gz"] = "application/x-gzip"
                mimeMap[".h"] = "text/plain"
                mimeMap[".htm"] = "text/html"
                mimeMap[".html"] = "text/html"
                mimeMap[".jar"] = "application/java-archive"
                mimeMap[".java"] = "text/plain"
                mimeMap[".jpeg"] = "image/jpeg"
                mimeMap[".jpg"] = "image/jpeg"
                mimeMap[".js"] = "application/x-javascript"
                mimeMap[".log"] = "text/plain"
                mimeMap[".m3u"] = "audio/x-mpegurl"
                mimeMap[".m4a"] = "audio/mp4a-latm"
                mimeMap[".m4b"] = "audio/mp4a-latm"
                mimeMap[".m4p"] = "audio/mp4a-latm"
                mimeMap[".m4u"] = "video/vnd.mpegurl"
                mimeMap[".m4v"] = "video/x-m4v"
                mimeMap[".mov"] = "video/quicktime"
                mimeMap[".mp2"] = "audio/x-mpeg"

                mimeMap[".mp3"] = "audio/x-mpeg"
                mimeMap[".mp4"] = "video/mp4"
                mimeMap[".mpc"] = "application/vnd.mpohun.certificate"
                mimeMap[".mpe"] = "video/mpeg"
                mimeMap[".mpeg"] = "video/mpeg"
                mimeMap[".mpg"] = "video/mpeg"
                mimeMap[".mpg4"] = "video/mp4"
                mimeMap[".mpga"] = "audio/mpeg"
                mimeMap[".msg"] = "application/vnd.ms-outlook"
                mimeMap[".ogg"] = "audio/ogg"
                mimeMap[".pdf"] = "application/pdf"
                mimeMap[".png"] = "image/png"
                mimeMap[".pps"] = "application/vnd.ms-powerpoint"
                mimeMap[".ppt"] = "application/vnd.ms-powerpoint"
                mimeMap[".pptx"] = "application/vnd.ms-powerpoint"
                mimeMap[".prop"] = "text/plain"
                mimeMap[".rar"] = "application/x-rar-compressed"
                mimeMap[".rc"] = "text/plain"
                mimeMap[".rmvb"] = "audio/x-pn-realaudio"
                mimeMap[".rtf"] = "application/rtf"
                mimeMap[".sh"] = "text/plain"
                mimeMap[".tar"] = "application/x-tar"
                mimeMap[".tgz"] = "application/x-compressed"
                mimeMap[".txt"] = "text/plain"
                mimeMap[".wav"] = "audio/x-wav"
                mimeMap[".wma"] = "audio/x-ms-wma"
                mimeMap[".wmv"] = "audio/x-ms-wmv"
                mimeMap[".wps"] = "application/vnd.ms-works"
                mimeMap[".xml"] = "text/plain"
                mimeMap[".xls"] = "application/vnd.ms-excel"
                mimeMap[".xlsx"] = "application/vnd.ms-excel"
                mimeMap[".z"] = "application/x-compress"
                mimeMap[".zip"] = "application/zip"
                mimeMap[""] = "*/*"
            }
            return mimeMap
        }

    /**
     * 建立文件夹
     */
    fun mkdirs(path: String) {
        // mkdirs also creates any missing parent folders, and does nothing if the folder already
        // exists.
        File(path).mkdirs()
    }

    /**
     * Totals the byte sizes of the files directly inside root and adds each subdirectory to
     * directoryList instead of descending into it, so a caller can walk the tree with a queue
     * rather than recursion. Returns 0 when root is empty or cannot be listed.
     */
    private fun getDirRootSize(root: File, directoryList: LinkedList<File>): Float {
        var length = 0f
        //getFullSize the files under current dir, if children dirs exist then put it in the directory list for future use.
        val files = root.listFiles()
        if (files != null) {
            if (files.isEmpty()) {
                return length
            }
            for (f in files) {
                if (f.isDirectory) {
                    directoryList.add(f)
                } else {
                    length += f.length().toFloat()
                }
            }
        }
        return length
    }

    /**
     * 清空文件夹
     */
    fun clearDirectory(file: File) {
        // listFiles returns null for a plain file or an unreadable folder, so in both cases the
        // else branch just deletes file itself.
        val files = file.listFiles()
        if (files != null && files.isNotEmpty()) {
            for (f in files) {
                if (f.isDirectory) {
                    // Subfolders are emptied first because File.delete removes a folder only when
                    // it has nothing left in it.
                    clearDirectory(f)
                } else {
                    f.delete()
                }
            }
            // The folder is deleted last, once its contents are gone.
            file.delete()
        } else {
            file.delete()
        }
    }

    fun deleteFile(file: File) {
        file.delete()
    }

    /**
     * 判断路径文件是否为图片
     */
    fun isImageFile(filePath: String): Boolean {
        // inJustDecodeBounds reads only the image header and allocates no pixels; if decoding
        // fails outWidth stays at -1, which marks a file that is not an image.
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(filePath, options)
        return options.outWidth != -1
    }

    /**
     * 打开文件
     */
    fun openFile(activityFrom: Activity, file: File) {
        val intent = Intent()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            var uri =
                FileProvider.getUriForFile(activityFrom, "com.jimei.launcher.provider", file)
            intent.setDataAndType(
                //convert path of file into content uri
                uri, getMimeTypeFromFile(file)
            )
        } else {
            intent.setDataAndType(
                Uri.fromFile(file), getMimeTypeFromFile(file)
            )
        }
        intent.action = Intent.ACTION_VIEW
        // NEW_TASK lets the viewer open in its own task, and the read grant lets it open the
        // content URI it receives.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        activityFrom.startActivity(intent)
    }

    private fun getMimeTypeFromFile(file: File): String? {
        var type: String? = "*/*"
        val fName = file.name
        val dotIndex = fName.lastIndexOf(".")
        if (dotIndex > 0) {
            val end = fName.substring(dotIndex, fName.length).lowercase(Locale.getDefault())
            val mimeMap = mimeMap
            if (!TextUtils.isEmpty(end) && mimeMap.keys.contains(end))
                type = mimeMap[end]
        }
        return type
    }

    /**
     * 建立常用文件夹
     */
    fun createAllFile(){
        // Each path is created along with any missing parents.
        mkdirs(FileConfig.PATH_IMAGES)
        mkdirs(FileConfig.PATH_DOWNLOAD)
        mkdirs(FileConfig.PATH_MEDIA)
    }

    /**
     * Unlike mkdirs, creates only the last folder in path, so it does nothing if a parent is
     * missing.
     */
    private fun fileMkdir(path: String) {
        val file = File(path)
        if (!file.exists()) {
            file.mkdir()
        }
    }
}
