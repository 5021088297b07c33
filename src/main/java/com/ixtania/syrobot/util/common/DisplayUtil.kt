/*
 * Converts between dp, sp and px using the context's display metrics, reads screen size in pixels
 * and in squared physical inches, and makes a window's status bar transparent or tinted. The two
 * immersive overloads feed their colour through mixtureColor before it reaches the window, so the
 * colour's own alpha is scaled rather than replaced. The top-level composable helpers do the same
 * dp/px conversion from the composition's LocalDensity, so they can only be called inside a
 * composition.
 */
package com.ixtania.syrobot.util.common

import android.annotation.TargetApi
import android.content.Context
import android.graphics.Point
import android.graphics.PointF
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.annotation.ColorInt
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import kotlin.math.pow


/**
 * 单位转换，界面信息（分辨率，显示尺寸）等相关工具类
 * <p>
 * 透明状态栏工具类
 */
object DisplayUtil {

    /**
     * Used by the one-argument immersive; at 0 with DEFAULT_ALPHA 0, mixtureColor gives
     * 0x00000000, a fully transparent status bar.
     */
    var DEFAULT_COLOR = 0
    private var DEFAULT_ALPHA = 0f

    private const val MIN_API = 19

    fun getDensity(context: Context): Float {
        return context.resources.displayMetrics.density
    }

    fun getFontDensity(context: Context): Float {
        return context.resources.displayMetrics.scaledDensity
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px
     */
    fun dp2px(context: Context, dpValue: Int): Int {
        // Adding 0.5 before truncating rounds to the nearest pixel for non-negative input, e.g. 10
        // dp at density 2.75 gives 27.5 + 0.5 = 28.
        return (dpValue * getDensity(context) + 0.5).toInt()
    }

    /**
     * 根据手机的分辨率从 sp 的单位 转成为 px
     */
    fun sp2px(context: Context, spValue: Int): Int {
        return (spValue * getFontDensity(context) + 0.5).toInt()
    }

    /**
     * 根据手机的分辨率从 px 的单位 转成为 dp
     */
    fun px2dp(context: Context, pxValue: Int): Int {
        // Divides by density instead of multiplying, with the same half-up rounding, e.g. 28 px at
        // density 2.75 gives 10.18 + 0.5, which truncates to 10.
        return (pxValue / getDensity(context) + 0.5).toInt()
    }

    /**
     * 根据手机的分辨率从 px 的单位 转成为 sp
     */
    fun px2sp(context: Context, pxValue: Int): Int {
        return (pxValue / getFontDensity(context) + 0.5).toInt()
    }

    /**
     * 获取屏幕高度(px)
     */
    fun getScreenHeight(context: Context): Int {
        return context.resources.displayMetrics.heightPixels
    }

    /**
     * 获取屏幕宽度(px)
     */
    fun getScreenWidth(context: Context): Int {
        return context.resources.displayMetrics.widthPixels
    }


    /**
     * 获取界面的物理尺寸
     * PointF(x, y) x：屏幕物理宽度（英寸）的平方；y：屏幕物理高度（英寸）的平方
     *
     * @param context context
     * @return PointF(x, y) x：屏幕物理宽度（英寸）的平方；y：屏幕物理高度（英寸）的平方
     */
    fun getPhysicsScreenSize(context: Context): PointF {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val point = Point()
        // getRealSize counts the full display including system bars, unlike displayMetrics, which
        // can leave them out.
        windowManager.defaultDisplay.getRealSize(point)

        val dm = context.resources.displayMetrics
        val densityDpi = dm.densityDpi
        // Pixels divided by dots-per-inch gives inches, then squared, e.g. 1080 px at xdpi 400
        // gives 2.7 in and 7.29.
        val x = (point.x / dm.xdpi).toDouble().pow(2.0)
        val y = (point.y / dm.ydpi).toDouble().pow(2.0)
        return PointF(x.toFloat(), y.toFloat())
    }

    /**
     * 为Window创建透明的统计信息栏
     *
     * @param window Window   (Activity, dialog, PopupWindow，ContentView)
     */
    fun immersive(window: Window) {
        immersive(window, DEFAULT_COLOR, DEFAULT_ALPHA)
    }

    /**
     * 为Window创建透明的统计信息栏
     *
     * @param window Window   (Activity, dialog, PopupWindow，ContentView)
     * @param color  颜色
     * @param alpha  透明度
     */
    @TargetApi(MIN_API)
    @JvmOverloads
    fun immersive(window: Window, color: Int, alpha: Float = 1f) {
        //设置为Transparent
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        // The window must draw system bar backgrounds itself for statusBarColor to take effect,
        // and the translucent flag is cleared so it does not override that colour.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        //设置状态栏颜色
        window.statusBarColor = mixtureColor(color, alpha)
        //设置顶层布局参数
        var systemVis = window.decorView.systemUiVisibility
        // ORs into the existing flags so other visibility bits stay set; these two let content lay
        // out under the status bar.
        systemVis = systemVis or (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        window.decorView.systemUiVisibility = systemVis
    }

    /**
     * Scales the colour's alpha byte by alpha and keeps its RGB. A colour with no alpha bits is
     * treated as opaque, so 0x00FF0000 at 0.5 gives 255 * 0.5 = 127 and 0x7FFF0000, while
     * 0x80FF0000 at 0.5 gives 128 * 0.5 = 64 and 0x40FF0000.
     */
    @ColorInt
    fun mixtureColor(sourceColor: Int, alpha: Float): Int {
        val origin = if (sourceColor and 0x00ffffff.inv() != 0) sourceColor ushr 24 else 0xff
        val mix = (origin * alpha).toInt()
        return mix shl 24 or (sourceColor and 0x00ffffff)
    }
}

@Composable
fun convertPxToDp(px: Int): Dp {
    val density = LocalDensity.current
    val result =
        with(density) { px.toDp() }
    return result
}

@Composable
@JvmName("convertPxToDpOf")
fun Int.convertPxToDp(): Dp = convertPxToDp(this)

@Composable
fun convertDpToPx(dp: Dp): Int {
    val density = LocalDensity.current

    // toInt truncates rather than rounds, so 10.dp at density 2.75 gives 27 here but 28 from
    // dp2px.
    val result = with(density) { dp.toPx().toInt() }
    return result

}
