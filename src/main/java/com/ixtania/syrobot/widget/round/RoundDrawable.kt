/*
 * GradientDrawable whose fill, stroke and corners come from the RoundButton styleable through
 * fromAttrbuteSet, which the round views call in their init blocks. Corners are either fixed from
 * attributes or, when the adjust flag is on, recomputed in onBoundsChange to half the shorter
 * side. Stroke colors are kept as a ColorStateList so onStateChange can re-apply the stroke in the
 * color for the current state, and isStateful reports true when a held list varies by state.
 */
package com.ixtania.syrobot.widget.round

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import com.ixtania.syrobot.R
import kotlin.math.min

class RoundDrawable : GradientDrawable() {

    private var fillColors: ColorStateList? = null
    private var strokeColors: ColorStateList? = null
    /**
     * Pixel width reused by setStrokeColor(Int) and onStateChange, which pass only a new color.
     */
    private var strokeWidth: Int = 0
    /**
     * True for instances built directly; fromAttrbuteSet overwrites it in each of its branches.
     */
    private var isRdiuAdjustBounds = true

    fun setBgBackgroundColor(colors: ColorStateList?) {
        super.setColor(colors)
    }

    fun setStrokeColor(width: Int, colors: ColorStateList?) {
        this.strokeWidth = width
        this.strokeColors = colors
        super.setStroke(width, colors)
    }

    /**
     * Keeps the stored width, which stays 0 until the two-argument overload sets one.
     */
    fun setStrokeColor(color: Int) {
        this.strokeColors = ColorStateList.valueOf(color)
        setStroke(strokeWidth, color)
    }

    override fun onStateChange(stateSet: IntArray): Boolean {
        // Starts from the gradient's own result; each held color list then forces a true return,
        // even if its color did not change.
        var isStateChanged = super.onStateChange(stateSet)

        fillColors?.run {
            val newColor = getColorForState(state, 0)
            setColor(newColor)
            isStateChanged = true
        }

        strokeColors?.run {
            // state is the drawable's current state, looked up with 0 as the fallback color.
            val newColor = getColorForState(state, 0)
            setStroke(strokeWidth, newColor)
            isStateChanged = true
        }

        return isStateChanged
    }

    override fun isStateful(): Boolean {
        if (fillColors?.isStateful == true) {
            return true
        }

        if (strokeColors?.isStateful == true) {
            return true
        }

        return super.isStateful()
    }

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        // For example, bounds of 200×80 give a radius of 40.0; it is recomputed on every resize.
        if (isRdiuAdjustBounds) {
            // Half of the shorter side gives fully rounded ends
            cornerRadius = min(bounds.width(), bounds.height()) / 2.0f
        }
    }

    companion object {
        fun fromAttrbuteSet(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int): RoundDrawable {
            // Reads with defStyleAttr and no default style resource; recycle must come only after
            // every value below has been read.
            val typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.RoundButton, defStyleAttr, 0)
            val backgroundColorStateList = typedArray.getColorStateList(R.styleable.RoundButton_ui_backgroundColor).let {
                it ?: ColorStateList.valueOf(0)
            }
            val strokeColorStateList = typedArray.getColorStateList(R.styleable.RoundButton_ui_strokeColor)
            // Holds the stroke width in pixels, 0 when the attribute is unset.
            val strokeColor = typedArray.getDimensionPixelSize(R.styleable.RoundButton_ui_strokeWidth, 0)
            // Defaults to false here, unlike the field's true default.
            val isRdiuAdjustBounds = typedArray.getBoolean(R.styleable.RoundButton_ui_isRadiusAdjustBounds, false)
            val radius = typedArray.getDimensionPixelSize(R.styleable.RoundButton_ui_radius, 0).toFloat()
            val radiusTopLeft = typedArray.getDimensionPixelSize(R.styleable.RoundButton_ui_radiusTopLeft, 0).toFloat()
            val radiusTopRight = typedArray.getDimensionPixelSize(R.styleable.RoundButton_ui_radiusTopRight, 0).toFloat()
            val radiusBottomLeft = typedArray.getDimensionPixelSize(R.styleable.RoundButton_ui_radiusBottomLeft, 0).toFloat()
            val radiusBottomRight = typedArray.getDimensionPixelSize(R.styleable.RoundButton_ui_radiusBottomRight, 0).toFloat()
            typedArray.recycle()

            val drawable = RoundDrawable()
            drawable.setBgBackgroundColor(backgroundColorStateList)
            drawable.setStrokeColor(strokeColor, strokeColorStateList)
            // Any positive per-corner value wins over ui_radius; for example, radiusTopLeft 8 with
            // the rest 0 gives [8,8,0,0,0,0,0,0] and ignores radius.
            val isLeftAndRightSet = radiusTopLeft > 0 || radiusTopRight > 0 || radiusBottomLeft > 0 || radiusBottomRight > 0
            // Bounds-based rounding only applies when no explicit radius is given
            when {
                isLeftAndRightSet -> {
                    // Pairs of x and y radii, ordered top-left, top-right, bottom-right,
                    // bottom-left.
                    drawable.cornerRadii = floatArrayOf(
                        radiusTopLeft, radiusTopLeft,
                        radiusTopRight, radiusTopRight,
                        radiusBottomRight, radiusBottomRight,
                        radiusBottomLeft, radiusBottomLeft
                    )
                    drawable.isRdiuAdjustBounds = false
                }
                radius > 0 -> {
                    drawable.cornerRadius = radius
                    drawable.isRdiuAdjustBounds = false
                }
                else -> {
                    // Here radius is 0 or less, so corners stay square unless the flag lets
                    // onBoundsChange round them.
                    drawable.cornerRadius = radius
                    drawable.isRdiuAdjustBounds = isRdiuAdjustBounds
                }
            }
            return drawable
        }
    }

}
