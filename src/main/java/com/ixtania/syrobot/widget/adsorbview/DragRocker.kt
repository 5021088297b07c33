/*
 * Draws a circular joystick (an area, up to four side images and a movable knob) and turns touches
 * into direction and offset callbacks on an OnShakeListener. While the adsorb flag is set, touches
 * instead drag the whole view within the bounds given by realSize. onTouchEvent branches on
 * isAbsorb. The drag branch runs setDownState, setMoveState and setUpOrCancelState, which hand the
 * start and end positions to AutoAdsorbUtil. The joystick branch clamps the touch with
 * getRockerPositionPoint, whose callBack picks tempDirection; moveRocker then stores the knob,
 * reports offsets and invalidates. onDraw rebuilds the centre and radii on every pass, so touch
 * geometry is only valid after the first draw.
 */
package com.ixtania.syrobot.widget.adsorbview

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.res.TypedArray
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import com.ixtania.syrobot.R
import com.ixtania.syrobot.widget.adsorbview.anim.Ease
import com.ixtania.syrobot.widget.adsorbview.anim.EasingInterpolator
import com.ixtania.syrobot.widget.adsorbview.base.AutoAdsorbUtil
import com.ixtania.syrobot.widget.adsorbview.base.IAutoAdsorbChildView
import com.ixtania.syrobot.util.common.DisplayUtil
import com.ixtania.syrobot.widget.adsorbview.rock.OnShakeListener
import java.util.Locale

/**
 * realSize is read at indexes 0 to 3 in setMoveState, so it must hold at least four entries: the
 * pixel bounds that the view's layout edges are clamped to.
 */
