/*
 * Tests the draw bot of suit 4 against a Robot kit answered by DrawBotReplies, checking the frames
 * written to FFF1. modeSelect opens the Compose mode select, connects the kit through its BLE
 * entry and returns to it. tile then opens a screen by its index among the mode select's clickable
 * elements. The hand-control tests press and lift the two speed bars. The drawing tests trace
 * strokes with stroke and read the canvas's planned commands back through steps, and the save
 * tests check the LitePal rows the dialogs write.
 */
package com.ixtania.syrobot

import android.app.Activity
import android.content.Intent
import android.graphics.PointF
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.ixtania.syrobot.BlePhone.next
import com.ixtania.syrobot.BlePhone.tap
import com.ixtania.syrobot.BlePhone.until
import com.ixtania.syrobot.Controls.lift
import com.ixtania.syrobot.Controls.press
import com.ixtania.syrobot.ble.BleHelper
import com.ixtania.syrobot.db.DrawMaskPath
import com.ixtania.syrobot.db.DrawPath
import com.ixtania.syrobot.feature.drawbot.data.MaskDrawStep
import com.ixtania.syrobot.feature.drawbot.view.DifferentialDrawActivity
import com.ixtania.syrobot.feature.drawbot.view.DrawBotModeSelectActivity
import com.ixtania.syrobot.feature.drawbot.view.DrawMaskView
import com.ixtania.syrobot.feature.drawbot.view.MaskDrawActivity
import com.ixtania.syrobot.feature.drawbot.view.MouldControlDrawBotActivity
import com.ixtania.syrobot.feature.drawbot.view.OnSavedResult
import com.ixtania.syrobot.feature.drawbot.view.Util
import com.ixtania.syrobot.util.gson.GsonUtil
import com.ixtania.syrobot.widget.seekbar.VerticalRangeSeekBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.device.DrawBotReplies
import stubs.device.Robot
import stubs.device.Robot.Companion.FFF1
import stubs.device.Robot.Companion.P
import kotlin.math.ceil
import kotlin.math.hypot

/** The draw bot's mode select, hand control and drawing (suit 4); frames go to fff1. */
@RunWith(RobolectricTestRunner::class)
class DrawBotTest {
    /**
     * The indices follow the order in which ComposeScreen.clicks returns the mode select's
     * elements; the frames below are what the kit is expected to receive.
     */
    companion object {
        // the mode select's clickable elements, in order
        const val BACK = 0; const val PROGRAM = 1; const val BOOK = 2; const val BLE = 3; const val SETTING = 4; const val CONTROL = 5; const val DRAW = 6
        /**
         * Equals speed(0, 0, 0): 7 + 0 + 0 + 0 = 7 is its checksum byte.
         */
        const val STOP = "330601000000000007cc" // setDrawABSpeed(0, 0)
        const val PEN_DOWN = "3302020206cc"
        const val PEN_UP = "3302020105cc"
        const val RIGHT_90 = "3305a11e005a0220cc" // turn 90, big-endian, 2 = right
        /**
         * The checksum is (91 + 2u) and 0xFF, so unit(100) ends in 0x23 (291 − 256 = 35) and
         * unit(169) ends in 0xAD (429 − 256 = 173).
         */
        fun unit(u: Int) = "330608111e1e%02x%02x%02xcc".format(u, u, (91 + 2 * u) and 0xFF) // forward u units
        /**
         * The direction byte comes first, then the A and B speeds; the checksum adds 7 to the
         * three, e.g. speed(0x01, 50, 0) gives 7 + 1 + 50 = 58 = 0x3A.
         */
        fun speed(dir: Int, a: Int, b: Int) = "330601%02x%02x%02x0000%02xcc".format(dir, a, b, (7 + dir + a + b) and 0xFF)
    }

    /** The suit list opens the mode select (SuitListTest); its BLE icon connects the kit. */
    private fun modeSelect(kit: Robot): DrawBotModeSelectActivity {
        BlePhone.setUp(4)
        // Mask rows from earlier runs are deleted so that savedDrawingIsListedAndReloaded finds
        // exactly one row.
        LitePal.deleteAll(DrawMaskPath::class.java)
        DrawBotReplies.attach(kit).advertise()
        val mode = BlePhone.open<DrawBotModeSelectActivity>(Intent(RuntimeEnvironment.getApplication(), DrawBotModeSelectActivity::class.java))
        // BLE opens the device list, where the kit is connected; after the list is left, the mode
        // select is resumed.
        ComposeScreen.clicks(mode)[BLE]()
        val list = next<Activity>(mode)
        BlePhone.connect(list, kit)
        BlePhone.leave(list)
        BlePhone.back(mode)
        return mode
    }

