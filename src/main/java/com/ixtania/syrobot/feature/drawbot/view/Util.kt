/*
 * Helpers for a drawing robot view: they convert dp to pixels, move bitmaps to and from Base64 PNG
 * text, and turn polyline points into MaskDrawStep turn and forward steps. Every step builder
 * rests on calMaskAngle, the signed turn at a middle point B, and on caleUnit, the rounded
 * straight distance. simplifyAngle and simplifyUnit return true when a turn or a distance falls
 * under the given threshold. The object keeps no state besides a tag.
 */
package com.ixtania.syrobot.feature.drawbot.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Point
import android.graphics.PointF
import android.util.Base64
import android.util.DisplayMetrics
import com.ixtania.syrobot.feature.drawbot.data.DrawDirection
import com.ixtania.syrobot.feature.drawbot.data.MaskDrawStep
import java.io.ByteArrayOutputStream
import java.io.IOException
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt

object Util {
    private val TAG: String = "Util"

    fun getDensity(context: Context): Float {
        val dm: DisplayMetrics = context.getResources().displayMetrics
        return dm.density
    }

    /**
     * Adding 0.5 before truncating rounds positive values to the nearest pixel, e.g. 10 dp at
     * density 2.75 gives 27.5 + 0.5 = 28.
     */
    fun dp2px(context: Context, dp: Int): Int {
        return (dp * getDensity(context) + 0.5).toInt()
    }

    /**
     * The body is empty, so every log call in this object has no effect, though its message is
     * still built.
     */
    fun Logd(TAG: String, msg: String) {
        // Debug output is switched off.
    }

    fun imageToBase64(bitmap: Bitmap?): String {
        if (bitmap == null) {
            // A null bitmap yields this fixed text instead of Base64, and the return type cannot
            // tell the two cases apart.
            return "解析异常"
        }
        val stream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 50, stream)
        try {
            stream.flush()
            stream.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        val buffer = stream.toByteArray()
        // Base64.DEFAULT wraps the output with line breaks; base64ToImage decodes with the same
        // flag.
        return Base64.encodeToString(buffer, Base64.DEFAULT)
    }

    /**
     * base64转图片
     *
     * @param text
     */
    fun base64ToImage(text: String): Bitmap? {
        // Malformed Base64 makes decode throw IllegalArgumentException, while bytes that are not
        // an image make decodeByteArray return null.
        val buffer = Base64.decode(text, Base64.DEFAULT)
        return BitmapFactory.decodeByteArray(buffer, 0, buffer.size)
    }

    /**
     * Returns the signed change in heading at B, in degrees, from A→B to B→C; e.g. A(0,0),
     * B(10,0), C(10,10) gives 0 − 90 = −90.
     */
    fun calAngle(pointA: Point, pointB: Point, pointC: Point): Float {
        val xa = pointA.x
        val ya = pointA.y
        val xb = pointB.x
        val yb = pointB.y
        val xc = pointC.x
        val yc = pointC.y

        var angle: Double

        angle = (atan2((yb - ya).toDouble(), (xb - xa).toDouble()) * 180 / Math.PI -
                atan2((yc - yb).toDouble(), (xc - xb).toDouble()) * 180 / Math.PI)

        // A difference of two atan2 angles lies in (−360, 360), so one shift of 360 brings it into
        // [−180, 180].
        if (angle > 180) {
            angle -= 360
        } else if (angle < -180) {
            angle += 360
        }

        return angle.toFloat()
    }

    /**
     * The directions A→B and C→D need not share a point, and the result is unsigned in [0, 180].
     */
    fun calAngle(pointA: Point, pointB: Point, pointC: Point, pointD: Point): Float {
        val xa = pointA.x
        val ya = pointA.y
        val xb = pointB.x
        val yb = pointB.y
        val xc = pointC.x
        val yc = pointC.y
        val xd = pointD.x
        val yd = pointD.y

        var angle1: Double

        angle1 = (atan2((yb - ya).toDouble(), (xb - xa).toDouble()) * 180 / Math.PI -
                atan2((yd - yc).toDouble(), (xd - xc).toDouble()) * 180 / Math.PI)

        // Each branch folds the value into range up to sign, and abs drops the sign; e.g. A→B
        // along +x and C→D along −x gives 0 − 180 = −180, then 180.
        if (angle1 > 180) {
            angle1 = 360 - angle1
        } else if (angle1 < -180) {
            angle1 = 360 + angle1
        } else {
            angle1 = -angle1
        }

        return abs(angle1).toFloat()
    }

    /**
     * The three-point heading change, rounded and negated, so A(0,0), B(10,0), C(10,10) gives +90;
     * positive values become RIGHT steps, negative ones LEFT.
     */
    private fun calMaskAngle(pointA: PointF, pointB: PointF, pointC: PointF): Int {
        val xa = pointA.x
        val ya = pointA.y
        val xb = pointB.x
        val yb = pointB.y
        val xc = pointC.x
        val yc = pointC.y

        val angle1: Double

        angle1 = (atan2((yb - ya).toDouble(), (xb - xa).toDouble()) * 180 / Math.PI -
                atan2((yc - yb).toDouble(), (xc - xb).toDouble()) * 180 / Math.PI)

        if (angle1 > 180) {
            return (angle1 - 360).roundToInt() * -1
        } else if (angle1 < -180) {
            return (angle1 + 360).roundToInt() * -1
        }

        return angle1.roundToInt() * -1
    }

    /**
     * Straight-line distance rounded to a whole pixel; e.g. (0,0) to (3,4) gives 5.
     */
    fun caleUnit(pointA: Point, pointB: Point): Int {
        val dis = sqrt(
            (((pointA.x - pointB.x) * (pointA.x - pointB.x)) + ((pointA.y - pointB.y) * (pointA.y - pointB.y))).toDouble()
        ).roundToInt()

        return dis
    }

