package com.ixtania.syrobot

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.MotionEvent
import android.view.View
import org.robolectric.shadows.ShadowLooper

/** Shared by the battery-box tests: a finger on the screen's controls, and the frames a box expects. */
object BoxControls {
    /** setAllPowerModule's frame for channels A–D: 33 49 (F0 speed)×4 <byte sum> CC, as hex. */
    fun power(a: Int, b: Int, c: Int, d: Int): String {
        val payload = listOf(0x49, 0xF0, a, 0xF0, b, 0xF0, c, 0xF0, d)
        return "33" + payload.joinToString("") { "%02x".format(it) } + "%02x".format(payload.sum() and 0xFF) + "cc"
    }

    val STOP = power(128, 128, 128, 128)

    /** One frame of the screen: the views that place their controls while drawing get drawn. */
    fun draw(activity: Activity) {
        val root = activity.window.decorView
        root.draw(Canvas(Bitmap.createBitmap(maxOf(1, root.width), maxOf(1, root.height), Bitmap.Config.ARGB_8888)))
    }

    /** A finger down at (x, y) of the view (fractions of its size), moved there, and lifted unless held. */
    fun press(view: View, x: Float, y: Float, hold: Boolean = false) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, view.width * x, view.height * y, 0))
        move(view, x, y)
        if (!hold) lift(view)
    }

    fun move(view: View, x: Float, y: Float) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, view.width * x, view.height * y, 0))
        ShadowLooper.idleMainLooper()
    }

    fun lift(view: View) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 0f, 0f, 0))
        ShadowLooper.idleMainLooper()
    }
}
