/*
 * Draws a gauge whose images and sizes all come from styled XML attributes: a background, a
 * pointer bitmap, a status panel and four status overlays. initAttribute runs in the constructor
 * to load them, and onMeasure fixes the center. onDraw paints the background over the whole view,
 * the panel in a box below the center, the pointer rotated by degrees, and then each overlay whose
 * value exceeds 10. Both setSpeed overloads recompute degrees and invalidate. onDraw dereferences
 * the background and pointer bitmaps with !!, so both attributes need a bitmap drawable.
 */
package com.ixtania.syrobot.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.view.View
import com.ixtania.syrobot.R

class JcbpDashboardView(context: Context, attrs: AttributeSet) : View(context, attrs) {
    /**
     * Angle bounds used only by the four-value setSpeed: zero input gives 82.5, and a weighted sum
     * equal to maxSpeed gives -45.
     */
    private val maxDegrees = 82.5f
    private val minDegrees = -45f

    //最大速率
    private var maxSpeed = 500f

    //指针角度
    private var degrees = 0f

    private var mBackgroundBitmap: Bitmap? = null
    private var mDeviceStatusBgBitmap: Bitmap? = null
    private var mPointerBitmap: Bitmap? = null

    /**
     * Pointer size in pixels; drawRotateBitmap scales the pointer bitmap to exactly this size.
     */
    private var mPointerWidth = 0f
    private var mPointerHeight = 0f

    private var mPointerMarginTop = 0f
    private var mPointerMarginStart = 0f


    /**
     * Size of the status box; the panel and all four overlays are stretched into it.
     */
    private var mDeviceWidth = 0f
    private var mDeviceHeight = 0f

    private var mDeviceStatusLaBitmap: Bitmap? = null
    private var mDeviceStatusLbBitmap: Bitmap? = null
    private var mDeviceStatusRaBitmap: Bitmap? = null
    private var mDeviceStatusRbBitmap: Bitmap? = null

    private var mCenterX = 0f
    private var mCenterY = 0f

    private val mPaint = Paint()
    private val mMatrix = Matrix()
    private val bgF = RectF()
    private val bgStatusF = RectF()


    private var leftA = 0f
    private var leftB = 0f
    private var rightA = 0f
    private var rightB = 0f


    init {
        initAttribute(context, attrs)
        mPaint.isAntiAlias = true
        mPaint.strokeCap = Paint.Cap.ROUND
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val widthMode = View.MeasureSpec.getMode(widthMeasureSpec)
        val heightMode = View.MeasureSpec.getMode(heightMeasureSpec)

        val widthSize = View.MeasureSpec.getSize(widthMeasureSpec)
        val heightSize = View.MeasureSpec.getSize(heightMeasureSpec)

        // Any mode other than EXACTLY, such as wrap_content, gets a fixed 400 pixels regardless of
        // the size limit passed in.
        val width = if (widthMode != View.MeasureSpec.EXACTLY) 400 else widthSize
        val height = if (heightMode != View.MeasureSpec.EXACTLY) 400 else heightSize

        setMeasuredDimension(width, height)

        mCenterY = measuredHeight / 2.0f
        mCenterX = measuredWidth / 2.0f
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // The indexed assignment calls RectF.set(left, top, right, bottom). With width 400 and
        // center 200 this gives 0..400, so the background fills the view.
        bgF[(mCenterX - width / 2).toFloat(), (mCenterY - height / 2).toFloat(), (mCenterX + width / 2).toFloat()] =
                (mCenterY + height / 2).toFloat()

        // The box top is height/6 below the center in integer pixels. For height 400 it spans 266
        // to 290.5 with the default 24.5 height.
        bgStatusF.set(mCenterX - mDeviceWidth / 2, mCenterY + height / 6, mCenterX + mDeviceWidth / 2, mCenterY + height / 6 + mDeviceHeight)


        canvas.drawBitmap(mBackgroundBitmap!!, null, bgF, mPaint)
        mDeviceStatusBgBitmap?.let {
            canvas.drawBitmap(it, null, bgStatusF, mPaint)
        }
        drawRotateBitmap(canvas, mPaint, mPointerBitmap!!, degrees)
        drawDeviceStatus(canvas)
    }

    /**
     * 设置速度
     */
    fun setSpeed(leftA: Float, leftB: Float, rightA: Float, rightB: Float) {
        this.leftA = leftA
        this.leftB = leftB
        this.rightA = rightA
        this.rightB = rightB
        // rightB counts twice. With maxSpeed 100 and all four inputs at 10, the sum is 50, and
        // 50/100 × 127.5 = 63.75, giving 82.5 - 63.75 = 18.75 degrees. Nothing clamps the result,
        // so sums above maxSpeed go below -45.
        degrees = maxDegrees - (leftA + leftB + rightA + rightB * 2) / maxSpeed * Math.abs(maxDegrees - minDegrees)
        invalidate()
    }

    /**
     * 设置速度
     */
    fun setSpeed(speed: Float) {
        // This overload uses a 0..90 degree scale and leaves the four stored values, and so the
        // overlays, unchanged. With maxSpeed 100, speed 50 gives 45 degrees.
        degrees = 90 * (speed / maxSpeed)
        invalidate()
    }