    fun caleUnit(pointA: PointF, pointB: PointF): Int {
        val dis = sqrt(
            ((pointA.x - pointB.x) * (pointA.x - pointB.x)) + ((pointA.y - pointB.y) * (pointA.y - pointB.y))
        ).roundToInt()

        return dis
    }

    /**
     * Returns true when the turn at B is smaller than minAngle in magnitude, so A, B, C count as
     * straight; e.g. a turn of 3 with minAngle 5 returns true.
     */
    fun simplifyAngle(pointA: PointF, pointB: PointF, pointC: PointF, minAngle: Int): Boolean {
        val angle = calMaskAngle(pointA, pointB, pointC)

        if (abs(angle) >= minAngle) {
            val dis = caleUnit(pointB, pointC)

            if (angle >= 0) {
                Logd(TAG, "simplifyAngle: 右转 ${angle}, 直行：${dis}")
            } else {
                Logd(TAG, "simplifyAngle: 左转 ${angle}, 直行：${dis}")
            }

            return false
        } else {
            Logd(TAG, "simplifyAngle: 转动(${angle})认为是直线，将中间点忽略")
            return true
        }
    }

    fun getMaskTurnAndForwardCommand(pointA: PointF, pointB: PointF, pointC: PointF, minDistance: Float): List<MaskDrawStep> {
        val commands = mutableListOf<MaskDrawStep>()
        var angle = calMaskAngle(pointA, pointB, pointC)
        val dis = caleUnit(pointB, pointC)
        // The forward count is the B→C distance in minDistance units; e.g. 25 px with minDistance
        // 10 gives 2.5, rounded to 3.
        var unitCount: Int = (dis / minDistance).roundToInt()

        // A zero turn is raised to 1, so a RIGHT step is emitted even on a straight line.
        if (angle == 0) {
            angle = 1
        }

        if (angle > 0) {
            Logd(TAG, "getMaskCommand: 右转 ${angle}, 直行 像素：${dis},单位值：${unitCount}")
            commands.add(MaskDrawStep(DrawDirection.RIGHT___, angle))
        } else {
            Logd(TAG, "getMaskCommand: 左转 ${angle}, 直行：${dis},单位值：${unitCount}")
            // The LEFT step keeps the negative angle as its value, not its magnitude.
            commands.add(MaskDrawStep(DrawDirection.LEFT____, angle))
        }

        commands.add(MaskDrawStep(DrawDirection.FORWARD_, unitCount))

        return commands
    }

    fun getMaskTurnCommand(pointA: PointF, pointB: PointF, pointC: PointF, minDistance: Float): MaskDrawStep {
        // Same turn as getMaskTurnAndForwardCommand without the forward step; distance and unit
        // count feed only the log message.
        var angle = calMaskAngle(pointA, pointB, pointC)
        val dis = caleUnit(pointB, pointC)
        var unitCount: Int = (dis / minDistance).roundToInt()

        if (angle == 0) {
            angle = 1
        }

        if (angle > 0) {
            Logd(TAG, "getMaskCommand: 右转 ${angle}, 直行 像素：${dis},单位值：${unitCount}")
            return MaskDrawStep(DrawDirection.RIGHT___, angle)
        } else {
            Logd(TAG, "getMaskCommand: 左转 ${angle}, 直行：${dis},单位值：${unitCount}")
            return MaskDrawStep(DrawDirection.LEFT____, angle)
        }
    }

    /**
     * 距离过滤.
     */
    fun simplifyUnit(pointA: PointF, pointB: PointF, minDistance: Float): Boolean {
        // The distance is never negative, so abs changes nothing here.
        var dis = caleUnit(pointA, pointB)

        if (abs(dis) >= minDistance) {
            Logd(TAG, "simplifyUnit: 前进 ${dis}")
            return false
        } else {
            Logd(TAG, "simplifyUnit: 前进距离太小(${dis})，忽略")
            return true
        }
    }

    /**
     * Returns the raw rounded pixel distance, not a count of minDistance units, or 0 when it is
     * below minDistance.
     */
    fun getMaskUnit(pointA: PointF, pointB: PointF, minDistance: Float): Int {
        var dis = caleUnit(pointA, pointB)

        if (abs(dis) >= minDistance) {
            return dis
        } else {
            Logd(TAG, "simplifyUnit: 前进距离太小(${dis})，忽略")
            return 0
        }
    }

    /**
     * 求垂直点.
     */
    fun getPoint(pointA: PointF, pointB: PointF): List<PointF> {
        // Rotates A→B by +90° and −90° about A, giving two points at B's distance from A,
        // perpendicular to AB; e.g. A(0,0), B(10,0) gives about (0,−10) and (0,10).
        val points = mutableListOf<PointF>()
        points.add(PointF())
        points.add(PointF())

        var radian = Math.toRadians(90.0)
        points[0].x = ((pointB.x - pointA.x) * cos(radian) + (pointB.y - pointA.y) * sin(radian) + pointA.x).toFloat()
        points[0].y = (-(pointB.x - pointA.x) * sin(radian) + (pointB.y - pointA.y) * cos(radian) + pointA.y).toFloat()
        radian = Math.toRadians(-90.0)
        points[1].x = ((pointB.x - pointA.x) * cos(radian) + (pointB.y - pointA.y) * sin(radian) + pointA.x).toFloat()
        points[1].y = (-(pointB.x - pointA.x) * sin(radian) + (pointB.y - pointA.y) * cos(radian) + pointA.y).toFloat()

        return points
    }
}