    private fun <T : Activity> tile(mode: Activity, index: Int): T {
        ComposeScreen.clicks(mode)[index]()
        // next returns the activity the mode select just started, typed by the caller.
        return next(mode)
    }

    @Test
    fun modeSelectAsksTheBatteryAndOpensEachScreen() {
        val kit = Robot.gatt("$P Draw 1")
        val mode = modeSelect(kit)
        // The only frame after connecting is the battery request. kit.battery is set after it, and
        // the 40 is expected in BleHelper once the mode select resumes.
        until("battery asked") { kit.frames(FFF1) == listOf("33010607cc") }
        kit.battery = 40
        BlePhone.back(mode)
        until("battery answered") { BleHelper.get().electric == 40 }
        val clicks = ComposeScreen.clicks(mode)
        val opened = listOf(PROGRAM, BOOK, BLE, SETTING, CONTROL, DRAW).map { i ->
            clicks[i]()
            // Each entry is the started activity's short class name, plus its "url" extra when one
            // is set; only the programme entry carries one.
            shadowOf(mode).nextStartedActivity.let { it.component!!.shortClassName.substringAfterLast('.') + (it.getStringExtra("url")?.let { u -> " $u" } ?: "") }
        }
        assertEquals(listOf("ProgrammeActivity ${App.PROGRAMME_URL_DRAW}", "MouldListActivity", "BleDevListStateActivity",
            "SettingActivity", "MouldControlDrawBotActivity", "MaskDrawActivity"), opened)
        // BACK finishes the mode select instead of starting another screen.
        clicks[BACK]()
        assertTrue(mode.isFinishing)
    }

    /**
     * Left and right bars, in that order, so callers can destructure them.
     */
    private fun bars(bot: Activity) = listOf(R.id.leftVerticalSeekBar, R.id.rightVerticalSeekBar).map { bot.findViewById<VerticalRangeSeekBar>(it) }

    @Test
    fun handControlDrivesLightsPenAndStopsOnLeaving() {
        val kit = Robot.gatt("$P Kid 1")
        val bot = tile<MouldControlDrawBotActivity>(modeSelect(kit), CONTROL)
        until("status asked") { kit.frames(FFF1).last() == "3301090acc" }
        val (left, right) = bars(bot)
        press(left, 50)
        press(right, -30)
        // Both speeds travel in one frame, with direction byte 0x21, unlike the 0x01 of the
        // left-only frames below.
        until("A forward 50, B back 30") { kit.frames(FFF1).last() == speed(0x21, 50, 30) }
        lift(left)
        lift(right)
        until("stopped") { kit.frames(FFF1).last() == STOP }

        // Each frame is awaited before the next tap, in the order the labels give: light A off,
        // light B off, pen down.
        for ((button, frame) in listOf(R.id.ivLightA to "3302030106cc", R.id.ivLightB to "3302030005cc", R.id.ivBtnDraw to PEN_DOWN)) {
            tap(bot, button) // lights A off (B on), B off; pen down
            until(frame) { kit.frames(FFF1).last() == frame }
        }

        tap(bot, R.id.ivBtnLock)
        press(left, 20)
        lift(left)
        until("A at 20, locked") { kit.frames(FFF1).last() == speed(0x01, 20, 0) }
        // Locked, the lift changes nothing: 200 ms later the A-at-20 frame is still the last.
        Thread.sleep(200)
        assertEquals(speed(0x01, 20, 0), kit.frames(FFF1).last())
        tap(bot, R.id.ivBtnLock)
        until("unlocked: stopped") { kit.frames(FFF1).last() == STOP }

        BlePhone.leave(bot)
        // The frame on leaving has the layout of DoubleMotorTest's ab(0x80, 0x80), checksum 0x21
        // included.
        until("reset on leaving") { kit.frames(FFF1).last() == "3349f080f080ffffffffffffffff21cc" }
    }

    @Test
    fun batteryAt12RefusesTheBarsWithTheTipAlsoAfterTheDrawingScreen() {
        val kit = Robot.gatt("$P Draw 1")
        val mode = modeSelect(kit)
        // The drawing screen is opened and left first, so the refusal is checked on a control
        // screen opened after it.
        BlePhone.leave(tile<MaskDrawActivity>(mode, DRAW))
        kit.battery = 12
        BlePhone.back(mode)
        until("battery read again") { BleHelper.get().electric == 12 }
        val bot = tile<MouldControlDrawBotActivity>(mode, CONTROL)
        press(bars(bot)[0], 50)
        until("tip") { ShadowToast.showedToast(bot.getString(R.string.jv_low_power_tip)) }
        // No speed frame, which would start with 330601, was written at all.
        assertFalse(kit.frames(FFF1).any { it.startsWith("330601") })
    }

