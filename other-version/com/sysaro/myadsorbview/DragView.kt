/*
 * A draggable child view for the adsorb container. A touch down records its start position,
 * reports it to AutoAdsorbUtil and shows a red outline. Moves beyond a 10-pixel threshold lay the
 * view out again, clamped to the bounds in mRealSize. Up or cancel hands the start and end
 * positions to AutoAdsorbUtil.layoutChild and hides the outline. While adsorb mode is off, touches
 * are consumed but ignored.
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
import android.view.View
import com.sysaro.myadsorbview.base.AutoAdsorbUtil
import com.sysaro.myadsorbview.base.IAutoAdsorbChildView
import com.sysaro.myadsorbview.base.ScreenUtil
import kotlin.math.abs

class DragView : View, IAutoAdsorbChildView {
    private var isAbsorb = true
    private var touchDownY = 0F
    private var touchDownX = 0F
    private var isDrag = false
    private var viewType = 0
    private var mOutlinePaint: Paint? = null
    private var isDrawOutline = false
    private var mOutLineRect: Rect? = null
    private var viewX = 0
    private var viewY = 0
    private var screenWidth = 0
    private var screenHeight = 0
    /**
     * Drag bounds, read by index: [0] top limit, [1] bottom limit, [2] left limit, [3] right
     * limit. The list must hold at least four values or a drag throws.
     */
    private val mRealSize: List<Int>

    constructor(
        context: Context,
        realSize: List<Int>
    ) : this(context, null, realSize)

    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet?,
        realSize: List<Int>,
        defStyle: Int = 1
    ) : super(context, attrs) {
        mRealSize = realSize
        mOutlinePaint = Paint()
        mOutLineRect = Rect()

        val a = context.obtainStyledAttributes(
            attrs,
            R.styleable.DragView,
            defStyle, 0
        )
        // The type comes from the dv_type attribute and defaults to 0 when it is absent; setType
        // can change it later.
        viewType = a.getInt(R.styleable.DragView_dv_type, 0)
        a.recycle()
    }

    companion object {
        private const val TAG = "DragView"
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        //获取到屏幕的宽高
        screenWidth = ScreenUtil.getScreenWidth(context)
        // The stored height leaves out the status bar: screen height minus getStatusBarHeight.
        screenHeight = ScreenUtil.getScreenHeight(context) - getStatusBarHeight()
        Log.d(TAG, "onMeasure: $mRealSize")
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // The outline follows the current clip bounds, shrunk by one pixel on the right and bottom
        // edges.
        canvas.getClipBounds(mOutLineRect)

        // Remove a pixel off the bottom-right border
        mOutLineRect!!.bottom--
        mOutLineRect!!.right--
        mOutlinePaint!!.style = Paint.Style.STROKE
        mOutlinePaint!!.strokeWidth = 10f
        // With the outline off, the paint becomes fully transparent, so the rectangle is still
        // drawn but nothing shows.
        if (isDrawOutline) mOutlinePaint!!.color = Color.parseColor("#FFFF0000")
        else mOutlinePaint!!.color = Color.parseColor("#00000000")

        canvas.drawRect(mOutLineRect!!, mOutlinePaint!!)
    }

    private fun getStatusBarHeight(): Int {//获取系统状态栏高度
        // Looks up the platform's status_bar_height dimension by name and returns it in pixels.
        val identifier = resources.getIdentifier("status_bar_height", "dimen", "android")
        return resources.getDimensionPixelSize(identifier)
    }

    fun setDrawOutline(isDrawOutline: Boolean) {
        this.isDrawOutline = isDrawOutline
        invalidate()
    }

    fun isDrawOutline() = isDrawOutline

    override fun onTouchEvent(event: MotionEvent): Boolean {
        super.onTouchEvent(event)
        if (!isEnabled) {
            return super.onTouchEvent(event)
        }
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // While adsorb mode is off, each step of the gesture is consumed without moving
                // the view.
                if (!isAbsorb) return true
                setDownState(event.x, event.y)
            }
            MotionEvent.ACTION_MOVE -> {
                if (!isAbsorb) return true
                setMoveState(event.x, event.y)
            }
            MotionEvent.ACTION_UP -> {
                if (!isAbsorb) return true
                setUpOrCancelState()
            }
            MotionEvent.ACTION_CANCEL -> {
                if (!isAbsorb) return true
                setUpOrCancelState()
            }
        }
        // Returning true claims the gesture, so the MOVE and UP events that follow keep arriving
        // here.
        return true
    }

    override fun isAdsorbing() = isAbsorb

    override fun setAdsorb(isAdsorb: Boolean) {
        this.isAbsorb = isAdsorb
    }

    override fun getType() = viewType

    override fun setType(type: Int) {
        viewType = type
    }

    override fun setDownState(x: Float, y: Float) {
        isDrag = false
        touchDownX = x
        touchDownY = y
        isDrawOutline = true
        // The position at touch down is kept as the start point that setUpOrCancelState later
        // reports next to the final position.
        viewX = getX().toInt()
        viewY = getY().toInt()

        // The util is told the type and start point. Then z is raised to 100 so the view sits
        // above its siblings while held.
        AutoAdsorbUtil.getInstance().setDownState(viewType, Point(viewX, viewY), false)

        //设置按下的阴影
        z = 100f
        invalidate()
    }

    override fun setMoveState(x: Float, y: Float) {
        //设置view的位置
        val touchOffsetX = x - touchDownX
        val touchOffsetY = y - touchDownY
        //处于拖拽状态
        if (abs(touchOffsetX) > 10 || abs(touchOffsetY) > 10) {
            // A move counts as a drag only once either offset exceeds 10 pixels. For example, down
            // at (50,50) then a move to (58,70) gives offsets 8 and 20, so the view shifts 8 right
            // and 20 down.
            isDrag = true
            // This local shadows the property: its initializer still reads the view's current
            // left.
            var left = (left + touchOffsetX).toInt()
            var right = left + width
            var top = (top + touchOffsetY).toInt()
            var bottom = top + height
            // Each axis is clamped so the whole view stays inside mRealSize. For example, with
            // left limit 0, right limit 600 and width 100, a computed left of 550 gives right 650,
            // so right becomes 600 and left becomes 500.
            if (left < mRealSize[2]) {//限制left和right
                left = mRealSize[2]
                right = left + width
            } else if (right > mRealSize[3]) {//限制left和right
                right = mRealSize[3]
                left = right - width
            }
            if (top < mRealSize[0]) {//限制top和bottom
                top = mRealSize[0]
                bottom = top + height
            } else if (bottom > mRealSize[1]) {
                bottom = mRealSize[1]
                top = bottom - height
            }
            // layout moves the view directly, without requesting a new layout pass.
            layout(left, top, right, bottom)
        }
    }

    override fun setUpOrCancelState() {
        // 重置状态
        isPressed = false
        isDrawOutline = false

        // The util receives the touch-down start point and the current position to settle the
        // view. Then z drops back to 0.
        AutoAdsorbUtil.getInstance().layoutChild(
            this,
            viewType,
            Point(viewX, viewY),
            Point(getX().toInt(), getY().toInt())
        )

        //恢复原始
        z = 0F
        invalidate()
    }

}
