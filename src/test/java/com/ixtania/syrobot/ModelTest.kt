/*
 * Covers the build-step screen opened from the model list and a model's remote screens, for suit 0
 * with a stub hub reached over BLE. The steps test starts from ModelListTest.downloadRover and
 * connects only when a step's command first needs the hub. It then checks the frames written to
 * FFF2. The remote tests build their own model through model(), which saves the LitePal rows a
 * remote reads, and open the screen online. They drive its rocker or seek bar and compare the full
 * list of frames, including the one sent when the screen is left. The opens helper reduces a
 * started intent to its class name plus its url, productId and MOULD_COMMAND extras.
 */
package com.ixtania.syrobot

import android.app.Activity
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.core.view.children
import androidx.viewpager.widget.ViewPager
import com.ixtania.syrobot.BlePhone.next
import com.ixtania.syrobot.BlePhone.tap
import com.ixtania.syrobot.BlePhone.until
import com.ixtania.syrobot.db.Mould
import com.ixtania.syrobot.db.MouldDB
import com.ixtania.syrobot.db.MouldDetails
import com.ixtania.syrobot.db.RemoteControl
import com.ixtania.syrobot.db.RemoteControlItemList
import com.ixtania.syrobot.feature.batterbox.view.common.MouldControlBatteryActivity
import com.ixtania.syrobot.feature.beijing.MouldBeijingActivity
import com.ixtania.syrobot.feature.common.InstructActivity
import com.ixtania.syrobot.feature.doublemotor.view.DoubleMotorActivity
import com.ixtania.syrobot.feature.drawbot.view.DrawBotModeSelectActivity
import com.ixtania.syrobot.feature.mould.MouldControlActivity
import com.ixtania.syrobot.feature.mould.MouldTelecontrolActivity
import com.ixtania.syrobot.feature.program.ProgrammeActivity
import com.ixtania.syrobot.feature.program.ProgrammeBle0xActivity
import com.ixtania.syrobot.feature.search.BleDevListStateActivity
import com.luck.picture.lib.photoview.PhotoView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.device.Robot
import stubs.device.Robot.Companion.FFF2
import stubs.device.Robot.Companion.P

/** Build steps (from the model list) and a built model's own remote, suit 0, with a hub kit. */
@RunWith(RobolectricTestRunner::class)
class ModelTest {
    /**
     * Read on each use, since Robolectric gives each test its own application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * One stub hub per test instance. It is advertised only once a device list is open.
     */
    private val hub = Robot.gatt("$P Hub A")

    /** A model as the model list saves it, in LitePal, for the remotes' tests. */
    private fun model(id: String, remoteType: Int): RemoteControl {
        // The rows are linked by ids. The Mould rows and the RemoteControl take modelId = id, and
        // the remote items take remoteControlId = "rc" + id, which matches the remote's cacheId.
        MouldDetails().apply { cacheId = id; name = "Car" }.save()
        // Three steps with cacheIds id0 to id2; only the middle one carries a command.
        listOf("", "34f0b4ffff:s10:aa0000", "").forEachIndexed { i, cmd ->
            Mould().apply { cacheId = "$id$i"; modelId = id; pic = "/upload/$id$i.png"; instruct = cmd }.save()
        }
        mapOf("up" to "490101:s10:500101", "down" to "490000").forEach { (n, cmd) ->
            RemoteControlItemList().apply { name = n; instruct = cmd; remoteControlId = "rc$id" }.save()
        }
        // Calling save() inside apply gives the row its id, which callers pass as MOULD_COMMAND.
        return RemoteControl().apply { type = remoteType; cacheId = "rc$id"; modelId = id; save() }
    }

    /** Opens the screen with the intent given; an offline screen opens the device list first: connect there. */
    private fun <T : Activity> online(intent: Intent): T {
        // Precondition: the screen starts a BleDevListStateActivity when nothing is connected, as
        // asserted below.
        val screen = BlePhone.open<T>(intent)
        val list = next<Activity>(screen)
        assertTrue(list is BleDevListStateActivity)
        hub.advertise()
        BlePhone.connect(list, hub)
        BlePhone.leave(list)
        // Returns to the screen, now connected, so later frames reach the hub.
        BlePhone.back(screen)
        return screen
    }