    @Test
    fun releasingTheBarStopsTheBotAfterTheBatteryFellTo12WhileDriving() {
        val kit = Robot.gatt("$P Draw 1")
        val mode = modeSelect(kit)
        val bot = tile<MouldControlDrawBotActivity>(mode, CONTROL)
        val left = bars(bot)[0]
        press(left, 50)
        until("A forward 50") { kit.frames(FFF1).last() == speed(0x01, 50, 0) }
        // The battery drops while the bar is still held; the stop on release must go out
        // regardless.
        kit.battery = 12
        BlePhone.back(mode)
        until("battery read again") { BleHelper.get().electric == 12 }
        lift(left)
        until("stopped") { kit.frames(FFF1).last() == STOP }
    }

    /** One finger stroke through the corners (view pixels), a move event every 10 px or less. */
    private fun stroke(canvas: View, vararg corners: Pair<Int, Int>) {
        // Events are obtained with times of 0; only the action and the position vary.
        fun at(action: Int, x: Float, y: Float) = canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))
        at(MotionEvent.ACTION_DOWN, corners[0].first.toFloat(), corners[0].second.toFloat())
        corners.toList().zipWithNext { (x0, y0), (x1, y1) ->
            val n = ceil(hypot((x1 - x0).toFloat(), (y1 - y0).toFloat()) / 10).toInt()
            for (k in 1..n) at(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * k / n.toFloat(), y0 + (y1 - y0) * k / n.toFloat())
        }
        at(MotionEvent.ACTION_UP, corners.last().first.toFloat(), corners.last().second.toFloat())
    }

    /** The canvas: 320 px across the 297 mm of the paper, so 1 px = 0.928 units. */
    private fun canvas(draw: Activity) = draw.findViewById<DrawMaskView>(R.id.drawMaskView).also { assertEquals(320, it.width) }

    /**
     * out is read right after getDrawParams returns, so the callback must have run by then. Each
     * step reads as its direction name with trailing underscores trimmed, plus its unit or angle,
     * so RIGHT___ with 90 becomes "RIGHT 90".
     */
    private fun steps(canvas: DrawMaskView): List<List<String>> {
        var out: List<List<String>> = emptyList()
        canvas.getDrawParams(object : OnSavedResult {
            override fun onListResult(totalPathPoint: ArrayList<ArrayList<PointF>>, totalCommands: ArrayList<ArrayList<MaskDrawStep>>) {
                out = totalCommands.map { s -> s.map { "${it.direction.name.trimEnd('_')} ${it.unitOrAngle}" } }
            }
        })
        return out
    }

    @Test
    fun drawingGoesOutStepByStepAsTheBotReportsEachDone() {
        val kit = Robot.gatt("$P Draw 1")
        val draw = tile<MaskDrawActivity>(modeSelect(kit), DRAW)
        // legs of 290 px (269 units: over 250, sent as 100 + 169), 50 px (46), 269 px (250: sent whole)
        stroke(canvas(draw), 10 to 30, 300 to 30, 300 to 80, 31 to 80)
        // Cleared so that only the drawing run's frames are compared.
        kit.clearFrames()
        tap(draw, R.id.iv_start)
        until("drawn") { kit.frames(FFF1).lastOrNull() == STOP }
        // Worked legs: 290 px × 0.928 = 269.1 → 269, which is over 250 and so split into 100 +
        // 169; 50 px → 46.4 → 46; 269 px → 249.6 → 250, sent whole.
        assertEquals(listOf(PEN_DOWN, unit(100), unit(169), RIGHT_90, unit(46), RIGHT_90, unit(250), PEN_UP, STOP), kit.frames(FFF1))
    }

    @Test
    fun savedDrawingIsListedAndReloaded() {
        val kit = Robot.gatt("$P Draw 1")
        val draw = tile<MaskDrawActivity>(modeSelect(kit), DRAW)
        val canvas = canvas(draw)
        stroke(canvas, 10 to 30, 110 to 30, 110 to 80)
        tap(draw, R.id.iv_save)
        // Confirming writes the row and leaves the canvas empty, as checked below.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_confirm).performClick()
        val row = LitePal.findAll(DrawMaskPath::class.java).single()
        assertTrue(row.name, row.name.all { it.isDigit() })
        assertNotNull(Util.base64ToImage(row.bitmap))
        // The points are stored as the stroke's view pixels, not as units.
        assertEquals("[[{\"x\":10.0,\"y\":30.0},{\"x\":110.0,\"y\":30.0},{\"x\":110.0,\"y\":80.0}]]", row.totalPathPointList)
        assertTrue(row.totalCommandList, row.totalCommandList.contains("\"direction\":\"RIGHT___\",\"unitOrAngle\":90"))
        assertEquals(emptyList<List<String>>(), steps(canvas)) // the canvas starts afresh

        tap(draw, R.id.iv_select)
        val list = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rcv_draw)
        assertEquals(2, list.adapter!!.itemCount) // the blank canvas, then the saved drawing
        // Row 1, the saved drawing, is picked; its run is 100 px → 93 units, a right turn of 90,
        // then 50 px → 46.
        tapItem(list, 1)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_confirm).performClick()
        kit.clearFrames()
        tap(draw, R.id.iv_start)
        until("drawn") { kit.frames(FFF1).lastOrNull() == STOP }
        assertEquals(listOf(PEN_DOWN, unit(93), RIGHT_90, unit(46), PEN_UP, STOP), kit.frames(FFF1))
    }

    @Test
    fun undoRedoAndClear() {
        val kit = Robot.gatt("$P Draw 1")
        val draw = tile<MaskDrawActivity>(modeSelect(kit), DRAW)
        val canvas = canvas(draw)
        fun icon(id: Int) = shadowOf(draw.findViewById<ImageView>(id).drawable).createdFromResId
        stroke(canvas, 10 to 30, 110 to 30, 110 to 80)
        stroke(canvas, 10 to 130, 110 to 130, 110 to 180)
        tap(draw, R.id.iv_undo)
        // Undo drops the second stroke and enables redo; redo restores it and disables redo again.
        assertEquals(1, steps(canvas).size)
        assertEquals(R.drawable.ic_draw_redo_enable, icon(R.id.iv_redo))
        tap(draw, R.id.iv_redo)
        assertEquals(2, steps(canvas).size)
        assertEquals(R.drawable.ic_draw_redo_disable, icon(R.id.iv_redo))
        kit.clearFrames()
        tap(draw, R.id.iv_clear)
        assertEquals(0, steps(canvas).size)
        assertEquals(R.drawable.ic_draw_undo_disable, icon(R.id.iv_undo))
        // Clearing also writes a single STOP to the kit.
        until("stopped") { kit.frames(FFF1) == listOf(STOP) }
    }

    /** Nothing starts it; its save works as the mask screen's does, into DrawPath rows. */
    @Test
    fun differentialDrawingSavesDrawPathRows() {
        BlePhone.setUp(4)
        LitePal.deleteAll(DrawPath::class.java)
        val draw = BlePhone.open<DifferentialDrawActivity>(Intent(RuntimeEnvironment.getApplication(), DifferentialDrawActivity::class.java))
        stroke(draw.findViewById(R.id.drawDifferentialView), 20 to 50, 200 to 50, 200 to 150)
        stroke(draw.findViewById(R.id.drawDifferentialView), 20 to 250, 200 to 250)
        tap(draw, R.id.iv_start)
        BlePhone.pass(7000) // the view walks each stroke for 3 s to place the two wheels
        tap(draw, R.id.iv_undo) // the second stroke is undone after that run
        tap(draw, R.id.iv_save)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_confirm).performClick()
        BlePhone.pass(3500)
        val row = LitePal.findAll(DrawPath::class.java).single() // (the points need native graphics, not used here)
        // The stored list holds one entry, the stroke left after the undo.
        assertEquals(1, GsonUtil.gson.fromJson(row.totalPathPointList, List::class.java).size)
        assertTrue(row.name, row.name.all { it.isDigit() })
        assertNotNull(Util.base64ToImage(row.bitmap))
    }

    @Test
    fun strokesBecomeTurnsForwardsAndPenSteps() {
        BlePhone.setUp(4)
        // No kit and no mode select here: only the canvas's planned commands are read.
        val draw = BlePhone.open<MaskDrawActivity>(Intent(RuntimeEnvironment.getApplication(), MaskDrawActivity::class.java))
        val canvas = canvas(draw)
        stroke(canvas, 50 to 100) // a dot
        stroke(canvas, 50 to 200, 150 to 200, 150 to 150) // east, then north
        stroke(canvas, 150 to 100, 200 to 50) // straight on from there, then north-east
        // Worked numbers: the move from the dot is 100 px → 93 units, and the north-east leg is
        // 50·√2 ≈ 70.7 px → 65.6 → 66, after a right turn of 45 from north.
        assertEquals(listOf(
            listOf("PEN_DOWN 0", "PEN_UP 0"),
            // from the dot: 100 px south, turn left to face east; then the stroke itself
            listOf("FORWARD 93", "LEFT -90", "PEN_DOWN 0", "FORWARD 93", "LEFT -90", "FORWARD 46", "PEN_UP 0"),
            // no turn is sent as a right turn of 1; a straight stroke is drawn as one forward move
            listOf("RIGHT 1", "FORWARD 46", "RIGHT 45", "PEN_DOWN 0", "FORWARD 66", "PEN_UP 0")), steps(canvas))
    }
}
