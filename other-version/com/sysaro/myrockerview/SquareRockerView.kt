/*
 * Implements a square joystick view: it reads the rocker's look, its radius and up to six mask
 * bitmaps from XML attributes, then lets a touch drag the rocker inside a rectangle around the
 * centre. A touch is clamped by getSquareRockerPositionPoint, stored by moveRocker, reported to
 * OnShakeListener as offsets from -1 to 1, and then redrawn by onDraw, which paints the masks and
 * then the rocker. onMeasure sets mCenterPoint and the travel half-extents. Touch handling,
 * percentages and drawing all read that state, so they depend on a measure pass having run first.
 * Release re-centres the rocker unless setLock(true) is in force.
 */
package com.sysaro.myrockerview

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
import java.util.Locale

class SquareRockerView : View {

    /**
     * Half-extents of the area the rocker may travel in, set in onMeasure to 90% of the half size
     * and truncated to Int; a 400 px square gives 180. Clamping, offset percentages and sticky
     * mask shifts all use these.
     */
    private var caleAreaHalfWidth: Int = 0
    private var caleAreaHalfHeight: Int = 0
    /**
     * When true, lifting the finger leaves the rocker where it is instead of resetting it and
     * firing onFinish.
     */
    private var isRockLocked: Boolean = false

    companion object {
        private const val TAG = "SquareRockerView"
        /**
         * Used by onMeasure for any dimension that is not EXACTLY, and by drawable2Bitmap for a
         * drawable without an intrinsic size.
         */
        private const val DEFAULT_SIZE: Int = 400    //默认区域大小
        /**
         * Fallback rocker radius when rocker_Radius is absent; getDimension returns this default
         * as raw pixels, unconverted.
         */
        private const val DEFAULT_ROCKER_SCALE = 30f     //摇杆默认大小
        //背景颜色模式
        private const val ROCKER_BACKGROUND_MODE_PIC = 4    // 使用图片背景
        private const val ROCKER_BACKGROUND_MODE_COLOR = 5    // 使用颜色背景
        private const val ROCKER_BACKGROUND_MODE_XML = 6    // 使用XML定义背景
        /**
         * At draw time only COLOR is checked; PIC and XML differ from the others only in that they
         * leave mRockerBitmap non-null.
         */
        private const val ROCKER_BACKGROUND_MODE_DEFAULT = 7    // 使用默认背景
    }

    /**
     * Rocker radius in pixels; it is subtracted from the travel half-extents so the whole rocker
     * stays inside the area.
     */
    private var mRockerRadius: Float = 0.toFloat()                      // 摇杆半径
    private var mOnShakeListener: OnShakeListener? = null              // 摇杆状态改变监听器
    /**
     * Current rocker centre in view coordinates; touch handling replaces the object, while
     * measuring and moveRocker change it in place.
     */
    private var mRockerPosition: PointF  //摇杆位置
    private var mDistanceLevel: Int = 10   //距离 当前移动距离是摇杆距离中心几等分距离(建议2~10)
    private var mRockerColor: Int = 0//摇杆颜色
    private var mRockerBitmap: Bitmap? = null           // 摇杆背景bitmap
    private val mAreaBackgroundPaint: Paint   // 摇杆区域画笔
    private val mRockerPaint: Paint //摇杆画笔
    private var mAreaHalfWidth: Float = 0.toFloat()                 // 背景图的半宽
    private var mAreaHalfHeight: Float = 0.toFloat()                // 背景图的半高
    /**
     * Middle of the measured area; every offset, percentage and mask position is taken relative to
     * it.
     */
    private val mCenterPoint: PointF  //中心点
    private var mRockerBackgroundMode: Int = ROCKER_BACKGROUND_MODE_DEFAULT // 背景的模式
    private val mRockerRectF: RectF  //方块矩形
    /**
     * Reused by drawMask for every layer, so no rectangle is allocated while drawing.
     */
    private val mMaskRectF: RectF  //mask方块矩形

    //********摇杆区Bitmap****** */

