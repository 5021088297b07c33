/*
 * Binds each mould row and shows how much of its step-image folder is on disk. A full bind first
 * removes files that are no longer in the step list. It then hides the badge, shows a percent, or
 * shows the download icon when the folder is missing. A partial bind with payload 900 or 901 from
 * the activity only updates the badge. Both compute files on disk times 100 divided by the step
 * count, and an empty step list counts as 100.
 */
package com.ixtania.syrobot.feature.mould

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ixtania.syrobot.R
import com.ixtania.syrobot.data.FileConfig
import com.ixtania.syrobot.db.Mould
import com.ixtania.syrobot.db.MouldDetails
import com.ixtania.syrobot.ext.load
import com.ixtania.syrobot.util.common.FileUtil
import com.ixtania.syrobot.net.HttpClient

import java.io.File

class MouldListAdapter :
    BaseQuickAdapter<MouldDetails, MouldListAdapter.ViewHolder>(R.layout.item_mould_list) {
    /**
     * Scratch list of indices into one listFiles() result; it is filled and then cleared within
     * each deleteNotAvaFiles call.
     */
    private val localNotAvailableFiles = mutableListOf<Int>()

    override fun convert(helper: ViewHolder, item: MouldDetails) {
        helper.mNameTv.text = item.name
        helper.mPicIv.load(HttpClient.picHost + item.pic)
        val mouldPath = FileConfig.PATH_IMAGES + item.name + item.cacheId + "/"
        val fileLocal = File(mouldPath)
        if (fileLocal.exists()) {
            // Stray files are removed before counting so they cannot inflate the percent.
            deleteNotAvaFiles(item.modelStepList, fileLocal.listFiles())
            val localFileSize = fileLocal.listFiles().size
            // e.g. 5 files for 20 steps shows "25%"; the integer division rounds down, so 19 of 20
            // shows 95 and only a full folder reaches 100.
            val downPercent = if (item.modelStepList.isEmpty()) 100 else localFileSize * 100 / item.modelStepList.size
            if (downPercent == 100) {
                helper.mDownTv.visibility = View.GONE
            } else {
                helper.mDownTv.visibility = View.VISIBLE
                helper.mDownTv.text = "$downPercent%"
                helper.mDownTv.setBackgroundResource(R.mipmap.icon_circle_grey_bg)
                helper.mPicIv.also {
                    it.setImageDrawable(it.drawable)
                }
            }
        } else {
            helper.mDownTv.visibility = View.VISIBLE
            helper.mDownTv.text = ""
            helper.mDownTv.setBackgroundResource(R.mipmap.icon_down)
        }
    }

    /**
     * Runs for notifyItemChanged with a payload, and the percent is read from disk again on each
     * call.
     */
    override fun convert(holder: ViewHolder, item: MouldDetails, payloads: List<Any>) {
        super.convert(holder, item, payloads)
        val mouldPath = FileConfig.PATH_IMAGES + item.name + item.cacheId + "/"
        val fileLocal = File(mouldPath)
        val fileSize = fileLocal.listFiles().size
        val downPercent = if (item.modelStepList.isEmpty()) 100 else fileSize * 100 / item.modelStepList.size
        payloads.forEach { payload ->
            when (payload as Int) {
                // 900 switches the badge to the grey-circle percent style; the activity sends it
                // when a download starts and when a queue completes.
                900 -> {
                    holder.mDownTv.visibility = View.VISIBLE
                    holder.mDownTv.text = "$downPercent%"
                    holder.mDownTv.setBackgroundResource(R.mipmap.icon_circle_grey_bg)
                    holder.mPicIv.also {
                        it.setImageDrawable(it.drawable)
                    }
                }
                // 901 only refreshes the number while files are still arriving.
                901 -> {
                    holder.mDownTv.text = "$downPercent%"
                }
            }
        }
        // Checked after all payloads, so a finished folder hides the badge whichever payload came.
        if (downPercent == 100) {
            holder.mDownTv.visibility = View.GONE
        }
    }

    /**
     * 删除在线项目文件没有但是本地文件存在的文件。
     */
    private fun deleteNotAvaFiles(onlineFiles: List<Mould>, localFiles: Array<out File>?) {
        // Compares by picName(); the index of each local file without a matching step is recorded,
        // and those files are then deleted.
        localFiles?.takeIf { it.isNotEmpty() }?.forEachIndexed { localIndex, localFile ->
            run findOnline@{
                onlineFiles.forEachIndexed { _, onlineMould ->
                    if (onlineMould.picName() == localFile.name) {
                        return@findOnline
                    }
                }
                localNotAvailableFiles.add(localIndex)
            }
        }
        if (localNotAvailableFiles.size > 0) {
            localNotAvailableFiles.forEach {
                localFiles?.get(it)?.let { file ->
                    FileUtil.deleteFile(file)
                }
            }
            localNotAvailableFiles.clear()
        }
    }

    class ViewHolder(view: View) : BaseViewHolder(view) {
        val mPicIv: ImageView = view.findViewById(R.id.iv_mould)
        val mNameTv: TextView = view.findViewById(R.id.tv_name)
        val mDownTv: TextView = view.findViewById(R.id.tv_down)

    }
}
