/*
 * Lets the user draw strokes with a finger on a bitmap-backed view and converts each finished
 * stroke into a list of MaskDrawStep commands (pen down, pen up, forward and turn steps).
 * onTouchEvent records points and draws them live. On ACTION_UP, calculateTrajectory first emits
 * the travel from the previous stroke's end to the new start. simplifyPoints then drops points
 * that are too close or too straight, and getTotalCommand turns what remains into commands.
 * Everything is gathered in tmpCommandList and copied into totalCommandList, while allPointList
 * holds each stroke's kept points, so undo, redo, export and replay all work on these two lists.
 */
package com.ixtania.syrobot.feature.drawbot.view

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
import android.view.MotionEvent
import android.view.View
import com.ixtania.syrobot.feature.drawbot.data.DrawDirection
import com.ixtania.syrobot.feature.drawbot.data.MaskDrawStep
import kotlin.math.roundToInt

/**
 * 绘制蒙版的画布
 */
class DrawMaskView : View {

    companion object {
        private const val TAG = "DrawingView"

        // 背景宽度、高度mm
        private const val A4MM = 297f

        // 背景网格宽度mm
        private const val BG_LINE_SPACE = 297f / 10f

        // 背景网格线宽度,为0时始终显示1px
        private const val BG_STROKE_WIDTH = 0

        private const val BG_LINE = 1
    }

    /**
     * Last accepted touch position. ACTION_MOVE measures the touch tolerance against it.
     */
    private var mX: Float = 0f
    private var mY: Float = 0f
    /**
     * xZero, yZero, xSurplus and ySurplus are rewritten on every drawBgLine call to hold the
     * margin between the view edge and the centred grid.
     */
    private var xZero: Float = 0f
    private var xSurplus: Float = 0f
    private var yZero: Float = 0f
    private var ySurplus: Float = 0f
    private var gridXWidth: Float = 0f
    private var gridYWidth: Float = 0f
    private var onPathChangeListener: OnPathChangeListener? = null


    constructor(context: Context?) : this(context, null)

    constructor(context: Context?, attrs: AttributeSet?) : this(
        context,
        attrs,
        0
    )