    private fun opens(from: Activity, id: Int): String {
        tap(from, id)
        val next = shadowOf(from).nextStartedActivity
        // Null extras and a MOULD_COMMAND of 0 (its default) are dropped. This gives a bare
        // "DoubleMotorActivity", or "MouldTelecontrolActivity" followed by the remote's id.
        return listOfNotNull(next.component!!.shortClassName.substringAfterLast('.'), next.getStringExtra("url"),
            next.getStringExtra("productId"), next.getLongExtra("MOULD_COMMAND", 0).takeIf { it != 0L }).joinToString(" ")
    }

    @Test
    fun stepsShowTheDownloadedPicturesSendTheStepCommandThenFinishAndOpenTheControls() {
        BlePhone.setUp(0, "1001")
        val models = ModelListTest.downloadRover()
        tapItem(models, 0)
        val steps = BlePhone.open<InstructActivity>(waitStarted(InstructActivity::class))
        fun number() = steps.findViewById<TextView>(R.id.tv_number).text.toString()
        fun pictures() = steps.findViewById<ViewPager>(R.id.view_page).children.count { (it as PhotoView).drawable != null }
        // Page 1 of 4, with one picture loaded into the ViewPager.
        assertEquals("1  / 4" to 1, number() to pictures())
        tap(steps, R.id.iv_right)
        assertEquals("2  / 4" to 2, number() to pictures())
        // Moving to step 2 shows a dialog, and its confirm button is tapped twice below.
        val confirm = ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_confirm)
        tap(confirm)
        // offline: the device list opens; connected, the step's command goes out frame by frame
        val list = next<Activity>(steps)
        assertTrue(list is BleDevListStateActivity)
        hub.advertise()
        BlePhone.connect(list, hub)
        BlePhone.leave(list)
        BlePhone.back(steps)
        // The second confirm, now connected, sends the step's command.
        tap(confirm)
        until("step command") { hub.frames(FFF2) == listOf("3334f064f064ffffffffffffffffd4cc", "333400000000000000000000000034cc") }
        tap(steps, R.id.iv_right)
        tap(steps, R.id.iv_right)
        assertEquals("4  / 4", number())
        // Past the last step the finish dialog shows, with a button for the remote.
        assertTrue(ShadowDialog.getLatestDialog().run { isShowing && findViewById<View>(R.id.btn_control_remote) != null })
        // Finishing marks the model's MouldDB row complete.
        assertTrue(LitePal.where("mouldId = ?", "100101").find(MouldDB::class.java).single().isComplete)
        assertEquals(View.VISIBLE, steps.findViewById<View>(R.id.iv_command).visibility)
        val remote = LitePal.findAll(RemoteControl::class.java).single()
        val program = ProgrammeActivity::class.simpleName
        val ble0x = ProgrammeBle0xActivity::class.simpleName
        val table = mapOf(
            0 to listOf("${MouldTelecontrolActivity::class.simpleName} ${remote.id}", "$program ${App.PROGRAMME_URL} 100101"),
            1 to listOf(DoubleMotorActivity::class.simpleName, "$program ${App.PROGRAMME_URL_JV}"),
            2 to listOf(MouldControlBatteryActivity::class.simpleName, "$program ${App.PROGRAMME_URL_BOX}"),
            4 to listOf(DrawBotModeSelectActivity::class.simpleName, "$program ${App.PROGRAMME_URL_DRAW}"),
            5 to listOf(MouldBeijingActivity::class.simpleName, "$ble0x ${App.PROGRAMME_URL_BLE01}"),
            6 to listOf(MouldBeijingActivity::class.simpleName, "$ble0x ${App.PROGRAMME_URL_BLE02}"))
        // Only suitType changes between rows. The same steps screen reads it on each tap, so the
        // command and code buttons follow the type. For type 0 the intents also carry the remote's
        // id and the product id 100101.
        for ((type, screens) in table) {
            BlePhone.suitType = type
            assertEquals("suit type $type", screens, listOf(opens(steps, R.id.iv_command), opens(steps, R.id.iv_code)))
        }
    }

    @Test
    fun rockersRewriteTheSpeedBytesAndLeavingStops() {
        BlePhone.setUp(0)
        // remoteType 1 gives the rocker screen; 0 gives the seek-bar screen used in the next
        // tests.
        val remote = model("m17", remoteType = 1)
        val screen = online<MouldTelecontrolActivity>(Intent(app, MouldTelecontrolActivity::class.java).putExtra("MOULD_COMMAND", remote.id))
        // the left rocker (up/down) takes its centre and pad when drawn; a finger pushes it to the top, then lets go
        val rocker = screen.findViewById<View>(R.id.leftRokerView)
        // The rocker is drawn before the press; without that it has no centre to measure the push
        // from.
        BoxControls.draw(screen)
        BoxControls.press(rocker, 0.5f, 0f)
        BlePhone.leave(screen)
        // up at speed 1: 128 + 90 in both commands of "up"; released: up and down at their centres (128, 120)
        until("frames") { hub.frames(FFF2).size == 6 }
        assertEquals(listOf("334901da24cc", "335001da2bcc", "33490180cacc", "33500180d1cc", "33490078c1cc", "33aa0000aacc"), hub.frames(FFF2))
    }

    @Test
    fun seekBarsRewriteTheSpeedBytesAndLeavingStops() {
        BlePhone.setUp(0)
        val remote = model("m170", remoteType = 0)
        val screen = online<MouldControlActivity>(Intent(app, MouldControlActivity::class.java).putExtra("MOULD_COMMAND", remote.id))
        val bar = screen.findViewById<View>(R.id.leftSeekBar)
        // Touches land at x = 1 and y pixels down the bar, so y = 0 is the top and y = height is
        // the bottom.
        fun touch(action: Int, y: Float) = bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1f, y, 0))
        touch(MotionEvent.ACTION_DOWN, 0f)
        // A press at the top sends both "up" commands; the move to the bottom adds a single frame.
        until("top") { hub.frames(FFF2).size == 2 }
        touch(MotionEvent.ACTION_MOVE, bar.height.toFloat())
        until("bottom") { hub.frames(FFF2).size == 3 }
        touch(MotionEvent.ACTION_UP, bar.height.toFloat())
        BlePhone.leave(screen)
        // Release adds 3 centre frames and leaving adds 1 more, 7 in all. In the list, 0xff is 255
        // = 128 + 127 and 0x01 is 120 - 119.
        until("stop") { hub.frames(FFF2).size == 7 }
        // top: up at 180 (128 + 127); bottom: down at 180 (120 - 119); released: centres; left: setInit
        assertEquals(listOf("334901ff49cc", "335001ff50cc", "334900014acc", "33490180cacc", "33500180d1cc", "33490078c1cc", "33aa0000aacc"),
            hub.frames(FFF2))
    }

    @Test
    fun seekBarPressedToTheSameEndAgainDrivesAgain() {
        BlePhone.setUp(0)
        val remote = model("m171", remoteType = 0)
        val screen = online<MouldControlActivity>(Intent(app, MouldControlActivity::class.java).putExtra("MOULD_COMMAND", remote.id))
        val bar = screen.findViewById<View>(R.id.leftSeekBar)
        fun touch(action: Int, y: Float) = bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1f, y, 0))
        touch(MotionEvent.ACTION_DOWN, 0f)
        until("top") { hub.frames(FFF2).size == 2 }
        touch(MotionEvent.ACTION_UP, 0f)
        // Lifting the finger sends the 3 centre frames, 5 in all.
        until("stop") { hub.frames(FFF2).size == 5 }
        touch(MotionEvent.ACTION_DOWN, 0f)
        until("top again") { hub.frames(FFF2).size == 7 }
        // The second press at the top repeats the two top frames instead of being skipped as
        // unchanged.
        assertEquals(listOf("334901ff49cc", "335001ff50cc", "33490180cacc", "33500180d1cc", "33490078c1cc", "334901ff49cc", "335001ff50cc"),
            hub.frames(FFF2))
        // Left only after the assert, so the frame sent on leaving is not in the checked list.
        BlePhone.leave(screen)
    }
}
