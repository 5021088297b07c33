/*
 * ConstraintLayout whose background is a RoundDrawable read from its XML attributes; with
 * defStyleAttr 0 only the layout and theme supply the values.
 */
package com.ixtania.syrobot.widget.round

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout

open class RoundConstraintLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Same object as the background, so edits to it show directly on the layout.
     */
    val drawable: RoundDrawable

    init {
        val roundDrawable = RoundDrawable.fromAttrbuteSet(context, attrs, defStyleAttr)
        drawable = roundDrawable
        background = roundDrawable
    }

}
