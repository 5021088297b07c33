/*
 * Turns a range seek bar upright. It reads an orientation and a background image from XML
 * attributes, draws the image in screen coordinates, then rotates the canvas a quarter turn so the
 * base class draws its bar vertically. Measure and size callbacks swap width and height for the
 * base class, and getEventX and getEventY map touches back through the same rotation. The
 * constructor reads attributes first, then installs the VerticalSeekBar that getSeekBar casts back
 * to.
 */
package com.ixtania.syrobot.widget.seekbar

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IntDef
import com.ixtania.syrobot.R

class VerticalRangeSeekBar : RangeSeekBar {

    @IntDef(DIRECTION_LEFT, DIRECTION_RIGHT)
    @Retention(AnnotationRetention.SOURCE)
    annotation class DirectionDef

    @DirectionDef
    var orientation: Int = DIRECTION_LEFT // 默认方向，由下往上为1,由上往下为2
        set(direction) {
            field = direction
        }

    /**
     * get背景图的资源
     *
     * @return 背景图的ID
     */
    var bgDrawableId: Int = 0
        private set

    var bgBitmap: Bitmap? = null

    var bgWidth = 0
    var bgHeight = 0

    @JvmOverloads
    constructor(context: Context?, attrs: AttributeSet? = null) : super(context, attrs) {
        initAttrs(attrs)
        // attrs is null when the view is built in code; the seek bar then keeps its defaults.
        initSeekBar(attrs)
    }

    /**
     * 读取attr属性
     *
     * @param attrs AttributeSet
     */
    private fun initAttrs(attrs: AttributeSet?) {
        // Any exception here is caught and printed, which leaves orientation at DIRECTION_LEFT and
        // no background bitmap.
        try {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.VerticalRangeSeekBar)
            this.orientation = typedArray.getInt(R.styleable.VerticalRangeSeekBar_rsb_orientation, DIRECTION_LEFT)
            bgDrawableId = typedArray.getResourceId(R.styleable.VerticalRangeSeekBar_rsb_bg_drawable, R.drawable.rsb_default_bg)
            bgWidth = typedArray.getDimension(R.styleable.VerticalRangeSeekBar_rsb_bg_width, Utils.dp2px(context, 63f)).toInt()
            bgHeight = typedArray.getDimension(R.styleable.VerticalRangeSeekBar_rsb_bg_height, Utils.dp2px(context, 215f)).toInt()
            typedArray.recycle()
            setBgDrawableId(bgDrawableId, bgWidth, bgHeight)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    protected fun initSeekBar(attrs: AttributeSet?) {
        setSeekBar(VerticalSeekBar(this, attrs, true))
    }

    // View在旋转方向发生变化时，需要在onSizeChanged中交换一下宽高
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(h, w, oldh, oldw)
    }

    // View在旋转方向发生变化时，需要在onMeasure中交换一下宽高
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // 宽／高较小的作为progress的padding值且高度是只能由progress的padding决定
        // 此处高度就是padding值*2加上progress的高度
        // 或者设置view的高度为warp_content
        val heightSize = View.MeasureSpec.getSize(widthMeasureSpec)

        val hmode = View.MeasureSpec.getMode(widthMeasureSpec)

        var newHeightMeasureSpec = widthMeasureSpec

        // The rewritten spec goes to the base class as its width, and the original height spec
        // passes through unchanged.
        if (hmode == View.MeasureSpec.EXACTLY) {
            newHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(heightSize, View.MeasureSpec.EXACTLY)
        } else if (hmode == View.MeasureSpec.AT_MOST && parent is ViewGroup && heightSize.toFloat() == ViewGroup.LayoutParams.MATCH_PARENT.toFloat()) {
            newHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec((parent as ViewGroup).measuredHeight, View.MeasureSpec.AT_MOST)
        } else {
            // 高度是只能由progress的padding决定
            newHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(2 * getProgressTop() + getProgressHeight(), View.MeasureSpec.EXACTLY)

        }

        super.onMeasure(newHeightMeasureSpec, heightMeasureSpec)

    }

    override fun onDraw(canvas: Canvas) {
        // The background is drawn before rotating, so it stays in screen coordinates.
        onDrawBg(canvas)
        if (orientation == DIRECTION_LEFT)
        //如果方向为从下往上，就不需要翻转画布撒
        {
            // A base-frame point (x, y) lands at screen (y, height − x), so x = 0 is the bottom
            // edge.
            canvas.rotate(-90f)
            canvas.translate(-height.toFloat(), 0f)
        } else
        // 其他情况都需要翻转画布
        {
            // Here (x, y) lands at (width − y, x), so x = 0 is the top edge.
            canvas.rotate(90f)
            canvas.translate(0f, -width.toFloat())
        }
        super.onDraw(canvas)
    }

    /**
     * 画背景
     *
     * @param canvas Canvas
     */
    protected fun onDrawBg(canvas: Canvas) {
        // Both rectangles use the bgWidth and bgHeight fields, which anchors the image at the
        // top-right corner; a null bitmap draws nothing.
        val src = Rect(0, 0, bgWidth, bgHeight)
        val dst = Rect(width - bgWidth, 0, width, bgHeight)
        if (bgBitmap != null)
            canvas.drawBitmap(bgBitmap!!, src, dst, null)
    }

    /**
     * 设置背景图片
     *
     * @param bgDrawableId 背景图的资源ID
     * @param width        bitmap的宽度
     * @param height       bitmap的高度
     */
    fun setBgDrawableId(bgDrawableId: Int, width: Int, height: Int) {
        // The early return keeps the previous id and bitmap, and bgWidth and bgHeight are not
        // updated here.
        if (bgDrawableId == 0 || resources == null || width <= 0 || height <= 0)
            return
        this.bgDrawableId = bgDrawableId
        val drawable = resources.getDrawable(bgDrawableId, null)
        bgBitmap = Utils.drawableToBitmap(width, height, drawable)
    }

    protected override fun getEventX(event: MotionEvent): Float {
        // This inverts the onDraw mapping: with height 300, a DIRECTION_LEFT touch at y = 50 gives
        // x = 250.
        return if (orientation == DIRECTION_LEFT) height - event.y else event.y
    }

    protected override fun getEventY(event: MotionEvent): Float {
        // With width 80, a DIRECTION_RIGHT touch at x = 20 gives y = 60.
        return if (orientation == DIRECTION_LEFT) event.x else width + -event.x
    }

    /**
     * 返回VerticalSeekBar类型的seekbar
     */
    override fun getSeekBar(): VerticalSeekBar {
        // The cast relies on initSeekBar having installed a VerticalSeekBar.
        return super.getSeekBar() as VerticalSeekBar
    }


    companion object {
        /**
         * 由下往上
         *
         */
        const val DIRECTION_LEFT = 1
        /**
         * 由上往下
         *
         */
        const val DIRECTION_RIGHT = 2
    }

}
