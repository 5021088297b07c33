/*
 * Renders a circular joystick control and lets the same view either work as a joystick or be
 * dragged around inside a bounding rectangle. Attributes are read once at construction and pick
 * how the area, the knob and four optional direction images are drawn; onDraw then sizes
 * everything from the view's current width and height. In joystick mode, getRockerPositionPoint
 * clamps each touch into the circle and calls callBack to turn the angle into a Direction, and
 * moveRocker stores the point, reports percentages to the OnShakeListener and redraws. Releasing
 * animates the knob back to the center unless it is locked. In adsorb mode, which is the starting
 * mode, touches move the whole view with layout and hand its start and end positions to
 * AutoAdsorbUtil.
 */
package com.sysaro.myadsorbview

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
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
import android.util.Log
import android.view.MotionEvent
import java.util.Locale
import kotlin.math.abs

import com.sysaro.myadsorbview.anim.Ease
import com.sysaro.myadsorbview.anim.EasingInterpolator
import com.sysaro.myadsorbview.base.AutoAdsorbUtil
import com.sysaro.myadsorbview.base.IAutoAdsorbChildView
import com.sysaro.myadsorbview.base.ScreenUtil
import com.sysaro.myadsorbview.rock.OnShakeListener

/**
 * Custom view implementing IAutoAdsorbChildView. mRealSize has no default and is read by
 * setMoveState as four edges in the parent's coordinates: index 0 is the top, 1 the bottom, 2 the
 * left and 3 the right, so it must hold at least four entries. defStyle is used only as the
 * default style attribute when reading the DragView type attribute.
 */
