/*
 * Lists the moulds of the suit stored under the "suitId" preference and fetches each mould's step
 * images on tap before opening the instruct screen. The presenter's list result is shown and
 * written to LitePal; on error the same tables are read back as an offline cache. A tap builds a
 * queue of step images missing from the mould folder and downloads them one at a time:
 * downloadRemain starts the file at remainFileIndex, and the listener's onFinish advances the
 * index and starts the next. One mould's queue is tracked at a time through currentClickItemIndex
 * and currentClickMouldPath, which must be set before downloadRemain runs. Each download tap also
 * refreshes that mould's programs and remote controls in the database.
 */
package com.ixtania.syrobot.ui.mould

import android.graphics.Rect
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.miveria.base.FileConfig
import com.miveria.base.download.DownloadListener
import com.miveria.base.download.DownloadUtils
import com.miveria.base.net.HttpClient
import com.miveria.base.net.RequestModel
import com.miveria.base.util.FileUtil
import com.miveria.base.util.Preference
import com.ixtania.syrobot.R
import com.ixtania.syrobot.api.MouldApi
import com.ixtania.syrobot.databinding.ActivityMouldListBinding
import com.ixtania.syrobot.db.Mould
import com.ixtania.syrobot.db.MouldDetails
import com.ixtania.syrobot.db.MouldProgram
import com.ixtania.syrobot.db.RemoteControl
import com.ixtania.syrobot.db.RemoteControlItemList
import com.ixtania.syrobot.ext.callback
import com.ixtania.syrobot.mvp.BaseActivity
import com.ixtania.syrobot.ui.instruct.InstructActivity

import java.io.File

import org.jetbrains.anko.dip
import org.jetbrains.anko.intentFor
import org.litepal.LitePal

class MouldListActivity : BaseActivity<ActivityMouldListBinding>(), MouldContract.View {
    companion object {
    }


    override fun getViewBinding() = ActivityMouldListBinding.inflate(layoutInflater)

