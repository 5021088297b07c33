/*
 * Draws a vertical slider: a mask bitmap centered in the view and a thumb bitmap that the user
 * drags up and down along the view's vertical center line. Attributes read once in the constructor
 * supply both bitmaps and the thumb and mask sizes. onMeasure sets the center and the travel
 * bounds. Touch events move the thumb through getRockerPositionPoint and moveRocker, which stores
 * the position, reports a signed ratio to the listener and requests a redraw. On release the thumb
 * snaps to the top or bottom end, and the listener receives the final 0 or 1 before onFinish.
 */
package com.ixtania.syrobot.widget.rockerview

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.PointF
import android.graphics.Rect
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
import kotlin.math.abs

/**
 * Requires an AttributeSet, so it is built from layout XML; the constructor reads the styled
 * attributes at once.
 */
class VerticalSlideToggleView(context: Context, attrs: AttributeSet) : View(context, attrs) {
    private var caleAreaHalfWidth: Float = 0f
    /**
     * Half the view height enlarged by 1%. It bounds the thumb travel, and this value minus half
     * the thumb height is the divisor of every reported ratio.
     */
    private var caleAreaHalfHeight: Float = 0f
    private var mRockerColor: Int = 0
    private var mAreaHalfHeight: Float = 0f
    private var mAreaHalfWidth: Float = 0f
    private var mOnShakeListener: OnShakeListener? = null
    private val mAreaBackgroundPaint = Paint().apply { isAntiAlias = true }
    private var mRockerBitmap: Bitmap? = null
    private val mRockerPaint = Paint().apply { isAntiAlias = true }
    private var mRockerBackgroundMode: Int = ROCKER_BACKGROUND_MODE_DEFAULT // default
    private val mCenterPoint = PointF()
    /**
     * Center of the thumb. getRockerPositionPoint mutates and returns this same object, and
     * setRockerPosition can replace it with a caller's instance.
     */
    private var mRockerPosition = PointF()
    private val mRockerRectF = RectF()
    private var mThumbWidth = 0f
    private var mThumbHeight = 0f
    private var mBgWidth = 0f
    private var mBgHeight = 0f
    private val mMaskRectF = RectF()
    private var mRockerMaskBitmap: Bitmap? = null

    companion object{
        // 默认尺寸
        private const val DEFAULT_SIZE = 400
        /**
         * Fallback sizes. getDimension returns these as raw pixels when the attribute is absent,
         * with no density scaling.
         */
        private const val DEFAULT_THUMB_WIDTH = 78.5f
        private const val DEFAULT_THUMB_HEIGHT = 42.5f
        private const val DEFAULT_BG_WIDTH = 44.5f
        private const val DEFAULT_BG_HEIGHT = 170f
        private const val TAG = "RockerView"
        // 摇杆背景图类型
        private const val ROCKER_BACKGROUND_MODE_PIC = 4
        private const val ROCKER_BACKGROUND_MODE_COLOR = 5
        private const val ROCKER_BACKGROUND_MODE_XML = 6
        private const val ROCKER_BACKGROUND_MODE_DEFAULT = 7
    }


    init {
        initAttribute(context, attrs)
    }

    private fun initAttribute(context: Context, attrs: AttributeSet) {
        val array = context.obtainStyledAttributes(attrs, R.styleable.VerticalSlideView)
        // Only BitmapDrawable, GradientDrawable and ColorDrawable produce a thumb bitmap; any
        // other drawable, or none, leaves mRockerBitmap null, and drawRocker then draws no thumb.
        val rockerBackground = array.getDrawable(R.styleable.VerticalSlideView_rocker_Background)
        if (rockerBackground != null) {
            if (rockerBackground is BitmapDrawable) {
                mRockerBitmap = rockerBackground.bitmap
                mRockerBackgroundMode = ROCKER_BACKGROUND_MODE_PIC
            } else if (rockerBackground is GradientDrawable) {
                mRockerBitmap = drawable2Bitmap(rockerBackground)
                mRockerBackgroundMode = ROCKER_BACKGROUND_MODE_XML
            } else if (rockerBackground is ColorDrawable) {
                mRockerColor = rockerBackground.color
                mRockerBitmap = drawable2Bitmap(rockerBackground)
                mRockerBackgroundMode = ROCKER_BACKGROUND_MODE_COLOR
            } else {
                mRockerBackgroundMode = ROCKER_BACKGROUND_MODE_DEFAULT // default
            }
        } else {
            mRockerBackgroundMode = ROCKER_BACKGROUND_MODE_DEFAULT // default
        }
        //滑块大小
        mThumbWidth = array.getDimension(R.styleable.VerticalSlideView_vs_thumb_width, DEFAULT_THUMB_WIDTH)
        mThumbHeight = array.getDimension(R.styleable.VerticalSlideView_vs_thumb_height, DEFAULT_THUMB_HEIGHT)


        //背景蒙版大小
        mBgWidth = array.getDimension(R.styleable.VerticalSlideView_vs_bg_width, DEFAULT_BG_WIDTH)
        mBgHeight = array.getDimension(R.styleable.VerticalSlideView_vs_bg_height, DEFAULT_BG_HEIGHT)


        val rockerMask = array.getDrawable(R.styleable.VerticalSlideView_rocker_Mask)
        // The mask is taken only from a BitmapDrawable; any other type leaves it null, and
        // drawMask then skips it.
        if (rockerMask != null && rockerMask is BitmapDrawable) {
            mRockerMaskBitmap = rockerMask.bitmap
        }
        // Recycled after the last read, since the TypedArray must not be used after recycle.
        array.recycle()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        // Anything but an exact size, such as wrap_content, falls back to 400 px on that axis.
        setMeasuredDimension(
            if (widthMode == MeasureSpec.EXACTLY) widthSize else DEFAULT_SIZE,
            if (heightMode == MeasureSpec.EXACTLY) heightSize else DEFAULT_SIZE
        )
        mAreaHalfWidth = measuredWidth / 2.0f
        mAreaHalfHeight =  measuredHeight / 2.0f
        Log.d(TAG, "onMeasure: $mThumbHeight")
        mCenterPoint.set(mAreaHalfWidth, mAreaHalfHeight)
        caleAreaHalfHeight = mAreaHalfHeight * 1.01f
        // Places the thumb at the top end only while a coordinate is still 0, so later measure
        // passes keep a dragged or snapped position.
        if (0f == mRockerPosition.x || 0f == mRockerPosition.y) {
            mRockerPosition.set(mCenterPoint.x, mThumbHeight / 2.0f)
        }


    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawRocker(canvas)
    }

