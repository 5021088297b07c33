package com.ixtania.syrobot

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.hardware.Sensor
import android.hardware.SensorManager
import android.media.MediaRecorder
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixtania.syrobot.BlePhone.leave
import com.ixtania.syrobot.BlePhone.next
import com.ixtania.syrobot.BlePhone.pass
import com.ixtania.syrobot.BlePhone.tap
import com.ixtania.syrobot.bean.ControlSetting
import com.ixtania.syrobot.bean.ShakeSetting
import com.ixtania.syrobot.ble.BleHelper
import com.ixtania.syrobot.ble.CodeHelper
import com.ixtania.syrobot.ext.toHexString
import com.ixtania.syrobot.feature.middlerank.BalanceActivity
import com.ixtania.syrobot.feature.middlerank.BalanceSettingActivity
import com.ixtania.syrobot.feature.middlerank.ControlSettingActivity
import com.ixtania.syrobot.feature.middlerank.CustomControlActivity
import com.ixtania.syrobot.feature.middlerank.RemoteControlActivity
import com.ixtania.syrobot.feature.middlerank.ShakeActivity
import com.ixtania.syrobot.feature.middlerank.ShakeSettingActivity
import com.ixtania.syrobot.feature.middlerank.VoiceActivity
import com.ixtania.syrobot.feature.middlerank.VoiceSettingActivity
import com.ixtania.syrobot.feature.search.BleDevListStateActivity
import com.ixtania.syrobot.feature.setting.SettingActivity
import com.ixtania.syrobot.util.common.Preference
import com.ixtania.syrobot.util.gson.GsonUtil
import com.ixtania.syrobot.widget.RockerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.SensorBuilder
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaRecorder
import org.robolectric.shadows.ShadowSystem
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit
import stubs.device.Robot
import stubs.device.Robot.Companion.P

/** Suit 0's hub menu and its four ways to drive, against the hub stand-in. */
@RunWith(RobolectricTestRunner::class)
// the shake speed and the tilt's 500 ms are timed by System.currentTimeMillis, which reads Robolectric's clock in these
@Config(shadows = [HubTest.Mic::class], instrumentedPackages = ["com.ixtania.syrobot.util.common.SensorManagerHelper",
    "com.ixtania.syrobot.feature.middlerank.BalanceActivity"])
class HubTest {
    /** The phone's microphone: the loudest amplitude heard since the last read. */
    @Implements(MediaRecorder::class)
    class Mic : ShadowMediaRecorder() {
        companion object { var amplitude = 0 }
        @Implementation protected fun getMaxAmplitude() = amplitude
    }

    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var hub: Robot

    // Frames 33 34 <A..F: F0 speed | FF FF> <sum> CC, as the hub receives them
    private val aAC = "3334f0acffffffffffffffffffffc6cc"
    private val a80 = "3334f080ffffffffffffffffffff9acc"
    private val aFF = "3334f0ffffffffffffffffffffff19cc"
    private val none = "3334ffffffffffffffffffffffff28cc"
    private val aB8 = "3334f0b8ffffffffffffffffffffd2cc"
    private val b30 = "3334fffff030ffffffffffffffff4acc"
    private val init = "33aa0000aacc"

    /** Suit 0 → MainActivity → control tile → hub menu; its BLE icon → the hub connected. */
    private fun hubMenu(): RemoteControlActivity {
        BlePhone.setUp(0)
        hub = Robot.gatt("$P Hub A").apply { advertise() }
        val main = BlePhone.main()
        tap(main, R.id.iv_subject)
        val menu = next<RemoteControlActivity>(main)
        tap(menu, R.id.imgbtn_ble)
        val list = next<Activity>(menu)
        assertTrue(list is BleDevListStateActivity)
        BlePhone.connect(list, hub)
        leave(list)
        BlePhone.back(menu)
        return menu
    }

    private fun <T : Activity> open(from: Activity, id: Int): T {
        tap(from, id)
        return next(from)
    }

