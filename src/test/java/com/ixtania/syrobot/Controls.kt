package com.ixtania.syrobot

import android.app.Activity
import android.media.MediaPlayer
import android.view.MotionEvent
import android.view.View
import com.ixtania.syrobot.widget.seekbar.VerticalRangeSeekBar
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import kotlin.math.sign

/** What a finger does on the speed bars of the control screens, and the sounds the app asks for. */
object Controls {
    /** Puts a finger on a vertical speed bar (range -100..100) where it reads value. */
    fun press(bar: VerticalRangeSeekBar, value: Int) {
        val thumb = bar.getSeekBar().thumbWidth
        val along = thumb / 2f + (value + 100 + 0.3f * sign(value.toFloat())) / 200f * (bar.height - thumb)
        val y = if (bar.orientation == VerticalRangeSeekBar.DIRECTION_LEFT) bar.height - along else along
        touch(bar, MotionEvent.ACTION_DOWN, y)
    }

    fun lift(bar: VerticalRangeSeekBar) = touch(bar, MotionEvent.ACTION_UP, 0f)

    private fun touch(bar: View, action: Int, y: Float) {
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, bar.width / 2f, y, 0))
        ShadowLooper.idleMainLooper()
    }

    /** The clickable elements of a Compose screen (ComposeScreen.clicks; kept for ProgrammingTest). */
    fun composeClicks(activity: Activity) = ComposeScreen.clicks(activity)

    private val players = mutableListOf<MediaPlayer>()

    /** From now on the app's players take the assets as playable sounds (500 ms long), named by asset. */
    fun hearSounds() {
        val assets = RuntimeEnvironment.getApplication().assets
        val names = assets.list("")!!.filter { it.endsWith(".mp3") }.associateBy { assets.openFd(it).startOffset }
        DataSource.setFileDescriptorTransform { _, offset -> names[offset] ?: "offset $offset" }
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(500, 0) }
        players.clear()
        ShadowMediaPlayer.setCreateListener { player, _ -> players += player }
    }

    /** The asset the app last gave its player, and whether it loops. */
    fun sound(): Pair<String?, Boolean> {
        val player = players.last()
        val source = shadowOf(player).dataSource
        val name = RuntimeEnvironment.getApplication().assets.list("")!!.firstOrNull { DataSource.toDataSource(it) == source }
        return name to player.isLooping
    }
}
