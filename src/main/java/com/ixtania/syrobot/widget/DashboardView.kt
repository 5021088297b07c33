/*
 * Draws a half-disc speed gauge: a white half-disc, two bitmap layers at the top-left corner, a
 * ring around the pivot, the speed as digits, and a narrow triangular pointer rotated about that
 * pivot. setSpeed is the only input. It stores the truncated speed and a sweep angle, then
 * invalidates so that onDraw repaints, and drawPointer reads that angle. onDraw and drawPointer
 * each compute the pivot the same way: centered horizontally, 40dp above the bottom edge.
 */
package com.ixtania.syrobot.widget

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.orhanobut.logger.Logger
import com.ixtania.syrobot.R
import com.ixtania.syrobot.util.common.DisplayUtil

class DashboardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var mScalePaint = Paint()  //画刻度的画笔

    private var mBgPaint = Paint()  //画面板的画笔
    private var mInnerPaint = Paint()
    private val mPointerPaint: Paint by lazy { Paint() }
    private val pointerPath: Path by lazy { Path() }
    private var mTextPaint = Paint()
    /**
     * Integer part of the last speed, shown as text; setSpeed(90.7) stores 90.
     */
    private var mSpeed: Int = 0

    /**
     * Sweep angle set by setSpeed; drawPointer adds a fixed -20 degree offset to it.
     */
    private var mSweepangle = 0f;

    init {
        initPaint()
    }

    private fun initPaint() {
        mBgPaint.isAntiAlias = true
        mBgPaint.color = Color.WHITE
        mBgPaint.style = Paint.Style.FILL


        mInnerPaint.isAntiAlias = true
        mInnerPaint.color = Color.parseColor("#ff050c")
        mInnerPaint.style = Paint.Style.STROKE
        mInnerPaint.strokeWidth = 2f

        mInnerPaint.isAntiAlias = true

        mTextPaint.textSize = resources.getDimension(R.dimen.font_18)
        mTextPaint.color = ContextCompat.getColor(context, R.color.font_black)
        mTextPaint.typeface = Typeface.create("宋体", Typeface.BOLD)

        mPointerPaint.isAntiAlias=true
        mPointerPaint.color = Color.parseColor("#ff050c")
        mPointerPaint.textAlign=Paint.Align.CENTER


    }

    /**
     * The arc's oval reaches to twice the view height, so starting at -180 and sweeping 180
     * degrees fills only its upper half, which is the part inside the view.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)


        //绘制面板背景
        canvas.drawArc(
                RectF(30f, 30f, (width - 30).toFloat(), (height * 2 - 40).toFloat()),
                -180f,
                180f,
                true,
                mBgPaint
        )

        val  bg = BitmapFactory.decodeResource(resources, R.mipmap.ic_dashboard)
        canvas.drawBitmap(bg, 0f, 0f, mScalePaint)  //底色

        val  process = BitmapFactory.decodeResource(resources, R.mipmap.ic_dashboard_progress)
        canvas.drawBitmap(process, 0f, 0f, mScalePaint)

        //圆心
        val pointX = width / 2f
        val pointY = height.toFloat() - DisplayUtil.dp2px(context,40)

        // The ring radius is 24dp, which matches where drawPointer places the pointer's base.
        canvas.drawCircle(pointX, pointY, DisplayUtil.dp2px(context,24).toFloat(), mInnerPaint)

        //当前速度
        canvas.drawText(mSpeed.toString(), width / 2f - mTextPaint.measureText(mSpeed.toString()) / 2, height - DisplayUtil.dp2px(context,35).toFloat(), mTextPaint)

        //绘制指针
        drawPointer(canvas)
    }

    /**
     * 绘制指针
     */
    private fun drawPointer(canvas: Canvas) {

        // Canvas rotation is clockwise and the unrotated pointer points left, so speed 90 gives
        // 110 - 20 = 90 degrees and the pointer points straight up. Speed 0 gives -20.
        val angle = -20 + mSweepangle
        val pointX = width / 2f

        val pointY = height - DisplayUtil.dp2px(context,40).toFloat()

        //以圆心为中心旋转画布
        canvas.rotate(angle, pointX, pointY)

        pointerPath.reset()
        // The tip sits 36dp from the left edge on the pivot's row. The base is two points 24dp
        // left of the pivot, 2dp above and below it, so the pointer starts at the ring's edge.
        pointerPath.moveTo((DisplayUtil.dp2px(context,36).toFloat()), pointY)
        pointerPath.lineTo(pointX-DisplayUtil.dp2px(context,24).toFloat(), pointY-dip2px(2f))
        pointerPath.lineTo(pointX-DisplayUtil.dp2px(context,24).toFloat(), pointY+dip2px(2f))
        pointerPath.close()
        canvas.drawPath(pointerPath, mPointerPaint)

    }

    //dip转为PX
    private fun dip2px(dpValue: Float): Int {
        // Adding 0.5 before truncating rounds to the nearest pixel: at density 2.625, 2dp is 5.25
        // and becomes 5.
        val scale = resources.displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }

    fun setSpeed(speed: Double) {
        Logger.d("DashboardView==="+">"+speed)
        mSpeed=speed.toInt()
        // Maps speed 0..180 onto 0..220 degrees, about 1.22 degrees per unit; 180 gives 220, which
        // drawPointer turns into 200.
        mSweepangle=(speed/180 *220).toFloat()
        invalidate()

    }
}
