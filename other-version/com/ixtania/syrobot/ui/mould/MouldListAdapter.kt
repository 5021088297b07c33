/*
 * Binds MouldDetails items to list rows with a name, a remote picture and a download indicator. A
 * full bind looks in a local directory named from the item's name and cacheId, deletes files that
 * match no step's picName(), then shows the share of steps present as a percentage, hiding it at
 * 100. Partial rebinds take Int payload codes and refresh only the indicator from the same file
 * count.
 */
package com.ixtania.syrobot.ui.mould

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.miveria.base.FileConfig
import com.miveria.base.ext.load
import com.miveria.base.util.FileUtil
import com.ixtania.syrobot.R
import com.ixtania.syrobot.db.Mould
import com.ixtania.syrobot.db.MouldDetails

import java.io.File

class MouldListAdapter : BaseQuickAdapter<MouldDetails, MouldListAdapter.ViewHolder>(R.layout.item_mould_list) {
    override fun convert(helper: ViewHolder, item: MouldDetails) {
        helper.mNameTv.setText(item.name)
        // The item's pic is appended straight to the fixed host prefix, so it has to begin with a
        // path.
        helper.mPicIv.load("https://images.example${item.pic}")

        val filePath = "${FileConfig.PATH_IMAGES}${item.name}${item.cacheId}/"
        val localFile = File(filePath)
        // A missing directory means nothing is downloaded, so the else branch shows the download
        // icon with no text.
        if (localFile.exists()) {
            // Unmatched files are deleted before counting, and listFiles() is read again
            // afterwards, so the percentage counts only files that match a step.
            deleteNotAvaFiles(item.modelStepList, localFile.listFiles())
            // Integer division: 3 files for 4 steps gives 75. An item with no steps counts as
            // complete.
            val progress = if (item.modelStepList.isEmpty()) 100 else localFile.listFiles().size * 100 / (item.modelStepList.size)
            if (progress == 100) {
                helper.mDownTv.visibility = View.GONE
            } else {
                helper.mDownTv.visibility = View.VISIBLE
                helper.mDownTv.setText("$progress%")
                helper.mDownTv.setBackgroundResource(R.mipmap.icon_circle_grey_bg)
                helper.mPicIv.setImageDrawable(helper.mPicIv.drawable)
            }
        } else {
            helper.mDownTv.visibility = View.VISIBLE
            helper.mDownTv.setText("")
            helper.mDownTv.setBackgroundResource(R.mipmap.icon_down)
        }
    }

    /**
     * 局部刷新
     */
    override fun convert(
        holder: ViewHolder,
        item: MouldDetails,
        payloads: List<Any>
    ) {
        super.convert(holder, item, payloads)
        val filePath = "${FileConfig.PATH_IMAGES}${item.name}${item.cacheId}/"
        // The count here is taken without first deleting unmatched files.
        val progress = if (item.modelStepList.isEmpty()) 100 else File(filePath).listFiles().size * 100 / item.modelStepList.size

        payloads.forEach {
            // Each payload has to be an Int. 900 switches the indicator to progress mode on the
            // grey circle, and 901 only updates the text.
            when (it as Int) {
                900 -> {
                    holder.mDownTv.visibility = View.VISIBLE
                    holder.mDownTv.setText("$progress%")
                    holder.mDownTv.setBackgroundResource(R.mipmap.icon_circle_grey_bg)
                    holder.mPicIv.setImageDrawable(holder.mPicIv.drawable)
                }
                901 -> {
                    holder.mDownTv.setText("$progress%")
                }
            }
        }

        if (progress == 100) {// 所有文件都已存在时隐藏进度
            holder.mDownTv.visibility = View.GONE
        }
    }

    class ViewHolder(view: View) : BaseViewHolder(view) {
        val mPicIv: ImageView = view.findViewById(R.id.iv_mould)
        val mNameTv: TextView = view.findViewById(R.id.tv_name)
        val mDownTv: TextView = view.findViewById(R.id.tv_down)
    }

    /**
     * 清除不可用文件：在线图列表中没有该图片
     */
    private val localNotAvailableFiles = ArrayList<Int>()
    /**
     * Collects the indexes of local files whose name equals no step's picName(), then deletes
     * them. The index list is a shared field, so it is cleared after each use to keep indexes from
     * carrying over to the next item.
     */
    private fun deleteNotAvaFiles(onlineFiles: List<Mould>, localFiles: Array<File>?) {
        if (!localFiles.isNullOrEmpty()) {
            localFiles.forEachIndexed { localI: Int, localF: File ->
                // 如果本地文件在在线图列表中找不到同名图片，则表示该文件是不可用的
                val target = onlineFiles.filter { onlineF: Mould ->
                    onlineF.picName() == localF.name
                }
                if (target.isNullOrEmpty()) {
                    localNotAvailableFiles.add(localI)
                }
            }
        }

        if (localNotAvailableFiles.isNotEmpty()) {
            // 删除本地不可用文件
            localNotAvailableFiles.forEach {
                localFiles?.get(it)?.let { file ->
                    FileUtil.deleteFile(file)
                }
            }
            localNotAvailableFiles.clear()
        }
    }
}
