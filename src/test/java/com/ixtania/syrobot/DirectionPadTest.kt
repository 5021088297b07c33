/*
 * Checks the Ble0x direction pad (suit 5) against a Robot kit. Opening the pad while offline leads
 * to the device list, where the kit is connected. Back on the pad, each arrow's touch-down writes
 * its own frame to FFE9, and each release writes one shared frame. The pad's BLE icon then reopens
 * the list, which shows a second advertising kit.
 */
package com.ixtania.syrobot

import android.app.Activity
import android.view.MotionEvent
import com.ixtania.syrobot.BlePhone.next
import com.ixtania.syrobot.BlePhone.tap
import com.ixtania.syrobot.BlePhone.until
import com.ixtania.syrobot.feature.beijing.MouldBeijingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.device.Robot
import stubs.device.Robot.Companion.P

/** The Ble0x direction pad. */
@RunWith(RobolectricTestRunner::class)
class DirectionPadTest {
    @Test
    fun eachArrowSendsItsFrameWhileHeldAndStopOnRelease() {
        BlePhone.setUp(5)
        val kit = Robot.ble0x("$P-01", 0x0A).apply { advertise() }
        val main = BlePhone.main()
        tap(main, R.id.iv_subject)
        val pad = next<MouldBeijingActivity>(main)
        // offline: the pad sends the user to the Ble0x device list first
        val list = next<Activity>(pad)
        BlePhone.connect(list, kit)
        // The first FFE9 write after connecting is the lone "f9" frame, and the list is left only
        // once it has arrived.
        until("model checked") { kit.frames(Robot.FFE9) == listOf("f9") }
        BlePhone.leave(list)
        BlePhone.back(pad)
        // Cleared so that the assertion below sees only the eight frames of the arrow loop.
        kit.clearFrames()
        for (arrow in listOf(R.id.ibtn_up, R.id.ibtn_down, R.id.ibtn_left, R.id.ibtn_right)) {
            val button = pad.findViewById<android.view.View>(arrow)
            for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
                // The button must consume both the down and the up. The expected frames come out
                // in loop order: each arrow's down frame, then the release frame.
                assertTrue(button.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1f, 1f, 0)))
            }
        }
        assertEquals(listOf("f0a50201", "f0a505f7", "f0a50202", "f0a505f7", "f0a50203", "f0a505f7", "f0a50204", "f0a505f7"),
            kit.frames(Robot.FFE9))
        // the pad's BLE icon opens the Ble0x list too, which finds a kit in reach
        val other = Robot.ble0x("$P-02", 0x0A).apply { advertise() }
        tap(pad, R.id.imgbtn_ble)
        val again = next<Activity>(pad)
        until("other kit listed") { other.name in BlePhone.rows(again) }
    }
}
