/*
 * Records finger strokes onto an off-screen bitmap drawn under a centred grid, and turns each
 * finished stroke into a list of MaskDrawStep commands. Touch events build a path and a raw point
 * list. On lift, calculateTrajectory links the new stroke to the final points of earlier strokes.
 * simplifyPoints then prunes the stroke's points by distance and then by angle, and
 * getTotalCommand emits pen-down, forward and turn steps that end with pen-up. allPointList and
 * totalCommandList are shared by undo, redo, clear and the loaders, which repaint imageBitmap
 * through mCanvas. onSizeChanged must run before touch, clear, undo or setBackgroundColor, because
 * it creates mCanvas.
 */
package com.miveria.libdraw

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * JvmOverloads generates the one-, two- and three-argument constructors that Java callers and
 * layout inflation need; c may be null, in which case touchTolerance falls back to 8 px.
 */
class DrawMaskView @JvmOverloads constructor(
    c: Context?, attrs: AttributeSet? = null, defStyle: Int = 0
) : View(c, attrs, defStyle) {
    companion object {
        private const val TAG = "DrawingView"

        //底色和背景线
        private const val BG_STROKE_WIDTH = 0
        private const val BG_LINE = 1
        /**
         * Grid cell size in pixels; it also sets the pen width to a quarter of it, 29.7 / 4 =
         * 7.425 px.
         */
        private const val BG_LINE_SPACE = 29.7f  //格子间隔

        /**
         * Divisor that turns the view width into minDistancePx, e.g. a width of 1080 gives 1080 /
         * 297 ≈ 3.64 px per command unit.
         */
        private const val A4MM = 297f

    }

    private var onPathChangeListener: OnPathChangeListener? = null
    /**
     * Bitmap that strokes are committed to and that onDraw shows; when set, onMeasure also sizes
     * the view from it.
     */
    private var imageBitmap: Bitmap? = null
    /**
     * Canvas over imageBitmap; it stays null until onSizeChanged, and most methods dereference it
     * with !!.
     */
    private var mCanvas: Canvas? = null
    private var mPathPaint: Paint
    private val mBitmapPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG)
    /**
     * Shared scratch path reused by touch handling, getTotalCommand, undo and redo; no method
     * relies on its previous content.
     */
    private var tmpPath: Path? = null

    /**
     * Last accepted touch position, used to measure how far a MOVE event has travelled.
     */
    private var mX = 0f
    private var mY = 0f
    private var touchTolerance = if (c != null) DisplayUtil.dp2px(c, 2) else 8
    private var mOriginBitmap: Bitmap? = null

    //格子相关
    private var bgSpace: Float = BG_LINE_SPACE
    private val gridPoint = Point()
    /**
     * Pixel length of one command unit; forward counts are distances divided by this and rounded.
     * It is overwritten in onSizeChanged.
     */
    private var minDistancePx = 5f  //最小移动距离
    /**
     * Threshold handed to DrawUtil.simplifyAngle when pruning interior points.
     */
    private var minAngle = 2  //最小转向角度
    /**
     * These origin and extent fields are recomputed on every drawBgLine call, so they follow the
     * latest view size.
     */
    private var xZero = 0f //原点
    private var yZero = 0f //原点
    private var gridXWidth = 0f  //网格绘制宽度
    private var gridYWidth = 0f //网格绘制高度
    private var xSurplus = 0f //网格绘制 X轴剩余量 开始要平移到这里
    private var ySurplus = 0f //网格绘制 Y轴剩余量 开始要平移到这里
    private val gridPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG) //边框线
    private val gridFillPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG) //格子填充

    init {
        gridPaint.color = Color.LTGRAY
        gridPaint.style = Paint.Style.STROKE
        gridPaint.strokeWidth = DisplayUtil.dp2px(context, BG_STROKE_WIDTH).toFloat()

        gridFillPaint.color = Color.parseColor("#50E0435F")
        gridFillPaint.style = Paint.Style.FILL
        gridFillPaint.strokeWidth = bgSpace

        // 绘制笔的画笔属性
        mPathPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            isDither = true
            isFilterBitmap = true
            color = Color.BLACK
            style = Paint.Style.STROKE
            strokeWidth =(bgSpace / 4).toFloat()
            strokeJoin = Paint.Join.ROUND
            strokeCap = Paint.Cap.ROUND
            xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OVER)
        }
    }


    /**
     * Fits the view to the bitmap's aspect ratio using integer math. Example: a 2000x1000 bitmap
     * with specs 1080x1920 fails the height test, then 1000*1080/2000 = 540 ≤ 1920, giving
     * 1080x540. When the bitmap fits in both directions, its own size is used.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        var widthSize = MeasureSpec.getSize(widthMeasureSpec)
        var heightSize = MeasureSpec.getSize(heightMeasureSpec)
        if (imageBitmap != null) {
            if (imageBitmap!!.height > heightSize && imageBitmap!!.width * heightSize / imageBitmap!!.height <= widthSize) {
                widthSize =
                    imageBitmap!!.width * heightSize / imageBitmap!!.height
            } else if (imageBitmap!!.width > widthSize && imageBitmap!!.height * widthSize / imageBitmap!!.width <= heightSize
            ) {
                heightSize =
                    imageBitmap!!.height * widthSize / imageBitmap!!.width
            } else {
                heightSize = imageBitmap!!.height
                widthSize = imageBitmap!!.width
            }
        }
        setMeasuredDimension(widthSize, heightSize)
    }

    /**
     * The backing bitmap is created only on the first size change; later changes keep it and just
     * wrap a new canvas around it.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (imageBitmap == null) {
            imageBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        }
        mCanvas = Canvas(imageBitmap!!)
        mCanvas!!.drawColor(Color.TRANSPARENT)

        // Number of whole cells that fit, minus one; e.g. 1080 / 29.7 = 36.36 gives 35.
        gridPoint.x = (width / bgSpace).toInt() - 1
        gridPoint.y = (height / bgSpace).toInt() - 1
        //单位距离等于宽度/ A4MM
        minDistancePx = width / A4MM
        Log.d(TAG, "onSizeChanged: $width,minDistance：$minDistancePx")
    }

    /**
     * Paints the colour into the stroke bitmap itself, so save() includes it and CLEAR in clear,
     * undo or the loaders wipes it; it needs mCanvas, so it must be called after onSizeChanged.
     */
    override fun setBackgroundColor(color: Int) {
        mCanvas!!.drawColor(color)
        super.setBackgroundColor(color)
    }


    /**
     * Bitmap first, then grid, so the grid lines always sit on top of the strokes.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawBackgroundBitmap(canvas)
        drawBgLine(canvas)
    }

    /**
     * 绘制图像背景
     *
     * @param canvas
     */
    private fun drawBackgroundBitmap(canvas: Canvas) {
        canvas.drawBitmap(imageBitmap!!, 0f, 0f, mBitmapPaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val x = event.x
        val y = event.y
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Each stroke starts with fresh raw points and a fresh path; ACTION_UP empties the
                // list after use.
                tmpPointList = ArrayList<PointF>()
                tmpPath = Path()
                tmpPath!!.reset()
                tmpPath!!.moveTo(x, y)
                mX = x
                mY = y
                tmpPointList.add(PointF(x, y))
                // Marks the start immediately, so a tap with no accepted moves still leaves a
                // visible dot.
                mCanvas!!.drawPoint(x, y, mPathPaint) //移动的时候没有绘点，直接线让当作点
            }

            MotionEvent.ACTION_MOVE -> {
                val dx = abs(x - mX)
                val dy = abs(y - mY)
                // Example with tolerance 8: a move from (100,100) to (105,109) is accepted because
                // dy = 9, while (105,107) is dropped and mX, mY stay at the old point.
                if (dx >= touchTolerance || dy >= touchTolerance) {
                    tmpPath!!.lineTo(x, y)
                    mX = x
                    mY = y
                    // Redraws the whole growing path each time; with opaque black and SRC_OVER,
                    // the overdraw looks the same as drawing once.
                    mCanvas!!.drawPath(tmpPath!!, mPathPaint)
                    tmpPointList.add(PointF(x, y)) //生成的路径点不能直接用，需要处理
                }
            }

            // allPointList.size is read before this stroke is stored, so it counts only earlier
            // strokes. A copy of tmpCommandList goes into totalCommandList because tmpCommandList
            // is cleared right after.
            MotionEvent.ACTION_UP ->{
                tmpCommandList.clear()
                calculateTrajectory(tmpPointList, allPointList.size)
                //每次一笔结束保存所有指令列表
                totalCommandList.add(ArrayList<MaskDrawStep>(tmpCommandList))
                tmpPointList.clear()
                tmpCommandList.clear()
                Log.d(TAG, "calculateTrajectory: ${allPointList.size}")
                // A new stroke discards the stored redo points.
                notifyStep(true)
            }
        }
        // Returning true, including for ACTION_DOWN, keeps the following MOVE and UP events coming
        // to this view.
        invalidate()
        return true
    }

    private var tmpPointList: ArrayList<PointF> = ArrayList()
    /**
     * Holds one entry per stored stroke: the single raw point for a tap, or the pruned points for
     * a drag.
     */
    internal var allPointList: ArrayList<ArrayList<PointF>> = ArrayList() //记录所有的点集，用于保存后二次编辑，undo和redo
    private val redoPointList: ArrayList<ArrayList<PointF>> = ArrayList() //撤销的点集，用于redo
    /**
     * Receives one inner list per finger lift, holding the linking commands followed by the
     * stroke's own commands.
     */
    private var totalCommandList: ArrayList<ArrayList<MaskDrawStep>> = ArrayList() //指令列表 第二维用于保存一笔的指令
    private val redoCommandList: ArrayList<ArrayList<MaskDrawStep>> = ArrayList()
    private var tmpCommandList: ArrayList<MaskDrawStep> = ArrayList() //本次指令


    //与上一笔衔接：根据上一笔的最后的点计算转向和前进，再处理本笔
    private fun calculateTrajectory(tmpPointList: ArrayList<PointF>, allPointListSize: Int) {
        if (tmpPointList.size == 0) {
            Log.d(TAG, "0 个点，忽略")
            return
        } else if (tmpPointList.size == 1) {//只有一个点，对比上一笔的最后一个点
            if (allPointListSize == 0) { //第一笔
                tmpCommandList.add(MaskDrawStep(DrawDirection.PEN_DOWN_, 0)) //到达起点，只落笔
                tmpCommandList.add(MaskDrawStep(DrawDirection.PEN_UP__, 0)) //抬笔
                allPointList.add(ArrayList<PointF>(tmpPointList))
            } else {
                val lastPointFS = allPointList[allPointList.lastIndex] //取上一条线中
                if (lastPointFS.size == 1) { //只有一个点时，就取上上条线最后一个点，组成1个角
                    if (allPointListSize > 1) {
                        val lastLastPointFS = allPointList[allPointList.lastIndex - 1]
                        //转向
                        tmpCommandList.addAll(
                            DrawUtil.getInstance().getMaskTurnAndForwardCommand(
                                lastLastPointFS[lastLastPointFS.lastIndex],
                                lastPointFS[lastPointFS.lastIndex],
                                tmpPointList[0],
                                minDistancePx
                            )
                        )
                    } else {
                        // The FORWARD count is getMaskUnit's result divided by minDistancePx and
                        // rounded to the nearest Int.
                        tmpCommandList.add(
                            MaskDrawStep(
                                DrawDirection.FORWARD_,
                                ((DrawUtil.getInstance().getMaskUnit(
                                    tmpPointList[0], lastPointFS[lastPointFS.lastIndex],
                                    minDistancePx
                                )) / minDistancePx).roundToInt()
                            )
                        )
                    }
                } else {
                    //直线移动
                    tmpCommandList.addAll(
                        DrawUtil.getInstance().getMaskTurnAndForwardCommand(
                            lastPointFS[lastPointFS.lastIndex - 1],
                            lastPointFS[lastPointFS.lastIndex],
                            tmpPointList[0],
                            minDistancePx
                        )
                    )
                }
                // Pen down and straight back up places a dot at the point reached by the linking
                // move.
                tmpCommandList.add(MaskDrawStep(DrawDirection.PEN_DOWN_, 0)) //落笔
                tmpCommandList.add(MaskDrawStep(DrawDirection.PEN_UP__, 0)) //抬笔
                allPointList.add(ArrayList<PointF>(tmpPointList))
            }
        } else {
            // The first drag needs no linking, so its commands start directly with
            // getTotalCommand's pen down.
            if (allPointListSize == 0) { //第一笔
                simplifyPoints(tmpPointList)
            } else {
                val lastPointFS = allPointList[allPointList.lastIndex] //取上一条线中
                // If the previous stored stroke has no points, no linking commands are emitted.
                if (lastPointFS.size > 0) {
                    if (lastPointFS.size == 1) { //只有一个点时，就取上上条线最后一个点，组成1个角
                        if (allPointListSize > 1) {
                            val lastLastPointFS = allPointList[allPointList.lastIndex - 1]
                            //转向
                            tmpCommandList.addAll(
                                DrawUtil.getInstance().getMaskTurnAndForwardCommand(
                                    lastLastPointFS[lastLastPointFS.lastIndex],
                                    lastPointFS[lastPointFS.lastIndex],
                                    tmpPointList[0],
                                    minDistancePx
                                )
                            )
                        } else {
                            tmpCommandList.add(
                                MaskDrawStep(
                                    DrawDirection.FORWARD_,
                                    ((DrawUtil.getInstance().getMaskUnit(
                                        tmpPointList[0], lastPointFS[lastPointFS.lastIndex],
                                        minDistancePx
                                    )) / minDistancePx).roundToInt()
                                )
                            ) //第二点-》第一点
                            //转向
                            tmpCommandList.add(
                                DrawUtil.getInstance().getMaskTurnCommand(
                                    lastPointFS[lastPointFS.lastIndex],
                                    tmpPointList[0],
                                    tmpPointList[1],
                                    minDistancePx
                                )
                            )
                        }
                    } else {
                        //直线移动
                        tmpCommandList.addAll(
                            DrawUtil.getInstance().getMaskTurnAndForwardCommand(
                                lastPointFS[lastPointFS.lastIndex - 1],
                                lastPointFS[lastPointFS.lastIndex],
                                tmpPointList[0],
                                minDistancePx
                            )
                        )
                        //转向 第二个点的转向角度
                        tmpCommandList.add(
                            DrawUtil.getInstance().getMaskTurnCommand(
                                lastPointFS[lastPointFS.lastIndex],
                                tmpPointList[0],
                                tmpPointList[1],
                                minDistancePx
                            )
                        )
                    }
                }
                // Runs after the linking commands, so the stroke's own commands are appended
                // behind them in tmpCommandList.
                simplifyPoints(tmpPointList)
            }
        }
    }

    /**
     * Both callbacks run synchronously inside this call, so allPointList and tmpCommandList are
     * complete when it returns and ACTION_UP can copy tmpCommandList.
     */
    private fun simplifyPoints(tmpPointList: ArrayList<PointF>) {
        simplifyDistance(tmpPointList, object : SimplifyCallback {
            override fun callBack(pointsAfter: ArrayList<PointF>) {
                Log.d(TAG, "simplifyDistance end,now simplifyAngle: $pointsAfter")
                //距离处理完，处理角度
                simplifyAngle(pointsAfter, object : SimplifyCallback {
                    override fun callBack(pointsAfterAngle: ArrayList<PointF>) {
                        //简化后的点集，记录下来
                        allPointList.add(ArrayList<PointF>(pointsAfterAngle))
                        Log.d(TAG, "simplifyAngle end,now getTotalCommand $pointsAfterAngle")
                        getTotalCommand(pointsAfterAngle)
                    }
                })
            }
        })

    }

    /**
     * 组装
     *
     * @param pointList
     */
    internal fun getTotalCommand(pointList: ArrayList<PointF>) {
        // Expects at least two points. Example with four points: PEN_DOWN, FORWARD for point 0 to
        // 1, then turn-and-forward steps at points 1 and 2, then PEN_UP.
        val listCommands = ArrayList<MaskDrawStep>()
        listCommands.add(MaskDrawStep(DrawDirection.PEN_DOWN_, 0)) //到达起点，落笔
        var i = 1
        //单独算出起点到第二个点的长度
        listCommands.add(
            MaskDrawStep(
                DrawDirection.FORWARD_, ((DrawUtil.getInstance()
                    .caleUnit(
                        pointList[0], pointList[1]
                    )) / minDistancePx).roundToInt()
            )
        ) //第二点-》第一点
        // A fresh path through the pruned points is drawn to the bitmap, so the committed stroke
        // follows the simplified shape.
        tmpPath = Path()
        tmpPath!!.moveTo(pointList[0].x, pointList[0].y)
        while (i < pointList.lastIndex) {
            tmpPath!!.lineTo(pointList[i].x, pointList[i].y)
            val commands =
                DrawUtil.getInstance().getMaskTurnAndForwardCommand(
                    pointList[i - 1], pointList[i], pointList[i + 1], minDistancePx
                )
            listCommands.addAll(commands)
            i += 1
        }
        //添加终点的抬笔
        listCommands.add(MaskDrawStep(DrawDirection.PEN_UP__, 0)) //抬笔
        //绘制本笔
        if (mCanvas != null) {
            mCanvas!!.drawPath(tmpPath!!, mPathPaint)
        }
        invalidate()

        Log.d(TAG, "getTotalCommand: command $listCommands")
        // Appends to tmpCommandList after any linking commands already placed there by
        // calculateTrajectory.
        tmpCommandList.addAll(listCommands) //记录本笔
    }

    //简化1个点 距离
    private fun simplifyDistance(
        pointsBefore: ArrayList<PointF>, simplifyCallback: SimplifyCallback
    ) {
        // Removes at most one point per call, the first one at index ≥ 1 that simplifyUnit flags
        // against its predecessor, and then recurses on the shortened copy. Only the deepest call,
        // which finds nothing to remove, invokes the callback, so it fires exactly once. The first
        // point is never removed.
        Log.d(TAG, "simplifyDistance start : $pointsBefore")
        val pointsAfter = java.util.ArrayList<PointF>()
        pointsAfter.addAll(pointsBefore)
        var returned = false
        val removeIndex = simplifyUnitWithIndex(pointsBefore)
        if (removeIndex > 0) {
            Log.d(TAG, "simplifyDistance: 距离小于x，简化第 $removeIndex 位")
            pointsAfter.removeAt(removeIndex)
            simplifyDistance(pointsAfter, simplifyCallback)
            returned = true
        }
        if (!returned) {
            simplifyCallback.callBack(pointsAfter)
        }
    }

    //简化1个点 角度小于w
    private fun simplifyAngle(
        pointsBefore: ArrayList<PointF>, simplifyCallback: SimplifyCallback
    ) {
        // Works like simplifyDistance but removes interior points. When nothing is removed,
        // pointsBefore is passed on, which holds the same points that afterPoints would.
        Log.d(TAG, "simplifyAngle start : $pointsBefore")
        var returned = false
        val afterPoints = java.util.ArrayList<PointF>()
        afterPoints.addAll(pointsBefore)
        val removeIndex = simplifyAngleWithIndex(pointsBefore)
        if (removeIndex > 0) {
            Log.d(TAG, "simplifyAngle: 角度小于3，简化第 $removeIndex 位")
            afterPoints.removeAt(removeIndex)
            simplifyAngle(afterPoints, simplifyCallback) //进行下一步简化
            returned = true
        }
        if (!returned) {
            //end 返回结果
            simplifyCallback.callBack(pointsBefore)
        }
    }

    interface SimplifyCallback {
        fun callBack(pointFs: ArrayList<PointF>)
    }

    //定住 第一个和最一个，其他的按角度小于w 只循环1次，删除1个，或没有，即返回结果
    private fun simplifyAngleWithIndex(pointsBefore: ArrayList<PointF>): Int {
        var i = 1
        while (i < pointsBefore.lastIndex) { //角度，第一个角和最后一个角不处理
            if (DrawUtil.getInstance().simplifyAngle(
                    pointsBefore[i - 1],
                    pointsBefore[i],
                    pointsBefore[i + 1],
                    minAngle
                )
            ) {
                return i
            }
            i += 1
        }
        return -1
    }

    /**
     * Returns -1 for fewer than two points because the range is empty; unlike the angle check,
     * this one can flag the final point.
     */
    private fun simplifyUnitWithIndex(pointsBefore: ArrayList<PointF>): Int {
        val size = pointsBefore.size
        //循环1次，只取第一个命中的点
        for (i in 1..<size) {
            if (DrawUtil.getInstance().simplifyUnit(
                    pointsBefore[i - 1], pointsBefore[i], minDistancePx
                )
            ) { //距离 0,1 间隔距离小于
                //删除i位置
                return i
            }
        }
        return -1
    }


    /**
     * Hands the live command list, not a copy, to the callback synchronously.
     */
    fun start(callback: CommandCallback) {
        callback.callBack(totalCommandList)
    }

    interface CommandCallback {
        fun callBack(drawStepsList: ArrayList<ArrayList<MaskDrawStep>>)
    }

    /**
     * CLEAR mode wipes every pixel of imageBitmap to transparent, so a loaded image or painted
     * background is removed along with the strokes.
     */
    fun clear() {
        Log.d(TAG, "clear: ")
        allPointList.clear()
        totalCommandList.clear()
        mCanvas!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        notifyStep(true)
        invalidate()
    }

    /**
     * 画网格线
     *
     * @param canvas mCanvas
     */
    private fun drawBgLine(canvas: Canvas) {
        // Centres the grid. Example: width 1080 with 35 cells gives gridXWidth = 1039.5 and
        // xSurplus = 20.25, so 36 vertical lines are drawn at 20.25 + i * 29.7.
        gridXWidth = bgSpace * gridPoint.x
        gridYWidth = bgSpace * gridPoint.y
        xSurplus = (width - gridXWidth) / 2f
        ySurplus = (height - gridYWidth) / 2f
        xZero = xSurplus
        yZero = ySurplus
        var i = 0
        while (i <= gridPoint.x) {
            canvas.drawLine(
                xSurplus + i * bgSpace,
                ySurplus,
                xSurplus + i * bgSpace,
                ySurplus + gridYWidth,
                gridPaint
            )
            i++
        }
        i = 0
        while (i <= gridPoint.y) {
            canvas.drawLine(
                xSurplus,
                ySurplus + i * bgSpace,
                xSurplus + gridXWidth,
                ySurplus + i * bgSpace,
                gridPaint
            )
            i++
        }
    }

    /**
     * Moves the last stroke's points and commands onto the redo stacks, wipes the whole bitmap and
     * repaints every remaining stroke from its stored points.
     */
    fun undo() {
        if (allPointList.size > 0) {
            mCanvas!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            //撤销的总点改到 重做总点中
            redoPointList.add(ArrayList<PointF>(allPointList.last())) //用于重做
            allPointList.removeLast()

            //指令也要
            redoCommandList.add(ArrayList<MaskDrawStep>(totalCommandList.last())) //用于保存指令
            totalCommandList.removeLast()

            Log.d(TAG, "undo:allPointList:$allPointList,totalCommandList:$totalCommandList")

            if (allPointList.size > 0) { //还有就重画

                for (pointFS in allPointList) {
                    tmpPath = Path()
                    // lineTo also starts at the first point, so a one-point stroke becomes a
                    // zero-length segment that the round cap draws as a dot.
                    tmpPath!!.moveTo(pointFS.first().x, pointFS.first().y)
                    for (pointF in pointFS) {
                        tmpPath!!.lineTo(pointF.x, pointF.y)
                    }
                    if (mCanvas != null) {
                        mCanvas!!.drawPath(tmpPath!!, mPathPaint)
                    }
                }
            }
            invalidate()
            notifyStep(false)
        }

    }

    /**
     * Restores the most recent undone stroke and draws only that stroke on top of the current
     * bitmap, without wiping it first.
     */
    fun redo() {
        if (redoPointList.size > 0) {
            allPointList.add(ArrayList<PointF>(redoPointList.last()))
            redoPointList.removeLast()
            //指令也要同步
            totalCommandList.add(ArrayList<MaskDrawStep>(redoCommandList.last()))
            redoCommandList.removeLast()

            tmpPath = Path()
            tmpPath!!.moveTo(allPointList.last().first().x, allPointList.last().first().y)
            for (pointF in allPointList.last()) {
                tmpPath!!.lineTo(pointF.x, pointF.y)
            }
            if (mCanvas != null) {
                mCanvas!!.drawPath(tmpPath!!, mPathPaint)
            }
        }
        // Runs even when there is nothing to redo, so the listener is always told the current
        // counts.
        invalidate()
        notifyStep(false)
    }

    //条件：添加，清除
    private fun notifyStep(clearRedo: Boolean) {
        // Redo is cleared here only on new strokes, clear and loadEmpty; undo and redo pass false.
        if (clearRedo) {
            redoPointList.clear()
        }
        // The listener receives the number of stored strokes and the number of stored redo point
        // lists.
        if (onPathChangeListener != null) onPathChangeListener!!.onPathChange(
            allPointList.size,
            redoPointList.size
        )
    }

    fun setOnPathChangeListener(onPathChangeListener: OnPathChangeListener) {
        this.onPathChangeListener = onPathChangeListener
    }

    /**
     * 保存图片
     */
    fun save(): Bitmap? {
        var bitmap: Bitmap? = null
        if (imageBitmap != null) {
            mCanvas!!.save()
            bitmap = imageBitmap!!.copy(Bitmap.Config.ARGB_8888, true)
        }
        return bitmap
    }

    /**
     * 保存点集，指令清单给外部
     */
    fun getDrawParams(callback: OnSavedResult) {
        callback.onListResult(allPointList, totalCommandList)
    }

    /**
     * 空白背景
     */
    fun loadEmpty() {//空白
        Log.d(TAG, "loadEmpty: ")
        totalCommandList.clear()
        allPointList.clear()
        //底图变成空
        val bitmapTmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        //清空 mCanvas的痕迹
        mCanvas!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        mOriginBitmap = bitmapTmp //存入Origin
        loadImage(bitmapTmp)
        notifyStep(true)
    }

    /**
     * 加载底图
     */
    private fun loadImage(bitmapTmp: Bitmap?, clearStep: Boolean = false) {
        var bitmap = bitmapTmp
        if (clearStep) {
            totalCommandList.clear()
            allPointList.clear()
            redoPointList.clear()
            redoCommandList.clear()
        }
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        }
        //清空 mCanvas的痕迹
        mCanvas!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        mOriginBitmap = bitmap
        imageBitmap = bitmap!!.copy(Bitmap.Config.ARGB_8888, true)
        mCanvas = Canvas(imageBitmap!!)
        invalidate()
    }


    /**
     * 历史点加载
     */
    fun loadDrawParams(
        pointsList: ArrayList<ArrayList<PointF>>,
        commandsList: ArrayList<ArrayList<MaskDrawStep>>
    ) {
        //内存赋值，保留点集并导出
        totalCommandList.clear()
        totalCommandList.addAll(ArrayList(commandsList))
        allPointList.clear()
        allPointList.addAll(ArrayList(pointsList))
    }

    /**
     * 本地图片加载
     */
    fun loadHistoryImage(bitmapTmp: Bitmap?) {
        loadImage(bitmapTmp, true)
    }
}
