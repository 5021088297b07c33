/*
 * Draws its drawable squeezed to a contentWidth by contentHeight size about the bottom centre when
 * not chosen, and at full view size when chosen. showAnim either sets that size directly or starts
 * the ValueAnimator. The view registers itself as the animator's listener in init, so each update
 * lands in onAnimationUpdate, which interpolates showWidth and showHeight and invalidates. onDraw
 * turns those two fields into a scale matrix on the canvas before the ImageView draws.
 */
package com.ixtania.syrobot.widget.MatrixImageView

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.ixtania.syrobot.R

/**
 * 从下向上拉伸
 */
class MatrixBottomScaleImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs), ValueAnimator.AnimatorUpdateListener {

    companion object {
        private const val TAG: String = "MatrixBottomScaleImageV"
    }

    private val mMatrix = Matrix()
    private val mValueAnimator: ValueAnimator = ValueAnimator()

    // 是否展开
    private var isChosen: Boolean = false

    // 未选中时的初始尺寸（自己设定了一个宽高）
    private var contentWidth: Float = 100f
    private var contentHeight: Float = 100f
    // 当前的宽度
    private var showWidth: Float = 0f
    // 当前高度(每一次动画刷新时，都会改变)
    private var showHeight: Float = 0f

    // 动画执行时长
    private var animationDuration: Int = 500

    init {
        // 未选中矩形的宽高
        attrs?.let { initAttribute(context, it) }
        mValueAnimator.addUpdateListener(this)
    }

    /**
     * getDimension returns pixels, so the 100f fallbacks are pixels too. The TypedArray must be
     * recycled after reading.
     */
    private fun initAttribute(context: Context, attrs: AttributeSet) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.MatrixBottomScaleImageView)
        contentWidth = typedArray.getDimension(R.styleable.MatrixBottomScaleImageView_content_width, 100f)
        contentHeight = typedArray.getDimension(R.styleable.MatrixBottomScaleImageView_content_height, 100f)
        isChosen = typedArray.getBoolean(R.styleable.MatrixBottomScaleImageView_isScale, false)
        animationDuration = typedArray.getInt(R.styleable.MatrixBottomScaleImageView_android_animationDuration, 500)
        typedArray.recycle()
    }

    /**
     * 展示矩形
     * @param isChosen Boolean
     */
    fun  showAnim(isChosen: Boolean, showAnim: Boolean = false) {
        // With animation the animator starts from an endpoint (0 or 1), not from the size
        // currently shown. Without it, the drawn size jumps straight to the target.
        this.isChosen = isChosen
        // 是否做动画
        if (showAnim) {
            if (this.isChosen) {
                // 选中了，扩大至控件尺寸
                mValueAnimator.setFloatValues(0f, 1f)
            } else {
                // 未选中，缩小至未选中的尺寸
                mValueAnimator.setFloatValues(1f, 0f)
            }
            mValueAnimator.duration = animationDuration.toLong()
            mValueAnimator.start()
        } else {
            this.showWidth = if (isChosen) width.toFloat() else contentWidth
            this.showHeight = if (isChosen) height.toFloat() else contentHeight
        }
        this.invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        if (drawable != null) {
            // 设定矩阵
            mMatrix.reset()
            // Both fields start at 0, so this picks the first size on the first draw, after the
            // view has a width and height.
            if (showWidth == 0f && showHeight == 0f) {
                showWidth = if (isChosen) width.toFloat() else contentWidth
                showHeight = if (isChosen) height.toFloat() else contentHeight
            }

            // 宽高缩小比例以及是否需要偏移绘制
            var translateY = 0

            val widthScale = (showWidth / width * 1.0f)
            val heightScale = (showHeight / height * 1.0f)
            // The pivot is the bottom centre, so the image grows upward and outward from there.
            // For example, showing 150 by 250 in a 200 by 400 view scales by 0.75 and 0.625.
            mMatrix.postScale(widthScale, heightScale, width / 2f, (height / 1).toFloat())
            if (showHeight > height) {
                translateY = (height - showHeight).toInt()
            }

            // 将可能产生的运动画布设置到原画布上
            canvas.setMatrix(mMatrix)
        }

        super.onDraw(canvas)
    }

    override fun onAnimationUpdate(animation: ValueAnimator) {
        if (animation.animatedValue == null) return

        // Linear between the content size at 0 and the full view size at 1. For example, width
        // 200, contentWidth 100 and value 0.5 give 150.
        showWidth = (width - contentWidth) * (animation.animatedValue as Float) + contentWidth

        showHeight = (height - contentHeight) * (animation.animatedValue as Float) + contentHeight

        this.invalidate()
    }
}
