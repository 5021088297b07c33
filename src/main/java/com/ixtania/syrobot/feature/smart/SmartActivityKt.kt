/*
 * Adds or clears the window's keep-screen-on flag, so the display stays awake only while on is
 * true.
 */
package com.ixtania.syrobot.feature.smart

import android.view.Window
import android.view.WindowManager

fun keepScreenOn(window: Window, on: Boolean) {
    if (on) window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) else window.clearFlags(
        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
    )
}