class DragRocker @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    private val mRealSize: MutableList<Int>,
    defStyle: Int = 1
) : View(context, attrs), IAutoAdsorbChildView {
    /**
     * Return-to-center animation created by resetRockerCenter; a joystick ACTION_DOWN cancels it
     * so the animation and the finger do not both set the knob position.
     */
    var animator: ValueAnimator? = null


    /**
     * Paint for the joystick area; drawMoveArea changes its color in the color and default modes.
     */
    private val mAreaBackgroundPaint: Paint
    /**
     * Shared by the knob and the four direction images; drawRocker sets its color in the color and
     * default modes.
     */
    private val mRockerPaint: Paint
    /**
     * Center of the view, recomputed on every onDraw and used as the origin for angles, clamping
     * and percentages.
     */
    private val mCenterPoint: Point
    /**
     * Knob center in view coordinates. Touch handling and setRockerPosition replace it with new
     * Point objects, while moveRocker changes it in place, so a Point handed out by
     * getRockerPosition may change later.
     */
    private var mRockerPosition: Point
    var anim: ObjectAnimator? = null

    /**
     * Screen size taken in onMeasure; the height excludes the status bar.
     */
    private var screenWidth = 0
    private var screenHeight = 0
    /**
     * Touch position in the view's own coordinates at an adsorb-mode ACTION_DOWN, the reference
     * point for the drag offset.
     */
    private var touchDownX = 0F
    private var touchDownY = 0F

    private var isDrag = false
    /**
     * View x and y at ACTION_DOWN, passed to AutoAdsorbUtil both when the drag starts and when it
     * ends.
     */
    private var viewX = 0
    private var viewY = 0
    /**
     * Type read from the DragView dv_type attribute, 0 when absent, and passed to every
     * AutoAdsorbUtil call.
     */
    private var viewType = 0


    /**
     * Stroke paint and rectangle for the outline drawn around the view's clip bounds at the end of
     * onDraw.
     */
    private var mOutlinePaint: Paint
    private var mOutLineRect: Rect
    /**
     * Setting this redraws at once; setDownState turns it on for the length of a drag and
     * setUpOrCancelState turns it off.
     */
    var isDrawOutline = false
        set(isDrawOutline) {
            field = isDrawOutline
            invalidate()
        }

    //摇杆当前方向
    private var tempDirection = Direction.DIRECTION_CENTER

    /**
     * Distance last recorded by callBack once it changed by at least baseDistance /
     * mDistanceLevel; resetRockerCenter puts it back to 0.
     */
    private var lastDistance = 0f

    //变化距离的等级，默认是10，也就是一个阈值是 baseDistance/10
    private var mDistanceLevel = 10

    //遥感区域半径
    private var mAreaRadius = 0

    //摇杆半径
    private var mRockerRadius = 0

    //遥感监听接口
    private var mOnShakeListener: OnShakeListener? = null

    //遥感区域背景图片
    private var mAreaBitmap: Bitmap? = null

    //遥感摇杆背景图片
    private var mRockerBitmap: Bitmap? = null

    //遥感摇杆上下左右背景图片
    private var mRocker_UP_Bitmap: Bitmap? = null
    private var mRocker_UP_CLICK_Bitmap: Bitmap? = null
    private var mRocker_DOWN_Bitmap: Bitmap? = null
    private var mRocker_DOWN_CLICK_Bitmap: Bitmap? = null
    private var mRocker_LEFT_Bitmap: Bitmap? = null
    private var mRocker_LEFT_CLICK_Bitmap: Bitmap? = null
    private var mRocker_RIGHT_Bitmap: Bitmap? = null
    private var mRocker_RIGHT_CLICK_Bitmap: Bitmap? = null

    //遥感摇杆是否锁定在中心位置
    private var isRockLocked = false

    //以下为自定义属性参数
    //摇杆背景颜色
    private var mRockerColor = 0

    //遥感区域背景颜色
    private var mAreaColor = 0

    //遥感区域背景模式,默认是DEFAULT可以自定义Color和Pic
    private var mAreaBackgroundMode = AREA_BACKGROUND_MODE_DEFAULT

    //遥感摇杆模式,默认是DEFAULT可以自定义Color和Pic
    private var mRockerBackgroundMode = ROCKER_BACKGROUND_MODE_DEFAULT

    //圆半径(或者正方体半边长)四方向宽高
    private var mRockerDirectionWH = DEFAULT_ROCKER_DIRECTION
    /**
     * Each of the four modes stays at the default unless initDirectionBackground found a
     * BitmapDrawable for that direction, and drawDirectionBackground draws an image only for a
     * picture mode.
     */
    private var mRockerUpDirectionMode = ROCKER_DIRECTION_BACKGROUND_MODE_DEFAULT
    private var mRockerDownDirectionMode = ROCKER_DIRECTION_BACKGROUND_MODE_DEFAULT
    private var mRockerLeftDirectionMode = ROCKER_DIRECTION_BACKGROUND_MODE_DEFAULT
    private var mRockerRightDirectionMode = ROCKER_DIRECTION_BACKGROUND_MODE_DEFAULT

    //根据摇杆坐标和方向模式判断坐标象限
    private var mDirectionMode: DirectionMode? = null
    /**
     * Starts true, so a new view drags as a whole until setAdsorb(false) is called; onTouchEvent
     * checks it on every event.
     */
    private var isAbsorb = true//true为吸边模式拖动，false为手动抖动摇杆模式回弹归位

    /**
     * initAttribute runs first and fills the modes, bitmaps, colors, radius and speed level; the
     * paints and points are created afterwards, which works because initAttribute does not touch
     * them.
     */
    init {
        initAttribute(context, attrs)
        mAreaBackgroundPaint = Paint()
        mAreaBackgroundPaint.isAntiAlias = true
        mRockerPaint = Paint()
        mRockerPaint.isAntiAlias = true
        mCenterPoint = Point()
        mRockerPosition = Point()
        mOutlinePaint = Paint()
        mOutLineRect = Rect()

        // Reads the view type from a separate DragView attribute set; after recycle this
        // TypedArray must not be read again.
        val styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.DragView, defStyle, 0)
        viewType = styledAttributes.getInt(R.styleable.DragView_dv_type, 0)//View类型
        styledAttributes.recycle()
    }


    /**
     * Chooses a drawing mode for the area and for the knob from the drawable type: a
     * BitmapDrawable gives its bitmap, a GradientDrawable is rasterized through drawable2Bitmap, a
     * ColorDrawable keeps only its color, and anything else or no attribute falls back to the
     * default mode. A plain color value, for example, arrives as a ColorDrawable and selects the
     * color mode.
     */
    private fun initAttribute(context: Context, attrs: AttributeSet?) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.DragRocker)
        val areaBackgroundDrawable = typedArray.getDrawable(R.styleable.DragRocker_rocker_AreaBackground)
        if (areaBackgroundDrawable != null) {
            if (areaBackgroundDrawable is BitmapDrawable) {
                mAreaBitmap = areaBackgroundDrawable.bitmap
                mAreaBackgroundMode = AREA_BACKGROUND_MODE_PIC
            } else if (areaBackgroundDrawable is GradientDrawable) {//通过颜色xml设置的背景shape,bitmap为null
                mAreaBitmap = drawable2Bitmap(areaBackgroundDrawable)
                mAreaBackgroundMode = AREA_BACKGROUND_MODE_XML
            } else if (areaBackgroundDrawable is ColorDrawable) {
                mAreaColor = areaBackgroundDrawable.color
                mAreaBackgroundMode = AREA_BACKGROUND_MODE_COLOR
            } else {
                mAreaBackgroundMode = AREA_BACKGROUND_MODE_DEFAULT
            }
        } else {
            mAreaBackgroundMode = AREA_BACKGROUND_MODE_DEFAULT
        }
        val rockerBackgroundDrawable = typedArray.getDrawable(R.styleable.DragRocker_rocker_Background)
        if (rockerBackgroundDrawable != null) {
            if (rockerBackgroundDrawable is BitmapDrawable) {
                mRockerBitmap = rockerBackgroundDrawable.bitmap
                mRockerBackgroundMode = ROCKER_BACKGROUND_MODE_PIC
            } else if (rockerBackgroundDrawable is GradientDrawable) {
                mRockerBitmap = drawable2Bitmap(rockerBackgroundDrawable)
                mRockerBackgroundMode = ROCKER_BACKGROUND_MODE_XML
            } else if (rockerBackgroundDrawable is ColorDrawable) {
                mRockerColor = rockerBackgroundDrawable.color
                mRockerBackgroundMode = ROCKER_BACKGROUND_MODE_COLOR
            } else {
                mRockerBackgroundMode = ROCKER_BACKGROUND_MODE_DEFAULT
            }
        } else {
            mRockerBackgroundMode = ROCKER_BACKGROUND_MODE_DEFAULT
        }

        // onDraw replaces mRockerRadius with a third of the area radius on every draw, so the
        // value read here only holds until the first draw. The defaults apply when the attributes
        // are absent.
        mRockerRadius = typedArray.getDimensionPixelOffset(R.styleable.DragRocker_rocker_Radius, DEFAULT_ROCKER_SCALE)
        mRockerDirectionWH = typedArray.getDimensionPixelOffset(R.styleable.DragRocker_rocker_Direction_WH, DEFAULT_ROCKER_DIRECTION)

        // Divisor for the callBack threshold; with 10 and a baseDistance of 80 the threshold is 8
        // pixels.
        mDistanceLevel = typedArray.getInt(R.styleable.DragRocker_rocker_SpeedLevel, 10);

        //以下四方向有可能为空的处理
        initDirectionBackground(typedArray)
        // Recycled only after initDirectionBackground, which reads from the same TypedArray.
        typedArray.recycle()
    }

    /**
     * 初始化四方向的背景，全部都是能为Null的模式
     *
     * @param typedArray 属性集合
     */
    fun initDirectionBackground(typedArray: TypedArray) {
        // 上
        val rockerUpBackgroundDrawable = typedArray.getDrawable(R.styleable.DragRocker_rocker_UpBackground)
        // A click image is stored only when the normal image attribute is set and the click image
        // is a BitmapDrawable; otherwise the click bitmap stays null. A normal drawable that is
        // not a bitmap leaves the mode at the default, so nothing is drawn for that direction.
        val rockerUpClickBackgroundDrawable = typedArray.getDrawable(R.styleable.DragRocker_rocker_UpBackgroundClick)
        if (rockerUpBackgroundDrawable != null) {
            if (rockerUpBackgroundDrawable is BitmapDrawable) {
                mRocker_UP_Bitmap = rockerUpBackgroundDrawable.bitmap
                mRockerUpDirectionMode = ROCKER_DIRECTION_UP_BACKGROUND_MODE_PIC
            } else {
                mRockerUpDirectionMode = ROCKER_DIRECTION_BACKGROUND_MODE_DEFAULT
            }
            if (rockerUpClickBackgroundDrawable != null && rockerUpClickBackgroundDrawable is BitmapDrawable) {
                mRocker_UP_CLICK_Bitmap = rockerUpClickBackgroundDrawable.bitmap
            }
        } else {
            mRockerUpDirectionMode = ROCKER_DIRECTION_BACKGROUND_MODE_DEFAULT

        }

        // 下
        val rockerDownBackgroundDrawable = typedArray.getDrawable(R.styleable.DragRocker_rocker_DownBackground)
        // Same rules as for the up images, applied to the down pair.
        val rockerDownBackgroundDrawableClick = typedArray.getDrawable(R.styleable.DragRocker_rocker_DownBackgroundClick)
        if (rockerDownBackgroundDrawable != null) {
            if (rockerDownBackgroundDrawable is BitmapDrawable) {
                mRocker_DOWN_Bitmap = rockerDownBackgroundDrawable.bitmap
                mRockerDownDirectionMode = ROCKER_DIRECTION_DOWN_BACKGROUND_MODE_PIC
            } else {
                mRockerDownDirectionMode = ROCKER_DIRECTION_BACKGROUND_MODE_DEFAULT
            }
            if (rockerDownBackgroundDrawableClick != null && rockerDownBackgroundDrawableClick is BitmapDrawable) {
                mRocker_DOWN_CLICK_Bitmap = rockerDownBackgroundDrawableClick.bitmap
            }
        } else {
            mRockerDownDirectionMode = ROCKER_DIRECTION_BACKGROUND_MODE_DEFAULT
        }

        // 左
        val rockerLeftBackgroundDrawable = typedArray.getDrawable(R.styleable.DragRocker_rocker_LeftBackground)
        // Same rules as for the up images, applied to the left pair.
        val rockerLeftBackgroundDrawableClick = typedArray.getDrawable(R.styleable.DragRocker_rocker_LeftBackgroundClick)
        if (rockerLeftBackgroundDrawable != null) {
            if (rockerLeftBackgroundDrawable is BitmapDrawable) {
                mRocker_LEFT_Bitmap = rockerLeftBackgroundDrawable.bitmap
                mRockerLeftDirectionMode = ROCKER_DIRECTION_LEFT_BACKGROUND_MODE_PIC
            } else {
                mRockerLeftDirectionMode = ROCKER_DIRECTION_BACKGROUND_MODE_DEFAULT
            }
            if (rockerLeftBackgroundDrawableClick != null && rockerLeftBackgroundDrawableClick is BitmapDrawable) {
                mRocker_LEFT_CLICK_Bitmap = rockerLeftBackgroundDrawableClick.bitmap
            }
        } else {
            mRockerLeftDirectionMode = ROCKER_DIRECTION_BACKGROUND_MODE_DEFAULT
        }

        // 右
        val rockerRightBackgroundDrawable = typedArray.getDrawable(R.styleable.DragRocker_rocker_RightBackground)
        // Same rules as for the up images, applied to the right pair.
        val rockerRightBackgroundDrawableClick = typedArray.getDrawable(R.styleable.DragRocker_rocker_RightBackgroundClick)
        if (rockerRightBackgroundDrawable != null) {
            if (rockerRightBackgroundDrawable is BitmapDrawable) {
                mRocker_RIGHT_Bitmap = rockerRightBackgroundDrawable.bitmap
                mRockerRightDirectionMode = ROCKER_DIRECTION_RIGHT_BACKGROUND_MODE_PIC
            } else {
                mRockerRightDirectionMode = ROCKER_DIRECTION_BACKGROUND_MODE_DEFAULT
            }
            if (rockerRightBackgroundDrawableClick != null && rockerRightBackgroundDrawableClick is BitmapDrawable) {
                mRocker_RIGHT_CLICK_Bitmap = rockerRightBackgroundDrawableClick.bitmap
            }
        } else {
            mRockerRightDirectionMode = ROCKER_DIRECTION_BACKGROUND_MODE_DEFAULT
        }
    }

    /**
     * Recomputes the screen size on each measure pass; the view's own size still comes from
     * super.onMeasure.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        screenWidth = ScreenUtil.getScreenWidth(context)
        screenHeight = ScreenUtil.getScreenHeight(context) - statusBarHeight//减去状态栏高度
    }

    /** Dimension of the system status bar. */
    private val statusBarHeight: Int
        get() {
            val resources = resources
            // Looks up the platform's status bar height resource by name in the android package.
            val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
            return resources.getDimensionPixelSize(resourceId)
        }

    /**
     * Draw order matters: the area first, then the direction images, then the knob so it stays on
     * top, and the outline last.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        //画布中心
        val cx = width / 2
        val cy = height / 2
        mCenterPoint.set(cx, cy)
        //取宽高最小值为直径
        val mTempRadius = if (width <= height) width / 2 else height / 2
        // The area fills the largest circle that fits the view, the knob is a third of that, and
        // baseDistance is the farthest the knob center can go from the center. For a 300 by 240
        // view the area radius is 120, the knob radius 40 and baseDistance 80.
        mAreaRadius = mTempRadius
        mRockerRadius = mTempRadius / 3
        Log.d(TAG, "onDraw: center point:" + mCenterPoint.x + "," + mCenterPoint.y + "," + mAreaRadius)
        // A knob position with x or y equal to 0 is treated as unset and moved to the center.
        if (mRockerPosition.x == 0 || mRockerPosition.y == 0) {//第一次加载时进入原点
            mRockerPosition[mCenterPoint.x] = mCenterPoint.y
        }
        //记录本次拖动的最远距离
        baseDistance = (mAreaRadius - mRockerRadius).toFloat()
        drawMoveArea(canvas)
        drawDirectionBackground(canvas)
        drawRocker(canvas)
        //region 画四角
        canvas.getClipBounds(mOutLineRect)
        mOutLineRect.bottom--
        mOutLineRect.right--
        mOutlinePaint.style = Paint.Style.STROKE
        mOutlinePaint.strokeWidth = 10f
        // The stroke is drawn in both cases; only its color depends on isDrawOutline.
        if (isDrawOutline) {
            mOutlinePaint.color = Color.parseColor("#FFFF0000")
        } else {
            mOutlinePaint.color = Color.parseColor("#00000000")
        }
        canvas.drawRect(mOutLineRect, mOutlinePaint)
        //endregion
    }

    /***
     * 画移动范围区域
     * @param canvas
     */
    private fun drawMoveArea(canvas: Canvas) {
        // Picture and XML modes stretch the whole bitmap into the square bounding the area circle,
        // so a non-square bitmap is distorted to fit.
        if (AREA_BACKGROUND_MODE_PIC == mAreaBackgroundMode || AREA_BACKGROUND_MODE_XML == mAreaBackgroundMode) {
            val src = Rect(0, 0, mAreaBitmap!!.width, mAreaBitmap!!.height)
            val dst = Rect(mCenterPoint.x - mAreaRadius,
                    mCenterPoint.y - mAreaRadius,
                    mCenterPoint.x + mAreaRadius,
                    mCenterPoint.y + mAreaRadius)
            canvas.drawBitmap(mAreaBitmap!!, src, dst, mAreaBackgroundPaint)
        } else if (AREA_BACKGROUND_MODE_COLOR == mAreaBackgroundMode) {
            mAreaBackgroundPaint.color = mAreaColor
            canvas.drawCircle(mCenterPoint.x.toFloat(), mCenterPoint.y.toFloat(), mAreaRadius.toFloat(), mAreaBackgroundPaint)
        } else {
            // Default mode fills the circle with a fixed color.
            mAreaBackgroundPaint.color = -0x777778
            canvas.drawCircle(mCenterPoint.x.toFloat(), mCenterPoint.y.toFloat(), mAreaRadius.toFloat(), mAreaBackgroundPaint)
        }
    }

    /**
     * 画四方向的背景
     *
     * @param canvas 画布
     */
    private fun drawDirectionBackground(canvas: Canvas) {
        // Each direction image keeps its own size and sits just outside half the area radius on
        // its axis; the up image's bottom edge is at cy - mAreaRadius / 2. With center (150, 120),
        // area radius 120 and a 40 by 30 image, dst is (130, 30, 170, 60). Diagonal directions
        // that include up also highlight it.
        if (ROCKER_DIRECTION_UP_BACKGROUND_MODE_PIC == mRockerUpDirectionMode
                || ROCKER_DIRECTION_UP_LEFT_BACKGROUND_MODE_PIC == mRockerUpDirectionMode
                || ROCKER_DIRECTION_UP_RIGHT_BACKGROUND_MODE_PIC == mRockerUpDirectionMode) {
            val src = Rect(0, 0, mRocker_UP_Bitmap!!.width, mRocker_UP_Bitmap!!.height)
            val dst = Rect(mCenterPoint.x - mRocker_UP_Bitmap!!.width / 2,
                    mCenterPoint.y - mAreaRadius / 2 - mRocker_UP_Bitmap!!.height,
                    mCenterPoint.x + mRocker_UP_Bitmap!!.width / 2,
                    mCenterPoint.y - mAreaRadius / 2)
            // Without a click bitmap, the normal bitmap is drawn while that direction is selected.
            if (tempDirection == Direction.DIRECTION_UP
                    || tempDirection == Direction.DIRECTION_UP_LEFT
                    || tempDirection == Direction.DIRECTION_UP_RIGHT) {
                canvas.drawBitmap(mRocker_UP_CLICK_Bitmap ?: mRocker_UP_Bitmap!!, src, dst, mRockerPaint)
            } else {
                canvas.drawBitmap(mRocker_UP_Bitmap!!, src, dst, mRockerPaint)
            }
        }

        // Mirrors the up image below the center, with its top edge at cy + mAreaRadius / 2.
        if (ROCKER_DIRECTION_DOWN_BACKGROUND_MODE_PIC == mRockerDownDirectionMode
                || ROCKER_DIRECTION_DOWN_LEFT_BACKGROUND_MODE_PIC == mRockerDownDirectionMode
                || ROCKER_DIRECTION_DOWN_RIGHT_BACKGROUND_MODE_PIC == mRockerDownDirectionMode) {
            val src = Rect(0, 0, mRocker_DOWN_Bitmap!!.width, mRocker_DOWN_Bitmap!!.height)
            val dst = Rect(mCenterPoint.x - mRocker_DOWN_Bitmap!!.width / 2,
                    mCenterPoint.y + mAreaRadius / 2,
                    mCenterPoint.x + mRocker_DOWN_Bitmap!!.width / 2,
                    mCenterPoint.y + mAreaRadius / 2 + mRocker_DOWN_Bitmap!!.height)
            if (tempDirection == Direction.DIRECTION_DOWN
                    || tempDirection == Direction.DIRECTION_DOWN_LEFT
                    || tempDirection == Direction.DIRECTION_DOWN_RIGHT) {
                canvas.drawBitmap(mRocker_DOWN_CLICK_Bitmap ?: mRocker_DOWN_Bitmap!!, src, dst, mRockerPaint)
            } else {
                canvas.drawBitmap(mRocker_DOWN_Bitmap!!, src, dst, mRockerPaint)
            }
        }

        // The left image's right edge is at cx - mAreaRadius / 2 and it is centered vertically.
        if (ROCKER_DIRECTION_LEFT_BACKGROUND_MODE_PIC == mRockerLeftDirectionMode
                || ROCKER_DIRECTION_UP_LEFT_BACKGROUND_MODE_PIC == mRockerLeftDirectionMode
                || ROCKER_DIRECTION_DOWN_LEFT_BACKGROUND_MODE_PIC == mRockerLeftDirectionMode) {
            val src = Rect(0, 0, mRocker_LEFT_Bitmap!!.width, mRocker_LEFT_Bitmap!!.height)
            val dst = Rect(mCenterPoint.x - mAreaRadius / 2 - mRocker_LEFT_Bitmap!!.width,
                    mCenterPoint.y - mRocker_LEFT_Bitmap!!.height / 2,
                    mCenterPoint.x - mAreaRadius / 2,
                    mCenterPoint.y + mRocker_LEFT_Bitmap!!.height / 2)
            if (tempDirection == Direction.DIRECTION_LEFT
                    || tempDirection == Direction.DIRECTION_UP_LEFT
                    || tempDirection == Direction.DIRECTION_DOWN_LEFT) {
                canvas.drawBitmap(mRocker_LEFT_CLICK_Bitmap ?: mRocker_LEFT_Bitmap!!, src, dst, mRockerPaint)
            } else {
                canvas.drawBitmap(mRocker_LEFT_Bitmap!!, src, dst, mRockerPaint)
            }
        }

        // The right image's left edge is at cx + mAreaRadius / 2 and it is centered vertically.
        if (ROCKER_DIRECTION_RIGHT_BACKGROUND_MODE_PIC == mRockerRightDirectionMode
                || ROCKER_DIRECTION_UP_RIGHT_BACKGROUND_MODE_PIC == mRockerRightDirectionMode
                || ROCKER_DIRECTION_DOWN_RIGHT_BACKGROUND_MODE_PIC == mRockerRightDirectionMode) {
            val src = Rect(0, 0, mRocker_RIGHT_Bitmap!!.width, mRocker_RIGHT_Bitmap!!.height)
            val dst = Rect(mCenterPoint.x + mAreaRadius / 2,
                    mCenterPoint.y - mRocker_RIGHT_Bitmap!!.height / 2,
                    mCenterPoint.x + mAreaRadius / 2 + mRocker_RIGHT_Bitmap!!.width,
                    mCenterPoint.y + mRocker_RIGHT_Bitmap!!.height / 2)
            if (tempDirection == Direction.DIRECTION_RIGHT
                    || tempDirection == Direction.DIRECTION_UP_RIGHT
                    || tempDirection == Direction.DIRECTION_DOWN_RIGHT) {
                canvas.drawBitmap(mRocker_RIGHT_CLICK_Bitmap ?: mRocker_RIGHT_Bitmap!!, src, dst, mRockerPaint)
            } else {
                canvas.drawBitmap(mRocker_RIGHT_Bitmap!!, src, dst, mRockerPaint)
            }
        }

    }

    /**
     * 画摇杆
     *
     * @param canvas
     */
    private fun drawRocker(canvas: Canvas) {
        // Picture and XML modes scale the bitmap into the knob's bounding square around
        // mRockerPosition; the other modes draw a filled circle there.
        if (ROCKER_BACKGROUND_MODE_PIC == mRockerBackgroundMode
                || ROCKER_BACKGROUND_MODE_XML == mRockerBackgroundMode) {
            val src = Rect(0, 0, mRockerBitmap!!.width, mRockerBitmap!!.height)
            val dst = Rect(mRockerPosition.x - mRockerRadius,
                    mRockerPosition.y - mRockerRadius,
                    mRockerPosition.x + mRockerRadius,
                    mRockerPosition.y + mRockerRadius)
            // 设置摇杆背景
            canvas.drawBitmap(mRockerBitmap!!, src, dst, mRockerPaint)
        } else if (ROCKER_BACKGROUND_MODE_COLOR == mRockerBackgroundMode) {
            // 设置摇杆背景颜色
            mRockerPaint.color = mRockerColor
            canvas.drawCircle(mRockerPosition.x.toFloat(), mRockerPosition.y.toFloat(), mRockerRadius.toFloat(), mRockerPaint)
        } else {
            mRockerPaint.color = -0x10000
            canvas.drawCircle(mRockerPosition.x.toFloat(), mRockerPosition.y.toFloat(), mRockerRadius.toFloat(), mRockerPaint)
        }
    }

    /**
     * Always returns true, consuming every event so the later MOVE and UP events of the gesture
     * keep arriving here. In adsorb mode each action goes to the IAutoAdsorbChildView state
     * methods; otherwise the knob follows the finger.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return if (isAbsorb) {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> setDownState(event.x, event.y)
                MotionEvent.ACTION_MOVE -> setMoveState(event.x, event.y)
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> setUpOrCancelState()
            }
            true
        } else {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Stops a running return animation so its frames stop overwriting the knob
                    // position.
                    animator?.cancel()
                    //开始回调
                    callBackStart()
                    //触摸到摇杆的位置矫正
                    val eventX = event.x
                    val eventY = event.y
                    // DOWN and MOVE share the same steps: clamp the touch into the circle, which
                    // also updates tempDirection through callBack, then moveRocker reports
                    // percentages and redraws.
                    mRockerPosition = getRockerPositionPoint(
                            mCenterPoint,
                            Point(eventX.toInt(), eventY.toInt()),
                            mAreaRadius.toFloat(),
                            mRockerRadius.toFloat())
                    //移动摇杆
                    moveRocker(mRockerPosition.x.toFloat(), mRockerPosition.y.toFloat())
                    true
                }
                MotionEvent.ACTION_MOVE -> {
                    //遥感位置
                    val moveX = event.x
                    val moveY = event.y
                    mRockerPosition = getRockerPositionPoint(
                            mCenterPoint,
                            Point(moveX.toInt(), moveY.toInt()),
                            mAreaRadius.toFloat(),
                            mRockerRadius.toFloat())
                    //移动摇杆
                    moveRocker(mRockerPosition.x.toFloat(), mRockerPosition.y.toFloat())
                    true
                }
                MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                    // A locked knob stays where it was released, and no finish callback is sent.
                    if (!isRockLocked) {
                        //回到起始位置
                        resetRockerCenter()
                    }
                    true
                }
                else -> true
            }
        }
    }

    /**
     * Animates the knob from its current point back to the center over 500 ms. Start point and
     * offset are captured once, and each frame places the knob at start - offset * fraction: from
     * (cx + 60, cy - 30), a fraction of 0.5 gives (cx + 30, cy - 15).
     */
    private fun resetRockerCenter() {
        //动画移动摇杆
        val p = mRockerPosition
        Log.d(TAG, "addUpdateListener origin p (" + p.x + "," + p.y + ")," + "center p (" + mCenterPoint.x + "," + mCenterPoint.y + ")")
        val x = p.x
        val y = p.y
        val offset = floatArrayOf((x - mCenterPoint.x).toFloat(), (y - mCenterPoint.y).toFloat())
        // The update listener works from animatedFraction, the eased fraction, and applies it to
        // both axes through offset.
        animator = ValueAnimator.ofFloat(p.x.toFloat(), mCenterPoint.x.toFloat())
        animator!!.apply {
            interpolator = EasingInterpolator(Ease.ELASTIC_OUT)
            duration = 500
            addUpdateListener {
                val fraction = it.animatedFraction
                moveRocker((x - offset[0] * fraction), (y - offset[1] * fraction))

            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(p0: Animator?) {}
                override fun onAnimationCancel(p0: Animator?) {}
                override fun onAnimationStart(p0: Animator?) {}
                // Also runs when an ACTION_DOWN cancels the animator, since a cancelled animation
                // still ends; the touch position is set right after, so the knob ends under the
                // finger.
                override fun onAnimationEnd(p0: Animator?) {
                    Log.d(TAG, "resetRockerCenter: doOnEnd")
                    moveRocker(mCenterPoint.x.toFloat(), mCenterPoint.y.toFloat())
                }
            })
            start()
        }
        //通知xy距离百分比监听器
        if (mOnShakeListener != null) {
            mOnShakeListener!!.xyDistancePercent(Direction.DIRECTION_CENTER, 0f, 0f)
        }
        //停止回调
        callBackFinish()
        moveRocker(mCenterPoint.x.toFloat(), mCenterPoint.y.toFloat())
        // Clears the threshold reference so the next gesture measures changes from zero.
        lastDistance = 0f
    }

    /**
     * 获取摇杆需要绘制的位置坐标点
     * 1、按压位置在遥感区域内，摇杆指向该点
     * 2、按压位置为遥感区域外，计算该点与圆心连线和遥感边界的交点
     *
     * @param centerPoint  遥感区域的圆心
     * @param touchPoint   用户触屏位置的坐标点
     * @param regionRadius 遥感区域的半径
     * @param rockerRadius 摇杆的半径
     * @return 摇杆需要绘制的位置坐标点
     */
    private fun getRockerPositionPoint(
            centerPoint: Point,
            touchPoint: Point,
            regionRadius: Float,
            rockerRadius: Float
    ): Point {
        //两点在X轴的距离
        val lenX = (touchPoint.x - centerPoint.x).toFloat()
        //两点在Y轴距离
        val lenY = (touchPoint.y - centerPoint.y).toFloat()
        //两点距离
        val lenXY = Math.sqrt((lenX * lenX + lenY * lenY).toDouble()).toFloat()
        //计算弧度
        val radian = Math.acos((lenX / lenXY).toDouble()) * if (touchPoint.y < centerPoint.y) -1 else 1
        //计算角度
        val angle = radian2Angle(radian)
        // The angle runs clockwise from the positive x axis because screen y grows downward: acos
        // gives 0 to 180 degrees and the sign flips when the touch is above the center. A touch 30
        // right and 40 above center has lenXY 50 and acos(0.6) of about 53.13 degrees, negated,
        // which radian2Angle turns from -53 into 307. The touch counts as inside while the whole
        // knob still fits in the area.
        if (lenXY + rockerRadius <= regionRadius) { //触屏位置在可活动区域内
            //设置回调的角度
            callBack(angle, lenXY)
            return touchPoint
        } else { //触屏位置在可活动区域以外
            // Outside, the knob goes on the circle of radius regionRadius - rockerRadius along the
            // same ray. With area radius 120 and knob radius 40, a touch 100 px right of center
            // gives 100 + 40 > 120, so the knob lands at cx + 80.
            val x = (centerPoint.x + (regionRadius - rockerRadius) * Math.cos(radian)).toInt()
            val y = (centerPoint.y + (regionRadius - rockerRadius) * Math.sin(radian)).toInt()
            //通知回调
            callBack(
                    angle, Math.sqrt(((x - centerPoint.x) * (x - centerPoint.x)
                    + (y - centerPoint.y) * (y - centerPoint.y)).toDouble()).toFloat()
            )
            // callBack above got the distance of the truncated point, which can be a little under
            // regionRadius - rockerRadius.
            return Point(x, y)
        }
    }

    /**
     * 移动摇杆到指定位置
     */
    private fun moveRocker(x: Float, y: Float) {
        // Truncates to whole pixels. Each axis is reported as sqrt(2) times its offset over
        // baseDistance, rounded to two decimals through String.format with Locale.US so the
        // separator is a point and toFloat can parse it back. An offset of 40 with baseDistance 80
        // gives 0.7071, reported as 0.71; an offset of 80 gives 1.41.
        val moveX = x.toInt()
        val moveY = y.toInt()
        mRockerPosition.set(moveX, moveY)
        if (null != mOnShakeListener) { // 通知xy距离百分比监听器，保留两位小数
            mOnShakeListener!!.xyDistancePercent(tempDirection,
                    String.format(Locale.US, "%.2f", Math.sqrt(2.0).toFloat() * (moveX - mCenterPoint.x) / baseDistance).toFloat(),
                    String.format(Locale.US, "%.2f", Math.sqrt(2.0).toFloat() * (moveY - mCenterPoint.y) / baseDistance).toFloat()
            )
        }
        invalidate()
    }

    //记录本次拖动的最远距离
    private var baseDistance = 0f

    /**
     * 弧度换角度
     *
     * @param radian 弧度
     * @return 角度
     */
    private fun radian2Angle(radian: Double): Double {
        // Rounds to whole degrees before mapping negatives into 0 to 359, so callBack only ever
        // sees integers; -0.927 rad becomes -53 and then 307, and pi becomes 180.
        val tmp = Math.round(radian / Math.PI * 180).toDouble()
        return if (tmp >= 0) tmp else 360 + tmp
    }

    private fun drawable2Bitmap(drawable: Drawable): Bitmap {
        // A shape with no declared size has an intrinsic width or height of -1, and createBitmap
        // throws for sizes that are zero or less, so DEFAULT_SIZE is used instead. Opaque drawables
        // use RGB_565, which has no alpha channel; all others use ARGB_8888.
        val w = if (drawable.intrinsicWidth > 0) drawable.intrinsicWidth else DEFAULT_SIZE
        val h = if (drawable.intrinsicHeight > 0) drawable.intrinsicHeight else DEFAULT_SIZE
        val bitmap = Bitmap.createBitmap(
                w, h,
                if (drawable.opacity != PixelFormat.OPAQUE) Bitmap.Config.ARGB_8888
                else Bitmap.Config.RGB_565)
        val canvas = Canvas(bitmap)
        // setBounds changes the drawable passed in, which keeps these bounds afterwards.
        drawable.setBounds(0, 0, w, h)
        drawable.draw(canvas)
        return bitmap
    }

    /**
     * Called on every joystick ACTION_DOWN before the touch is clamped, so the direction starts
     * from CENTER for each gesture.
     */
    private fun callBackStart() {
        tempDirection = Direction.DIRECTION_CENTER
        if (null != mOnShakeListener) {
            mOnShakeListener!!.onStart()
        }
    }

    /**
     * 回调遥感方向角度等信息
     *
     * @param angle    摇杆偏离small圆的角度
     * @param distance 摇杆偏离small圆的距离
     */
    private fun callBack(angle: Double, distance: Float) {
        //变化超过阈值时记录本次距离
        if (Math.abs(distance - lastDistance) >= baseDistance / mDistanceLevel) {
            // With baseDistance 80 and level 10, moving from 30 to 37 keeps 30, while moving to 38
            // records 38.
            lastDistance = distance
        }
        // Direction changes only when a listener is set; a null mDirectionMode matches the else
        // branch and leaves tempDirection as it was. Angles follow the clockwise screen
        // convention, so 90 is straight down.
        if (null != mOnShakeListener) {
            when (mDirectionMode) {
                // Two halves split at 90 and 270: the right side gives RIGHT and the left side
                // LEFT, with exactly 90 counting as LEFT.
                DirectionMode.DIRECTION_2_HORIZONTAL -> if (0 <= angle && 90 > angle || 270 <= angle && 360 > angle) {
                    if (tempDirection != Direction.DIRECTION_RIGHT) {
                        tempDirection = Direction.DIRECTION_RIGHT
                    }
                } else if (90 <= angle && 270 > angle) {
                    if (tempDirection != Direction.DIRECTION_LEFT) {
                        tempDirection = Direction.DIRECTION_LEFT
                    }
                }
                // Split at 0 and 180: angles below 180 lie below the center and give DOWN, the
                // rest give UP.
                DirectionMode.DIRECTION_2_VERTICAL -> if (0 <= angle && 180 > angle) {
                    if (tempDirection != Direction.DIRECTION_DOWN) {
                        tempDirection = Direction.DIRECTION_DOWN
                    }
                } else if (180 <= angle && 360 > angle) {
                    if (tempDirection != Direction.DIRECTION_UP) {
                        tempDirection = Direction.DIRECTION_UP
                    }
                }
                // Each 90-degree quadrant maps to a diagonal, so 45 degrees gives DOWN_RIGHT and
                // 300 gives UP_RIGHT.
                DirectionMode.DIRECTION_4_ROTATE_45 -> if (0 <= angle && 90 > angle) {
                    if (tempDirection != Direction.DIRECTION_DOWN_RIGHT) {
                        tempDirection = Direction.DIRECTION_DOWN_RIGHT
                    }
                } else if (90 <= angle && 180 > angle) {
                    if (tempDirection != Direction.DIRECTION_DOWN_LEFT) {
                        tempDirection = Direction.DIRECTION_DOWN_LEFT
                    }
                } else if (180 <= angle && 270 > angle) {
                    if (tempDirection != Direction.DIRECTION_UP_LEFT) {
                        tempDirection = Direction.DIRECTION_UP_LEFT
                    }
                } else if (270 <= angle && 360 > angle) {
                    if (tempDirection != Direction.DIRECTION_UP_RIGHT) {
                        tempDirection = Direction.DIRECTION_UP_RIGHT
                    }
                }
                // Four 90-degree sectors centered on the axes: a touch at 44 degrees gives RIGHT
                // and one at 45 gives DOWN.
                DirectionMode.DIRECTION_4_ROTATE_0 -> if (0 <= angle && 45 > angle || 315 <= angle && 360 > angle) {
                    if (tempDirection != Direction.DIRECTION_RIGHT) {
                        tempDirection = Direction.DIRECTION_RIGHT
                    }
                } else if (45 <= angle && 135 > angle) {
                    if (tempDirection != Direction.DIRECTION_DOWN) {
                        tempDirection = Direction.DIRECTION_DOWN
                    }
                } else if (135 <= angle && 225 > angle) {
                    if (tempDirection != Direction.DIRECTION_LEFT) {
                        tempDirection = Direction.DIRECTION_LEFT
                    }
                } else if (225 <= angle && 315 > angle) {
                    if (tempDirection != Direction.DIRECTION_UP) {
                        tempDirection = Direction.DIRECTION_UP
                    }
                }
                // Eight 45-degree sectors centered on the axes and the diagonals; since angles are
                // whole degrees, 22 gives RIGHT and 23 DOWN_RIGHT.
                DirectionMode.DIRECTION_8 -> if (0 <= angle && 22.5 > angle || 337.5 <= angle && 360 > angle) {
                    if (tempDirection != Direction.DIRECTION_RIGHT) {
                        tempDirection = Direction.DIRECTION_RIGHT
                    }
                } else if (22.5 <= angle && 67.5 > angle) {
                    if (tempDirection != Direction.DIRECTION_DOWN_RIGHT) {
                        tempDirection = Direction.DIRECTION_DOWN_RIGHT
                    }
                } else if (67.5 <= angle && 112.5 > angle) {
                    if (tempDirection != Direction.DIRECTION_DOWN) {
                        tempDirection = Direction.DIRECTION_DOWN
                    }
                } else if (112.5 <= angle && 157.5 > angle) {
                    if (tempDirection != Direction.DIRECTION_DOWN_LEFT) {
                        tempDirection = Direction.DIRECTION_DOWN_LEFT
                    }
                } else if (157.5 <= angle && 202.5 > angle) {
                    if (tempDirection != Direction.DIRECTION_LEFT) {
                        tempDirection = Direction.DIRECTION_LEFT
                    }
                } else if (202.5 <= angle && 247.5 > angle) {
                    if (tempDirection != Direction.DIRECTION_UP_LEFT) {
                        tempDirection = Direction.DIRECTION_UP_LEFT
                    }
                } else if (247.5 <= angle && 292.5 > angle) {
                    if (tempDirection != Direction.DIRECTION_UP) {
                        tempDirection = Direction.DIRECTION_UP
                    }
                } else if (292.5 <= angle && 337.5 > angle) {
                    if (tempDirection != Direction.DIRECTION_UP_RIGHT) {
                        tempDirection = Direction.DIRECTION_UP_RIGHT
                    }
                }
                else -> {
                }
            }
        }
    }

    /**
     * Ends a gesture: the direction returns to CENTER before onFinish is called. Only
     * resetRockerCenter calls it.
     */
    private fun callBackFinish() {
        tempDirection = Direction.DIRECTION_CENTER
        if (null != mOnShakeListener) {
            mOnShakeListener!!.onFinish()
        }
    }

    /**
     * 设置遥感摇杆操作监听
     *
     * @param onShakeListener 监听器
     */
    fun setOnShakeListener(directionMode: DirectionMode?, onShakeListener: OnShakeListener?) {
        // The mode decides how callBack splits angles; with a null mode the reported direction is
        // always CENTER.
        mDirectionMode = directionMode
        mOnShakeListener = onShakeListener
    }

    /**
     * 设置遥感摇杆是否在锁定在中心位置
     *
     * @param isLocked true锁定在中心位置
     */
    fun setLock(isLocked: Boolean) {
        // Unlocking returns the knob to the center right away and sends the CENTER report and
        // onFinish, even with no gesture running. Locking only affects later releases.
        isRockLocked = isLocked
        if (!isRockLocked) {
            //回到起始位置
            resetRockerCenter()
        }
    }

    /**
     * 设置摇杆独立移动位置
     *
     * @param rockerPosition 设置摇杆的位置
     */
    fun setRockerPosition(rockerPosition: Point) {
        // Keeps the caller's Point object itself, and moveRocker writes into it, so the caller
        // sees later knob moves in that object. No clamping or direction update happens here.
        this.mRockerPosition = rockerPosition
        moveRocker(mRockerPosition.x.toFloat(), mRockerPosition.y.toFloat())
        invalidate()
    }

    /**
     * 获取当前摇杆的位置
     *
     * @return Point
     */
    fun getRockerPosition(): Point {
        // Returns the live Point, not a copy; it changes as the knob moves until a touch replaces
        // it with a new object.
        return this.mRockerPosition
    }

    /**
     * The flag onTouchEvent uses to choose between dragging the view and working the joystick.
     */
    override fun isAdsorbing(): Boolean {
        return isAbsorb
    }

    /**
     * Takes effect on the next touch event, even in the middle of a gesture.
     */
    override fun setAdsorb(adsorbing: Boolean) {
        isAbsorb = adsorbing
    }

    /**
     * The same value passed to AutoAdsorbUtil on every call.
     */
    override fun getType(): Int {
        return viewType
    }

    override fun setType(viewType: Int) {
        this.viewType = viewType
    }

    /**
     * Starts a view drag: records the local touch point and the view's position, turns on the
     * outline, and raises z to 100 so the view is drawn above its siblings until release.
     */
    override fun setDownState(downX: Float, downY: Float) {
        // 记录按下时的点
        isDrag = false//判断是否移动过
        touchDownX = downX
        touchDownY = downY
        isDrawOutline = true//画四角
        viewX = x.toInt()//记录View当前的位置
        viewY = y.toInt()
        // Notified with the type and start position before any movement.
        AutoAdsorbUtil.getInstance().setDownState(viewType, Point(viewX, viewY), false)
        //加上阴影
        z = 100f
        invalidate()
    }

    /**
     * Event coordinates are local to the view, and layout moves the view under the finger, so
     * moveX - touchDownX is the movement since the last layout; adding it to left and top keeps
     * the grabbed point under the finger.
     */
    override fun setMoveState(moveX: Float, moveY: Float) {
        val offsetX = moveX - touchDownX
        val offsetY = moveY - touchDownY

        // Moves of 10 pixels or less on both axes are ignored, so a tap or slight jitter does not
        // shift the view: an offset of (6, -8) changes nothing, while (12, 3) moves it.
        if (abs(offsetX) > 10 || abs(offsetY) > 10) {
            isDrag = true

            var moveLeft = (left + offsetX).toInt()
            var moveRight = moveLeft + width
            var moveTop = (top + offsetY).toInt()
            var moveBottom = moveTop + height

            // 左侧边界检查
            if (moveLeft < mRealSize[2]) {
                // Clamping keeps the size fixed by moving both edges: with a left bound of 0,
                // width 200 and a requested left of -15, the view is laid out from 0 to 200. Only
                // one horizontal edge is checked per move, so the view must fit between the
                // bounds.
                moveLeft = mRealSize[2]
                moveRight = moveLeft + width
            }
            // 右侧边界检查
            else if (moveRight > mRealSize[3]) {
                moveRight = mRealSize[3]
                moveLeft = moveRight - width
            }

            // 上边界检查
            if (moveTop < mRealSize[0]) {
                // Same rule vertically, with mRealSize[0] as the top and mRealSize[1] as the
                // bottom.
                moveTop = mRealSize[0]
                moveBottom = moveTop + height
            }
            // 下边界检查
            else if (moveBottom > mRealSize[1]) {
                moveBottom = mRealSize[1]
                moveTop = moveBottom - height
            }
            // 应用新位置
            layout(moveLeft, moveTop, moveRight, moveBottom)
        }
    }

    /**
     * Ends a view drag: the outline goes off, z returns to 0, and AutoAdsorbUtil gets both the
     * position from ACTION_DOWN and the current one. x and y include any translation, not only the
     * layout position.
     */
    override fun setUpOrCancelState() {
        isPressed = false
        isDrawOutline = false
        AutoAdsorbUtil.getInstance().layoutChild(this, viewType,
                Point(viewX, viewY),
                Point(x.toInt(), y.toInt()))
        z = 0f
        invalidate()
    }

    /**
     * Reported to OnShakeListener in screen terms, with UP toward smaller y.
     */
    enum class Direction {
        DIRECTION_LEFT,//左
        DIRECTION_RIGHT,//右
        DIRECTION_UP,//上
        DIRECTION_DOWN,// 下
        DIRECTION_UP_LEFT,// 上左
        DIRECTION_UP_RIGHT,// 上右
        DIRECTION_DOWN_LEFT,// 下左
        DIRECTION_DOWN_RIGHT,// 下右
        DIRECTION_CENTER// 中心
    }

    /**
     * Chooses how callBack divides the 0 to 359 degree angle: into two halves, four sectors on the
     * axes, four diagonal quadrants or eight sectors.
     */
    enum class DirectionMode {
        DIRECTION_2_HORIZONTAL,
        DIRECTION_2_VERTICAL,
        DIRECTION_4_ROTATE_0,
        DIRECTION_4_ROTATE_45,
        DIRECTION_8
    }

    companion object {


        /**
         * Log tag for the onDraw and reset messages.
         */
        private const val TAG = "RockerView"

        //默认摇杆大小
        private const val DEFAULT_ROCKER_SCALE = 30
        /**
         * Fallbacks in pixels for rocker_Radius and rocker_Direction_WH when the attributes are
         * absent.
         */
        private const val DEFAULT_ROCKER_DIRECTION = 20

        //遥感区域背景四种模式
        private const val AREA_BACKGROUND_MODE_PIC = 0//遥感区域背景图片模式
        private const val AREA_BACKGROUND_MODE_COLOR = 1//遥感区域背景颜色模式
        private const val AREA_BACKGROUND_MODE_XML = 2//遥感区域背景xml模式
        private const val AREA_BACKGROUND_MODE_DEFAULT = 3//遥感区域背景默认背景

        //遥感摇杆背景四种模式
        private const val ROCKER_BACKGROUND_MODE_PIC = 4//遥感摇杆背景图片模式
        private const val ROCKER_BACKGROUND_MODE_COLOR = 5//遥感摇杆背景颜色模式
        private const val ROCKER_BACKGROUND_MODE_XML = 6//遥感摇杆背景xml模式
        private const val ROCKER_BACKGROUND_MODE_DEFAULT = 7//遥感摇杆背景默认背景

        //遥感摇杆上下左右、左上左下、右上右下背景模式
        private const val ROCKER_DIRECTION_BACKGROUND_MODE_DEFAULT = 8//遥感摇杆方向背景默认背景 透明色
        private const val ROCKER_DIRECTION_UP_BACKGROUND_MODE_PIC = 9//遥感摇杆上方向背景图片模式
        private const val ROCKER_DIRECTION_UP_LEFT_BACKGROUND_MODE_PIC = 10//遥感摇杆上左方向背景图片模式
        private const val ROCKER_DIRECTION_UP_RIGHT_BACKGROUND_MODE_PIC = 11//遥感摇杆上右方向背景图片模式
        private const val ROCKER_DIRECTION_DOWN_BACKGROUND_MODE_PIC = 12//遥感摇杆下方向背景图片模式
        private const val ROCKER_DIRECTION_DOWN_LEFT_BACKGROUND_MODE_PIC = 13//遥感摇杆下左方向背景图片模式
        private const val ROCKER_DIRECTION_DOWN_RIGHT_BACKGROUND_MODE_PIC = 14//遥感摇杆下右方向背景图片模式
        private const val ROCKER_DIRECTION_LEFT_BACKGROUND_MODE_PIC = 15//遥感摇杆左方向背景图片模式
        private const val ROCKER_DIRECTION_RIGHT_BACKGROUND_MODE_PIC = 16// 遥感摇杆右方向背景图片模式

        /**
         * Used by drawable2Bitmap for a side the drawable does not size itself.
         */
        private const val DEFAULT_SIZE = 400//默认宽高

        // 左右方向的角度（按照度） 2方向的
        private const val ANGLE_HORIZONTAL_2D_OF_0P = 90.0
        private const val ANGLE_HORIZONTAL_2D_OF_1P = 270.0

        // 上下方向的角度（按照度） 2方向的
        private const val ANGLE_VERTICAL_2D_OF_0P = 0.0
        private const val ANGLE_VERTICAL_2D_OF_1P = 180.0

        // 上下左右方向的角度（按照度） 4方向的
        private const val ANGLE_4D_OF_0P = 0.0
        private const val ANGLE_4D_OF_1P = 90.0
        private const val ANGLE_4D_OF_2P = 180.0
        private const val ANGLE_4D_OF_3P = 270.0

        // 0,90,180,270 分别向后45 的 4方向的
        private const val ANGLE_ROTATE45_4D_OF_0P = 45.0
        /**
         * callBack's DIRECTION_4_ROTATE_0 sectors break at these same values, written inline.
         */
        private const val ANGLE_ROTATE45_4D_OF_1P = 135.0
        private const val ANGLE_ROTATE45_4D_OF_2P = 225.0
        private const val ANGLE_ROTATE45_4D_OF_3P = 315.0

        // 8方向的
        private const val ANGLE_8D_OF_0P = 22.5 // (0 + 45) / 2
        private const val ANGLE_8D_OF_1P = 67.5 // (45 + 90) / 2
        private const val ANGLE_8D_OF_2P = 112.5 // (90 + 135) / 2
        private const val ANGLE_8D_OF_3P = 157.5 // (135 + 180) / 2
        private const val ANGLE_8D_OF_4P = 202.5 // (180 + 225) / 2
        private const val ANGLE_8D_OF_5P = 247.5 // (225 + 270) / 2
        private const val ANGLE_8D_OF_6P = 292.5 // (270 + 315) / 2
        private const val ANGLE_8D_OF_7P = 337.5 // (315 + 360) / 2

        // 转一圈
        private const val ANGLE_0 = 0.0 // 0度
        /**
         * Bounds of a full turn; callBack treats 360 as exclusive.
         */
        private const val ANGLE_360 = 360.0 // 360度

    }
}
