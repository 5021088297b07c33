/*
 * Draws a round on-screen joystick and turns touches on it into a direction and scaled x/y offsets
 * for an OnShakeListener. Styled attributes are read once at construction and decide how the base
 * disc, the movable knob and up to four side images are painted. onDraw derives the center, area
 * radius and travel distance from the measured size, then paints the base, the side images and the
 * knob in that order. getRockerPositionPoint clamps each touch to the disc and sorts its angle
 * into tempDirection through callBack. moveRocker then reports the offsets and redraws. Releasing
 * returns the knob to the center unless setLock(true) is in effect, and touch handling relies on a
 * draw having already set the center and travel distance.
 */
package com.ixtania.syrobot.widget.rockerview

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.ixtania.syrobot.R
import com.ixtania.syrobot.widget.rockerview.Direction.*
import java.util.Locale
import kotlin.math.abs
import kotlin.math.acos
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * RoundRockerView
 */
class RoundRockerView(context: Context, attrs: AttributeSet) : View(context, attrs) {
    /**
     * Fixed values for sizing, for the background-mode codes chosen in initAttribute and checked
     * by the draw methods, and for the angle boundaries used by callBack. Angles are in degrees
     * from the positive x axis and grow clockwise because screen y grows downward: 0 is right, 90
     * down, 180 left and 270 up.
     */
    companion object{
        private const val TAG = "RockerView"
        /**
         * 默认值
         */
        private const val DEFAULT_SIZE = 400
        /**
         * Fallback in raw pixels for the rocker_Direction_WH attribute; getDimensionPixelOffset
         * returns a default value unchanged, so no density scaling applies to it.
         */
        private const val DEFAULT_ROCKER_DIRECTION=20
        /**
         * Fallback knob radius in raw pixels when rocker_Radius is not set; in a 400-pixel view
         * the knob can then travel 200 - 30 = 170 pixels from the center.
         */
        private const val DEFAULT_ROCKER_SCALE=30

        /**
         * 背景类型：0-图片，1-颜色，2-自定义，3-默认
         */
        private const val AREA_BACKGROUND_MODE_PIC = 0
        private const val AREA_BACKGROUND_MODE_COLOR = 1
        private const val AREA_BACKGROUND_MODE_XML = 2
        private const val AREA_BACKGROUND_MODE_DEFAULT = 3

        /**
         * Knob background modes use codes 4 to 7, kept in their own field apart from the base-disc
         * codes 0 to 3.
         */
        private const val ROCKER_BACKGROUND_MODE_PIC = 4
        private const val ROCKER_BACKGROUND_MODE_COLOR = 5
        private const val ROCKER_BACKGROUND_MODE_XML = 6
        private const val ROCKER_BACKGROUND_MODE_DEFAULT = 7

        private const val ROCKER_DIRECTION_UP_BACKGROUND_MODE_PIC = 9
        private const val ROCKER_DIRECTION_UP_LEFT_BACKGROUND_MODE_PIC = 10
        private const val ROCKER_DIRECTION_UP_RIGHT_BACKGROUND_MODE_PIC = 11
        private const val ROCKER_DIRECTION_DOWN_BACKGROUND_MODE_PIC = 12
        private const val ROCKER_DIRECTION_DOWN_LEFT_BACKGROUND_MODE_PIC = 13
        private const val ROCKER_DIRECTION_DOWN_RIGHT_BACKGROUND_MODE_PIC = 14
        private const val ROCKER_DIRECTION_LEFT_BACKGROUND_MODE_PIC = 15
        private const val ROCKER_DIRECTION_RIGHT_BACKGROUND_MODE_PIC = 16

        /**
         * Default for every side image mode; drawDirectionBackground paints nothing for a side
         * left in this mode.
         */
        private const val ROCKER_DIRECTION_BACKGROUND_MODE_DEFAULT = 8
    
        /**
         * 角度值
         */
        private const val ANGLE_360 = 360.0
        private const val ANGLE_0 = 0.0

        /**
         * Two-way horizontal split: [90, 270) is the left half and everything else the right half,
         * so straight down (90) counts as left and straight up (270) as right.
         */
        private const val ANGLE_HORIZONTAL_2D_OF_0P = 90.0
        private const val ANGLE_HORIZONTAL_2D_OF_1P = 270.0

        /**
         * Two-way vertical split: [0, 180) is the lower half and [180, 360) the upper half, so
         * exactly right (0) counts as down.
         */
        private const val ANGLE_VERTICAL_2D_OF_0P = 0.0
        private const val ANGLE_VERTICAL_2D_OF_1P = 180.0

        /**
         * Quadrant boundaries for the diagonal four-way mode, where each 90-degree quadrant maps
         * to one diagonal; 30 degrees falls in [0, 90) and becomes DOWN_RIGHT.
         */
        private const val ANGLE_4D_OF_0P = 0.0
        private const val ANGLE_4D_OF_1P = 90.0
        private const val ANGLE_4D_OF_2P = 180.0
        private const val ANGLE_4D_OF_3P = 270.0

        /**
         * Boundaries for the upright four-way mode: each direction owns a 90-degree sector
         * centered on its axis, so right covers both [315, 360) and [0, 45).
         */
        private const val ANGLE_ROTATE45_4D_OF_0P = 45.0
        private const val ANGLE_ROTATE45_4D_OF_1P = 135.0
        private const val ANGLE_ROTATE45_4D_OF_2P = 225.0
        private const val ANGLE_ROTATE45_4D_OF_3P = 315.0

        /**
         * Eight 45-degree sectors centered on the axes and diagonals; 225 degrees lies in [202.5,
         * 247.5) and maps to UP_LEFT. radian2Angle rounds to whole degrees, so no angle ever lands
         * exactly on a .5 boundary.
         */
        private const val ANGLE_8D_OF_0P = 22.5
        private const val ANGLE_8D_OF_1P = 67.5
        private const val ANGLE_8D_OF_2P = 112.5
        private const val ANGLE_8D_OF_3P = 157.5
        private const val ANGLE_8D_OF_4P = 202.5
        private const val ANGLE_8D_OF_5P = 247.5
        private const val ANGLE_8D_OF_6P = 292.5
        private const val ANGLE_8D_OF_7P = 337.5

    }

