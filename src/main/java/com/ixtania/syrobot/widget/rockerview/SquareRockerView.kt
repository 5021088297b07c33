package com.ixtania.syrobot.widget.rockerview

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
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
import com.ixtania.syrobot.R
import java.util.Locale

/**
 * The square rocker widget
 *
 */
class SquareRockerView(context: Context, attrs: AttributeSet) : View(context, attrs) {
    /**
     * Sets the start and finish callback interface
     *
     * @param onShakeListener The listening interface
     */
    fun setOnShakeListener(onShakeListener: OnShakeListener?) {
        // Passing null stops all callbacks.
        mOnShakeListener = onShakeListener
    }

    /**
     * Sets whether the pan is locked
     *
     * @param isLocked True for lock and false otherwise
     */
    fun setLock(isLocked: Boolean) {
        isRockLocked = isLocked
        // Unlocking returns the rocker to the centre and fires onFinish, even if no touch is in
        // progress. Locking does not move it.
        if (!isRockLocked) {
            resetRockerCenter()
        }
    }

    /**
     * Pan event listening interface
     */
    interface OnShakeListener {
        // Listen percentage
        /**
         * Ratio of the current rocker X and Y axis to total movement
         *
         * @param x The ratio of the offset of the X axis to the total movement distance
         * @param y The ratio of the offset of the Y axis to the total movement distance
         */
        fun xyDistancePercent(x: Float, y: Float)

        /**
         * Starts the callback
         */
        fun onStart()

        /**
         * Finish the callback
         */
        fun onFinish()
    }

    /**
     * Init parameters
     */
    private fun initAttribute(context: Context, attrs: AttributeSet) {
        val typedArray = context.obtainStyledAttributes(
            attrs,
            R.styleable.SquareRockerView
        )
        //rocker background
        val rockerBackground =
            typedArray.getDrawable(R.styleable.SquareRockerView_rocker_Background)
        if (rockerBackground != null) {
            // A BitmapDrawable's bitmap is used directly. A GradientDrawable is rasterised at its
            // intrinsic size. A ColorDrawable only stores its colour.
            if (rockerBackground is BitmapDrawable) {
                mRockerBitmap = rockerBackground.bitmap
                mRockerBackgroundMode = ROCKER_BACKGROUND_MODE_PIC
            } else if (rockerBackground is GradientDrawable) {
                // Drawable to bitmap
                mRockerBitmap = drawable2Bitmap(rockerBackground)
                mRockerBackgroundMode = ROCKER_BACKGROUND_MODE_XML
            } else if (rockerBackground is ColorDrawable) {
                mRockerColor = rockerBackground.color
                mRockerBackgroundMode = ROCKER_BACKGROUND_MODE_COLOR
            } else {
                mRockerBackgroundMode = ROCKER_BACKGROUND_MODE_DEFAULT
            }
        } else {
            mRockerBackgroundMode = ROCKER_BACKGROUND_MODE_DEFAULT
        }
        //rocker size
        mRockerRadius =
            typedArray.getDimension(
                R.styleable.SquareRockerView_rocker_Radius,
                DEFAULT_ROCKER_SCALE
            )
        // rocker Speed level
        mDistanceLevel = typedArray.getInt(
            R.styleable.SquareRockerView_rocker_SpeedLevel,
            10
        )
        //Background mask
        initMaskBackground(typedArray)
        // recycle the TypedArray
        typedArray.recycle()
    }

