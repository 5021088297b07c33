/*
 * Binds area rows, showing the international area code next to a name. When the language
 * preference is Chinese or Thai, the row shows the local name, and for any other language it shows
 * the English name. The language is read through a Preference delegate with App.defLanguage as its
 * default.
 */
package com.ixtania.syrobot.ui.user

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.miveria.base.bean.AreaBean
import com.miveria.base.util.LanguageUtil
import com.miveria.base.util.Preference
import com.ixtania.syrobot.App
import com.ixtania.syrobot.R

class AreaListAdapter : BaseQuickAdapter<AreaBean, AreaListAdapter.ViewHolder>(R.layout.item_area_list) {


    override fun convert(holder: ViewHolder, item: AreaBean) {
        // The Chinese and Thai branches both show item.name, and only other languages use nameEn.
        when (language) {
            LanguageUtil.LanguageType.CHINESE.language -> {
                holder.mNameTv.text = item.name
            }
            LanguageUtil.LanguageType.THAILAND.language -> {
                holder.mNameTv.text = item.name
            }
            else -> {
                holder.mNameTv.text = item.nameEn
            }
        }
        holder.mCodeTv.text = item.internationalAreaCode
    }

    class ViewHolder(view: View) : BaseViewHolder(view) {
        val mNameTv: TextView
        val mCodeTv: TextView

        /**
         * Looks up both text views once per created row.
         */
        init {
            mNameTv = view.findViewById(R.id.area_name)
            mCodeTv = view.findViewById(R.id.area_code)
        }
    }

    val language by Preference.string("com.miveria.base.LANGUAGE", App.defLanguage)
}