    /** The hub has received exactly these frames since the last check (the sender writes every 40 ms). */
    private fun received(vararg frames: String) {
        waitUntil("${frames.size} frames, have ${hub.frames()}") { hub.frames().size >= frames.size }
        Thread.sleep(100)
        assertEquals(frames.toList(), hub.frames())
        hub.clearFrames()
    }

    private fun row(screen: Activity, i: Int): View {
        ShadowLooper.idleMainLooper()
        val rv = screen.findViewById<RecyclerView>(R.id.rv_port)
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 1920)
        return rv.findViewHolderForAdapterPosition(i)!!.itemView
    }

    /** In a settings screen's port list (A–F), turns port i on, forward or reverse. */
    private fun port(screen: Activity, i: Int, forward: Boolean = true) {
        val row = row(screen, i)
        row.findViewById<View>(R.id.item_cb_port).performClick()
        row.findViewById<View>(if (forward) R.id.item_rb_corotation else R.id.item_rb_reversal).performClick()
    }

    /** The ports a settings screen shows on, each with whether it is forward. */
    private fun ports(screen: Activity): List<Pair<Int, Boolean>> = (0 until 6).map { row(screen, it) }
        .mapIndexedNotNull { i, row -> if (row.findViewById<CheckBox>(R.id.item_cb_port).isChecked) i to row.findViewById<RadioButton>(R.id.item_rb_corotation).isChecked else null }

    /** Edits a settings screen opened by the edit icon, leaves it, and comes back to the driving screen. */
    private fun settings(screen: Activity, edit: (Activity) -> Unit) {
        val page = open<Activity>(screen, R.id.imgbtn_edit)
        edit(page)
        leave(page)
        BlePhone.back(screen)
    }

    /** The user pushes a rocker by (dx, dy) px from its centre (the pad reaches 40 px). */
    private fun push(rocker: RockerView, dx: Int, dy: Int) {
        rocker.draw(Canvas(Bitmap.createBitmap(rocker.width, rocker.height, Bitmap.Config.ARGB_8888)))
        touch(rocker, MotionEvent.ACTION_DOWN, 0, 0)
        touch(rocker, MotionEvent.ACTION_MOVE, dx, dy)
    }

    private fun touch(rocker: View, action: Int, dx: Int, dy: Int) {
        rocker.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, rocker.width / 2f + dx, rocker.height / 2f + dy, 0))
        ShadowLooper.idleMainLooper()
    }

    /** Taps a view tapped before until the screen reacts: the app drops taps within 800 ms of the last one it took. */
    private fun retap(screen: Activity, id: Int, reacted: () -> Boolean) {
        for (i in 1..5) {
            tap(screen, id)
            if (reacted()) return
        }
        throw AssertionError("no reaction to ${screen.resources.getResourceEntryName(id)}")
    }

    private fun sensing() = shadowOf(app.getSystemService(SensorManager::class.java)).listeners.isNotEmpty()

    private fun release(rocker: View) = touch(rocker, MotionEvent.ACTION_UP, 0, 0)

    private fun dial(screen: Activity): Int =
        screen.findViewById<View>(R.id.dashboardView).let { v -> v.javaClass.getDeclaredField("mSpeed").apply { isAccessible = true }.getInt(v) }

    private fun hinted() = ShadowToast.getTextOfLatestToast()?.toString() == app.getString(R.string.shake_hint)

    private var lastReading = 0L

    /**
     * The phone's accelerometer reports x, y, z (m/s²), after ms on the phone's clock since its previous report (the
     * shake speed and the tilt's 500 ms are timed on that clock, Robolectric's, which only the test moves).
     */
    private fun accel(x: Float, y: Float, z: Float, after: Long = 0) {
        if (after > 0) ShadowSystemClock.advanceBy(lastReading + after - ShadowSystem.currentTimeMillis(), TimeUnit.MILLISECONDS)
        lastReading = ShadowSystem.currentTimeMillis()
        val manager = app.getSystemService(SensorManager::class.java)
        val sensor = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
            ?: SensorBuilder.newBuilder().setType(Sensor.TYPE_ACCELEROMETER).build().also { shadowOf(manager).addSensor(it) }
        shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, floatArrayOf(x, y, z)).setTimestamp(1).build())
    }

    @Test
    fun hubMenuConnectsAndItsTilesOpenTheirScreens() {
        val menu = hubMenu()
        assertEquals(R.drawable.icon_ble_on_selector, shadowOf((menu.findViewById<ImageView>(R.id.imgbtn_ble)).drawable).createdFromResId)
        val tiles = mapOf(R.id.controlLayout to CustomControlActivity::class, R.id.shakeLayout to ShakeActivity::class,
            R.id.balanceLayout to BalanceActivity::class, R.id.soundLayout to VoiceActivity::class, R.id.imgbtn_setting to SettingActivity::class)
        for ((tile, screen) in tiles) {
            tap(menu, tile)
            assertEquals(screen.java.name, shadowOf(menu).nextStartedActivity.component!!.className)
        }
        // online: the driving screens open without sending the user to the device list
        val custom = open<CustomControlActivity>(menu, R.id.controlLayout)
        assertEquals(null, shadowOf(custom).nextStartedActivity)
    }

    @Test
    fun rockersAndButtonsDriveThePortsSetPerDirection() {
        val custom = open<CustomControlActivity>(hubMenu(), R.id.controlLayout)
        val left = custom.findViewById<RockerView>(R.id.leftRokerView)
        push(left, 0, -30)
        assertTrue(hinted())
        release(left)
        // up: port A forward; turn: port B reverse
        settings(custom) { page ->
            assertTrue(page is ControlSettingActivity)
            port(page, 0)
            tap(page, R.id.ivTurn)
            port(page, 1, forward = false)
        }
        ShadowToast.reset()
        push(left, 0, -30)
        received(aAC)
        assertEquals(62, dial(custom))
        assertFalse(hinted())
        release(left)
        // the stop goes to both ends of the axis: up (A centred) and down (no port)
        received(a80, none)
        tap(custom, R.id.ivTurn)
        received(b30)
        leave(custom)
        received(init)
    }

    @Test
    fun shakingDrivesThePortsWhileStarted() {
        val shake = open<ShakeActivity>(hubMenu(), R.id.shakeLayout)
        tap(shake, R.id.iv_start)
        assertTrue(hinted())
        settings(shake) { page -> assertTrue(page is ShakeSettingActivity); port(page, 0) }
        retap(shake, R.id.iv_start) { sensing() }
        accel(0f, 0f, 0f)
        received(a80)
        accel(30f, 40f, 0f, after = 100) // 50 m/s² in 100 ms: speed 5000
        received("3334f0c0ffffffffffffffffffffdacc") // 50 × 1.28 = 64 forward
        assertEquals(50, dial(shake))
        accel(0f, 0f, 0f, after = 50) // under 100 ms since the last reading: not counted
        accel(15f, 20f, 0f, after = 50) // 25 in 100 ms since the last counted one
        received("3334f0a0ffffffffffffffffffffbacc")
        assertEquals(25, dial(shake))
        accel(135f, 20f, 0f, after = 100) // 12000: above the dial's 100, ignored
        received()
        assertEquals(25, dial(shake))
        retap(shake, R.id.iv_start) { !sensing() }
        assertEquals(0, dial(shake))
        received(a80)
        leave(shake)
        received(init)
    }

    @Test
    fun tiltingDrivesEachDirectionsPorts() {
        val balance = open<BalanceActivity>(hubMenu(), R.id.balanceLayout)
        tap(balance, R.id.iv_start)
        assertTrue(hinted())
        settings(balance) { page ->
            assertTrue(page is BalanceSettingActivity)
            port(page, 0)
            tap(page, R.id.ivRight)
            port(page, 1, forward = false)
        }
        retap(balance, R.id.iv_start) { sensing() }
        val arrow = balance.findViewById<View>(R.id.iv_balance_direction)
        accel(-5f, 0f, 8f) // right edge down
        assertTrue(balance.findViewById<View>(R.id.iv_right).isSelected && arrow.visibility == View.VISIBLE)
        received(b30)
        accel(0f, -5f, 8f, after = 300) // top edge down, within 500 ms of the last frame: shown, not sent
        assertTrue(balance.findViewById<View>(R.id.iv_top).isSelected)
        accel(0f, -5f, 8f, after = 300)
        received("3334f0d0ffffffffffffffffffffeacc")
        accel(0f, 0f, 9.8f) // level
        assertTrue(arrow.visibility != View.VISIBLE)
        received(init)
        leave(balance)
        received(init)
    }

    @Test
    fun soundLevelDrivesThePorts() {
        val voice = open<VoiceActivity>(hubMenu(), R.id.soundLayout)
        settings(voice) { page -> assertTrue(page is VoiceSettingActivity); port(page, 0) }
        Mic.amplitude = 1000 // 60 dB
        tap(voice, R.id.iv_start)
        // the phone (SDK 35) grants the microphone; storage up to SDK 28 is not granted any more
        val asked = shadowOf(voice).lastRequestedPermission
        assertTrue(Manifest.permission.RECORD_AUDIO in asked.requestedPermissions)
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        voice.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            IntArray(asked.requestedPermissions.size) { if (asked.requestedPermissions[it] == Manifest.permission.RECORD_AUDIO) 0 else PackageManager.PERMISSION_DENIED })
        ShadowLooper.idleMainLooper()
        assertEquals("60", voice.findViewById<TextView>(R.id.txtDB).text.toString())
        assertEquals(120, dial(voice))
        assertEquals(R.mipmap.icon_volume_6, shadowOf(voice.findViewById<ImageView>(R.id.ivVolume).drawable).createdFromResId)
        received("3334f0d5ffffffffffffffffffffefcc") // power 85 forward
        Mic.amplitude = 32767 // 90 dB: power capped at 127
        pass(300)
        assertEquals("90", voice.findViewById<TextView>(R.id.txtDB).text.toString())
        received(aFF)
        retap(voice, R.id.iv_start) { voice.findViewById<TextView>(R.id.txtDB).text.toString() == "0" }
        assertEquals("0", voice.findViewById<TextView>(R.id.txtDB).text.toString())
        received(a80)
        leave(voice)
        received(init)
    }

    @Test
    fun rockerSpeedCapsAndTheShiftAndScissorModesAreKept() {
        val menu = hubMenu()
        var json by Preference.string("com.miveria.base.CONTROL_SETTING_JSON")
        json = GsonUtil.toJson(ControlSetting.getSettingList("").onEach { it.settings[0].isStart = true }) // port A in every direction
        val custom = open<CustomControlActivity>(menu, R.id.controlLayout)
        val left = custom.findViewById<RockerView>(R.id.leftRokerView)
        tap(custom, R.id.ivShift) // full power: up to 127, dial up to 180
        push(left, 0, -60)
        received(aFF)
        assertEquals(180, dial(custom))
        release(left)
        received(a80, a80)
        retap(custom, R.id.ivShift) { shadowOf(custom.findViewById<ImageView>(R.id.ivShift).drawable).createdFromResId == R.mipmap.ic_shift } // normal: up to 80
        push(left, 0, -60)
        received(aB8)
        assertEquals(80, dial(custom))
        release(left)
        received(a80, a80)
        tap(custom, R.id.ivCut) // scissor: the left rocker goes sideways, the right one up and down
        leave(custom)
        received(init)
        val again = open<CustomControlActivity>(menu, R.id.controlLayout)
        assertEquals(listOf(1, 2), listOf(R.id.leftRokerView, R.id.rightRokerView).map { again.findViewById<RockerView>(it).mode })
        push(again.findViewById(R.id.rightRokerView), 0, -60)
        received(aB8)
        tap(again, R.id.ivCut) // switched back, and so reopened
        leave(again)
        received(init)
        val back = open<CustomControlActivity>(menu, R.id.controlLayout)
        assertEquals(listOf(2, 1), listOf(R.id.leftRokerView, R.id.rightRokerView).map { back.findViewById<RockerView>(it).mode })
    }

    @Test
    fun setPowerModuleMapsPortsToSlotsAndSpeedsAroundTheCentre() {
        val ports = arrayListOf(ShakeSetting("A", true, true), ShakeSetting("B", false, true), ShakeSetting("C", true, false),
            ShakeSetting("D", false, false), ShakeSetting("E", false, true), ShakeSetting("F", true, true))
        val code = CodeHelper.get()
        // on ports get F0 and 128 ± speed (forward +, reverse −); off ports FF FF
        assertEquals("3334f0b2fffff04efffffffff0b2b0cc", code.setPowerModule(50.0, ports).toHexString())
        // 128 is the centre whatever the direction; 0 also drops the frames still queued
        assertEquals("3334f080fffff080fffffffff0807ecc", code.setPowerModule(128.0, ports).toHexString())
        BleHelper.get().cmdList.add(code.setInit())
        assertEquals("3334f080fffff080fffffffff0807ecc", code.setPowerModule(0.0, ports).toHexString())
        assertEquals(0, BleHelper.get().cmdList.size)
    }

    @Test
    fun tiltShowsTheEdgeTiltedMostAndLevelWithin3() {
        BlePhone.setUp(0)
        var json by Preference.string("com.miveria.base.BALANCE_SETTING_JSON")
        json = GsonUtil.toJson(ControlSetting.getSettingList("").onEach { it.settings[0].isStart = true })
        val balance = BlePhone.open<BalanceActivity>(android.content.Intent(app, BalanceActivity::class.java))
        // offline: the device list opens over it
        assertEquals(BleDevListStateActivity::class.java.name, shadowOf(balance).nextStartedActivity.component!!.className)
        assertEquals(app.getString(R.string.ble_connect_hint), ShadowToast.getTextOfLatestToast().toString())
        retap(balance, R.id.iv_start) { sensing() }
        val arrows = listOf(R.id.iv_top, R.id.iv_right, R.id.iv_bottom, R.id.iv_left)
        val table = listOf(Triple(-5f, 0f, R.id.iv_right), Triple(0f, -5f, R.id.iv_top), Triple(5f, 0f, R.id.iv_left),
            Triple(0f, 5f, R.id.iv_bottom), Triple(2.9f, -2.9f, null), Triple(4f, -5f, R.id.iv_top), Triple(-5f, 4f, R.id.iv_right),
            Triple(3f, 0f, R.id.iv_left))
        for ((x, y, shown) in table) {
            accel(x, y, 8f)
            assertEquals("x=$x y=$y", shown, arrows.singleOrNull { balance.findViewById<View>(it).isSelected })
            assertEquals(shown != null, balance.findViewById<View>(R.id.iv_balance_direction).visibility == View.VISIBLE)
        }
    }

    @Test
    fun settingScreensShowEachTabsPortsAgain() {
        BlePhone.setUp(0)
        val control = listOf(R.id.ivTop, R.id.ivRight, R.id.ivBottom, R.id.ivleft, R.id.ivTurn, R.id.ivMusic, R.id.ivRotate)
        val screens = mapOf(ControlSettingActivity::class.java to control, BalanceSettingActivity::class.java to control.take(4),
            ShakeSettingActivity::class.java to listOf(null), VoiceSettingActivity::class.java to listOf(null))
        for ((screen, tabs) in screens) {
            // tab i: port i % 6 on, reverse on odd tabs
            for (visit in 0..1) {
                val page = BlePhone.open<Activity>(android.content.Intent(app, screen))
                tabs.forEachIndexed { i, tab ->
                    tab?.let { tap(page, it) }
                    if (visit == 0) port(page, i % 6, forward = i % 2 == 0)
                    else assertEquals("${screen.simpleName} tab $i", listOf(i % 6 to (i % 2 == 0)), ports(page))
                }
                leave(page)
            }
        }
    }
}
