/*
 * A draggable image button that, while absorbing is on, follows the finger and reports the drag to
 * the shared AutoAdsorbUtil instance. A touch-down records the press point and start position,
 * shows a red outline and raises z. Moves past a 10-pixel threshold lay the view out again,
 * clamped to the bounds in mRealSize. Release or cancel hands the start and end positions to
 * AutoAdsorbUtil.layoutChild and resets the outline and z. The type read from the dv_type
 * attribute goes with each of these calls.
 */
package com.sysaro.myadsorbview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.graphics.Rect
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatImageButton
import com.sysaro.myadsorbview.base.AutoAdsorbUtil
import com.sysaro.myadsorbview.base.IAutoAdsorbChildView
import com.sysaro.myadsorbview.base.ScreenUtil

/**
 * 自定义view
 */
open class DragButton : AppCompatImageButton, IAutoAdsorbChildView {

    private var viewType: Int = 0
    private var touchDownY: Float = 0.toFloat()
    private var touchDownX: Float = 0.toFloat()
    private var screenHeight: Int = 0
    private var screenWidth: Int = 0

    private var isDrag: Boolean = false
    private var viewY: Int = 0
    private var viewX: Int = 0

    /**
     * 是否要吸附
     */
    private var isAbsorb: Boolean = true
    private var mOutlinePaint: Paint = Paint()
    private var mOutLineRect: Rect = Rect()
    override var type: Int
        get() = viewType
        set(type) {
            viewType = type
        }

    /**
     * These are the drag bounds, indexed as setMoveState uses them: 0 top, 1 bottom, 2 left, 3
     * right, in the same coordinates that layout takes.
     */
    private val mRealSize:List<Int>

    /**
     * 是否绘制边框
     */
    var isDrawOutline: Boolean = false
        set(drawOutline) {
            field = drawOutline
            invalidate()
        }

    constructor(context: Context, realSize:List<Int>) : this(context, null, realSize)

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet?, realSize:List<Int>, defStyle: Int = 1) : super(context, attrs) {
        // dv_type falls back to 0 when the attribute is absent, and the TypedArray must be
        // recycled once read.
        val obtainStyledAttributes = context.obtainStyledAttributes(attrs, R.styleable.DragView, defStyle, 0)
        viewType = obtainStyledAttributes.getInt(R.styleable.DragView_dv_type, 0)  //第二个参数为没取到时的默认值
        obtainStyledAttributes.recycle()
        this.mRealSize = realSize
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        screenWidth = ScreenUtil.getScreenWidth(context)
        screenHeight = ScreenUtil.getScreenHeight(context) - statusBarHeight
        Log.d(TAG, "onMeasure: $mRealSize")
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        canvas.getClipBounds(mOutLineRect)
        // Pulling the right and bottom of the clip bounds in by one pixel keeps those stroke edges
        // inside the drawn area.
        mOutLineRect.bottom--
        mOutLineRect.right--
        mOutlinePaint.style = Paint.Style.STROKE
        mOutlinePaint.strokeWidth = 10f
        if (isDrawOutline) {
            mOutlinePaint.color = Color.parseColor("#FFFF0000") //颜色
        } else {
            mOutlinePaint.color = Color.parseColor("#00000000")
        }
        canvas.drawRect(mOutLineRect, mOutlinePaint)

    }

    /**
     * 获取状态栏高度
     */
    private val statusBarHeight: Int
        get() {
            val resourceId = resources.getIdentifier("status_bar_height", "dimen",
                    "android")
            return resources.getDimensionPixelSize(resourceId)
        }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // After a drag, the superclass gets a cancel copy of the release, so the button does not
        // register a click; the copy is recycled once used.
        if (isAbsorb && isDrag && event.action == MotionEvent.ACTION_UP) {
            val cancelEvent = MotionEvent.obtain(event)
            cancelEvent.action = MotionEvent.ACTION_CANCEL
            super.onTouchEvent(cancelEvent)
            cancelEvent.recycle()
        } else {
            super.onTouchEvent(event)
        }
        /** 如果控件处于不可用状态,直接交给父类处理,不处理拖动事件 */
        if (!isEnabled) {
            return super.onTouchEvent(event)
        }
        if (isAbsorb) {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    /** 设置按下状态 */
                    setDownState(event.x, event.y)
                }
                MotionEvent.ACTION_MOVE -> {
                    /** 设置移动状态 */
                    setMoveState(event.x, event.y)
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    /** 设置松开或取消状态 */
                    setUpOrCancelState()
                }
            }
        }
        // Every event is consumed, so the button keeps receiving the whole gesture.
        return true
    }

    override fun isAdsorbing(): Boolean {
        return isAbsorb
    }

    override fun setAdsorb(isAdsorb: Boolean) {
        isAbsorb = isAdsorb
    }

    /**
     * 设置按下状态
     *
     * @param x
     * @param y
     */
    override fun setDownState(x: Float, y: Float) {
        isDrag = false
        touchDownX = x
        touchDownY = y
        isDrawOutline = true
        // The start position is kept until release, for layoutChild.
        viewX = this.x.toInt()
        viewY = this.y.toInt()
        AutoAdsorbUtil.getInstance().setDownState(viewType, Point(viewX, viewY), false)
        //因为快速移动的时候，容易造成其它view压在吸附控件的上方的问题，所以快速移动的时候，将其置为顶层
        z = 100f
        invalidate()
    }

    /**
     * 设置移动状态
     *
     * @param l 当前横坐标
     * @param t 当前纵坐标
     */
    override fun setMoveState(l: Float, t: Float) {
        //计算移动距离
        val deltaX = l - touchDownX
        val deltaY = t - touchDownY
        // Touch coordinates are local to the view, which moves with each layout, so the delta is
        // always taken from the down point. Movement beyond 10 pixels on either axis counts as a
        // drag, and smaller jitter leaves isDrag false so a tap can still click.
        if (Math.abs(deltaX) > 10 || Math.abs(deltaY) > 10) {
            isDrag = true
            var left: Int = (this.left + deltaX).toInt()
            var right = left + width
            var top: Int = (this.top + deltaY).toInt()
            var bottom = top + height
            // Example: left 100 with deltaX -30 gives 70; with mRealSize[2] at 80, left becomes 80
            // and right becomes 80 plus the width.
            if (left < mRealSize[2]) {
                left = mRealSize[2]
                right = left + width
            } else if (right > mRealSize[3]) {
                right = mRealSize[3]
                left = right - width
            }

            if (top < mRealSize[0]) {
                top = mRealSize[0]
                bottom = top + height
            } else if (bottom > mRealSize[1]) {
                bottom = mRealSize[1]
                top = bottom - height
            }

            // Width and height are kept, so only the position changes.
            layout(left, top, right, bottom)
        }//end if
    }

    /**
     * 设置松开或取消状态
     */
    override fun setUpOrCancelState() {
        isPressed = false
        isDrawOutline = false
        // This passes the position recorded at touch-down together with the current position after
        // dragging.
        AutoAdsorbUtil.getInstance().layoutChild(this, viewType, Point(viewX, viewY),
                Point(x.toInt(), y.toInt()))
        z = 0f
        invalidate()
    }


    companion object {

        private const val TAG = "DragButton"
    }
}
