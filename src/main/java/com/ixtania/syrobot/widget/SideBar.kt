/*
 * Paints each letter of letters at its own slot and maps a touch's y to a slot index. choose is
 * shared by both paths: onTouchEvent sets it from the finger and onDraw paints that slot blue.
 * Assigning letters redraws at once, but choose is not reset by it.
 */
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
 * The letters spread evenly from top to bottom. Touching or sliding over a letter reports it
 * once and shows it in the text view set by setTextView, which is hidden again on release.
 */
class SideBar(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    var letters: Array<String> = emptyArray()
        set(value) {
            field = value
            invalidate()
        }

    /**
     * Index of the letter under the finger, or -1 while nothing is touched.
     */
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
        // Each letter gets an equal slice of the height and is drawn on that slice's bottom edge:
        // height 260 with 26 letters gives slices of 10, so letter 0 sits at y 10 and letter 25 at
        // y 260.
        val singleHeight = height.toFloat() / letters.size
        for (i in letters.indices) {
            paint.color = if (i == choose) Color.BLUE else Color.GRAY
            canvas.drawText(letters[i], width / 2f, singleHeight * (i + 1), paint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Same slicing as onDraw: y 35 on a 260-high bar of 26 letters gives 3.5, truncated to 3.
        val index = (event.y / height * letters.size).toInt()
        when (event.action) {
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                choose = -1
                textDialog?.visibility = View.INVISIBLE
            }
            else -> if (index != choose && index in letters.indices) {
                choose = index
                listener?.invoke(letters[index])
                textDialog?.text = letters[index]
                textDialog?.visibility = View.VISIBLE
            }
        }
        invalidate()
        // Claiming every event keeps the move and up events coming to this view.
        return true
    }
}
