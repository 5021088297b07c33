/*
 * Lets the user draw strokes over a gridded image and turns them into differential-drive step
 * commands. Touch events build smoothed Paths that are painted straight into the offscreen
 * imageBitmap through mCanvas, then pushed onto mAllTouchPaths. Undo and redo move paths between
 * that list and mRedoCenterPath and repaint the remaining strokes over mOriginBitmap. start()
 * samples each stored stroke in turn with a ValueAnimator, filling mTotalMotorPoints with left,
 * centre and right points per sample. getDrawSteps() merges history points with those samples and
 * converts each stroke, and the turn and move between consecutive strokes, into
 * DifferentialDrawStep lists.
 */
package com.ixtania.syrobot.feature.drawbot.view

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
import android.view.MotionEvent
import android.view.View
import android.view.animation.LinearInterpolator

import com.ixtania.syrobot.feature.drawbot.data.DifferentialDrawStep
import com.ixtania.syrobot.feature.drawbot.data.DrawDirection
import com.ixtania.syrobot.feature.drawbot.data.DrawType
import com.ixtania.syrobot.feature.drawbot.data.MotorPoint
import com.ixtania.syrobot.feature.drawbot.view.Util.Logd
import com.ixtania.syrobot.feature.drawbot.view.Util.calAngle
import com.ixtania.syrobot.feature.drawbot.view.Util.caleUnit
import com.ixtania.syrobot.feature.drawbot.view.Util.dp2px

import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * description ：差速轮绘图view
 */
