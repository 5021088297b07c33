/*
 * Shows a list of mask drawings in a dialog, lets the user pick one, and hands the pick to a
 * listener on confirm. setData copies each DrawMaskPath's name and Base64 image into
 * adapterDrawPaths, which the adapter draws, and keeps the source list for confirm. A tap moves
 * the check mark, decodes that row's image into selectedBitmap and records the row's index.
 * Confirm then uses that index to pick the DrawMaskPath.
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
import com.ixtania.syrobot.db.DrawMaskPath
import com.ixtania.syrobot.ui.drawbot.AdapterDrawPath
import com.ixtania.syrobot.ui.drawbot.DrawListAdapter

class DrawSelectTipDialogMask(context: Context) : BaseDialog<ViewDrawSelectTipBinding>(context) {

    private lateinit var drawListAdapter: DrawListAdapter
    private val adapterDrawPaths: MutableList<AdapterDrawPath> = mutableListOf()
    private var selectedBitmap: Bitmap? = null
    private var preSelectIndex = 0
    private var currentSelectIndex = 0
    private var onConfirmClickListenerMask: OnConfirmClickListenerMask? = null
    private lateinit var adapterData: List<com.ixtania.syrobot.db.DrawMaskPath>
    companion object {
        private const val TAG = "DrawSelectTipDialog"
    }

    override fun getViewBinding() = ViewDrawSelectTipBinding.inflate(layoutInflater, null, false)

    override fun onViewCreated() = binding.run {
        val attributes = window!!.attributes
        val height = DisplayUtil.getScreenHeight(context)
        val width = DisplayUtil.getScreenWidth(context)
        // Integer math: a 1080-pixel-high, 1920-pixel-wide screen gives a window 810 high and 1152
        // wide.
        attributes.height = height * 3 / 4
        attributes.width = width * 3 / 5
        window!!.attributes = attributes

        btnCancel.onClick {
            dismiss()
        }
       
        btnConfirm.onClick {
            // Does not dismiss. The bitmap is null until an item is tapped, but the index starts
            // at 0, so entry 0 is passed anyway. An empty list sends nothing.
            adapterData.getOrNull(currentSelectIndex)?.let { onConfirmClickListenerMask?.onConfirm(selectedBitmap, it) }
        }

        val layoutManager = LinearLayoutManager(context )
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        (binding.rcvDraw.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        binding.rcvDraw.layoutManager = layoutManager
        drawListAdapter = DrawListAdapter()
        drawListAdapter.data = adapterDrawPaths
        rcvDraw.adapter = drawListAdapter
        drawListAdapter.setOnItemClickListener { adapter, _, position ->
            adapterDrawPaths[preSelectIndex].checked = false
            adapterDrawPaths[position].checked = !adapterDrawPaths[position].checked
            // The image is decoded again on every tap, including repeat taps on the same row.
            selectedBitmap = base64ToImage(adapterDrawPaths[position].bitmap)
            drawListAdapter.notifyItemChanged(position)
            drawListAdapter.notifyItemChanged(preSelectIndex)
            preSelectIndex = position
            currentSelectIndex = position
        }
    }

    fun setOnConfirmClickListener(onConfirmClickListener: OnConfirmClickListenerMask) {
        onConfirmClickListenerMask = onConfirmClickListener
    }

    /**
     * adapterData keeps the given list so confirm's index maps to the same entry as the row. No
     * redraw happens here; call notifyData afterwards. The selection and its bitmap are reset.
     */
    fun setData(drawPaths: List<com.ixtania.syrobot.db.DrawMaskPath>): DrawSelectTipDialogMask {
        adapterDrawPaths.clear()
        preSelectIndex = 0
        currentSelectIndex = 0
        selectedBitmap = null
        adapterData = drawPaths
        // Rows are added in list order, so row i matches drawPaths[i], which confirm relies on.
        drawPaths.forEach {
            adapterDrawPaths.add(AdapterDrawPath(it.name, it.bitmap))
        }
        return this
    }

    fun notifyData() {
        // Redraws the whole list. The adapter is lateinit and is set in onViewCreated, so this
        // must not be called before the dialog's view exists.
        drawListAdapter.notifyDataSetChanged()
    }
    /**
     * Base64.decode throws IllegalArgumentException on malformed input, and decodeByteArray
     * returns null when the bytes are not an image.
     */
    private fun base64ToImage(base64String: String): Bitmap? {

        // 将Base64字符串解码为字节数组
        val decodedString = Base64.decode(base64String, Base64.DEFAULT)
        // 解码字节数组，生成Bitmap对象
        return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size)
    }

    interface OnConfirmClickListenerMask {
        /**
         * bitmap is null if confirm is pressed before any row was tapped.
         */
        fun onConfirm(bitmap: Bitmap?, path: com.ixtania.syrobot.db.DrawMaskPath)
    }
}
