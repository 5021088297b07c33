package com.ixtania.syrobot.net.download

/**
 * Every callback carries the file name, so one listener can follow several downloads.
 */
interface DownloadListener {
    /**
     * 文件开始下载
     *
     * @param fileName 文件名称
     */
    fun onStart(fileName: String)

    /**
     * 进度值
     *
     * @param progress 当前进度
     */
    fun onProgress(fileName: String, progress: Int)

    /**
     * 下载完成
     */
    fun onFinish(fileName: String)

    /**
     * 错误信息
     */
    fun onFailure(fileName: String, errorInfo: String)
}