    private val mPresenter by lazy { MouldPresenter(this) }
    /**
     * Where clause shared by the Mould and MouldProgram tables; every call here passes a mould's
     * cacheId as its argument.
     */
    private val mouldDbKey = "modelId = ?"
    /**
     * Backed by the "suitId" preference; it scopes both the list request and the cached
     * MouldDetails rows.
     */
    private var mSuitId by Preference.string("suitId")
    private val mAdapter by lazy { MouldListAdapter() }
    private val downloadUtils: DownloadUtils by lazy { DownloadUtils() }
    /**
     * Queue of steps whose images are missing from the tracked mould's folder; remainFileIndex is
     * the cursor pointing at the file being downloaded.
     */
    private var onlineRemainingFiles: MutableList<Mould> = arrayListOf()
    private var currentClickMouldPath: String = ""
    /**
     * Adapter position of the mould whose queue is running; the listener uses it to update that
     * row.
     */
    private var currentClickItemIndex = 0
    private var remainFileIndex = 0
    private var loadLocal = false
    override fun init() {
        binding.titleBar.setTitle(getString(R.string.module_list))
        binding.recyclerView.adapter = mAdapter
        downloadUtils.setDownloadListener(downloadListener)
        binding.recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                // Only the left edge is inset, by 20dp on every row.
                outRect.left = dip(20)
            }
        })
        // The result arrives through showMouldList or showMouldListError, and both hide the
        // loading shown next.
        mPresenter.getMouldList(mSuitId)
        showLoading()
        mAdapter.setDiffCallback (MouldDiffCallback())
        mAdapter.setOnItemClickListener { adapter, view, position ->
            val item = adapter.getItem(position) as MouldDetails

            // 判断模具文件夹是否存在,存在则比较模具文件数量和modelStepList数量
            if (item.isDownStart) return@setOnItemClickListener
            // The folder is keyed by name plus cacheId; this mould's downloads go here, and the
            // file count below is taken from it.
            val mouldPath = FileConfig.PATH_IMAGES + item.name + item.cacheId + "/"
            val mouldFile = File(mouldPath)
            if (mouldFile.exists()) {
                // Payload 901 is posted here before the file count is checked; how the row redraws
                // is up to the adapter.
                mAdapter.notifyItemChanged(position, 901)
                // 下载中的显示进度
                val mouldFileList = mouldFile.listFiles()!!
                // Files on disk are compared with steps, e.g. 6 files for 8 steps means the
                // missing files are fetched; at 8 or more files the instruct page opens
                // instead.
                if (mouldFileList.size >= item.modelStepList.size) {
                    // 跳转指令页
                    startActivity(intentFor<InstructActivity>().putExtra("id", item.cacheId))
                    return@setOnItemClickListener
                }
                // 下载中
                trackQueueItem(position, mouldPath)
                // The details request runs alongside the image downloads, and its outcome does not
                // gate them.
                requestMouldRemoteControl(item.cacheId)
                // 缺少文件
                onlineRemainingFiles =
                    getOnlineRemainingFiles(item.modelStepList, mouldFile.listFiles())
                // The queue was rebuilt from the disk contents, so the cursor restarts; e.g. steps
                // a–e with a and b saved and c failed give [c, d, e] starting at 0.
                remainFileIndex = 0
                // Set before starting, so another tap on this row returns early at the isDownStart
                // check.
                item.isDownStart = true
                // 开始下载
                downloadRemain()
            } else {
                trackQueueItem(position, mouldPath)
                requestMouldRemoteControl(item.cacheId)
                item.isDownStart = true
                mAdapter.notifyItemChanged(position, 900)
                // The folder is created first so that listFiles on the next line sees an empty
                // directory, which puts every step in the queue.
                FileUtil.mkdirs(mouldFile.path)
                // 模具文件不存在 开始下载
                onlineRemainingFiles =
                    getOnlineRemainingFiles(item.modelStepList, mouldFile.listFiles())
                remainFileIndex = 0
                downloadRemain()
            }
        }
    }

    private val downloadListener = object : DownloadListener {
        override fun onStart(fileName: String) {
        }

        override fun onFinish(fileName: String) {
            runOnUiThread {
                // Only the callback for the file at the cursor advances the queue; any other
                // finished name leaves the state unchanged.
                if (fileName == onlineRemainingFiles[remainFileIndex].picName()) {
                    remainFileIndex++
                    val mouldDetails = mAdapter.data[currentClickItemIndex] as MouldDetails
                    // true means the cursor has passed the last file, so the row is marked
                    // finished; false means the next file was just started and the row gets
                    // payload 900 again.
                    if (downloadRemain()) {
                        mAdapter.notifyItemChanged(currentClickItemIndex, 901)
                        mouldDetails.isDownStart = false
                    } else
                        mAdapter.notifyItemChanged(currentClickItemIndex, 900)

                }
            }
        }

        override fun onProgress(fileName: String, progress: Int) {
        }

        override fun onFailure(fileName: String, errorInfo: String) {
            runOnUiThread {
                // getOrNull makes a failure that arrives after the cursor has passed the end fall
                // through to no action instead of indexing out of range.
                if (fileName == onlineRemainingFiles.getOrNull(remainFileIndex)?.picName()) {
                    (mAdapter.data[currentClickItemIndex] as MouldDetails).isDownStart = false
                    mAdapter.notifyItemChanged(currentClickItemIndex, 901)
                    Toast.makeText(this@MouldListActivity, getString(R.string.network_error), Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * 在线有,，离线没有的图片列表
     * @param modelStepList 在线步骤
     * @param mouldArray 离线文件
     */
    private fun getOnlineRemainingFiles(
        modelStepList: List<Mould>,
        mouldArray: Array<File>
    ): MutableList<Mould> {
        // Matches by exact file name against picName and keeps step order; e.g. steps with pics a,
        // b, c and a folder holding only a yield [b, c].
        val onlineRemainingFiles = mutableListOf<Mould>()
        for (step in modelStepList) {
            var isExist = false
            for (mouldFile in mouldArray) {
                if (mouldFile.name == step.picName()) {
                    isExist = true
                    break
                }
            }
            if (!isExist) {
                // 该步骤余下图片没有下载
                step.pic
                onlineRemainingFiles.add(step)
            }
        }
        return onlineRemainingFiles
    }

    /**
     * Makes position the tracked item and mouldPath its folder. A mould whose queue is replaced
     * stops counting as downloading, so a later tap resumes its remaining files.
     */
    private fun trackQueueItem(position: Int, mouldPath: String) {
        // getOrNull covers a list that was replaced by a shorter one since the last tap.
        val previous = mAdapter.data.getOrNull(currentClickItemIndex)
        if (currentClickItemIndex != position && previous?.isDownStart == true) {
            previous.isDownStart = false
            // Without a payload, notifyItemChanged rebinds the previous row in full.
            mAdapter.notifyItemChanged(currentClickItemIndex)
        }
        currentClickItemIndex = position
        currentClickMouldPath = mouldPath
    }

    private fun downloadRemain(): Boolean {
        // Returns true when nothing is left, e.g. a queue of 3 with cursor 3; otherwise it starts
        // one download and returns false, and onFinish moves the cursor.
        if (remainFileIndex >= onlineRemainingFiles.size) return true

        downloadUtils.downloadFile(
            onlineRemainingFiles[remainFileIndex].pic,
            currentClickMouldPath, onlineRemainingFiles[remainFileIndex].picName(), null
        )
        return false
    }

    override fun showMouldList(data: MutableList<MouldDetails>) {
        loadLocal = false
        mAdapter.setNewInstance(data)
        // Persisting on every successful load keeps loadDB's offline fallback matching the last
        // list shown.
        updateDB(data)
        hideLoading()
    }

    override fun showMouldListError() {
        val mouldList = loadDB()
        Log.d("MouldListActivity", "loadDB:$mouldList ")
        // With an empty cache, the network error toast is shown and the adapter keeps its current
        // data.
        if (mouldList.size>0){
            loadLocal = true
            mAdapter.setNewInstance(mouldList)
        }else{
            Toast.makeText(this, getString(R.string.network_error), Toast.LENGTH_SHORT).show()
        }
        hideLoading()
    }

    private fun updateDB(data: MutableList<MouldDetails>) {
        // 在更新列表时，更新所有模具下面的 步骤
        Log.d("MouldListActivity", "updateDB: $data")
        // Each delete comes before the matching save, so reloading the same list replaces rows
        // instead of adding copies. Steps and remote controls are cleared per mould by cacheId,
        // while MouldProgram rows are only replaced in requestMouldRemoteControl.
        LitePal.deleteAll(MouldDetails::class.java, "suitId = ?", mSuitId)
        for (mouldDetails in data) {
            LitePal.deleteAll(Mould::class.java, mouldDbKey, mouldDetails.cacheId)
            LitePal.deleteAll(RemoteControl::class.java,"mouldDetails_id = ?",mouldDetails.cacheId)
                LitePal.saveAll(mouldDetails.modelStepList)

        }
        // Details are saved after all of their step rows have been written.
        LitePal.saveAll(data)
    }

    private fun loadDB(): MutableList<MouldDetails> {
        val modelList = LitePal
            .where("suitId = ?", mSuitId)
            .find(MouldDetails::class.java)
        val mutableList = mutableListOf<MouldDetails>()
        for (mouldDetails in modelList) {

            // Each child table is looked up by the mould's cacheId and attached, so the adapter
            // and the tap handler see its steps just as after a network load.
            val programList = LitePal.where(mouldDbKey, mouldDetails.cacheId)
                .find(MouldProgram::class.java)
            val mould = LitePal.where(mouldDbKey, mouldDetails.cacheId).find(Mould::class.java)
            val remote = LitePal.where("mouldDetails_id = ?", mouldDetails.cacheId).find(RemoteControl::class.java)
            mouldDetails.modelProgramList = programList
            mouldDetails.modelStepList = mould
            mouldDetails.remoteControlList = remote
            mutableList.add(mouldDetails)
        }
        return mutableList
    }

    private fun requestMouldRemoteControl(id: String) {
        Log.d("MouldListActivity", "requestMouldRemoteControl: $id")
        val request = RequestModel()
        request.addParams("id", id)
        HttpClient.retrofit.create(MouldApi::class.java).getMouldDetails(request.build())
            .callback({
                Log.d("MouldListActivity", "requestMouldRemoteControl: $it")

                LitePal.deleteAll(MouldProgram::class.java, mouldDbKey, it.cacheId)

                // All deletes run in this first pass and all saves in the next, so every save in
                // the response happens after every delete.
                for (remoteControl in it.remoteControlList) {
                    Log.d("MouldListActivity", "remoteControlList: ${remoteControl.modelId}")
                    LitePal.deleteAll(RemoteControl::class.java,"modelId = ?",remoteControl.modelId)
                    LitePal.deleteAll(RemoteControlItemList::class.java,"remoteControlId = ?",remoteControl.cacheId)
                }
                for (remoteControl in it.remoteControlList) {
                    Log.d(
                        "MouldListActivity",
                        "remoteControlList: ${remoteControl.remoteControlItemList}"
                    )
                    LitePal.saveAll(remoteControl.remoteControlItemList)
                }
                LitePal.saveAll(it.remoteControlList)
                Log.d("MouldListActivity", "modelProgramList: ${it.modelProgramList}")
                LitePal.saveAll(it.modelProgramList)
            }, {
                it.message?.apply {
                    Log.e("MouldListActivity", "updateDB:RequestModel: $this")
                }
            })
    }

    override fun onDestroy() {
        // Stops the downloads started through this activity's DownloadUtils before destruction
        // completes.
        downloadUtils.stopAllDown()
        super.onDestroy()
    }
}
