/*
 * Draws a horizontal two-position slider: a mask bitmap centred in the view, with a thumb bitmap
 * on top that the user drags left or right. onMeasure fixes the view centre and, the first time,
 * parks the thumb at the left end if hs_isOpen is true or at the right end otherwise. Touch down
 * and move clamp the finger's x so the whole thumb stays inside the view, then redraw. On release
 * or cancel the thumb snaps to the nearer end, and the listener gets true for the left end and
 * false for the right. All thumb state lives in the shared rockerPosition point, which the touch
 * methods change in place and onDraw reads.
 */
package com.ixtania.syrobot.widget.rockerview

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
import android.view.MotionEvent
import android.view.View
import com.ixtania.syrobot.R

/**
 * Description:水平滑动控件.
 */
class HorizonSlideView constructor(context: Context, attrs: AttributeSet) :
    View(context, attrs) {
    /**
     * Get current displacement point.
     *
     * @return [PointF]
     */
    var rockerPosition: PointF // 当前摇杆位置
        /**
         * Only this class moves the thumb: x is the thumb centre in view pixels, and y is kept at
         * the view's vertical centre.
         */
        private set
    // Drawing tool
    private val mRockerPaint: Paint
    // Paint for the mask background.
    private val mAreaBackgroundPaint: Paint
    /**
     * Copies of the area half size, refreshed on every touch down or move; changeSliderStatus uses
     * the width copy to place the two snap ends.
     */
    private var caleAreaHalfWidth = 0f
    private var caleAreaHalfHeight = 0f
    // True:open, false:off
    private var isOpen = false
    // Half size of the view area.
    private var mAreaHalfWidth = 0f
    /**
     * Set in onMeasure from the measured size, so they stay zero until the first measure pass.
     */
    private var mAreaHalfHeight = 0f
    // Picture of rocker
    private var mRockerBitmap: Bitmap? = null
    // Picture of bar.
    private var mRockerMaskBitmap: Bitmap? = null
    // Status change listener
    private var mOnStatusChangeListener: OnStatusChangeListener? = null
    // View center point.
    private val mCenterPoint: PointF // 区域圆心
    // Drawing rectangles for the mask and the thumb.
    private val mMaskRectF: RectF
    /**
     * Reused on every draw, so onDraw does not allocate new rectangles.
     */
    private val mRockerRectF: RectF
    // Displacement level.
    private var mDistanceLevel = 10
    // Thumb size.
    private var mThumbWidth = 0f
    /**
     * Thumb size in pixels; the thumb bitmap is scaled into this box wherever its own size
     * differs.
     */
    private var mThumbHeight = 0f
    // Mask background size.
    private var mBgWidth = 0f
    /**
     * Mask size in pixels; the mask is scaled into this box, centred on the view.
     */
    private var mBgHeight = 0f
    // Rocker background mode.
    private var mRockerBackgroundMode = ROCKER_BACKGROUND_MODE_DEFAULT
    // The color of the background.
    private var mRockerColor = 0
    /************************************************  private function   */
    /**
     * 初始化属性
     */
    private fun initAttribute(context: Context, attrs: AttributeSet) {
        // The TypedArray is recycled at the end of this method, so every attribute, including the
        // mask read in initDirectionBackground, must be taken before then.
        val ta = context.obtainStyledAttributes(attrs, R.styleable.HorizonSlideView)
        val rockerBackgroundDrawable =
            ta.getDrawable(R.styleable.HorizonSlideView_rocker_Background)
        isOpen = ta.getBoolean(R.styleable.HorizonSlideView_hs_isOpen, false)
        // Settings background & background type
        if (rockerBackgroundDrawable != null) {
            // A bitmap drawable is used as is; the branches below pick the background mode from
            // the drawable's runtime type.
            if (rockerBackgroundDrawable is BitmapDrawable) {
                mRockerBitmap = rockerBackgroundDrawable.bitmap
                mRockerBackgroundMode = ROCKER_BACKGROUND_MODE_PIC
            } else if (rockerBackgroundDrawable is GradientDrawable) {
                // A shape drawable has no bitmap of its own, so it is rendered once into one at
                // its intrinsic or default size.
                mRockerBitmap = drawable2Bitmap(rockerBackgroundDrawable)
                mRockerBackgroundMode = ROCKER_BACKGROUND_MODE_XML
            } else if (rockerBackgroundDrawable is ColorDrawable) {
                // A plain colour drawable keeps only its colour, and mRockerBitmap stays null.
                mRockerColor = rockerBackgroundDrawable.color
                mRockerBackgroundMode = ROCKER_BACKGROUND_MODE_COLOR
            } else {
                mRockerBackgroundMode = ROCKER_BACKGROUND_MODE_DEFAULT
            }
        } else {
            mRockerBackgroundMode = ROCKER_BACKGROUND_MODE_DEFAULT
        }
        // Get the width.
        mThumbWidth = ta.getDimension(R.styleable.HorizonSlideView_hs_thumb_width, DEFAULT_THUMB_WIDTH)
        // getDimension turns dp or sp values into pixels, but the float defaults are taken as raw
        // pixels.
        mThumbHeight = ta.getDimension(R.styleable.HorizonSlideView_hs_thumb_height, DEFAULT_THUMB_HEIGHT)
        mBgWidth = ta.getDimension(R.styleable.HorizonSlideView_hs_bg_width, DEFAULT_BG_WIDTH)
        mBgHeight = ta.getDimension(R.styleable.HorizonSlideView_hs_bg_height, DEFAULT_BG_HEIGHT)
        mDistanceLevel = ta.getInt(R.styleable.HorizonSlideView_rocker_SpeedLevel, 10)
        // Must run before ta.recycle() below, because it reads from the same TypedArray.
        initDirectionBackground(ta)
        ta.recycle()
    }

    /**
     * ini direction background.
     */
     fun initDirectionBackground(ta: TypedArray) {
        val rockerMaskDrawable = ta.getDrawable(R.styleable.HorizonSlideView_hs_rocker_Mask)
        // Only bitmap drawables are taken as the mask; any other kind leaves mRockerMaskBitmap
        // null, and drawMask then draws nothing.
        if (rockerMaskDrawable != null && rockerMaskDrawable is BitmapDrawable) {
            mRockerMaskBitmap = rockerMaskDrawable.bitmap
        }
    }

    /**
     * 设置宽高
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        // With wrap_content or no bound, each side falls back to 400 px; only an exact spec uses
        // the given size.
        setMeasuredDimension(
            if (widthMode != MeasureSpec.EXACTLY) DEFAULT_SIZE else widthSize,
            if (heightMode != MeasureSpec.EXACTLY) DEFAULT_SIZE else heightSize
        )
        mAreaHalfWidth = measuredWidth / 2f
        mAreaHalfHeight = measuredHeight / 2f
        // The indexed assignment calls PointF.set(x, y), so the centre becomes (halfWidth,
        // halfHeight).
        mCenterPoint[mAreaHalfWidth] = mAreaHalfHeight
        // Places the thumb only while it has no position yet, so later measure passes keep it
        // where the user left it. Example: width 400 and thumb 78.5 give a left end of 39.25 and a
        // right end of 200 + 200 − 39.25 = 360.75.
        if (0f == rockerPosition.x || 0f == rockerPosition.y) {
            if (isOpen) {
                rockerPosition.set(mThumbWidth / 2, mCenterPoint.y) // 设置当前摇杆位置
            } else {
                rockerPosition.set(mCenterPoint.x + mAreaHalfWidth - mThumbWidth / 2, mCenterPoint.y)
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawRocker(canvas)
    }

    /**
     * 绘制蒙版.
     * @param canvas
     * @param maskBitmap
     */
    private fun drawMask(canvas: Canvas, maskBitmap: Bitmap?) {
        if (maskBitmap != null) {
            // Calls RectF.set(left, top, right, bottom), giving a mBgWidth × mBgHeight box centred
            // on the view.
            mMaskRectF[mCenterPoint.x - mBgWidth / 2, mCenterPoint.y - mBgHeight / 2, mCenterPoint.x + mBgWidth / 2] =
                mCenterPoint.y + mBgHeight / 2 // the position of centre x,y.
            canvas.drawBitmap(maskBitmap, null, mMaskRectF, mAreaBackgroundPaint)
        }
    }

    /**
     * draw rocker.
     * @param canvas
     */
    private fun drawRocker(canvas: Canvas) {
        // The mask is drawn first, so the thumb is painted over it.
        drawMask(canvas, mRockerMaskBitmap)
        if (mRockerBitmap != null) {
            // The thumb box is centred at the current x and always at the view's vertical centre.
            mRockerRectF[rockerPosition.x - mThumbWidth / 2, mCenterPoint.y - mThumbHeight / 2, rockerPosition.x + mThumbWidth / 2] =
                mCenterPoint.y + mThumbHeight / 2
            canvas.drawBitmap(mRockerBitmap!!, null, mRockerRectF, mRockerPaint)
        }
    }

    override fun performClick(): Boolean {
        return super.performClick()
    }

    /**
     * 响应触摸事件
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                // Get the location of the current touch point
                // and keep it within the slide area.
                rockerPosition = getRockerPositionPointF(mCenterPoint, event.x)// 重新计算偏移.
                // getRockerPositionPointF changes rockerPosition in place and returns that same
                // object, so this call only stores it again and triggers a redraw.
                moveRocker(rockerPosition.x, rockerPosition.y)
            }
            // A cancelled gesture is finished the same way as a release, so the thumb never stays
            // between the two ends.
            MotionEvent.ACTION_CANCEL -> {
                performClick()
                changeSliderStatus()
            }
            MotionEvent.ACTION_UP -> {
                performClick()
                changeSliderStatus()
            }
        }
        // Returning true for every event keeps this view receiving the move and up events of the
        // gesture.
        return true
    }

    private fun changeSliderStatus() {
        // Snaps to the nearer end. A tie at the exact centre goes right. Example: centre 200 and x
        // 150 snap left to 39.25, and the listener gets true.
        if (rockerPosition.x >= mCenterPoint.x) {
            rockerPosition[mCenterPoint.x + caleAreaHalfWidth - mThumbWidth / 2] =
                mCenterPoint.y
            if (mOnStatusChangeListener != null) {
                mOnStatusChangeListener!!.onStatusChange(false)
            }
        } else {
            rockerPosition[mCenterPoint.x - caleAreaHalfWidth + mThumbWidth / 2] =
                mCenterPoint.y
            if (mOnStatusChangeListener != null) {
                mOnStatusChangeListener!!.onStatusChange(true)
            }
        }
        moveRocker(rockerPosition.x, rockerPosition.y)
    }

    /**
     * Gets the displacement point of the current rocker.
     *
     * @param areaCircleCenterPoint
     * @param x
     * @return
     */
    private fun getRockerPositionPointF(areaCircleCenterPoint: PointF, x: Float): PointF {
        // The half sizes are copied here, so the snap ends in changeSliderStatus come from the
        // last touch down or move.
        caleAreaHalfWidth = mAreaHalfWidth
        caleAreaHalfHeight = mAreaHalfHeight
        // Clamps x so the thumb edge never passes the view edge. Example: centre 200, half width
        // 200, thumb 78.5; x 390 gives 190 + 39.25 > 200, so x becomes 360.75, while x 100 gives
        // 139.25 ≤ 200 and is kept.
        if (!(Math.abs(x - areaCircleCenterPoint.x) + mThumbWidth / 2 <= caleAreaHalfWidth)) {
            rockerPosition[if (x > areaCircleCenterPoint.x) areaCircleCenterPoint.x + caleAreaHalfWidth - mThumbWidth / 2 else areaCircleCenterPoint.x - caleAreaHalfWidth + mThumbWidth / 2] =
                areaCircleCenterPoint.y
        } else {
            rockerPosition[x] = areaCircleCenterPoint.y
        }
        return rockerPosition
    }

    /**
     * Displace the rocker.
     */
    private fun moveRocker(x: Float, y: Float) {
        // Stores the point, then invalidate() asks for an onDraw with the new position.
        rockerPosition[x] = y // 设置当前摇杆位置
        invalidate()
    }

    /**
     * Renders a drawable into a bitmap of its intrinsic size, or of the default thumb size when
     * it has none.
     *
     * @param drawable
     * @return
     */
    private fun drawable2Bitmap(drawable: Drawable): Bitmap {
        // A shape drawable without a set size reports an intrinsic size of −1, so the default
        // thumb size is used for that side instead.
        val intrinsicWidth = if (drawable.intrinsicWidth > 0) drawable.intrinsicWidth else DEFAULT_THUMB_WIDTH.toInt()
        val intrinsicHeight = if (drawable.intrinsicHeight > 0) drawable.intrinsicHeight else DEFAULT_THUMB_HEIGHT.toInt()
        // Non-opaque drawables get ARGB_8888 to keep their alpha; opaque ones use the smaller
        // RGB_565.
        val bitmap = Bitmap.createBitmap(
            intrinsicWidth,
            intrinsicHeight,
            if (drawable.opacity != PixelFormat.OPAQUE) Bitmap.Config.ARGB_8888 else Bitmap.Config.RGB_565
        )
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight)
        drawable.draw(canvas)
        return bitmap
    }

    fun setOnStatusChangeListener(onStatusChangeListener: OnStatusChangeListener?) {
        mOnStatusChangeListener = onStatusChangeListener
    }

    /**
     * whether the sliding control is locked or not.
     *
     * @return
     */
    val isLocked: Boolean
        get() = isOpen

    /**
     * Called after each release or cancel with true when the thumb snapped to the left end and
     * false for the right end.
     */
    interface OnStatusChangeListener {
        fun onStatusChange(isOpen: Boolean)
    }

    companion object {
        // Status constant definition
        private const val STATUS_OPEN = 1
        private const val STATUS_CLOSE = 0
        private const val STATUS_SLIDE = 2
        // Background type.
        private const val ROCKER_BACKGROUND_MODE_PIC = 4
        private const val ROCKER_BACKGROUND_MODE_COLOR = 5
        private const val ROCKER_BACKGROUND_MODE_XML = 6
        private const val ROCKER_BACKGROUND_MODE_DEFAULT = 7
        // Text constant definition
        private const val TAG = "RockerView" // 调试打印标识
        // Default view size.
        private const val DEFAULT_SIZE = 400 // 默认View大小
        private const val DEFAULT_THUMB_WIDTH = 78.5f // 默认摇杆宽度
        private const val DEFAULT_THUMB_HEIGHT = 42.5f // 默认摇杆高度
        private const val DEFAULT_BG_WIDTH = 44.5f
        private const val DEFAULT_BG_HEIGHT = 170f
    }

    /**
     * This init block comes after all property declarations, so their default values are set first
     * and do not overwrite what initAttribute reads from the attributes.
     */
    init {
        // Property initialization.
        initAttribute(context, attrs)
        // Drawing tool initialization.
        mAreaBackgroundPaint = Paint()
        mAreaBackgroundPaint.isAntiAlias = true
        mRockerPaint = Paint()
        mRockerPaint.isAntiAlias = true
        // the point of view center.
        mCenterPoint = PointF()
        // Displacement node initialization.
        rockerPosition = PointF()
        // Bitmap object used to store the drawing tool Rect.
        mMaskRectF = RectF()
        mRockerRectF = RectF()
    }
}
