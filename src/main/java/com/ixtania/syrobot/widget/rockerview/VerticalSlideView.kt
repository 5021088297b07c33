/*
 * Draws a vertical slider: a thumb bitmap, centred horizontally, follows the finger's Y coordinate
 * over a centred track mask. Each touch goes through getRockerPositionPoint, which clamps the Y,
 * and then moveRocker, which stores the position, reports the signed offset from centre to
 * OnShakeListener.DistancePercent and redraws. onDraw picks the mask from the active, locked or
 * fine-tune state. On release the thumb returns to centre, stays put when locked, or in fine-tune
 * mode snaps to -1, 0 or 1. Measurement must run before touches, because it sets the centre and
 * half sizes that the clamp and the offset depend on.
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
import android.util.Log
import android.view.MotionEvent
import android.view.View
import com.ixtania.syrobot.R
import java.util.Locale

/**
 * 纵向滑动控件
 */
class VerticalSlideView : View {
    companion object {
        private const val TAG = "RockerView"


        /**
         * Records which kind of drawable the rocker_Background attribute held. Only the picture
         * and XML modes produce the thumb bitmap that drawRocker paints.
         */
        private const val ROCKER_BACKGROUND_MODE_PIC = 4
        private const val ROCKER_BACKGROUND_MODE_COLOR = 5
        private const val ROCKER_BACKGROUND_MODE_XML = 6
        private const val ROCKER_BACKGROUND_MODE_DEFAULT = 7

        private const val DEFAULT_SIZE = 400

        /**
         * These fallbacks are used as raw pixel values when the attributes are absent.
         * drawable2Bitmap also uses the thumb pair for drawables that have no intrinsic size.
         */
        private const val DEFAULT_THUMB_WIDTH = 78.5f
        private const val DEFAULT_THUMB_HEIGHT = 42.5f
        private const val DEFAULT_BG_WIDTH = 44.5f
        private const val DEFAULT_BG_HEIGHT = 170f
    }

    private var mOnShakeListener: OnShakeListener? = null
    private val mMaskRectF: RectF
    private val mRockerRectF: RectF
    private var mRockerPosition: PointF        //摇杆中心位置(实时)
    private val mCenterPoint: PointF       //摇杆布局中心点
    /**
     * Filled in by onMeasure as half the measured size, so they are 0f until the first measure
     * pass.
     */
    private var mAreaHalfWidth: Float = 0f           //摇杆盘半宽
    private var mAreaHalfHeight: Float = 0f           //摇杆盘半高
    /**
     * Set only inside getRockerPositionPoint as 1.01 times the half size, so they stay 0f until
     * the first touch. The usable travel from centre to either end is caleAreaHalfHeight minus
     * half the thumb height; every offset is divided by it.
     */
    private var caleAreaHalfWidth: Float = 0f       // 从中心到滑动最大的距离
    private var caleAreaHalfHeight: Float = 0f      // 从中心到滑动最大的距离
    private var mThumbWidth: Float = 0f            //摇杆宽度
    private var mThumbHeight: Float = 0f            //摇杆高度
    private var mBgWidth: Float = 0f            //摇杆背景宽度
    private var mBgHeight: Float = 0f            //摇杆背景高度
    /**
     * While locked, lifting the finger leaves the thumb where it is and sends no onFinish.
     */
    private var isRockLocked: Boolean = false   //摇杆是否锁定
    private val mAreaBackgroundPaint: Paint             //摇杆区域画笔
    private val mRockerPaint:Paint                  //摇杆画笔
    private var mDistanceLevel: Int = 10              //返回距离监听的级别

    private var mRockerBitmap: Bitmap? = null                      // 摇杆背景图片（外）
    private var mRockerMaskBitmap: Bitmap? = null                      // 摇杆遮罩背景图片（中）
    private var mRockerMaskLockBitmap: Bitmap? = null                      // 摇杆遮罩锁定背景图片（中）
    private var mRockerColor: Int = 0
    private var mRockerBackgroundMode: Int = ROCKER_BACKGROUND_MODE_DEFAULT

    /**
     * When true, the lock mask is drawn whatever the lock or fine-tune state is.
     */
    private var showActiveMask: Boolean = false // 是否激活状态

    /**
     * Fine-tune mode: the thumb snaps to an end or to centre on release, and the lock mask is
     * shown past 55% of travel.
     */
    private var isRockForThird: Boolean = false // 是否微调
    /**
     * When false, moveRocker ignores every call, including the resets, so neither the position nor
     * the listener changes.
     */
    private var canTouch = true

