/*
 * A plain View that the user can drag inside bounds given at construction and that reports its
 * start and end positions to AutoAdsorbUtil when released. A gesture runs through setDownState,
 * then setMoveState for each move, then setUpOrCancelState. These record the grab point, move the
 * view by relayout once the finger has gone more than 10 px, and finally hand both positions on.
 * Unlike the button version, every event reaches View.onTouchEvent unchanged, including an UP
 * after a drag.
 */
package com.ixtania.syrobot.widget.adsorbview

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
import com.ixtania.syrobot.R
import com.ixtania.syrobot.widget.adsorbview.base.AutoAdsorbUtil
import com.ixtania.syrobot.widget.adsorbview.base.IAutoAdsorbChildView
import com.ixtania.syrobot.util.common.DisplayUtil
import kotlin.math.abs

/**
 * 描述:自动吸附可拖动View
 */
open class DragView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null,
        realSize: List<Int>,
        defStyle: Int = 1
) : View(context, attrs), IAutoAdsorbChildView {
    //可移动范围：上、下、左、右
    private val mRealSize: List<Int> = realSize

    //手机屏幕宽度
    private var screenWidth: Int = 0

    //手机屏幕高度
    private var screenHeight: Int = 0

    //是否可被拖动
    private var isAbsorb: Boolean = true

    //按下点到控件位置x
    private var touchDownX: Float = 0f

    //按下点到控件位置y
    private var touchDownY: Float = 0f

    //是否处于拖动中
    private var isDrag: Boolean = false

    /**
     * The paint and rectangle are reused on every onDraw rather than made per frame.
     */
    private var mOutlinePaint: Paint? = Paint()
    private var mOutLineRect: Rect? = Rect()
    //控件类型
    private var viewType: Int = 0

    /**
     * These hold the position at touch down, paired with the position at release in
     * setUpOrCancelState.
     */
    private var viewX: Int = 0
    private var viewY: Int = 0

    /**
     * dv_type from the XML attributes sets the type, with 0 when it is absent.
     */
    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.DragView, defStyle, 0)
        viewType = typedArray.getInt(R.styleable.DragView_dv_type, 0)
        typedArray.recycle()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        screenWidth = DisplayUtil.getScreenWidth(context)
        screenHeight = DisplayUtil.getScreenHeight(context) - statusBarHeight//获取视图可用高度，因此要减去状态栏的高度
        Log.d(TAG, "onMeasure: $mRealSize")
    }

    /**
     * The setter calls invalidate so the border color changes on the next draw.
     */
    var isDrawOutline: Boolean = false
        set(value) {
            field = value
            invalidate()
        }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The rectangle's right and bottom are pulled in by one pixel so the border on those edges
        // falls inside the view.
        if (mOutLineRect != null) {
            //mOutLineRect：裁剪矩形
            canvas.getClipBounds(mOutLineRect!!)
            //画出边框
            mOutLineRect!!.bottom--
            mOutLineRect!!.right--

            mOutlinePaint!!.style = Paint.Style.STROKE//设置画笔风格
            mOutlinePaint!!.strokeWidth = 10f//设置画笔线粗

            // With no outline the rectangle is drawn fully transparent, leaving nothing visible.
            if (isDrawOutline) {
                mOutlinePaint!!.color = Color.parseColor("#FFFF0000")//设置红色画笔
            } else {
                mOutlinePaint!!.color = Color.parseColor("#00000000")//设置透明画笔
            }
            canvas.drawRect(mOutLineRect!!, mOutlinePaint!!)
        }
    }

    /**
     * 获取状态栏高度
     *
     * @return 状态栏高度
     */
    private val statusBarHeight: Int
        get() {
            // Gives the platform status_bar_height dimension in pixels.
            val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
            val result = resources.getDimensionPixelSize(resourceId)
            return result
        }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        super.onTouchEvent(event)
        // A disabled view skips every drag step and returns the super result.
        if (!isEnabled) {
            return super.onTouchEvent(event)
        }
        if (isAbsorb)
            when (event.action) {
                MotionEvent.ACTION_DOWN -> setDownState(event.x, event.y)
                MotionEvent.ACTION_MOVE -> setMoveState(event.x, event.y)
                MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> setUpOrCancelState()
            }
        // Returning true keeps the following MOVE and UP events coming to this view.
        return true
    }

    override fun isAdsorbing(): Boolean = isAbsorb

    override fun setAdsorb(isAdsorb: Boolean) {
        this.isAbsorb = isAdsorb
    }

    override fun setType(type: Int) {
        this.viewType = type
    }

    override fun getType(): Int = viewType

    override fun setDownState(x: Float, y: Float) {
        isDrag = false
        touchDownX = x
        touchDownY = y
        isDrawOutline = true
        viewX = getX().toInt()
        viewY = getY().toInt()
        // AutoAdsorbUtil learns the type and start position before any movement.
        AutoAdsorbUtil.getInstance().setDownState(viewType, Point(viewX, viewY), false)
        // The high elevation keeps the dragged view above its siblings until release resets it.
        z = 100F
        invalidate()
    }



    override fun setMoveState(x: Float, y: Float) {
        // Because the touch coordinates are relative to the moving view, this offset is the travel
        // since the last layout.
        val disX = x - touchDownX
        val disY = y - touchDownY
        // Until the finger passes 10 px on an axis, the view stays put and isDrag remains false.
        if (abs(disX) > 10 || abs(disY) > 10) {
            isDrag = true
            //此处为移动后要展示的坐标
            var l = (left + disX).toInt()
            var r = width + l
            var t = (top + disY).toInt()
            var b = height + t
            // mRealSize is read as top, bottom, left, right, so it needs four entries. For
            // example, top 30, height 40 and disY -50 give t = -20; with mRealSize[0] = 0 this
            // becomes t = 0, b = 40.
            if (l < mRealSize[2]) {
                l = mRealSize[2]
                r = width + l //if划到最左边
            } else if (r > mRealSize[3]) {
                r = mRealSize[3]
                l = r - width //if划到最右边
            }
            if (t < mRealSize[0]) {
                t = mRealSize[0]
                b = t + height //if划到最上边
            } else if (b > mRealSize[1]) {
                b = mRealSize[1]
                t = b - height //if划到最下边
            }

            // The view is repositioned directly, with its layout params left unchanged.
            layout(l, t, r, b)
        }
    }

    override fun setUpOrCancelState() {
        // Drops the pressed state left by the touch.
        isPressed = false
        isDrawOutline = false
        // The view, its type, and the start and release positions go to AutoAdsorbUtil together.
        AutoAdsorbUtil.getInstance().layoutChild(this, viewType, Point(viewX, viewY),
                Point(getX().toInt(), getY().toInt()))
        z = 0F
        invalidate()
    }

    companion object {
        private const val TAG = "DragView"
    }
}
