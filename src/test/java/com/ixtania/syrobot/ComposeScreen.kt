package com.ixtania.syrobot

import android.app.Activity
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import java.util.concurrent.TimeUnit
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/** A Compose screen as a finger finds it: the merged semantics tree, where a button carries its texts. */
object ComposeScreen {
    /** Animations off (the phone's animator duration scale 0), so endless ones let the looper go idle. */
    fun animationsOff() {
        Settings.Global.putFloat(RuntimeEnvironment.getApplication().contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 0f)
    }

    private fun nodes(activity: Activity): List<SemanticsNode> {
        settle()
        fun roots(v: View): List<View> = if (v is RootForTest) listOf(v) else (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { roots(g.getChildAt(it)) } } ?: emptyList()
        val out = mutableListOf<SemanticsNode>()
        fun walk(node: SemanticsNode) { out += node; node.children.forEach(::walk) }
        walk((roots(activity.window.decorView).first() as RootForTest).semanticsOwner.rootSemanticsNode)
        return out
    }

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
