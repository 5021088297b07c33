/*
 * Draws its drawable scaled to the view's width and shifted vertically so that the scaled image's
 * bottom edge lines up with the view's bottom edge. The transform is rebuilt on each onDraw,
 * before the ImageView's own drawing runs.
 */
package com.ixtania.syrobot.widget.MatrixImageView

import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * 沿着底部拉伸图片（通过矩阵）
 */
class MatrixBottomImageView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0): AppCompatImageView(context!!, attrs, defStyleAttr) {

    private lateinit var mMatrix: Matrix

    init {
        init()
    }

    private fun init() {
        mMatrix = Matrix()
    }

    override fun onDraw(canvas: Canvas) {
        val drawable = drawable
        if (drawable != null) {
            // 图片原尺寸
            val originalWidth = drawable.intrinsicWidth
            val originalHeight = drawable.intrinsicHeight

            mMatrix.reset()
            // 控件宽度和图片原宽度的比例
            val scale: Float = width * 1f / originalWidth

            mMatrix.postScale(scale, scale, 0.0f, 0.0f)

            // Both branches give height minus scaled height. For example, with a 100 by 200 view
            // and a 50 by 150 drawable, the scale is 2, the scaled height is 300 and the shift is
            // -100, so the top 100 pixels fall above the view.
            var transY: Int = (originalHeight * scale).toInt()
            // 默认从顶部开始（从底部拉伸则加上控件高度）
            transY = if (transY > height) {
                -transY + height
            } else {
                height - transY
            }

            mMatrix.postTranslate(0.0f, transY.toFloat() )

            // 将可能产生的运动画布设置到原画布上
            canvas.setMatrix(mMatrix)

        }

        super.onDraw(canvas)
    }
}
