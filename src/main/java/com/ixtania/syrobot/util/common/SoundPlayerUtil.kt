package com.ixtania.syrobot.util.common

import android.content.Context
import android.media.SoundPool

/**
 * One short asset sound on a SoundPool. The caller gives its length, since SoundPool cannot tell
 * it; playOnce returns it so the caller can wait for the end.
 */
object SoundPlayerUtil {
    private var soundPool: SoundPool? = null
    private var soundId = 0
    private var duration = 0L

    fun init(context: Context, assetName: String, durationMs: Int) {
        release()
        soundPool = SoundPool.Builder().setMaxStreams(1).build().also {
            soundId = context.assets.openFd(assetName).use { afd -> it.load(afd, 1) }
        }
        duration = durationMs.toLong()
    }

    fun playOnce(): Long {
        soundPool?.play(soundId, 1f, 1f, 1, 0, 1f)
        return duration
    }

    fun release() {
        soundPool?.release()
        soundPool = null
    }
}
