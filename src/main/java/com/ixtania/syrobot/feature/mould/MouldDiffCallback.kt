package com.ixtania.syrobot.feature.mould

import androidx.recyclerview.widget.DiffUtil
import com.ixtania.syrobot.db.MouldDetails

/**
 * A mould is the same item when its cacheId matches, and unchanged when name and picture match.
 */
class MouldDiffCallback : DiffUtil.ItemCallback<MouldDetails>() {
    override fun areItemsTheSame(oldItem: MouldDetails, newItem: MouldDetails) = oldItem.cacheId == newItem.cacheId

    override fun areContentsTheSame(oldItem: MouldDetails, newItem: MouldDetails) =
        oldItem.name == newItem.name && oldItem.pic == newItem.pic
}
