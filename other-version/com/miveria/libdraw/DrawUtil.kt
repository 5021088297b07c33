/*
 * Geometry and conversion helpers that turn sampled drawing points into turn-and-forward steps.
 * Headings between consecutive points are compared to get signed turn angles, and point distances
 * are divided by a minimum distance to get forward units. The simplify methods decide whether a
 * middle point or a short segment can be dropped. The getMask methods build MaskDrawStep values,
 * all through calMaskAngle and caleUnit. Bitmaps are also converted to and from Base64 PNG text,
 * and no state is kept besides the shared, lazily created instance.
 */
package com.miveria.libdraw

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Point
import android.graphics.PointF
import android.util.Base64
import android.util.Log
import java.io.ByteArrayOutputStream
import java.io.IOException
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt

class DrawUtil {
    companion object {
        private const val TAG = "DrawUtil"

        /**
         * Created on first access under a lock, so concurrent first calls all get the same object.
         */
        val instance: DrawUtil by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            DrawUtil()
        }
    }

    @SuppressLint("CheckResult")
    fun imageToBase64(bitmap: Bitmap?): String {
        bitmap?.let {
            val bos = ByteArrayOutputStream()
            // Writes PNG bytes into the in-memory stream, which is read back below after it is
            // flushed.
            it.compress(Bitmap.CompressFormat.PNG, 50, bos)
            try {
                bos.flush()
                bos.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            val bytes = bos.toByteArray()
            // Base64.DEFAULT inserts line breaks into long output, and base64ToImage decodes with
            // that same flag.
            return Base64.encodeToString(bytes, Base64.DEFAULT)
        }
        // A null bitmap yields this fixed text instead of Base64, so callers get a String either
        // way.
        return "解析异常"
    }

    fun base64ToImage(text: String): Bitmap? {
        // 将字符串转换成Bitmap类型
        val bytes = Base64.decode(
            text,
            Base64.DEFAULT
        )
        // Returns null when the decoded bytes are not an image; malformed Base64 makes
        // Base64.decode throw before this line.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    }

    // 计算两次位移之间的夹角
    fun calAngle(pointA: Point, pointB: Point, pointC: Point): Float {
        // atan2 gives the heading of A to B in degrees, within -180..180.
        var a1 = atan2(
            (pointB.y - pointA.y).toDouble(),
            (pointB.x - pointA.x).toDouble()
        ) * 180 / Math.PI
        val b1 = atan2(
            (pointC.y - pointB.y).toDouble(),
            (pointC.x - pointB.x).toDouble()
        ) * 180 / Math.PI
        // The raw difference spans -360..360, so values past ±180 are wrapped by 360; e.g. A(0,0),
        // B(1,0), C(1,1) gives 0 - 90 = -90.
        a1 -= b1
        return when {
            a1 > 180 -> {
                a1 - 360
            }
            a1 < -180 -> {
                a1 + 360
            }
            else -> {
                a1
            }
        }.toFloat()
    }

    /**
     * Unsigned angle between direction A to B and direction C to D, in 0..180 degrees; e.g.
     * headings 170 and -170 differ by 340, which wraps to 20.
     */
    fun calAngle(pointA: Point, pointB: Point, pointC: Point, pointD: Point): Float {
        val c =
            atan2(
                (pointB.y - pointA.y).toDouble(),
                (pointB.x - pointA.x).toDouble()
            ) * 180 / Math.PI
        val d =
            atan2(
                (pointD.y - pointC.y).toDouble(),
                (pointD.x - pointC.x).toDouble()
            ) * 180 / Math.PI
        val r = c - d
        return when {
            r > 180 -> {
                abs(r - 360)
            }
            r < -180 -> {
                abs(r + 360)
            }
            else -> {
                abs(r)
            }
        }.toFloat()
    }

    /**
     * Same wrapped heading difference as calAngle, but on float points, rounded and negated; the
     * getMask methods treat a positive result as RIGHT. E.g. A(0,0), B(1,0), C(1,1) gives 90.
     */
    @Suppress("SameParameterValue")
    private fun calMaskAngle(a: PointF, b: PointF, c: PointF): Int {
        val a1 =
            atan2(
                (b.y - a.y).toDouble(),
                (b.x - a.x).toDouble()
            ) * 180 / Math.PI
        val b2 =
            atan2(
                (c.y - b.y).toDouble(),
                (c.x - b.x).toDouble()
            ) * 180 / Math.PI
        val res = (a1 - b2).let {
            when {
                it > 180 -> {
                    it - 360
                }
                it < -180 -> {
                    it + 360
                }
                else -> {
                    it
                }
            }
        }
        return res.roundToInt() * -1
    }

    // 计算点的直线距离
    fun caleUnit(pointA: Point, pointB: Point): Int {
        // The squared distance is built in Int arithmetic, then rooted and rounded; e.g. (0,0) to
        // (3,4) gives 5.
        val c =
            ((pointA.x - pointB.x) * (pointA.x - pointB.x) + (pointA.y - pointB.y) * (pointA.y - pointB.y)).toDouble()
        return sqrt(c).roundToInt()
    }

    // 计算点的直线距离
    fun caleUnit(pointA: PointF, pointB: PointF): Int {
        val c =
            ((pointA.x - pointB.x) * (pointA.x - pointB.x) + (pointA.y - pointB.y) * (pointA.y - pointB.y)).toDouble()
        // E.g. (0,0) to (1.5,2) gives 2.5, which roundToInt rounds up to 3.
        return sqrt(c).toFloat().roundToInt()
    }

    // 简化角度指令简化
    fun simplifyAngle(
        pointA: PointF, pointB: PointF, pointC: PointF, minAngle: Int
    ): Boolean {
        // Returns true when the turn at B is smaller than minAngle, so B can be dropped as a point
        // on a straight line; false keeps B.
        val angle = calMaskAngle(pointA, pointB, pointC)
        return if (abs(angle) >= minAngle) {
            val forward = caleUnit(pointB, pointC)
            if (angle >= 0) {
                Log.d(TAG, "simplifyAngle: 右转 $angle, 直行：$forward")
            } else {
                Log.d(TAG, "simplifyAngle: 左转 $angle, 直行：$forward")
            }
            false
        } else {
            Log.d(TAG, "simplifyAngle: 转动($angle)认为是直线，将中间点忽略")
            true
        }
    }

    /** 指令简化(含直行) */
    fun getMaskTurnAndForwardCommand(
        pointA: PointF,
        pointB: PointF,
        pointC: PointF,
        minDistance: Float
    ): List<MaskDrawStep> {
        // Always ends up with exactly two steps: one turn, then one forward.
        val commands = arrayListOf<MaskDrawStep>()
        // 计算旋转角度(int)
        var angle = calMaskAngle(pointA, pointB, pointC)
        // 计算位移值(int)
        val forward = caleUnit(pointB, pointC)

        // A zero turn is bumped to 1 so a turn step is still emitted, and it becomes a RIGHT step.
        if (angle == 0) {
            angle = 1
        }
        // 大于0为顺时针右转，小于0为逆时针左转
        if (angle > 0) {
            Log.d(
                TAG, "getMaskCommand: 右转 $angle, 直行 " +
                        "像素：$forward,单位值：${(forward / minDistance).roundToInt()}"
            )
            commands.add(MaskDrawStep(DrawDirection.RIGHT___, angle))
        } else {
            Log.d(
                TAG, "getMaskCommand: 左转 $angle, 直行：$forward,单位值：" +
                        "${(forward / minDistance).roundToInt()}"
            )
            // Turn steps keep the signed angle, so LEFT steps carry a negative value.
            commands.add(MaskDrawStep(DrawDirection.LEFT____, angle))
        }
        // Forward is counted in units of minDistance; e.g. 25 pixels with minDistance 10 gives
        // 2.5, rounded to 3.
        commands.add(
            MaskDrawStep(
                DrawDirection.FORWARD_,
                (forward / minDistance).roundToInt()
            )
        )
        return commands
    }

    /** 角度指令简化(不含直行) */
    fun getMaskTurnCommand(pointA: PointF, pointB: PointF, pointC: PointF, minDistance: Float):
            MaskDrawStep {
        // Same turn rule as getMaskTurnAndForwardCommand; the B to C distance is only logged, not
        // returned.
        var angle = calMaskAngle(pointA, pointB, pointC)
        val forward = caleUnit(pointB, pointC)

        if (angle == 0) {
            angle = 1
        }
        // 大于0为顺时针右转，小于0为逆时针左转
        return if (angle > 0) {
            Log.d(
                TAG, "getMaskCommand: 右转 $angle, 直行 " +
                        "像素：$forward,单位值：${(forward / minDistance).roundToInt()}"
            )
            MaskDrawStep(DrawDirection.RIGHT___, angle)
        } else {
            Log.d(
                TAG, "getMaskCommand: 左转 $angle, 直行：$forward,单位值：" +
                        "${(forward / minDistance).roundToInt()}"
            )
            MaskDrawStep(DrawDirection.LEFT____, angle)
        }
    }

    fun simplifyUnit(
        pointA: PointF, pointB: PointF, minDistance: Float
    ): Boolean {
        // Compares the rounded pixel distance, so 4.6 px against minDistance 5 rounds to 5 and is
        // kept (returns false).
        val forward = caleUnit(pointA, pointB)
        return if (abs(forward) >= minDistance) {
            Log.d(TAG, "simplifyUnit: 前进 $forward")
            false
        } else {
            Log.d(TAG, "simplifyUnit: 前进距离太小($forward)，忽略")
            true
        }
    }

    /**
     * Unlike the forward step, this returns pixels rather than minDistance units, or 0 when the
     * distance is too short.
     */
    fun getMaskUnit(
        pointA: PointF, pointB: PointF, minDistance: Float
    ): Int {
        var forward = caleUnit(pointA, pointB)
        if (!(abs(forward) >= minDistance)) {
            Log.d(TAG, "simplifyUnit: 前进距离太小($forward)，忽略")
            forward = 0
        }
        return forward
    }

    // 根据前后两个点求出中间宽度两个点
    fun getPoint(pointA: PointF, pointB: PointF): List<PointF> {
        // Rotates vector A to B by +90 and -90 degrees about A, giving two points at distance |AB|
        // on either side of A; e.g. A(0,0), B(2,0) gives (0,-2) and (0,2).
        val points = arrayListOf<PointF>()
        points.add(PointF())
        points.add(PointF())

        val angle = 90.0
        // cos of 90 degrees in radians is not exactly 0, so the results can carry tiny float
        // errors.
        val rad = Math.toRadians(angle)
        points[0].apply {
            this.x = ((pointB.x - pointA.x) * cos(rad) +
                    (pointB.y - pointA.y) * sin(rad) + pointA.x).toFloat()
            this.y = (-(pointB.x - pointA.x) * sin(rad) +
                    (pointB.y - pointA.y) * cos(rad) + pointA.y).toFloat()
        }

        val angleO = -90.0
        val radO = Math.toRadians(angleO)
        points[1].apply {
            this.x = ((pointB.x - pointA.x) * cos(radO) +
                    (pointB.y - pointA.y) * sin(radO) + pointA.x).toFloat()
            this.y = (-(pointB.x - pointA.x) * sin(radO) +
                    (pointB.y - pointA.y) * cos(radO) + pointA.y).toFloat()
        }
        return points
    }
}
