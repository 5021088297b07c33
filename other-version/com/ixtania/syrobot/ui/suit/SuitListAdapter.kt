/*
 * Binds suit items into a list, one row per SuitInfoBean. Each bind loads the item's picture into
 * a MatrixBottomScaleImageView at that view's current width and height, with the adapter itself as
 * the Glide listener. It then sets the selection animation and the row background from isChosen.
 * One showAnim flag, set through initAnim, is shared by every row, and the Glide callbacks only
 * log.
 */
package com.ixtania.syrobot.ui.suit

import android.graphics.drawable.Drawable
import android.util.Log
import android.view.View
import androidx.core.content.ContextCompat
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.miveria.base.ext.loadOverrideLis
import com.ixtania.syrobot.R
import com.ixtania.syrobot.bean.SuitInfoBean
import com.ixtania.syrobot.widget.MatrixBottomScaleImageView

class SuitListAdapter : BaseQuickAdapter<SuitInfoBean, SuitListAdapter.ViewHolder>(
        R.layout.item_suit_list
), RequestListener<Drawable> {

    /**
     * Passed to every row's showAnim call, so a change through initAnim affects only rows bound
     * after it.
     */
    private var showAnim: Boolean = true

    override fun convert(holder: ViewHolder, item: SuitInfoBean) {
        holder.mPicIv.loadOverrideLis(
                "https://cdn.example" + item.suitInfo.pic,
                holder.mPicIv.width,
                holder.mPicIv.height,
                false,
                this
        )
        // Views are recycled, so the animation state is reset from isChosen on every bind.
        holder.mPicIv.showAnim(item.isChosen, showAnim)
        // Both branches set a background, so a recycled row never keeps the previous item's
        // selected look.
        if (item.isChosen) {
            holder.mBg.background = ContextCompat.getDrawable(context, R.drawable.jcbp_suit_item_bg_select)
        } else {
            holder.mBg.background = ContextCompat.getDrawable(context, R.drawable.jcbp_suit_item_bg)
        }
    }

    fun initAnim(showAnim: Boolean) {
        this.showAnim = showAnim
    }

    /**
     * Looks up the row's views once, when the holder is created, not on each bind.
     */
    class ViewHolder(view: View) : BaseViewHolder(view) {
        val mPicIv: MatrixBottomScaleImageView = view.findViewById(R.id.iv_suit)
        val mBg: View = view.findViewById(R.id.v_item_bg)
        val mMask: View = view.findViewById(R.id.v_mask)
    }

    companion object {
        private const val TAG = "SuitListAdapter"
    }

    override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable>?,
            isFirstResource: Boolean
    ): Boolean {
        Log.e(TAG, "onLoadFailed: $e")
        // Returning false means the listener did not handle the failure, so Glide goes on with its
        // normal failure handling.
        return false
    }

    override fun onResourceReady(
            resource: Drawable?,
            model: Any?,
            target: Target<Drawable>?,
            dataSource: DataSource?,
            isFirstResource: Boolean
    ): Boolean {
        Log.e(TAG, "onResourceReady")
        // Returning false lets Glide place the loaded drawable into the target as usual.
        return false
    }
}
