package com.ixtania.syrobot.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.ixtania.syrobot.util.common.DisplayUtil

/**
 * The letters of b spread evenly from top to bottom. Touching or sliding over a letter reports it
 * once and shows it in the text view set by setTextView, which is hidden again on release.
 */
class SideBar(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    var b: Array<String> = emptyArray()
        set(value) {
            field = value
            invalidate()
        }

    private var choose = -1
    private var textDialog: TextView? = null
    private var listener: ((String) -> Unit)? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        textSize = DisplayUtil.sp2px(context, 12).toFloat()
    }

    fun setTextView(textDialog: TextView) {
        this.textDialog = textDialog
    }

    fun setOnTouchingLetterChangedListener(listener: (String) -> Unit) {
        this.listener = listener
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val singleHeight = height.toFloat() / b.size
        for (i in b.indices) {
            paint.color = if (i == choose) Color.BLUE else Color.GRAY
            canvas.drawText(b[i], width / 2f, singleHeight * (i + 1), paint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val index = (event.y / height * b.size).toInt()
        when (event.action) {
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                choose = -1
                textDialog?.visibility = View.INVISIBLE
            }
            else -> if (index != choose && index in b.indices) {
                choose = index
                listener?.invoke(b[index])
                textDialog?.text = b[index]
                textDialog?.visibility = View.VISIBLE
            }
        }
        invalidate()
        return true
    }
}
