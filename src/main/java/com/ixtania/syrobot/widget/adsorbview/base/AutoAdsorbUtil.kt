/*
 * Lays out child views on a fixed grid of 14 by 8 square cells and snaps dragged children back
 * onto it. One singleton holds all the state, and most of that state sits in shared companion
 * fields. onMeasure sizes and centres the grid, and drawGrid paints its dots when enabled; on its
 * first call drawGrid also builds the cell table. layoutChildren then places each newly appended
 * child with a first-fit scan chosen by its 1x1, 1x2, 2x1 or 2x2 type. During a drag, setDownState
 * toggles a child's cells, and layoutChild snaps the drop point to a grid intersection, checks
 * that the target cells are free, and either moves the child there or returns it to its origin.
 */
package com.ixtania.syrobot.widget.adsorbview.base

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Point
import android.util.Log
import android.view.View
import android.view.ViewGroup
import kotlin.LazyThreadSafetyMode
import kotlin.math.abs

/**
 * The private constructor and the companion's lazy instance make this a single process-wide
 * object.
 */
class AutoAdsorbUtil private constructor() {

    /**
     * getRealSize overwrites this list and returns it, holding the top, bottom, left and right
     * grid edges in pixels.
     */
    var areaWide = mutableListOf(0, 0, 0, 0)

    /**
     * This flag only controls dot painting in drawGrid; the one-time cell table setup there runs
     * whether or not it is set.
     */
    private var isEnable = false

    // 是否已经初始化过格子坐标的位置
    private var isInitGridPosition = false

    // 当前加进来的子View数量
    var childCount = 0

    /**
     * The matching add method sets each of these flags when its first-fit scan finds no room;
     * nothing in this class clears them.
     */
    var isOneOneFull = false
    var isOneTwoFull = false
    var isTwoOneFull = false
    var isTwoTwoFull = false

    companion object {

        private const val TAG = "AutoAdsorbUtil"

        const val GRID_POINT_RADIUS = 2.0f

        const val GRID_POINT_STROKE_WIDTH = 1.0f

        /**
         * Number of cells across; the grid has one more vertical line than cells, so dotsX holds
         * 15 entries.
         */
        const val MAX_W_DOTS = 14

        /**
         * Number of cells down; dotsY holds 9 horizontal line positions.
         */
        const val MAX_H_DOTS = 8

        /**
         * Created on first access under a lock, so concurrent first calls still get the same
         * instance.
         */
        private val instance: AutoAdsorbUtil by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            AutoAdsorbUtil()
        }

        /**
         * Kotlin callers use getInstance(); on the JVM the method is named instanceOf.
         */
        @JvmName("instanceOf")
        fun getInstance() = instance

        /**
         * Side length of one square cell in pixels, set by onMeasure and 0 before it;
         * getClosestPoint divides by it, so onMeasure has to run before any drag handling.
         */
        var childViewMinWidth = 0

        // 最外层留白预设
        const val MIN_MARGIN = 40

        // 格子坐标二维数组
        private val gridPositions: Array<Array<GridPosition?>> =
            Array(MAX_W_DOTS) { arrayOfNulls<GridPosition>(MAX_H_DOTS) }

        /**
         * Pixel x of each vertical grid line from left to right; setDownState, layoutChild and
         * isPositionAva map a point back to a column by exact match with indexOf, so only
         * coordinates taken from this array resolve.
         */
        val dotsX = IntArray(MAX_W_DOTS + 1)
        val dotsY = IntArray(MAX_H_DOTS + 1)

        val backgroundDotPaint = Paint()

        /**
         * Top-left of the centred grid, written by onMeasure.
         */
        val dotsAreaPointStart = Point()

        val dotsAreaPointEnd = Point()

