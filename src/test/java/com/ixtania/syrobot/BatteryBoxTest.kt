package com.ixtania.syrobot

import android.app.Activity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.ixtania.syrobot.BlePhone.next
import com.ixtania.syrobot.BlePhone.tap
import com.ixtania.syrobot.BlePhone.last
import com.ixtania.syrobot.BlePhone.until
import com.ixtania.syrobot.BoxControls.STOP
import com.ixtania.syrobot.BoxControls.draw
import com.ixtania.syrobot.BoxControls.lift
import com.ixtania.syrobot.BoxControls.move
import com.ixtania.syrobot.BoxControls.power
import com.ixtania.syrobot.BoxControls.press
import com.ixtania.syrobot.feature.batterbox.view.common.MouldControlBatteryActivity
import com.ixtania.syrobot.feature.batterbox.view.common.MouldControlBatterySettingActivity
import com.ixtania.syrobot.feature.middlerank.CustomControlBatteryActivity
import com.ixtania.syrobot.util.common.Preference
import com.ixtania.syrobot.widget.adsorbview.base.AutoAdsorbUtil
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.device.Robot
import stubs.device.Robot.Companion.P

/** The battery boxes A, B and C, their rockers, settings and layout editor (suit 2). */
@RunWith(RobolectricTestRunner::class)
class BatteryBoxTest {
    private val boxA = Robot.gatt("$P BLE A")
    private val boxB = Robot.gatt("$P BLE B")

    /** MainActivity's control tile: offline, the screen sends the user to the device list for box A. */
    private fun remote(vararg boxes: Robot): MouldControlBatteryActivity {
        BlePhone.setUp(2)
        boxes.forEach { it.advertise() }
        val main = BlePhone.main()
        tap(main, R.id.iv_subject)
        return next<MouldControlBatteryActivity>(main).also { connect(it, boxA, 0) }
    }

    /** Box A connected first from MainActivity's BLE button: the control tile opens straight on its rockers. */
    private fun remoteOnline(): MouldControlBatteryActivity {
        BlePhone.setUp(2)
        boxA.advertise()
        val main = BlePhone.main()
        tap(main, R.id.imgbtn_ble)
        val list = next<Activity>(main)
        BlePhone.connect(list, boxA)
        BlePhone.leave(list)
        BlePhone.back(main)
        tap(main, R.id.iv_subject)
        return next<MouldControlBatteryActivity>(main).also {
            assertNull(shadowOf(it).nextStartedActivity)
            draw(it)
        }
    }

    /** The device list the screen opened for box [index]: the box connected there, then back on the screen. */
    private fun connect(screen: Activity, box: Robot, index: Int) {
        val list = next<Activity>(screen)
        assertEquals(index, list.intent.getIntExtra("index", -1))
        BlePhone.connect(list, box)
        BlePhone.leave(list)
        BlePhone.back(screen)
        draw(screen)
        // coming back recentres the rockers: a stop, then quiet
        last(box, STOP)
        Thread.sleep(350)
        box.clearFrames()
    }

    private fun rockers(screen: Activity) = screen.findViewById<View>(R.id.left_rock_view) to screen.findViewById<View>(R.id.right_rock_view)

    @Test
    fun eachBoxButtonSwitchesTheBoxItsRockersDriveAndLeavingDisconnects() {
        val screen = remote(boxA, boxB)
        val (left, _) = rockers(screen)
        press(left, 0.5f, 0.05f, hold = true) // up: A forward
        last(boxA, power(255, 128, 128, 128))
        lift(left)
        last(boxA, STOP)
        // box B is offline: its button opens the device list for slot 1
        tap(screen, R.id.imgbtn_battery_b)
        connect(screen, boxB, 1)
        boxA.clearFrames()
        val (_, right) = rockers(screen)
        press(right, 0.5f, 0.95f, hold = true) // down: C reverse
        last(boxB, power(128, 128, 0, 128))
        lift(right)
        last(boxB, STOP)
        assertEquals(emptyList<String>(), boxA.frames())
        // box A is online: its button only switches back
        tap(screen, R.id.imgbtn_battery_a)
        assertNull(shadowOf(screen).nextStartedActivity)
        BlePhone.leave(screen)
        until("both boxes disconnected") { !boxA.connected && !boxB.connected }
    }

