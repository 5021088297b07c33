package com.sysaro.myrockerview

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import java.util.Locale

class VerticalSlideView(context: Context, attrs: AttributeSet) : View(context, attrs) {

    private var mBgWidth = 0f
    private var mBgHeight = 0f
    private var mThumbWidth = 0f
    private var mThumbHeight = 0f
    private var mOnShakeListener: OnShakeListener? = null
    private var mRockerMaskBitmap: Bitmap? = null
    private var mRockerMaskLockBitmap: Bitmap? = null

    private var mRockerColor = 0

    private var mDistanceLevel = 10
    private var isRockLocked = false
    private var mRockerBitmap: Bitmap? = null
    private var mAreaHalfWidth = 0f
    private var mAreaHalfHeight = 0f

    private val mAreaBackgroundPaint = Paint()

    private val mRockerPaint = Paint()

    private val mCenterPoint = PointF()

    private var mRockerPosition = PointF()

    private val mRockerRectF = RectF()
    private val mMaskRectF = RectF()

    private var mRockerBackgroundMode = ROCKER_BACKGROUND_MODE_DEFAULT

    /**
     * 创建一个暂存的变量
     */
    private var caleAreaHalfWidth = 0f
    private var caleAreaHalfHeight = 0f

    /**
     * 从自定义属性`attrs`读取配置
     */
    private fun initAttribute(context: Context, attrs: AttributeSet) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.VerticalSlideView)
        //摇杆背景
        val rockerBackgroundDrawable = typedArray.getDrawable(R.styleable.VerticalSlideView_rocker_Background)
        when (rockerBackgroundDrawable) {
            null -> mRockerBackgroundMode = ROCKER_BACKGROUND_MODE_DEFAULT
            is BitmapDrawable -> {
                mRockerBitmap = rockerBackgroundDrawable.bitmap
                mRockerBackgroundMode = ROCKER_BACKGROUND_MODE_PIC
            }
            is GradientDrawable -> {
                mRockerBitmap = drawable2Bitmap(rockerBackgroundDrawable)
                mRockerBackgroundMode = ROCKER_BACKGROUND_MODE_XML
            }
            is ColorDrawable -> {
                mRockerColor = rockerBackgroundDrawable.color
                mRockerBackgroundMode = ROCKER_BACKGROUND_MODE_COLOR
            }
            else -> mRockerBackgroundMode = ROCKER_BACKGROUND_MODE_DEFAULT
        }
        // getDimension returns pixels, and these defaults are used as raw pixel values with no
        // density scaling.
        mThumbWidth = typedArray.getDimension(R.styleable.VerticalSlideView_vs_thumb_width, (DEFAULT_THUMB_WIDTH))
        mThumbHeight = typedArray.getDimension(R.styleable.VerticalSlideView_vs_thumb_height, (DEFAULT_THUMB_HEIGHT))
        mBgWidth = typedArray.getDimension(R.styleable.VerticalSlideView_vs_bg_width, (DEFAULT_BG_WIDTH))
        mBgHeight = typedArray.getDimension(R.styleable.VerticalSlideView_vs_bg_height, (DEFAULT_BG_HEIGHT))
        mDistanceLevel = typedArray.getInt(R.styleable.VerticalSlideView_rocker_SpeedLevel, 10)

        //手势反馈的图标
        initDirectionBackground(typedArray)
        // The TypedArray must not be used after recycle.
        typedArray.recycle()
    }

    /**
     * 初始化手势反馈的图标
     */
    fun initDirectionBackground(typedArray: TypedArray) {
        //手势反馈的Mask
        val rockerMaskDrawable = typedArray.getDrawable(R.styleable.VerticalSlideView_rocker_Mask)
        if (rockerMaskDrawable is BitmapDrawable) {
            mRockerMaskBitmap = rockerMaskDrawable.bitmap
        }
        val rockerMaskLockDrawable = typedArray.getDrawable(R.styleable.VerticalSlideView_rocker_lock_Mask)
        if (rockerMaskLockDrawable is BitmapDrawable) {
            mRockerMaskLockBitmap = rockerMaskLockDrawable.bitmap
        }
    }

    /**
     * Measure the view and its content to determine the measured width and the
     * measured height. This method is invoked by [.measure] and
     * should be overridden by subclasses to provide accurate and efficient
     * measurement of their contents.
     *
     *
     *
     * **CONTRACT:** When overriding this method, you
     * *must* call [.setMeasuredDimension] to store the
     * measured width and height of this view. Failure to do so will trigger an
     * `IllegalStateException`, thrown by
     * [.measure]. Calling the superclass'
     * [.onMeasure] is a valid use.
     *
     *
     *
     * The base class implementation of measure defaults to the background size,
     * unless a larger size is allowed by the MeasureSpec. Subclasses should
     * override
     * [.onMeasure] to provide better measurements of
     * their content.
     *
     *
     *
     * If this method is overridden, it is the subclass's responsibility to make
     * sure the measured height and width are at least the view's minimum height
     * and width ([.getSuggestedMinimumHeight] and
     * [.getSuggestedMinimumWidth]).
     *
     *
     * @param widthMeasureSpec  horizontal space requirements as imposed by the parent.
     * The requirements are encoded with
     * [android.view.View.MeasureSpec].
     * @param heightMeasureSpec vertical space requirements as imposed by the parent.
     * The requirements are encoded with
     * [android.view.View.MeasureSpec].
     * @see .getMeasuredWidth
     * @see .getMeasuredHeight
     * @see .setMeasuredDimension
     * @see .getSuggestedMinimumHeight
     * @see .getSuggestedMinimumWidth
     * @see android.view.View.MeasureSpec.getMode
     * @see android.view.View.MeasureSpec.getSize
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        // Any mode other than EXACTLY, including AT_MOST, gets a fixed 400 px. The parent's size
        // limit is ignored.
        val measureWidth = if (widthMode == MeasureSpec.EXACTLY) widthSize else DEFAULT_SIZE
        val measureHeight = if (heightMode == MeasureSpec.EXACTLY) heightSize else DEFAULT_SIZE
        setMeasuredDimension(measureWidth, measureHeight)
        mAreaHalfWidth = measuredWidth.toFloat() / 2
        mAreaHalfHeight = measuredHeight.toFloat() / 2
        // The indexed assignment calls PointF.set(x, y).
        mCenterPoint[mAreaHalfWidth] = mAreaHalfHeight
        // The thumb is centred only while a coordinate is still 0, which is the first measure.
        // Later layouts keep the current thumb position.
        if (mRockerPosition.x == 0f || mRockerPosition.y == 0f) {
            mRockerPosition[mCenterPoint.x] = mCenterPoint.y
        }
    }

    /**
     * Implement this to do your drawing.
     *
     * @param canvas the canvas on which the background will be drawn
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawRocker(canvas)
    }

    /**
     * 画mask
     *
     * @param canvas 画布
     * @param mask   遮罩位图
     */
    private fun drawMask(canvas: Canvas, mask: Bitmap?) {
        // The mask is centred on the view and sized from the background dimensions, not from the
        // thumb position.
        mMaskRectF[mCenterPoint.x - mBgWidth / 2, mCenterPoint.y - mBgHeight / 2, mCenterPoint.x + mBgWidth / 2] = mCenterPoint.y + mBgHeight / 2
        if (mask != null) {
            canvas.drawBitmap(mask, null, mMaskRectF, mAreaBackgroundPaint)
        }
    }

    /**
     * 1. 画摇杆背景
     * 2. 画摇杆
     */
    private fun drawRocker(canvas: Canvas) {
        if (isRockLocked) {
            drawMask(canvas, mRockerMaskLockBitmap)
        } else {
            drawMask(canvas, mRockerMaskBitmap)
        }
        // Only the bitmap and XML background modes fill mRockerBitmap. In color or default mode no
        // thumb is drawn.
        if (mRockerBitmap != null) {
            mRockerRectF[mRockerPosition.x - mThumbWidth / 2, mRockerPosition.y - mThumbHeight / 2, mRockerPosition.x + mThumbWidth / 2] = mRockerPosition.y + mThumbHeight / 2
            canvas.drawBitmap(mRockerBitmap!!, null, mRockerRectF, mRockerPaint)
        }
    }

    /**
     * Implement this method to handle touch screen motion events.
     *
     *
     * If this method is used to detect click actions, it is recommended that
     * the actions be performed by implementing and calling
     * [.performClick]. This will ensure consistent system behavior,
     * including:
     *
     * * obeying click sound preferences
     * * dispatching OnClickListener calls
     * * handling [android.view.accessibility.AccessibilityEvent.TYPE_VIEW_CLICKED] when
     * accessibility features are enabled
     *
     *
     * @param event The motion event.
     * @return True if the event was handled, false otherwise.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                callBackStart()
                //1.设置摇杆位置
                //根据中心点和触摸点的纵坐标设置摇杆位置（为了保证摇杆尽量限制在摇杆区域内部）
                mRockerPosition = getRockerPositionPoint(mCenterPoint, event.y)
                //2.通知控件重绘
                moveRocker(mRockerPosition.x, mRockerPosition.y)
            }
            MotionEvent.ACTION_MOVE -> {
                mRockerPosition = getRockerPositionPoint(mCenterPoint, event.y)
                moveRocker(mRockerPosition.x, mRockerPosition.y)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                //摇杆状态
                if (!isRockLocked) {
                    resetRockerCenter()
                }
            }
        }
        // Returning true for ACTION_DOWN is what makes the view receive the MOVE and UP events
        // that follow.
        return true
    }

    /**
     * 重置中心位置
     */
    private fun resetRockerCenter() {
        if (mOnShakeListener != null) {
            // The listener gets 0 here, then onFinish, then another value from moveRocker, which
            // is also 0 because the thumb is back at centre.
            mOnShakeListener!!.DistancePercent(0f)
        }
        callBackFinish()
        moveRocker(mCenterPoint.x, mCenterPoint.y)
    }

    /**
     * 获取摇杆实际显示的区域.
     * 如果手指超出了摇杆活动区域，摇杆显示的位置则限制在活动区域的上下边缘；
     * 如果手指在摇杆活动区域内，则摇杆实际显示位置即为手指触摸位置.
     *
     * @param centerPoint 中心点
     * @param touchY       摇杆将要移动到的位置
     * @return 摇杆实际应该显示的位置
     */
    private fun getRockerPositionPoint(centerPoint: PointF, touchY: Float): PointF {
        // The 1.01 factor lets the thumb reach 1% past the view's half height. With a 400 px view
        // and a 42.5 px thumb, the half height is 200 and the scaled value is 202, so the thumb
        // centre is clamped to the view centre ± 180.75.
        caleAreaHalfWidth = mAreaHalfWidth * 1.01f
        caleAreaHalfHeight = mAreaHalfHeight * 1.01f
        //判断是否超出摇杆活动区域
        if (Math.abs(touchY - centerPoint.y) + mThumbHeight / 2 <= caleAreaHalfHeight) {
            mRockerPosition[centerPoint.x] = touchY
        } else {
            mRockerPosition.set(centerPoint.x, if (touchY > centerPoint.y) centerPoint.y + caleAreaHalfHeight - mThumbHeight / 2 else centerPoint.y - caleAreaHalfHeight + mThumbHeight / 2)
        }
        // This returns the mRockerPosition object itself, not a copy, so callers and the field
        // share one point.
        return mRockerPosition
    }

    /**
     * 移动摇杆, 重绘View
     */
    private fun moveRocker(x: Float, y: Float) {
        mRockerPosition[x] = y
        try {
            if (mOnShakeListener != null) {
                // The reported value is the offset from centre over the clamp range, so it runs
                // from -1.00 at the top limit to 1.00 at the bottom limit. Locale.ROOT keeps '.'
                // as the decimal separator so that toFloat can parse the rounded text.
                mOnShakeListener!!.DistancePercent(String.format(Locale.ROOT, "%.2f", (y - mCenterPoint.y) / (caleAreaHalfHeight - mThumbHeight / 2)).toFloat())
            }
        } catch (e: Exception) {
            // A failing listener is only logged, so the view still redraws.
            Log.e(TAG, "moveRocker: exception:$e")
        }
        invalidate()
    }

    private fun drawable2Bitmap(drawable: Drawable): Bitmap {
        // A drawable without a positive intrinsic size is rendered at the default thumb size,
        // because createBitmap rejects zero or negative dimensions. Opaque drawables use RGB_565,
        // which takes 2 bytes per pixel instead of 4.
        val width = if (drawable.intrinsicWidth > 0) drawable.intrinsicWidth else DEFAULT_THUMB_WIDTH.toInt()
        val height = if (drawable.intrinsicHeight > 0) drawable.intrinsicHeight else DEFAULT_THUMB_HEIGHT.toInt()
        val bitmap = Bitmap.createBitmap(width, height,
                if (drawable.opacity != PixelFormat.OPAQUE) Bitmap.Config.ARGB_8888 else Bitmap.Config.RGB_565)
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, width, height)
        drawable.draw(canvas)
        return bitmap
    }

    /**
     * 开始摇动
     */
    private fun callBackStart() {
        if (mOnShakeListener != null) {
            mOnShakeListener!!.onStart()
        }
    }

    /**
     * 摇动结束
     */
    private fun callBackFinish() {
        if (mOnShakeListener != null) {
            mOnShakeListener!!.onFinish()
        }
    }

    public fun setOnShakeListener(onShakeListener: OnShakeListener?) {
        mOnShakeListener = onShakeListener
    }

    fun setLock(isLocked: Boolean) {
        isRockLocked = isLocked
        if (!isLocked) {
            // Unlocking always recentres the thumb and fires onFinish, even when no touch is in
            // progress.
            resetRockerCenter()
        }
        invalidate()
    }

    private fun setRockerPosition(rockerPosition: PointF) {
        // The caller's PointF is kept by reference, so later moves change the caller's object.
        mRockerPosition = rockerPosition
        moveRocker(rockerPosition.x, mRockerPosition.y)
        invalidate()
    }

    /**
     * This returns the live position object, so changes made by the caller move the thumb without
     * a redraw.
     */
    fun getRockerPosition(): PointF {
        return mRockerPosition
    }

    interface OnShakeListener {
        /**
         * 摇动查询：根据纵向的位置计算移动位置
         *
         * @param y 纵向轴
         */
         fun DistancePercent(y: Float)

         fun onFinish()

         fun onStart()
    }

    companion object {
        private const val TAG = "RockerView"
        private const val DEFAULT_SIZE = 400
        private const val DEFAULT_THUMB_WIDTH = 78.5f
        private const val DEFAULT_THUMB_HEIGHT = 42.5f
        private const val DEFAULT_BG_WIDTH = 44.5f
        private const val DEFAULT_BG_HEIGHT = 170F

        /**
         * 摇杆背景类型：位图
         */
        private const val ROCKER_BACKGROUND_MODE_PIC = 4

        /**
         * 摇杆背景类型：颜色
         */
        private const val ROCKER_BACKGROUND_MODE_COLOR = 5

        /**
         * 摇杆背景类型：XML
         */
        private const val ROCKER_BACKGROUND_MODE_XML = 6

        /**
         * 摇杆背景类型：默认
         */
        private const val ROCKER_BACKGROUND_MODE_DEFAULT = 7
    }

    /**
     * 读取自定义属性并初始化画笔
     */
    init {
        initAttribute(context, attrs)
        mAreaBackgroundPaint.isAntiAlias = true
        mRockerPaint.isAntiAlias = true
    }
}