class DrawDifferentialView @JvmOverloads constructor(c: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    View(c, attrs, defStyle) {
    /**
     * Shared constants. Distances and step counts below are all measured against BG_LINE_SPACE, so
     * changing it changes both the grid drawn and the unit size of every move step.
     */
    companion object {
        private const val TAG = "DrawDifferentialView"

        /**
         * Also divides wheel travel into grid units in getPathChangeDrawStepMove and
         * getUnitDrawSteps, and seeds bgSpace.
         */
        private const val BG_LINE_SPACE = 29.7f//格子大小
        private const val BG_STROKE_WIDTH = 0
        /**
         * Minimum movement on either axis before a move event extends the stroke; smaller jitter
         * is ignored.
         */
        private const val TOUCH_TOLERANCE = 5f
        /**
         * Every stroke is sampled over this fixed time whatever its length, so the number of
         * samples per stroke follows the frame rate rather than the path length.
         */
        private const val ANIM_DURATION = 3000L
        private const val WHEEL_WIDTH = 16.038f//轴距
        /**
         * Half of this value scales the path tangent to build the offset point passed to
         * Util.getPoint when sampling.
         */
        private const val WHEEL_SPACE = 245.02501f//轮距

    }

    /**
     * Offscreen bitmap that strokes are painted into. onSizeChanged creates it only if absent, and
     * loadImage replaces it with a mutable copy of the base image.
     */
    private var imageBitmap: Bitmap? = null
    /**
     * Canvas bound to imageBitmap; it must be rebuilt whenever imageBitmap is replaced. It is used
     * with !! in many methods, so those need onSizeChanged to have run first.
     */
    private var mCanvas: Canvas? = null
    private var mBitmapPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG)//位图画笔
    /**
     * Number of grid cells across and down: floor(size / bgSpace) - 1. For a width of 1080: 1080 /
     * 29.7 = 36.36, so 36 - 1 = 35 cells.
     */
    private var gridPoint = Point()//格点
    private var gridPaint = Paint(Paint.ANTI_ALIAS_FLAG)//灰格子
    private var gridFillPaint = Paint(Paint.ANTI_ALIAS_FLAG)//填充格子
    private lateinit var mTouchPathPaint: Paint//运动轨迹画笔
    private lateinit var mMotorPathPaint: Paint//电机轨迹画笔
    /**
     * Also sets the fill paint width and the stroke widths, which are bgSpace / 3 (9.9 px at the
     * default).
     */
    private var bgSpace: Float = BG_LINE_SPACE//背景横向和竖向线之间的间隔大小
    private var gridXWidth: Float = 0f//格子长度
    private var gridYWidth: Float = 0f//格子宽度
    /**
     * A new Path is created on every touch-down, so a path already stored in mAllTouchPaths is not
     * extended by later gestures.
     */
    private var mCurrentTouchPath = Path()//当前触摸操作过程中的path
    /**
     * Finished strokes in drawing order. pathIndex walks this list during sampling, and undo pops
     * its end onto the redo list.
     */
    private var mAllTouchPaths = arrayListOf<Path>()//c触摸所有的path
    /**
     * Redo stack. notifyStep(true) empties it whenever a new stroke ends or the canvas is reset.
     */
    private var mRedoCenterPath = arrayListOf<Path>()//重做的集合
    /**
     * Rebuilt by loadHistoryPathPointList from the centre points of each history stroke.
     */
    private var mLoadedTouchPath = arrayListOf<Path>()//历史的用来显示
    /**
     * Base image that undo, redo and clear repaint before redrawing the remaining strokes.
     */
    private var mOriginBitmap: Bitmap? = null

    //差速轮电机目标点（历史记录过来的数据）
    private var mLoadedMotorPoints = arrayListOf<ArrayList<MotorPoint>>()

    //差速轮电机目标点（历史与当前合并后的数据）
    private var mAllMotorPoints = arrayListOf<ArrayList<MotorPoint>>()

    //差速轮电机目标点集合
    internal val mTotalMotorPoints = arrayListOf<ArrayList<MotorPoint>>()
    //----------------------------------------------

    //坐标转换动画值
    private var tmpValueAnimator: ValueAnimator? = null
    /**
     * Last accepted touch point. It serves as the control point of the next quadratic segment and
     * as the reference for TOUCH_TOLERANCE.
     */
    private var tmpTouchX: Float = 0f
    private var tmpTouchY: Float = 0f

    //画布按钮监听器
    private var onPathChangeListener: OnPathChangeListener? = null

    /**
     * Sets up the grid, fill and two stroke paints. Only bgSpace must be set before this runs,
     * because the widths derive from it.
     */
    init {
        //绘制网格图案
        //灰色网格线
        gridPaint.color = Color.LTGRAY
        gridPaint.style = Paint.Style.STROKE
        // If dp2px yields 0, Android draws these grid lines as one-pixel hairlines whatever the
        // canvas scale.
        gridPaint.strokeWidth = dp2px(context, BG_STROKE_WIDTH).toFloat()
        //格子填充
        gridFillPaint.color = Color.parseColor("#50E0435F")
        gridFillPaint.style = Paint.Style.FILL
        gridFillPaint.strokeWidth = bgSpace
        //目标轨迹线画笔
        mTouchPathPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            isDither = true
            isFilterBitmap = true
            color = Color.BLACK
            style = Paint.Style.STROKE
            // A third of the grid spacing, so stroke width scales with bgSpace.
            strokeWidth = bgSpace / 3f//轨迹线宽
            strokeJoin = Paint.Join.ROUND
            strokeCap = Paint.Cap.ROUND
            xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OVER)
        }
        //电机轨迹画笔
        mMotorPathPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            isDither = true
            isFilterBitmap = true
            color = Color.RED
            style = Paint.Style.STROKE
            strokeWidth = bgSpace / 3f//轨迹线宽
            strokeJoin = Paint.Join.ROUND
            strokeCap = Paint.Cap.ROUND
            xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OVER)
        }
    }

    /**
     * 按已保存的图像测量尺寸
     * @param widthMeasureSpec Int
     * @param heightMeasureSpec Int
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The super call is needed, but the dimensions it sets are immediately overwritten below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        measureSavedDrawBitmapSize(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * Sizes the view from imageBitmap when one exists and keeps its aspect ratio. For a portrait
     * bitmap taller than the spec height, the width is scaled: a 1000x2000 bitmap with spec height
     * 1500 gives 1000*1500/2000 = 750 wide. A landscape bitmap wider than the spec width scales
     * its height the same way. Integer division truncates.
     */
    private fun measureSavedDrawBitmapSize(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var bitmapSavedWidth = MeasureSpec.getSize(widthMeasureSpec)
        var bitmapSavedHeight = MeasureSpec.getSize(heightMeasureSpec)
        imageBitmap?.run {
            // The run block only guards for a non-null bitmap; the body reads the field directly.
            if (imageBitmap!!.height > bitmapSavedHeight && imageBitmap!!.height > imageBitmap!!.width) {
                bitmapSavedWidth = imageBitmap!!.width * bitmapSavedHeight / imageBitmap!!.height
                setMeasuredDimension(bitmapSavedWidth, bitmapSavedHeight)
                return
            } else if (imageBitmap!!.width > bitmapSavedWidth && imageBitmap!!.width > imageBitmap!!.height) {
                bitmapSavedHeight = imageBitmap!!.height * bitmapSavedWidth / imageBitmap!!.width
                setMeasuredDimension(bitmapSavedWidth, bitmapSavedHeight)
                return
            }
            // Reached for a bitmap that fits, or for a square one, which matches neither branch;
            // either way the bitmap's own size is used.
            bitmapSavedHeight = imageBitmap!!.height
            bitmapSavedWidth = imageBitmap!!.width
        }
        // With no bitmap, the spec sizes are used as given.
        setMeasuredDimension(bitmapSavedWidth, bitmapSavedHeight)
    }

    //设置画图区域
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // An existing bitmap is kept across size changes so drawn strokes survive, though it then
        // keeps its earlier size.
        imageBitmap = imageBitmap ?: Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        mCanvas = Canvas(imageBitmap!!)
        mCanvas!!.drawColor(Color.TRANSPARENT)
        // Uses width and height, which the super call has already updated to w and h.
        gridPoint.x = (width / bgSpace).toInt() - 1//计算可供显示的键格子数量，
        gridPoint.y = (height / bgSpace).toInt() - 1
    }

    /**
     * Paints the colour over the whole bitmap, strokes included, with normal blending. mCanvas
     * exists only after layout, so this must not run earlier.
     */
    override fun setBackgroundColor(color: Int) {
        //保证画布颜色也被改变
        mCanvas!!.drawColor(color)
        super.setBackgroundColor(color)
    }

    /**
     * Order matters: the bitmap with strokes goes first, the grid over it, then the motor points
     * on top.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawBackgroundBitmap(canvas)//画位图
        drawBgLine(canvas)//画背景网格
        drawMotorPoints(canvas)
    }

    /**
     * 画电机路径点
     * @param canvas Canvas
     */
    private fun drawMotorPoints(canvas: Canvas) {
        // Draws only mAllMotorPoints, which getDrawSteps fills and undo, redo and clear empty. The
        // red points therefore show the last computed steps, not the live sampling.
        mAllMotorPoints.forEach { pointList ->
            pointList.forEach { p ->
                canvas.drawPoint(
                    p.leftPoint.x.toFloat(),
                    p.leftPoint.y.toFloat(),
                    mMotorPathPaint
                )
                canvas.drawPoint(
                    p.rightPoint.x.toFloat(),
                    p.rightPoint.y.toFloat(),
                    mMotorPathPaint
                )
            }
        }
    }

    /**
     * 画所有的历史线
     * @param canvas Canvas
     */
    private fun drawBackgroundBitmap(canvas: Canvas) {
        // Requires onSizeChanged to have created imageBitmap.
        canvas.drawBitmap(imageBitmap!!, 0f, 0f, mBitmapPaint)
    }

    /**
     * Returning true for every event keeps the view receiving the rest of the gesture. invalidate
     * after each event shows the bitmap as it is painted.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val x = event.x
        val y = event.y
        when (event.action) {
            MotionEvent.ACTION_DOWN -> onTouchDown(x, y)
            MotionEvent.ACTION_MOVE -> onTouchMove(x, y)
            MotionEvent.ACTION_UP -> onTouchUpCancel()
            MotionEvent.ACTION_CANCEL -> onTouchUpCancel()
        }
        invalidate()
        return true
    }

    /**
     * 手势按下
     * @param x Float
     * @param y Float
     */
    private fun onTouchDown(x: Float, y: Float) {
        mCurrentTouchPath = Path()
        mCurrentTouchPath.reset()
        mCurrentTouchPath.moveTo(x, y)
        // The zero-length segment makes a tap without movement visible as a dot, through the round
        // cap.
        mCurrentTouchPath.lineTo(x, y)
        tmpTouchX = x
        tmpTouchY = y
        // Strokes are painted into the bitmap rather than in onDraw, so they persist until the
        // bitmap is cleared or replaced.
        mCanvas!!.drawPath(mCurrentTouchPath, mTouchPathPaint)
    }

    /**
     * 手势移动
     * @param x Float
     * @param y Float
     */
    private fun onTouchMove(x: Float, y: Float) {
        // With the last point at (100,100), a move to (103,104) is ignored because neither
        // difference reaches 5, while (106,100) is accepted.
        if (abs(x - tmpTouchX) >= TOUCH_TOLERANCE || abs(y - tmpTouchY) >= TOUCH_TOLERANCE) {
            // Midpoint smoothing: the previous point is the control point and the curve ends
            // halfway to the new one. From (100,100) to (110,120) the curve ends at (105,110), so
            // each stroke stops half a step short of the last touch point.
            mCurrentTouchPath.quadTo(tmpTouchX, tmpTouchY, (x + tmpTouchX) / 2, (y + tmpTouchY) / 2)
            tmpTouchX = x
            tmpTouchY = y
            mCanvas!!.drawPath(mCurrentTouchPath, mTouchPathPaint)
        }
    }

    /**
     * 手势抬起
     */
    private fun onTouchUpCancel() {
        // Up and cancel both commit the stroke, and a bare tap commits its one-point path too.
        mAllTouchPaths.add(mCurrentTouchPath)
        notifyStep(true)
    }

    //region 相关计算
    /**
     * 获取当前所有路径转换成差动电机指令步骤集合
     */
    private fun getPathChangeDrawStepFromPoints(
        beforeFromPathPoints: ArrayList<MotorPoint>?,
        fromPathPoints: ArrayList<MotorPoint>,
        toPathPoints: ArrayList<MotorPoint>
    ): ArrayList<DifferentialDrawStep> {
        // Builds the steps that carry the pen from the end of one stroke to the start of the next.
        // First a turn at the from-stroke's end toward the next start, when a previous heading
        // exists. Then a move with both wheels forward. Then a turn to face the to-stroke's first
        // segment, when it has two points. Callers pass non-empty lists only, as getDrawSteps
        // filters out empty ones.
        val drawSteps = arrayListOf<DifferentialDrawStep>()
        // A single-point stroke has no heading of its own, so the incoming heading comes from the
        // last point of beforeFromPathPoints, if given.
        if (fromPathPoints.size == 1) {
            if (beforeFromPathPoints == null) {
                // With no earlier stroke there is nothing to turn from, so the sequence starts
                // with the move.
                drawSteps.add(getPathChangeDrawStepMove(fromPathPoints.last(), toPathPoints.first()))
                // A one-point target stroke gives no direction to align with, so the final turn is
                // skipped.
                if (toPathPoints.size > 1) {
                    drawSteps.add(
                        getPathChangeDrawStepTurn(
                            fromPathPoints.last().centerPoint,
                            toPathPoints.first().centerPoint,
                            toPathPoints[1].centerPoint
                        )
                    )
                }
            } else {
                // The heading runs from the previous stroke's last centre to this one-point
                // stroke, then turns toward the next stroke's start.
                drawSteps.add(
                    getPathChangeDrawStepTurn(
                        beforeFromPathPoints.last().centerPoint,
                        fromPathPoints.last().centerPoint,
                        toPathPoints.first().centerPoint
                    )
                )
                drawSteps.add(getPathChangeDrawStepMove(fromPathPoints.last(), toPathPoints.first()))
                if (toPathPoints.size > 1) {
                    drawSteps.add(
                        getPathChangeDrawStepTurn(
                            fromPathPoints.last().centerPoint,
                            toPathPoints.first().centerPoint,
                            toPathPoints[1].centerPoint
                        )
                    )
                }
            }
        } else {
            // This stroke has at least two points, so its own last two centres set the heading.
            drawSteps.add(
                getPathChangeDrawStepTurn(
                    fromPathPoints[fromPathPoints.lastIndex - 1].centerPoint,
                    fromPathPoints.last().centerPoint,
                    toPathPoints.first().centerPoint
                )
            )
            drawSteps.add(getPathChangeDrawStepMove(fromPathPoints.last(), toPathPoints.first()))
            if (toPathPoints.size > 1) {
                drawSteps.add(
                    getPathChangeDrawStepTurn(
                        fromPathPoints.last().centerPoint,
                        toPathPoints.first().centerPoint,
                        toPathPoints[1].centerPoint
                    )
                )
            }
        }
        return drawSteps
    }

    /**
     * 获取移动的步骤
     */
    private fun getPathChangeDrawStepMove(pointA: MotorPoint, pointB: MotorPoint): DifferentialDrawStep {
        val drawMoveStep = DifferentialDrawStep()
        // Each wheel's travel is converted to grid units and rounded. If caleUnit returns 300,
        // then 300 / 29.7 = 10.1, giving 10 units.
        val distanceLeft = (caleUnit(pointA.leftPoint, pointB.leftPoint) / BG_LINE_SPACE).roundToInt()
        val distanceRight = (caleUnit(pointA.rightPoint, pointB.rightPoint) / BG_LINE_SPACE).roundToInt()
        // Both wheels always go forward here; steering comes only from the surrounding turn steps.
        drawMoveStep.setLeft(DrawDirection.FORWARD_, distanceLeft)
        drawMoveStep.setRight(DrawDirection.FORWARD_, distanceRight)
        return drawMoveStep
    }

    /**
     * 获取转弯的步骤
     */
    private fun getPathChangeDrawStepTurn(pointA: Point, pointB: Point, pointC: Point): DifferentialDrawStep {
        val drawTurnStep = DifferentialDrawStep()
        // The sign of the angle picks the direction: 0 or more turns right, negative turns left.
        // An angle of exactly 0 yields a right turn of 0 steps.
        val angle = calAngle(pointA, pointB, pointC)
        // The angle's size is scaled and rounded: 45 gives 120 steps and 90 gives 240.
        val angleStep = (abs(angle) * 2.6666667f).roundToInt()
        if (angle >= 0) {
            drawTurnStep.setTurn(DrawType.TURN_RIGHT, angleStep)
        } else {
            drawTurnStep.setTurn(DrawType.TURN_LEFT, angleStep)
        }
        return drawTurnStep
    }

    /**
     * 获取当前所有移动轨迹的总长度对应的步骤
     */
    private fun caleDrawStep(pathPointList: ArrayList<MotorPoint>): ArrayList<DifferentialDrawStep> {
        // Three stages per stroke: raw per-sample steps, merging of runs, then conversion of move
        // lengths to grid units.
        Logd(TAG, "caleDrawStep: ")
        val drawStepList = getDrawStepsFromPoints(pathPointList)
        val drawStep1 = getCaleDrawSteps(drawStepList)
        return getUnitDrawSteps(drawStep1)
    }

    /**
     * 手势点的集合转换为差速轮步骤的集合
     * @param motorPointsList ArrayList<MotorPoint>
     * @return ArrayList<DifferentialDrawStep>
     */
    private fun getDrawStepsFromPoints(motorPointsList: ArrayList<MotorPoint>): ArrayList<DifferentialDrawStep> {
        Logd(TAG, "getDrawStepsFromPoints: ")
        val drawSteps = arrayListOf<DifferentialDrawStep>()
        // Every stroke's steps are bracketed by the step built with setDown here and the one built
        // with setUp at the end, even when no move lies between them.
        val moveDown = DifferentialDrawStep()
        moveDown.setDown()
        drawSteps.add(moveDown)
        // One candidate step per consecutive pair of samples; a one-sample list yields only the
        // two bracket steps.
        for (i in 1..motorPointsList.lastIndex) {
            val motorPointStepBack = DifferentialDrawStep()
            val unitLeft = caleUnit(motorPointsList[i - 1].leftPoint, motorPointsList[i].leftPoint)
            if (unitLeft > 0) {
                // Direction for each wheel comes from the angle calAngle returns for the wheel's
                // move and the centre's move between the same two samples. 90 or more marks the
                // wheel as going BACK____.
                val leftAngle = calAngle(
                    motorPointsList[i - 1].leftPoint,
                    motorPointsList[i].leftPoint,
                    motorPointsList[i - 1].centerPoint,
                    motorPointsList[i].centerPoint
                )
                if (leftAngle >= 90) {
                    motorPointStepBack.setLeft(DrawDirection.BACK____, unitLeft)
                } else {
                    motorPointStepBack.setLeft(DrawDirection.FORWARD_, unitLeft)
                }
            } else {
                // A wheel that did not move is recorded as forward 0.
                motorPointStepBack.setLeft(DrawDirection.FORWARD_, 0)
            }

            val unitRight = caleUnit(motorPointsList[i - 1].rightPoint, motorPointsList[i].rightPoint)
            if (unitRight > 0) {
                val rightAngle = calAngle(
                    motorPointsList[i - 1].rightPoint,
                    motorPointsList[i].rightPoint,
                    motorPointsList[i - 1].centerPoint,
                    motorPointsList[i].centerPoint
                )
                if (rightAngle >= 90) {
                    motorPointStepBack.setRight(DrawDirection.BACK____, unitRight)
                } else {
                    motorPointStepBack.setRight(DrawDirection.FORWARD_, unitRight)
                }
            } else {
                motorPointStepBack.setRight(DrawDirection.FORWARD_, 0)
            }
            // A pair where either wheel stayed put is dropped entirely. The other wheel's travel
            // over that pair is then not counted in any step.
            if (unitLeft == 0 || unitRight == 0) {
                continue
            }
            drawSteps.add(motorPointStepBack)
        }
        // Closes the stroke, matching the opening step.
        val moveUp = DifferentialDrawStep()
        moveUp.setUp()
        drawSteps.add(moveUp)
        return drawSteps
    }

    /**
     * 对轨迹线初步计算，合并重复轨迹单元，以减少绘制步骤
     * @param differentialDrawSteps ArrayList<DifferentialDrawStep>
     * @return ArrayList<DifferentialDrawStep>
     */
    private fun getCaleDrawSteps(differentialDrawSteps: ArrayList<DifferentialDrawStep>): ArrayList<DifferentialDrawStep> {
        // Merges consecutive move steps to shorten the list. The first two input steps (the
        // opening step and the first move, or the closing step) are copied as they are. Each later
        // MOVE whose wheel directions match the last kept step folds into it when that step's
        // wheel lengths differ by less than BG_LINE_SPACE. For example (F10, F12) then (F8, F9):
        // the difference is 2, so they merge into (F18, F21).
        val drawSteps = arrayListOf<DifferentialDrawStep>()
        if (differentialDrawSteps.size > 1) {
            // The input always holds at least the two bracket steps, so this branch runs for every
            // stroke.
            drawSteps.add(differentialDrawSteps.first())
            drawSteps.add(differentialDrawSteps[1])
        }
        // Only steps after the first two are candidates for merging.
        if (differentialDrawSteps.size > 2) {
            for (i in 2..differentialDrawSteps.lastIndex) {  //第二个步骤 跟第一个步骤的方向对比
                val lastAddStep = drawSteps.last()//移动方向相同，则合并移动步长
                val thisStep = differentialDrawSteps[i]
                // Only MOVE steps merge; the opening, closing and turn steps are always kept
                // separately.
                if (thisStep.drawType == DrawType.MOVE && thisStep.leftDirection == lastAddStep.leftDirection && thisStep.rightDirection == lastAddStep.rightDirection && abs(
                        lastAddStep.leftUnit - lastAddStep.rightUnit
                    ) < BG_LINE_SPACE
                ) {
                    // A fresh step is built because lastAddStep may also be an element of the
                    // input list, which must not be changed.
                    val newLastStep = DifferentialDrawStep()//删除旧的重新add新的
                    newLastStep.setLeft(thisStep.leftDirection, thisStep.leftUnit + lastAddStep.leftUnit)
                    newLastStep.setRight(thisStep.rightDirection, thisStep.rightUnit + lastAddStep.rightUnit)
                    drawSteps.removeAt(drawSteps.lastIndex)
                    drawSteps.add(newLastStep)
                } else {
                    drawSteps.add(differentialDrawSteps[i])
                }
            }
        }
        return drawSteps
    }

    /**
     * 把最终步骤集合换为基准格子单元的步骤
     * @param finalDrawStep ArrayList<DifferentialDrawStep>
     * @return ArrayList<DifferentialDrawStep>
     */
    private fun getUnitDrawSteps(finalDrawStep: ArrayList<DifferentialDrawStep>): ArrayList<DifferentialDrawStep> {
        Logd(TAG, "getUnitDrawSteps: $finalDrawStep")
        val unitDrawSteps = arrayListOf<DifferentialDrawStep>()
        finalDrawStep.forEach {
            if (it.drawType == DrawType.MOVE) {
                val tmp = DifferentialDrawStep()
                tmp.leftDirection = it.leftDirection
                tmp.rightDirection = it.rightDirection
                // Lengths become grid units by dividing by 29.7 and rounding: 300 becomes 10, and
                // 14 becomes 0.
                tmp.leftUnit = (it.leftUnit / BG_LINE_SPACE).roundToInt()
                tmp.rightUnit = (it.rightUnit / BG_LINE_SPACE).roundToInt()
                unitDrawSteps.add(tmp)
            } else {
                // Non-move steps pass through unchanged.
                unitDrawSteps.add(it)
            }
        }
        return unitDrawSteps
    }
    //endregion

    //region 坐标转换
    /**
     * 坐标点转换
     */
    internal fun getMotorPoints(onAnimEnd: OnAnimEnd?) {
        // Samples the stroke at pathIndex and, when its animator ends, advances pathIndex and
        // calls itself again. This chains through all of mAllTouchPaths in order. Past the last
        // stroke it resets pathIndex to 0 and reports completion. The result is one list per
        // stroke in mTotalMotorPoints, in stroke order, with empty lists for strokes too short to
        // sample.
        Logd(TAG, "getPathPoints: pathIndex：$pathIndex")
        invalidate()
        // With no strokes at all, this holds at once (lastIndex is -1), so onEnd is called
        // synchronously.
        if (pathIndex > mAllTouchPaths.lastIndex) {
            Logd(TAG, "getPathPoints: >>>>>>>>")
            pathIndex = 0
            onAnimEnd?.onEnd()
            return
        } else {
            val tmpPath = mAllTouchPaths[pathIndex]
            //获取当前路径的长度
            val pathMeasure = PathMeasure(tmpPath, false)
            //总长度  但是以此为距离终点设置为长度 ，然后截取到一个新的path中
            val length = pathMeasure.length
            val dst = Path()
            // Trims 9.900001 from each end. A path no longer than twice that gives an empty
            // segment of length 0 and falls through to the else branch.
            pathMeasure.getSegment(9.900001f, length - 9.900001f, dst, true)
            val centreMeasure = PathMeasure(dst, false)
            //以此为结尾，另外的点可以在圆心两边生成
            //新的length
            val centreLength = centreMeasure.length
            val position = FloatArray(2)
            val tangent = FloatArray(2)
            var motor = ArrayList<MotorPoint>()
            // Only a positive remaining length is animated; otherwise an empty list is recorded so
            // indices still match mAllTouchPaths.
            if (centreLength > 0f) {
                // Integer distances from 0 to the truncated length, one sample per animation
                // frame. A length of 600.7 ends at 600.
                tmpValueAnimator = ValueAnimator.ofInt(0, centreLength.toInt())
                tmpValueAnimator!!.duration = ANIM_DURATION
                tmpValueAnimator!!.interpolator = LinearInterpolator()
                // position and tangent arrays are reused across frames; each update reads them
                // before the next frame overwrites them.
                tmpValueAnimator!!.addUpdateListener { animation: ValueAnimator ->
                    //获取动画走的当前的值
                    val currentValue = animation.animatedValue as Int
                    //获取位置和切线值
                    centreMeasure.getPosTan(currentValue * 1f, position, tangent)
                    val pointXY = PointF(position[0], position[1])
                    // Offset point: the centre moved along the tangent by half of WHEEL_SPACE,
                    // about 122.5. Util.getPoint turns the centre and this point into the pair
                    // stored as the outer points.
                    val pointXYWN = PointF(
                        position[0] + tangent[0] * WHEEL_SPACE / 2, position[1] + tangent[1] * WHEEL_SPACE / 2
                    )
                    // coordinate[0] and coordinate[1] become the first and last MotorPoint
                    // arguments; the middle one is the rounded centre sample.
                    val coordinate = Util.getPoint(pointXY, pointXYWN)
                    val tmpPoint = MotorPoint(
                        Point(coordinate[0].x.roundToInt(), coordinate[0].y.roundToInt()),
                        Point(pointXY.x.roundToInt(), pointXY.y.roundToInt()),
                        Point(coordinate[1].x.roundToInt(), coordinate[1].y.roundToInt())
                    )
                    // Reads the motor variable at call time, so samples go into the list that
                    // onAnimationStart created and registered.
                    motor.add(tmpPoint)
                }
                tmpValueAnimator!!.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                        // Start fires before any update, so this fresh list, already added to
                        // mTotalMotorPoints, collects every sample of this stroke.
                        motor = ArrayList()
                        mTotalMotorPoints.add(motor)
                    }

                    // The animator ends after its last update, so this stroke's list is complete
                    // before the next stroke starts sampling.
                    override fun onAnimationEnd(animation: Animator) {
                        pathIndex++
                        mTotalMotorPoints[mTotalMotorPoints.size - 1] = motor
                        getMotorPoints(onAnimEnd)
                    }

                    override fun onAnimationCancel(animation: Animator) {}
                    override fun onAnimationRepeat(animation: Animator) {}
                })
                tmpValueAnimator!!.start()
            } else {
                // Advances past a stroke too short to sample. This path recurses synchronously,
                // without an animator.
                pathIndex++
                mTotalMotorPoints.add(motor)
                getMotorPoints(onAnimEnd)
            }
        }
    }
    //endregion

    /**
     * 录入历史记录坐标点
     * @param historyPathPointList ArrayList<ArrayList<MotorPoint>>
     */
    fun loadHistoryPathPointList(historyPathPointList: ArrayList<ArrayList<MotorPoint>>) {
        Logd(TAG, "loadHistoryPathPointList: $historyPathPointList")
        mLoadedMotorPoints = arrayListOf()
        mLoadedMotorPoints.addAll(historyPathPointList)
        mLoadedTouchPath = arrayListOf()
        // Each history stroke becomes a Path through its centre points, using the same midpoint
        // smoothing as live touch input.
        historyPathPointList.forEach {
            val path = Path()
            // For a one-point list, index 0 matches the first branch before lastIndex, so only
            // moveTo is issued.
            it.forEachIndexed { index, motorPoint ->
                when (index) {
                    0 -> {
                        path.moveTo(motorPoint.centerPoint.x.toFloat(), motorPoint.centerPoint.y.toFloat())
                    }
                    // The last point is joined with a straight line to the exact endpoint.
                    it.lastIndex -> {
                        path.lineTo(motorPoint.centerPoint.x.toFloat(), motorPoint.centerPoint.y.toFloat())
                    }
                    else -> {
                        // Curves to the midpoint of the previous and current centres, with the
                        // previous centre as control. Float division keeps the half-pixel, e.g.
                        // 101 and 104 give 102.5.
                        path.quadTo(
                            it[index - 1].centerPoint.x.toFloat(),
                            it[index - 1].centerPoint.y.toFloat(),
                            (it[index - 1].centerPoint.x + motorPoint.centerPoint.x) / 2f,
                            (it[index - 1].centerPoint.y + motorPoint.centerPoint.y) / 2f
                        )
                    }
                }

            }
            mLoadedTouchPath.add(path)
        }
        Logd(TAG, "loadHistoryPathPointList: ${mLoadedTouchPath.size}")
        invalidate()
    }

    /**
     * Index in mAllTouchPaths of the next stroke to sample. Sampling completion, clear, loadEmpty
     * and a forced loadImage reset it to 0.
     */
    private var pathIndex = 0
    private var onAnimEnd: OnAnimEnd? = null
    fun start(onAnimEnd: OnAnimEnd) {
        this.onAnimEnd = onAnimEnd
        // Drops points from any earlier run so the sampling chain refills the list from the first
        // stroke.
        mTotalMotorPoints.clear()
        getMotorPoints(onAnimEnd)
    }

    /**
     * 获取指令步骤
     * @return ArrayList<DifferentialDrawStep>
     */
    fun getDrawSteps(): ArrayList<DifferentialDrawStep> {
        val drawSteps = arrayListOf<DifferentialDrawStep>()
        // Rebuilt on each call: history strokes first, then the current samples, without empty
        // lists. onDraw draws this list as red points on the next redraw.
        mAllMotorPoints = arrayListOf()
        if (mLoadedMotorPoints.size > 0) {
            mAllMotorPoints.addAll(mLoadedMotorPoints.filter { it.isNotEmpty() })
        }
        mAllMotorPoints.addAll(mTotalMotorPoints.filter { it.isNotEmpty() })
        when (mAllMotorPoints.size) {
            // No strokes produce an empty step list.
            0 -> {

            }
            1 -> {
                drawSteps.addAll(caleDrawStep(mAllMotorPoints.first()))
            }
            2 -> {
                drawSteps.addAll(caleDrawStep(mAllMotorPoints.first()))
                drawSteps.addAll(
                    getPathChangeDrawStepFromPoints(
                        null,
                        mAllMotorPoints.first(), mAllMotorPoints.last()
                    )
                )
                drawSteps.addAll(caleDrawStep(mAllMotorPoints.last()))
            }
            else -> {
                // For strokes A, B, C the result is A, transition(null, A, B), B, transition(A, B,
                // C), C. Each later transition gets the stroke before its from-stroke, so a
                // one-point stroke still has a heading to turn from.
                drawSteps.addAll(caleDrawStep(mAllMotorPoints.first()))
                drawSteps.addAll(
                    getPathChangeDrawStepFromPoints(
                        null,
                        mAllMotorPoints.first(),
                        mAllMotorPoints[1]
                    )
                )
                drawSteps.addAll(caleDrawStep(mAllMotorPoints[1]))
                // Starts at the third stroke, because the first two were handled above without a
                // preceding stroke.
                for (i in 2..mAllMotorPoints.lastIndex) {
                    drawSteps.addAll(
                        getPathChangeDrawStepFromPoints(
                            mAllMotorPoints[i - 2], mAllMotorPoints[i - 1],
                            mAllMotorPoints[i]
                        )
                    )
                    drawSteps.addAll(caleDrawStep(mAllMotorPoints[i]))
                }
            }
        }
        return drawSteps
    }

    /**
     * 获取所有电机的总路径
     * @param result OnResult
     */
    fun getTotalPathPointList(result: OnResult) {
        // Returns existing samples at once; only an empty list starts sampling.
        if (mTotalMotorPoints.size > 0) {
            result.onResult(mTotalMotorPoints)
        } else {
            // The callback runs when the chain finishes, after the animations for any strokes long
            // enough to sample.
            getMotorPoints(object : OnAnimEnd {
                override fun onEnd() {
                    result.onResult(mTotalMotorPoints)
                }
            })
        }
    }

    /**
     * 撤销
     */
    fun undo() {
        mAllMotorPoints.clear()
        // Points sampled before the change no longer match the strokes, so the next point list
        // samples them again; a run still sampling keeps its list.
        if (tmpValueAnimator?.isRunning != true) mTotalMotorPoints.clear()
        // With no strokes there is nothing to undo, so no redraw or listener call happens.
        if (mAllTouchPaths.size > 0) {
            // loadImage replaces imageBitmap and mCanvas with a fresh copy of the base image; the
            // remaining strokes are then repainted onto that new canvas. A null mOriginBitmap
            // makes loadImage create a blank view-sized one.
            mCanvas!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            loadImage(mOriginBitmap)
            Logd(TAG, "undo: $mRedoCenterPath,$mAllTouchPaths")
            // The removed stroke goes on top of the redo stack, so redo restores strokes in
            // reverse order of undo.
            mRedoCenterPath.add(mAllTouchPaths.last())//保存最后一个恢复用
            mAllTouchPaths.removeAt(mAllTouchPaths.lastIndex)
            if (mAllTouchPaths.size > 0) {
                for (path in mAllTouchPaths) {
                    mCanvas!!.drawPath(path, mTouchPathPaint)
                }
            }
            invalidate()
            // false keeps the redo stack so the undone stroke can be restored.
            notifyStep(false)
        }
    }

    /**
     * 重做
     */
    fun redo() {
        mAllMotorPoints.clear()
        if (tmpValueAnimator?.isRunning != true) mTotalMotorPoints.clear()
        if (mRedoCenterPath.size > 0) {
            // Takes the most recently undone stroke back to the end of the stroke list.
            mAllTouchPaths.add(mRedoCenterPath.last())
            mRedoCenterPath.removeAt(mRedoCenterPath.lastIndex)
            // Rebuilds the image from the base and every stroke, as undo does.
            mCanvas!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            loadImage(mOriginBitmap)
            for (path in mAllTouchPaths) {
                mCanvas!!.drawPath(path, mTouchPathPaint)
            }
            invalidate()
            notifyStep(false)
        }
    }

    /**
     * 保存当前图像
     * @return Bitmap?
     */
    fun save(): Bitmap? {
        if (imageBitmap != null) {
            // Canvas.save only pushes the matrix and clip state; the returned mutable copy holds
            // the image, so later strokes do not alter it.
            mCanvas!!.save()
            return imageBitmap!!.copy(Bitmap.Config.ARGB_8888, true)
        }
        return null
    }

    /**
     * 显示空白图像
     */
    fun loadEmpty() {
        Logd(TAG, "loadEmpty: ")
        tmpValueAnimator?.run {
            if (isStarted) {
                // Listeners are removed before cancel because cancel also fires onAnimationEnd,
                // which would advance pathIndex and start sampling the next stroke.
                removeAllListeners()
                cancel()
            }
        }
        mAllTouchPaths.clear()
        mRedoCenterPath.clear()
        pathIndex = 0
        mTotalMotorPoints.clear()
        mAllMotorPoints.clear()
        // A new blank bitmap of the current size becomes the base image, so unlike clear this also
        // drops any loaded background.
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        mCanvas!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        mOriginBitmap = bitmap
        loadImage(mOriginBitmap)
        notifyStep(true)
    }

    /**
     * 清除移动轨迹
     */
    fun clear() {
        // Same reset as loadEmpty, but keeps mOriginBitmap, so the loaded background image
        // remains.
        Logd(TAG, "clear: ")
        tmpValueAnimator?.run {
            if (isStarted) {
                removeAllListeners()
                cancel()
            }
        }
        mAllTouchPaths.clear()
        mRedoCenterPath.clear()
        pathIndex = 0
        mTotalMotorPoints.clear()
        mAllMotorPoints.clear()
        // The old canvas is cleared before loadImage swaps in a fresh copy of the base image.
        mCanvas!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        loadImage(mOriginBitmap)
        notifyStep(true)
        invalidate()
    }

    /**
     * 加载历史图像
     * @param bitmapTmp Bitmap?
     */
    fun loadHistoryImage(bitmapTmp: Bitmap?) {
        // Forcing the clear makes the loaded image start a new drawing, with no strokes, redo
        // entries or sampled points.
        loadImage(bitmapTmp, true)
    }

    /**
     * 绘制bitmap图
     * @param bitmapTmp Bitmap?
     */
    private fun loadImage(bitmapTmp: Bitmap?, forceClear: Boolean = false) {
        var bitmap = bitmapTmp
        // The forced clear empties the stroke, redo and point lists but leaves loaded history
        // points and paths in place.
        if (forceClear) {
            mAllTouchPaths.clear()
            mRedoCenterPath.clear()
            pathIndex = 0
            mTotalMotorPoints.clear()
            mAllMotorPoints.clear()
        }
        // A null input gives a blank bitmap at the current view size, which needs the view to have
        // been laid out.
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        }
        mCanvas!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        mOriginBitmap = bitmap
        // A mutable copy is drawn on, so strokes never touch mOriginBitmap and undo can always
        // repaint from it.
        imageBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true)
        mCanvas = Canvas(imageBitmap!!)
        invalidate()
    }

    /**
     * 画布数据更改通知
     */
    private fun notifyStep(clearRedo: Boolean) {
        // true is passed for new strokes and resets, false for undo and redo. The listener
        // receives the stroke and redo counts afterward.
        if (clearRedo) {
            mRedoCenterPath.clear()
        }
        if (onPathChangeListener != null) {
            onPathChangeListener!!.onPathChange(mAllTouchPaths.size, mRedoCenterPath.size)
        }
    }

    fun setOnPathChangeListener(onPathChangeListener: OnPathChangeListener) {
        this.onPathChangeListener = onPathChangeListener
    }

    //region 绘制背景方格
    /**
     * 画线
     * @param canvas Canvas
     */
    private fun drawLine(canvas: Canvas) {
        for (i in 1 until gridPoint.x) {
            canvas.drawLine(bgSpace * i.toFloat(), 0f, bgSpace * i.toFloat(), height.toFloat(), gridPaint)
        }
        for (i in 1 until gridPoint.y) {
            canvas.drawLine(0f, bgSpace * i.toFloat(), width.toFloat(), bgSpace * i.toFloat(), gridPaint)
        }
    }

    /**
     * 画背景
     * @param canvas Canvas
     */
    private fun drawBgLine(canvas: Canvas) {
        // The grid is centred in the view. With a width of 1080 and 35 cells, 35 * 29.7 = 1039.5,
        // so it starts at (1080 - 1039.5) / 2 = 20.25.
        gridXWidth = gridPoint.x * bgSpace
        gridYWidth = gridPoint.y * bgSpace
        val startX = (width - gridXWidth) / 2
        val startY = (height - gridYWidth) / 2
        // Loops include both ends, so 35 cells need 36 lines.
        for (i in 0..gridPoint.x) {
            canvas.drawLine(
                startX + bgSpace * i,
                startY,
                startX + bgSpace * i,
                startY + gridYWidth,
                gridPaint
            )
        }
        for (j in 0..gridPoint.y) {
            canvas.drawLine(startX, startY + bgSpace * j, startX + gridXWidth, startY + bgSpace * j, gridPaint)
        }
    }
    //endregion
}
