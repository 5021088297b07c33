package com.ixtania.syrobot

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import java.time.Duration
import java.util.concurrent.TimeUnit
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowLooper

/** A Compose screen as a finger finds it: the merged semantics tree, where a button carries its texts. */
object ComposeScreen {
    /** Frames come as the main-looper clock moves (16 ms apart), so endless animations let the looper go idle. */
    fun framesOnTheClock() {
        ShadowChoreographer.setPaused(true)
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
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

    fun dump(activity: Activity) = nodes(activity).joinToString("\n") { "DEBUG ${it.config.getOrNull(SemanticsActions.OnClick) != null} ${it.texts()} ${it.boundsInRoot}" }

    /** Every text on the screen. */
    fun texts(activity: Activity) = nodes(activity).flatMap { it.texts() }

    /** The clickable elements in the order the screen declares them: call one to tap it. */
    fun clicks(activity: Activity): List<() -> Unit> = nodes(activity).mapNotNull { n ->
        n.config.getOrNull(SemanticsActions.OnClick)?.action?.let { click -> { click(); settle() } }
    }

    /** Taps the clickable element that shows this text. */
    fun tap(activity: Activity, text: String) {
        nodes(activity).first { text in it.texts() && it.config.getOrNull(SemanticsActions.OnClick) != null }.config[SemanticsActions.OnClick].action!!()
        settle()
    }

    /** Moves the n-th slider of the screen to value. */
    fun slide(activity: Activity, n: Int, value: Float) {
        nodes(activity).filter { it.config.getOrNull(SemanticsActions.SetProgress) != null }[n].config[SemanticsActions.SetProgress].action!!(value)
        settle()
    }
}
