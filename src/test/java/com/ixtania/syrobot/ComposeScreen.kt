package com.ixtania.syrobot

import android.app.Activity
import android.os.SystemClock
import android.provider.Settings
import android.view.InputDevice
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import java.util.WeakHashMap
import java.util.concurrent.TimeUnit
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/** A Compose screen as a finger finds it: the merged semantics tree, where a button carries its texts. */
object ComposeScreen {
    /** Animations off (the phone's animator duration scale 0), so endless ones let the looper go idle. */
    fun animationsOff() {
        Settings.Global.putFloat(RuntimeEnvironment.getApplication().contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 0f)
    }

    private fun root(activity: Activity): View {
        fun roots(v: View): List<View> = if (v is RootForTest) listOf(v) else (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { roots(g.getChildAt(it)) } } ?: emptyList()
        return roots(activity.window.decorView).first()
    }

    private fun nodes(activity: Activity): List<SemanticsNode> {
        settle()
        val out = mutableListOf<SemanticsNode>()
        fun walk(node: SemanticsNode) { out += node; node.children.forEach(::walk) }
        walk((root(activity) as RootForTest).semanticsOwner.rootSemanticsNode)
        return out
    }

    /** Where each picture of the screen lies (an Image's node carries a description, be it ""), in the order the screen declares them. */
    fun images(activity: Activity): List<Rect> = nodes(activity).filter { it.config.getOrNull(SemanticsProperties.ContentDescription) != null }.map { it.boundsInRoot }

    private val fingers = WeakHashMap<Activity, LinkedHashMap<Int, Offset>>()

    /**
     * Finger n touches the screen at (root pixels), or moves there when it is down already, or lifts
     * when at is null: one MotionEvent to the Compose root that carries every finger down.
     */
    fun touch(activity: Activity, n: Int, at: Offset?) {
        val down = fingers.getOrPut(activity) { LinkedHashMap() }
        val all = LinkedHashMap(down).apply { put(n, at ?: down.getValue(n)) }
        val index = all.keys.indexOf(n)
        val action = when {
            at == null -> if (all.size == 1) MotionEvent.ACTION_UP else MotionEvent.ACTION_POINTER_UP or (index shl MotionEvent.ACTION_POINTER_INDEX_SHIFT)
            n in down -> MotionEvent.ACTION_MOVE
            else -> if (all.size == 1) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_POINTER_DOWN or (index shl MotionEvent.ACTION_POINTER_INDEX_SHIFT)
        }
        val ids = all.keys.map { id -> MotionEvent.PointerProperties().apply { this.id = id; toolType = MotionEvent.TOOL_TYPE_FINGER } }
        val coords = all.values.map { p -> MotionEvent.PointerCoords().apply { x = p.x; y = p.y; pressure = 1f; size = 1f } }
        val now = SystemClock.uptimeMillis()
        root(activity).dispatchTouchEvent(MotionEvent.obtain(now, now, action, all.size, ids.toTypedArray(), coords.toTypedArray(), 0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0))
        if (at == null) down.remove(n) else down[n] = at
        settle()
    }

    /** A tap at (root pixels) by a finger of its own, while other fingers may stay down. */
    fun tap(activity: Activity, at: Offset) { touch(activity, 9, at); touch(activity, 9, null) }

    /** A few frames pass: the screen recomposes and lays out what changed. */
    private fun settle() = repeat(3) { ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS) }

    private fun SemanticsNode.texts() = config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()

    /** Every text on the screen. */
    fun texts(activity: Activity) = nodes(activity).flatMap { it.texts() }

    /**
     * The clickable elements (those within where, when given) in the order the screen declares them
     * (one shown later comes last): call one to tap it.
     */
    fun clicks(activity: Activity, where: (Rect) -> Boolean = { true }): List<() -> Unit> = nodes(activity).filter { where(it.boundsInRoot) }.mapNotNull { n ->
        n.config.getOrNull(SemanticsActions.OnClick)?.action?.let { click -> { click(); settle() } }
    }

    /** Taps the clickable element that shows this text. */
    fun tap(activity: Activity, text: String) {
        val nodes = nodes(activity)
        val node = nodes.firstOrNull { text in it.texts() && it.config.getOrNull(SemanticsActions.OnClick) != null }
            ?: error("nothing shows \"$text\" to tap; the screen shows ${nodes.flatMap { it.texts() }}")
        node.config[SemanticsActions.OnClick].action!!()
        settle()
    }

    /** Moves the n-th slider of the screen to value. */
    fun slide(activity: Activity, n: Int, value: Float) {
        nodes(activity).filter { it.config.getOrNull(SemanticsActions.SetProgress) != null }[n].config[SemanticsActions.SetProgress].action!!(value)
        settle()
    }
}
