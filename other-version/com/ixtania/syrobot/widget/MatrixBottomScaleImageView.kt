/*
 * Draws its image scaled into a contentWidth by contentHeight box anchored at the bottom center of
 * the view when not chosen, and at full view size when chosen. showAnim either sets the target
 * size at once or starts mValueAnimator. The animator's updates interpolate showWidth and
 * showHeight between the two sizes, and onDraw turns those sizes into a canvas matrix before the
 * normal image drawing.
 */
package com.ixtania.syrobot.widget

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.util.AttributeSet
import android.util.Log
import androidx.appcompat.widget.AppCompatImageView
import com.ixtania.syrobot.R

class MatrixBottomScaleImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : AppCompatImageView(context, attrs), ValueAnimator.AnimatorUpdateListener {

    private val mMatrix = Matrix()
    private val mValueAnimator = ValueAnimator()
    /**
     * These sizes are in pixels, read as XML dimensions; 100f is used directly as pixels when no
     * attribute is given.
     */
    private var contentWidth = 100f
    private var contentHeight = 100f
    private var animationDuration = 500
    /**
     * Zero on both means the size is not yet computed; onDraw then fills them from isChosen once
     * layout has given the view a size.
     */
    private var showWidth = 0f
    private var showHeight = 0f
    private var isChosen = false

    companion object {
        private const val TAG = "MatrixBottomScaleImageV"
    }

    init {
        // Without XML attributes the defaults above are kept.
        attrs?.let { initAttribute(context, it) }
        mValueAnimator.addUpdateListener(this)
    }

    @SuppressLint("CustomViewStyleable")
    private fun initAttribute(context: Context, attrs: AttributeSet) {
        val typeArray = context.obtainStyledAttributes(attrs, R.styleable.MatrixBottomScaleImageView)
        contentWidth = typeArray.getDimension(R.styleable.MatrixBottomScaleImageView_contentWidth, 100f)
        contentHeight = typeArray.getDimension(R.styleable.MatrixBottomScaleImageView_contentHeight, 100f)
        isChosen = typeArray.getBoolean(R.styleable.MatrixBottomScaleImageView_isChosen, false)
        animationDuration = typeArray.getInt(R.styleable.MatrixBottomScaleImageView_animationDuration, 500)
        typeArray.recycle()
    }

    fun showAnim(isChosen: Boolean, showAnim: Boolean = false) {
        this.isChosen = isChosen
        if (showAnim) {
            // The fraction runs from 0 to 1 when growing and from 1 to 0 when shrinking, so
            // onAnimationUpdate uses one formula for both directions.
            if (isChosen) mValueAnimator.setFloatValues(0f, 1f)
            else mValueAnimator.setFloatValues(1f, 0f)
            mValueAnimator.duration = animationDuration.toLong()
            mValueAnimator.start()
        } else {
            // If this runs as chosen before layout, both values become zero, and onDraw recomputes
            // them on its first pass.
            if (isChosen) { showWidth = width.toFloat(); showHeight = height.toFloat() }
            else { showWidth = contentWidth; showHeight = contentHeight }
        }
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        drawable?.let {
            Log.w(TAG, "onDraw:$isChosen, $it")
            mMatrix?.reset()
            if (showWidth == 0f && showHeight == 0f) {
                if (isChosen) { showWidth = width.toFloat(); showHeight = height.toFloat() }
                else { showWidth = contentWidth; showHeight = contentHeight }
            }
            // Scale toward the bottom center of the view
            val scaleFactorWidth = showWidth / width * 1f
            val scaleFactorHeight = showHeight / height * 1f

            mMatrix?.postScale(scaleFactorWidth, scaleFactorHeight,width / 2f,height / 1f)

            val translateYNeedHeight = showHeight.toInt()
            if (translateYNeedHeight > height) {
                height
            }else{
                height
            }
            canvas.setMatrix(mMatrix)
        } ?: Log.w(TAG, "onDraw: null")
        super.onDraw(canvas)
    }

    override fun onAnimationUpdate(animation: ValueAnimator) {
        if (animation.animatedValue == null) return
        // At fraction 0.5, a 400-wide view and a contentWidth of 100 give 100 + 300 * 0.5 = 250.
        // The Float cast relies on showAnim using setFloatValues.
        showWidth = contentWidth + (width - contentWidth) * animation.animatedValue as Float
        showHeight = contentHeight + (height - contentHeight) * animation.animatedValue as Float
        invalidate()
    }
}