    /**
     * 构造函数。
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        // Runs before the paints and points are created; it touches only the bitmap, colour, size
        // and mode fields.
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

    /**
     * 摇杆初始化属性。
     */
    private fun initAttribute(context: Context, attrs: AttributeSet) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.VerticalSlideView)

        // Only bitmap, gradient and solid-colour drawables are recognised; any other drawable, or
        // none, falls back to the default mode with no thumb bitmap.
        val background = typedArray.getDrawable(R.styleable.VerticalSlideView_rocker_Background)
        if (null != background) {
            if (background is BitmapDrawable) {
                mRockerBitmap = background.bitmap
                mRockerBackgroundMode = ROCKER_BACKGROUND_MODE_PIC
            } else if (background is GradientDrawable) {
                mRockerBitmap = drawable2Bitmap(background)
                mRockerBackgroundMode = ROCKER_BACKGROUND_MODE_XML
            } else if (background is ColorDrawable) {
                mRockerColor = background.color
                mRockerBackgroundMode = ROCKER_BACKGROUND_MODE_COLOR
            } else {
                mRockerBackgroundMode = ROCKER_BACKGROUND_MODE_DEFAULT
            }
        } else {
            mRockerBackgroundMode = ROCKER_BACKGROUND_MODE_DEFAULT
        }

        mThumbWidth = typedArray.getDimension(R.styleable.VerticalSlideView_vs_thumb_width, DEFAULT_THUMB_WIDTH)
        mThumbHeight = typedArray.getDimension(R.styleable.VerticalSlideView_vs_thumb_height, DEFAULT_THUMB_HEIGHT)
        mBgWidth = typedArray.getDimension(R.styleable.VerticalSlideView_vs_bg_width, DEFAULT_BG_WIDTH)
        mBgHeight = typedArray.getDimension(R.styleable.VerticalSlideView_vs_bg_height, DEFAULT_BG_HEIGHT)
        mDistanceLevel = typedArray.getInt(R.styleable.VerticalSlideView_rocker_SpeedLevel, 10)

        initDirectionBackground(typedArray)

        // Recycled only after initDirectionBackground has read the mask drawables, since a
        // recycled TypedArray can't be read.
        typedArray.recycle()
    }

    /**
     * 方向背景初始化。
     */
    fun initDirectionBackground(typedArray: TypedArray) {

        typedArray.getDrawable(R.styleable.VerticalSlideView_rocker_Mask).also {
            if (null != it && it is BitmapDrawable) {
                mRockerMaskBitmap = it.bitmap
            }
        }
        typedArray.getDrawable(R.styleable.VerticalSlideView_rocker_lock_Mask).also {
            if (null != it && it is BitmapDrawable) {
                mRockerMaskLockBitmap = it.bitmap
            }
        }
    }


    /**
     * Any mode other than EXACTLY, such as wrap_content, yields 400 px on that axis.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        val width: Int
        val height: Int

        //宽
        width = if (widthMode == MeasureSpec.EXACTLY) {
            widthSize
        } else {
            DEFAULT_SIZE
        }

        //高
        height = if (heightMode == MeasureSpec.EXACTLY) {
            heightSize
        } else {
            DEFAULT_SIZE
        }

        //设置控件宽高
        setMeasuredDimension(width, height)

        //获取view中心坐标
        mAreaHalfWidth = measuredWidth / 2f
        mAreaHalfHeight = measuredHeight / 2f
        mCenterPoint.set(mAreaHalfWidth, mAreaHalfHeight)

        // Centres the thumb on the first measure, while the position is still 0,0. A later
        // remeasure keeps the current position unless one of its coordinates is exactly 0.
        if (0f == mRockerPosition.x || 0f == mRockerPosition.y) {
            mRockerPosition.set(mCenterPoint.x, mCenterPoint.y)
        }

    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawRocker(canvas)

    }

    /**
     * Stretches the mask bitmap into a bgWidth × bgHeight box centred on the view, independent of
     * the thumb position.
     */
    private fun drawMask(canvas: Canvas, maskBitmap: Bitmap?) {
        mMaskRectF.set(
            mCenterPoint.x - mBgWidth / 2, mCenterPoint.y - mBgHeight/ 2,
            mCenterPoint.x + mBgWidth / 2, mCenterPoint.y + mBgHeight/ 2
        )
        maskBitmap?.let {
            canvas.drawBitmap(it, null, mMaskRectF, mAreaBackgroundPaint)
        }
    }

    /**
     * 绘制摇杆。
     */
    private fun drawRocker(canvas: Canvas) {

        if (showActiveMask) {
            drawMask(canvas, mRockerMaskLockBitmap)
        } else {

            if (isRockForThird) {
                // Same normalised offset as moveRocker: positive below centre, negative above, and
                // ±1 at the ends of travel.
                val mOffestY: Double = ((mRockerPosition.y - mCenterPoint.y)
                        / (caleAreaHalfHeight - (mThumbHeight/2))).toDouble()
                if (mOffestY > 0.55 || mOffestY < -0.55) {
                    drawMask(canvas, mRockerMaskLockBitmap)
                } else {
                    drawMask(canvas, mRockerMaskBitmap)
                }
            } else {
                if (isRockLocked) {
                    drawMask(canvas, mRockerMaskLockBitmap)
                } else {
                    drawMask(canvas, mRockerMaskBitmap)
                }
            }
        }


        // Only the picture and XML background modes set mRockerBitmap; otherwise just the mask is
        // drawn. The thumb rectangle is centred on the live position and sized thumbWidth ×
        // thumbHeight.
        mRockerBitmap?.let {
            val thumbWidth = mThumbWidth / 2
            val thumbHeight = mThumbHeight / 2
            mRockerRectF.set(
                mRockerPosition.x - thumbWidth, mRockerPosition.y - thumbHeight,
                mRockerPosition.x + thumbWidth, mRockerPosition.y + thumbHeight
            )
            canvas.drawBitmap(it, null, mRockerRectF, mRockerPaint)
        }
    }


    // 是否允许滑动
    fun setTouchAble(enable: Boolean) {
        canTouch = enable
    }

    //响应触摸事件
    override fun onTouchEvent(event: MotionEvent): Boolean {

        // Returns true for every action, so the view keeps the whole gesture. Only the Y
        // coordinate of the event is used.
        when (event.action) {

            MotionEvent.ACTION_DOWN -> {

                // onStart fires even when touch is disabled, while the move that follows is
                // skipped.
                callBackStart()
                if (canTouch) {
                    // getRockerPositionPoint mutates mRockerPosition and returns that same object,
                    // so this assignment keeps the same reference.
                    mRockerPosition = getRockerPositionPoint(mCenterPoint, event.y);
                    moveRocker(mRockerPosition.x, mRockerPosition.y)
                }

            }

            MotionEvent.ACTION_MOVE -> {


                if (canTouch) {
                    mRockerPosition = getRockerPositionPoint(mCenterPoint, event.y)
                    moveRocker(mRockerPosition.x, mRockerPosition.y);
                }
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // A locked slider outside fine-tune mode does nothing on release and sends no
                // onFinish.
                if (isRockForThird) {
                    resetRockerThird()
                } else {
                    if (!isRockLocked) {
                        resetRockerCenter();
                    }
                }
            }

            else -> {}
        }
        return true;
    }

    /**
     * 摇杆复位。
     */
    private fun resetRockerCenter() {
        mOnShakeListener?.DistancePercent(0f)
        callBackFinish()
        moveRocker(mCenterPoint.x, mCenterPoint.y)
    }

    /**
     * Snaps to the nearer end when the thumb is past 55% of travel, otherwise to centre. With a
     * 400 px height and a 42.5 px thumb, travel is 202 − 21.25 = 180.75; releasing at y=300 gives
     * 100/180.75 ≈ 0.553, so it snaps to y=380.75 and reports 1. moveRocker's own report comes
     * first, then thirdoffest, then onFinish.
     */
    private fun resetRockerThird() {
        var thirdoffest = 0f
        val mOffestY: Double = ((mRockerPosition.y - mCenterPoint.y)
                / (caleAreaHalfHeight - (mThumbHeight/2))).toDouble()
        if (mOffestY > 0.55) {
            thirdoffest = 1f
            moveRocker(mCenterPoint.x,
                mCenterPoint.y + (caleAreaHalfHeight - (mThumbHeight/2)))
        } else if (mOffestY < -0.55) {
            thirdoffest = -1f
            moveRocker(mCenterPoint.x,
                mCenterPoint.y - (caleAreaHalfHeight - (mThumbHeight/2)))
        } else {
            moveRocker(mCenterPoint.x, mCenterPoint.y)
        }
        mOnShakeListener?.DistancePercent(thirdoffest)
        callBackFinish()
    }

    /**
     * 获取摇杆实际显示的位置。
     */
    private fun getRockerPositionPoint(centerPoint: PointF, touchY: Float): PointF {
        //拟合三个区域
        caleAreaHalfWidth = mAreaHalfWidth * 1.010f
        caleAreaHalfHeight = mAreaHalfHeight * 1.010f

        // For example, with a 400 px height (cale 202) and a 42.5 px thumb, a touch at y=390 gives
        // 190 + 21.25 = 211.25 > 202. It is clamped to 200 + 202 − 21.25 = 380.75, which is offset
        // 1.00.
        if (Math.abs(touchY - centerPoint.y) + (mThumbHeight/2) <= caleAreaHalfHeight) {//如果touch位置在可活动区域内
            mRockerPosition.set(centerPoint.x, touchY)
        } else {//如果不在可活动区域内，将摇杆限制在可活动区域的上下边缘。
            mRockerPosition.set(
                centerPoint.x, if (touchY > centerPoint.y)
                    centerPoint.y + caleAreaHalfHeight - (mThumbHeight/2)
                else
                    centerPoint.y - caleAreaHalfHeight + (mThumbHeight/2)
            )
        }

        return mRockerPosition
    }

    /**
     * 移动摇杆。
     */
    private fun moveRocker(x: Float, y: Float) {
        if (canTouch) {
            mRockerPosition.set(x, y)
            try {
                // Rounded to two decimals through a Locale.US string, so the decimal separator is
                // always a dot before the string is parsed back to a float.
                val offestY = ((y - mCenterPoint.y)
                        / (caleAreaHalfHeight - (mThumbHeight/2)))
                mOnShakeListener?.DistancePercent(String.format(Locale.US, "%.2f", offestY).toFloat())
            } catch (e: Exception) {
                Log.e(TAG, "moveRocker: exception:$e")
            }
            invalidate()
        }
    }

    /**
     * Drawable转Bitmap。
     */
    private fun drawable2Bitmap(drawable: Drawable): Bitmap {
        // Falls back to the default thumb size when the drawable reports no intrinsic size, as
        // gradient shapes without a size do. A bitmap gets an alpha channel unless the drawable
        // says it is opaque.
        val width = if (drawable.intrinsicWidth > 0) drawable.intrinsicWidth else DEFAULT_THUMB_WIDTH.toInt()
        val height = if (drawable.intrinsicHeight > 0) drawable.intrinsicHeight else DEFAULT_THUMB_HEIGHT.toInt()
        val bitmap = Bitmap.createBitmap(
            width, height,
            if (drawable.opacity != PixelFormat.OPAQUE)
                Bitmap.Config.ARGB_8888
            else
                Bitmap.Config.RGB_565
        )
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, width, height)
        drawable.draw(canvas)
        return bitmap
    }



    /**
     * 监听回调部分。
     */

    interface OnShakeListener {
        fun onStart()
        fun DistancePercent(y: Float)
        fun onFinish()
    }

    private fun callBackStart() {

        mOnShakeListener?.onStart()
    }

    private fun callBackFinish() {
        mOnShakeListener?.onFinish()
    }

    fun setOnShakeListener(onShakeListener: OnShakeListener?) {
        mOnShakeListener = onShakeListener;
    }

    /**
     * Unlocking recentres the thumb at once and fires the reset callbacks; locking only redraws.
     */
    fun setLock(isLocked: Boolean) {
        this.isRockLocked = isLocked
        if (!isRockLocked) {
            resetRockerCenter()
        }
        invalidate()
    }

    /**
     * Both directions run a reset, so the listener gets values and onFinish even without any
     * touch.
     */
    fun setForThird(isForThird: Boolean) {
        isRockForThird = isForThird;
        if (isForThird) {
            resetRockerThird()
        } else {
            resetRockerCenter()
        }
        invalidate()
    }

    fun showActiveMask(showActiveMask: Boolean) {
        this.showActiveMask = showActiveMask
        invalidate()
    }

    /**
     * Replaces the position object with the caller's instance, so later touches mutate that
     * caller-owned PointF.
     */
    private fun setRockerPosition(rockerPosition: PointF) {
        mRockerPosition = rockerPosition
        moveRocker(rockerPosition.x, mRockerPosition.y)
        invalidate()
    }

    /**
     * Returns the live mutable point, not a copy; changing it moves the thumb on the next draw.
     */
    fun getRockerPosition(): PointF {
        return mRockerPosition
    }

}
