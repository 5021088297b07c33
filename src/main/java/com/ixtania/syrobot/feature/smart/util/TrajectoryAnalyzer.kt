/*
 * Turns a finger-drawn path of Compose offsets into a list of drive commands. Points are smoothed
 * with a moving average, then thinned by recursive farthest-point splitting, and each pair of
 * neighbouring points becomes a Segment. Each joint between segments yields either a Turn followed
 * by a Straight, or a lone Straight. processTrajectory runs this whole chain, and
 * processSimplifyPoints stops after thinning. The segments field is set during each analysis pass.
 */
package com.ixtania.syrobot.feature.smart.util

import androidx.compose.ui.geometry.Offset
import kotlin.math.abs
import kotlin.math.acos
import kotlin.math.atan2
import kotlin.math.hypot

class TrajectoryAnalyzer(
    private val smoothingWindowSize: Int = 6,
    private val simplifyEpsilon: Double = 4.0,
    private val timePerPixel: Long = 1L
) {
    /**
     * Replaced on every analyzeTrajectory call and never read before that, so it holds only the
     * latest pass.
     */
    private lateinit var segments: List<Segment>

    /**
     * Fewer than two points cannot form a segment, so the result is empty.
     */
    fun processTrajectory(points: List<Offset>): List<Command> {
        if (points.size < 2) return emptyList()

        val rawPoints = points.map { it.toPoint() }
        val simplifiedPoints = simplifyPoints(smoothPath(rawPoints))

        return analyzeTrajectory(simplifiedPoints)
    }

    /*
     * 坐标平滑
     */
    fun smoothPath(points: List<Point>): List<Point> {
        // Each output point is the mean of its neighbours within half a window on each side. With
        // a window of 6, index 0 averages points 0 to 3, and an interior index averages 7 points.
        val smoothedPoints = points.mapIndexed { index, _ ->
            val start = maxOf(0, index - smoothingWindowSize / 2)
            // The +1 is needed because subList excludes its end index.
            val end = minOf(points.lastIndex, index + smoothingWindowSize / 2) + 1
            val subList = points.subList(start, end)
            Point(
                x = subList.map { it.x }.average(),
                y = subList.map { it.y }.average()
            )
        }
        return smoothedPoints
    }

    fun processSimplifyPoints(points: List<Offset>): List<Point> {
        if (points.size < 2) return emptyList()

        val rawPoints = points.map { it.toPoint() }
        val simplifiedPoints = simplifyPoints(smoothPath(rawPoints))
        return simplifiedPoints
    }

    /**
     * A point farther than simplifyEpsilon from the start-to-end chord splits the list there, and
     * each half is simplified on its own. Otherwise only the two endpoints are kept.
     */
    private fun simplifyPoints(points: List<Point>): List<Point> {
        if (points.size <= 2) return points

        val start = points.first()
        val end = points.last()
        var index = 0
        var maxDistance = 0.0

        // The first and last points lie on the chord at distance 0, so any split index found is
        // interior.
        points.forEachIndexed { i, point ->
            val distance = perpendicularDistance(point, start, end)
            if (distance > maxDistance) {
                index = i
                maxDistance = distance
            }
        }

        return if (maxDistance > simplifyEpsilon) {
            val left = simplifyPoints(points.subList(0, index + 1))
            val right = simplifyPoints(points.subList(index, points.size))
            // The split point ends the left half and starts the right, so it is dropped once to
            // avoid a duplicate.
            left.dropLast(1) + right
        } else {
            listOf(start, end)
        }
    }

    /**
     * Twice the triangle area divided by the base gives the height. When start equals end, every
     * distance is 0, so a closed loop shrinks to its two endpoints.
     */
    private fun perpendicularDistance(p: Point, lineStart: Point, lineEnd: Point): Double {
        val area = abs(
            (lineEnd.x - lineStart.x) * (lineStart.y - p.y) - (lineStart.x - p.x) * (lineEnd.y - lineStart.y)
        )
        val lineLength = hypot(lineEnd.x - lineStart.x, lineEnd.y - lineStart.y)
        return if (lineLength == 0.0) 0.0 else area / lineLength
    }

    private fun analyzeTrajectory(points: List<Point>): List<Command> {
        val commands = mutableListOf<Command>()
        if (points.size < 2) return commands

        // 构建线段列表
        segments = points.windowed(2) { (p0, p1) -> Segment(p0, p1) }

        // 分析转折点
        for (i in segments.indices) {
            val currentSegment = segments[i]
            if (i > 0) {
                val prevSegment = segments[i - 1]
                val angleChange = calculateAngleBetweenSegments(prevSegment, currentSegment)

                when {
                    // A change of 80 to 100 degrees and one above 5 degrees both emit a Turn
                    // followed by a Straight. At 5 degrees or less, only a Straight is emitted.
                    abs(angleChange) in 80.0..100.0 -> handleRightAngle(commands, prevSegment, currentSegment, angleChange)
                    abs(angleChange) > 5.0 -> handleCurve(commands, prevSegment, currentSegment, angleChange)
                    else -> handleStraight(commands, currentSegment)
                }
            }
        }

        // 处理起始直线
        if (segments.isNotEmpty()) {
            // The loop adds nothing for segment 0, so its Straight goes in front. For three
            // collinear points the result is Straight(seg0), Straight(seg1).
            commands.add(0, Command.Straight(calculateSegmentLength(segments[0]), segments[0]))
        }

        return commands
    }

    /**
     * acos returns an unsigned angle from 0 to 180 degrees, so the turn direction must come from
     * isRightTurn. For example, vectors (1,0) and (0,1) give a dot product of 0, which is 90
     * degrees.
     */
    private fun calculateAngleBetweenSegments(s1: Segment, s2: Segment): Double {
        require(s1.end == s2.start) { "Segments must be connected" }

        val vec1 = s1.end - s1.start

        val vec2 = s2.end - s2.start

        // 处理零长度线段
        if (vec1.x == 0.0 && vec1.y == 0.0) return 0.0
        if (vec2.x == 0.0 && vec2.y == 0.0) return 0.0

        val dot = vec1.x * vec2.x + vec1.y * vec2.y  // 向量点积
        val norm1 = hypot(vec1.x, vec1.y)         // 第一个向量的模
        val norm2 = hypot(vec2.x, vec2.y)         // 第二个向量的模

        // 防止除零错误
        val norm = norm1 * norm2
        if (norm < 1e-10) return 0.0

        // Clamping keeps rounding from pushing the cosine just outside acos's domain, which would
        // yield NaN.
        val cosine = (dot / norm).coerceIn(-1.0, 1.0) // 计算夹角余弦值

        return acos(cosine).toDegrees()
    }

    /**
     * Returns the heading in 0 to 360 degrees. For example, dx=0 and dy=-1 gives -90, which
     * becomes 270.
     */
    fun angleInit(segment: Segment): Float {
        val dx = segment.end.x - segment.start.x
        val dy = segment.end.y - segment.start.y

        val radians = atan2(dy, dx).toDegrees()
        var degrees = radians.toFloat()

        if (degrees < 0) {
            degrees += 360f
        }
        return degrees
    }

    private fun handleRightAngle(commands: MutableList<Command>, prev: Segment, current: Segment, angleChange: Double) {
        val turnDirection = when {
            isRightTurn(prev, current) -> TurnType.Left
            else -> TurnType.Right
        }
        commands.add(Command.Turn(turnDirection, angleChange))
        commands.add(Command.Straight(calculateSegmentLength(current), current))
    }

    private fun handleCurve(commands: MutableList<Command>, prev: Segment, current: Segment, angleChange: Double) {
        val turnDirection = when {
            isRightTurn(prev, current) -> TurnType.Left
            else -> TurnType.Right
        }
        commands.add(Command.Turn(turnDirection, angleChange))
        commands.add(Command.Straight(calculateSegmentLength(current), current))
    }

    private fun handleStraight(commands: MutableList<Command>, segment: Segment) {
        commands.add(Command.Straight(calculateSegmentLength(segment), segment))
    }

    private fun calculateSegmentLength(segment: Segment): Long {
        val distance = hypot(
            segment.end.x - segment.start.x,
            segment.end.y - segment.start.y
        )
        // The distance is truncated before scaling, so a length of 5.9 yields 5 × timePerPixel.
        return distance.toLong() * timePerPixel
    }

    private fun isRightTurn(prev: Segment, current: Segment): Boolean {
        val prevVec = prev.end - prev.start
        val currentVec = current.end - current.start
        // This is the z-component of the cross product. For prev (1,0) and current (0,-1) it is
        // -1, which the callers map to TurnType.Left. With y pointing down on screen, that is a
        // turn from heading right to heading up.
        return (prevVec.x * currentVec.y - prevVec.y * currentVec.x) < 0
    }

    private operator fun Point.minus(other: Point) = Point(x - other.x, y - other.y)

    companion object {
        fun Offset.toPoint() = Point(x.toDouble(), y.toDouble())
    }

    data class Point(val x: Double, val y: Double) {
        fun toOffset() = Offset(x.toFloat(), y.toFloat())
    }

    data class Segment(val start: Point, val end: Point)

    sealed class Command {
        data class Straight(val durationMs: Long, val segment: Segment) : Command()
        data class Turn(val direction: TurnType, val angle: Double) : Command()
    }

    enum class TurnType { Left, Right }

    private fun Double.toDegrees() = Math.toDegrees(this)

    fun Double.toRadians(): Double = Math.toRadians(this)
}
