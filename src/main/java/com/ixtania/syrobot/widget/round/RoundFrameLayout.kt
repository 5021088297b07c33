/*
 * FrameLayout whose background is a RoundDrawable built from its XML attributes; the drawable is
 * reachable only through background.
 */
package com.ixtania.syrobot.widget.round

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

open class RoundFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
): FrameLayout(context, attrs, defStyleAttr) {

    init {
        background = RoundDrawable.fromAttrbuteSet(context, attrs, defStyleAttr)
    }

}