    private fun drawDeviceStatus(canvas: Canvas) {
        // The overlays share one box and are drawn in the order la, lb, ra, rb. A value of exactly
        // 10 shows nothing, and any value above 10 needs its overlay attribute set.
        if (leftA > 10f) {
            canvas.drawBitmap(mDeviceStatusLaBitmap!!, null, bgStatusF, mPaint)
        }
        if (leftB > 10f) {
            canvas.drawBitmap(mDeviceStatusLbBitmap!!, null, bgStatusF, mPaint)
        }
        if (rightA > 10f) {
            canvas.drawBitmap(mDeviceStatusRaBitmap!!, null, bgStatusF, mPaint)
        }
        if (rightB > 10f) {
            canvas.drawBitmap(mDeviceStatusRbBitmap!!, null, bgStatusF, mPaint)
        }
    }

    /**
     * 画图片，设置图片
     */
    private fun drawRotateBitmap(canvas: Canvas, paint: Paint, bitmap: Bitmap, rotation: Float) {
        // The post-concatenated steps apply in order: scale, then place, then rotate about the
        // view center.
        mMatrix.reset()
        val scaleX = mPointerWidth / bitmap.width
        val scaleY = mPointerHeight / bitmap.height
        mMatrix.postScale(scaleX, scaleY)
        // Centers the pointer horizontally and puts its bottom half a pointer-width below the
        // middle. With a 400 view and the 21.5 × 77.5 defaults, the top-left is (189.25, 133.25),
        // so the pivot sits at the center of the pointer's base end.
        mMatrix.postTranslate(width / 2 - mPointerWidth / 2f, height / 2 - mPointerHeight + mPointerWidth / 2f)
        mMatrix.postRotate(rotation, mCenterX, mCenterY)
        canvas.drawBitmap(bitmap, mMatrix, paint)
    }

    /**
     * 获取相关属性
     */
    private fun initAttribute(context: Context, attrs: AttributeSet) {
        val array = context.obtainStyledAttributes(attrs, R.styleable.JcbpDashboardView)
        // These attribute defaults replace the field initializers: max speed 100 and initial angle
        // 0.
        maxSpeed = array.getFloat(R.styleable.JcbpDashboardView_max_speed, 100f)
        degrees = array.getFloat(R.styleable.JcbpDashboardView_defaultDegrees, 0f)

        //设置背景圆
        val backgroundDrawable = array.getDrawable(R.styleable.JcbpDashboardView_background)
        if (backgroundDrawable != null) {
            // Only a BitmapDrawable is taken; any other drawable type, like an absent attribute,
            // leaves the bitmap null.
            if (backgroundDrawable is BitmapDrawable) {
                mBackgroundBitmap = backgroundDrawable.bitmap
            }
        }

        //电控箱大状态设置
        val deviceStatusLaDrawable = array.getDrawable(R.styleable.JcbpDashboardView_device_status_la)
        if (deviceStatusLaDrawable != null) {
            if (deviceStatusLaDrawable is BitmapDrawable) {
                mDeviceStatusLaBitmap = deviceStatusLaDrawable.bitmap
            }
        }

        val deviceStatusLbDrawable = array.getDrawable(R.styleable.JcbpDashboardView_device_status_lb)
        if (deviceStatusLbDrawable != null) {
            if (deviceStatusLbDrawable is BitmapDrawable) {
                mDeviceStatusLbBitmap = deviceStatusLbDrawable.bitmap
            }
        }

        val deviceStatusRaDrawable = array.getDrawable(R.styleable.JcbpDashboardView_device_status_ra)
        if (deviceStatusRaDrawable != null) {
            if (deviceStatusRaDrawable is BitmapDrawable) {
                mDeviceStatusRaBitmap = deviceStatusRaDrawable.bitmap
            }
        }

        val deviceStatusRbDrawable = array.getDrawable(R.styleable.JcbpDashboardView_device_status_rb)
        if (deviceStatusRbDrawable != null) {
            if (deviceStatusRbDrawable is BitmapDrawable) {
                mDeviceStatusRbBitmap = deviceStatusRbDrawable.bitmap
            }
        }

        val deviceStatusBgDrawable = array.getDrawable(R.styleable.JcbpDashboardView_device_status_bg)
        if (deviceStatusBgDrawable != null) {
            if (deviceStatusBgDrawable is BitmapDrawable) {
                mDeviceStatusBgBitmap = deviceStatusBgDrawable.bitmap
            }
        }

        //设置指针
        val pointerDrawable = array.getDrawable(R.styleable.JcbpDashboardView_pointer)
        // Dimension defaults are raw pixel values, not scaled by density.
        mPointerWidth = array.getDimension(R.styleable.JcbpDashboardView_pointer_width, 21.5f)
        mPointerHeight = array.getDimension(R.styleable.JcbpDashboardView_pointer_height, 77.5f)
        if (pointerDrawable != null) {
            if (pointerDrawable is BitmapDrawable) {
                mPointerBitmap = pointerDrawable.bitmap
            }
        }
        mPointerMarginTop = array.getDimension(R.styleable.JcbpDashboardView_pointer_margin_top, 99f)
        mPointerMarginStart = array.getDimension(R.styleable.JcbpDashboardView_pointer_margin_start, 268f)


        //设置设备状态
        mDeviceWidth = array.getDimension(R.styleable.JcbpDashboardView_device_width, 41f)
        mDeviceHeight = array.getDimension(R.styleable.JcbpDashboardView_device_height, 24.5f)


        array.recycle()
    }

}
