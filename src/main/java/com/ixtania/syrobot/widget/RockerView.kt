/*
 * Draws a single-axis joystick and turns drags into direction and speed callbacks: mode 1 moves
 * the knob only left-right, mode 2 only up-down. A drag goes from onTouchEvent through
 * getRockerPositionPoint, which keeps the knob inside the pad, to moveRocker, which pins the
 * off-axis coordinate, derives a speed and passes it to direction. direction throttles listener
 * calls to one per 100 ms. Release returns the knob to the centre and reports the last forwarded
 * direction with speed 0. onDraw recomputes the centre and pad radius that touch handling reads,
 * so touches are only measured correctly after a first draw.
 */
package com.ixtania.syrobot.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Point
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.orhanobut.logger.Logger
import com.ixtania.syrobot.R
import com.ixtania.syrobot.util.common.DisplayUtil

/**
 * @decs: 摇杆View 左右摇杆
 */
class RockerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    private var isMove = false

    /**
     * Knob image; its half width serves as the knob radius when clamping, and its width sizes the
     * drawn knob square.
     */
    private lateinit var mRockerBitmap: Bitmap
    /**
     * Pad centre, reset to the middle of the view on every draw.
     */
    private val mCenterPoint = Point()
    /**
     * Where the knob is drawn; a zero x or y makes onDraw put it back at the centre.
     */
    private var mRockerPoint = Point()

    /**
     * Last touch position from ACTION_MOVE; moveRocker sends no direction callback while moveX is
     * 0, its starting value.
     */
    private var moveX: Float = 0.toFloat()
    private var moveY: Float = 0.toFloat()

    /**
     * Arrow that drawRocker highlights: 0 up, 1 left, 2 down, 3 right per the branch comments, -1
     * for none.
     */
    private var rockerDirection = -1

    // 1: 左右摇杆，2: 上下摇杆
    var mode = 1

    /**
     * Pad radius, half the width of bg_black_handle, set in onDraw; it stays 0 until the first
     * draw.
     */
    private var mAreaRadius: Float = 0.toFloat()
    private var mListener: OnDirectionListener? = null

    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.RockerView, defStyleAttr, 0)
        // The mode attribute picks the starting axis, defaulting to 1 (left-right).
        mode = typedArray.getInt(R.styleable.RockerView_mode, 1)
        mRockerBitmap = BitmapFactory.decodeResource(resources, R.mipmap.ic_handle_center)
        typedArray.recycle()
    }


    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                isMove = true
                lastX = event.x
                lastY = event.y
            }
            MotionEvent.ACTION_MOVE -> {
                moveX = event.x
                moveY = event.y

                // Inside the pad the returned point still carries the finger's off-axis
                // coordinate; moveRocker drops it.
                mRockerPoint = getRockerPositionPoint(mCenterPoint, Point(moveX.toInt(), moveY.toInt()), mAreaRadius, mRockerBitmap.width / 2f)

                moveRocker(mRockerPoint.x, mRockerPoint.y)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                isMove = false
                // Passing the centre makes moveRocker take its stop branch and report speed 0.
                moveRocker(mCenterPoint.x, mCenterPoint.y)
                invalidate()
            }
        }

        return true
    }

    private var lastX: Float = 0f
    private var lastY: Float = 0f

    /*
    切换按钮
     */
    fun setCutMode() {
        // Flips the axis without moving the knob; the next draw shows the other pair of arrows.
        mode = if (mode == 1) 2 else 1
        invalidate()
    }


    /**
     * 移动摇杆到指定位置
     *
     * @param x x值
     * @param y y值
     */
    private fun moveRocker(x: Int, y: Int) {
        //控制模式是只能控制一个方向的，所以两个方向只能有一个变动
        if (mode == 1) {
            // In mode 1 only x follows the finger and y stays on the centre line.
            mRockerPoint.set(x, mCenterPoint.y)
        } else {
            mRockerPoint.set(mCenterPoint.x, y)
        }
        invalidate()
        //如果当前点更松手时点相同，则回调结束事件

        if (x == mCenterPoint.x && y == mCenterPoint.y) {
            // The centre test uses the passed coordinates, not the pinned knob, so in mode 1 it
            // fires only when y is also on the centre line, as on release.
            rockerDirection = -1
            invalidate()


            // If a direction was forwarded under 100 ms ago, the calling thread, the UI thread for
            // touch events, pauses 150 ms before the stop is sent.
            if (System.currentTimeMillis() - directionTime < 100) {
                Thread.sleep(150)
            }
            directionTime = System.currentTimeMillis()

            // Reports the last forwarded direction with speed 0; this call does not pass through
            // the 100 ms throttle in direction.
            mListener?.direction(topDirection, 0f)//停止
            return
        }
        if (moveX == 0f) return

        if (mListener != null) {

            //控制模式 只能控制一个方向的
            if (mode == 1) {
                // Speed is the offset from the centre plus 5 px, divided by half the pad radius.
                // Example: pad radius 100 and knob at centre + 30 give (30 + 5) / 50 = 0.7; with a
                // knob radius of 20 the clamp limit is centre + 80, giving 85 / 50 = 1.7.
                val attr = if (x > mCenterPoint.x) {
                    Math.abs(x + 5 - mCenterPoint.x) / (this.mAreaRadius / 2f)
                } else {
                    Math.abs(x - 5 - mCenterPoint.x) / (this.mAreaRadius / 2f)
                }
                if (attr == 0f) {
                    return
                }
                // An x equal to the centre x falls into the left branch.
                if (x - mCenterPoint.x > 0) {
                    // 右
                    direction(3, attr)
                } else {
                    // 左
                    direction(1, attr)
                }
            } else {
                // Same speed formula as mode 1, applied to y.
                val attr = if (y > mCenterPoint.y) {
                    Math.abs(y + 5 - mCenterPoint.y) / (this.mAreaRadius / 2f)
                } else {
                    Math.abs(y - 5 - mCenterPoint.y) / (this.mAreaRadius / 2f)
                }
                if (attr == 0f) return
                if (y - mCenterPoint.y > 0) {
                    // 下
                    direction(2, attr)
                } else {
                    // 上
                    direction(0, attr)
                }
            }
        }
    }

    private var directionTime = 0L
    private var topDirection = 0
    private var moveRoute = 0

    /**
     * Updates the highlighted arrow on every call but forwards to the listener only if more than
     * 100 ms have passed since the last forward or stop; skipped samples are dropped, not queued.
     * Example: moves at 0, 50 and 120 ms forward only those at 0 and 120. topDirection keeps the
     * last forwarded direction for the stop call, and mListener must be set, which moveRocker
     * checks first.
     */
    @Throws(InterruptedException::class)
    private fun direction(direction: Int, speed: Float) {
        rockerDirection = direction
        invalidate()
        Logger.d("direction===>$directionTime System==>${System.currentTimeMillis()}")
        if (System.currentTimeMillis() - directionTime > 100) {
            topDirection = direction
            directionTime = System.currentTimeMillis()
            mListener!!.direction(direction, speed)

            Logger.d("mListener.direction===>$directionTime System==>${System.currentTimeMillis()}")
        }
    }

    /**
     * 获取摇杆实际要显示的位置
     *
     * @param centerPoint
     *     外圆的圆心
     * @param touchPoint
     *     触摸点的位置
     * @param regionRadius
     *     外圆的半径
     * @param rockerRadius
     *     摇杆的半径
     *
     * @return 摇杆的位置
     */
    private fun getRockerPositionPoint(centerPoint: Point, touchPoint: Point, regionRadius: Float, rockerRadius: Float): Point {
        // When distance plus knob radius stays within the pad radius, the touch point is returned
        // unchanged on both axes. Otherwise the result lies on the mode's axis, clamped to centre
        // ± (pad radius − knob radius). Example: centre (200,200), pad 100, knob 20, touch
        // (350,210) in mode 1: distance about 150 exceeds 80, the limit is 280, so (280,200) is
        // returned.
        val distance = Math.sqrt(((touchPoint.x - centerPoint.x) * (touchPoint.x - centerPoint.x) + (touchPoint.y - centerPoint.y) * (touchPoint.y - centerPoint.y)).toDouble())
        if (distance + rockerRadius <= regionRadius) {
            return touchPoint
        } else {
            val x: Float
            val y: Float
            when (mode) {
                1 -> {
                    //摇杆模式近处左右摇杆在x轴移动
                    y = centerPoint.y.toFloat()
                    if (touchPoint.x <= centerPoint.x) {
                        x = (centerPoint.x - (regionRadius - rockerRadius)).let {
                            // A touch outside the circle only because of its distance on the other
                            // axis keeps its own x here.
                            if (touchPoint.x < it) it else touchPoint.x.toFloat()
                        }
                    } else {
                        x = (centerPoint.x + (regionRadius - rockerRadius)).let {
                            if (touchPoint.x > it) it else touchPoint.x.toFloat()
                        }
                    }
                }
                2 -> {
                    //控制模式近处上下摇杆在y轴移动
                    x = centerPoint.x.toFloat()
                    if (touchPoint.y <= centerPoint.y) {
                        y = (centerPoint.y - (regionRadius - rockerRadius)).let {
                            if (touchPoint.y < it) it else touchPoint.y.toFloat()
                        }
                    } else {
                        y = (centerPoint.y + (regionRadius - rockerRadius)).let {
                            if (touchPoint.y > it) it else touchPoint.y.toFloat()
                        }
                    }
                }
                else -> {
                    // Any other mode leaves the knob at the centre.
                    x = centerPoint.x.toFloat()
                    y = centerPoint.y.toFloat()
                }
            }
            return Point(x.toInt(), y.toInt())
        }
    }


    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // The centre is recomputed on every frame, so a size change takes effect on the next draw.
        mCenterPoint.set(width / 2, height / 2)
        var mBCBitmap = BitmapFactory.decodeResource(resources, R.mipmap.bg_handle)
        canvas.drawBitmap(mBCBitmap, 0f, 0f, Paint())
        mBCBitmap = BitmapFactory.decodeResource(resources, R.mipmap.bg_black_handle)
        val src = Rect(0, 0, mBCBitmap.width, mBCBitmap.height)
        // The pad rectangle uses the bitmap width for both sides, so it is drawn as a square
        // centred on the view.
        val dst = Rect(mCenterPoint.x - mBCBitmap.width / 2, mCenterPoint.y - mBCBitmap.width / 2, mCenterPoint.x + mBCBitmap.width / 2,
                mCenterPoint.y + mBCBitmap.width / 2)


        canvas.drawBitmap(mBCBitmap, src, dst, Paint())


        // This radius is what touch clamping and speed scaling divide by.
        mAreaRadius = mBCBitmap.width / 2f
        drawRocker(canvas, rockerDirection)
        // A fresh Point is (0,0), so on the first draw the knob starts at the centre.
        if (mRockerPoint.x == 0 || mRockerPoint.y == 0) {
            mRockerPoint.set(mCenterPoint.x, mCenterPoint.y)
        }
        val rockerSrc = Rect(0, 0, mRockerBitmap.width, mRockerBitmap.height)
        // The knob is drawn as a square of the bitmap's width centred on mRockerPoint.
        val rockerDst = Rect(mRockerPoint.x - mRockerBitmap.width / 2, mRockerPoint.y - mRockerBitmap.width / 2, mRockerPoint.x + mRockerBitmap.width / 2,
                mRockerPoint.y + mRockerBitmap.width / 2)
        canvas.drawBitmap(mRockerBitmap, rockerSrc, rockerDst, Paint())
    }

    /**
     * Draws the two arrows for the current mode, using the selected image for the arrow matching
     * direction (1 or 3 in mode 1, 0 or 2 in mode 2) and the blue image otherwise; offsets from
     * the centre are converted from dp with DisplayUtil.dp2px.
     */
    fun drawRocker(canvas: Canvas, direction: Int) {
        if (mode == 1) {
            val leftImage = if (direction == 1) BitmapFactory.decodeResource(resources, R.mipmap.icon_balance_left_select) else BitmapFactory.decodeResource(resources, R.mipmap.rocker_left_blue)
            val rightImage = if (direction == 3) BitmapFactory.decodeResource(resources, R.mipmap.icon_balance_right_select) else BitmapFactory.decodeResource(resources, R.mipmap.rocker_right_blue)

            canvas.drawBitmap(leftImage, mCenterPoint.x.toFloat() - leftImage.width - DisplayUtil.dp2px(context, 50), mCenterPoint.y.toFloat() - leftImage.height / 2, Paint())
            canvas.drawBitmap(rightImage, mCenterPoint.x.toFloat() + leftImage.width + DisplayUtil.dp2px(context, 35), mCenterPoint.y.toFloat() - leftImage.height / 2, Paint())
        } else {
            val upImage = if (direction == 0) BitmapFactory.decodeResource(resources, R.mipmap.icon_balance_top_select) else BitmapFactory.decodeResource(resources, R.mipmap.rocker_up_blue)
            val downImage = if (direction == 2) BitmapFactory.decodeResource(resources, R.mipmap.icon_balance_bottom_select) else BitmapFactory.decodeResource(resources, R.mipmap.rocker_down_blue)

            canvas.drawBitmap(upImage, mCenterPoint.x.toFloat() - DisplayUtil.dp2px(context, 5), mCenterPoint.y.toFloat() - upImage.height / 2 - DisplayUtil.dp2px(context, 50), Paint())
            canvas.drawBitmap(downImage, mCenterPoint.x.toFloat() - downImage.width / 2, mCenterPoint.y.toFloat() + downImage.height / 2 + DisplayUtil.dp2px(context, 35), Paint())
        }
    }


    /**
     * 设置微调按钮点击监听器
     *
     * @param listener 监听器对象
     */
    fun setDirectionListener(listener: OnDirectionListener) {
        mListener = listener
    }

    /**
     * Receives codes 0 to 3 with a speed from moveRocker's formula, at most once per 100 ms, and
     * on release one call with the last forwarded code and speed 0.
     */
    interface OnDirectionListener {
        /**
         * 微调事件的方法
         *
         * @param direction 微调的方向
         */
        @Throws(InterruptedException::class)
        fun direction(direction: Int, speed: Float)
    }

}
