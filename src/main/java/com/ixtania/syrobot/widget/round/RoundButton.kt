/*
 * Button that replaces its background with a RoundDrawable built from its XML attributes, with the
 * theme's button style as the default source of styled values.
 */
package com.ixtania.syrobot.widget.round

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.R
import androidx.appcompat.widget.AppCompatButton

open class RoundButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.buttonStyle
) : AppCompatButton(context, attrs, defStyleAttr) {

    /**
     * Same instance as the background, so changes made through it, such as setStrokeColor, show on
     * the button.
     */
    val drawable: RoundDrawable

    init {
        drawable = RoundDrawable.fromAttrbuteSet(context, attrs, defStyleAttr)
        background = drawable
    }

}