    /**
     * 该view的半径
     */
    private var mAreaRadius = 0

    /**
     * 摇杆的半径
     */
    private var mRockerRadius = 0

    /**
     * Size read from rocker_Direction_WH, in pixels, defaulting to 20.
     */
    private var mRockerDirectionWH=0

    /**
     * 底盘所用bitmap
     */
    private var mAreaBitmap: Bitmap? = null

    /**
     * 摇杆所用bitmap
     */
    private var mRockerBitmap: Bitmap? = null

    /**
     * 底盘的背景颜色
     */
    private var mAreaColor = 0

    /**
     * 摇杆的背景颜色
     */
    private var mRockerColor = 0

    /**
     * 底盘上下左右四个方向的背景
     */
    private var mRocker_UP_Bitmap: Bitmap? = null
    private var mRocker_DOWN_Bitmap: Bitmap? = null
    private var mRocker_LEFT_Bitmap: Bitmap? = null
    private var mRocker_RIGHT_Bitmap: Bitmap? = null

    /**
     * 点击瞬间上下左右四个方向的背景
     */
    private var mRocker_UP_CLICK_Bitmap: Bitmap? = null
    private var mRocker_DOWN_CLICK_Bitmap: Bitmap? = null
    private var mRocker_LEFT_CLICK_Bitmap: Bitmap? = null
    private var mRocker_RIGHT_CLICK_Bitmap: Bitmap? = null
    /**
     * Farthest distance the knob center may sit from the area center, mAreaRadius minus
     * mRockerRadius, recomputed on every onDraw. It divides the x/y outputs in moveRocker and sets
     * the step size in callBack, and it stays zero until the first draw.
     */
    private var baseDistance: Float=0.toFloat()
    /**
     * Distance that callBack recorded the last time the touch moved by at least one step; it is
     * reset to 0 when the knob returns to the center.
     */
    private var lastDistance =0.toFloat()

    /**
     * Number of steps the travel distance is split into; with baseDistance 170 and the default 10,
     * one step is 17 pixels.
     */
    private var mDistanceLevel: Int = 10
    /**
     * When true, lifting the finger leaves the knob where it is and sends no finish callback.
     */
    private var isRockLocked =false
    /**
     * Direction last chosen by callBack. It decides which side images use their pressed bitmap,
     * and moveRocker passes it to the listener. It changes only while a listener is set, because
     * callBack skips the classification otherwise.
     */
    private var tempDirection=DIRECTION_CENTER
    /**
     * 各种背景类型：0-图片，1-颜色，2-自定义，3-默认
     */
    private var mAreaBackgroundMode = AREA_BACKGROUND_MODE_DEFAULT
    private var mRockerBackgroundMode = ROCKER_BACKGROUND_MODE_DEFAULT

    /**
     * Per-side image modes set by initDirectionBackground; a side is drawn only when its mode is
     * its picture code.
     */
    private var mRockerUpDirectionMode=ROCKER_DIRECTION_BACKGROUND_MODE_DEFAULT
    private var mRockerDownDirectionMode=ROCKER_DIRECTION_BACKGROUND_MODE_DEFAULT
    private var mRockerLeftDirectionMode=ROCKER_DIRECTION_BACKGROUND_MODE_DEFAULT
    private var mRockerRightDirectionMode=ROCKER_DIRECTION_BACKGROUND_MODE_DEFAULT

    /**
     * 两个画笔，分别是绘制区域背景和摇杆
     */
    private val mAreaBackgroundPaint =Paint()
    private val mRockerPaint =  Paint()

    /**
     * 中心的坐标
     */
    private val mCenterPoint =Point()

    /**
     * 摇杆的位置
     */
    private var mRockerPosition = Point()
    /**
     * 回调接口
     */
    private var mOnShakeListener: OnShakeListener? = null

    /**
     * 回调模式的枚举
     */
    private var mDirectionMode: DirectionMode? =null

    /**
     * Attributes are read first, so the modes and bitmaps exist before any measure or draw;
     * anti-aliasing on both paints smooths the circle edges.
     */
    init {
        initAttribute(context, attrs)
        mAreaBackgroundPaint.isAntiAlias=true
        mRockerPaint.isAntiAlias=true
    }

