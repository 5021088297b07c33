package com.ixtania.syrobot.widget.adsorbview.anim

/**
 * Easing curves for EasingInterpolator.
 */
enum class Ease {
    // Overshoots and springs back before settling at the end.
    ELASTIC_OUT
}
