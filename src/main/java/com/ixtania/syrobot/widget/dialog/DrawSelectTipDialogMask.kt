/*
 * Shows DrawMaskPath entries as a horizontal, single-choice list in a dialog and reports the
 * chosen mask to OnConfirmClickListenerMask. setData rebuilds adapterDrawPaths from the masks and
 * clears the selection, and onViewCreated sizes the window and binds that list to DrawListAdapter.
 * Tapping a row moves the checked flag and decodes its image into selectedBitmap. notifyData lets
 * callers redraw after changing the data.
 */
package com.ixtania.syrobot.widget.dialog

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.ixtania.syrobot.databinding.ViewDrawSelectTipBinding
import com.ixtania.syrobot.db.DrawMaskPath
import com.ixtania.syrobot.ext.onClick
import com.ixtania.syrobot.feature.drawbot.data.AdapterDrawPath
import com.ixtania.syrobot.feature.drawbot.view.DrawListAdapter
import com.ixtania.syrobot.util.common.DisplayUtil

class DrawSelectTipDialogMask(context: Context) : BaseDialog<ViewDrawSelectTipBinding>(context) {

    private var onConfirmClickListenerMask: OnConfirmClickListenerMask? = null
    private lateinit var drawListAdapter: DrawListAdapter
    private lateinit var adapterData: List<DrawMaskPath>
    /**
     * This list is passed to the adapter with setNewInstance in onViewCreated, so later setData
     * calls refill the list the adapter draws from, and notifyData then makes the change visible.
     */
    private var adapterDrawPaths: MutableList<AdapterDrawPath> = mutableListOf()
    private var preSelectIndex = 0
    private var currentSelectIndex = 0
    private var selectedBitmap: Bitmap? = null

    fun setOnConfirmClickListener(onConfirmClickListener: OnConfirmClickListenerMask) {
        this.onConfirmClickListenerMask = onConfirmClickListener
    }

    override fun getViewBinding(): ViewDrawSelectTipBinding {
        val binding = ViewDrawSelectTipBinding.inflate(layoutInflater, null, false)

        return binding
    }

    override fun onViewCreated() {

        val window = window!!
        val attributes = window.attributes
        val screenHeight: Int = DisplayUtil.getScreenHeight(context)
        val screenWidth: Int = DisplayUtil.getScreenWidth(context)

        // Sized to three quarters of the screen height and three fifths of its width, so an 800 by
        // 1280 pixel screen gives 600 by 768.
        attributes.height = (screenHeight * 3 / 4)
        attributes.width = (screenWidth * 3 / 5)

        window.attributes = attributes

        binding.btnCancel.onClick {
            dismiss()
        }

        binding.btnConfirm.onClick {

            // Reads currentSelectIndex rather than the checked flags, and does not dismiss the
            // dialog.
            adapterData.getOrNull(currentSelectIndex)?.let {
                onConfirmClickListenerMask?.onConfirm(selectedBitmap, it)
            }
        }


        val linearLayoutManager = LinearLayoutManager(context)
        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        (binding.rcvDraw.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        binding.rcvDraw.layoutManager = linearLayoutManager
        drawListAdapter = DrawListAdapter()
        drawListAdapter.setNewInstance(adapterDrawPaths)
        binding.rcvDraw.adapter = drawListAdapter

        drawListAdapter.setOnItemClickListener { _, _, position ->
            adapterDrawPaths[preSelectIndex].checked = false
            // If position equals preSelectIndex, the clear and the toggle cancel out and the row
            // stays checked, and the same row is then notified twice.
            adapterDrawPaths[position].checked = !adapterDrawPaths[position].checked
            selectedBitmap = base64ToImage(adapterDrawPaths[position].bitmap)
            drawListAdapter.notifyItemChanged(position)
            drawListAdapter.notifyItemChanged(preSelectIndex)
            preSelectIndex = position
            currentSelectIndex = position

        }


    }

    fun setData(drawPaths: List<DrawMaskPath>): DrawSelectTipDialogMask {

        adapterDrawPaths.clear()
        preSelectIndex = 0
        currentSelectIndex = 0
        selectedBitmap = null
        adapterData = drawPaths
        drawPaths.forEach {
            adapterDrawPaths.add(AdapterDrawPath(it.name, it.bitmap))
        }

        return this

    }

    /**
     * drawListAdapter is lateinit, so this throws if called before onViewCreated has created the
     * adapter.
     */
    fun notifyData() {
        drawListAdapter.notifyDataSetChanged()
    }

    /**
     * Base64.decode throws IllegalArgumentException on malformed input, and BitmapFactory returns
     * null when the bytes are not a decodable image.
     */
    private fun base64ToImage(encodedString: String): Bitmap? {
        val decodedBytes: ByteArray = Base64.decode(encodedString, Base64.DEFAULT)
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.size)
    }


    interface OnConfirmClickListenerMask {
        fun onConfirm(bitmap: Bitmap?, curSelectDrawPath: DrawMaskPath)

    }

    companion object {

        private const val TAG = "DrawSelectTipDialog"
    }


}
