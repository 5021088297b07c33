/*
 * Collects freehand strokes on a bitmap-backed canvas, samples each stroke into left, center and
 * right positions, and turns those point lists into a sequence of DifferentialDrawStep objects
 * with separate left and right amounts. Touch events append Paths to mAllTouchPaths and paint them
 * into imageBitmap through mCanvas. Undo, redo, clear and the image loaders rebuild that bitmap
 * from mOriginBitmap plus the remaining strokes. start or getTotalPathPointList run
 * getMotorPoints, which samples one stroke per ValueAnimator run and chains itself until every
 * stroke has a list in mTotalMotorPoints. getDrawSteps then joins loaded and sampled lists, emits
 * steps within and between them, and leaves the joined lists for onDraw to show; onSizeChanged
 * must run before any method that dereferences mCanvas.
 */
package com.miveria.libdraw

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.Point
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.animation.LinearInterpolator
import kotlin.math.abs
import kotlin.math.roundToInt

class DrawDifferentialView @JvmOverloads constructor(
        c: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
) : View(c, attrs, defStyle) {

    companion object {
        private const val TAG = "DrawDifferentialView"

        //背景线
        private const val BG_STROKE_WIDTH = 0 //背景线宽


        /**
         * Spacing between grid lines; the same value, written as 29.7f, divides distances into
         * whole units in the step builders and caps merging in getCaleDrawSteps.
         */
        private const val BG_LINE_SPACE = 29.7f //背景线距离

        // 触摸事件
        private const val TOUCH_TOLERANCE = 5f

        //轮距
        private const val WHEEL_SPACE = 245.02501f

        //轮宽
        private const val WHEEL_WIDTH = 16.038f

        //动画
        //路径采样动画时长，单位毫秒
        private const val ANIM_DURATION = 3000L
    }

    /**
     * Used only to blit imageBitmap in drawBackgroundBitmap.
     */
    private val mBitmapPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG) //位图画笔

    /**
     * Holds the number of grid cells across (x) and down (y), not a position; onSizeChanged sets
     * it and drawBgLine reads it.
     */
    private val gridPoint = Point() //背景网格
    /**
     * gridXWidth and gridYWidth are recomputed on every drawBgLine call as cell count times
     * bgSpace.
     */
    private var gridXWidth = 0f
    private var gridYWidth = 0f
    private val gridPaint = Paint(Paint.ANTI_ALIAS_FLAG) //背景线画笔
    private val gridFillPaint = Paint(Paint.ANTI_ALIAS_FLAG) //背景填充画笔
    private val bgSpace = BG_LINE_SPACE //背景网格距离

    //位图背景
    private var imageBitmap: Bitmap? = null
    /**
     * Draws into imageBitmap and is replaced whenever imageBitmap is, so strokes always land in
     * the bitmap that onDraw shows.
     */
    private var mCanvas: Canvas? = null
    /**
     * Background kept by loadImage; undo, redo and clear copy it again before repainting strokes,
     * and strokes are only ever drawn into the copy.
     */
    private var mOriginBitmap: Bitmap? = null

    //画笔触摸
    private var mCurrentTouchPath = Path()
    /**
     * Last accepted touch position; onTouchMove measures the tolerance against it and uses it as
     * the quad control point.
     */
    private var tmpTouchX: Float = 0.toFloat()
    private var tmpTouchY: Float = 0.toFloat()
    /**
     * Finished strokes in drawing order; doubles as the undo stack, and getMotorPoints samples
     * them by index.
     */
    private val mAllTouchPaths = ArrayList<Path>()
    /**
     * Redo stack of strokes removed by undo; notifyStep(true) empties it, so any new stroke drops
     * redo history.
     */
    private val mRedoCenterPath = ArrayList<Path>()

    private var onPathChangeListener: OnPathChangeListener? = null //绘制改变监听
    private var onAnimEnd: OnAnimEnd? = null

    //加载的画笔轨迹
    private var mLoadedTouchPath = ArrayList<Path>()
    /**
     * Point lists from loadHistoryPathPointList; getDrawSteps places them before the freshly
     * sampled lists.
     */
    private var mLoadedMotorPoints = ArrayList<ArrayList<MotorPoint>>()
    /**
     * Joined list built by getDrawSteps and drawn by drawMotorPoints; it stays empty until
     * getDrawSteps runs and is cleared by undo, redo and the reset methods.
     */
    private var mAllMotorPoints = ArrayList<ArrayList<MotorPoint>>()

    //全部画笔轨迹
    internal val mTotalMotorPoints = ArrayList<ArrayList<MotorPoint>>()

    /**
     * Black for touch strokes drawn into the bitmap, red for sampled wheel points drawn in onDraw.
     */
    private val mTouchPathPaint = Paint(Paint.ANTI_ALIAS_FLAG) //画笔
    private val mMotorPathPaint = Paint(Paint.ANTI_ALIAS_FLAG) //画笔

    /**
     * Index into mAllTouchPaths of the next stroke getMotorPoints samples; set back to 0 when
     * sampling finishes or state is reset.
     */
    private var pathIndex = 0
    private var mTouchPathValueAnimator: ValueAnimator? = null
    /**
     * The sampler currently running for one stroke; undo and redo check it, and loadEmpty and
     * clear cancel it.
     */
    private var tmpValueAnimator: ValueAnimator? = null

    init {
        //背景
        gridPaint.color = Color.LTGRAY
        gridPaint.style = Paint.Style.STROKE
        gridPaint.strokeWidth = DisplayUtil.dp2px(context, BG_STROKE_WIDTH).toFloat()
        gridFillPaint.color = Color.parseColor("#50E0435F")
        gridFillPaint.style = Paint.Style.FILL
        gridFillPaint.strokeWidth = bgSpace

        //画笔
        mTouchPathPaint.isDither = true;
        mTouchPathPaint.isFilterBitmap = true;
        mTouchPathPaint.color = Color.BLACK
        mTouchPathPaint.style = Paint.Style.STROKE
        // Both stroke paints are 29.7 / 3 = 9.9 pixels wide with round joins and caps, so a
        // single-point path renders as a dot.
        mTouchPathPaint.strokeWidth = bgSpace / 3f
        mTouchPathPaint.strokeJoin = Paint.Join.ROUND
        mTouchPathPaint.strokeCap = Paint.Cap.ROUND
        mTouchPathPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OVER)

        mMotorPathPaint.isDither = true;
        mMotorPathPaint.isFilterBitmap = true;
        mMotorPathPaint.color = Color.RED
        mMotorPathPaint.style = Paint.Style.STROKE
        mMotorPathPaint.strokeWidth = bgSpace / 3f
        mMotorPathPaint.strokeJoin = Paint.Join.ROUND
        mMotorPathPaint.strokeCap = Paint.Cap.ROUND
        mMotorPathPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OVER)
    }

    /**
     * Lets the framework measure first, then overrides the result with a size fitted to
     * imageBitmap.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        measureSavedDrawBitmapSize(widthMeasureSpec, heightMeasureSpec)
    }

    //根据背景图的大小 测量View
    private fun measureSavedDrawBitmapSize(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Only the size part of each spec is read; the mode is ignored, so EXACTLY, AT_MOST and
        // UNSPECIFIED are treated alike.
        val widthSize = View.MeasureSpec.getSize(widthMeasureSpec)
        val heightSize = View.MeasureSpec.getSize(heightMeasureSpec)
        var measuredWidth = widthSize
        var measuredHeight = heightSize
        // Without a bitmap the view takes the spec sizes as given.
        if (imageBitmap != null) {
            // A portrait bitmap taller than the space keeps the full height and scales width:
            // 1000x2000 in a height of 1500 gets 1500 * 1000 / 2000 = 750 wide. Integer division
            // truncates.
            if (imageBitmap!!.height > heightSize && imageBitmap!!.height > imageBitmap!!.width) {
                measuredWidth = heightSize * imageBitmap!!.width / imageBitmap!!.height
                setMeasuredDimension(measuredWidth, measuredHeight)
                return
            }

            // A landscape bitmap wider than the space keeps the full width: 2000x1000 in a width
            // of 1080 gets 1080 * 1000 / 2000 = 540 high.
            if (imageBitmap!!.width > widthSize && imageBitmap!!.width > imageBitmap!!.height) {
                measuredHeight = widthSize * imageBitmap!!.height / imageBitmap!!.width
                setMeasuredDimension(measuredWidth, measuredHeight)
                return
            }

            // Any other bitmap, including a square one, is measured at its own pixel size.
            measuredHeight = imageBitmap!!.height
            measuredWidth = imageBitmap!!.width
        }
        setMeasuredDimension(measuredWidth, measuredHeight)
    }

    /**
     * Runs on first layout and on each resize; a blank bitmap is made only when none was loaded,
     * so a later resize keeps the existing bitmap and its size.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        //默认生成
        if (imageBitmap == null) {
            imageBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        }
        // A fresh Canvas is bound on every call, which is what gives mCanvas its first non-null
        // value.
        mCanvas = Canvas(imageBitmap!!)
        //透明
        mCanvas!!.drawColor(Color.TRANSPARENT)

        // Cell counts from the new size: width 1080 gives (1080 / 29.7).toInt() - 1 = 36 - 1 = 35
        // cells.
        gridPoint.x = (width / bgSpace).toInt() - 1
        gridPoint.y = (height / bgSpace).toInt() - 1
    }

    /**
     * Also paints the color over the whole backing bitmap, covering strokes already in it when the
     * color is opaque; needs mCanvas, so it is only valid after the first onSizeChanged.
     */
    override fun setBackgroundColor(color: Int) {
        mCanvas!!.drawColor(color)
        super.setBackgroundColor(color)
    }

    /**
     * Layer order: bitmap with background and strokes, then grid lines over it, then the red wheel
     * points from the last getDrawSteps.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawBackgroundBitmap(canvas)
        drawBgLine(canvas)
        drawMotorPoints(canvas)
    }

    /**
     * Draws only the left and right points, not the centers, of every list in mAllMotorPoints.
     */
    private fun drawMotorPoints(canvas: Canvas) {
        mAllMotorPoints.forEach {
            it.forEach {
                canvas.drawPoint(
                        it.leftPoint.x.toFloat(),
                        it.leftPoint.y.toFloat(),
                        mMotorPathPaint
                )
                canvas.drawPoint(
                        it.rightPoint.x.toFloat(),
                        it.rightPoint.y.toFloat(),
                        mMotorPathPaint
                )
            }
        }
    }

    private fun drawBackgroundBitmap(canvas: Canvas) {
        canvas.drawBitmap(imageBitmap!!, 0f, 0f, mBitmapPaint)
    }

    /**
     * Centers the grid: with width 1080 and 35 cells, gridXWidth = 1039.5 and startX = (1080 -
     * 1039.5) / 2 = 20.25.
     */
    private fun drawBgLine(canvas: Canvas) {
        gridXWidth = bgSpace * gridPoint.x
        gridYWidth = bgSpace * gridPoint.y
        val startX = (width - gridXWidth) / 2
        val startY = (height - gridYWidth) / 2
        var i = 0
        // Loops while i <= count, so 35 cells give 36 vertical lines including both borders.
        while (i <= gridPoint.x) {
            canvas.drawLine(
                startX + i * bgSpace,
                startY,
                startX + i * bgSpace,
                startY + gridYWidth,
                gridPaint
            )
            i++
        }
        i = 0
        while (i <= gridPoint.y) {
            canvas.drawLine(
                startX,
                startY + i * bgSpace,
                startX + gridXWidth,
                startY + i * bgSpace,
                gridPaint
            )
            i++
        }
    }

    /// #region 绘制

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Only the primary-pointer DOWN, MOVE, UP and CANCEL actions are handled; other actions
        // fall to else but are still consumed and trigger a redraw.
        when (event.action) {
            MotionEvent.ACTION_DOWN -> onTouchDown(event.x, event.y)
            MotionEvent.ACTION_MOVE -> onTouchMove(event.x, event.y)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> onTouchUpCancel()
            else -> {
            }
        }
        invalidate()
        // Returning true keeps the view receiving the rest of the gesture after ACTION_DOWN.
        return true
    }

    private fun onTouchDown(x: Float, y: Float) {
        // A new Path object per stroke, since the previous one is already stored in mAllTouchPaths
        // and must not change.
        mCurrentTouchPath = Path()
        mCurrentTouchPath.reset()//清除路径图
        mCurrentTouchPath.moveTo(x, y)
        // lineTo the same point gives a zero-length segment, which the round cap paints as a dot
        // for a tap.
        mCurrentTouchPath.lineTo(x, y)
        tmpTouchX = x
        tmpTouchY = y
        mCanvas!!.drawPath(mCurrentTouchPath, mTouchPathPaint)
    }

    /**
     * Moves under 5 pixels (TOUCH_TOLERANCE) on both axes are ignored; the stored point stays, so
     * the next accepted move bridges the gap.
     */
    private fun onTouchMove(x: Float, y: Float) {
        //触摸误差大于TOUCH_TOLERANCE的时候，绘制轨迹
        if (abs(x - tmpTouchX) >= TOUCH_TOLERANCE || abs(y - tmpTouchY) >= TOUCH_TOLERANCE) {
            // Curves with the previous point as control to the midpoint: last (100,100) and new
            // (110,120) give quadTo(100,100,105,110), so the path always ends at a midpoint, short
            // of the finger.
            mCurrentTouchPath.quadTo(
                    tmpTouchX,
                    tmpTouchY,
                    (x + tmpTouchX) / 2,
                    (y + tmpTouchY) / 2
            )
            tmpTouchX = x
            tmpTouchY = y
            //绘制轨迹
            mCanvas!!.drawPath(mCurrentTouchPath, mTouchPathPaint)
        }
    }

    /**
     * UP and CANCEL both commit the stroke, even when it is only the initial dot, and drop the
     * redo stack.
     */
    private fun onTouchUpCancel() {
        mAllTouchPaths.add(mCurrentTouchPath)
        notifyStep(true)
    }

    //获取路径变换产生的中间绘图步骤
    private fun getPathChangeDrawStepFromPoints(
            beforeFromPathPoints: ArrayList<MotorPoint>?,
            fromPathPoints: ArrayList<MotorPoint>,
            toPathPoints: ArrayList<MotorPoint>
    ): ArrayList<DifferentialDrawStep> {
        // Bridges two sampled lists: turn to face the next list's start, move there, then turn to
        // the next list's own heading. Needs non-empty from and to lists; getDrawSteps filters out
        // empty lists before calling.
        val differentialDrawSteps = ArrayList<DifferentialDrawStep>()
        // The current heading needs two points. With one point in from, it comes from the previous
        // list's last point; with no previous list, the first turn is skipped.
        if (fromPathPoints.size == 1) {
            if (beforeFromPathPoints == null) {
                //第一路线起步 change middle
                differentialDrawSteps.add(getPathChangeDrawStepMove(fromPathPoints.last(), toPathPoints.first()))
                // The closing turn needs a heading inside the target list, so a one-point target
                // gets none.
                if (toPathPoints.size > 1) {
                    differentialDrawSteps.add(getPathChangeDrawStepTurn(fromPathPoints.last().centerPoint, toPathPoints.first().centerPoint, toPathPoints[1].centerPoint));
                }
            } else {
                //中间路线起步
                val tmpRotateA = beforeFromPathPoints.last().centerPoint
                val tmpRotateB = fromPathPoints.last().centerPoint
                differentialDrawSteps.add(getPathChangeDrawStepTurn(tmpRotateA, tmpRotateB, toPathPoints.first().centerPoint));
                differentialDrawSteps.add(getPathChangeDrawStepMove(fromPathPoints.last(), toPathPoints.first()))
                if (toPathPoints.size > 1) {
                    differentialDrawSteps.add(getPathChangeDrawStepTurn(fromPathPoints.last().centerPoint, toPathPoints.first().centerPoint, toPathPoints[1].centerPoint));
                }
            }
        } else {
            //middle change middle
            val tmpRotateA = fromPathPoints[fromPathPoints.lastIndex - 1].centerPoint
            // Heading is taken from the last two samples of from.
            val tmpRotateB = fromPathPoints.last().centerPoint
            differentialDrawSteps.add(getPathChangeDrawStepTurn(tmpRotateA, tmpRotateB, toPathPoints.first().centerPoint));
            differentialDrawSteps.add(getPathChangeDrawStepMove(fromPathPoints.last(), toPathPoints.first()))
            if (toPathPoints.size > 1) {
                differentialDrawSteps.add(getPathChangeDrawStepTurn(fromPathPoints.last().centerPoint, toPathPoints.first().centerPoint, toPathPoints[1].centerPoint));
            }
        }
        return differentialDrawSteps;
    }

    /**
     * Both wheels go FORWARD_ with counts from caleUnit between matching wheel points, divided by
     * 29.7 and rounded: 89.1 gives 3, 44.5 gives 1.498, so 1. These counts are already whole, so
     * they skip getUnitDrawSteps.
     */
    private fun getPathChangeDrawStepMove(
            motorPointA: MotorPoint,
            motorPointB: MotorPoint
    ): DifferentialDrawStep {
        val differentialDrawStep = DifferentialDrawStep()
        val unitA = (DrawUtil.instance.caleUnit(motorPointA.leftPoint, motorPointB.leftPoint) / 29.7f).roundToInt()
        val unitB = (DrawUtil.instance.caleUnit(motorPointA.rightPoint, motorPointB.rightPoint) / 29.7f).roundToInt()
        differentialDrawStep.setLeft(
                DrawDirection.FORWARD_,
                unitA
        )
        differentialDrawStep.setRight(
                DrawDirection.FORWARD_,
                unitB
        )
        return differentialDrawStep
    }

    /**
     * Turns calAngle of A, B, C into a count with round(|2.6666667 * angle|): 45 gives 120 and -30
     * gives 80. Non-negative angles, including 0, map to TURN_RIGHT, negative ones to TURN_LEFT.
     */
    private fun getPathChangeDrawStepTurn(
            pointA: Point,
            pointB: Point,
            pointC: Point
    ): DifferentialDrawStep {
        val differentialDrawStep = DifferentialDrawStep()
        //draw turn
        val angle = DrawUtil.instance.calAngle(
                pointA,
                pointB,
                pointC
        )
        //角度转格子数
        val units = abs(2.6666667f * angle).roundToInt()
        if (angle >= 0) {
            differentialDrawStep.setTurn(
                    DrawType.TURN_RIGHT,
                    units
            )
        } else {
            differentialDrawStep.setTurn(
                    DrawType.TURN_LEFT,
                    units
            )
        }
        return differentialDrawStep
    }

    //直边 + 弧边
    private fun caleDrawStep(points: ArrayList<MotorPoint>): ArrayList<DifferentialDrawStep> {
        // Three passes: raw per-sample steps framed by setDown and setUp, merging of similar
        // consecutive steps, then conversion of moves to whole units.
        Log.d(TAG, "caleDrawStep: ")
        return getUnitDrawSteps(getCaleDrawSteps(getDrawStepsFromPoints(points)))
    }

    //空格子
    private fun getDrawStepsFromPoints(motorPointsList: ArrayList<MotorPoint>): ArrayList<DifferentialDrawStep> {
        // The result always starts with a setDown step and ends with a setUp step, so even a
        // one-point list yields two steps.
        Log.d(TAG, "getDrawStepsFromPoints: ")
        val differentialDrawSteps = ArrayList<DifferentialDrawStep>()
        var differentialDrawStep: DifferentialDrawStep

        differentialDrawStep = DifferentialDrawStep()
        differentialDrawStep.setDown()
        differentialDrawSteps.add(differentialDrawStep)

        (1..motorPointsList.lastIndex).forEach {
            // One candidate step per consecutive pair of samples, with each wheel's amount from
            // caleUnit between that wheel's two positions.
            differentialDrawStep = DifferentialDrawStep()
            val tmpLeftUnit = DrawUtil.instance.caleUnit(
                    motorPointsList[it - 1].leftPoint,
                    motorPointsList[it].leftPoint
            )
            // A wheel that did not move gets FORWARD_ with 0; otherwise the 4-point calAngle
            // compares the wheel's motion with the center's motion, giving BACK____ at 90 or more
            // and FORWARD_ below.
            if (tmpLeftUnit > 0) {
                //判断左轮动，左轮是前 
                val angle = DrawUtil.instance.calAngle(
                        motorPointsList[it - 1].leftPoint,
                        motorPointsList[it].leftPoint,
                        motorPointsList[it - 1].centerPoint,
                        motorPointsList[it].centerPoint
                )
                if (angle >= 90) {
                    differentialDrawStep.setLeft(
                            DrawDirection.BACK____,
                            tmpLeftUnit
                    )
                } else {
                    differentialDrawStep.setLeft(
                            DrawDirection.FORWARD_,
                            tmpLeftUnit
                    )
                }
            } else {
                differentialDrawStep.setLeft(
                        DrawDirection.FORWARD_,
                        0
                )
            }
            val tmpRightUnit = DrawUtil.instance.caleUnit(
                    motorPointsList[it - 1].rightPoint,
                    motorPointsList[it].rightPoint
            )
            // Same rule for the right wheel.
            if (tmpRightUnit > 0) {
                //判断右轮动，右轮是前 
                val angle = DrawUtil.instance.calAngle(
                        motorPointsList[it - 1].rightPoint,
                        motorPointsList[it].rightPoint,
                        motorPointsList[it - 1].centerPoint,
                        motorPointsList[it].centerPoint
                )
                if (angle >= 90) {
                    differentialDrawStep.setRight(
                            DrawDirection.BACK____,
                            tmpRightUnit
                    )
                } else {
                    differentialDrawStep.setRight(
                            DrawDirection.FORWARD_,
                            tmpRightUnit
                    )
                }
            } else {
                differentialDrawStep.setRight(
                        DrawDirection.FORWARD_,
                        0
                )
            }
            // A pair is kept only when both wheel amounts are non-zero; a dropped pair adds
            // nothing, and the next pair starts from the later sample.
            if (tmpLeftUnit != 0 && tmpRightUnit != 0) {
                differentialDrawSteps.add(differentialDrawStep)
            }
        }

        differentialDrawStep = DifferentialDrawStep()
        differentialDrawStep.setUp()
        differentialDrawSteps.add(differentialDrawStep)

        return differentialDrawSteps
    }

    //合并连续同向的移动步骤
    private fun getCaleDrawSteps(differentialDrawSteps: ArrayList<DifferentialDrawStep>): ArrayList<DifferentialDrawStep> {
        // Fewer than two input steps give an empty result; from caleDrawStep the input always
        // holds at least the down and up steps.
        val stepsCale = ArrayList<DifferentialDrawStep>()
        //前两个默认添加
        if (differentialDrawSteps.size > 1) {
            // The first two steps are copied without checks; the down step is never merged, though
            // later steps may merge into the second.
            stepsCale.add(differentialDrawSteps.first())
            stepsCale.add(differentialDrawSteps[1])
        }

        if (differentialDrawSteps.size > 2) {
            for (x in (2..differentialDrawSteps.lastIndex)) {
                // Compares against the last output step, so a run of similar moves folds into one
                // growing step.
                val lastOne = stepsCale.last()
                val nowOne = differentialDrawSteps[x]
                //与上一个同向移动能够合并，并且左右差值小于1个格距，则相加，否则加入
                if (nowOne.drawType == DrawType.MOVE && nowOne.leftDirection == lastOne.leftDirection &&
                        nowOne.rightDirection == lastOne.rightDirection &&
                        abs(lastOne.leftUnit - lastOne.rightUnit) < 29.7f
                ) {
                    // Merge example: last left 40, right 30 (gap 10 < 29.7) and current left 35,
                    // right 35 with matching directions give left 75, right 65. Only the last
                    // step's gap is tested, so once it reaches 29.7 nothing more merges into it.
                    val differentialDrawStep = DifferentialDrawStep()
                    differentialDrawStep.setLeft(
                            nowOne.leftDirection,
                            nowOne.leftUnit + lastOne.leftUnit
                    )
                    differentialDrawStep.setRight(
                            nowOne.rightDirection,
                            nowOne.rightUnit + lastOne.rightUnit
                    )
                    // Replaces, rather than edits, the last step.
                    stepsCale.removeLast()
                    stepsCale.add(differentialDrawStep)
                } else {
                    // The up step or any non-matching move is kept as is and becomes the next
                    // merge target.
                    stepsCale.add(differentialDrawSteps[x])
                }
            }
        }
        return stepsCale
    }

    //返回补偿为整格的步骤
    private fun getUnitDrawSteps(finalDrawStep: ArrayList<DifferentialDrawStep>): java.util.ArrayList<DifferentialDrawStep> {
        Log.d(TAG, "getUnitDrawSteps: " + finalDrawStep)
        val fillStepsList = ArrayList<DifferentialDrawStep>()
        finalDrawStep.forEach {
            // MOVE steps are rebuilt with each wheel's amount divided by 29.7 and rounded: 75
            // becomes 3 (2.53) and 65 becomes 2 (2.19). Other step types pass through as the same
            // objects.
            if (it.drawType == DrawType.MOVE) {
                val differentialDrawStep = DifferentialDrawStep()
                differentialDrawStep.leftDirection = it.leftDirection
                differentialDrawStep.rightDirection = it.rightDirection
                differentialDrawStep.leftUnit = (it.leftUnit / 29.7f).roundToInt()
                differentialDrawStep.rightUnit =
                        (it.rightUnit / 29.7f).roundToInt()
                fillStepsList.add(differentialDrawStep)
            } else {
                fillStepsList.add(it)
            }
        }
        return fillStepsList
    }

    //逐条路径采样电机点，全部完成后回调onAnimEnd
    internal fun getMotorPoints(onAnimEnd: OnAnimEnd?) {
        // Samples stroke pathIndex, then calls itself from onAnimationEnd for the next one, so
        // strokes are sampled one after another, each taking ANIM_DURATION (3000 ms) of real time.
        // When pathIndex passes the last stroke it resets to 0 and calls onAnimEnd.
        Log.d(TAG, "getPathPoints: pathIndex：$pathIndex")
        invalidate()
        if (pathIndex > mAllTouchPaths.lastIndex) {
            Log.d(TAG, "getPathPoints: >>>>>>>>")
            pathIndex = 0
            onAnimEnd?.onEnd()
            return
        }

        val motorPathPaint2 = mAllTouchPaths[pathIndex]
        //获取路径上点的坐标集合
        val measure = PathMeasure(motorPathPaint2, false)
        // Trims 9.900001 from each end: a stroke 200 long keeps 9.9 to 190.1, about 180.2. A
        // stroke no longer than about 19.8, such as a tap, yields an empty segment with length 0.
        val pathMiddleDistance = measure.length
        val path = Path()
        // startWithMoveTo true makes the segment begin its own contour in the empty path.
        measure.getSegment(9.900001f, pathMiddleDistance - 9.900001f, path, true)
        //get center path
        val measureCenter = PathMeasure(path, false)
        val distanceCenter = measureCenter.length
        val mCurrentPosition = FloatArray(2)//点坐标holder
        val mCurrentTan = FloatArray(2)//tan holder
        var motorPoints = ArrayList<MotorPoint>()

        // The animator drives integer distances from 0 to the length over 3000 ms, linearly. One
        // sample is taken per frame, so the sample count follows the frame rate, not the stroke
        // length, and truncation can repeat a distance on consecutive frames.
        if (distanceCenter > 0) {
            //默认3秒位移完成
            tmpValueAnimator = ValueAnimator.ofInt(0, distanceCenter.toInt())
            tmpValueAnimator!!.duration = ANIM_DURATION
            tmpValueAnimator!!.interpolator = LinearInterpolator()
            //逐点轮询
            tmpValueAnimator!!.addUpdateListener {
                // getPosTan fills the point and the unit tangent at that distance.
                val current = it.animatedValue as Int
                measureCenter.getPosTan(
                        current * 1.0f,
                        mCurrentPosition,
                        mCurrentTan
                )//只要current在变化，tan和pos在就一直有值返回 *1.0 防止编译报错

                //保存每个点的left,right,center
                val points =
                        DrawUtil.instance.getPoint(
                                PointF(
                                        mCurrentPosition[0],
                                        mCurrentPosition[1]
                                ),
                                PointF(
                                        mCurrentPosition[0] + mCurrentTan[0] * WHEEL_SPACE / 2,
                                        mCurrentPosition[1] + mCurrentTan[1] * WHEEL_SPACE / 2
                                )
                        )

                // getPoint receives the center and a point about 122.5 (WHEEL_SPACE / 2) ahead
                // along the tangent; its two results and the center are rounded to whole pixels
                // for the MotorPoint.
                val motorPoint = MotorPoint(
                        Point(
                                points[0].x.roundToInt(),
                                points[0].y.roundToInt()
                        ),
                        Point(
                                mCurrentPosition[0].roundToInt(),
                                mCurrentPosition[1].roundToInt()
                        ),
                        Point(
                                points[1].x.roundToInt(),
                                points[1].y.roundToInt()
                        )
                )

                // Appends to the list created in onAnimationStart for this stroke.
                motorPoints.add(motorPoint)
            }
            // Order matters: onAnimationStart creates and appends this stroke's list, so
            // mTotalMotorPoints keeps one entry per stroke in order. onAnimationEnd writes that
            // same list into the last slot, advances pathIndex and chains to the next stroke.
            tmpValueAnimator!!.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {

                }

                override fun onAnimationEnd(animation: Animator?) {
                    pathIndex++
                    mTotalMotorPoints[mTotalMotorPoints.size - 1] = motorPoints
                    getMotorPoints(onAnimEnd)
                }

                override fun onAnimationCancel(animation: Animator?) {
                }

                override fun onAnimationStart(animation: Animator?) {
                    motorPoints = ArrayList()
                    mTotalMotorPoints.add(motorPoints)
                }
            })
            tmpValueAnimator!!.start()
        } else {
            // A stroke too short to sample still gets an empty list, keeping one entry per stroke;
            // this branch recurses at once instead of after an animation.
            pathIndex++
            mTotalMotorPoints.add(motorPoints)
            getMotorPoints(onAnimEnd)
        }
    }

    /**
     * Stores a new outer list holding the same inner lists as the argument, rebuilds a Path per
     * list from its center points, then repaints.
     */
    fun loadHistoryPathPointList(historyPathPointList: ArrayList<ArrayList<MotorPoint>>) {
        Log.d(TAG, "loadHistoryPathPointList: " + historyPathPointList)
        mLoadedMotorPoints = ArrayList()
        mLoadedMotorPoints.addAll(historyPathPointList)
        mLoadedTouchPath = ArrayList()
        historyPathPointList.forEach { motorPointList ->
            val path = Path()
            motorPointList.forEachIndexed { index, motorPoint ->
                if (index == 0) {
                    path.moveTo(motorPoint.centerPoint.x.toFloat(), motorPoint.centerPoint.y.toFloat())
                } else {
                    if (index == motorPointList.lastIndex) {
                        path.lineTo(motorPoint.centerPoint.x.toFloat(), motorPoint.centerPoint.y.toFloat())
                    } else {
                        // Middle points use the same smoothing as onTouchMove: previous (10,20)
                        // and current (14,25) give quadTo(10,20,12,22.5). The last point is joined
                        // with a straight lineTo.
                        path.quadTo(
                                motorPointList[index - 1].centerPoint.x.toFloat(),
                                motorPointList[index - 1].centerPoint.y.toFloat(),
                                (motorPointList[index - 1].centerPoint.x + motorPoint.centerPoint.x) / 2f,
                                (motorPointList[index - 1].centerPoint.y + motorPoint.centerPoint.y) / 2f
                        )
                    }
                }
            }
            mLoadedTouchPath.add(path)
        }

        Log.d(TAG, "loadHistoryPathPointList: " + mLoadedTouchPath.size)
        invalidate()
    }

    /**
     * Clears earlier samples, then samples every stroke from pathIndex, which is 0 after any
     * completed run or reset.
     */
    fun start(onAnimEnd: OnAnimEnd) {
        this.onAnimEnd = onAnimEnd
        mTotalMotorPoints.clear()
        getMotorPoints(onAnimEnd)
    }

    //获取全部步骤。
    fun getDrawSteps(): ArrayList<DifferentialDrawStep> {
        // Synchronous: it uses whatever mTotalMotorPoints holds now, so call it after start's
        // onAnimEnd to include every stroke.
        val drawSteps = ArrayList<DifferentialDrawStep>()
        // A fresh list each call, shown by drawMotorPoints on the next redraw; this method does
        // not invalidate.
        mAllMotorPoints = ArrayList()
        // Empty lists, from strokes too short to sample, are filtered out, so their neighbours are
        // bridged directly.
        if (mLoadedMotorPoints.size > 0) {
            mAllMotorPoints.addAll(mLoadedMotorPoints.filter { it.isNotEmpty() })
        }
        mAllMotorPoints.addAll(mTotalMotorPoints.filter { it.isNotEmpty() })
        //直接根据list计算drawStep。
        when (mAllMotorPoints.size) {
            0 -> {
                //do nothing
            }
            1 -> {
                //单条路径
                drawSteps.addAll(caleDrawStep(mAllMotorPoints.first()))
            }
            // Two lists: steps of the first, the bridge to the second, then steps of the second.
            2 -> {
                //两条路径
                drawSteps.addAll(caleDrawStep(mAllMotorPoints.first()))
                drawSteps.addAll(
                        getPathChangeDrawStepFromPoints(
                                null,
                                mAllMotorPoints.first(),
                                mAllMotorPoints.last()
                        )
                )
                drawSteps.addAll(caleDrawStep(mAllMotorPoints.last()))
            }
            else -> {
                //N case
                drawSteps.addAll(caleDrawStep(mAllMotorPoints.first()))
                // For lists A, B, C the order is A, bridge(null, A, B), B, bridge(A, B, C), C; the
                // list before each bridge supplies the heading when the current list has one
                // point.
                drawSteps.addAll(
                        getPathChangeDrawStepFromPoints(
                                null,
                                mAllMotorPoints.first(),
                                mAllMotorPoints[1]
                        )
                )
                drawSteps.addAll(caleDrawStep(mAllMotorPoints[1]))
                for (x in (2..mAllMotorPoints.lastIndex)) {
                    drawSteps.addAll(
                            getPathChangeDrawStepFromPoints(
                                    mAllMotorPoints[x - 2],
                                    mAllMotorPoints[x - 1],
                                    mAllMotorPoints[x]
                            )
                    )
                    drawSteps.addAll(caleDrawStep(mAllMotorPoints[x]))
                }
            }
        }
        return drawSteps
    }

    /**
     * 获取所有线的电机点结果（直接返回内部列表），不足地方自行处理
     */
    fun getTotalPathPointList(result: OnResult) {
        // Answers at once when any lists exist; otherwise samples all strokes first and answers
        // when sampling ends, up to 3000 ms per stroke later.
        if (mTotalMotorPoints.size > 0) {
            result.onResult(mTotalMotorPoints)
        } else {
            // Unlike start, this does not clear mTotalMotorPoints or store the callback.
            getMotorPoints(object : OnAnimEnd {
                override fun onEnd() {
                    result.onResult(mTotalMotorPoints)
                }

            })
        }
    }

    /// #endregion

    /// #region 底层功能

    fun undo() {
        // The joined lists shown by drawMotorPoints no longer match the strokes, so they are
        // dropped.
        mAllMotorPoints.clear()
        // Points sampled before the change no longer match the strokes, so the next point list
        // samples them again; a run still sampling keeps its list.
        if (tmpValueAnimator?.isRunning != true) mTotalMotorPoints.clear()
        if (mAllTouchPaths.size > 0) {
            // Clears the current bitmap before loadImage swaps in a fresh copy of mOriginBitmap;
            // with no mOriginBitmap, loadImage makes a blank one at view size.
            mCanvas!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            loadImage(mOriginBitmap)
            Log.d(TAG, "undo: " + mRedoCenterPath + "," + mAllTouchPaths)
            // Moves the newest stroke to the redo stack, then repaints the remaining strokes in
            // order onto the restored background.
            mRedoCenterPath.add(mAllTouchPaths.last())
            mAllTouchPaths.removeLast()
            if (mAllTouchPaths.size > 0) {
                mAllTouchPaths.forEach {
                    mCanvas!!.drawPath(
                            it,
                            mTouchPathPaint
                    )
                }
            }
            invalidate()
            // false keeps the redo stack that was just filled.
            notifyStep(false)
        }
    }

    fun redo() {
        mAllMotorPoints.clear()
        if (tmpValueAnimator?.isRunning != true) mTotalMotorPoints.clear()
        // Puts the most recently undone stroke back and repaints all strokes over a fresh copy of
        // the background.
        if (mRedoCenterPath.size > 0) {
            mAllTouchPaths.add(
                    mRedoCenterPath.last()
            )
            mRedoCenterPath.removeLast()
            mCanvas!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            loadImage(mOriginBitmap)
            mAllTouchPaths.forEach {
                mCanvas!!.drawPath(
                        it,
                        mTouchPathPaint
                )
            }
            invalidate()
            notifyStep(false)
        }
    }

    /**
     * Returns a mutable ARGB_8888 copy of the backing bitmap, with background and strokes but
     * without the grid or wheel points, which exist only in onDraw; null before any bitmap exists.
     */
    fun save(): Bitmap? {
        var bitmap: Bitmap? = null
        if (imageBitmap != null) {
            mCanvas!!.save()
            bitmap = imageBitmap!!.copy(Bitmap.Config.ARGB_8888, true)
        }
        return bitmap
    }

    fun loadEmpty() {
        Log.d(TAG, "loadEmpty: ")
        // Listeners are removed before cancel, because cancel also fires onAnimationEnd, which
        // would advance pathIndex and start the next stroke.
        if (tmpValueAnimator != null && tmpValueAnimator!!.isStarted) {
            tmpValueAnimator!!.removeAllListeners()
            tmpValueAnimator!!.cancel()
        }
        mAllTouchPaths.clear()
        mRedoCenterPath.clear()
        pathIndex = 0
        mTotalMotorPoints.clear()
        mAllMotorPoints.clear()
        // A blank bitmap at the current view size becomes the new background, so any loaded image
        // is dropped; notifyStep(true) reports 0 strokes and 0 redo.
        val bitmapTmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        mCanvas!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        mOriginBitmap = bitmapTmp
        loadImage(bitmapTmp)
        notifyStep(true)
    }

    fun clear() {
        Log.d(TAG, "clear: ")
        // Same reset as loadEmpty, but the background is restored from mOriginBitmap, so a loaded
        // image survives while strokes go.
        if (tmpValueAnimator != null && tmpValueAnimator!!.isStarted) {
            tmpValueAnimator!!.removeAllListeners()
            tmpValueAnimator!!.cancel()
        }
        mAllTouchPaths.clear()
        mRedoCenterPath.clear()
        pathIndex = 0
        mTotalMotorPoints.clear()
        mAllMotorPoints.clear()
        mCanvas!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        loadImage(mOriginBitmap)
        notifyStep(true)
        invalidate()
    }

    /**
     * 设置从历史画板加载背景图
     */
    fun loadHistoryImage(bitmapTmp: Bitmap?) {
        // forceClear drops strokes, redo history and sampled points before the image replaces the
        // background.
        loadImage(bitmapTmp, true)
    }

    /**
     * Keeps the given bitmap as mOriginBitmap and makes a mutable copy the new imageBitmap with a
     * new mCanvas, so later strokes land only in the copy. A null argument means a blank bitmap at
     * the current view size.
     */
    private fun loadImage(bitmapTmp: Bitmap?, forceClear: Boolean = false) {
        if (forceClear) {
            mAllTouchPaths.clear()
            mRedoCenterPath.clear()
            pathIndex = 0
            mTotalMotorPoints.clear()
            mAllMotorPoints.clear()
        }
        var bitmap = bitmapTmp
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        }
        mCanvas!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        mOriginBitmap = bitmap
        // copy(..., true) also turns an immutable source, such as a decoded resource, into one
        // that can be drawn on.
        imageBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true)
        mCanvas = Canvas(imageBitmap!!)
        invalidate()
        //不通知
    }

    /**
     * The listener receives stroke count and redo count; clearRedo empties redo first, so after a
     * new stroke the second value is 0.
     */
    private fun notifyStep(clearRedo: Boolean) {
        if (clearRedo) {
            mRedoCenterPath.clear()
        }
        onPathChangeListener?.onPathChange(
                mAllTouchPaths.size, mRedoCenterPath.size
        )
    }

    //绘制监听
    fun setOnPathChangeListener(onPathChangeListener: OnPathChangeListener) {
        this.onPathChangeListener = onPathChangeListener
    }

    /**
     * Grid variant anchored at the top-left corner: draws only interior lines at multiples of
     * bgSpace, from 1 to count - 1, across the full view.
     */
    private fun drawLine(canvas: Canvas) {
        for (i in 1 until gridPoint.x) {
            canvas.drawLine(
                    i * bgSpace,
                    0f,
                    i * bgSpace,
                    height.toFloat(),
                    gridPaint
            )
        }
        for (i in 1 until gridPoint.y) {
            canvas.drawLine(
                    0f,
                    i * bgSpace,
                    width.toFloat(),
                    i * bgSpace,
                    gridPaint
            )
        }
    }

/// #endregion

}
