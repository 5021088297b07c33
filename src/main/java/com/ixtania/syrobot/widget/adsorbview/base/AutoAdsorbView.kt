/*
 * A ViewGroup that passes measuring, child layout and grid drawing to the shared AutoAdsorbUtil
 * instance, so the grid state is held there. Children join through addAView, which first asks the
 * util whether slots for the child's type are full. toggleAdsorb switches this container, each
 * child and the util between adsorb and normal mode together.
 */
package com.ixtania.syrobot.widget.adsorbview.base

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.ViewGroup

class AutoAdsorbView : ViewGroup {

    /**
     * Starts false, so the first toggleAdsorb turns adsorb mode on; only toggleAdsorb changes it.
     */
    var isEnableAdsorb = false
        private set

    constructor(
        context: Context
    ) : this(context, null)

    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int = 1
    ) : super(context, attrs, defStyleAttr) {
        // Each container constructed sets the util's grid point paint to opaque white.
        AutoAdsorbUtil.getInstance().initGridPointPaint(Color.parseColor("#ffffffff"))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Child positions are decided entirely by the util; the bounds passed in are not used
        // here.
        AutoAdsorbUtil.getInstance().layoutChildren(this)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        measureChildren(widthMeasureSpec, heightMeasureSpec)
        val measureWidth = MeasureSpec.getSize(widthMeasureSpec)
        val measureHeight = MeasureSpec.getSize(heightMeasureSpec)
        // The util gets the raw spec sizes, not the measured size, along with all four paddings.
        AutoAdsorbUtil.getInstance().onMeasure(
            measureWidth,
            measureHeight,
            paddingStart,
            paddingEnd,
            paddingTop,
            paddingBottom
        )
    }

    /**
     * Only IAutoAdsorbChildView instances whose type matches one of the four enum values can be
     * added. Null, other views and other type numbers are dropped without a log.
     */
    fun addAView(view: View?) {
        if (view is IAutoAdsorbChildView) {
            when (view.getType()) {
                AutoAdsorbChildViewType.ONE_ONE.type -> {
                    if (!AutoAdsorbUtil.getInstance().isOneOneFull) addView(view)
                    else Log.d(TAG, "addView ONE_ONE: full")
                }
                AutoAdsorbChildViewType.ONE_TWO.type -> {
                    if (!AutoAdsorbUtil.getInstance().isOneTwoFull) addView(view)
                    else Log.d(TAG, "addView ONE_TWO: full")
                }
                AutoAdsorbChildViewType.TWO_ONE.type -> {
                    if (!AutoAdsorbUtil.getInstance().isTwoOneFull) addView(view)
                    else Log.d(TAG, "addView TWO_ONE: full")
                }
                AutoAdsorbChildViewType.TWO_TWO.type -> {
                    if (!AutoAdsorbUtil.getInstance().isTwoTwoFull) addView(view)
                    else Log.d(TAG, "addView TWO_TWO: full")
                }
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        AutoAdsorbUtil.getInstance().drawGrid(canvas)
    }

    val realSize get() = AutoAdsorbUtil.getInstance().getRealSize()

    fun toggleAdsorb() {
        Log.d(TAG, "toggleAdsorb:$isEnableAdsorb child count: $childCount")
        val count = childCount
        for (index in 0 until count) {
            val childAt = getChildAt(index)
            if (childAt is IAutoAdsorbChildView) {
                // Children receive the negated value before the flag flips, so they get the new
                // mode.
                childAt.setAdsorb(!isEnableAdsorb)
            }
        }
        isEnableAdsorb = !isEnableAdsorb

        AutoAdsorbUtil.getInstance().setEnable(isEnableAdsorb)

        // A translucent grey background marks adsorb mode; turning it off restores full
        // transparency.
        setBackgroundColor(Color.parseColor(if (isEnableAdsorb) "#33333333" else "#00000000"))
        invalidate()
    }

    companion object {
        private const val TAG = "AutoAdsorbView"
    }
}