    constructor(c: Context?, attrs: AttributeSet?, defStyle: Int) : super(c, attrs, defStyle) {
        // Without a context the tolerance falls back to 8 px. Otherwise it is 2 dp, which is 6 px
        // at density 3.
        touchTolerance = if (c != null) Util.dp2px(c, 2) else 8

        gridPaint.color = Color.LTGRAY
        gridPaint.style = Paint.Style.STROKE
        gridPaint.strokeWidth = Util.dp2px(context, BG_STROKE_WIDTH).toFloat()

        gridFillPaint.color = Color.parseColor("#50E0435F")
        gridFillPaint.style = Paint.Style.FILL
        // bgSpace is 297 / 10 = 29.7, used directly as pixels. The path stroke below is therefore
        // 29.7 / 4 ≈ 7.4 px wide.
        gridFillPaint.strokeWidth = bgSpace

        mPathPaint.isDither = true
        mPathPaint.isFilterBitmap = true       //设置位图过滤
        mPathPaint.color = Color.BLACK
        mPathPaint.style = Paint.Style.STROKE
        mPathPaint.strokeWidth = bgSpace / 4
        mPathPaint.strokeJoin = Paint.Join.ROUND//圆润
        mPathPaint.strokeCap = Paint.Cap.ROUND
        mPathPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OVER)
    }


    /**
     * Fits the view to the bitmap's aspect ratio using integer math. Example: a 2000×1000 bitmap
     * with specs of 1080×1920 skips the height branch, because 1000 ≤ 1920. Since 2000 > 1080, the
     * height becomes 1080*1000/2000 = 540, and the view measures 1080×540. On the first pass
     * imageBitmap is still null, so the spec sizes are used.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        var w = widthSize
        var h = heightSize
        if (imageBitmap != null) {
            if (imageBitmap!!.height > heightSize) {
                if (heightSize * imageBitmap!!.width / imageBitmap!!.height <= widthSize) {
                    w = heightSize * imageBitmap!!.width / imageBitmap!!.height
                    h = heightSize
                    setMeasuredDimension(w, h)
                    return
                }
            }
            if (imageBitmap!!.width > widthSize) {
                if (widthSize * imageBitmap!!.height / imageBitmap!!.width <= heightSize) {
                    w = widthSize
                    h = widthSize * imageBitmap!!.height / imageBitmap!!.width
                    setMeasuredDimension(w, h)
                    return
                }
            }
            // The bitmap fits inside, or scaling would overflow the other side. The view takes the
            // bitmap's own size.
            w = imageBitmap!!.width
            h = imageBitmap!!.height
        }
        setMeasuredDimension(w, h)
    }

    // 触摸移动的最小距离
    private var touchTolerance: Int = 8
    private var bgSpace = BG_LINE_SPACE         //方格宽度
    private var minDistancePx = 5F                     // 最小细分距离 mm
    private var minAngle = 2    //最小转向角
    private var gridPoint = Point()    //背景方格数
    private var mOriginBitmap: Bitmap? = null
    private var imageBitmap: Bitmap? = null
    private var mBitmapPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG)
    private var gridPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)     //背景网格画笔
    private var gridFillPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)     //背景网格画笔
    private var tmpPath: Path? = null             // 当前绘制点集路径
    private var tmpPointList = arrayListOf<PointF>()    // 一笔点集
    private var allPointList = arrayListOf<ArrayList<PointF>>()    // 总点集
    private var redoPointList = arrayListOf<ArrayList<PointF>>()    // 待重做
    private var totalCommandList = arrayListOf<ArrayList<MaskDrawStep>>()
    private var redoCommandList = arrayListOf<ArrayList<MaskDrawStep>>()
    private var tmpCommandList = arrayListOf<MaskDrawStep>()
    private var mPathPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)     //画笔

    private var mCanvas: Canvas? = null

    /**
     * The bitmap is created only on the first size change. Later size changes keep the existing
     * bitmap and only wrap it in a new Canvas. Every method that uses mCanvas!! needs this to have
     * run first.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (imageBitmap == null) {
            imageBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        }
        mCanvas = Canvas(imageBitmap!!)
        mCanvas!!.drawColor(Color.TRANSPARENT)
        // Example: width 1080 gives 1080 / 29.7 = 36.36, truncated to 36, minus 1, so 35 cells.
        gridPoint.x = (width / bgSpace).toInt() - 1
        gridPoint.y = (height / bgSpace).toInt() - 1
        // Pixels per millimetre, taking the view width as 297 mm. Example: 1080 / 297 ≈ 3.64.
        // Forward counts are computed as a pixel length divided by this value.
        minDistancePx = width / A4MM
        Util.Logd(TAG, "onSizeChanged: ${width},minDistance：$minDistancePx")
    }

    /**
     * Paints the colour into the stroke bitmap as well as the view background. A later clear or
     * undo erases it from the bitmap again.
     */
    override fun setBackgroundColor(color: Int) {
        mCanvas!!.drawColor(color)
        super.setBackgroundColor(color)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // 画绘制的位图
        drawBackgroundBitmap(canvas)
        // The grid is drawn after the bitmap, so its lines sit on top of the strokes.
        drawBgLine(canvas)
    }

    private fun drawBackgroundBitmap(canvas: Canvas) {
        canvas.drawBitmap(imageBitmap!!, 0f, 0f, mBitmapPaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val x = event.x
        val y = event.y

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // A fresh list is needed because ACTION_UP clears the old list after its points
                // have been copied.
                tmpPointList = ArrayList()

                tmpPath = Path()
                tmpPath!!.apply {
                    reset()
                    moveTo(x, y)
                }
                mX = x
                mY = y
                tmpPointList.add(PointF(x, y))
                // Marks a tap immediately, so a stroke with no accepted moves is still visible.
                mCanvas!!.drawPoint(x, y, mPathPaint)
            }

            MotionEvent.ACTION_MOVE -> {
                val dx = Math.abs(x - mX)
                val dy = Math.abs(y - mY)
                // A move is accepted once either axis reaches the tolerance. Example: with a
                // tolerance of 6 px, a move of (4, 5) is ignored and mX/mY stay put, so small
                // moves add up until one axis passes 6.
                if (dx >= touchTolerance || dy >= touchTolerance) {
                    tmpPath!!.apply {
                        lineTo(x, y)
                        mX = x
                        mY = y
                        // Redraws the whole growing path onto the bitmap each time, not just the
                        // new segment.
                        mCanvas!!.drawPath(tmpPath!!, mPathPaint)
                        tmpPointList.add(PointF(x, y))
                    }
                }
            }

            MotionEvent.ACTION_UP -> {
                tmpCommandList.clear()
                // allPointList.size is read before calculateTrajectory appends this stroke, so it
                // counts only the earlier strokes.
                calculateTrajectory(tmpPointList, allPointList.size)
                // A copy is stored because tmpCommandList is cleared and reused right after. Each
                // ACTION_UP adds exactly one entry, even an empty one.
                totalCommandList.add(ArrayList(tmpCommandList))
                tmpPointList.clear()

                tmpCommandList.clear()
                Util.Logd(TAG, "calculateTrajectory: ${allPointList.size}")
                // true clears the redo points, because a new stroke makes the old redo history
                // unreachable.
                notifyStep(true)
            }

            else -> {
            }
        }
        invalidate()
        return true
    }

    /**
     * Emits the move from a previous stroke that is a single point (dot) to start. The heading is
     * taken from the stroke before the dot. When the dot is the only earlier stroke there is no
     * heading to turn from, so only a forward move is emitted: the distance divided by
     * minDistancePx and rounded, e.g. 36.4 / 3.64 = 10.
     */
    private fun addMoveFromDot(dot: PointF, start: PointF, allPathSize: Int) {
        if (allPathSize > 1) {
            val upAllUpList = allPointList[allPointList.lastIndex - 1]
            tmpCommandList.addAll(
                Util.getMaskTurnAndForwardCommand(upAllUpList[upAllUpList.lastIndex], dot, start, minDistancePx)
            )
        } else {
            val maskUnit = Util.getMaskUnit(start, dot, minDistancePx)
            tmpCommandList.add(MaskDrawStep(DrawDirection.FORWARD_, (maskUnit / minDistancePx).roundToInt()))
        }
    }

    /**
     * The previous stroke's last two points give the current heading. The commands from
     * Util.getMaskTurnAndForwardCommand for those two points and the new start come first, and the
     * stroke's own commands are appended after them. The first stroke emits no travel.
     */
    private fun calculateTrajectory(tmpPointList: ArrayList<PointF>, allPathSize: Int) {
        when (tmpPointList.size) {
            0 -> {
                Util.Logd(TAG, "0 个点，忽略")
            }
            1 -> {
                // A lone tap as the first stroke becomes just pen down and pen up, with no
                // movement.
                if (allPathSize == 0) {
                    tmpCommandList.add(MaskDrawStep(DrawDirection.PEN_DOWN_, 0))
                    tmpCommandList.add(MaskDrawStep(DrawDirection.PEN_UP__, 0))
                    allPointList.add(ArrayList(tmpPointList))
                } else {
                    val allLastList = allPointList[allPointList.lastIndex]
                    // 上笔是单点
                    if (allLastList.size == 1) {
                        addMoveFromDot(allLastList[allLastList.lastIndex], tmpPointList[0], allPathSize)
                        tmpCommandList.add(MaskDrawStep(DrawDirection.PEN_DOWN_, 0))
                        tmpCommandList.add(MaskDrawStep(DrawDirection.PEN_UP__, 0))
                        allPointList.add(ArrayList(tmpPointList))
                    } else {
                        // The previous stroke has at least two points here, so lastIndex - 1 is
                        // valid.
                        tmpCommandList.addAll(
                            Util.getMaskTurnAndForwardCommand(
                                allLastList[allLastList.lastIndex - 1],
                                allLastList[allLastList.lastIndex],
                                tmpPointList[0], minDistancePx
                            )
                        )

                        tmpCommandList.add(MaskDrawStep(DrawDirection.PEN_DOWN_, 0))
                        tmpCommandList.add(MaskDrawStep(DrawDirection.PEN_UP__, 0))
                        allPointList.add(ArrayList(tmpPointList))
                    }

                }

            }
            else -> {
                // The first multi-point stroke adds no travel or turn commands before its own.
                if (allPathSize == 0) {
                    simplifyPoints(tmpPointList)
                } else {
                    val allLastList = allPointList[allPointList.lastIndex]
                    if (allLastList.size > 0) {
                        // 上笔是单点
                        if (allLastList.size == 1) {
                            addMoveFromDot(allLastList[allLastList.lastIndex], tmpPointList[0], allPathSize)
                            // After travelling to the new start, one turn from
                            // Util.getMaskTurnCommand faces the raw second point, not a simplified
                            // one, before the stroke's own commands are added.
                            tmpCommandList.add(
                                Util.getMaskTurnCommand(
                                    allLastList[allLastList.lastIndex],
                                    tmpPointList[0],
                                    tmpPointList[1],
                                    minDistancePx
                                )
                            )
                        } else {
                            tmpCommandList.addAll(
                                Util.getMaskTurnAndForwardCommand(
                                    allLastList[allLastList.lastIndex - 1],
                                    allLastList[allLastList.lastIndex],
                                    tmpPointList[0],
                                    minDistancePx
                                )
                            )
                            tmpCommandList.add(
                                Util.getMaskTurnCommand(
                                    allLastList[allLastList.lastIndex],
                                    tmpPointList[0],
                                    tmpPointList[1],
                                    minDistancePx
                                )
                            )
                        }
                    }
                    // The simplification callbacks run synchronously, so the stroke commands land
                    // in tmpCommandList before ACTION_UP copies it.
                    simplifyPoints(tmpPointList)
                }
            }
        }
    }

    /**
     * Runs the distance pass first and the angle pass on its result. The final points go into
     * allPointList before getTotalCommand appends commands, so both lists gain the stroke
     * together.
     */
    private fun simplifyPoints(pointsList: ArrayList<PointF>) {
        simplifyDistance(pointsList, object : SimplifyCallback {
            override fun callBack(pointFs: ArrayList<PointF>) {
                Util.Logd(TAG, "simplifyDistance end,now simplifyAngle: $pointFs")
                simplifyAngle(pointFs, object : SimplifyCallback {
                    override fun callBack(pointFs: ArrayList<PointF>) {
                        allPointList.add(ArrayList(pointFs))
                        Util.Logd(TAG, "simplifyAngle end,now getTotalCommand $pointFs")
                        getTotalCommand(pointFs)
                    }
                })
            }
        })
    }

    /**
     * 拐弯点有足够的数量，一笔
     * 根据点列计算命令列表，获取总命令
     */
    internal fun getTotalCommand(pointsList: ArrayList<PointF>) {
        // Fewer than 2 points after simplification emits no commands, not even pen down. The
        // stroke is already in allPointList, so its totalCommandList entry stays empty.
        if (pointsList.size < 2) {
            return
        }
        // Example with three points p0, p1, p2: pen down, forward p0→p1, then a turn at p1 and
        // forward p1→p2 from the loop, then pen up. Each forward count is the pixel length divided
        // by minDistancePx, rounded.
        val command = arrayListOf<MaskDrawStep>()
        command.add(MaskDrawStep(DrawDirection.PEN_DOWN_, 0))
        val caleUnit = Util.caleUnit(pointsList[0], pointsList[1])
        command.add(MaskDrawStep(DrawDirection.FORWARD_, caleUnit.div(minDistancePx).roundToInt()))
        // Replaces the live raw path with one through the simplified points. It is drawn on top of
        // the raw stroke that is already on the bitmap.
        tmpPath = Path()
        tmpPath!!.moveTo(pointsList[0].x, pointsList[0].y)
        for (i in 1 until pointsList.lastIndex) {
            tmpPath!!.lineTo(pointsList[i].x, pointsList[i].y)
            command.addAll(
                Util.getMaskTurnAndForwardCommand(
                    pointsList[i - 1],
                    pointsList[i],
                    pointsList[i + 1],
                    minDistancePx
                )
            )
        }
        command.add(MaskDrawStep(DrawDirection.PEN_UP__, 0))
        mCanvas?.apply {
            drawPath(tmpPath!!, mPathPaint)
        }
        invalidate()
        Util.Logd(TAG, "getTotalCommand: command $command")
        // Appends rather than replaces, keeping any travel commands calculateTrajectory added
        // before this call.
        tmpCommandList.addAll(command)
    }

    /**
     * 过滤距离过短的点
     */
    private fun simplifyDistance(inputPointList: ArrayList<PointF>, callback: SimplifyCallback) {
        Util.Logd(TAG, "simplifyDistance start : $inputPointList")
        val nowList = arrayListOf<PointF>()
        nowList.addAll(inputPointList)
        val i = simplifyUnitWithIndex(inputPointList)
        if (i > 0) {
            Util.Logd(TAG, "simplifyDistance: 距离小于x，简化第 $i 位")
            nowList.removeAt(i)
            simplifyDistance(nowList, callback)
        } else {
            callback.callBack(nowList)
        }
    }

    /**
     * 过滤角度过小的点
     */
    private fun simplifyAngle(inputPointList: ArrayList<PointF>, callback: SimplifyCallback) {
        Util.Logd(TAG, "simplifyAngle start : $inputPointList")
        val nowList = arrayListOf<PointF>()
        nowList.addAll(inputPointList)
        val i = simplifyAngleWithIndex(inputPointList)
        if (i > 0) {
            Util.Logd(TAG, "simplifyAngle: 角度小于3，简化第 $i 位")
            nowList.removeAt(i)
            simplifyAngle(nowList, callback)
        } else {
            callback.callBack(inputPointList)
        }
    }

    private fun simplifyAngleWithIndex(inputPointList: ArrayList<PointF>): Int {
        for (i in 1 until inputPointList.lastIndex) {
            if (Util.simplifyAngle(
                    inputPointList[i - 1],
                    inputPointList[i],
                    inputPointList[i + 1],
                    minAngle
                )
            ) {
                return i
            }
        }
        // -1 is returned when no point matches, and the callers treat any value ≤ 0 as done.
        return -1
    }

    private fun simplifyUnitWithIndex(inputPointList: ArrayList<PointF>): Int {
        for (i in 1 until inputPointList.size) {
            if (Util.simplifyUnit(inputPointList[i - 1], inputPointList[i], minDistancePx)) {
                return i
            }
        }
        return -1
    }

    fun start(callback: CommandCallback) {
        // Hands over the live list, so later strokes, undo or clear change what the callback
        // holds.
        callback.callBack(totalCommandList)
    }

    fun clear() {
        Util.Logd(TAG, "clear: ")
        allPointList.clear()
        totalCommandList.clear()
        // CLEAR mode erases every pixel to transparent, including any loaded image or background
        // colour painted into the bitmap.
        mCanvas!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        notifyStep(true)
        invalidate()
    }

    private fun drawBgLine(canvas: Canvas) {

        gridXWidth = bgSpace * gridPoint.x
        gridYWidth = bgSpace * gridPoint.y

        // Centres the grid. Example: at width 1080 with 35 cells, gridXWidth = 35 * 29.7 = 1039.5,
        // leaving (1080 - 1039.5) / 2 = 20.25 px on each side.
        xSurplus = (width - gridXWidth) / 2f
        ySurplus = (height - gridYWidth) / 2f

        xZero = xSurplus
        yZero = ySurplus

        // The range is inclusive, so 35 cells need 36 vertical lines.
        for (x in 0..gridPoint.x) {
            canvas.drawLine(
                xSurplus + x * bgSpace,
                ySurplus,
                xSurplus + x * bgSpace,
                ySurplus + gridYWidth,
                gridPaint
            )
        }

        for (y in 0..gridPoint.y) {
            canvas.drawLine(
                xSurplus,
                ySurplus + y * bgSpace,
                xSurplus + gridXWidth,
                ySurplus + y * bgSpace,
                gridPaint
            )
        }
    }


    fun undo() {
        if (allPointList.size > 0) {
            mCanvas!!.apply {
                // Undo erases the whole bitmap and replays every remaining stroke from its stored
                // simplified points. Anything not in allPointList, such as a loaded image, does
                // not come back.
                drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
                redoPointList.add(ArrayList(allPointList.last()))
                allPointList.removeAt(allPointList.lastIndex)
                redoCommandList.add(ArrayList(totalCommandList.last()))
                totalCommandList.removeAt(totalCommandList.lastIndex)

                Util.Logd(
                    TAG,
                    "undo:allPointList:${allPointList},totalCommandList:$totalCommandList"
                )


                if (allPointList.size == 0) {
                    // Leaves only the apply block, so invalidate and notifyStep below still run
                    // when the last stroke is undone.
                    return@apply
                }
                allPointList.forEach {
                    tmpPath = Path()
                    tmpPath!!.moveTo(it.first().x, it.first().y)
                    it.forEach { point ->
                        tmpPath!!.lineTo(point.x, point.y)
                    }
                    mCanvas?.apply {
                        drawPath(tmpPath!!, mPathPaint)
                    }
                }
            }
            invalidate()
            // false keeps the redo stack. Only new strokes, clear, loadEmpty and loading a drawing drop it.
            notifyStep(false)
        }
    }

    /**
     * Moves the newest undone stroke and its commands back, and draws only that stroke on top of
     * the current bitmap instead of replaying everything.
     */
    fun redo() {
        if (redoPointList.size > 0) {
            allPointList.add(ArrayList(redoPointList.last()))
            redoPointList.removeAt(redoPointList.lastIndex)
            totalCommandList.add(ArrayList(redoCommandList.last()))
            redoCommandList.removeAt(redoCommandList.lastIndex)

            tmpPath = Path()
            tmpPath!!.moveTo(allPointList.last().first().x, allPointList.last().first().y)
            allPointList.last().forEach {
                tmpPath!!.lineTo(it.x, it.y)
            }
            mCanvas?.apply {
                drawPath(tmpPath!!, mPathPaint)
            }
        }
        invalidate()
        notifyStep(false)
    }

    /**
     * 通知绘画步骤
     */
    private fun notifyStep(isNewPath: Boolean) {
        if (isNewPath) {
            redoPointList.clear()
        }
        onPathChangeListener?.apply {
            // Reports the number of drawn strokes and undoable redo strokes, for example to enable
            // undo and redo buttons.
            onPathChange(allPointList.size, redoPointList.size)
        }
    }

    fun setOnPathChangeListener(onPathChangeListener: OnPathChangeListener) {
        this.onPathChangeListener = onPathChangeListener
    }

    fun save(): Bitmap? {
        if (imageBitmap != null) {
            mCanvas!!.save()
            // Returns a mutable copy, so later drawing does not change the returned bitmap.
            return imageBitmap!!.copy(Bitmap.Config.ARGB_8888, true)
        }
        return null
    }

    fun getDrawParams(callback: OnSavedResult) {
        // Passes the live lists, not copies.
        callback.onListResult(allPointList, totalCommandList)
    }

    fun loadEmpty() {
        Util.Logd(TAG, "loadEmpty: ")
        totalCommandList.clear()
        allPointList.clear()
        // Bitmap.createBitmap throws when width or height is 0, so this needs a laid-out view.
        val emptyBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        mCanvas!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        mOriginBitmap = emptyBitmap
        // Called with false so loadImage keeps the redo lists. notifyStep(true) then drops only
        // the redo points.
        loadImage(emptyBitmap, false)
        notifyStep(true)
    }

    /**
     * Loading a saved image also wipes both histories, because loadImage is called with true.
     */
    fun loadHistoryImage(bitmapTmp: Bitmap?) {
        loadImage(bitmapTmp, true)
    }

    private fun loadImage(bitmapTmp: Bitmap?, isLoadDrawing: Boolean) {
        var cacheBitmap = bitmapTmp
        if (isLoadDrawing) {
            totalCommandList.clear()
            allPointList.clear()
            redoPointList.clear()
            redoCommandList.clear()
        }
        if (cacheBitmap == null) {
            cacheBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        }
        // The old bitmap is erased before being replaced, and the new one is a mutable copy, so
        // drawing never writes into the caller's bitmap.
        mCanvas!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)

        mOriginBitmap = cacheBitmap
        imageBitmap = mOriginBitmap!!.copy(Bitmap.Config.ARGB_8888, true)
        mCanvas = Canvas(imageBitmap!!)
        invalidate()
    }

    /**
     * Only the outer lists are copied. The per-stroke inner lists stay shared with the caller.
     * Nothing is redrawn and no listener is notified here.
     */
    fun loadDrawParams(pointsList: ArrayList<ArrayList<PointF>>, commandsList: ArrayList<ArrayList<MaskDrawStep>>) {
        totalCommandList.clear()
        val cacheCmd: ArrayList<ArrayList<MaskDrawStep>> = arrayListOf()
        cacheCmd.addAll(commandsList)
        totalCommandList.addAll(cacheCmd)
        allPointList.clear()
        val cacheParams: ArrayList<ArrayList<PointF>> = arrayListOf()
        cacheParams.addAll(pointsList)
        allPointList.addAll(cacheParams)
    }

    /**
     * Receives the result of a simplification pass. Both passes call it synchronously, before
     * returning.
     */
    interface SimplifyCallback {
        fun callBack(pointFs: ArrayList<PointF>)
    }

    /**
     * Receives the per-stroke command lists from start.
     */
    interface CommandCallback {
        fun callBack(drawStepsList: ArrayList<ArrayList<MaskDrawStep>>)
    }
}
