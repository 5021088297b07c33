package com.ixtania.syrobot.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * Fits the drawable to the view width and pins its bottom edge to the view's bottom.
 */
class MatrixBottomImageView @JvmOverloads constructor(
    context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatImageView(context!!, attrs, defStyleAttr) {

    private var mMatrix: Matrix? = null

    init {
        init()
    }

    private fun init() {
        mMatrix = Matrix()
    }

    override fun onDraw(canvas: Canvas) {
        drawable?.let {
            val imageWidth = it.intrinsicWidth
            val imageHeight = it.intrinsicHeight

            // Reset the matrix to prevent accumulation of transformations
            mMatrix!!.reset()

            // Calculate the scale factor to maintain the aspect ratio
            val scaleFactor = width * 1.0f / imageWidth

            mMatrix!!.postScale(scaleFactor, scaleFactor, 0f, 0f)

            // Calculate the y offset that aligns the image to the bottom
            val translateYNeedHeight = (imageHeight * scaleFactor).toInt()
            // A scaled height above the view height gives a negative offset that crops the top.
            // For example, 800 * 2.7 = 2160 in a 1500 view gives -660.
            val translateY = if (translateYNeedHeight > height) {
                height - translateYNeedHeight
            }else{
                height - translateYNeedHeight
            }

            mMatrix!!.postTranslate(0f, translateY.toFloat())

            canvas.setMatrix(mMatrix)
        }
        super.onDraw(canvas)
    }
}