    @Test
    fun rockerDirectionsMapToChannelsAndEachTickSendsOnlyTheNewestPosition() {
        val screen = remoteOnline()
        val (left, right) = rockers(screen)
        val up = 0.5f to 0.05f; val down = 0.5f to 0.95f; val toLeft = 0.05f to 0.5f; val toRight = 0.95f to 0.5f
        // left rocker: up/down A 255/0, left/right B 0/255; right rocker: the same on C and D
        for ((rocker, at, frame) in listOf(Triple(left, up, power(255, 128, 128, 128)), Triple(left, down, power(0, 128, 128, 128)),
            Triple(left, toLeft, power(128, 0, 128, 128)), Triple(left, toRight, power(128, 255, 128, 128)),
            Triple(right, up, power(128, 128, 255, 128)), Triple(right, down, power(128, 128, 0, 128)),
            Triple(right, toLeft, power(128, 128, 128, 0)), Triple(right, toRight, power(128, 128, 128, 255)))) {
            press(rocker, at.first, at.second, hold = true)
            last(boxA, frame)
            lift(rocker)
            last(boxA, STOP)
        }
        // up, then three moves within one 300 ms tick: only the last of them goes out
        boxA.clearFrames()
        press(left, up.first, up.second, hold = true)
        for (at in listOf(down, toLeft, toRight)) move(left, at.first, at.second)
        last(boxA, power(128, 255, 128, 128))
        assertTrue(boxA.frames().toString(), boxA.frames().none { it == power(0, 128, 128, 128) || it == power(128, 0, 128, 128) })
    }

    @Test
    fun lockKeepsTheRockersWhereLeftAndSettingsDirectionsAreStoredPerBox() {
        val screen = remote(boxA)
        val (left, _) = rockers(screen)
        tap(screen, R.id.iv_toggle_rocker_lock)
        press(left, 0.5f, 0.05f)
        last(boxA, power(255, 128, 128, 128))
        Thread.sleep(400)
        assertEquals(power(255, 128, 128, 128), boxA.frames().last()) // let go, but held up
        tap(screen, R.id.iv_toggle_rocker_lock)
        last(boxA, STOP) // unlocked: back to the centre
        // each tap of the lock also sends the next test frame: all stopped, then the A test frame (only A marked F0, all at 170)
        until("the lock's test frame") { boxA.frames().contains("3349f0aa00aa00aa00aae1cc") }
        // settings: COM1 and COM3 reversed come back with result 555 and are kept for box A only
        tap(screen, R.id.iv_battery_setting)
        val request = shadowOf(screen).nextStartedActivityForResult.intent
        val settings = BlePhone.open<MouldControlBatterySettingActivity>(request)
        tap(settings, R.id.iv_com_red)
        tap(settings, R.id.iv_com_blue)
        settings.onBackPressed()
        assertEquals(555, shadowOf(settings).resultCode)
        shadowOf(screen).receiveResult(request, 555, shadowOf(settings).resultIntent)
        val boxADirections by Preference.obj<BooleanArray>("mould_battery_a")
        val boxBDirections by Preference.obj<BooleanArray>("mould_battery_b")
        assertArrayEquals(booleanArrayOf(false, true, false, true), boxADirections)
        assertNull(boxBDirections)
        // and they drive: up on the left rocker sends A (COM1) mirrored about the stop
        press(left, 0.5f, 0.05f, hold = true)
        last(boxA, power(1, 128, 128, 128))
        lift(left)
        last(boxA, STOP)
        // the screen turned: it is rebuilt, its box pages too
        val turned = Robolectric.buildActivity(MouldControlBatteryActivity::class.java).setup().recreate()
        assertNotNull(turned.get().findViewById<View>(R.id.left_rock_view))
        turned.pause().stop().destroy()
    }

    /** The only test that opens the editor: its grid lives in a process-wide singleton. */
    @Test
    fun layoutEditorAddsARockerOnTheGridDraggingSnapsItAndLeavingStops() {
        val screen = remote(boxA)
        tap(screen, R.id.imgbtn_battery_diy)
        val editor = next<CustomControlBatteryActivity>(screen)
        val grid = editor.findViewById<ViewGroup>(R.id.auto_adsorb_view)
        // editing: the grid shows (its first frame places the cells) and so does Add
        assertEquals(View.GONE, editor.findViewById<View>(R.id.imgbtn_add).visibility)
        tap(editor, R.id.imgbtn_edit)
        draw(editor)
        assertEquals(View.VISIBLE, editor.findViewById<View>(R.id.imgbtn_add).visibility)
        tap(editor, R.id.imgbtn_add)
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(R.id.iv_back).performClick()
        until("rocker added") { grid.childCount == 1 && grid.getChildAt(0).width > 0 }
        val rocker = grid.getChildAt(0)
        val cell = AutoAdsorbUtil.childViewMinWidth
        val (xs, ys) = AutoAdsorbUtil.dotsX to AutoAdsorbUtil.dotsY
        // a 2×2 rocker in the first free cell
        assertEquals(listOf(xs[0], ys[0], 2 * cell, 2 * cell), listOf(rocker.left, rocker.top, rocker.width, rocker.height))
        // dragged 3.4 cells right and 1.2 down: it snaps onto the nearest grid point
        rocker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        rocker.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10 + 3.4f * cell, 10 + 1.2f * cell, 0))
        rocker.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10 + 3.4f * cell, 10 + 1.2f * cell, 0))
        assertEquals(xs[3] to ys[1], rocker.left to rocker.top)
        BlePhone.leave(editor)
        last(boxA, "33aa0000aacc")
    }
}
