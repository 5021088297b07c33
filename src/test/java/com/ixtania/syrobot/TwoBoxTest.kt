package com.ixtania.syrobot

import android.app.Activity
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import com.ixtania.syrobot.BlePhone.last
import com.ixtania.syrobot.BlePhone.until
import com.ixtania.syrobot.BoxControls.STOP
import com.ixtania.syrobot.BoxControls.lift
import com.ixtania.syrobot.BoxControls.move
import com.ixtania.syrobot.BoxControls.power
import com.ixtania.syrobot.BoxControls.press
import com.ixtania.syrobot.feature.batterbox.model.claas.ClaasBleHelper
import com.ixtania.syrobot.feature.batterbox.model.jcb.JcbpBleHelper
import com.ixtania.syrobot.feature.batterbox.view.claas.MouldControlClaasActivity
import com.ixtania.syrobot.feature.batterbox.view.jcb.MouldControlJCBPActivity
import com.ixtania.syrobot.widget.rockerview.VerticalSlideToggleView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import stubs.device.Robot
import stubs.device.Robot.Companion.P

/** The two-box excavator and the two-box tractor: two battery boxes paired step by step. */
@RunWith(RobolectricTestRunner::class)
class TwoBoxTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val bottom = Robot.gatt("$P BLE 1")
    private val top = Robot.gatt("$P BLE 2")

    /** The suit list's Start for suit 3 or 8: both box helpers torn down, then the screen it opens. */
    private fun <T : Activity> start(type: Int, screen: Class<T>, bottomOn: Boolean = true): T {
        BlePhone.setUp(type)
        JcbpBleHelper.get().destroy()
        ClaasBleHelper.get().destroy()
        if (bottomOn) bottom.advertise()
        return BlePhone.open(Intent(app, screen))
    }

    private fun step(id: Int) = shadowOf(app).latestPopupWindow.contentView.findViewById<View>(id)

    /** The step dialog (the bottom box was on when the screen opened): bottom box found, Next, the top box, Done. */
    private fun pair(online: () -> Pair<Boolean, Boolean>) {
        until("bottom box connected") { online().first && step(R.id.iv_jcbp_next).visibility == View.VISIBLE }
        top.advertise()
        step(R.id.iv_jcbp_next).performClick()
        until("top box connected") { online().second && step(R.id.iv_jcbp_next).visibility == View.VISIBLE }
        step(R.id.iv_jcbp_next).performClick()
        bottom.clearFrames(); top.clearFrames()
    }

    private fun icon(screen: Activity, id: Int) = shadowOf(screen.findViewById<ImageView>(id).drawable).createdFromResId

    /** The horn: the player is given jcbp.wav from the assets. */
    private fun horn(tap: () -> Unit) {
        val horn = app.assets.openFd("jcbp.wav").startOffset
        DataSource.setFileDescriptorTransform { _, offset -> if (offset == horn) "jcbp.wav" else "offset $offset" }
        val played = ArrayList<DataSource>()
        ShadowMediaPlayer.setMediaInfoProvider { played += it; ShadowMediaPlayer.MediaInfo(100, 0) }
        tap()
        assertEquals(listOf(DataSource.toDataSource("jcbp.wav")), played)
    }

    @Test
    fun stepDialogPairsBothBoxesThenSlidersDriveTheFirstAndJoysticksTheSecond() {
        bottom.battery = 30
        val screen = start(3, MouldControlJCBPActivity::class.java)
        pair { JcbpBleHelper.get().isFirstDeviceOnline to JcbpBleHelper.get().isSecondDeviceOnline }
        // 0x56 reports on connecting: the bottom box is low (under 40), the top one is not
        assertEquals(R.drawable.jcbp_battery_low, icon(screen, R.id.iv_jcbp_battery_a))
        assertEquals(R.drawable.jcbp_battery, icon(screen, R.id.iv_jcbp_battery_b))
        // the two vertical sliders: first box A and C; up is forward
        val (leftVs, rightVs) = screen.findViewById<View>(R.id.left_vs_view) to screen.findViewById<View>(R.id.right_vs_view)
        // partly up, then as far down: forward turns to reverse
        press(leftVs, 0.5f, 0.35f, hold = true)
        last(bottom, power(177, 128, 128, 128))
        move(leftVs, 0.5f, 0.65f)
        last(bottom, power(79, 128, 128, 128))
        press(leftVs, 0.5f, 0f, hold = true)
        last(bottom, power(255, 128, 128, 128))
        press(rightVs, 0.5f, 1f, hold = true)
        last(bottom, power(255, 128, 0, 128))
        lift(leftVs); lift(rightVs)
        last(bottom, STOP)
        bottom.clearFrames()
        // the joysticks: second box, left stick A (x, reversed) and B (y), right stick C (y) and D (x, reversed)
        val (leftStick, rightStick) = screen.findViewById<View>(R.id.left_rock_view) to screen.findViewById<View>(R.id.right_rock_view)
        press(leftStick, 0f, 0f, hold = true)
        last(top, power(255, 0, 128, 128))
        press(rightStick, 1f, 1f, hold = true)
        last(top, power(255, 0, 255, 0))
        lift(leftStick)
        last(top, power(128, 128, 255, 0))
        lift(rightStick)
        last(top, STOP)
        assertEquals(emptyList<String>(), bottom.frames())
        horn { screen.findViewById<View>(R.id.iv_jcbp_voice).performClick() }
        // leaving stops both boxes
        BlePhone.leave(screen)
        last(bottom, STOP)
        last(top, STOP)
    }

    @Test
    fun withNoBoxInReachTheStepTimesOutAndRetryScansAgain() {
        start(3, MouldControlJCBPActivity::class.java, bottomOn = false)
        // the 9.5 s scan finds nothing: the step offers Retry only
        BlePhone.pass(9600)
        assertEquals(View.VISIBLE, step(R.id.iv_jcbp_reset).visibility)
        assertEquals(View.GONE, step(R.id.iv_jcbp_next).visibility)
        bottom.advertise()
        step(R.id.iv_jcbp_reset).performClick()
        until("bottom box connected") { JcbpBleHelper.get().isFirstDeviceOnline && step(R.id.iv_jcbp_next).visibility == View.VISIBLE }
        assertTrue(bottom.connected && !top.connected)
    }

    @Test
    fun lockSliderHoldsTheSlidersAndEachBoxGetsOnlyItsNewestCommand() {
        val screen = start(3, MouldControlJCBPActivity::class.java)
        pair { JcbpBleHelper.get().isFirstDeviceOnline to JcbpBleHelper.get().isSecondDeviceOnline }
        val (lock, slider) = screen.findViewById<View>(R.id.hs_lock) to screen.findViewById<View>(R.id.left_vs_view)
        press(lock, 0f, 0.5f) // to the locked end
        press(slider, 0.5f, 0f)
        last(bottom, power(255, 128, 128, 128))
        Thread.sleep(300)
        assertEquals(power(255, 128, 128, 128), bottom.frames().last()) // released, but held
        press(lock, 1f, 0.5f) // unlocked: the slider springs back and the box stops
        last(bottom, STOP)
        // a stick shaken fast: 21 moves, the box gets a few frames and ends on the last one
        val stick = screen.findViewById<View>(R.id.right_rock_view)
        press(stick, 0.5f, 0.5f, hold = true)
        for (i in 0..20) move(stick, 0.5f, if (i % 2 == 0) 0f else 1f)
        last(top, power(128, 128, 0, 128))
        Thread.sleep(200)
        assertTrue(top.frames().toString(), top.frames().size < 6 && top.frames().last() == power(128, 128, 0, 128))
    }

    @Test
    fun wheelAndLeverDriveTheFirstBoxTheToggleRotatesWithTheSecond() {
        val screen = start(8, MouldControlClaasActivity::class.java)
        pair { ClaasBleHelper.get().isFirstDeviceOnline to ClaasBleHelper.get().isSecondDeviceOnline }
        // steering wheel: first box C, turned right 0, left 255, let go 128
        val wheel = screen.findViewById<View>(R.id.iv_claas_steering_wheel)
        press(wheel, 1f, 0.5f, hold = true)
        last(bottom, power(128, 128, 0, 128))
        lift(wheel)
        last(bottom, STOP)
        press(wheel, 0.5f, 0f, hold = true)
        last(bottom, power(128, 128, 255, 128))
        lift(wheel)
        // speed lever: first box A, lower half (back) 255, upper half (forward) 0, let go 128
        val lever = screen.findViewById<View>(R.id.iv_claas_speed)
        press(lever, 0f, 1f, hold = true)
        last(bottom, power(255, 128, 128, 128))
        press(lever, 1f, 0f, hold = true)
        last(bottom, power(0, 128, 128, 128))
        lift(lever)
        last(bottom, STOP)
        // the toggle slider: down rotates (second box C 0) and stays down; up stops it
        val toggle = screen.findViewById<VerticalSlideToggleView>(R.id.left_vs_view)
        toggle.setForThird(true) // snapped before any touch: it stays at the top end
        assertTrue(toggle.rockerPosition.y < toggle.height / 4)
        press(toggle, 0.5f, 1f)
        last(top, power(128, 128, 0, 128))
        press(toggle, 0.5f, 0f)
        last(top, STOP)
        horn { press(screen.findViewById(R.id.iv_jcbp_voice), 0.5f, 0.5f) }
        BlePhone.leave(screen)
        last(bottom, STOP)
        last(top, STOP)
    }

    @Test
    fun aGestureTakenFromTheHeldWheelOrLeverStopsTheFirstBox() {
        val screen = start(8, MouldControlClaasActivity::class.java)
        pair { ClaasBleHelper.get().isFirstDeviceOnline to ClaasBleHelper.get().isSecondDeviceOnline }
        // the system takes the touch (cancel) while the wheel is turned right, then while the lever is held back
        val cancel = { view: View -> view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_CANCEL, 0f, 0f, 0)) }
        val wheel = screen.findViewById<View>(R.id.iv_claas_steering_wheel)
        press(wheel, 1f, 0.5f, hold = true)
        last(bottom, power(128, 128, 0, 128))
        cancel(wheel)
        last(bottom, STOP)
        val lever = screen.findViewById<View>(R.id.iv_claas_speed)
        press(lever, 0f, 1f, hold = true)
        last(bottom, power(255, 128, 128, 128))
        cancel(lever)
        last(bottom, STOP)
    }

    @Test
    fun functionButtonsChooseWhatTheRightSliderDrives() {
        val screen = start(8, MouldControlClaasActivity::class.java)
        pair { ClaasBleHelper.get().isFirstDeviceOnline to ClaasBleHelper.get().isSecondDeviceOnline }
        val slider = screen.findViewById<View>(R.id.right_vs_view)
        // no function chosen: the slider does not move, letting go only repeats the stop
        press(slider, 0.5f, 1f)
        last(top, STOP)
        assertEquals(listOf(STOP), (bottom.frames() + top.frames()).distinct())
        // top: second box B; front: first box D; cube: first box B; back: second box D (slider down: 0)
        for ((button, box, frame) in listOf(Triple(R.id.iv_claas_function_top_status, top, power(128, 0, 128, 128)),
            Triple(R.id.iv_claas_function_front_status, bottom, power(128, 128, 128, 0)),
            Triple(R.id.iv_claas_function_cube_status, bottom, power(128, 0, 128, 128)),
            Triple(R.id.iv_claas_function_back_status, top, power(128, 128, 128, 0)))) {
            BlePhone.tap(screen, button)
            press(slider, 0.5f, 1f, hold = true)
            last(box, frame)
            lift(slider)
            last(box, STOP)
        }
        // the chosen button again: back to none
        BlePhone.tap(screen, R.id.iv_claas_function_back_status)
        top.clearFrames()
        press(slider, 0.5f, 1f)
        last(top, STOP)
        assertEquals(listOf(STOP), top.frames().distinct())
    }
}