class DragRocker(context: Context, attrs: AttributeSet?, realSize: List<Int>, defStyle: Int) :
    View(context, attrs), IAutoAdsorbChildView {
    /**
     * Distance the knob centre can travel from the area centre, mAreaRadius - mRockerRadius,
     * recomputed in each onDraw. moveRocker divides by it, and callBack derives its distance step
     * from it.
     */
    private var baseDistance = 0f
    /**
     * When true, lifting the finger leaves the knob where it is instead of running
     * resetRockerCenter.
     */
    private var isRockLocked = false
    /**
     * Return-to-centre animation, kept so that a new ACTION_DOWN can cancel it before the finger
     * takes over.
     */
    var animator: ValueAnimator? = null
    /**
     * Last knob distance accepted by callBack. It only advances in steps of at least baseDistance
     * / mDistanceLevel and is cleared to 0 by resetRockerCenter.
     */
    private var lastDistance = 0f
    /**
     * Number of distance steps across baseDistance, read from rocker_SpeedLevel; e.g. baseDistance
     * 67 and level 10 give a step of 6.7 px.
     */
    private var mDistanceLevel = 10

    /**
     * Each mode field holds one of the companion's distinct Int constants and selects how its part
     * is drawn. PIC and XML modes are only set together with their bitmap, which is why the draw
     * methods use !!.
     */
    private var mAreaBackgroundMode = AREA_BACKGROUND_MODE_DEFAULT
    private var mRockerBackgroundMode = ROCKER_BACKGROUND_MODE_DEFAULT
    /**
     * Per side, switched to that side's PIC constant only when a BitmapDrawable was supplied; any
     * other value makes drawDirectionBackground skip the side.
     */
    private var mRockerUpDirectionMode = ROCKER_DIRECTION_BACKGROUND_MODE_DEFAULT

    private var mRockerDownDirectionMode = ROCKER_DIRECTION_BACKGROUND_MODE_DEFAULT
    private var mRockerLeftDirectionMode = ROCKER_DIRECTION_BACKGROUND_MODE_DEFAULT
    private var mRockerRightDirectionMode = ROCKER_DIRECTION_BACKGROUND_MODE_DEFAULT


    /**
     * Set either directly from a BitmapDrawable or by rendering a GradientDrawable through
     * drawable2Bitmap.
     */
    private var mAreaBitmap: Bitmap? = null

    private var mRockerBitmap: Bitmap? = null

    /**
     * Only read in AREA_BACKGROUND_MODE_COLOR.
     */
    private var mAreaColor = 0

    private var mRockerColor = 0

    /**
     * Half of the smaller view side, set in onDraw.
     */
    private var mAreaRadius = 0

    private val mAreaBackgroundPaint: Paint

    private val mRockerPaint: Paint


    /**
     * Centre of the view in its own coordinates, refreshed in each onDraw; MotionEvent x and y use
     * the same coordinates.
     */
    private val mCenterPoint: Point

    /**
     * Knob centre. It is a var because setRockerPosition and the touch branch replace the
     * instance, while moveRocker mutates it in place.
     */
    private var mRockerPosition: Point

    private val mOutlinePaint: Paint
    private var mOutLineRect: Rect? = null

    /**
     * Screen size, with the status bar height taken off the height, refreshed on every measure
     * pass.
     */
    private var screenHeight = 0
    private var screenWidth = 0
    /**
     * Finger position in view coordinates at the ACTION_DOWN of a drag; setMoveState measures
     * movement from it.
     */
    private var touchDownX = 0f
    private var touchDownY = 0f
    /**
     * View position at the start of a drag. It is passed to AutoAdsorbUtil on down and again on
     * release.
     */
    private var viewX = 0
    private var viewY = 0
    private val mRealSize: List<Int>
    /**
     * Chooses the touch branch: true drags the view, false works the joystick. Starts as true.
     */
    private var isAbsorb = true
    /**
     * Read from DragView_dv_type and passed to AutoAdsorbUtil with every position it is given.
     */
    private var viewType = 0
    var anim: ObjectAnimator? = null
    /**
     * Read by onDraw to choose the outline colour; set on drag down, cleared on release.
     */
    private var isDrawOutline = false

    /**
     * Normal and pressed images for each side. A pressed image is only read when the normal image
     * is present, and drawing falls back to the normal image when the pressed one is null.
     */
    private var mRocker_UP_Bitmap: Bitmap? = null
    private var mRocker_UP_CLICK_Bitmap: Bitmap? = null
    private var mRocker_DOWN_Bitmap: Bitmap? = null
    private var mRocker_DOWN_CLICK_Bitmap: Bitmap? = null
    private var mRocker_LEFT_Bitmap: Bitmap? = null
    private var mRocker_LEFT_CLICK_Bitmap: Bitmap? = null
    private var mRocker_RIGHT_Bitmap: Bitmap? = null
    private var mRocker_RIGHT_CLICK_Bitmap: Bitmap? = null

    /**
     * Starts from rocker_Radius, but onDraw overwrites it with mAreaRadius / 3 on every pass.
     */
    private var mRockerRadius = 0
    private var mRockerDirectionWH = 0

    private var mOnShakeListener: OnShakeListener? = null

    /**
     * Direction shown as pressed on the side images and passed to the listener. It is changed by
     * callBack only while a listener is set, and reset to DIRECTION_CENTER by callBackStart and
     * callBackFinish.
     */
    private var tempDirection: Direction = Direction.DIRECTION_CENTER
    /**
     * Selects the angle sectors used in callBack; null leaves tempDirection unchanged.
     */
    private var mDirectionMode: DirectionMode? = null

    /**
     * 是否移动
     */
    private var isDrag = false

    /**
     * Both secondary constructors delegate with a fixed defStyle.
     */
    constructor(context: Context, attrs: AttributeSet?, realSize: List<Int>) : this(
        context,
        attrs,
        realSize,
        1
    )

    constructor(context: Context, realSize: List<Int>) : this(context, null, realSize, 1)


    /**
     * Runs after the property initialisers. mRealSize and the attributes are set before the
     * paints, and the knob starts at (0, 0) so that the first onDraw moves it to the centre.
     */
    init {
        mRealSize = realSize
        //init attr
        initAttribute(context, attrs)
        //init paint
        mAreaBackgroundPaint = Paint()
        mAreaBackgroundPaint.isAntiAlias = true
        mRockerPaint = Paint()
        mRockerPaint.isAntiAlias = true

        mCenterPoint = Point()
        mRockerPosition = Point()
        mOutlinePaint = Paint()
        mOutLineRect = Rect()
        // A second styled-attribute read, under DragView and with defStyle, supplies the type used
        // by the adsorb helper; it is 0 when the attribute is absent.
        val a = context.obtainStyledAttributes(
            attrs, R.styleable.DragView, defStyle, 0
        )
        viewType = a.getInt(R.styleable.DragView_dv_type, 0)
        a.recycle()
    }

    /**
     * 初始化自定义属性
     */
    private fun initAttribute(context: Context, attrs: AttributeSet?) {
        // The area and knob drawables go through the same type check. A BitmapDrawable's bitmap is
        // used as is, a GradientDrawable is rendered to a bitmap, and a ColorDrawable keeps only
        // its colour. Any other drawable, or a missing attribute, gives the default mode.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.DragRocker)
        //圆圈的背景
        val mAreaDrawable = typedArray.getDrawable(R.styleable.DragRocker_rocker_AreaBackground)
        if (null != mAreaDrawable) {
            if (mAreaDrawable is BitmapDrawable) {
                mAreaBitmap = mAreaDrawable.bitmap
                mAreaBackgroundMode = AREA_BACKGROUND_MODE_PIC
            } else if (mAreaDrawable is GradientDrawable) {
                mAreaBitmap = drawable2Bitmap(mAreaDrawable)
                mAreaBackgroundMode = AREA_BACKGROUND_MODE_XML
            } else if (mAreaDrawable is ColorDrawable) {
                mAreaColor = mAreaDrawable.getColor()
                mAreaBackgroundMode = AREA_BACKGROUND_MODE_COLOR
            } else {
                mAreaBackgroundMode = AREA_BACKGROUND_MODE_DEFAULT
            }
        } else {
            mAreaBackgroundMode = AREA_BACKGROUND_MODE_DEFAULT
        }
        //中间的按钮
        val mRockerDrawable =
            typedArray.getDrawable(R.styleable.DragRocker_rocker_Background) //中间的按钮
        if (null != mRockerDrawable) {
            if (mRockerDrawable is BitmapDrawable) {
                mRockerBitmap = mRockerDrawable.bitmap
                mRockerBackgroundMode = ROCKER_BACKGROUND_MODE_PIC
            } else if (mRockerDrawable is GradientDrawable) {
                mRockerBitmap = drawable2Bitmap(mRockerDrawable)
                mRockerBackgroundMode = ROCKER_BACKGROUND_MODE_XML
            } else if (mRockerDrawable is ColorDrawable) {
                mRockerColor = mRockerDrawable.color
                mRockerBackgroundMode = ROCKER_BACKGROUND_MODE_COLOR
            } else {
                mRockerBackgroundMode = ROCKER_BACKGROUND_MODE_DEFAULT
            }
        } else {
            mRockerBackgroundMode = ROCKER_BACKGROUND_MODE_DEFAULT
        }

        //获取摇杆的大小
        mRockerRadius = typedArray.getDimensionPixelOffset(
            R.styleable.DragRocker_rocker_Radius,
            DEFAULT_ROCKER_SCALE
        )

        //获取方向图片的宽高
        mRockerDirectionWH = typedArray.getDimensionPixelOffset(
            R.styleable.DragRocker_rocker_Direction_WH,
            DEFAULT_ROCKER_DIRECTION
        )
        // Defaults to 10 steps when rocker_SpeedLevel is absent.
        mDistanceLevel =
            typedArray.getInt(R.styleable.DragRocker_rocker_SpeedLevel, 10)

        // Must run before recycle, since it reads the same TypedArray.
        initDirectionBackground(typedArray)
        typedArray.recycle()
    }


    /**
     * 上下左右背景控制
     */
    fun initDirectionBackground(typedArray: TypedArray) {
        //上
        val mRockerUp_UpDrawable = typedArray.getDrawable(R.styleable.DragRocker_rocker_UpBackground)
        // For each side, only a BitmapDrawable enables drawing. The pressed image is kept only if
        // the normal one was given and is itself a BitmapDrawable.
        val mRockerUP_Down_UpDrawable =
            typedArray.getDrawable(R.styleable.DragRocker_rocker_UpBackgroundClick)
        if (null != mRockerUp_UpDrawable) {
            if (mRockerUp_UpDrawable is BitmapDrawable) {
                mRocker_UP_Bitmap = mRockerUp_UpDrawable.bitmap
                mRockerUpDirectionMode = ROCKER_DIRECTION_UP_BACKGROUND_MODE_PIC
            } else {
                mRockerUpDirectionMode = ROCKER_DIRECTION_BACKGROUND_MODE_DEFAULT
            }

            if (null != mRockerUP_Down_UpDrawable) {
                if (mRockerUP_Down_UpDrawable is BitmapDrawable) {
                    mRocker_UP_CLICK_Bitmap = mRockerUP_Down_UpDrawable.bitmap
                }
            }
        } else {
            mRockerUpDirectionMode = ROCKER_DIRECTION_BACKGROUND_MODE_DEFAULT
        }

        // 下
        val mRockerDown_DOWNDrawable =
            typedArray.getDrawable(R.styleable.DragRocker_rocker_DownBackground)
        val mRockerDOWN_Down_DOWNDrawable =
            typedArray.getDrawable(R.styleable.DragRocker_rocker_DownBackgroundClick)
        if (null != mRockerDown_DOWNDrawable) {
            if (mRockerDown_DOWNDrawable is BitmapDrawable) {
                mRocker_DOWN_Bitmap = mRockerDown_DOWNDrawable.bitmap
                mRockerDownDirectionMode = ROCKER_DIRECTION_DOWN_BACKGROUND_MODE_PIC
            } else {
                mRockerDownDirectionMode = ROCKER_DIRECTION_BACKGROUND_MODE_DEFAULT
            }

            if (null != mRockerDOWN_Down_DOWNDrawable) {
                if (mRockerDOWN_Down_DOWNDrawable is BitmapDrawable) {
                    mRocker_DOWN_CLICK_Bitmap = mRockerDOWN_Down_DOWNDrawable.bitmap
                }
            }
        } else {
            mRockerDownDirectionMode = ROCKER_DIRECTION_BACKGROUND_MODE_DEFAULT
        }

        // 左
        val mRockerLeft_LEFTDrawable =
            typedArray.getDrawable(R.styleable.DragRocker_rocker_LeftBackground)
        val mRockerLEFT_Down_LEFTDrawable =
            typedArray.getDrawable(R.styleable.DragRocker_rocker_LeftBackgroundClick)
        if (null != mRockerLeft_LEFTDrawable) {
            if (mRockerLeft_LEFTDrawable is BitmapDrawable) {
                mRocker_LEFT_Bitmap = mRockerLeft_LEFTDrawable.bitmap
                mRockerLeftDirectionMode = ROCKER_DIRECTION_LEFT_BACKGROUND_MODE_PIC
            } else {
                mRockerLeftDirectionMode = ROCKER_DIRECTION_BACKGROUND_MODE_DEFAULT
            }

            if (null != mRockerLEFT_Down_LEFTDrawable) {
                if (mRockerLEFT_Down_LEFTDrawable is BitmapDrawable) {
                    mRocker_LEFT_CLICK_Bitmap = mRockerLEFT_Down_LEFTDrawable.bitmap
                }
            }
        } else {
            mRockerLeftDirectionMode = ROCKER_DIRECTION_BACKGROUND_MODE_DEFAULT
        }

        // 右
        val mRockerRight_RIGHTDrawable =
            typedArray.getDrawable(R.styleable.DragRocker_rocker_RightBackground)
        val mRockerRIGHT_Down_RIGHTDrawable =
            typedArray.getDrawable(R.styleable.DragRocker_rocker_RightBackgroundClick)
        if (null != mRockerRight_RIGHTDrawable) {
            if (mRockerRight_RIGHTDrawable is BitmapDrawable) {
                mRocker_RIGHT_Bitmap = mRockerRight_RIGHTDrawable.bitmap
                mRockerRightDirectionMode = ROCKER_DIRECTION_RIGHT_BACKGROUND_MODE_PIC
            } else {
                mRockerRightDirectionMode = ROCKER_DIRECTION_BACKGROUND_MODE_DEFAULT
            }

            if (null != mRockerRIGHT_Down_RIGHTDrawable) {
                if (mRockerRIGHT_Down_RIGHTDrawable is BitmapDrawable) {
                    mRocker_RIGHT_CLICK_Bitmap = mRockerRIGHT_Down_RIGHTDrawable.bitmap
                }
            }
        } else {
            mRockerRightDirectionMode = ROCKER_DIRECTION_BACKGROUND_MODE_DEFAULT
        }
    }

    /**
     * Keeps the default measurement; the pass is only used to refresh the cached screen size.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        screenWidth = DisplayUtil.getScreenWidth(context)
        screenHeight = DisplayUtil.getScreenHeight(context) - statusBarHeight
    }

    /**
     * 获取状态栏的高度
     *
     * @return 状态栏的高度
     */
    private val statusBarHeight: Int
        get() {
            // Looks up the platform dimension by name in the android package and converts it to
            // pixels.
            val resourceId = resources.getIdentifier(
                "status_bar_height",
                "dimen", "android"
            )
            return resources.getDimensionPixelSize(resourceId)
        }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        //get width and height and set center point
        val layoutWidth = width
        val layoutHeight = height
        mCenterPoint[layoutWidth / 2] = layoutHeight / 2
        //get radius
        mAreaRadius =
            if (layoutWidth > layoutHeight) layoutHeight / 2 else layoutWidth / 2
        mRockerRadius = mAreaRadius / 3
        Log.d(
            TAG,
            "onDraw: center point:" + mCenterPoint.x + "," + mCenterPoint.y + "," + mAreaRadius
        )
        //initial rocker position
        if (mRockerPosition.x == 0 || mRockerPosition.y == 0) {
            // A knob with 0 in either coordinate is treated as not yet placed and is put at the
            // centre.
            mRockerPosition[mCenterPoint.x] = mCenterPoint.y
        }
        baseDistance = (mAreaRadius - mRockerRadius).toFloat()
        // The area is drawn from the configured background, or a fixed opaque grey by default.
        drawMoveArea(canvas)
        // This call order sets the layering: the area first, then the side images, then the knob
        // on top.
        drawDirectionBackground(canvas)
        drawRocker(canvas)

        //边框
        if (null != mOutLineRect) {
            // The outline follows the current clip bounds, pulled in by one pixel on the right and
            // bottom. With the outline off it is still drawn, in a colour with zero alpha.
            canvas.getClipBounds(mOutLineRect!!)
            mOutLineRect!!.bottom = mOutLineRect!!.bottom - 1
            mOutLineRect!!.right = mOutLineRect!!.right - 1
            mOutlinePaint.style = Paint.Style.STROKE
            mOutlinePaint.strokeWidth = 10f
            if (isDrawOutline) {
                mOutlinePaint.color = Color.parseColor("#FFFF0000")
            } else {
                mOutlinePaint.color = Color.parseColor("#00000000")
            }
            canvas.drawRect(mOutLineRect!!, mOutlinePaint)
        }
    }

    /**
     * 绘制摇绕活动区域
     *
     * @param canvas 画笔
     */
    private fun drawMoveArea(canvas: Canvas) {
        // PIC and XML share the bitmap path, which stretches the whole bitmap into the square of
        // side 2 * mAreaRadius around the centre. The other modes draw a filled circle.
        if (AREA_BACKGROUND_MODE_PIC != mAreaBackgroundMode && AREA_BACKGROUND_MODE_XML != mAreaBackgroundMode) {
            if (AREA_BACKGROUND_MODE_COLOR == mAreaBackgroundMode) {
                mAreaBackgroundPaint.color = mAreaColor
                canvas.drawCircle(
                    mCenterPoint.x.toFloat(),
                    mCenterPoint.y.toFloat(),
                    mAreaRadius.toFloat(),
                    mAreaBackgroundPaint
                )
            } else {
                mAreaBackgroundPaint.color = 0XFF888888.toInt()
                canvas.drawCircle(
                    mCenterPoint.x.toFloat(),
                    mCenterPoint.y.toFloat(),
                    mAreaRadius.toFloat(),
                    mAreaBackgroundPaint
                )
            }
        } else {
            val areaBitmapWidth = mAreaBitmap!!.width
            val areaBitmapHeight = mAreaBitmap!!.height
            val src = Rect(0, 0, areaBitmapWidth, areaBitmapHeight)
            val dst = Rect(
                mCenterPoint.x - mAreaRadius,
                mCenterPoint.y - mAreaRadius,
                mCenterPoint.x + mAreaRadius,
                mCenterPoint.y + mAreaRadius
            )
            canvas.drawBitmap(mAreaBitmap!!, src, dst, mAreaBackgroundPaint)
        }
    }

    /**
     * 绘制四个方向得背景图片
     *
     * @param canvas 画笔
     */
    private fun drawDirectionBackground(canvas: Canvas) {
        //draw up image
        if (ROCKER_DIRECTION_UP_BACKGROUND_MODE_PIC == mRockerUpDirectionMode || ROCKER_DIRECTION_UP_LEFT_BACKGROUND_MODE_PIC == mRockerUpDirectionMode || ROCKER_DIRECTION_UP_RIGHT_BACKGROUND_MODE_PIC == mRockerUpDirectionMode) {
            // Without a pressed bitmap, the normal image is drawn for the pressed state too.
            val areaBitmapWidth = mRocker_UP_Bitmap!!.width
            val areaBitmapHeight = mRocker_UP_Bitmap!!.height
            val src = Rect(0, 0, areaBitmapWidth, areaBitmapHeight)
            // The up image keeps its own pixel size, centred horizontally, with its bottom edge
            // half the area radius above the centre; e.g. centre (150, 100), radius 100 and a 20 x
            // 10 image give (140, 40, 160, 50).
            val dstLeft: Int = mCenterPoint.x - mRocker_UP_Bitmap!!.width / 2
            val dstTop: Int =
                mCenterPoint.y - mAreaRadius / 2 - mRocker_UP_Bitmap!!.height
            val dstRight: Int = mCenterPoint.x + mRocker_UP_Bitmap!!.width / 2
            val dstBottom: Int = mCenterPoint.y - mAreaRadius / 2
            val dst = Rect(dstLeft, dstTop, dstRight, dstBottom)
            // Diagonal directions press both adjacent sides, so up-left also shows the pressed up
            // image.
            if (tempDirection == Direction.DIRECTION_UP || tempDirection == Direction.DIRECTION_UP_LEFT || tempDirection == Direction.DIRECTION_UP_RIGHT) {
                canvas.drawBitmap(mRocker_UP_CLICK_Bitmap ?: mRocker_UP_Bitmap!!, src, dst, mRockerPaint)
            } else {
                canvas.drawBitmap(mRocker_UP_Bitmap!!, src, dst, mRockerPaint)
            }
        }

        //draw down image
        if (ROCKER_DIRECTION_DOWN_BACKGROUND_MODE_PIC == mRockerDownDirectionMode || ROCKER_DIRECTION_DOWN_LEFT_BACKGROUND_MODE_PIC == mRockerDownDirectionMode || ROCKER_DIRECTION_DOWN_RIGHT_BACKGROUND_MODE_PIC == mRockerDownDirectionMode) {
            val areaBitmapWidth = mRocker_DOWN_Bitmap!!.width
            val areaBitmapHeight = mRocker_DOWN_Bitmap!!.height
            val src = Rect(0, 0, areaBitmapWidth, areaBitmapHeight)
            val dstLeft: Int = mCenterPoint.x - mRocker_DOWN_Bitmap!!.width / 2
            // The down image starts half the area radius below the centre, mirroring the up image.
            val dstTop: Int = mCenterPoint.y + mAreaRadius / 2
            val dstRight: Int = mCenterPoint.x + mRocker_DOWN_Bitmap!!.width / 2
            val dstBottom: Int = mCenterPoint.y + mAreaRadius / 2 + mRocker_DOWN_Bitmap!!.height
            val dst = Rect(dstLeft, dstTop, dstRight, dstBottom)
            if (tempDirection == Direction.DIRECTION_DOWN || tempDirection == Direction.DIRECTION_DOWN_LEFT || tempDirection == Direction.DIRECTION_DOWN_RIGHT) {
                canvas.drawBitmap(mRocker_DOWN_CLICK_Bitmap ?: mRocker_DOWN_Bitmap!!, src, dst, mRockerPaint)
            } else {
                canvas.drawBitmap(mRocker_DOWN_Bitmap!!, src, dst, mRockerPaint)
            }
        }

        //draw left image
        if (ROCKER_DIRECTION_LEFT_BACKGROUND_MODE_PIC == mRockerLeftDirectionMode || ROCKER_DIRECTION_UP_LEFT_BACKGROUND_MODE_PIC == mRockerLeftDirectionMode || ROCKER_DIRECTION_DOWN_LEFT_BACKGROUND_MODE_PIC == mRockerLeftDirectionMode) {
            val areaBitmapWidth = mRocker_LEFT_Bitmap!!.width
            val areaBitmapHeight = mRocker_LEFT_Bitmap!!.height
            val src = Rect(0, 0, areaBitmapWidth, areaBitmapHeight)
            // The left image ends half the area radius left of the centre and is centred
            // vertically.
            val dstLeft: Int =
                mCenterPoint.x - mAreaRadius / 2 - mRocker_LEFT_Bitmap!!.width
            val dstTop: Int = mCenterPoint.y - mRocker_LEFT_Bitmap!!.height / 2
            val dstRight: Int = mCenterPoint.x - mAreaRadius / 2
            val dstBottom: Int =
                mCenterPoint.y + mRocker_LEFT_Bitmap!!.height / 2
            val dst = Rect(dstLeft, dstTop, dstRight, dstBottom)
            if (tempDirection == Direction.DIRECTION_LEFT || tempDirection == Direction.DIRECTION_UP_LEFT || tempDirection == Direction.DIRECTION_DOWN_LEFT) {
                canvas.drawBitmap(mRocker_LEFT_CLICK_Bitmap ?: mRocker_LEFT_Bitmap!!, src, dst, mRockerPaint)
            } else {
                canvas.drawBitmap(mRocker_LEFT_Bitmap!!, src, dst, mRockerPaint)
            }
        }

        //draw right image
        if (ROCKER_DIRECTION_RIGHT_BACKGROUND_MODE_PIC == mRockerRightDirectionMode || ROCKER_DIRECTION_UP_RIGHT_BACKGROUND_MODE_PIC == mRockerRightDirectionMode || ROCKER_DIRECTION_DOWN_RIGHT_BACKGROUND_MODE_PIC == mRockerRightDirectionMode) {
            val areaBitmapWidth = mRocker_RIGHT_Bitmap!!.width
            val areaBitmapHeight = mRocker_RIGHT_Bitmap!!.height
            val src = Rect(0, 0, areaBitmapWidth, areaBitmapHeight)
            // The right image starts half the area radius right of the centre and is centred
            // vertically.
            val dstLeft: Int = mCenterPoint.x + mAreaRadius / 2
            val dstTop: Int = mCenterPoint.y - mRocker_RIGHT_Bitmap!!.height / 2
            val dstRight: Int = mCenterPoint.x + mAreaRadius / 2 + mRocker_RIGHT_Bitmap!!.width
            val dstBottom: Int = mCenterPoint.y + mRocker_RIGHT_Bitmap!!.height / 2
            val dst = Rect(dstLeft, dstTop, dstRight, dstBottom)
            if (tempDirection == Direction.DIRECTION_RIGHT || tempDirection == Direction.DIRECTION_UP_RIGHT || tempDirection == Direction.DIRECTION_DOWN_RIGHT) {
                canvas.drawBitmap(mRocker_RIGHT_CLICK_Bitmap ?: mRocker_RIGHT_Bitmap!!, src, dst, mRockerPaint)
            } else {
                canvas.drawBitmap(mRocker_RIGHT_Bitmap!!, src, dst, mRockerPaint)
            }
        }
    }

    /**
     * 绘制摇杆
     *
     * @param canvas 画笔
     */
    private fun drawRocker(canvas: Canvas) {
        //draw round
        if (ROCKER_BACKGROUND_MODE_PIC == mRockerBackgroundMode || ROCKER_BACKGROUND_MODE_XML == mRockerBackgroundMode) {
            // The knob bitmap is stretched into the square of side 2 * mRockerRadius around
            // mRockerPosition, so it follows every moveRocker call.
            val areaBitmapWidth = mRockerBitmap!!.width
            val areaBitmapHeight = mRockerBitmap!!.height
            val src = Rect(0, 0, areaBitmapWidth, areaBitmapHeight)
            val dst = Rect(
                mRockerPosition.x - mRockerRadius,
                mRockerPosition.y - mRockerRadius,
                mRockerPosition.x + mRockerRadius,
                mRockerPosition.y + mRockerRadius
            )
            canvas.drawBitmap(mRockerBitmap!!, src, dst, mRockerPaint)
        } else if (ROCKER_BACKGROUND_MODE_COLOR == mRockerBackgroundMode) {
            mRockerPaint.color = mRockerColor
            canvas.drawCircle(
                mRockerPosition.x.toFloat(),
                mRockerPosition.y.toFloat(),
                mRockerRadius.toFloat(),
                mRockerPaint
            )
        } else {
            // Without a configured background, the knob is a filled circle in a fixed colour.
            mRockerPaint.color = 0XFFFF0000.toInt()
            canvas.drawCircle(
                mRockerPosition.x.toFloat(),
                mRockerPosition.y.toFloat(),
                mRockerRadius.toFloat(),
                mRockerPaint
            )
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Every branch returns true, so the view consumes the whole gesture, including actions it
        // ignores.
        if (isAbsorb) {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    setDownState(event.x, event.y)
                    return true
                }

                MotionEvent.ACTION_MOVE -> {
                    setMoveState(event.x, event.y)
                    return true
                }

                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    setUpOrCancelState()
                    return true
                }

                else -> return true
            }
        } else {
            val action = event.action
            when (action) {
                MotionEvent.ACTION_DOWN -> {
                    // Cancels any return animation so that its frames stop moving the knob while
                    // the finger holds it.
                    animator?.cancel()
                    callBackStart()
                    val touchPoint: Point = Point(event.x.toInt(), event.y.toInt())
                    // The clamped point becomes the new knob position. getRockerPositionPoint also
                    // updates tempDirection, before moveRocker reports it.
                    mRockerPosition = getRockerPositionPoint(
                        mCenterPoint,
                        touchPoint,
                        mAreaRadius.toFloat(),
                        mRockerRadius.toFloat()
                    )
                    moveRocker(mRockerPosition.x.toFloat(), mRockerPosition.y.toFloat())
                    return true
                }

                MotionEvent.ACTION_MOVE -> {
                    val touchPoint: Point = Point(event.x.toInt(), event.y.toInt())
                    mRockerPosition = getRockerPositionPoint(
                        mCenterPoint,
                        touchPoint,
                        mAreaRadius.toFloat(),
                        mRockerRadius.toFloat()
                    )
                    moveRocker(mRockerPosition.x.toFloat(), mRockerPosition.y.toFloat())
                    return true
                }

                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    // When locked, the knob stays at its last position and no finish callback is
                    // sent.
                    if (!isRockLocked) {
                        resetRockerCenter()
                    }
                    return true
                }

                else -> return true
            }
        }
    }

    /**
     * 摇杆回到中心点动画
     */
    private fun resetRockerCenter() {
        val originPoint: Point = mRockerPosition
        Log.d(
            TAG,
            "addUpdateListener origin p (" + originPoint.x + "," + originPoint.y + ")" + ",center p (" + mCenterPoint.x + "," + mCenterPoint.y + ")"
        )
        val centerX = mRockerPosition.x
        val centerY = mRockerPosition.y
        // The starting offset from the centre is captured once. Each frame then places the knob at
        // start - offset * fraction, so fraction 0 is the release point and 1 is the centre; e.g.
        // start (250, 100), centre (150, 100) and fraction 0.5 give (200, 100).
        val moveX = centerX - mCenterPoint.x
        val moveY = centerY - mCenterPoint.y
        // The animated values are not read; the update listener uses only the animated fraction,
        // so this mainly supplies timing and easing.
        animator = ObjectAnimator.ofFloat(
            mRockerPosition.x.toFloat(), mCenterPoint.x.toFloat()
        )
        animator!!.setInterpolator(
            EasingInterpolator(
                Ease.ELASTIC_OUT
            )
        )
        animator!!.setDuration(500)
        animator!!.addUpdateListener { animation ->
            val pro: Float = animation.getAnimatedFraction()
            moveRocker(centerX - moveX * pro, centerY - moveY * pro)
        }
        val animatorListener: Animator.AnimatorListener =
            object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    Log.d(TAG, "resetRockerCenter: doOnEnd")
                    // Places the knob exactly on the centre, whatever position the last frame
                    // left.
                    moveRocker(mCenterPoint.x.toFloat(), mCenterPoint.y.toFloat())
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }
            }
        animator!!.addListener(animatorListener)
        animator!!.start()
        // The listener gets a centre reading with zero offsets, then onFinish. callBackFinish also
        // resets tempDirection, so later animation frames report DIRECTION_CENTER along with the
        // shrinking offsets.
        if (null != mOnShakeListener) {
            mOnShakeListener!!.xyDistancePercent(Direction.DIRECTION_CENTER, 0f, 0f)
        }
        callBackFinish()
        moveRocker(mCenterPoint.x.toFloat(), mCenterPoint.y.toFloat())
        // Clearing lastDistance makes callBack's step count from zero on the next gesture.
        lastDistance = 0f
    }

    /**
     * 处理位移限制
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
        val lenXY: Float =
            Math.sqrt((lenX * lenX + lenY * lenY).toDouble()).toFloat()
        //计算弧度
        val radian: Double =
            Math.acos((lenX / lenXY).toDouble()) * if (touchPoint.y < centerPoint.y) -1 else 1
        //计算角度
        val angle: Double = radian2Angle(radian)
        // The angle comes from acos(lenX / lenXY), negated when the touch is above the centre.
        // Screen y grows downward, so angles run clockwise from +x, and radian2Angle maps them
        // into 0 to 360: straight down is 90 and straight up is 270. The knob fits while lenXY +
        // rockerRadius <= regionRadius.
        if (regionRadius < lenXY + rockerRadius) {
            //超出活动区域时，沿触摸方向限制在可移动半径上
            val limitLen = (regionRadius - rockerRadius).toDouble()
            val pointX: Int = (centerPoint.x + Math.cos(radian) * limitLen).toInt()
            val pointY: Int = (centerPoint.y + limitLen * Math.sin(radian)).toInt()
            // len is measured after the point is truncated to Int, so it can differ slightly from
            // limitLen.
            val len = Math.sqrt(
                ((pointX - centerPoint.x) * (pointX - centerPoint.x) + (pointY - centerPoint.y) * (pointY - centerPoint.y)).toDouble()
            ).toFloat()
            //设置方向背景
            callBack(angle, len)
            return Point(pointX, pointY)
        } else {
            //设置方向背景
            callBack(angle, lenXY)
            // Within the limit, the raw touch point becomes the knob position.
            return touchPoint
        }
    }

    /**
     * 移动摇柄
     *
     * @param x 横坐标
     * @param y 纵坐标
     */
    private fun moveRocker(x: Float, y: Float) {
        // Each axis offset is sqrt(2) * displacement / baseDistance. A knob at full travel on one
        // axis reports 1.41, and on a diagonal about 1.0 per axis; e.g. dx 67 with baseDistance 67
        // gives 1.41.
        mRockerPosition.set(x.toInt(), y.toInt())
        if (mOnShakeListener != null) {
            // Formatting with %.2f and parsing back rounds each offset to two decimals. Locale.US
            // keeps the decimal separator a dot, which toFloat needs to parse it.
            val offsetX = String.format(
                Locale.US,
                "%.2f",
                Math.sqrt(2.0).toFloat() * (x.toInt() - mCenterPoint.x) / baseDistance
            ).toFloat()
            val offsetY = String.format(
                Locale.US,
                "%.2f",
                Math.sqrt(2.0).toFloat() * (y.toInt() - mCenterPoint.y) / baseDistance
            ).toFloat()

            mOnShakeListener!!.xyDistancePercent(tempDirection, offsetX, offsetY)
        }
        invalidate()
    }

    /**
     * 弧度转角度
     *
     * @param radian 弧度
     * @return 角度
     */
    private fun radian2Angle(radian: Double): Double {
        // Rounds to whole degrees and adds 360 to negatives; e.g. -1.5708 rad becomes -90, then
        // 270.
        val tmp: Double = Math.round(radian / Math.PI * 180).toDouble()
        return if (tmp >= 0) tmp else 360 + tmp
    }

    /**
     * 将Drawable转化为Bitmap
     *
     * @param drawable XML文件
     * @return Bitmap
     */
    private fun drawable2Bitmap(drawable: Drawable): Bitmap {
        // A shape without a declared size reports -1, which Bitmap.createBitmap rejects, so
        // DEFAULT_SIZE is used instead.
        val w = if (drawable.intrinsicWidth > 0) drawable.intrinsicWidth else DEFAULT_SIZE
        val h = if (drawable.intrinsicHeight > 0) drawable.intrinsicHeight else DEFAULT_SIZE
        // An OPAQUE drawable (PixelFormat value -1) needs no alpha channel, so it gets RGB_565;
        // every other opacity gets ARGB_8888.
        val config =
            if (drawable.opacity != -1) Bitmap.Config.ARGB_8888 else Bitmap.Config.RGB_565
        val bitmap = Bitmap.createBitmap(w, h, config)
        val canvas = Canvas(bitmap)
        // A drawable draws within its bounds, so they are set to fill the new bitmap before
        // drawing.
        drawable.setBounds(0, 0, w, h)
        drawable.draw(canvas)
        return bitmap
    }

    /**
     * 即将开始摇动
     */
    private fun callBackStart() {
        // Called on ACTION_DOWN, before the first position is reported.
        tempDirection = Direction.DIRECTION_CENTER
        if (mOnShakeListener != null) {
            mOnShakeListener!!.onStart()
        }
    }

    /**
     * 摇动方位以及距离比例回调
     */
    private fun callBack(angle: Double, len: Float) {
        // lastDistance advances only when the change reaches one step, baseDistance /
        // mDistanceLevel.
        if (Math.abs(len - lastDistance) >= baseDistance / mDistanceLevel) {
            lastDistance = len
        }
        // Sectors are half-open ranges [low, high) in degrees. Without a listener tempDirection is
        // never updated, so the side images never show a pressed state.
        if (mOnShakeListener != null) {
            when (mDirectionMode) {
                // 90 to 270 is left and the rest is right; e.g. 100 degrees is left.
                DirectionMode.DIRECTION_2_HORIZONTAL -> {
                    if ((ANGLE_0 <= angle && ANGLE_HORIZONTAL_2D_OF_0P > angle) || (ANGLE_HORIZONTAL_2D_OF_1P <= angle && ANGLE_360 > angle)) {
                        if (tempDirection != Direction.DIRECTION_RIGHT) {
                            tempDirection = Direction.DIRECTION_RIGHT
                        }
                    } else if (ANGLE_HORIZONTAL_2D_OF_0P <= angle && ANGLE_HORIZONTAL_2D_OF_1P > angle) {
                        if (tempDirection != Direction.DIRECTION_LEFT) {
                            tempDirection = Direction.DIRECTION_LEFT
                        }
                    }
                }
                // Below the centre (0 to 180) is down; above it is up.
                DirectionMode.DIRECTION_2_VERTICAL -> {
                    if (ANGLE_VERTICAL_2D_OF_0P <= angle && ANGLE_VERTICAL_2D_OF_1P > angle) {
                        if (tempDirection != Direction.DIRECTION_DOWN) {
                            tempDirection = Direction.DIRECTION_DOWN
                        }
                    } else if (ANGLE_VERTICAL_2D_OF_1P <= angle && ANGLE_360 > angle) {
                        if (tempDirection != Direction.DIRECTION_UP) {
                            tempDirection = Direction.DIRECTION_UP
                        }
                    }
                }
                // Each direction owns 90 degrees centred on its axis; e.g. 300 degrees falls in
                // [225, 315), which is up.
                DirectionMode.DIRECTION_4_ROTATE_0 -> {
                    if ((ANGLE_0 <= angle && ANGLE_ROTATE45_4D_OF_0P > angle) || (ANGLE_ROTATE45_4D_OF_3P <= angle && ANGLE_360 > angle)) {
                        if (tempDirection != Direction.DIRECTION_RIGHT) {
                            tempDirection = Direction.DIRECTION_RIGHT
                        }
                    } else if (ANGLE_ROTATE45_4D_OF_0P <= angle && ANGLE_ROTATE45_4D_OF_1P > angle) {
                        if (tempDirection != Direction.DIRECTION_DOWN) {
                            tempDirection = Direction.DIRECTION_DOWN
                        }
                    } else if (ANGLE_ROTATE45_4D_OF_1P <= angle && ANGLE_ROTATE45_4D_OF_2P > angle) {
                        if (tempDirection != Direction.DIRECTION_LEFT) {
                            tempDirection = Direction.DIRECTION_LEFT
                        }
                    } else if (ANGLE_ROTATE45_4D_OF_2P <= angle && ANGLE_ROTATE45_4D_OF_3P > angle) {
                        if (tempDirection != Direction.DIRECTION_UP) {
                            tempDirection = Direction.DIRECTION_UP
                        }
                    }
                }
                // Quadrants map straight to diagonals: 0 to 90 is down-right, 90 to 180 down-left,
                // 180 to 270 up-left, and 270 to 360 up-right.
                DirectionMode.DIRECTION_4_ROTATE_45 -> {
                    if (ANGLE_4D_OF_0P <= angle && ANGLE_4D_OF_1P > angle) {
                        if (tempDirection != Direction.DIRECTION_DOWN_RIGHT) {
                            tempDirection = Direction.DIRECTION_DOWN_RIGHT
                        }
                    } else if (ANGLE_4D_OF_1P <= angle && ANGLE_4D_OF_2P > angle) {
                        if (tempDirection != Direction.DIRECTION_DOWN_LEFT) {
                            tempDirection = Direction.DIRECTION_DOWN_LEFT
                        }
                    } else if (ANGLE_4D_OF_2P <= angle && ANGLE_4D_OF_3P > angle) {
                        if (tempDirection != Direction.DIRECTION_UP_LEFT) {
                            tempDirection = Direction.DIRECTION_UP_LEFT
                        }
                    } else if (ANGLE_4D_OF_3P <= angle && ANGLE_360 > angle) {
                        if (tempDirection != Direction.DIRECTION_UP_RIGHT) {
                            tempDirection = Direction.DIRECTION_UP_RIGHT
                        }
                    }
                }
                // Eight 45 degree sectors are centred on multiples of 45, and right wraps around
                // 0, covering [337.5, 360) and [0, 22.5); e.g. 50 degrees is down-right.
                DirectionMode.DIRECTION_8 -> {
                    if ((ANGLE_0 <= angle && ANGLE_8D_OF_0P > angle) || (ANGLE_8D_OF_7P <= angle && ANGLE_360 > angle)) {
                        if (tempDirection != Direction.DIRECTION_RIGHT) {
                            tempDirection = Direction.DIRECTION_RIGHT
                        }
                    } else if (ANGLE_8D_OF_0P <= angle && ANGLE_8D_OF_1P > angle) {
                        if (tempDirection != Direction.DIRECTION_DOWN_RIGHT) {
                            tempDirection = Direction.DIRECTION_DOWN_RIGHT
                        }
                    } else if (ANGLE_8D_OF_1P <= angle && ANGLE_8D_OF_2P > angle) {
                        if (tempDirection != Direction.DIRECTION_DOWN) {
                            tempDirection = Direction.DIRECTION_DOWN
                        }
                    } else if (ANGLE_8D_OF_2P <= angle && ANGLE_8D_OF_3P > angle) {
                        if (tempDirection != Direction.DIRECTION_DOWN_LEFT) {
                            tempDirection = Direction.DIRECTION_DOWN_LEFT
                        }
                    } else if (ANGLE_8D_OF_3P <= angle && ANGLE_8D_OF_4P > angle) {
                        if (tempDirection != Direction.DIRECTION_LEFT) {
                            tempDirection = Direction.DIRECTION_LEFT
                        }
                    } else if (ANGLE_8D_OF_4P <= angle && ANGLE_8D_OF_5P > angle) {
                        if (tempDirection != Direction.DIRECTION_UP_LEFT) {
                            tempDirection = Direction.DIRECTION_UP_LEFT
                        }
                    } else if (ANGLE_8D_OF_5P <= angle && ANGLE_8D_OF_6P > angle) {
                        if (tempDirection != Direction.DIRECTION_UP) {
                            tempDirection = Direction.DIRECTION_UP
                        }
                    } else if (ANGLE_8D_OF_6P <= angle && ANGLE_8D_OF_7P > angle) {
                        if (tempDirection != Direction.DIRECTION_UP_RIGHT) {
                            tempDirection = Direction.DIRECTION_UP_RIGHT
                        }
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * 摇动结束
     */
    private fun callBackFinish() {
        // Shared by resetRockerCenter; it runs before the return animation draws its first frame.
        tempDirection = Direction.DIRECTION_CENTER
        if (mOnShakeListener != null) {
            mOnShakeListener!!.onFinish()
        }
    }

    /**
     * 监听事件
     *
     * @param directionMode   方向模式
     * @param onShakeListener 回调接口
     */
    fun setOnShakeListener(directionMode: DirectionMode?, onShakeListener: OnShakeListener?) {
        // The mode only matters while a listener is set, because callBack checks the listener
        // first.
        mDirectionMode = directionMode
        mOnShakeListener = onShakeListener
    }

    /**
     * 设置摇杆能否回弹
     *
     * @param isLocked true为不自动回复原位
     */
    fun setLock(isLocked: Boolean) {
        // Unlocking sends the knob back to the centre at once, along with the centre and finish
        // callbacks.
        isRockLocked = isLocked
        if (!isRockLocked) {
            resetRockerCenter()
        }
    }

    /**
     * 设置摇杆位置
     *
     * @param rockerPosition 位置
     */
    fun setRockerPosition(rockerPosition: Point) {
        // The caller's Point itself becomes the knob position, in view coordinates, and later
        // moveRocker calls mutate it.
        mRockerPosition = rockerPosition
        moveRocker(mRockerPosition.x.toFloat(), mRockerPosition.y.toFloat())
        invalidate()
    }

    /**
     * Returns the live Point that moveRocker updates, not a copy.
     */
    val rockerPosition: Point
        /**
         * 获取摇杆位置
         *
         * @return 位置
         */
        get() = mRockerPosition

    override fun isAdsorbing(): Boolean {
        return isAbsorb
    }

    /**
     * Takes effect on the next touch event, since onTouchEvent branches on isAbsorb each time.
     */
    override fun setAdsorb(isAdsorb: Boolean) {
        isAbsorb = isAdsorb
    }

    override fun getType(): Int {
        return viewType
    }

    override fun setType(type: Int) {
        viewType = type
    }

    /**
     * Resets isDrag, records the down point and the view's current position, and raises Z so that
     * the dragged view draws above its siblings.
     */
    override fun setDownState(x: Float, y: Float) {
        isDrag = false
        touchDownX = x
        touchDownY = y
        isDrawOutline = true

        viewX = this.x.toInt()
        viewY = this.y.toInt()

        // The starting position is handed to AutoAdsorbUtil before any movement.
        AutoAdsorbUtil.getInstance().setDownState(viewType, Point(viewX, viewY), false)

        setZ(100f)
        invalidate()
    }

    override fun setMoveState(x: Float, y: Float) {
        val distanceX = x - touchDownX
        val distanceY = y - touchDownY
        // Movement within 10 px on both axes is ignored, so a tap does not shift the view.
        if (!(Math.abs(distanceX) > 10f) && !(Math.abs(distanceY) > 10f)) {
            return
        }
        isDrag = true

        // Event coordinates are relative to this view, which layout moves along with the finger,
        // so the distance is the finger's offset from the original grab point.
        var left = (getLeft() + distanceX).toInt()
        var right = (left + getWidth())
        var top = (getTop() + distanceY).toInt()
        var bottom = (top + getHeight())
        //限制在可用区域内：0上 1下 2左 3右
        if (left < mRealSize[2]) {
            left = mRealSize[2]
            right = left + getWidth()
        } else if (right > mRealSize[3]) {
            right = mRealSize[3]
            left = right - getWidth()
        }
        if (top < mRealSize[0]) {
            top = mRealSize[0]
            bottom = top + getHeight()
        } else if (bottom > mRealSize[1]) {
            bottom = mRealSize[1]
            top = bottom - getHeight()
        }
        layout(left, top, right, bottom)
    }

    override fun setUpOrCancelState() {
        // Passes the view's position from before the drag and its current position to
        // AutoAdsorbUtil.layoutChild, then drops Z back to 0.
        isPressed = false
        isDrawOutline = false
        AutoAdsorbUtil.getInstance().layoutChild(
            this, viewType, Point(viewX, viewY), Point(
                getX().toInt(), getY().toInt()
            )
        )
        setZ(0f)
        invalidate()
    }

    /**
     * 设置是否画外框
     */
    fun setDrawOutline(isDrawOutline: Boolean) {
        // Redraws at once, since onDraw reads the flag to pick the outline colour.
        this.isDrawOutline = isDrawOutline
        invalidate()
    }

    /**
     * 是否显示画的外框
     */
    fun isDrawOutline(): Boolean {
        return isDrawOutline
    }

    /**
     * 摇杆方向枚举
     */
    enum class Direction {
        /**
         * left
         */
        DIRECTION_LEFT,

        /**
         * right
         */
        DIRECTION_RIGHT,

        /**
         * up
         */
        DIRECTION_UP,

        /**
         * down
         */
        DIRECTION_DOWN,

        /**
         * upleft
         */
        DIRECTION_UP_LEFT,

        /**
         * upright
         */
        DIRECTION_UP_RIGHT,

        /**
         * downleft
         */
        DIRECTION_DOWN_LEFT,

        /**
         * downright
         */
        DIRECTION_DOWN_RIGHT,

        /**
         * none
         */
        DIRECTION_CENTER
    }

    /**
     * 摇杆方向模式枚举
     */
    enum class DirectionMode {
        /**
         * 左右两个方向
         */
        DIRECTION_2_HORIZONTAL,

        /**
         * 上下两个方向
         */
        DIRECTION_2_VERTICAL,

        /**
         * 以0度角为起始的四个方向，上下左右
         */
        DIRECTION_4_ROTATE_0,

        /**
         * 以45度角为起始的四个方向
         */
        DIRECTION_4_ROTATE_45,

        /**
         * 八个方向
         */
        DIRECTION_8
    }

    /**
     * The mode constants all differ, so each mode field can be compared with ==. The angle
     * constants are degrees in the clockwise screen convention produced by getRockerPositionPoint.
     */
    companion object {
        private val TAG: String = "RockerView"

        //默认摇杆区域的大小
        private val DEFAULT_SIZE = 400

        //默认摇杆的大小比例
        private val DEFAULT_ROCKER_SCALE = 30

        private val DEFAULT_ROCKER_DIRECTION = 20

        //摇杆区域背景模式：图片模式
        private val AREA_BACKGROUND_MODE_PIC = 0

        //摇杆区域背景模式：纯色模式
        private val AREA_BACKGROUND_MODE_COLOR = 1

        //摇杆区域背景模式：XML模式
        private val AREA_BACKGROUND_MODE_XML = 2

        //摇杆区域背景模式：默认模式
        private val AREA_BACKGROUND_MODE_DEFAULT = 3

        //摇杆背景模式：图片模式
        private val ROCKER_BACKGROUND_MODE_PIC = 4

        //摇杆背景模式：纯色模式
        private val ROCKER_BACKGROUND_MODE_COLOR = 5

        // 摇杆背景模式：XML模式
        private val ROCKER_BACKGROUND_MODE_XML = 6

        // 摇杆背景模式：默认模式
        private val ROCKER_BACKGROUND_MODE_DEFAULT = 7

        /**
         * The default side mode matches none of the PIC values tested in drawDirectionBackground,
         * so the side is not drawn.
         */
        private val ROCKER_DIRECTION_BACKGROUND_MODE_DEFAULT = 8

        private val ROCKER_DIRECTION_UP_BACKGROUND_MODE_PIC = 9

        private val ROCKER_DIRECTION_UP_LEFT_BACKGROUND_MODE_PIC = 10

        private val ROCKER_DIRECTION_UP_RIGHT_BACKGROUND_MODE_PIC = 11

        private val ROCKER_DIRECTION_DOWN_BACKGROUND_MODE_PIC = 12

        private val ROCKER_DIRECTION_DOWN_LEFT_BACKGROUND_MODE_PIC = 13

        private val ROCKER_DIRECTION_DOWN_RIGHT_BACKGROUND_MODE_PIC = 14

        private val ROCKER_DIRECTION_LEFT_BACKGROUND_MODE_PIC = 15

        private val ROCKER_DIRECTION_RIGHT_BACKGROUND_MODE_PIC = 16

        /**
         * The two-direction bounds split the circle in half: horizontal at 90 and 270, vertical at
         * 0 and 180.
         */
        private val ANGLE_HORIZONTAL_2D_OF_0P: Double = 90.0

        private val ANGLE_HORIZONTAL_2D_OF_1P: Double = 270.0

        private val ANGLE_VERTICAL_2D_OF_0P: Double = 0.0

        private val ANGLE_VERTICAL_2D_OF_1P: Double = 180.0

        private val ANGLE_4D_OF_0P: Double = 0.0

        private val ANGLE_4D_OF_1P: Double = 90.0

        private val ANGLE_4D_OF_2P: Double = 180.0

        private val ANGLE_4D_OF_3P: Double = 270.0

        /**
         * Four-direction bounds offset by 45 degrees, so each axis sits in the middle of its
         * sector.
         */
        private val ANGLE_ROTATE45_4D_OF_0P: Double = 45.0

        private val ANGLE_ROTATE45_4D_OF_1P: Double = 135.0

        private val ANGLE_ROTATE45_4D_OF_2P: Double = 225.0

        private val ANGLE_ROTATE45_4D_OF_3P: Double = 315.0

        private val ANGLE_0: Double = 0.0

        /**
         * The eight-direction bounds sit 22.5 degrees either side of each multiple of 45.
         */
        private val ANGLE_8D_OF_0P: Double = 22.5

        private val ANGLE_8D_OF_1P: Double = 67.5

        private val ANGLE_8D_OF_2P: Double = 112.5

        private val ANGLE_8D_OF_3P: Double = 157.5

        private val ANGLE_8D_OF_4P: Double = 202.5

        private val ANGLE_8D_OF_5P: Double = 247.5

        private val ANGLE_8D_OF_6P: Double = 292.5

        private val ANGLE_8D_OF_7P: Double = 337.5

        private val ANGLE_360 = 360.0
    }
}
