/*
 * Binds each SuitInfoBean to a list row. It loads the row's picture through Glide with this
 * adapter as the request listener, runs the image view's animation, and picks one of three
 * backgrounds from the chosen state and suit type. initAnim sets a flag that is read on every
 * later bind, so it affects only rows bound after it is called. Load failures are only logged, and
 * both listener callbacks return false so Glide still updates the target itself.
 */
package com.ixtania.syrobot.feature.suit.view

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
import com.ixtania.syrobot.R
import com.ixtania.syrobot.bean.SuitInfoBean
import com.ixtania.syrobot.data.SUIT_TYPE_SMART_ALL
import com.ixtania.syrobot.ext.loadOverrideLis
import com.ixtania.syrobot.widget.MatrixImageView.MatrixBottomScaleImageView
import com.ixtania.syrobot.net.HttpClient

class SuitListAdapter : BaseQuickAdapter<SuitInfoBean, SuitListAdapter.ViewHolder>(R.layout.item_suit_list), RequestListener<Drawable> {

    /**
     * Defaults to true and is passed to showAnim each time a row is bound.
     */
    private var showAnim = true

    override fun convert(helper: ViewHolder, item: SuitInfoBean) {
        // URL is the server's picture host plus the item's pic path. The width and height are the
        // view's current size, which is 0 before its first layout.
        helper.mPicIv.loadOverrideLis(
            "${HttpClient.picHost}${item.suitInfo.pic}",
            helper.mPicIv.width,
            helper.mPicIv.height,
            listener = this
        )
        helper.mPicIv.showAnim(item.isChosen, showAnim)
        if (item.isChosen) {
            // Chosen rows of type SUIT_TYPE_SMART_ALL get the smart selected background, other
            // chosen rows get the plain selected one, and unchosen rows get the default
            // background.
            if (item.suitInfo.type == SUIT_TYPE_SMART_ALL) {
                helper.mBg.background = ContextCompat.getDrawable(context, R.drawable.jcbp_suit_item_bg_select_smart)
            } else
                helper.mBg.background = ContextCompat.getDrawable(context, R.drawable.jcbp_suit_item_bg_select)
        } else
            helper.mBg.background = ContextCompat.getDrawable(context, R.drawable.jcbp_suit_item_bg)
    }

    fun initAnim(showAnim: Boolean) {
        this.showAnim = showAnim
    }

    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable>?,
        isFirstResource: Boolean
    ): Boolean {
        Log.e(TAG, "onLoadFailed: $e")
        // Returning false lets Glide go on with its normal failure handling for the target, so a
        // failed image is only logged here.
        return false
    }

    override fun onResourceReady(
        resource: Drawable?,
        model: Any?,
        target: Target<Drawable>?,
        dataSource: DataSource?,
        isFirstResource: Boolean
    ): Boolean {
        // Returning false leaves Glide to set the loaded drawable on the target itself.
        return false
    }

    /**
     * Looks up the row's views once when the holder is created, so convert does not repeat
     * findViewById on each bind.
     */
    class ViewHolder(view: View) : BaseViewHolder(view) {
        val mPicIv: MatrixBottomScaleImageView = view.findViewById(R.id.iv_suit)
        val mBg: View = view.findViewById(R.id.v_item_bg)
        val mMask: View = view.findViewById(R.id.v_mask)
    }

    companion object {
        private const val TAG = "SuitListAdapter"
    }
}
