/*
 * Binds each `LanguageBean` into an `item_language_list` row. A checked bean selects the row's
 * border view and uses `font_black` text; any other bean uses white text.
 */
package com.ixtania.syrobot.feature.setting

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ixtania.syrobot.R

class LanguageListAdapter : BaseQuickAdapter<LanguageBean, LanguageListAdapter.ViewHolder>(
    R.layout.item_language_list
) {

    override fun convert(holder: ViewHolder, item: LanguageBean) {

        holder.mNameTv.text = item.languageName
        holder.borderBackgroundView.isSelected = item.checked
        holder.mNameTv.setTextColor(ContextCompat.getColor(context,if(item.checked) R.color.font_black else R.color.white))
    }

    /**
     * Looks up the name text and the border view once per holder, so `convert` only sets values.
     */
    class ViewHolder(view: View) : BaseViewHolder(view) {
        val mNameTv: TextView = view.findViewById(R.id.tv_language)

        val borderBackgroundView:View = view.findViewById(R.id.border_background_view)
    }
}
