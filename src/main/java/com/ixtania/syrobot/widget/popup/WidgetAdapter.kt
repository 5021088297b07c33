/*
 * Binds MultipleItem entries to picker rows in two steps. The init block pairs each itemType with
 * a layout, and the base multi-item adapter inflates the matching layout for each row. Then
 * convert fills the row by choosing a drawable from the item's tag. So itemType decides the shape
 * of the row, and tag decides its picture. An entry needs a registered itemType to get a layout.
 * Its tag must have a branch in convert to get an image.
 */
package com.ixtania.syrobot.widget.popup

import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ixtania.syrobot.R

class WidgetAdapter(data: MutableList<MultipleItem>?) :
    BaseMultiItemQuickAdapter<MultipleItem, BaseViewHolder>(data) {
    /**
     * Reads only item.tag. The selected and color fields are not applied here, so entries that
     * differ only in those fields bind the same drawable.
     */
    override fun convert(holder: BaseViewHolder, item: MultipleItem) {
        // Each tag maps to the drawable with the same number, e.g. 221 to diy_221. Every layout
        // registered below must contain a view with id item. A tag with no branch sets nothing on
        // the holder.
        when(item.tag){
            211->{
                holder.setImageDrawable(R.id.item,ContextCompat.getDrawable(context, R.drawable.diy_211))
            }
            221->{
                holder.setImageDrawable(R.id.item,ContextCompat.getDrawable(context, R.drawable.diy_221))
            }
            222->{
                holder.setImageDrawable(R.id.item,ContextCompat.getDrawable(context, R.drawable.diy_222))
            }
            223->{
                holder.setImageDrawable(R.id.item,ContextCompat.getDrawable(context, R.drawable.diy_223))
            }
            224->{
                holder.setImageDrawable(R.id.item,ContextCompat.getDrawable(context, R.drawable.diy_224))
            }
            231->{
                holder.setImageDrawable(R.id.item,ContextCompat.getDrawable(context, R.drawable.diy_231))
            }
            441->{
                holder.setImageDrawable(R.id.item,ContextCompat.getDrawable(context, R.drawable.diy_441))
            }
            442->{
                holder.setImageDrawable(R.id.item,ContextCompat.getDrawable(context, R.drawable.diy_442))
            }
            521->{
                holder.setImageDrawable(R.id.item,ContextCompat.getDrawable(context, R.drawable.diy_521))
            }
            251->{
                holder.setImageDrawable(R.id.item,ContextCompat.getDrawable(context, R.drawable.diy_251))
            }
            252->{
                holder.setImageDrawable(R.id.item,ContextCompat.getDrawable(context, R.drawable.diy_252))
            }
        }

    }

    /**
     * Every itemType that appears in the data needs a pair here, because the base adapter picks
     * the layout by itemType alone. The six codes match the two-digit constants in MultipleItem.
     */
    init {
        addItemType(
            MultipleItem.II_I,
            R.layout.item_popup_widget_ii_i
        )
        addItemType(
            MultipleItem.II_II,
            R.layout.item_popup_widget_ii_ii
        )
        addItemType(
            MultipleItem.II_III,
            R.layout.item_popup_widget_ii_iii
        )
        addItemType(MultipleItem.IV_IV, R.layout.item_popup_widget_iv_iv)
        addItemType(MultipleItem.V_II, R.layout.item_popup_widget_v_ii)
        addItemType(MultipleItem.II_V, R.layout.item_popup_widget_ii_v)
    }
}