    /**
     * Initializes the mask layer
     *
     * @param typedArray Properties of the container
     */
    private fun initMaskBackground(typedArray: TypedArray) {
        val mMaskDrawable0 = typedArray.getDrawable(R.styleable.SquareRockerView_rocker_Mask0)
        // Only bitmap drawables are accepted as masks. Anything else leaves the mask null, and
        // drawMask then skips it.
        if (mMaskDrawable0 != null && mMaskDrawable0 is BitmapDrawable) {
            mMask0Bitmap = mMaskDrawable0.bitmap
        }
        val mMaskDrawable1 = typedArray.getDrawable(R.styleable.SquareRockerView_rocker_Mask1)
        if (mMaskDrawable1 != null && mMaskDrawable1 is BitmapDrawable) {
            mMask1Bitmap = mMaskDrawable1.bitmap
        }
        val mMaskDrawable2 = typedArray.getDrawable(R.styleable.SquareRockerView_rocker_Mask2)
        if (mMaskDrawable2 != null && mMaskDrawable2 is BitmapDrawable) {
            mMask2Bitmap = mMaskDrawable2.bitmap
        }
        val mMaskDrawable3 = typedArray.getDrawable(R.styleable.SquareRockerView_rocker_Mask3)
        if (mMaskDrawable3 != null && mMaskDrawable3 is BitmapDrawable) {
            mMask3Bitmap = mMaskDrawable3.bitmap
        }
        val mMaskDrawable4 = typedArray.getDrawable(R.styleable.SquareRockerView_rocker_Mask4)
        if (mMaskDrawable4 != null && mMaskDrawable4 is BitmapDrawable) {
            mMask4Bitmap = mMaskDrawable4.bitmap
        }
        val mMaskDrawable5 = typedArray.getDrawable(R.styleable.SquareRockerView_rocker_Mask5)
        if (mMaskDrawable5 != null && mMaskDrawable5 is BitmapDrawable) {
            mMask5Bitmap = mMaskDrawable5.bitmap
        }
        /**
         * Mask image size
         */
        mMask0Width = typedArray.getDimension(
            R.styleable.SquareRockerView_rocker_Mask0_width, 0f
        )
        mMask1Width = typedArray.getDimension(
            R.styleable.SquareRockerView_rocker_Mask1_width, 0f
        )
        mMask2Width = typedArray.getDimension(
            R.styleable.SquareRockerView_rocker_Mask2_width, 0f
        )
        mMask3Width = typedArray.getDimension(
            R.styleable.SquareRockerView_rocker_Mask3_width, 0f
        )
        mMask4Width = typedArray.getDimension(
            R.styleable.SquareRockerView_rocker_Mask4_width, 0f
        )
        mMask5Width = typedArray.getDimension(
            R.styleable.SquareRockerView_rocker_Mask5_width, 0f
        )
        /**
         * max mask size
         */
        mMask1WidthMax = typedArray.getDimension(
            R.styleable.SquareRockerView_rocker_Mask1_width_max, 0f
        )
        mMask2WidthMax = typedArray.getDimension(
            R.styleable.SquareRockerView_rocker_Mask2_width_max, 0f
        )
        mMask3WidthMax = typedArray.getDimension(
            R.styleable.SquareRockerView_rocker_Mask3_width_max, 0f
        )
        mMask4WidthMax = typedArray.getDimension(
            R.styleable.SquareRockerView_rocker_Mask4_width_max, 0f
        )
        mMask5WidthMax = typedArray.getDimension(
            R.styleable.SquareRockerView_rocker_Mask5_width_max, 0f
        )
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // get set parameters
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        // view width
        var measureWidth = DEFAULT_SIZE
        // view height
        var measureHeight = DEFAULT_SIZE
        // wrap_content, AT_MOST and UNSPECIFIED all fall back to DEFAULT_SIZE px, ignoring any
        // limit the parent gives.
        if (widthMode == MeasureSpec.EXACTLY) {
            // set match_parent or the exactly size
            measureWidth = widthSize
        }
        if (heightMode == MeasureSpec.EXACTLY) {
            measureHeight = heightSize
        }
        setMeasuredDimension(measureWidth, measureHeight)
        mAreaHalfWidth = measuredWidth / 2.0f
        mAreaHalfHeight = measuredHeight / 2.0f
        // The rocker moves inside 90% of each half size, and its centre stays one radius inside
        // that. Example: width 400, radius 30: half 200, cale 180, so the centre travels ±150 px.
        caleAreaHalfWidth = (mAreaHalfWidth * 0.9).toInt()
        caleAreaHalfHeight = (mAreaHalfHeight * 0.9).toInt()
        val rockerAtCenter = mRockerPosition.equals(mCenterPoint.x, mCenterPoint.y)
        // The centre is recomputed on every measure, so it follows size changes.
        mCenterPoint[mAreaHalfWidth] = mAreaHalfHeight
        // This code is executed when the rocker has not been placed yet or rests at the center point, so it follows the new centre
        if (rockerAtCenter || 0f == mRockerPosition.x || 0f == mRockerPosition.y) {
            mRockerPosition[mCenterPoint.x] = mCenterPoint.y
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // draw pan interface
        drawRocker(canvas)
    }

    /**
     * draw mask
     *
     * @param canvas        canvas
     * @param bitmap        mask bitmap
     * @param currentWidth  normal mask area
     * @param max_width     max mask area
     * @param distanceLevel distance level : 0/1/2/3/4/5
     */
    private fun drawMask(
        canvas: Canvas,
        bitmap: Bitmap?,
        currentWidth: Float = 1.0f,
        max_width: Float = 1.0f,
        distanceLevel: Int = 0
    ) {
        when (distanceLevel) {
            0 -> {
                // mask fixed at the center point
                mMaskRectF.set(mCenterPoint.x - currentWidth / 2,
                    mCenterPoint.y - currentWidth / 2,
                    mCenterPoint.x + currentWidth / 2,
                    mCenterPoint.y + currentWidth / 2)
                if (bitmap != null) canvas.drawBitmap(
                    bitmap, null,
                    mMaskRectF, mAreaBackgroundPaint
                )
            }
            1, 2, 3, 4, 5 -> {
                // Each coordinate is shifted by the rocker's offset from the centre, as a fraction
                // of its travel span (caleAreaHalf - mRockerRadius), times half of (max_width -
                // currentWidth). The mask slides toward the rocker and keeps currentWidth.
                // Example: width 100, max 140, span 150, rocker at the right limit: the fraction
                // is -1, so the shift is +20. If the span is zero, the float result is infinite or
                // NaN.
                mMaskRectF.set(mCenterPoint.x - currentWidth / 2 - (mCenterPoint.x - mRockerPosition.x) / (caleAreaHalfWidth - mRockerRadius) * ((max_width - currentWidth) / 2),
                    mCenterPoint.y - currentWidth / 2 - (mCenterPoint.y - mRockerPosition.y) / (caleAreaHalfHeight - mRockerRadius) * ((max_width - currentWidth) / 2),
                    mCenterPoint.x + currentWidth / 2 - (mCenterPoint.x - mRockerPosition.x) / (caleAreaHalfWidth - mRockerRadius) * ((max_width - currentWidth) / 2),
                    mCenterPoint.y + currentWidth / 2 - (mCenterPoint.y - mRockerPosition.y) / (caleAreaHalfHeight - mRockerRadius) * ((max_width - currentWidth) / 2))
                if (bitmap != null) canvas.drawBitmap(
                    bitmap, null,
                    mMaskRectF, mAreaBackgroundPaint
                )
            }
        }
    }

    /**
     * Draw pan interface
     *
     * @param canvas canvas
     */
    private fun drawRocker(canvas: Canvas) {
        // Masks are drawn 0 to 5 in order, then the rocker on top. Mask 0 stays centred, so the
        // max width passed to it is not used.
        drawMask(canvas, mMask0Bitmap, mMask0Width, mMask1WidthMax, 0)
        drawMask(canvas, mMask1Bitmap, mMask1Width, mMask1WidthMax, 1)
        drawMask(canvas, mMask2Bitmap, mMask2Width, mMask2WidthMax, 2)
        drawMask(canvas, mMask3Bitmap, mMask3Width, mMask3WidthMax, 3)
        drawMask(canvas, mMask4Bitmap, mMask4Width, mMask4WidthMax, 4)
        drawMask(canvas, mMask5Bitmap, mMask5Width, mMask5WidthMax, 5)
        // Only bitmap and XML-shape backgrounds give a bitmap. With colour or default mode a
        // filled circle is drawn instead.
        if (mRockerBitmap != null) {
            // Place the rocker at the specified location
            mRockerRectF[mRockerPosition.x - mRockerRadius, mRockerPosition.y - mRockerRadius, mRockerPosition.x + mRockerRadius] =
                mRockerPosition.y + mRockerRadius
            canvas.drawBitmap(mRockerBitmap!!, null, mRockerRectF, mRockerPaint)
        } else {
            mRockerPaint.color = if (mRockerBackgroundMode == ROCKER_BACKGROUND_MODE_COLOR)
                mRockerColor else Color.GRAY
            canvas.drawCircle(mRockerPosition.x, mRockerPosition.y, mRockerRadius, mRockerPaint)
        }

    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                callBackStart()
                // The touch point is clamped before it is stored, so the rocker never leaves the
                // travel area.
                mRockerPosition =
                    getSquareRockerPositionPoint(mCenterPoint, PointF(event.x, event.y))
                // move rocker
                moveRocker(mRockerPosition.x, mRockerPosition.y)
            }
            MotionEvent.ACTION_MOVE -> {
                mRockerPosition =
                    getSquareRockerPositionPoint(mCenterPoint, PointF(event.x, event.y))
                moveRocker(mRockerPosition.x, mRockerPosition.y)
            }
            // While locked, lifting the finger leaves the rocker where it is and onFinish is not
            // fired. onStart still fires on every ACTION_DOWN.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (!isRockLocked) {
                resetRockerCenter()
            }
        }
        // Consuming every event, including DOWN, is what makes the view receive the following MOVE
        // and UP events.
        return true
    }

    /**
     * return rocker to center point
     */
    private fun resetRockerCenter() {
        // callback to the finished interface
        callBackFinish()
        // Move the shaker to the center point
        moveRocker(mCenterPoint.x, mCenterPoint.y)
    }

    /**
     * get Square rocker coordinates and move the rocker point range to the square range
     *
     * @param centerPoint Center point
     * @param touchPoint  move point
     * @return Square rocker coordinates
     */
    private fun getSquareRockerPositionPoint(centerPoint: PointF, touchPoint: PointF): PointF {
        // 两点在X轴的距离
        val lenX = Math.abs(touchPoint.x - centerPoint.x)
        // 两点在Y轴距离
        val lenY = Math.abs(touchPoint.y - centerPoint.y)
        val returnXY: PointF
        // Each axis is clamped on its own, which keeps the rocker centre inside a rectangle rather
        // than a circle. A point exactly on the limit is kept as touched.
        returnXY = if (lenX + mRockerRadius <= caleAreaHalfWidth) {
            if (lenY + mRockerRadius <= caleAreaHalfHeight) {
                touchPoint
            } else {
                PointF(
                    touchPoint.x, if (touchPoint.y > centerPoint.y) {
                        centerPoint.y + caleAreaHalfHeight - mRockerRadius
                    } else {
                        centerPoint.y - caleAreaHalfHeight + mRockerRadius
                    }
                )
            }
        } else {
            if (lenY + mRockerRadius <= caleAreaHalfHeight) {
                PointF(
                    if (touchPoint.x > centerPoint.x) {
                        centerPoint.x + caleAreaHalfWidth - mRockerRadius
                    } else {
                        centerPoint.x - caleAreaHalfWidth + mRockerRadius
                    }, touchPoint.y
                )
            } else {
                PointF(
                    if (touchPoint.x > centerPoint.x) {
                        centerPoint.x + caleAreaHalfWidth - mRockerRadius
                    } else {
                        centerPoint.x - caleAreaHalfWidth + mRockerRadius
                    }, if (touchPoint.y > centerPoint.y) {
                        centerPoint.y + caleAreaHalfHeight - mRockerRadius
                    } else {
                        centerPoint.y - caleAreaHalfHeight + mRockerRadius
                    }
                )
            }
        }
        return returnXY
    }

    /**
     * Move the rocker point to the specified coordinates
     *
     * @param x Target X
     * @param y Target Y
     */
    private fun moveRocker(x: Float, y: Float) {
        // This writes into the current PointF in place rather than replacing it.
        mRockerPosition[x] = y
        var xDistancePercent: Float
        var yDistancePercent: Float
        // A listener exception or parse failure is only logged. Because invalidate is inside the
        // try, that move is then not redrawn.
        try {
            // Percentages are computed only when a listener is set. The redraw happens either way.
            if (null != mOnShakeListener) {
                // callback
                xDistancePercent =
                    java.lang.String.format(
                        Locale.US,
                        "%.2f",
                        (x - mCenterPoint.x) / (caleAreaHalfWidth - mRockerRadius)
                    )
                        .toFloat()

                // Calculate the percentage of the distance to the center point
                yDistancePercent =
                    java.lang.String.format(
                        Locale.US,
                        "%.2f",
                        (y - mCenterPoint.y) / (caleAreaHalfHeight - mRockerRadius)
                    )
                        .toFloat()

                // Report the XY percentages
                mOnShakeListener!!.xyDistancePercent(xDistancePercent, yDistancePercent)
            }
            // Redraw the interface
            invalidate()
        } catch (e: Exception) {
            Log.e(TAG, "moveRocker: $e")
        }
    }


    /**
     * Drawable object conversion to bitmap object
     *
     * @param drawable drawable
     * @return bitmap
     */
    private fun drawable2Bitmap(drawable: Drawable): Bitmap {
        // get Drawable size
        // A shape drawable without an intrinsic size reports -1, so DEFAULT_SIZE is used instead.
        val width = if (drawable.intrinsicWidth > 0) drawable.intrinsicWidth else DEFAULT_SIZE
        val height = if (drawable.intrinsicHeight > 0) drawable.intrinsicHeight else DEFAULT_SIZE
        // create bitmap
        val bitmap = Bitmap.createBitmap(
            width, height,
            if (drawable.opacity != PixelFormat.OPAQUE) Bitmap.Config.ARGB_8888 else Bitmap.Config.RGB_565
        )
        // create canvas
        val canvas = Canvas(bitmap)
        // configure Drawable size
        drawable.setBounds(0, 0, width, height)
        // draw Drawable on canvas
        drawable.draw(canvas)
        // Opaque drawables use RGB_565, which needs half the memory of ARGB_8888. Any transparency
        // keeps ARGB_8888.
        return bitmap
    }


    /**
     * Initiates the callback
     */
    private fun callBackStart() {
        if (mOnShakeListener != null) {
            mOnShakeListener!!.onStart()
        }
    }

    /**
     * Finsh callback
     */
    private fun callBackFinish() {
        if (mOnShakeListener != null) {
            mOnShakeListener!!.onFinish()
        }
    }


    /**
     * Sets the position of the shaker in the UI
     *
     * @param rockPosition rock position
     */
    private fun setRockerPosition(rockPosition: PointF) {
        // The caller's PointF is stored itself, not clamped or copied, so percentages may fall
        // outside -1..1 and later moves write into that object.
        mRockerPosition = rockPosition
        moveRocker(rockPosition.x, mRockerPosition.y)
        invalidate()
    }

    /**
     * Gets the position of the shaker in the UI
     *
     * @return return the Rocker Position
     */
    fun getRockerPosition(): PointF {
        // This returns the live object. moveRocker writes into it in place until the next touch
        // replaces it.
        return mRockerPosition
    }

    companion object {
        // tag
        private const val TAG = "SquareRockerView"

        // default size
        private const val DEFAULT_SIZE = 400

        // XML 定义的DrawAble
        private const val ROCKER_BACKGROUND_MODE_XML = 6

        //图片
        private const val ROCKER_BACKGROUND_MODE_PIC = 4

        //颜色
        private const val ROCKER_BACKGROUND_MODE_COLOR = 5

        // 默认
        private const val ROCKER_BACKGROUND_MODE_DEFAULT = 7

        // 默认比例
        private const val DEFAULT_ROCKER_SCALE = 30f
    }


    // rocker background mode
    private var mRockerBackgroundMode = ROCKER_BACKGROUND_MODE_DEFAULT

    // 前景的Rocker Bitmap
    private var mRockerBitmap: Bitmap? = null

    // 摇杆的颜色
    private var mRockerColor = 0

    // 摇杆的半径
    private var mRockerRadius = 0f

    // 摇杆是否已经锁定
    private var isRockLocked = false

    // 移动方向和回调时的像素之间的比率
    private var mDistanceLevel = 10

    // mask default image
    private var mMask0Bitmap: Bitmap? = null
    private var mMask1Bitmap: Bitmap? = null
    private var mMask2Bitmap: Bitmap? = null
    private var mMask3Bitmap: Bitmap? = null
    private var mMask4Bitmap: Bitmap? = null
    private var mMask5Bitmap: Bitmap? = null

    // mask normal size
    private var mMask0Width = 0f
    private var mMask1Width = 0f
    private var mMask2Width = 0f
    private var mMask3Width = 0f
    private var mMask4Width = 0f
    private var mMask5Width = 0f

    // mask maximum value
    private var mMask1WidthMax = 0f
    private var mMask2WidthMax = 0f
    private var mMask3WidthMax = 0f
    private var mMask4WidthMax = 0f
    private var mMask5WidthMax = 0f

    // 背景画笔
    private val mAreaBackgroundPaint: Paint

    // 画笔
    private val mRockerPaint: Paint

    // 移动区域的半径(x,y)
    private var mAreaHalfWidth = 0f
    private var mAreaHalfHeight = 0f
    private var caleAreaHalfWidth = 0
    private var caleAreaHalfHeight = 0

    // start and finish listener
    private var mOnShakeListener: OnShakeListener? = null

    // rocker center
    private val mCenterPoint: PointF

    // current rocker position
    private var mRockerPosition: PointF

    // rocker drawing area
    private val mRockerRectF: RectF

    // mask drawing area
    private val mMaskRectF: RectF

    /**
     * This block must stay below the property declarations. Kotlin runs initializers in
     * declaration order, so a later `= null` or `= 0f` initializer would overwrite what
     * initAttribute stored.
     */
    init {
        initAttribute(context, attrs)
        mAreaBackgroundPaint = Paint()
        mAreaBackgroundPaint.isAntiAlias = true
        mRockerPaint = Paint()
        mRockerPaint.isAntiAlias = true
        mCenterPoint = PointF()
        mRockerPosition = PointF()
        mRockerRectF = RectF()
        mMaskRectF = RectF()
    }
}