    /**
     * 获取自定义属性
     * @param context  上下文
     * @param attrs 属性集合
     */
    private fun initAttribute(context: Context, attrs: AttributeSet) {
        // The attribute array is released by recycle at the end of this method, after
        // initDirectionBackground has read its entries, so every read must happen before that
        // point.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.MyRockerView)

        //获取底盘的背景，类型可以为图片，颜色和自定义xml
        val areaBackground = typedArray.getDrawable(R.styleable.MyRockerView_rocker_AreaBackground)
        // A bitmap image is used as it is, a shape drawable is rasterized once and a plain color
        // is kept for drawCircle; any other drawable type, or a missing attribute, falls back to
        // the gray default.
        if (areaBackground != null) {
            if (areaBackground is BitmapDrawable) {
                mAreaBitmap = areaBackground.bitmap
                mAreaBackgroundMode = AREA_BACKGROUND_MODE_PIC
            } else if (areaBackground is GradientDrawable) {
                // The shape is rasterized at its intrinsic size, or at 400 x 400 when it declares
                // none, and is scaled again at draw time.
                mAreaBitmap = drawable2Bitmap(areaBackground)
                mAreaBackgroundMode = AREA_BACKGROUND_MODE_XML
            } else if (areaBackground is ColorDrawable) {
                mAreaColor = areaBackground.color
                mAreaBackgroundMode = AREA_BACKGROUND_MODE_COLOR
            } else {
                //不设置或其他情况使用默认颜色
                mAreaBackgroundMode = AREA_BACKGROUND_MODE_DEFAULT
            }
        } else {
            //不设置或其他情况使用默认颜色
            mAreaBackgroundMode = AREA_BACKGROUND_MODE_DEFAULT
        }

        //获取摇杆的背景，类型可以为图片，颜色和自定义xml
        val rockerBackground = typedArray.getDrawable(R.styleable.MyRockerView_rocker_Background)
        // The knob uses the same classification, and its fallback is a red circle.
        if (rockerBackground != null) {
            if (rockerBackground is BitmapDrawable) {
                mRockerBitmap = rockerBackground.bitmap
                mRockerBackgroundMode = ROCKER_BACKGROUND_MODE_PIC
            } else if (rockerBackground is GradientDrawable) {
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

        //获取摇杆半径
        mRockerRadius = typedArray.getDimensionPixelOffset(
            R.styleable.MyRockerView_rocker_Radius,
            DEFAULT_ROCKER_SCALE
        )

        mRockerDirectionWH=typedArray.getDimensionPixelOffset(
            R.styleable.MyRockerView_rocker_Direction_WH,
            DEFAULT_ROCKER_DIRECTION
        )

        //获取回调距离值，该距离是触点离底盘中心点的距离
        mDistanceLevel = typedArray.getInt(R.styleable.MyRockerView_rocker_SpeedLevel, 10)
        //获取底盘背景
        initDirectionBackground(typedArray)

        //释放typedArray
        typedArray.recycle()

    }
    /**
     * Reads the four side images and their pressed variants from the caller's attribute array, so
     * it must run before that array is recycled. Only BitmapDrawable images are accepted; any
     * other type leaves that side in the default mode, and the side is not drawn. A pressed image
     * is stored only when the side's normal image is present, and drawing falls back to the normal
     * image when no pressed one exists.
     */
    fun initDirectionBackground(typedArray: TypedArray){
        val mRocker_UP_background=typedArray.getDrawable(R.styleable.MyRockerView_rocker_UpBackground)
        val mRocker_UP_click_background=typedArray.getDrawable(R.styleable.MyRockerView_rocker_UpBackgroundClick)
        if (mRocker_UP_background!=null){
            if (mRocker_UP_background is BitmapDrawable){
                mRocker_UP_Bitmap=mRocker_UP_background.bitmap
                mRockerUpDirectionMode=ROCKER_DIRECTION_UP_BACKGROUND_MODE_PIC
            }else{
                mRockerUpDirectionMode=ROCKER_DIRECTION_BACKGROUND_MODE_DEFAULT
            }

            // A pressed image that is not a BitmapDrawable is ignored, so the normal image also
            // serves as the pressed look.
            if (mRocker_UP_click_background!=null){
                if (mRocker_UP_click_background is BitmapDrawable){
                    mRocker_UP_CLICK_Bitmap=mRocker_UP_click_background.bitmap
                }
            }

        }else{
            //不设置或其他情况使用默认颜色
            mRockerUpDirectionMode=ROCKER_DIRECTION_BACKGROUND_MODE_DEFAULT
        }

        val mRocker_Down_background=typedArray.getDrawable(R.styleable.MyRockerView_rocker_DownBackground)
        val mRocker_Down_click_background=typedArray.getDrawable(R.styleable.MyRockerView_rocker_DownBackgroundClick)
        if (mRocker_Down_background!=null){
            if (mRocker_Down_background is BitmapDrawable){
                mRocker_DOWN_Bitmap=mRocker_Down_background.bitmap
                mRockerDownDirectionMode=
                    ROCKER_DIRECTION_DOWN_BACKGROUND_MODE_PIC
            }else{
                mRockerDownDirectionMode=ROCKER_DIRECTION_BACKGROUND_MODE_DEFAULT
            }


            if (mRocker_Down_click_background!=null){
                if (mRocker_Down_click_background is BitmapDrawable){
                    mRocker_DOWN_CLICK_Bitmap=mRocker_Down_click_background.bitmap
                }
            }

        }else{
            //不设置或其他情况使用默认颜色
            mRockerDownDirectionMode=ROCKER_DIRECTION_BACKGROUND_MODE_DEFAULT
        }

        val mRocker_Left_background=typedArray.getDrawable(R.styleable.MyRockerView_rocker_LeftBackground)
        val mRocker_Left_click_background=typedArray.getDrawable(R.styleable.MyRockerView_rocker_LeftBackgroundClick)
        if (mRocker_Left_background!=null){
            if (mRocker_Left_background is BitmapDrawable){
                mRocker_LEFT_Bitmap=mRocker_Left_background.bitmap
                mRockerLeftDirectionMode=
                    ROCKER_DIRECTION_LEFT_BACKGROUND_MODE_PIC
            }else{
                mRockerLeftDirectionMode=ROCKER_DIRECTION_BACKGROUND_MODE_DEFAULT
            }


            if (mRocker_Left_click_background!=null){
                if (mRocker_Left_click_background is BitmapDrawable){
                    mRocker_LEFT_CLICK_Bitmap=mRocker_Left_click_background.bitmap
                }
            }

        }else{
            //不设置或其他情况使用默认颜色
            mRockerLeftDirectionMode=ROCKER_DIRECTION_BACKGROUND_MODE_DEFAULT
        }



        val mRocker_Right_background=typedArray.getDrawable(R.styleable.MyRockerView_rocker_RightBackground)
        val mRocker_Right_click_background=typedArray.getDrawable(R.styleable.MyRockerView_rocker_RightBackgroundClick)
        if (mRocker_Right_background!=null){
            if (mRocker_Right_background is BitmapDrawable){
                mRocker_RIGHT_Bitmap=mRocker_Right_background.bitmap
                mRockerRightDirectionMode=
                    ROCKER_DIRECTION_RIGHT_BACKGROUND_MODE_PIC
            }else{
                mRockerRightDirectionMode=ROCKER_DIRECTION_BACKGROUND_MODE_DEFAULT
            }


            if (mRocker_Right_click_background!=null){
                if (mRocker_Right_click_background is BitmapDrawable){
                    mRocker_RIGHT_CLICK_Bitmap=mRocker_Right_click_background.bitmap
                }
            }

        }else{
            //不设置或其他情况使用默认颜色
            mRockerRightDirectionMode=ROCKER_DIRECTION_BACKGROUND_MODE_DEFAULT
        }

    }

    /**
     * EXACTLY uses the given size; AT_MOST and UNSPECIFIED both use 400 pixels, even when AT_MOST
     * allows less.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        //获取宽的测量模式
        val widthMode = View.MeasureSpec.getMode(widthMeasureSpec)
        //获取高的测量模式
        val heightMode = View.MeasureSpec.getMode(heightMeasureSpec)

        val widthSize = View.MeasureSpec.getSize(widthMeasureSpec)
        val heightSize = View.MeasureSpec.getSize(heightMeasureSpec)

        //非精确尺寸时使用默认大小
        setMeasuredDimension(
            if (widthMode == View.MeasureSpec.EXACTLY) widthSize else DEFAULT_SIZE,
            if (heightMode == View.MeasureSpec.EXACTLY) heightSize else DEFAULT_SIZE
        )
    }

    /**
     * Center, area radius and travel distance are derived here on each draw, and touch handling
     * reads them, so they always come from the most recent draw.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val width = measuredWidth
        val height = measuredHeight

        val circleXPoint = width / 2
        val circleYPoint = height / 2

        mCenterPoint[circleXPoint] = circleYPoint

        // The area radius is half the shorter side, so 400 x 300 gives 150 and the disc fits
        // inside the view.
        mAreaRadius = if (width > height) {
            circleYPoint
        } else {
            circleXPoint
        }
        // A new Point starts at (0, 0), so the first draw puts the knob at the center; any stored
        // position with a zero x or y is also moved to the center here.
        if (mRockerPosition.x == 0||mRockerPosition.y==0) {
            mRockerPosition[mCenterPoint.x] = mCenterPoint.y
        }


        // With an area radius of 150 and a knob radius of 30, the knob center can move 120 pixels
        // from the center.
        baseDistance=(mAreaRadius-mRockerRadius).toFloat()
        //绘制摇杆区域
        drawMoveArea(canvas)
        //绘制方向背景
        drawDirectionBackground(canvas)
        //绘制摇杆
        drawRocker(canvas)
    }

    /**
     * Image and shape backgrounds are stretched from their full size onto the square that bounds
     * the disc, so a non-square image is distorted. The color and default modes draw a filled
     * circle and set the paint's color on every call.
     */
    private fun drawMoveArea(canvas: Canvas){
        when (mAreaBackgroundMode) {
            AREA_BACKGROUND_MODE_PIC, AREA_BACKGROUND_MODE_XML -> {
                //相同的矩形区域，bitmap可以拉伸或压缩显示
                val areaRect = mAreaBitmap?.let { Rect(0, 0, it.width, it.height) }
                val areaPaintRect = Rect(
                    mCenterPoint.x - mAreaRadius,
                    mCenterPoint.y - mAreaRadius,
                    mCenterPoint.x + mAreaRadius,
                    mCenterPoint.y + mAreaRadius
                )
                // The !! holds because initAttribute sets the PIC and XML modes only together with
                // mAreaBitmap.
                canvas.drawBitmap(mAreaBitmap!!, areaRect, areaPaintRect, mAreaBackgroundPaint)
            }
            AREA_BACKGROUND_MODE_COLOR -> {
                mAreaBackgroundPaint.color = mAreaColor
                canvas.drawCircle(
                    mCenterPoint.x.toFloat(), mCenterPoint.y.toFloat(), mAreaRadius.toFloat(),
                    mAreaBackgroundPaint
                )
            }
            else -> {
                mAreaBackgroundPaint.color = Color.GRAY
                canvas.drawCircle(
                    mCenterPoint.x.toFloat(), mCenterPoint.y.toFloat(), mAreaRadius.toFloat(),
                    mAreaBackgroundPaint
                )
            }
        }
    }
    /**
     * Each side image is drawn at its natural pixel size just outside half the area radius. The up
     * image's bottom edge sits mAreaRadius / 2 above the center and the down image's top edge the
     * same distance below; the left and right images mirror this horizontally. With center (200,
     * 200), radius 200 and a 40 x 30 up image, the rectangle is (180, 70, 220, 100). A side shows
     * its pressed bitmap when tempDirection contains that side, so a diagonal lights two images.
     */
    private fun  drawDirectionBackground(canvas:Canvas){
        //绘制上方向背景
        when (mRockerUpDirectionMode) {
            ROCKER_DIRECTION_UP_BACKGROUND_MODE_PIC, ROCKER_DIRECTION_UP_LEFT_BACKGROUND_MODE_PIC,
            ROCKER_DIRECTION_UP_RIGHT_BACKGROUND_MODE_PIC -> {
                val up_areaRect = mRocker_UP_Bitmap?.let { Rect(0, 0, it.width, it.height) }

                val up_areaPaintRect = mRocker_UP_Bitmap?.let {
                    Rect(
                        mCenterPoint.x - it.width / 2,
                        mCenterPoint.y - mAreaRadius / 2 - it.height,
                        mCenterPoint.x + it.width / 2,
                        mCenterPoint.y - mAreaRadius / 2
                    )
                }
                if (tempDirection==DIRECTION_UP||tempDirection==DIRECTION_UP_LEFT||tempDirection==DIRECTION_UP_RIGHT){
                    // Falls back to the normal bitmap when no pressed image was supplied.
                    canvas.drawBitmap(mRocker_UP_CLICK_Bitmap ?: mRocker_UP_Bitmap!!, up_areaRect, up_areaPaintRect!!, mRockerPaint)
                }else{
                    canvas.drawBitmap(mRocker_UP_Bitmap!!, up_areaRect, up_areaPaintRect!!, mRockerPaint)
                }

            }
            else -> {

            }
        }


        //绘制向下方向背景
        when (mRockerDownDirectionMode) {
            ROCKER_DIRECTION_DOWN_BACKGROUND_MODE_PIC, ROCKER_DIRECTION_DOWN_LEFT_BACKGROUND_MODE_PIC,
            ROCKER_DIRECTION_DOWN_RIGHT_BACKGROUND_MODE_PIC -> {
                val down_areaRect = mRocker_DOWN_Bitmap?.let { Rect(0, 0, it.width, it.height) }

                val down_areaPaintRect = mRocker_DOWN_Bitmap?.let {
                    Rect(
                        mCenterPoint.x - it.width / 2,
                        mCenterPoint.y + mAreaRadius / 2,
                        mCenterPoint.x + it.width / 2,
                        mCenterPoint.y + mAreaRadius / 2 + it.height
                    )
                }
                if (tempDirection==DIRECTION_DOWN||tempDirection==DIRECTION_DOWN_LEFT||tempDirection==DIRECTION_DOWN_RIGHT){
                    canvas.drawBitmap(mRocker_DOWN_CLICK_Bitmap ?: mRocker_DOWN_Bitmap!!, down_areaRect, down_areaPaintRect!!, mRockerPaint)
                }else{
                    canvas.drawBitmap(mRocker_DOWN_Bitmap!!, down_areaRect, down_areaPaintRect!!, mRockerPaint)
                }

            }
            else -> {

            }
        }


        //绘制向左方向背景
        when (mRockerLeftDirectionMode) {
            ROCKER_DIRECTION_LEFT_BACKGROUND_MODE_PIC, ROCKER_DIRECTION_UP_LEFT_BACKGROUND_MODE_PIC,
            ROCKER_DIRECTION_DOWN_LEFT_BACKGROUND_MODE_PIC -> {
                val left_areaRect = mRocker_LEFT_Bitmap?.let { Rect(0, 0, it.width, it.height) }

                val left_areaPaintRect = mRocker_LEFT_Bitmap?.let {
                    Rect(
                        mCenterPoint.x - mAreaRadius/2 -  it.width,
                        mCenterPoint.y - it.height / 2,
                        mCenterPoint.x - mAreaRadius/2,
                        mCenterPoint.y + it.height / 2


                    )
                }
                if (tempDirection==DIRECTION_LEFT||tempDirection==DIRECTION_UP_LEFT||tempDirection==DIRECTION_DOWN_LEFT){
                    canvas.drawBitmap(mRocker_LEFT_CLICK_Bitmap ?: mRocker_LEFT_Bitmap!!, left_areaRect, left_areaPaintRect!!, mRockerPaint)
                }else{
                    canvas.drawBitmap(mRocker_LEFT_Bitmap!!, left_areaRect, left_areaPaintRect!!, mRockerPaint)
                }


            }
            else -> {

            }
        }


        //绘制向右方向背景
        when (mRockerRightDirectionMode) {
            ROCKER_DIRECTION_RIGHT_BACKGROUND_MODE_PIC, ROCKER_DIRECTION_UP_RIGHT_BACKGROUND_MODE_PIC,
            ROCKER_DIRECTION_DOWN_RIGHT_BACKGROUND_MODE_PIC -> {
                val right_areaRect = mRocker_RIGHT_Bitmap?.let { Rect(0, 0, it.width, it.height) }

                val right_areaPaintRect = mRocker_RIGHT_Bitmap?.let {
                    Rect(
                        mCenterPoint.x + mAreaRadius/2 ,
                        mCenterPoint.y - it.height / 2,
                        mCenterPoint.x + mAreaRadius/2+ it.width,
                        mCenterPoint.y + it.height / 2


                    )
                }
                if (tempDirection==DIRECTION_RIGHT||tempDirection==DIRECTION_UP_RIGHT||tempDirection==DIRECTION_DOWN_RIGHT){
                    canvas.drawBitmap(mRocker_RIGHT_CLICK_Bitmap ?: mRocker_RIGHT_Bitmap!!, right_areaRect, right_areaPaintRect!!, mRockerPaint)
                }else{
                    canvas.drawBitmap(mRocker_RIGHT_Bitmap!!, right_areaRect, right_areaPaintRect!!, mRockerPaint)
                }


            }
            else -> {

            }
        }

    }
    /**
     * 绘制摇杆
     * @param canvas 画布
     */
    private fun drawRocker(canvas: Canvas) {
        // The knob is drawn around mRockerPosition rather than the center, so it follows the
        // latest touch, lock state or setRockerPosition call. Image modes stretch the bitmap into
        // a square whose side is twice mRockerRadius.
        when (mRockerBackgroundMode) {
            ROCKER_BACKGROUND_MODE_PIC, ROCKER_BACKGROUND_MODE_XML -> {
                val rockerRect = mRockerBitmap?.let { Rect(0, 0, it.width, it.height) }

                val rockerPaintRect = Rect(
                    mRockerPosition.x - mRockerRadius,
                    mRockerPosition.y - mRockerRadius,
                    mRockerPosition.x + mRockerRadius,
                    mRockerPosition.y + mRockerRadius
                )

                canvas.drawBitmap(mRockerBitmap!!, rockerRect, rockerPaintRect, mRockerPaint)
            }
            ROCKER_BACKGROUND_MODE_COLOR -> {
                mRockerPaint.color = mRockerColor
                canvas.drawCircle(
                    mRockerPosition.x.toFloat(), mRockerPosition.y.toFloat(),
                    mRockerRadius.toFloat(), mRockerPaint
                )
            }
            else -> {
                mRockerPaint.color = Color.RED
                canvas.drawCircle(
                    mRockerPosition.x.toFloat(), mRockerPosition.y.toFloat(),
                    mRockerRadius.toFloat(), mRockerPaint
                )
            }
        }
    }
    /**
     * Returning true for every event claims the whole gesture, so move and up events keep arriving
     * after the down event; other actions, such as extra pointers, are ignored.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // callBackStart runs before the position is computed, so the direction starts at
                // CENTER and onStart comes before the first direction update.
                callBackStart()
                val x = event.x
                val y = event.y
                // getRockerPositionPoint clamps the touch and updates tempDirection through
                // callBack, and moveRocker then reports the offsets with that new direction.
                mRockerPosition = getRockerPositionPoint(
                    mCenterPoint,
                    Point(x.toInt(),y.toInt()),
                    mAreaRadius.toFloat(),
                    mRockerRadius.toFloat()
                )
                moveRocker(mRockerPosition.x.toFloat(), mRockerPosition.y.toFloat())
            }
            MotionEvent.ACTION_MOVE -> {
                val x = event.x
                val y = event.y
                // Each move recomputes the position from the raw touch, so dragging outside the
                // disc keeps the knob pinned to the edge along the finger's angle.
                mRockerPosition=
                    getRockerPositionPoint(
                        mCenterPoint,
                        Point(x.toInt(),y.toInt()),
                        mAreaRadius.toFloat(),
                        mRockerRadius.toFloat()
                    )
                moveRocker(mRockerPosition.x.toFloat(), mRockerPosition.y.toFloat())
            }
            // In lock mode the reset is skipped, so the knob and the last reported values stay.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL->if (!isRockLocked) {
                resetRockerCenter()
            }
            else -> {
            }
        }
        return true
    }

    /**
     * Sends a CENTER direction with zero offsets, then onFinish. The following moveRocker to the
     * center sends a second zero report with tempDirection already CENTER, and lastDistance is
     * cleared last.
     */
    private fun resetRockerCenter() {
        if (null != mOnShakeListener) {
            mOnShakeListener!!.xyDistancePercent(DIRECTION_CENTER, 0f, 0f)
        }
        callBackFinish()
        moveRocker(mCenterPoint.x.toFloat(), mCenterPoint.y.toFloat())
        lastDistance = 0f
    }
    /**
     * 获取摇杆的实际显示坐标
     * @param centerPoint 中心坐标
     * @param touchPoint 触摸点的坐标
     * @param regionRadius 摇杆可活动区域半径
     * @param rockerRadius 摇杆半径
     * @return 摇杆实际显示的坐标
     */
    private fun getRockerPositionPoint(
        centerPoint:Point,
        touchPoint:Point,
        regionRadius:Float,
        rockerRadius:Float
    ):Point{
        //两点在X轴的距离
        val xR =(touchPoint.x-centerPoint.x).toFloat()
        //两点在Y轴距离
        val yR =(touchPoint.y-centerPoint.y).toFloat()
        //两点距离
        val hypotenuse=sqrt((xR*xR+yR*yR).toDouble()).toFloat()
        //计算弧度
        val angle= acos((xR / hypotenuse).toDouble())*if (touchPoint.y<centerPoint.y) -1 else 1

        //弧度转换成角度
        val currentAngle=radian2Angle(angle)

        // acos gives 0 to pi from the x offset alone, so the sign is flipped when the touch is
        // above the center, which covers the full circle. A touch counts as inside when the whole
        // knob fits. For example, with center (200, 200), area radius 200 and knob radius 30, a
        // touch at (200, 100) gives distance 100 and angle -90, mapped to 270. Since 100 + 30 <=
        // 200, the touch point is returned unchanged.
        if (hypotenuse+rockerRadius<=regionRadius){
            //触摸位置在可活动区域内
            callBack(currentAngle,hypotenuse)
           // The Point built by the caller is returned as it is and becomes mRockerPosition.
           return touchPoint
        }

        //触摸位置超出可活动区域，校正到区域边缘
        val maxDistance=(regionRadius-rockerRadius).toDouble()

        // Outside the disc, the knob is placed on the circle of radius regionRadius - rockerRadius
        // along the same angle, with coordinates truncated to ints. In the example above, a touch
        // at (400, 200) gives angle 0 and position (370, 200).
        val newX =(centerPoint.x+cos(angle)*maxDistance).toInt()
        val newY =(centerPoint.y+maxDistance*sin(angle)).toInt()
        // The reported distance is recomputed from the truncated position, so it can come out
        // slightly below maxDistance.
        callBack(currentAngle,Math.sqrt(((newX - centerPoint.x) * (newX - centerPoint.x)
                + (newY - centerPoint.y) * (newY - centerPoint.y)).toDouble()).toFloat())
        return Point(newX,newY)
    }
    /**
     * 移动摇杆
     *
     * @param x x轴坐标
     * @param y y轴坐标
     */
    private fun moveRocker(x: Float, y: Float) {
        // The position is stored first so onDraw paints it even without a listener. The offsets
        // are divided by baseDistance and scaled by the square root of 2, so a knob at the edge on
        // a diagonal reports about 1 on each axis. With baseDistance 170, 45 degrees gives an x
        // offset of 120, and 120 x 1.414 / 170 rounds to 1.00. Straight right at 170 reports 1.41.
        // A positive y value means below the center.
        mRockerPosition[x.toInt()] = y.toInt()
        if (null != mOnShakeListener) {
            val temp: Float
            temp = 2f.let {
                //计算x, y轴偏移量
                ((x.toInt() - mCenterPoint.x).toFloat()) * sqrt(it) / baseDistance
            }

            // Formatting with Locale.US keeps a dot as the decimal separator so toFloat can parse
            // the text back; the net effect is rounding to two decimals.
            val xR= String.format(Locale.US, "%.2f", temp).toFloat()
            val temp2: Float= 2f.let {
                //计算x, y轴偏移量
                ((y.toInt() - mCenterPoint.y).toFloat()) * sqrt(it) / baseDistance
            }

            val yR=String.format(Locale.US, "%.2f", temp2)
            //回调监听数据
            mOnShakeListener!!.xyDistancePercent(tempDirection, xR, yR.toFloat())
        }
        //重绘View
        invalidate()
    }

    /**
     * 弧度转换成角度
     * @param radian 弧度
     * @return 角度
     */
    private fun radian2Angle(radian:Double):Double{
        // Rounds to a whole degree, then shifts negative results up by 360, so every result lies
        // from 0 to 359; -pi/2 gives -90 and then 270.
        val tmp= Math.round(radian / Math.PI * 180).toDouble()
        return if (tmp>=0) tmp else ANGLE_360 + tmp
    }
    /**
     * 把Drawable转换成Bitmap资源
     * @param drawable 资源
     * @return Bitmap对象
     */
    private fun drawable2Bitmap(drawable: Drawable):Bitmap{
        // The intrinsic size is used. A shape drawable without a declared size reports -1, so
        // DEFAULT_SIZE is used instead.
        val width=if (drawable.intrinsicWidth>0) drawable.intrinsicWidth else DEFAULT_SIZE
        val height=if (drawable.intrinsicHeight>0) drawable.intrinsicHeight else DEFAULT_SIZE

        // A drawable that reports itself opaque gets the smaller RGB_565 format without alpha; any
        // other opacity uses ARGB_8888 so transparent parts stay transparent.
        val bitmap=Bitmap.createBitmap(
            width,
            height,
            if (drawable.opacity!=(PixelFormat.OPAQUE))
                Bitmap.Config.ARGB_8888
            else
                Bitmap.Config.RGB_565
        )

        val canvas=Canvas(bitmap)
        // The drawable paints into its bounds, so the bounds are set to the whole bitmap before
        // drawing.
        drawable.setBounds(0,0,width,height)
        drawable.draw(canvas)
        return bitmap
    }

    /**
     * 回调开始的状态
     */
    private fun callBackStart() {
        // Clears the direction so a new gesture starts at CENTER before any classification;
        // onStart fires only when a listener is set.
        tempDirection=DIRECTION_CENTER
        if (null != mOnShakeListener) {
            mOnShakeListener!!.onStart()
        }
    }

    /**
     * 回调摇动数据
     * @param angle    触摸点的角度
     * @param distance 触摸点的距离
     */
    private fun callBack(angle: Double, distance: Float) {
        // lastDistance moves only when the distance has changed by at least one step, baseDistance
        // / mDistanceLevel. With 170 and 10, going from 0 to 16 keeps 0, while reaching 17 records
        // 17. This check does not gate the direction update below.
        if (abs(distance - lastDistance) >= baseDistance/mDistanceLevel) {
            lastDistance = distance
        }
        if (null != mOnShakeListener) {
            // The direction is sorted only when a listener is set and one of the five modes is
            // chosen; a null mode leaves tempDirection unchanged. Each branch tests half-open
            // ranges of the 0 to 359 angle from radian2Angle.
            when (mDirectionMode) {
                DirectionMode.DIRECTION_2_HORIZONTAL -> //左右两个方向
                    if (ANGLE_HORIZONTAL_2D_OF_0P <= angle && ANGLE_HORIZONTAL_2D_OF_1P > angle) {
                        //左方向
                        if(tempDirection != DIRECTION_LEFT){
                            tempDirection = DIRECTION_LEFT
                        }
                    } else if (ANGLE_HORIZONTAL_2D_OF_1P <= angle && ANGLE_360 > angle || ANGLE_0 <= angle && ANGLE_HORIZONTAL_2D_OF_0P > angle) {
                        //右方向
                        if(tempDirection != DIRECTION_RIGHT){
                            tempDirection = DIRECTION_RIGHT
                        }
                    }
                DirectionMode.DIRECTION_2_VERTICAL -> //上下两个方向
                    if (ANGLE_VERTICAL_2D_OF_0P <= angle && ANGLE_VERTICAL_2D_OF_1P > angle) {
                        //下方向
                        if(tempDirection != DIRECTION_DOWN){
                            tempDirection = DIRECTION_DOWN
                        }
                    } else if (ANGLE_VERTICAL_2D_OF_1P <= angle && ANGLE_360 > angle) {
                        //上方向
                        if(tempDirection != DIRECTION_UP){
                            tempDirection = DIRECTION_UP
                        }
                    }
                // Because angles grow clockwise on screen, [0, 90) is the lower right quadrant and
                // [270, 360) the upper right.
                DirectionMode.DIRECTION_4_ROTATE_45 -> //旋转45度的4个方向
                    if (ANGLE_4D_OF_0P <= angle && ANGLE_4D_OF_1P > angle) {
                        //右下方向
                        if(tempDirection != DIRECTION_DOWN_RIGHT){
                           tempDirection = DIRECTION_DOWN_RIGHT
                        }
                    } else if (ANGLE_4D_OF_1P <= angle && ANGLE_4D_OF_2P > angle) {
                        //左下方向
                        if(tempDirection != DIRECTION_DOWN_LEFT){
                            tempDirection = DIRECTION_DOWN_LEFT
                        }
                    } else if (ANGLE_4D_OF_2P <= angle && ANGLE_4D_OF_3P > angle) {
                        //左上方向
                        if(tempDirection != DIRECTION_UP_LEFT) {
                            tempDirection = DIRECTION_UP_LEFT
                        }
                    } else if (ANGLE_4D_OF_3P <= angle && ANGLE_360 > angle) {
                        //右上方向
                        if(tempDirection != DIRECTION_UP_RIGHT){
                            tempDirection = DIRECTION_UP_RIGHT
                        }
                    }
                // 44 degrees still counts as RIGHT, and 45 starts DOWN.
                DirectionMode.DIRECTION_4_ROTATE_0 -> //默认的4个方向
                    if (ANGLE_0 <= angle && ANGLE_ROTATE45_4D_OF_0P > angle || ANGLE_ROTATE45_4D_OF_3P <= angle && ANGLE_360 > angle) {
                        //右方向
                        if(tempDirection != DIRECTION_RIGHT){
                            tempDirection = DIRECTION_RIGHT
                        }
                    } else if (ANGLE_ROTATE45_4D_OF_0P <= angle && ANGLE_ROTATE45_4D_OF_1P > angle) {
                        //下方向
                        if(tempDirection != DIRECTION_DOWN){
                            tempDirection = DIRECTION_DOWN
                        }
                    } else if (ANGLE_ROTATE45_4D_OF_1P <= angle && ANGLE_ROTATE45_4D_OF_2P > angle) {
                        //左方向
                        if(tempDirection != DIRECTION_LEFT){
                            tempDirection = DIRECTION_LEFT
                        }
                    } else if (ANGLE_ROTATE45_4D_OF_2P <= angle && ANGLE_ROTATE45_4D_OF_3P > angle) {
                        //上方向
                        if(tempDirection != DIRECTION_UP){
                            tempDirection = DIRECTION_UP
                        }
                    }
                // An angle of 100 lies in [67.5, 112.5) and gives DOWN, while 300 lies in [292.5,
                // 337.5) and gives UP_RIGHT.
                DirectionMode.DIRECTION_8 -> //八个方向
                    if (ANGLE_0 <= angle && ANGLE_8D_OF_0P > angle || ANGLE_8D_OF_7P <= angle && ANGLE_360 > angle) {
                        //正右方向
                        if(tempDirection != DIRECTION_RIGHT){
                            tempDirection = DIRECTION_RIGHT
                        }
                    } else if (ANGLE_8D_OF_0P <= angle && ANGLE_8D_OF_1P > angle) {
                        //右下方向
                        if(tempDirection != DIRECTION_DOWN_RIGHT){
                            tempDirection = DIRECTION_DOWN_RIGHT
                        }
                    } else if (ANGLE_8D_OF_1P <= angle && ANGLE_8D_OF_2P > angle) {
                        //正下方向
                        if(tempDirection != DIRECTION_DOWN){
                            tempDirection = DIRECTION_DOWN
                        }
                    } else if (ANGLE_8D_OF_2P <= angle && ANGLE_8D_OF_3P > angle) {
                        //左下方向
                        if(tempDirection != DIRECTION_DOWN_LEFT){
                            tempDirection = DIRECTION_DOWN_LEFT
                        }
                    } else if (ANGLE_8D_OF_3P <= angle && ANGLE_8D_OF_4P > angle) {
                        //正左方向
                        if(tempDirection != DIRECTION_LEFT){
                            tempDirection = DIRECTION_LEFT
                        }
                    } else if (ANGLE_8D_OF_4P <= angle && ANGLE_8D_OF_5P > angle) {
                        //左上方向
                        if(tempDirection != DIRECTION_UP_LEFT){
                            tempDirection = DIRECTION_UP_LEFT
                        }
                    } else if (ANGLE_8D_OF_5P <= angle && ANGLE_8D_OF_6P > angle) {
                        //正上方向
                        if(tempDirection != DIRECTION_UP){
                            tempDirection = DIRECTION_UP
                        }
                    } else if (ANGLE_8D_OF_6P <= angle && ANGLE_8D_OF_7P > angle) {
                        //右上方向
                        if(tempDirection != DIRECTION_UP_RIGHT){
                            tempDirection = DIRECTION_UP_RIGHT
                        }
                    }
                else -> {
                }
            }
        }
    }
    /**
     * 回调摇动结束的状态
     */
    private fun callBackFinish() {
        // Clearing the direction here returns the side images to their normal bitmaps on the
        // redraw started by the moveRocker that follows.
        tempDirection=DIRECTION_CENTER
        if (null != mOnShakeListener) {
            mOnShakeListener!!.onFinish()
        }
    }
    /**
     * Mode and listener are replaced together. Until a listener is set, no callbacks fire and
     * tempDirection stays CENTER, so pressed side images never show.
     */
    fun setOnShakeListener(directionMode: DirectionMode?, onShakeListener: OnShakeListener?) {
        mDirectionMode = directionMode
        mOnShakeListener = onShakeListener
    }
    /**
     * 锁定摇杆
     * @param isLocked 是真锁定，假没锁定
     */
    fun setLock(isLocked: Boolean) {
        // Locking only changes what a release does; unlocking recenters the knob at once and sends
        // the center and finish callbacks, even when no gesture is in progress.
        isRockLocked = isLocked
        if (!isLocked) {
            resetRockerCenter()
        }
    }
    /**
     * 设置摇杆位置
     * @param rockerPosition 坐标点
     */
    fun setRockerPosition(rockerPosition: Point){
        // The given Point becomes the stored position without being clamped to the disc.
        // tempDirection is not recomputed, so the listener receives the new offsets with the
        // previous direction. Because the caller's Point is kept as it is, later changes to it
        // move the knob on the next draw.
        mRockerPosition=rockerPosition
        moveRocker(rockerPosition.x.toFloat(),mRockerPosition.y.toFloat())
        invalidate()
    }

    /**
     * 获取摇杆位置
     * @return 摇杆位置
     */
    // This returns the field itself rather than a copy. Changing its coordinates moves the
    // knob on the next draw.
    val rockerPosition: Point get() = mRockerPosition

}
