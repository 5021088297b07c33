/*
 * Lets the user pick one saved drawing from a horizontal list and passes it to a confirm listener.
 * setData wraps each DrawPath as a row and resets the selection; a row tap moves the check mark,
 * decodes that row's Base64 image and records the index, and confirm sends the bitmap with the
 * matching DrawPath. The window takes a share of the screen.
 */
package com.ixtania.syrobot.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.miveria.base.ext.onClick
import com.miveria.base.util.DisplayUtil
import com.ixtania.syrobot.databinding.ViewDrawSelectTipBinding
import com.ixtania.syrobot.db.DrawPath
import com.ixtania.syrobot.ui.drawbot.AdapterDrawPath
import com.ixtania.syrobot.ui.drawbot.DrawListAdapter

/**
 * 选择草图提示弹窗
 */

class DrawSelectTipDialog(context: Context) : BaseDialog<ViewDrawSelectTipBinding>(context) {

    private var onConfirmClickListener: OnConfirmClickListener? = null
    private lateinit var drawListAdapter: DrawListAdapter
    private var selectedBitmap: Bitmap? = null
    /**
     * One row per DrawPath in the same order, so a row position is also an index into adapterData.
     */
    private var adapterDrawPaths: MutableList<AdapterDrawPath> = mutableListOf()
    private lateinit var adapterData: List<DrawPath>
    /**
     * Row whose check mark is cleared on the next tap.
     */
    private var preSelectIndex = 0
    private var currentSelectIndex = 0

    companion object {
        private const val TAG = "DrawSelectTipDialog"
    }

    fun setOnConfirmClickListener(onConfirmClickListener: OnConfirmClickListener) {
        this.onConfirmClickListener = onConfirmClickListener
    }

    override val viewBinding: ViewDrawSelectTipBinding
        get() = ViewDrawSelectTipBinding.inflate(layoutInflater, null, false)

    override fun onViewCreated() {
        val lp = window!!.attributes
        val screenHeight = DisplayUtil.getScreenHeight(context)
        val screenWidth = DisplayUtil.getScreenWidth(context)
        // Integer math: a 1920x1080 screen gives a window 1440 tall and 648 wide.
        lp.height = screenHeight * 3 / 4
        lp.width = screenWidth * 3 / 5
        window!!.attributes = lp
        binding.btnCancel.onClick {
            dismiss()
        }
        binding.btnConfirm.onClick {
            // Needs setData first; an empty list sends nothing. Before any tap this sends a null
            // bitmap and item 0.
            adapterData.getOrNull(currentSelectIndex)?.let { onConfirmClickListener?.onConfirm(selectedBitmap, it) }
        }
        binding.rcvDraw.layoutManager = LinearLayoutManager(context).apply {
            this.orientation = LinearLayoutManager.HORIZONTAL
        }
        (binding.rcvDraw.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        drawListAdapter = DrawListAdapter().apply {
            data = adapterDrawPaths
        }
        binding.rcvDraw.adapter = drawListAdapter
        drawListAdapter.setOnItemClickListener { adapter, view, position ->
            adapterDrawPaths[preSelectIndex].checked = false
            adapterDrawPaths[position].checked = !adapterDrawPaths[position].checked
            selectedBitmap = base64ToImage(adapterDrawPaths[position].bitmap)
            this.drawListAdapter.notifyItemChanged(position)
            this.drawListAdapter.notifyItemChanged(preSelectIndex)
            preSelectIndex = position
            currentSelectIndex = position
        }
    }

    fun setData(drawPaths: List<DrawPath>): DrawSelectTipDialog {
        adapterDrawPaths.clear()
        preSelectIndex = 0
        currentSelectIndex = 0
        selectedBitmap = null
        adapterData = drawPaths
        for (data in drawPaths) {
            adapterDrawPaths.add(AdapterDrawPath(data.name, data.bitmap))
        }

        return this
    }

    /**
     * Throws on invalid Base64, and returns null when the bytes are not a decodable image.
     */
    private fun base64ToImage(imageStr: String): Bitmap? {
        val bytes: ByteArray = Base64.decode(imageStr, Base64.DEFAULT)
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    }

    interface OnConfirmClickListener {
        // 确认事件
        fun onConfirm(bitmap: Bitmap?, drawPath: DrawPath)
    }
}
