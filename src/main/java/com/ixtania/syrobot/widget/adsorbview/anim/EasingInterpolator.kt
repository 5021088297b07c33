package com.ixtania.syrobot.widget.adsorbview.anim

import android.animation.TimeInterpolator
import kotlin.math.PI
import kotlin.math.pow
import kotlin.math.sin

class EasingInterpolator(private val ease: Ease) : TimeInterpolator {

    override fun getInterpolation(input: Float): Float {
        return when (ease) {
            // A sine with period 0.3 whose swing decays as 2^(-10t); 0 at t = 0, 1 at t = 1.
            Ease.ELASTIC_OUT -> {
                if (input == 0f || input == 1f) return input
                val period = 0.3
                (2.0.pow(-10.0 * input) * sin((input - period / 4) * (2 * PI) / period) + 1).toFloat()
            }
        }
    }
}
