/*
 * Fills each item_draw_list cell with an AdapterDrawPath. The cell is sized to a fifth of the
 * screen, a selection overlay shows when the item is checked, and the item's base64 picture is
 * loaded. BaseQuickAdapter calls convert for each bound position.
 */
package com.ixtania.syrobot.feature.drawbot.view

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ixtania.syrobot.R
import com.ixtania.syrobot.feature.drawbot.data.AdapterDrawPath
import com.ixtania.syrobot.util.common.DisplayUtil

class DrawListAdapter : BaseQuickAdapter<AdapterDrawPath, DrawListAdapter.ViewHolder>(R.layout.item_draw_list) {

    /**
     * Looks up the four views once, so each bind reuses them.
     */
    class ViewHolder(view: View) : BaseViewHolder(view) {
        val mContent: ConstraintLayout = view.findViewById(R.id.item_draw_content)
        val mBg: View = view.findViewById(R.id.v_bg)
        val mPicIv: ImageView = view.findViewById(R.id.iv_save_path)
        val mChosen: View = view.findViewById(R.id.v_chosen)
    }

    /**
     * Sizes are recomputed on every bind. On a 1080×1920 screen the cell is 216 wide, and the
     * background, picture and overlay are 216×384.
     */
    override fun convert(helper: ViewHolder, item: AdapterDrawPath) {
        val contentParams: ViewGroup.LayoutParams = helper.mContent.layoutParams.apply {
            this.width = DisplayUtil.getScreenWidth(context) / 5
        }
        helper.mContent.layoutParams = contentParams
        helper.mContent.layoutParams = contentParams

        helper.mBg.layoutParams = helper.mBg.layoutParams.apply {
            this.width = DisplayUtil.getScreenWidth(context) / 5
            this.height = DisplayUtil.getScreenHeight(context) / 5
        }

        // The picture takes the background's params, so both share one size.
        helper.mPicIv.layoutParams = helper.mBg.layoutParams

        helper.mChosen.layoutParams = helper.mChosen.layoutParams.apply {
            this.width = DisplayUtil.getScreenWidth(context) / 5
            this.height = DisplayUtil.getScreenHeight(context) / 5
        }
        // Visibility is set on every bind, so recycled cells don't keep an earlier item's
        // selection.
        if (item.checked) {
            helper.mChosen.visibility = View.VISIBLE
        } else {
            helper.mChosen.visibility = View.GONE
        }

        // The base64 string in item.bitmap is decoded again on each bind.
        helper.mPicIv.setImageBitmap(Util.base64ToImage(item.bitmap))

    }
}
