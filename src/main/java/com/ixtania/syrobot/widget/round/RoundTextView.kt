/*
 * Text view with a RoundDrawable background built from its attributes; defStyleAttr defaults to 0,
 * so no theme text style supplies the round values.
 */
package com.ixtania.syrobot.widget.round

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

open class RoundTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    /**
     * Same instance as the background, so changes to it show on the view.
     */
    val drawable: RoundDrawable

    init {
        drawable = RoundDrawable.fromAttrbuteSet(context, attrs, defStyleAttr)
        background = drawable
    }

}
