/*
 * One entry of the widget picker list. itemType chooses the row layout, and tag chooses the image.
 * Color and selected are per-item values that can change after construction. Each two-digit layout
 * code (II_II = 22) has image codes that add one digit to it (II_II_1 = 221). The adapter and the
 * popup match these numbers as literals.
 */
package com.ixtania.syrobot.widget.popup

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * When left out, color defaults to COLOR1 and selected defaults to false.
 */
class MultipleItem(itemType: Int, tag: Int, color: Int = COLOR1, selected: Boolean = false) :
    MultiItemEntity {
    val tag:Int
    var selected:Boolean
    var color:Int
    /**
     * The multi-item adapter reads this to choose the layout.
     */
    override val itemType: Int

    /**
     * Leaves out color, so two entries that differ only in color print the same.
     */
    override fun toString(): String {
        return "itemType:$itemType,tag:$tag,selected:$selected"
    }

    init {
        this.itemType = itemType
        this.tag = tag
        this.selected=selected
        this.color=color
    }

    companion object {
        const val II_I = 21
        const val II_II = 22
        const val II_II_1 = 221
        const val II_II_2 = 222
        const val II_II_3 = 223
        const val II_II_4 = 224
        const val II_I_1 = 211

        const val IV_IV = 44
        const val IV_IV_1 = 441
        const val IV_IV_2 = 442

        const val II_III = 23
        const val II_III_1 = 231

        const val V_II = 52
        const val V_II_1 = 521

        const val II_V = 25
        const val II_V_1 = 251
        const val II_V_2 = 252

        const val COLOR1=1
        const val COLOR2=2
        const val COLOR3=3
        const val COLOR4=4
        const val COLOR5=5
        const val COLOR6=6
        const val COLOR7=7
        const val COLOR8=8
        const val COLOR9=9
        const val COLOR10=10
    }
}