    private var mMask0Bitmap: Bitmap? = null
    /**
     * Side of the mask-0 square; it has no max because layer 0 never moves.
     */
    private var mMask0Width: Float = 0F

    private var mMask1Bitmap: Bitmap? = null
    private var mMask1Width: Float = 0F
    /**
     * For layers 1 to 5, Width is the square's side and WidthMax minus Width is its total travel;
     * 100 and 140 let a layer shift 20 px each way.
     */
    private var mMask1WidthMax: Float = 0F

    private var mMask2Bitmap: Bitmap? = null
    private var mMask2Width: Float = 0F
    private var mMask2WidthMax: Float = 0F

    private var mMask3Bitmap: Bitmap? = null
    private var mMask3Width: Float = 0F
    private var mMask3WidthMax: Float = 0F

    private var mMask4Bitmap: Bitmap? = null
    private var mMask4Width: Float = 0F
    private var mMask4WidthMax: Float = 0F

    private var mMask5Bitmap: Bitmap? = null
    private var mMask5Width: Float = 0F
    private var mMask5WidthMax: Float = 0F

    //******************************************* */

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        // initAttribute only writes attribute-backed fields, so it can run before the paints and
        // geometry below exist; property initializers have already run, so they do not overwrite
        // its values.
        initAttribute(context, attrs)
        mAreaBackgroundPaint = Paint().apply {
            isAntiAlias = true
        }
        mRockerPaint = Paint().apply {
            isAntiAlias = true
        }
        mCenterPoint = PointF()
        mRockerPosition = PointF()
        mRockerRectF = RectF()
        mMaskRectF = RectF()
    }

    /**
     * 初始化自定义属性
     */
    private fun initAttribute(context: Context, attrs: AttributeSet) {
        // The typed array must stay open until every attribute has been read, including the mask
        // attributes read in initMaskBackground; it is recycled afterwards.
        val typedArray = context.obtainStyledAttributes(
            attrs, R.styleable.SquareRockerView
        )

        val rocker: Drawable? = typedArray.getDrawable(
            R.styleable.SquareRockerView_rocker_Background
        )
        if (rocker != null) {
            // Bitmap drawables are used directly, gradient shapes are rasterised once through
            // drawable2Bitmap, and plain colours keep only their colour; any other drawable type
            // falls back to the grey default circle.
            when (rocker) {
                is BitmapDrawable -> {
                    mRockerBitmap = rocker.bitmap
                    mRockerBackgroundMode = ROCKER_BACKGROUND_MODE_PIC
                }
                is GradientDrawable -> {
                    mRockerBitmap = drawable2Bitmap(rocker)
                    mRockerBackgroundMode = ROCKER_BACKGROUND_MODE_XML
                }
                is ColorDrawable -> {
                    mRockerColor = rocker.color
                    mRockerBackgroundMode = ROCKER_BACKGROUND_MODE_COLOR
                }
                else -> mRockerBackgroundMode = ROCKER_BACKGROUND_MODE_DEFAULT
            }
        } else {
            mRockerBackgroundMode = ROCKER_BACKGROUND_MODE_DEFAULT
        }
        // A dimension attribute given in dp or sp comes back converted to pixels.
        mRockerRadius = typedArray.getDimension(
            R.styleable.SquareRockerView_rocker_Radius,
            DEFAULT_ROCKER_SCALE
        )
        mDistanceLevel = typedArray.getInt(
            R.styleable.SquareRockerView_rocker_SpeedLevel,
            10
        )

        // Must come before the recycle below, because it reads from the same typed array.
        initMaskBackground(typedArray)
        typedArray.recycle()
    }

    /**
     * 初始化背景图定义
     */
    private fun initMaskBackground(typedArray: TypedArray) {
        // A missing or non-bitmap drawable leaves that layer's bitmap null, and drawMask then
        // draws nothing for it.
        typedArray.getDrawable(R.styleable.SquareRockerView_rocker_Mask0)
            .let {
                if (it is BitmapDrawable) {
                    mMask0Bitmap = it.bitmap
                }
            }
        typedArray.getDrawable(R.styleable.SquareRockerView_rocker_Mask1)
            .let {
                if (it is BitmapDrawable) {
                    mMask1Bitmap = it.bitmap
                }
            }
        typedArray.getDrawable(R.styleable.SquareRockerView_rocker_Mask2)
            .let {
                if (it is BitmapDrawable) {
                    mMask2Bitmap = it.bitmap
                }
            }
        typedArray.getDrawable(R.styleable.SquareRockerView_rocker_Mask3)
            .let {
                if (it is BitmapDrawable) {
                    mMask3Bitmap = it.bitmap
                }
            }
        typedArray.getDrawable(R.styleable.SquareRockerView_rocker_Mask4)
            .let {
                if (it is BitmapDrawable) {
                    mMask4Bitmap = it.bitmap
                }
            }
        typedArray.getDrawable(R.styleable.SquareRockerView_rocker_Mask5)
            .let {
                if (it is BitmapDrawable) {
                    mMask5Bitmap = it.bitmap
                }
            }

        // Sizes default to 0, so a layer that has a bitmap but no width is drawn into an empty
        // rectangle.
        mMask0Width = typedArray.getDimension(R.styleable.SquareRockerView_rocker_Mask0_width, 0F)
        mMask1Width = typedArray.getDimension(R.styleable.SquareRockerView_rocker_Mask1_width, 0F)
        mMask2Width = typedArray.getDimension(R.styleable.SquareRockerView_rocker_Mask2_width, 0F)
        mMask3Width = typedArray.getDimension(R.styleable.SquareRockerView_rocker_Mask3_width, 0F)
        mMask4Width = typedArray.getDimension(R.styleable.SquareRockerView_rocker_Mask4_width, 0F)
        mMask5Width = typedArray.getDimension(R.styleable.SquareRockerView_rocker_Mask5_width, 0F)

        mMask1WidthMax =
            typedArray.getDimension(R.styleable.SquareRockerView_rocker_Mask1_width_max, 0F)
        mMask2WidthMax =
            typedArray.getDimension(R.styleable.SquareRockerView_rocker_Mask2_width_max, 0F)
        mMask3WidthMax =
            typedArray.getDimension(R.styleable.SquareRockerView_rocker_Mask3_width_max, 0F)
        mMask4WidthMax =
            typedArray.getDimension(R.styleable.SquareRockerView_rocker_Mask4_width_max, 0F)
        mMask5WidthMax =
            typedArray.getDimension(R.styleable.SquareRockerView_rocker_Mask5_width_max, 0F)
    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)

        var widthSize = MeasureSpec.getSize(widthMeasureSpec)
        var heightSize = MeasureSpec.getSize(heightMeasureSpec)

        // AT_MOST and UNSPECIFIED both fall back to 400 px, whatever size the parent offers.
        if (widthMode != MeasureSpec.EXACTLY) {
            widthSize = DEFAULT_SIZE
        }
        if (heightMode != MeasureSpec.EXACTLY) {
            heightSize = DEFAULT_SIZE
        }

        setMeasuredDimension(widthSize, heightSize)

        mAreaHalfWidth = measuredWidth / 2F
        mAreaHalfHeight = measuredHeight / 2F
        // Example: a 400 x 300 view gives half sizes 200 and 150 and travel half-extents 180 and
        // 135.
        caleAreaHalfWidth = (mAreaHalfWidth * 0.9).toInt()
        caleAreaHalfHeight = (mAreaHalfHeight * 0.9).toInt()

        // This check must come before mCenterPoint is updated, so that it compares against the
        // previous centre; reversing the two lines would stop a centred rocker following a resize.
        val rockerAtCenter = mRockerPosition.equals(mCenterPoint.x, mCenterPoint.y)
        mCenterPoint.set(mAreaHalfWidth, mAreaHalfHeight)

        // The rocker is centred while its position is unset (0) or rests at the old centre. A
        // moved rocker keeps its place across later measure passes.
        if (rockerAtCenter || mRockerPosition.x == 0f || mRockerPosition.y == 0f) {
            mRockerPosition.set(mCenterPoint.x, mCenterPoint.y)
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // 绘制摇杆
        drawRocker(canvas)
    }

    /**
     * sticky : 0不粘连，1~5随摇杆位置偏移
     **/
    private fun drawMask(
        canvas: Canvas,
        bitmap: Bitmap?,
        maskWidth: Float = 1F,
        maskWidthMax: Float = 1F,
        sticky: Int = 0
    ) {
        // Only 0 and 1 to 5 are handled; any other sticky value draws nothing.
        when (sticky) {
            // maskWidthMax is not used here; the square of side maskWidth stays centred.
            0 -> {
                //不粘连
                mMaskRectF.set(
                    mCenterPoint.x - maskWidth / 2, mCenterPoint.y - maskWidth / 2,
                    mCenterPoint.x + maskWidth / 2, mCenterPoint.y + maskWidth / 2
                )
                bitmap?.let {
                    //绘制bitmap
                    canvas.drawBitmap(it, null,
                        mMaskRectF,
                        mAreaBackgroundPaint
                    )
                }
            }
            // Each edge shifts by percent * (max - width) / 2, where percent = (rocker - centre) /
            // (travel - radius) as in moveRocker, so the square keeps its size and follows the
            // rocker. Example: centre x 200, travel 180, radius 30 and rocker x 350 give percent
            // 1; with width 100 and max 140 the square moves from 150–250 to 170–270.
            1, 2, 3, 4, 5 -> {
                //有粘连
                mMaskRectF.set(
                    mCenterPoint.x -  maskWidth / 2
                            - (mCenterPoint.x - mRockerPosition.x) / (caleAreaHalfWidth - mRockerRadius) * (maskWidthMax - maskWidth) / 2,
                    mCenterPoint.y - maskWidth / 2
                            - (mCenterPoint.y - mRockerPosition.y) / (caleAreaHalfHeight - mRockerRadius) * (maskWidthMax - maskWidth) / 2,
                    mCenterPoint.x + maskWidth / 2
                            - (mCenterPoint.x - mRockerPosition.x) / (caleAreaHalfWidth - mRockerRadius) * (maskWidthMax - maskWidth) / 2,
                    mCenterPoint.y + maskWidth / 2
                            - (mCenterPoint.y - mRockerPosition.y) / (caleAreaHalfHeight - mRockerRadius) * (maskWidthMax - maskWidth) / 2
                )

                bitmap?.let {
                    //绘制bitmap
                    canvas.drawBitmap(it, null,
                        mMaskRectF,
                        mAreaBackgroundPaint
                    )
                }
            }
        }
    }

    /**
     * 绘制摇杆
     */
    private fun drawRocker(canvas: Canvas) {
        //绘制背景UI
        drawMask(canvas, mMask0Bitmap, mMask0Width, mMask1WidthMax, 0)
        // Layers 1 to 5 paint over layer 0 and over each other in this order, and the rocker is
        // drawn last so it stays on top; layer 0 is passed mMask1WidthMax but ignores it.
        drawMask(canvas, mMask1Bitmap, mMask1Width, mMask1WidthMax, 1)
        drawMask(canvas, mMask2Bitmap, mMask2Width, mMask2WidthMax, 2)
        drawMask(canvas, mMask3Bitmap, mMask3Width, mMask3WidthMax, 3)
        drawMask(canvas, mMask4Bitmap, mMask4Width, mMask4WidthMax, 4)
        drawMask(canvas, mMask5Bitmap, mMask5Width, mMask5WidthMax, 5)
        // A bitmap rocker is drawn as a bitmap. In COLOR and DEFAULT modes mRockerBitmap stays
        // null, so a filled circle is drawn instead.
        if (mRockerBitmap != null) {
            // The bitmap is scaled into the square around the rocker circle, whose side is twice
            // the radius.
            mRockerRectF.set(
                mRockerPosition.x - mRockerRadius, mRockerPosition.y - mRockerRadius,
                mRockerPosition.x + mRockerRadius, mRockerPosition.y + mRockerRadius
            )
            canvas.drawBitmap(mRockerBitmap!!, null,
                mRockerRectF,
                mRockerPaint
            )
        } else {
            // Gray is the default look, also used when the attribute held some other drawable
            // type.
            mRockerPaint.color = if (mRockerBackgroundMode == ROCKER_BACKGROUND_MODE_COLOR)
                mRockerColor else Color.GRAY
            canvas.drawCircle(mRockerPosition.x, mRockerPosition.y, mRockerRadius, mRockerPaint)
        }


    }

    /**
     * 触屏事件监听
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // event.action is compared unmasked, so only these exact action values are handled.
        when (event.action) {
            // onStart fires before the first move, so even a tap gives the listener onStart
            // followed by a percentage.
            MotionEvent.ACTION_DOWN -> {
                callBackStart()
                mRockerPosition = getSquareRockerPositionPoint(
                    mCenterPoint, PointF(event.x, event.y)
                )
                moveRocker(mRockerPosition.x, mRockerPosition.y)
            }
            MotionEvent.ACTION_MOVE -> {
                mRockerPosition = getSquareRockerPositionPoint(
                    mCenterPoint, PointF(event.x, event.y)
                )
                moveRocker(mRockerPosition.x, mRockerPosition.y)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // When locked, the rocker stays at its last clamped position and no onFinish is
                // sent.
                if (!isRockLocked) {
                    resetRockerCenter()
                }
            }
        }
        // Returning true claims the gesture, so MOVE and UP events keep arriving here.
        return true
    }

    /**
     * 重置摇杆到区域中心
     */
    private fun resetRockerCenter() {
        // onFinish comes before the (0, 0) percentages that moveRocker reports for the centre.
        callBackFinish()
        moveRocker(mCenterPoint.x, mCenterPoint.y)
    }

    /**
     * 该方法使得摇杆的触碰点始终在摇杆可移动区域内
     * 使得摇杆处于边缘时不会超出可移动区域
     */
    private fun getSquareRockerPositionPoint(
        centerPoint: PointF, touchPoint: PointF
    ): PointF {
        // Each axis is clamped on its own, so the reachable region is a rectangle. Example: centre
        // (200, 200), travel 180, radius 30 and touch (390, 210): x fails since 190 + 30 > 180 and
        // becomes 350, y passes since 10 + 30 <= 180, giving (350, 210).
        val xDiffer = Math.abs(touchPoint.x - centerPoint.x)//x差
        val yDiffer = Math.abs(touchPoint.y - centerPoint.y)//y差
        if (xDiffer + mRockerRadius <= caleAreaHalfWidth) {//X半径够
            return if (yDiffer + mRockerRadius <= caleAreaHalfHeight) {
                //Y半径够
                //中心的XY差都小于半径
                touchPoint
            } else {
                //Y超出边界
                PointF(
                    touchPoint.x, if (touchPoint.y > centerPoint.y) centerPoint.y + caleAreaHalfHeight - mRockerRadius
                    else centerPoint.y - caleAreaHalfHeight + mRockerRadius
                )
            }
        } else {//不在X半径内
            return if (yDiffer + mRockerRadius <= caleAreaHalfHeight) {//在半径内Y
                PointF(
                    if (touchPoint.x > centerPoint.x) centerPoint.x + caleAreaHalfWidth - mRockerRadius
                    else centerPoint.x - caleAreaHalfWidth + mRockerRadius, touchPoint.y
                )
            } else {
                PointF(
                    if (touchPoint.x > centerPoint.x) centerPoint.x + caleAreaHalfWidth - mRockerRadius
                    else centerPoint.x - caleAreaHalfWidth + mRockerRadius, if (touchPoint.y > centerPoint.y) centerPoint.y + caleAreaHalfHeight - mRockerRadius
                    else centerPoint.y - caleAreaHalfHeight + mRockerRadius
                )
            }
        }

    }

    /**
     * 移动摇杆到指定位置
     */
    private fun moveRocker(x: Float, y: Float) {
        // The position is stored before the listener runs, so a listener that reads rockerPosition
        // sees the new point.
        mRockerPosition.set(x, y)
        try {
            if (mOnShakeListener != null)
                // Each percentage is offset / (travel - radius), from -1 to 1 after clamping. It
                // is formatted to two decimals with Locale.US so that the decimal point parses
                // back, then returned as a Float. Example: x 350, centre 200, travel 180, radius
                // 30 gives 150 / 150 = 1.00.
                mOnShakeListener!!.xyDistancePercent(
                    java.lang.Float.parseFloat(String.format(Locale.US, "%.2f",
                        (x - mCenterPoint.x) / (caleAreaHalfWidth - mRockerRadius))),
                    java.lang.Float.parseFloat(String.format(Locale.US, "%.2f",
                        (y - mCenterPoint.y) / (caleAreaHalfHeight - mRockerRadius)))
                )
            // 重绘
            invalidate()
        } catch (e: Exception) {
            // An exception thrown here or by the listener is logged, not rethrown, and the
            // invalidate above does not run for that call.
            Log.e(TAG, "moveRocker: $e")
        }

    }

    /**
     * Drawable转换成Bitmap
     *
     * @param drawable Drawable
     * @return Bitmap
     */
    private fun drawable2Bitmap(drawable: Drawable): Bitmap {
        // Non-opaque drawables get ARGB_8888 so their alpha is kept. Opaque ones use RGB_565 at
        // half the memory. A shape with no size reports -1 as its intrinsic size, so
        // DEFAULT_SIZE is used instead.
        val width = if (drawable.intrinsicWidth > 0) drawable.intrinsicWidth else DEFAULT_SIZE
        val height = if (drawable.intrinsicHeight > 0) drawable.intrinsicHeight else DEFAULT_SIZE
        val bitmap = Bitmap
            .createBitmap(
                width,
                height,
                if (drawable.opacity != PixelFormat.OPAQUE)
                    Bitmap.Config.ARGB_8888
                else
                    Bitmap.Config.RGB_565
            )
        // The bounds cover the whole bitmap so the drawable fills it; drawRocker later scales the
        // result into the rocker square.
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, width, height)
        drawable.draw(canvas)
        return bitmap
    }

    /**
     *  回调摇杆开始事件
     */
    private fun callBackStart() {
        if (mOnShakeListener != null) {
            mOnShakeListener!!.onStart()
        }
    }

    /**
     *  回调摇杆复位事件
     */
    private fun callBackFinish() {
        if (mOnShakeListener != null) {
            mOnShakeListener!!.onFinish()
        }
    }

    /**
     * 设置监听
     */
    fun setOnShakeListener(onShakeListener: OnShakeListener?) {
        // Passing null removes the listener; every callback checks for null before calling it.
        mOnShakeListener = onShakeListener
    }

    /**
     * 设置是否锁定
     */
    fun setLock(isLocked: Boolean) {
        isRockLocked = isLocked
        // Unlocking re-centres the rocker at once and sends onFinish, even if no touch is in
        // progress.
        if (!isLocked) {
            resetRockerCenter()
        }
    }

    /**
     * 摇动回调事件
     */
    interface OnShakeListener {
        //摇杆相对中心的偏移比例
        fun xyDistancePercent(xPercent: Float, yPercent: Float)

        /**
         * Sent on ACTION_DOWN, before the first percentage.
         */
        fun onStart()

        /**
         * Sent whenever the rocker is reset: on release while unlocked, or on setLock(false).
         */
        fun onFinish()
    }

    /**
     * 用于设置摇杆位置，设置后将会立即回调绑定的监听
     */
     var rockerPosition: PointF
        get() = mRockerPosition
        /**
         * The getter hands out the view's own PointF, not a copy. The setter is private; it takes
         * the point as given, without clamping, and reports it through moveRocker.
         */
        private set(rockerPosition) {
            mRockerPosition = rockerPosition
            moveRocker(mRockerPosition.x, mRockerPosition.y)
            invalidate()
        }
}