        // 子view的宽高
        private val mLayoutParams = ViewGroup.LayoutParams(0, 0)
    }

    /**
     * Styles the shared dot paint; call it before enabling drawing, otherwise the dots use a
     * default Paint.
     */
    fun initGridPointPaint(dotColor: Int) {
        backgroundDotPaint.isAntiAlias = true
        backgroundDotPaint.color = dotColor
        backgroundDotPaint.style = Paint.Style.FILL_AND_STROKE
        backgroundDotPaint.strokeJoin = Paint.Join.ROUND
        backgroundDotPaint.strokeWidth = 1f
    }

    /**
     * onMeasure中执行，获取自适应的网格坐标点和子view宽高，
     * 这里算好了网格的大小，也就是每个子view的最小宽高
     */
    fun onMeasure(width: Int, height: Int, marginStart: Int, marginEnd: Int, marginTop: Int, marginBottom: Int) {
        // 接着计算总面积和格子单位面积的相应值
        val viewWidth = width - marginStart - marginEnd
        val viewHeight = height - marginTop - marginBottom
        // 计算每个子view的宽高时预留一定余量
        val minResH = (viewWidth - MIN_MARGIN) / MAX_W_DOTS
        // Integer division truncates, and the smaller result becomes the square cell side so all
        // 14 by 8 cells fit both ways. Example: 1080x600 with no margins gives 1040/14 = 74 and
        // 560/8 = 70, so cells are 70 px.
        val minResV = (viewHeight - MIN_MARGIN) / MAX_H_DOTS
        // 将横纵自适应值取小
        childViewMinWidth = minResH.coerceAtMost(minResV)
        // 横向剩余的空间，两侧平分留白
        val extraWidth = viewWidth - childViewMinWidth * MAX_W_DOTS
        // The leftover width is split evenly: 1080 - 14*70 = 100, so the grid starts at x = 50.
        dotsAreaPointStart.x = marginStart + extraWidth / 2
        // 竖向剩余的空间，上下平分留白
        val extraHeight = viewHeight - childViewMinWidth * MAX_H_DOTS
        // In the same example, 600 - 8*70 = 40, so the grid starts at y = 20 and its last line is
        // at 580.
        dotsAreaPointStart.y = marginTop + extraHeight / 2
        // 最终自适应尺寸每个格子的坐标点，个数为格子数 + 1
        for (i in 0..MAX_W_DOTS) {
            // Gives 15 x lines, from 50 to 1030 in the example.
            dotsX[i] = dotsAreaPointStart.x + childViewMinWidth * i
        }
        for (i in 0..MAX_H_DOTS) {
            dotsY[i] = dotsAreaPointStart.y + childViewMinWidth * i
        }
        // 绘制范围的终点坐标（x轴和y轴）
        dotsAreaPointEnd.x = dotsX[dotsX.size - 2]
        // Index size - 2 is the top-left of the last column and row, 960 and 510 in the example,
        // not the outer corner of the grid.
        dotsAreaPointEnd.y = dotsY[dotsY.size - 2]
    }

    // 返回网格的真实可使用宽高
    fun getRealSize(): List<Int> {
        // 上下左右边
        areaWide[0] = dotsY[0]
        areaWide[1] = dotsY[MAX_H_DOTS]
        areaWide[2] = dotsX[0]
        areaWide[3] = dotsX[MAX_W_DOTS]
        // Returns the shared list itself, so any list a caller keeps is overwritten by later
        // calls.
        return areaWide
    }

    /**
     * The default is false, so calling it without an argument turns dot drawing off.
     */
    fun setEnable(enable: Boolean = false) {
        this.isEnable = enable
    }

    fun drawGrid(canvas: Canvas) {
        // 开启后才绘制出宫格圆点
        if (isEnable) {
            // Inclusive ranges draw all 15 by 9 line intersections, one more than the cell count
            // in each direction.
            for (i in 0..MAX_W_DOTS) {
                for (j in 0..MAX_H_DOTS) {
                    // 画背景圆点，能获取的到点坐标
                    canvas.drawCircle(
                        dotsX[i].toFloat(),
                        dotsY[j].toFloat(),
                        GRID_POINT_RADIUS,
                        backgroundDotPaint
                    )
                }
            }
        }
        // 初始化完就不再执行
        if (!isInitGridPosition) {
            // Exclusive ranges make one entry per cell, 14 by 8, each anchored at its top-left
            // intersection; because this runs once, the cells keep the coordinates of the first
            // draw even if onMeasure later moves the dots.
            for (i in 0 until MAX_W_DOTS) {
                for (j in 0 until MAX_H_DOTS) {
                    // 每个格子以其左上角的网格点坐标为起点
                    gridPositions[i][j] = GridPosition(Point(dotsX[i], dotsY[j]), false)
                }
            }
            isInitGridPosition = true
        }
    }

    /*
     * 把parent中新添加的子view排布到网格中
     * @param parentView 父容器
     */
    fun layoutChildren(parentView: ViewGroup) {
        // 已记录的子view数量不少于parent中的子view数量，则什么都不做
        Log.d("jojo", "parent child ${parentView.childCount},temp count:$childCount")
        // Only children appended since the last pass are placed. The recorded count is never
        // lowered, so after removals nothing happens until the parent again has more children than
        // recorded.
        if (childCount >= parentView.childCount) return

        addChildView(parentView)
    }

    /**
     * 1x1的view添加到当前容器中
     */
    private fun addOneOne(newView: View) {
        mLayoutParams.height = childViewMinWidth
        mLayoutParams.width = childViewMinWidth
        // mLayoutParams is a shared scratch object, so each view gets its own copy; without the
        // copy, every child would hold the same params instance.
        newView.layoutParams = ViewGroup.LayoutParams(mLayoutParams)
        var findX = 0
        var findY = 0
        var breakTag = false
        // The first-fit scan runs column by column: i is the column and j the row, so each column
        // is tried from top to bottom before moving right.
        for (i in gridPositions.indices) {
            for (j in gridPositions[i].indices) {
                if (!gridPositions[i][j]!!.filled) {
                    findX = i
                    findY = j
                    // Calls layout directly with the free cell's top-left corner and the computed
                    // size.
                    newView.layout(
                        gridPositions[i][j]!!.point.x,
                        gridPositions[i][j]!!.point.y,
                        (gridPositions[i][j]!!.point.x + mLayoutParams.width),
                        (gridPositions[i][j]!!.point.y + mLayoutParams.height)
                    )
                    breakTag = true
                    break
                }
            }
            if (breakTag) break
        }
        // 没有找到空格子则标记已满
        if (!breakTag) isOneOneFull = true
        gridPositions[findX][findY]!!.filled = true
    }

    // 1x2的view添加到当前容器中
    private fun addOneTwo(newView: View) {
        // 1x2 means one cell wide and two cells high.
        mLayoutParams.height = childViewMinWidth * 2
        mLayoutParams.width = childViewMinWidth
        newView.layoutParams = ViewGroup.LayoutParams(mLayoutParams)
        var findX = 0
        var findY = 0
        var breakTag = false
        for (i in gridPositions.indices) {
            for (j in gridPositions[i].indices) {
                // Each column stops at row 6, so the cell below at j + 1 stays inside the 8 rows.
                if (j > gridPositions[i].size - 2) break
                if (!gridPositions[i][j]!!.filled && !gridPositions[i][j + 1]!!.filled) {
                    findX = i
                    findY = j
                    newView.layout(
                        gridPositions[i][j]!!.point.x,
                        gridPositions[i][j]!!.point.y,
                        (gridPositions[i][j]!!.point.x + mLayoutParams.width),
                        (gridPositions[i][j]!!.point.y + mLayoutParams.height)
                    )
                    breakTag = true
                    break
                }
            }
            if (breakTag) break
        }
        // 没有找到可放置的位置则标记已满，不再占用格子
        if (!breakTag) {
            // The method returns without marking any cell when no free pair was found.
            isOneTwoFull = true
            return
        }
        // Marks both cells of the vertical pair that was found.
        gridPositions[findX][findY]!!.filled = true
        gridPositions[findX][findY + 1]!!.filled = true
    }

    // 2x1的view添加到当前容器中
    private fun addTwoOne(newView: View) {
        mLayoutParams.height = childViewMinWidth
        // 2x1 means two cells wide and one cell high.
        mLayoutParams.width = childViewMinWidth * 2
        newView.layoutParams = ViewGroup.LayoutParams(mLayoutParams)
        var findX = 0
        var findY = 0
        var breakTag = false
        for (i in gridPositions.indices) {
            for (j in gridPositions[i].indices) {
                // In column 13 every row breaks at once, so only columns 0 to 12 are tried and i +
                // 1 stays in range.
                if (i > gridPositions.size - 2) break
                if (!gridPositions[i][j]!!.filled && !gridPositions[i + 1][j]!!.filled) {
                    findX = i
                    findY = j
                    newView.layout(
                        gridPositions[i][j]!!.point.x,
                        gridPositions[i][j]!!.point.y,
                        (gridPositions[i][j]!!.point.x + mLayoutParams.width),
                        (gridPositions[i][j]!!.point.y + mLayoutParams.height)
                    )
                    breakTag = true
                    break
                }
            }
            if (breakTag) break
        }
        // 没有找到可放置的位置则标记已满
        if (!breakTag) {
            isTwoOneFull = true
            return
        }
        gridPositions[findX][findY]!!.filled = true
        gridPositions[findX + 1][findY]!!.filled = true
    }

    // 2x2的view添加到当前容器中
    private fun addTwoTwo(newView: View) {
        mLayoutParams.width = childViewMinWidth * 2
        mLayoutParams.height = childViewMinWidth * 2
        newView.layoutParams = ViewGroup.LayoutParams(mLayoutParams)
        var findX = 0
        var findY = 0
        var breakTag = false

        for (i in gridPositions.indices) {
            for (j in gridPositions[i].indices) {
                // Together the two guards limit the top-left to columns 0 to 12 and rows 0 to 6.
                if (i > gridPositions.size - 2) break
                if (j > gridPositions[i].size - 2) break
                // All four cells of the 2 by 2 block must be free.
                if (!gridPositions[i][j]!!.filled
                    && !gridPositions[i][j + 1]!!.filled
                    && !gridPositions[i + 1][j]!!.filled
                    && !gridPositions[i + 1][j + 1]!!.filled
                ) {
                    findX = i
                    findY = j
                    newView.layout(
                        gridPositions[i][j]!!.point.x,
                        gridPositions[i][j]!!.point.y,
                        (gridPositions[i][j]!!.point.x + mLayoutParams.width),
                        (gridPositions[i][j]!!.point.y + mLayoutParams.height)
                    )
                    breakTag = true
                    break
                }
            }
            if (breakTag) break
        }
        // 没有找到可放置的位置则标记已满
        if (!breakTag) {
            isTwoTwoFull = true
            return
        }
        gridPositions[findX][findY]!!.filled = true
        gridPositions[findX][findY + 1]!!.filled = true
        gridPositions[findX + 1][findY]!!.filled = true
        gridPositions[findX + 1][findY + 1]!!.filled = true
    }

    /**
     * 把parent中新添加的view加进gridPositions这个网格坐标的排布中
     */
    private fun addChildView(parentView: ViewGroup) {
        // The range is fixed when the loop starts, so it covers only indexes from the recorded
        // count up to the current child count.
        for (childIndex in childCount until parentView.childCount) {
            val childAt = parentView.getChildAt(childIndex)
            // Children that do not implement IAutoAdsorbChildView, or whose type matches none of
            // the four branches, are skipped but still counted.
            if (childAt is IAutoAdsorbChildView) {
                when (childAt.getType()) {
                    AutoAdsorbChildViewType.ONE_ONE.type -> {
                        // 1x1
                        addOneOne(childAt)
                    }

                    AutoAdsorbChildViewType.ONE_TWO.type -> {
                        // 1x2
                        addOneTwo(childAt)
                    }

                    AutoAdsorbChildViewType.TWO_ONE.type -> {
                        // 2x1
                        addTwoOne(childAt)
                    }

                    AutoAdsorbChildViewType.TWO_TWO.type -> {
                        // 2x2
                        addTwoTwo(childAt)
                    }
                }
            }
            // Written on every iteration with the same value, so after the loop the recorded count
            // equals the parent's child count.
            childCount = parentView.childCount
        }
    }

    // 设置原坐标点对应格子的占用状态
    fun setDownState(viewType: Int, originPoint: Point, filled: Boolean) {
        // indexOf needs an exact match with a grid line, so originPoint must be a top-left taken
        // from the grid; any other point logs a warning and changes nothing.
        val findX = dotsX.indexOf(originPoint.x)
        val findY = dotsY.indexOf(originPoint.y)
        if (findX < 0 || findY < 0) {
            Log.w(TAG, "layoutChild: 原始位置未找到")
            return
        }

        // Sets every cell covered by a view of this type, starting at that top-left, to the given
        // filled value; an unknown type changes nothing.
        when (viewType) {
            AutoAdsorbChildViewType.ONE_ONE.type -> {
                //1X1
                gridPositions[findX][findY]!!.filled = filled
            }

            AutoAdsorbChildViewType.ONE_TWO.type -> {
                //1X2
                gridPositions[findX][findY]!!.filled = filled
                gridPositions[findX][findY + 1]!!.filled = filled
            }

            AutoAdsorbChildViewType.TWO_ONE.type -> {
                //2X1
                gridPositions[findX][findY]!!.filled = filled
                gridPositions[findX + 1][findY]!!.filled = filled
            }

            AutoAdsorbChildViewType.TWO_TWO.type -> {
                //2X2
                gridPositions[findX][findY]!!.filled = filled
                gridPositions[findX][findY + 1]!!.filled = filled
                gridPositions[findX + 1][findY]!!.filled = filled
                gridPositions[findX + 1][findY + 1]!!.filled = filled
            }
        }

    }

    // 将childView放入parentView时的逻辑，更新排版数组
    fun layoutChild(childView: View, viewType: Int, originPoint: Point, touchPoint: Point) {
        // The touch point is treated as the view's intended top-left and snapped to a grid
        // intersection, using the view's current size to keep it inside the grid.
        val closestPoint = getClosestPoint(touchPoint, childView.width, childView.height)
        Log.d(TAG, "layoutChild: closestPoint : $closestPoint, originPoint :$originPoint")
        val findX = dotsX.indexOf(closestPoint.x)
        val findY = dotsY.indexOf(closestPoint.y)
        val oriFindX = dotsX.indexOf(originPoint.x)
        val oriFindY = dotsY.indexOf(originPoint.y)
        // If the snapped point is not on the grid, the view goes back to its origin and the origin
        // cells are marked filled again.
        if (findX < 0 || findY < 0) {
            Log.w(TAG, "layoutChild: 目标位置未找到")
            // 目标位置无效时回到原位置
            childView.layout(
                originPoint.x,
                originPoint.y,
                (originPoint.x + childView.width),
                (originPoint.y + childView.height)
            )
            setDownState(viewType, originPoint, true)
            return
        }
        // When the origin does not resolve, the method returns without moving the view or changing
        // any cell.
        if (oriFindX < 0 || oriFindY < 0) {
            Log.w(TAG, "layoutChild: 原始位置未找到")
            return
        }
        // 排版之前判断要排放的点或者坐标对应数据是否已经有view存在
        if (isPositionAva(closestPoint, viewType)) {
            // 通过之后排版
            childView.layout(
                closestPoint.x,
                closestPoint.y,
                (closestPoint.x + childView.width),
                (closestPoint.y + childView.height)
            )
        } else {
            // 不通过则恢复原位置
            Log.d(TAG, "layoutChild: 放置处已有view，回到之前的位置")
            childView.layout(
                originPoint.x,
                originPoint.y,
                (originPoint.x + childView.width),
                (originPoint.y + childView.height)
            )
            // Re-occupies the origin cells, the same as in the off-grid case above.
            setDownState(viewType, originPoint, true)
            return
        }
        // On success only the target cells are marked filled; this method leaves the origin cells
        // unchanged, and only setDownState with filled = false releases them.
        when (viewType) {
            AutoAdsorbChildViewType.ONE_ONE.type -> {
                //1X1
                gridPositions[findX][findY]!!.filled = true
            }

            AutoAdsorbChildViewType.ONE_TWO.type -> {
                //1X2
                gridPositions[findX][findY]!!.filled = true
                gridPositions[findX][findY + 1]!!.filled = true
            }

            AutoAdsorbChildViewType.TWO_ONE.type -> {
                //2X1
                gridPositions[findX][findY]!!.filled = true
                gridPositions[findX + 1][findY]!!.filled = true
            }

            AutoAdsorbChildViewType.TWO_TWO.type -> {
                //2X2
                gridPositions[findX][findY]!!.filled = true
                gridPositions[findX][findY + 1]!!.filled = true
                gridPositions[findX + 1][findY]!!.filled = true
                gridPositions[findX + 1][findY + 1]!!.filled = true
            }
        }
    }

    // 放置处view type已经存放view则不允许放置
    private fun isPositionAva(point: Point, type: Int): Boolean {
        // A point that is not on the grid is never available.
        val findX = dotsX.indexOf(point.x)
        val findY = dotsY.indexOf(point.y)
        if (findX < 0 || findY < 0) {
            return false
        }
        val gridPosition = gridPositions[findX][findY]
        Log.d(TAG, "isPositionAva: $gridPosition")
        // A missing cell entry counts as free; only an existing filled cell blocks placement.
        if (gridPosition != null && gridPosition.filled) {
            return false
        }
        return when (type) {
            AutoAdsorbChildViewType.ONE_ONE.type -> {
                //1X1
                true
            }

            AutoAdsorbChildViewType.ONE_TWO.type -> {
                //1X2
                val highPosition = gridPositions[findX][findY + 1]
                // Checks the cell below by recursing as a 1x1 at that cell's top-left.
                highPosition?.let { isPositionAva(it.point, AutoAdsorbChildViewType.ONE_ONE.type) }
                        ?: false
            }

            AutoAdsorbChildViewType.TWO_ONE.type -> {
                //2X1
                val wideNextPoint = gridPositions[findX + 1][findY]
                // Checks the cell to the right in the same way.
                wideNextPoint?.let { isPositionAva(it.point, AutoAdsorbChildViewType.ONE_ONE.type) }
                        ?: false
            }

            AutoAdsorbChildViewType.TWO_TWO.type -> {
                //2X2
                val highPosition = gridPositions[findX][findY]
                val wideNextPoint = gridPositions[findX + 1][findY]
                // 验证2x2 view对应范围的两列1x2网格是否可放置view
                if (highPosition != null && wideNextPoint != null) {
                    // Builds the 2x2 check from two 1x2 checks, one on the anchor column and one
                    // on the next column, each covering rows findY and findY + 1, so all four
                    // cells are tested.
                    isPositionAva(highPosition.point, AutoAdsorbChildViewType.ONE_TWO.type)
                                && isPositionAva(
                        wideNextPoint.point,
                        AutoAdsorbChildViewType.ONE_TWO.type
                    )
                } else {
                    false
                }
            }

            else -> false
        }
    }

    // 获取离触摸点最近的网格点
    private fun getClosestPoint(touchPoint: Point, width: Int, height: Int): Point {
        // 以网格点的坐标来返回Point，触摸点在网格起点左侧或上方时取起点
        var findX = dotsX[0]
        // A touch at or left of the first line, or at or above it, keeps the grid's first line for
        // that axis.
        var findY = dotsY[0]
        // Half a cell, 35 px in the example; a touch snaps to the first line strictly closer than
        // this.
        val des = childViewMinWidth / 2 // 吸附到格子点的最大距离
        // Past the right limit, the view is pushed back by its width in cells: a 2-cell-wide view
        // gives index 15 - 3 = 12, so it spans the last two columns.
        if (touchPoint.x > dotsX[0]) {
            // While the whole view still fits left of the last line, the result is reset to 0 and
            // stays 0 if no line is strictly within half a cell; layoutChild then sends the view
            // back unless a grid line sits at x = 0.
            if (touchPoint.x <= dotsX[dotsX.size - 1] - width) {
                findX = 0
                for (i in dotsX.indices) {
                    if (abs(touchPoint.x - dotsX[i]) < des) {
                        findX = dotsX[i]
                        break
                    }
                }
            } else {
                // 触摸点x轴超出右边界，为了保证能完整显示，x轴要向左退格子数
                findX = dotsX[dotsX.size - (width / childViewMinWidth + 1)]
            }
        }
        // The same rules apply vertically: a view 2 cells high that lands past the bottom limit
        // gets dotsY[9 - 3] = dotsY[6] and fills the last two rows.
        if (touchPoint.y > dotsY[0]) {
            if (touchPoint.y <= dotsY[dotsY.size - 1] - height) {
                findY = 0
                for (j in dotsY) {
                    if (abs(touchPoint.y - j) < des) {
                        findY = j
                        break
                    }
                }
            } else {
                // 触摸点y轴超出下边界，为了保证能完整显示，y轴要向上退格子数
                findY = dotsY[dotsY.size - (height / childViewMinWidth + 1)]
            }
        }
        // Each coordinate is either a grid line or the 0 fallback; callers map it back to an index
        // with indexOf.
        return Point(findX, findY)
    }
}
