/*
 * LinearLayout whose background is a RoundDrawable built from its XML attributes; the drawable is
 * reachable only through background.
 */
package com.ixtania.syrobot.widget.round

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

open class RoundLinearLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
): LinearLayout(context, attrs, defStyleAttr) {

    init {
        background = RoundDrawable.fromAttrbuteSet(context, attrs, defStyleAttr)
    }

}
