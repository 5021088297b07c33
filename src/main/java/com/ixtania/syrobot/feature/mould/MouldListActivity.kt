/*
 * Lists the moulds of the stored suit, downloads each mould's step images into a folder for that
 * mould when it is tapped, and opens the instruction screen once every step image is on disk. The
 * presenter fetches the list: on success the LitePal copy is rewritten, and on failure the screen
 * falls back to that copy. A tap builds a queue of the step images missing from the folder. The
 * download listener then works through that queue one file at a time, advancing remainFileIndex
 * and sending payload 900 or 901 to the adapter. The click handler and the listener share
 * currentClickItemIndex, currentClickMouldPath, onlineRemainingFiles and remainFileIndex, so only
 * one mould's queue is active at a time.
 */
package com.ixtania.syrobot.feature.mould

import android.content.Intent
import android.graphics.Rect
import android.util.Log
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.ixtania.syrobot.R
import com.ixtania.syrobot.api.MouldApi
import com.ixtania.syrobot.base.BaseActivity
import com.ixtania.syrobot.data.FileConfig
import com.ixtania.syrobot.databinding.ActivityMouldListBinding
import com.ixtania.syrobot.db.Mould
import com.ixtania.syrobot.db.MouldDetails
import com.ixtania.syrobot.db.MouldProgram
import com.ixtania.syrobot.db.RemoteControl
import com.ixtania.syrobot.db.RemoteControlItemList
import com.ixtania.syrobot.ext.callback
import com.ixtania.syrobot.ext.onClick
import com.ixtania.syrobot.feature.common.InstructActivity
import com.ixtania.syrobot.net.HttpClient
import com.ixtania.syrobot.net.RequestModel
import com.ixtania.syrobot.net.download.DownloadListener
import com.ixtania.syrobot.net.download.DownloadUtils
import com.ixtania.syrobot.util.common.FileUtil
import com.ixtania.syrobot.util.common.Preference

import java.io.File

import org.jetbrains.anko.dip
import org.jetbrains.anko.toast
import org.litepal.LitePal

class MouldListActivity : BaseActivity<ActivityMouldListBinding>(), MouldContract.View {

    companion object {
        private const val TAG = "MouldListActivity"
    }

    private val mPresenter by lazy { MouldPresenter(this) }
    /**
     * Where clause shared by the Mould and MouldProgram queries; its argument is always a
     * MouldDetails cacheId.
     */
    private val mouldDbKey = "modelId = ?"
    /**
     * Read and written through Preference under the key "suitId"; it selects both the list request
     * and the cached rows.
     */
    private var mSuitId: String by Preference.string("suitId")
    private val mAdapter by lazy { MouldListAdapter() }
    private val downloadUtils by lazy { DownloadUtils() }
    /**
     * Queue of step images still to download for the tracked mould; it is replaced on every tap
     * that starts or resumes a download.
     */
    private var onlineRemainingFiles = listOf<Mould>()
    private var currentClickMouldPath = ""
    /**
     * Index in onlineRemainingFiles of the file now downloading; it equals the queue size once the
     * queue is done.
     */
    private var remainFileIndex = 0
    /**
     * Adapter position of the mould whose queue is active; onFinish and onFailure update this row.
     */
    private var currentClickItemIndex = 0
    private var loadLocal = false
    override fun getViewBinding(): ActivityMouldListBinding {
        return ActivityMouldListBinding.inflate(layoutInflater)
    }

