/*
 * Draws a range seek bar turned on its side, with a background image anchored to its right edge.
 * The constructor reads the orientation and background attributes, then swaps in a
 * VerticalSeekBar. Each draw first paints the background in the view's own coordinates, then
 * rotates the canvas by -90 or 90 degrees and lets RangeSeekBar draw as if horizontal. getEventX
 * and getEventY map touches into that same rotated space, so the base class hit-tests against what
 * it drew. onMeasure builds the width from the bar's progress extent.
 */
package com.sysaro.myseekbar

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IntDef

class VerticalRangeSeekBar @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null) :
  RangeSeekBar(context, attrs) {

  companion object {
    const val DIRECTION_LEFT = 1
    const val DIRECTION_RIGHT = 2
  }

  /**
   * Built by setBgDrawableId at bgWidth by bgHeight pixels; when null, no background is drawn.
   */
  var bgBitmap: Bitmap? = null
  var bgDrawableId: Int = 0
    private set

  var bgWidth: Int = 0
  var bgHeight: Int = 0

  /**
   * Chooses both the canvas rotation in onDraw and the touch mapping, so the two always agree.
   */
  var orientation = DIRECTION_LEFT

  /**
   * Runs after RangeSeekBar's constructor, so the seekBar created there is replaced here.
   */
  init {
    initAttrs(attrs)
    initSeekBar(attrs)
  }

  private fun initAttrs(attrs: AttributeSet?) {
    try {
      val ta = context.obtainStyledAttributes(attrs, R.styleable.VerticalRangeSeekBar)
      orientation = ta.getInt(R.styleable.VerticalRangeSeekBar_rsb_orientation, DIRECTION_LEFT)
      bgDrawableId =
        ta.getResourceId(R.styleable.VerticalRangeSeekBar_rsb_bg_drawable, R.drawable.rsb_default_bg)
      bgWidth = ta.getDimension(R.styleable.VerticalRangeSeekBar_rsb_bg_width,
        Utils.dp2px(context, 63f)).toInt()
      bgHeight = ta.getDimension(R.styleable.VerticalRangeSeekBar_rsb_bg_height,
        Utils.dp2px(context, 215f)).toInt()
      ta.recycle()

      // Runs after recycle, using the sizes just read; with the defaults that is a 63 by 215 dp
      // bitmap.
      setBgDrawableId(bgDrawableId, bgWidth, bgHeight)
    } catch (e: Exception) {
      // Any failure in reading attributes or loading the drawable is only printed, and fields
      // assigned before it keep their values.
      e.printStackTrace()
    }
  }

  protected fun initSeekBar(attrs: AttributeSet?) {
    // attrs is null when the view is built in code; the seek bar then keeps its defaults.
    seekBar =
        VerticalSeekBar(this, attrs, true)
  }

  // The bar is drawn rotated, so width and height are swapped for the parent
  override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
    super.onSizeChanged(h, w, oldh, oldw)
  }

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    var widthMeasureSpec = widthMeasureSpec
    val widthSize = View.MeasureSpec.getSize(widthMeasureSpec)
    val widthMode = View.MeasureSpec.getMode(widthMeasureSpec)
    if (widthMode == View.MeasureSpec.EXACTLY) {
      widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(widthSize, View.MeasureSpec.EXACTLY)
    } else if (widthMode == View.MeasureSpec.AT_MOST && parent is ViewGroup) {
      // An AT_MOST width inside a ViewGroup is capped at the parent's measured height when the
      // size equals MATCH_PARENT.
      if (widthSize == ViewGroup.LayoutParams.MATCH_PARENT) {
        val parent = parent as ViewGroup
        widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(parent.measuredHeight,
            View.MeasureSpec.AT_MOST)
      } else {
        // The width fits the bar plus equal margins on both sides: progressTop 10 and
        // progressHeight 20 give exactly 40 px. The height spec is passed on unchanged.
        widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(progressTop * 2 + progressHeight,
            View.MeasureSpec.EXACTLY)
      }
    } else {
      widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(progressTop * 2 + progressHeight,
          View.MeasureSpec.EXACTLY)
    }
    super.onMeasure(widthMeasureSpec, heightMeasureSpec)
  }

  override fun onDraw(canvas: Canvas) {
    // Drawn before the rotation, so the bitmap stays upright.
    onDrawBg(canvas)
    if (orientation == DIRECTION_LEFT) {
      // After rotate(-90) and this translate, drawing point (x, y) lands at screen (y, height -
      // x), so progress runs from bottom to top.
      canvas.rotate(-90f)
      canvas.translate(-height.toFloat(), 0f)
    } else {
      // After rotate(90) and this translate, drawing point (x, y) lands at screen (width - y, x),
      // so progress runs from top to bottom.
      canvas.rotate(90f)
      canvas.translate(0f, -width.toFloat())
    }
    super.onDraw(canvas)
  }

  protected fun onDrawBg(canvas: Canvas) {
    val srcRect = Rect(0, 0, bgWidth, bgHeight)
    // Right-aligned: a view 100 px wide with bgWidth 63 gives Rect(37, 0, 100, 215).
    val dstRect = Rect(width - bgWidth, 0,
        width, bgHeight)

    if (bgBitmap != null) {
      canvas.drawBitmap(bgBitmap!!, srcRect, dstRect, null)
    }
  }

  fun setBgDrawableId(bgDrawableId: Int, width: Int, height: Int) {
    // Returns early and keeps the previous id and bitmap when the id is 0, the size is not
    // positive, or there are no resources.
    if (bgDrawableId == 0 || resources == null || width <= 0 || height <= 0) {
      return
    }
    this.bgDrawableId = bgDrawableId
    val drawable = resources!!.getDrawable(bgDrawableId, null)
    bgBitmap = Utils.drawableToBitmap(width, height, drawable)
  }

  // Map touch coordinates into the rotated drawing space
  override fun getEventX(event: MotionEvent): Float {
    return if (orientation == DIRECTION_LEFT) {
      // Inverts the screen mapping from onDraw: touch y 150 in a 200 px tall view becomes drawing
      // x 50.
      height - event.y
    } else {
      event.y
    }
  }

  override fun getEventY(event: MotionEvent): Float {
    return if (orientation == DIRECTION_LEFT) {
      event.x
    } else {
      width - event.x
    }
  }

  /**
   * This cast holds only while seekBar is still the VerticalSeekBar set in initSeekBar.
   */
  val seekBar_2 : VerticalSeekBar
    get() = seekBar as VerticalSeekBar

  @Retention(AnnotationRetention.SOURCE)
  @IntDef(DIRECTION_LEFT, DIRECTION_RIGHT)
  annotation class DirectionDef
}
