/*
 * EditText that uses a RoundDrawable built from its attributes as its background, defaulting to
 * the theme's editTextStyle; unlike RoundButton, it keeps no reference to the drawable.
 */
package com.ixtania.syrobot.widget.round

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

open class RoundEditText @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStypeAttr: Int = androidx.appcompat.R.attr.editTextStyle
) : AppCompatEditText(context, attributeSet, defStypeAttr) {
    init {
        background = RoundDrawable.fromAttrbuteSet(context, attributeSet, defStypeAttr)
    }
}