    private fun drawMask(canvas: Canvas,bmp: Bitmap?) {
        // Centers an mBgWidth by mBgHeight box on the view; the mask is stretched to fill it
        // whatever its own aspect ratio.
        mMaskRectF.set(
                mCenterPoint.x - mBgWidth / 2,
                mCenterPoint.y - mBgHeight / 2,
                mCenterPoint.x + mBgWidth / 2,
                mCenterPoint.y +  mBgHeight / 2
        )
        if (bmp != null){
            // A null source rectangle draws the whole bitmap.
            val srcRectf : Rect? = null
            canvas.drawBitmap(bmp, srcRectf, mMaskRectF, mAreaBackgroundPaint)
        }
    }
    private fun drawRocker(canvas: Canvas) {
        // The mask is drawn first so the thumb appears on top of it.
        drawMask(canvas,mRockerMaskBitmap)
        // 有摇杆图片时绘制滑块
        if (mRockerBitmap != null) {
            mRockerRectF.set(
                mRockerPosition.x - mThumbWidth / 2,
                mRockerPosition.y - mThumbHeight / 2,
                mRockerPosition.x + mThumbWidth / 2,
                mRockerPosition.y + mThumbHeight / 2)
            canvas.drawBitmap(
                mRockerBitmap!!,
                null,
                mRockerRectF,
                mRockerPaint
            )
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Uses the raw action, so secondary-pointer down and up events fall into the empty branch;
        // moves follow the first pointer's y.
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                callBackStart()
                // Only y is used; x always stays on the center line.
                mRockerPosition = getRockerPositionPoint(mCenterPoint, event.y)
                moveRocker(mRockerPosition.x,mRockerPosition.y)

            }

            MotionEvent.ACTION_MOVE -> {
                mRockerPosition = getRockerPositionPoint(mCenterPoint, event.y)
                moveRocker(mRockerPosition.x,mRockerPosition.y)

            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> resetRockerThird()
            else ->{

            }
        }
        // Always consuming the event keeps the MOVE and UP events that follow a DOWN coming to
        // this view.
        return true
    }

    private fun resetRockerThird() {
        val pourcent :Float
        // Snaps to the bottom only when the thumb sits more than 10% of its travel below center;
        // anything higher, including above center, snaps to the top.
        if ((mRockerPosition.y-mCenterPoint.y)/(caleAreaHalfHeight-mThumbHeight/2.0f) > 0.1)  {
            // Bottom end is centerY plus travel. With a 400 px view and a 42.5 px thumb, travel is
            // 202 - 21.25 = 180.75, so y = 380.75. A release at y = 220 gives 20 / 180.75 ≈ 0.11
            // and lands here.
            moveRocker(mCenterPoint.x, mCenterPoint.y + (caleAreaHalfHeight-mThumbHeight/2.0f))
            pourcent = 1.0f
        }else{
            // Top end is y = thumbHeight / 2 (21.25), while a drag clamps the top to 19.25 in the
            // same example; moveRocker reports about -0.99 here before the 0.0 below.
            moveRocker(mCenterPoint.x, mThumbHeight/2.0f)
            pourcent = 0.0f
        }

            // The listener therefore gets two values per release: the ratio from moveRocker, then
            // this 0 or 1.
            mOnShakeListener?.DistancePercent(pourcent)


        // onFinish comes only after the final percent has been delivered.
        callBackFinish()
    }

