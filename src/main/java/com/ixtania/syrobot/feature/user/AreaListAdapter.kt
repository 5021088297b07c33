/*
 * Binds each AreaBean to an item_area_list row that shows a name and the international area code.
 * The row shows the name field when the language preference is Chinese or Thai, and nameEn
 * otherwise.
 */
package com.ixtania.syrobot.feature.user

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ixtania.syrobot.App
import com.ixtania.syrobot.R
import com.ixtania.syrobot.bean.AreaBean
import com.ixtania.syrobot.util.common.LanguageUtil
import com.ixtania.syrobot.util.common.Preference

class AreaListAdapter : BaseQuickAdapter<AreaBean, AreaListAdapter.ViewHolder>(R.layout.item_area_list) {

    /**
     * Read from the language preference, defaulting to App.defLanguage when it is not set.
     */
    val language by Preference.string("com.miveria.base.LANGUAGE", App.defLanguage)

    override fun convert(holder: ViewHolder, item: AreaBean) {

        when (language) {
            LanguageUtil.LanguageType.CHINESE.language, LanguageUtil.LanguageType.THAILAND.language -> holder.mNameTv.text = item.name
            else -> holder.mNameTv.text = item.nameEn
        }
        holder.mCodeTv.text = item.internationalAreaCode
    }


    /**
     * Looks up both TextViews once per holder, so convert only sets their text.
     */
    class ViewHolder(view: View) : BaseViewHolder(view) {

        val mNameTv: TextView = view.findViewById(R.id.area_name)
        val mCodeTv: TextView = view.findViewById(R.id.area_code)
    }

}
