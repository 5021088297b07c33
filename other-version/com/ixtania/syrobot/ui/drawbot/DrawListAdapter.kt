/*
 * Binds AdapterDrawPath items to list cells, each showing a saved drawing. Each cell is one fifth
 * of the screen width. Its background, picture and selection overlay are each one fifth of the
 * screen width and one fifth of the screen height. The picture is decoded from the item's base64
 * string through DrawUtil, and the overlay appears only for checked items. ViewHolder looks up the
 * four views once, and convert resizes and fills them on every bind.
 */
package com.ixtania.syrobot.ui.drawbot

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.miveria.base.util.DisplayUtil
import com.miveria.libdraw.DrawUtil
import com.ixtania.syrobot.R

class DrawListAdapter : BaseQuickAdapter<AdapterDrawPath, DrawListAdapter.ViewHolder>(
    R.layout.item_draw_list
) {

    /**
     * Sizes are recomputed from the screen on every bind. On a 1080×2340 screen, for example,
     * cells are 216 px wide and the images are 216×468 px.
     */
    override fun convert(helper: ViewHolder, item: AdapterDrawPath) {
        val layoutParams = helper.mContent.layoutParams
        layoutParams.width = DisplayUtil.getScreenWidth(context) / 5
        helper.mContent.layoutParams = layoutParams
        helper.mContent.layoutParams = layoutParams
        val layoutParams1 = helper.mBg.layoutParams
        layoutParams1.width = DisplayUtil.getScreenWidth(context) / 5
        layoutParams1.height = DisplayUtil.getScreenHeight(context) / 5
        helper.mBg.layoutParams = layoutParams1
        // The background and the picture share the same LayoutParams object, so both get the same
        // width and height.
        helper.mPicIv.layoutParams = layoutParams1
        val layoutParams2 = helper.mChosen.layoutParams
        layoutParams2.width = DisplayUtil.getScreenWidth(context) / 5
        layoutParams2.height = DisplayUtil.getScreenHeight(context) / 5
        helper.mChosen.layoutParams = layoutParams2
        // Set on every bind in both directions, so a recycled cell never keeps the previous item's
        // selection.
        helper.mChosen.visibility = if (item.checked) View.VISIBLE else View.GONE
        helper.mPicIv.setImageBitmap(DrawUtil.getInstance().base64ToImage(item.bitmap))
    }

    /**
     * Resolves its views once per holder, so convert does no further lookups.
     */
    class ViewHolder(view: View) : BaseViewHolder(view) {
        val mContent: ConstraintLayout
        val mBg: View
        val mPicIv: ImageView
        val mChosen: View

        init {
            mContent = view.findViewById(R.id.item_draw_content)
            mBg = view.findViewById(R.id.v_bg)
            mPicIv = view.findViewById(R.id.iv_save_path)
            mChosen = view.findViewById(R.id.v_chosen)
        }

    }
}
