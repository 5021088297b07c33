/*
 * Draws a half-circle speed gauge: a white semicircle, two bitmap layers, a red ring with the
 * speed number inside, and a triangular pointer. setSpeed stores both the whole-number speed and a
 * rotation angle, then invalidates. That leads to onDraw, which paints the layers from back to
 * front. drawPointer runs last because it rotates the canvas without restoring it, so only the
 * pointer is turned. The ring, the text and the pointer are all placed around one centre, 57dp
 * above the bottom edge and half the width across.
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

class BigDashboardView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {
    private var mScalePaint = Paint()
    private var mBgPaint = Paint()
    private var mInnerPaint = Paint()
    private val mPointerPaint: Paint by lazy {
        Paint()
    }

    /**
     * Rotation in degrees before the -20 offset; it starts at 0 and setSpeed only assigns non-null
     * values, so the !! in drawPointer holds.
     */
    private var mSweepangle: Float? = 0F
    private val pointerPath: Path by lazy { Path() }
    private var mSpeed: Int = 0
    private var mTextPaint: Paint = Paint()

    init {
        initPaint()
    }

    private fun initPaint() {
        //绘制背景
        mBgPaint.isAntiAlias = true
        mBgPaint.color = Color.WHITE
        mBgPaint.style = Paint.Style.FILL

        mInnerPaint.isAntiAlias = true
        mInnerPaint.color = Color.parseColor("#ff050c")
        mInnerPaint.style = Paint.Style.STROKE
        mInnerPaint.strokeWidth = 2.0F
        mInnerPaint.isAntiAlias = true

        //绘制速度
        mTextPaint.textSize = context.resources.getDimension(R.dimen.font_18)
        mTextPaint.color = ContextCompat.getColor(context, R.color.font_black)
// 字体样式 粗体
        mTextPaint.typeface = Typeface.create("宋体", Typeface.BOLD)

        mPointerPaint.isAntiAlias = true
        mPointerPaint.color = Color.parseColor("#ff050c")
        mPointerPaint.textAlign = Paint.Align.CENTER
    }


    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val inset =30f
        // The oval is about twice the view's height, so its centre sits near the bottom edge and
        // the top half fills the view. For example, with height 200 the rect spans y 30 to 360,
        // centred at 195. Drawing from -180 through 180 degrees paints just that top half.
        val rectf = RectF(inset, inset, width - inset, 2.0F * height - inset-10)
        //绘制扇形背景
        canvas.drawArc(rectf, -180F, 180F, true, mBgPaint)
//        绘制刻度盘外部
        canvas.drawBitmap(BitmapFactory.decodeResource(this.resources, R.mipmap.ic_dashboard_big),
                0F, 0F, mScalePaint)
//        绘制进度
        canvas.drawBitmap(BitmapFactory.decodeResource(this.resources, R.mipmap.ic_dashboard_progress_big),
                0F, 0F, mScalePaint)
//        绘制中间圆
        canvas.drawCircle(width / 2F, height.toFloat() - DisplayUtil.dp2px(context, 57), DisplayUtil.dp2px(context, 34).toFloat(), mInnerPaint)
        // The text is centred on x by subtracting half its measured width, and its baseline sits
        // 50dp above the bottom, 7dp below the ring's centre.
        canvas.drawText(mSpeed.toString(), width / 2F - mTextPaint.measureText(mSpeed.toString()) /2, height.toFloat()-DisplayUtil.dp2px(context, 50), mTextPaint)
//        绘制指针
        drawPointer(canvas)

    }

    private fun drawPointer(canvas: Canvas) {
        //旋转角度 因为我们旋转过后以 View水平中心线为起始边对于现在的View可以认为以y轴为起始角度
        val sweepangle = mSweepangle!! + -20F
        // The pivot is the ring centre. Android rotates clockwise for positive degrees, and the
        // triangle below points left. So speed 0 gives -20 degrees and tilts the tip slightly
        // below horizontal-left, while speed 90 gives 90 degrees and points straight up.
        canvas.rotate(sweepangle, width / 2F, height.toFloat() - DisplayUtil.dp2px(context, 57))
        pointerPath.reset()
        // The tip is 51dp from the left edge. The base is 4dp tall (±2dp) and lies on the ring,
        // 34dp left of centre, matching the ring's radius.
        pointerPath.moveTo(DisplayUtil.dp2px(context, 51).toFloat(), height.toFloat() - DisplayUtil.dp2px(context, 57))
        pointerPath.lineTo(width / 2F - DisplayUtil.dp2px(context, 34), height.toFloat() - DisplayUtil.dp2px(context, 57) - dip2px(2F))
        pointerPath.lineTo(width / 2F - DisplayUtil.dp2px(context, 34), height.toFloat() - DisplayUtil.dp2px(context, 57) + dip2px(2F))
        pointerPath.close()
        canvas.drawPath(pointerPath, mPointerPaint)
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel; for example, 2dp at density 2.75
     * gives 5.5 + 0.5, which is 6.
     */
    private fun dip2px(dpValue: Float): Int {
        val scale = this.resources.displayMetrics.density;
        return (dpValue * scale + 0.5f).toInt();
    }

    fun setSpeed(speed: Double) {
        Logger.d("DashboardView===>"+speed)
        // toInt truncates toward zero, so 59.9 is shown as 59.
        mSpeed = speed.toInt()
        //刻盘一周180度 所以你传入100那么就是画伪 100/180*220度
        mSweepangle = ((speed / 180 * 220)).toFloat()
        invalidate()
    }
}