    /**
     * 根据当前触屏位置计算出摇杆实际显示位置(计算触摸位置是否在摇杆内，如果不在，则计算最接近触摸位置的内点坐标)
     *
     * @param centerPoint     摇杆背景的中心坐标
     * @param touchY          触屏位置的纵坐标
     * @return Point          摇杆实际显示的位置点
     */
    private fun getRockerPositionPoint(
        centerPoint: PointF,
        touchY: Float
    ): PointF {
        /*  Add Offsets */
        caleAreaHalfWidth = mAreaHalfWidth * 1.01f
        // Recomputed on each touch from the last measured half height.
        caleAreaHalfHeight = mAreaHalfHeight * 1.01f

        //如果触屏位置在摇杆可移动范围内，则摇杆位置为当前触屏位置
        if (mThumbHeight/2 + abs(touchY-centerPoint.y) <= caleAreaHalfHeight) {
            mRockerPosition.set(centerPoint.x, touchY)
        } else { // 如果触屏位置在摇杆可移动区域外，则取最接近的边界点
            // Outside the range, the thumb is pinned so its edge meets the padded bound. A touch
            // at y = 420 gives 200 + 202 - 21.25 = 380.75.
            mRockerPosition.set(centerPoint.x,
                    if (touchY > centerPoint.y)  centerPoint.y + caleAreaHalfHeight - mThumbHeight /2.0f
                    else  centerPoint.y - caleAreaHalfHeight + mThumbHeight /2.0f
            )
        }

        // Returns the field itself, so the caller's assignment keeps the same object.
        return mRockerPosition
    }
    /**
     * 移动摇杆位置并回调距离百分比
     */
    private fun moveRocker(x:Float , y:Float) {
        mRockerPosition.set(x, y)
        try {
            // The ratio is signed: about -1 at the top, 0 at center and 1 at the bottom. y = 300
            // gives 100 / 180.75 = 0.553, reported as 0.55. Locale.US keeps a '.' decimal point
            // for toFloat; any exception is logged, and the redraw still happens.
            mOnShakeListener?.DistancePercent(  String.format(
                Locale.US,
                "%.2f",
                (y-mCenterPoint.y)/(caleAreaHalfHeight - mThumbHeight/2.0f)
            ).toFloat())
        }catch (e: Exception){
            Log.e(TAG, "moveRocker: exception:$e")
        }
        invalidate()
    }


    //Drawable转Bitmap
    private fun drawable2Bitmap(drawable: Drawable): Bitmap {
        // createBitmap throws for a size that is not positive, so a drawable without an intrinsic
        // size gets the default thumb size.
        val width = if (drawable.intrinsicWidth > 0) drawable.intrinsicWidth else DEFAULT_THUMB_WIDTH.toInt()
        val height = if (drawable.intrinsicHeight > 0) drawable.intrinsicHeight else DEFAULT_THUMB_HEIGHT.toInt()
        // RGB_565 has no alpha, so it is chosen only for opaque drawables; a translucent drawable
        // keeps its alpha with ARGB_8888.
        val bitmap = Bitmap.createBitmap(
                width,
                height,
                if (drawable.opacity != PixelFormat.OPAQUE) Bitmap.Config.ARGB_8888 else Bitmap.Config.RGB_565)
        val canvas = Canvas(bitmap)
        // A drawable paints into its bounds, so the bounds must be set before draw.
        drawable.setBounds(0, 0, width, height)
        drawable.draw(canvas)
        return bitmap
    }

    /**
     * 摇杆开始移动时回调
     */
    private fun callBackStart() {
        if (mOnShakeListener != null) {
            mOnShakeListener!!.onStart()
        }
    }

    /**
     * 摇杆停止移动时回调
     */
    private fun callBackFinish() {
        if (mOnShakeListener != null) {
            mOnShakeListener!!.onFinish()
        }
    }


    /**
     * 设置摇杆监听
     *
     * @param onShakeListener 当摇杆移动的时候会被调用
     */
    fun setOnShakeListener(onShakeListener: OnShakeListener?) {
        this.mOnShakeListener = onShakeListener
    }
    fun setForThird(isForThird:Boolean) {
        // Snaps from the current position exactly as a release does, including both listener
        // values and onFinish.
        resetRockerThird()
        invalidate()
    }


    private fun setRockerPosition(rockerPosition:PointF) {
        // Adopts the caller's PointF as the live position, so later drags mutate that object; the
        // point is not clamped before moveRocker reports its ratio.
        this.mRockerPosition = rockerPosition
        moveRocker(mRockerPosition.x, mRockerPosition.y)
        invalidate()
    }

    /**
     * Exposes the live position object, which touch handling keeps mutating.
     */
    val rockerPosition:PointF
        get() {
            return mRockerPosition
        }

    interface OnShakeListener {



        /**
         * Receives the signed ratio from each moveRocker call and the snapped 0 or 1 from
         * resetRockerThird.
         */
        fun DistancePercent(distancePercent:Float)

        /**
         * 摇杆拖动状态-开始状态
         */
        fun onStart()

        /**
         * 摇杆拖动状态-结束状态
         */
        fun onFinish()
    }
}
