/*
 * Binds LanguageBean items to rows, showing each row's label and a check icon only for the checked
 * item.
 */
package com.ixtania.syrobot.ui.setting

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ixtania.syrobot.R

class LanguageListAdapter : BaseQuickAdapter<LanguageBean, LanguageListAdapter.ViewHolder>(R.layout.item_language_list) {
    override fun convert(holder: ViewHolder, item: LanguageBean) {
        holder.mNameTv.text = item.languageName
        // INVISIBLE rather than GONE keeps the icon's space, so rows stay the same width whether
        // checked or not.
        holder.mCheckedIv.visibility = if (item.checked) View.VISIBLE else View.INVISIBLE
    }

    class ViewHolder(view: View) : BaseViewHolder(view) {
        val mNameTv: TextView = view.findViewById(R.id.tv_language)
        val mCheckedIv: ImageView = view.findViewById(R.id.iv_check)

    }


}
