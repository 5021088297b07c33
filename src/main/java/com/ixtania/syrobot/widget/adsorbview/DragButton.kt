/*
 * A draggable image button that stays inside bounds given at construction and reports its start
 * and end positions to AutoAdsorbUtil when released. onTouchEvent sends each action to one step.
 * ACTION_DOWN goes to setDownState, which records the grab point and starting position, raises the
 * view and shows a red outline. Each ACTION_MOVE goes to setMoveState, which moves the view once
 * the finger has gone more than 10 px along either axis. ACTION_UP or ACTION_CANCEL goes to
 * setUpOrCancelState. setDownState must come first in a gesture, since the later steps read the
 * fields it fills.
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
import androidx.appcompat.widget.AppCompatImageButton
import com.ixtania.syrobot.R
import com.ixtania.syrobot.widget.adsorbview.base.AutoAdsorbUtil
import com.ixtania.syrobot.widget.adsorbview.base.IAutoAdsorbChildView
import com.ixtania.syrobot.util.common.DisplayUtil
import kotlin.math.abs

/**
 * 描述:自动吸附可拖动按钮
 */
open class DragButton @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null,
        realSize: List<Int>,
        defStyle: Int = 1
) : AppCompatImageButton(context, attrs), IAutoAdsorbChildView {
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
     * The paint and rectangle are kept as fields and refilled on each onDraw, so no new objects
     * are made per frame.
     */
    private var mOutlinePaint: Paint? = Paint()
    private var mOutLineRect: Rect? = Rect()
    //控件类型
    private var viewType: Int = 0

    /**
     * These hold the view's position when the finger went down; setUpOrCancelState passes them to
     * layoutChild together with the position at release.
     */
    private var viewX: Int = 0
    private var viewY: Int = 0

    /**
     * Reads dv_type from the XML attributes, with 0 when it is absent; setType can change it
     * later.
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
     * Each change calls invalidate, so onDraw repaints the border in the new color.
     */
    var isDrawOutline: Boolean = false
        set(value) {
            field = value
            invalidate()
        }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The clip bounds are shrunk by one pixel on the right and bottom, so the stroke on those
        // edges lies on pixels inside the view.
        if (mOutLineRect != null) {
            //mOutLineRect：裁剪矩形
            canvas.getClipBounds(mOutLineRect!!)
            //画出边框
            mOutLineRect!!.bottom--
            mOutLineRect!!.right--

            mOutlinePaint!!.style = Paint.Style.STROKE//设置画笔风格
            mOutlinePaint!!.strokeWidth = 10f//设置画笔线粗

            // When no outline is wanted the rectangle is still drawn, but fully transparent, so
            // nothing shows.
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
            // Looks up the platform's status_bar_height dimension by name and returns it in
            // pixels.
            val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
            val result = resources.getDimensionPixelSize(resourceId)
            return result
        }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (isAbsorb && isDrag && event.action == MotionEvent.ACTION_UP) {
            // A release after a drag is passed on as a cancel, so it is not taken as a tap.
            val cancelEvent = MotionEvent.obtain(event)
            cancelEvent.action = MotionEvent.ACTION_CANCEL
            super.onTouchEvent(cancelEvent)
            cancelEvent.recycle()
        } else {
            super.onTouchEvent(event)
        }
        // When disabled, the drag steps are skipped and the super result is returned, so the view
        // neither moves nor calls AutoAdsorbUtil.
        if (!isEnabled) {
            return super.onTouchEvent(event)
        }
        if (isAbsorb)
            when (event.action) {
                MotionEvent.ACTION_DOWN -> setDownState(event.x, event.y)
                MotionEvent.ACTION_MOVE -> setMoveState(event.x, event.y)
                MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> setUpOrCancelState()
            }
        // Returning true claims the whole gesture, so this view keeps getting MOVE and UP events
        // after DOWN.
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
        AutoAdsorbUtil.getInstance().setDownState(viewType, Point(viewX, viewY), false)
        // The raised elevation draws the view above its siblings during the drag;
        // setUpOrCancelState sets it back to 0.
        z = 100F
        invalidate()
    }



    override fun setMoveState(x: Float, y: Float) {
        // event.x and event.y are relative to the view, which moves with each layout. The offset
        // from the grab point is therefore the finger's travel since the last layout, and adding
        // it to left and top keeps the grabbed spot under the finger.
        val disX = x - touchDownX
        val disY = y - touchDownY
        // Moves of 10 px or less on both axes are ignored and leave isDrag false, so a small
        // jitter still counts as a tap.
        if (abs(disX) > 10 || abs(disY) > 10) {
            isDrag = true
            //此处为移动后要展示的坐标
            var l = (left + disX).toInt()
            var r = width + l
            var t = (top + disY).toInt()
            var b = height + t
            // Clamps against mRealSize, read as top, bottom, left, right. For example, left 100,
            // width 50 and disX -120 give l = -20; with mRealSize[2] = 0 this becomes l = 0, r =
            // 50.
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

            // layout places the view at the clamped edges directly, without changing its layout
            // params.
            layout(l, t, r, b)
        }
    }

    override fun setUpOrCancelState() {
        // Clears the pressed highlight left from the touch.
        isPressed = false
        isDrawOutline = false
        // Passes the view itself, its type, and both the start and the release positions to
        // AutoAdsorbUtil.
        AutoAdsorbUtil.getInstance().layoutChild(this, viewType, Point(viewX, viewY),
                Point(getX().toInt(), getY().toInt()))
        z = 0F
        invalidate()
    }

    companion object {
        private const val TAG = "DragButton"
    }
}