    override fun init() {
        window.navigationBarColor = resources.getColor(R.color.splash_screen_bg)

        binding.recyclerView.adapter = mAdapter
        downloadUtils.setDownloadListener(downloadListener)
        binding.recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                // Only the left offset is set, so every item gets 20dp before it and nothing after
                // it.
                outRect.left = dip(20)
            }
        })

        binding.ivBack.onClick {
            finish()
        }

        // The result arrives through showMouldList or showMouldListError, and each of them calls
        // hideLoading.
        mPresenter.getMouldList(mSuitId)
        showLoading()
        mAdapter.setDiffCallback(MouldDiffCallback())
        mAdapter.setOnItemClickListener { adapter, _, position ->
            val item = adapter.getItem(position) as MouldDetails
            // A mould that is already downloading ignores taps, so a second tap cannot restart its
            // queue.
            if (item.isDownStart) return@setOnItemClickListener
            // The folder name joins the mould name and cacheId with no separator; the adapter
            // builds the same path to measure progress.
            val mouldPath = FileConfig.PATH_IMAGES + item.name + item.cacheId + "/"
            val fileLocal = File(mouldPath)
            // Nothing is on disk yet, so the remote-control data is fetched, the item is marked
            // and the whole step list is queued.
            if (!fileLocal.exists()) {
                trackQueueItem(position, mouldPath)
                requestMouldRemoteControl(item.cacheId)
                item.isDownStart = true
                // Payload 900 makes the adapter show the percent badge on the grey circle instead
                // of the download icon.
                adapter.notifyItemChanged(position, 900)
                FileUtil.mkdirs(fileLocal.path)
                // The folder has just been created, so the local listing holds none of the steps
                // and the queue gets every one.
                onlineRemainingFiles = getOnlineRemainingFiles(item.modelStepList, fileLocal.listFiles())
                remainFileIndex = 0
                downloadRemain()
            } else {
                adapter.notifyItemChanged(position, 901)
                val localFileSize = fileLocal.listFiles().size
                // Integer percent of steps on disk; e.g. 6 files for 8 steps gives 600/8 = 75, so
                // the queue resumes with the 2 missing files. A count at or above the step count,
                // or an empty step list, counts as complete.
                if (item.modelStepList.isNotEmpty() && localFileSize * 100 / item.modelStepList.size < 100) {
                    trackQueueItem(position, mouldPath)
                    requestMouldRemoteControl(item.cacheId)
                    onlineRemainingFiles =
                        getOnlineRemainingFiles(item.modelStepList, fileLocal.listFiles())
                    remainFileIndex = 0
                    item.isDownStart = true
                    downloadRemain()
                    return@setOnItemClickListener
                }
                // Only a complete folder opens InstructActivity, with the mould's cacheId passed
                // as "id".
                startActivity(
                    Intent(this, InstructActivity::class.java).putExtra(
                        "id",
                        item.cacheId
                    )
                )
            }
        }
    }

    /**
     * 新的项目文件列表 - 本地已存文件列表 = 剩余还需下载的文件
     */
    private fun getOnlineRemainingFiles(
        onlineFiles: List<Mould>,
        localFiles: Array<out File>
    ): MutableList<Mould> {
        val remainOnlineFiles = mutableListOf<Mould>()

        // A step is kept unless some local file has exactly its picName(); the labeled continue
        // skips to the next step on the first match.
        onlineFile@ for (onlineFile in onlineFiles) {
            for (localFile in localFiles) {
                if (localFile.name == onlineFile.picName()) {
                    continue@onlineFile
                }
            }
            remainOnlineFiles.add(onlineFile)
        }
        return remainOnlineFiles
    }

    /**
     * Makes position the tracked item and mouldPath its folder. A mould whose queue is replaced
     * stops counting as downloading, so a later tap resumes its remaining files.
     */
    private fun trackQueueItem(position: Int, mouldPath: String) {
        val previous = mAdapter.data.getOrNull(currentClickItemIndex)
        if (currentClickItemIndex != position && previous?.isDownStart == true) {
            previous.isDownStart = false
            mAdapter.notifyItemChanged(currentClickItemIndex)
        }
        currentClickItemIndex = position
        currentClickMouldPath = mouldPath
    }

    private fun downloadRemain(): Boolean {
        // Returns true when the queue is exhausted and false after starting the next file; files
        // download one after another, each started from the previous file's onFinish.
        if (remainFileIndex >= onlineRemainingFiles.size) return true
        downloadUtils.downloadFile(
            onlineRemainingFiles[remainFileIndex].pic,
            currentClickMouldPath,
            onlineRemainingFiles[remainFileIndex].picName(), null
        )
        return false
    }

    private val downloadListener = object : DownloadListener {
        override fun onStart(fileName: String) {
        }

        override fun onFinish(fileName: String) {
            runOnUiThread {
                // A finish for any file other than the current queue head, such as one from a
                // queue replaced by a later tap, is ignored and does not advance the index.
                if (fileName == onlineRemainingFiles[remainFileIndex].picName()) {
                    remainFileIndex++
                    val item = mAdapter.data[currentClickItemIndex]
                    // Either starts the next file and refreshes the percent text (901), or, when
                    // the queue is empty, redraws the row with 900 and clears isDownStart so a
                    // later tap opens the mould.
                    if (downloadRemain()) {
                        mAdapter.notifyItemChanged(currentClickItemIndex, 900)
                        item.isDownStart = false
                    } else {
                        mAdapter.notifyItemChanged(currentClickItemIndex, 901)
                    }
                }
            }
        }

        override fun onProgress(fileName: String, progress: Int) {
        }

        override fun onFailure(fileName: String, errorInfo: String) {
            runOnUiThread {
                // The tracked mould stops counting as downloading, so a later tap resumes it.
                if (fileName == onlineRemainingFiles.getOrNull(remainFileIndex)?.picName()) {
                    mAdapter.data.getOrNull(currentClickItemIndex)?.isDownStart = false
                    // A notify without a payload rebinds the whole row through convert(helper,
                    // item), which also removes stray files and recomputes the progress.
                    mAdapter.notifyItemChanged(currentClickItemIndex)
                }
            }
        }
    }

    /**
     * Network success: the list is shown as fetched, and the suit's cached rows are rewritten to
     * match.
     */
    override fun showMouldList(data: List<MouldDetails>) {
        loadLocal = false
        mAdapter.setNewInstance(data.toMutableList())
        updateDB(data)
        hideLoading()
    }

    /**
     * Network failure: the cached rows for the current suit are shown if there are any; otherwise
     * only a network-error toast appears.
     */
    override fun showMouldListError() {
        val list = loadDB()
        Log.d(TAG, "loadDB:"+list+" ")
        if (list.size > 0) {
            loadLocal = true
            mAdapter.setNewInstance(list.toMutableList())
        } else {
            toast(getString(R.string.network_error))
        }
        hideLoading()
    }

    private fun updateDB(data: List<MouldDetails>) {
        Log.d(TAG, "updateDB: $data")
        // Old rows are deleted first so that a repeated refresh leaves no duplicates. Each mould's
        // Mould and RemoteControl rows are cleared by cacheId before its steps are saved, and the
        // details themselves are saved last.
        LitePal.deleteAll(MouldDetails::class.java, "suitId = ?", mSuitId)
        data.forEach {
            LitePal.deleteAll(Mould::class.java, mouldDbKey, it.cacheId)
            LitePal.deleteAll(RemoteControl::class.java, "mouldDetails_id = ?", it.cacheId)
            LitePal.saveAll(it.modelStepList)
        }
        LitePal.saveAll(data)
    }

    /**
     * Rebuilds each cached MouldDetails by attaching its programs, steps and remote controls, all
     * looked up by its cacheId.
     */
    private fun loadDB(): List<MouldDetails> {
        val listDetails = LitePal.where("suitId = ?", mSuitId).find(MouldDetails::class.java)
        val resultList = mutableListOf<MouldDetails>()
        for (details in listDetails) {
            val modelProgramList =
                LitePal.where(mouldDbKey, details.cacheId).find(MouldProgram::class.java)
            val modelStepList = LitePal.where(mouldDbKey, details.cacheId).find(Mould::class.java)
            val remoteControlList =
                LitePal.where("mouldDetails_id = ?", details.cacheId).find(RemoteControl::class.java)
            details.modelProgramList = modelProgramList
            details.modelStepList = modelStepList
            details.remoteControlList = remoteControlList
            resultList.add(details)
        }
        return resultList
    }

    /**
     * Fetches one mould's details and replaces its stored programs, remote controls and their item
     * lists; this screen only stores them, and a failure is only logged.
     */
    private fun requestMouldRemoteControl(id: String) {
        Log.d(TAG, "requestMouldRemoteControl: $id")
        val body = RequestModel().apply {
            addParams("id", id)
        }.build()

        HttpClient.retrofit.create(MouldApi::class.java)
            .getMouldDetails(body)
            .callback({ data ->
                Log.d(TAG, "requestMouldRemoteControl: $data")
                LitePal.deleteAll(MouldProgram::class.java, mouldDbKey, data.cacheId)
                // Every matching row is deleted before any row is saved, so tapping a mould again
                // does not duplicate its controls or their items.
                data.remoteControlList.forEach { control ->
                    Log.d(TAG, "remoteControlList: " + control.modelId)
                    LitePal.deleteAll(
                        RemoteControl::class.java,
                        "modelId = ?",
                        control.modelId
                    )
                    LitePal.deleteAll(
                        RemoteControlItemList::class.java,
                        "remoteControlId = ?",
                        control.cacheId
                    )
                }
                data.remoteControlList.forEach {
                    Log.d(TAG, "remoteControlList: " + it.remoteControlItemList)
                    // Item lists are saved before the controls that hold them, and the programs
                    // are saved last.
                    LitePal.saveAll(it.remoteControlItemList)
                }
                LitePal.saveAll(data.remoteControlList)
                Log.d(TAG, "modelProgramList: ${data.modelProgramList}")

                LitePal.saveAll(data.modelProgramList)
            }) { errorObj ->
                errorObj.message?.let { msg -> Log.e(TAG, "updateDB:RequestModel: $msg") }
            }
    }

    override fun onDestroy() {
        // Stops the downloader here because the listener touches this activity's adapter and
        // fields.
        downloadUtils.stopAllDown()
        super.onDestroy()
    }
}
