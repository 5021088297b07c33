package com.ixtania.syrobot

import android.app.Activity
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.geometry.Offset
import com.ixtania.syrobot.BlePhone.until
import com.ixtania.syrobot.ComposeScreen.touch
import com.ixtania.syrobot.feature.smart.SmartActivity
import com.ixtania.syrobot.feature.smart.SmartAllActivity
import com.ixtania.syrobot.feature.smart.model.SmartDeviceStatus
import com.ixtania.syrobot.feature.smart.model.SmartPage
import com.ixtania.syrobot.feature.smart.util.SmartUtils
import com.ixtania.syrobot.feature.smart.util.TrajectoryAnalyzer
import com.ixtania.syrobot.feature.smart.util.TrajectoryAnalyzer.Command
import com.ixtania.syrobot.feature.smart.view.SmartControlMode
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorBuilder
import org.robolectric.shadows.SensorEventBuilder
import stubs.device.SmartCar

/** The advertising car (suits 10 and 12) and its programming page, against the car stand-in. */
@RunWith(RobolectricTestRunner::class)
class SmartCarTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val sensors get() = app.getSystemService(SensorManager::class.java)
    private val accelerometer by lazy { SensorBuilder.newBuilder().setType(Sensor.TYPE_ACCELEROMETER).build() }
    private val car = SmartCar()
    private var screen: SmartActivity? = null

    /** Leaving the screen ends the app's advertising and scanning threads. */
    @After
    fun leave() {
        screen?.let { BlePhone.leave(it) }
        car.turnOff()
    }

    /** Suit 10's screen, as the suit list opens it, paired with the car. */
    private fun paired(): SmartActivity {
        BlePhone.setUp(10)
        ComposeScreen.animationsOff()
        shadowOf(sensors).addSensor(accelerometer)
        car.turnOn()
        val s = BlePhone.open<SmartActivity>(Intent(app, SmartActivity::class.java)).also { screen = it }
        val searching = s.getString(R.string.search_bluetooth_hint)
        var overlay = false
        until("car answers the phone's id", 15_000) {
            overlay = overlay || s.viewModel.bleStatus.value == SmartDeviceStatus.Paring && searching in ComposeScreen.texts(s)
            s.viewModel.bleStatus.value == SmartDeviceStatus.Commanding
        }
        assertTrue(overlay)
        assertTrue(car.phone!!.matches(Regex("[0-9a-f]{6}")))
        BlePhone.pass(600)
        assertFalse(searching in ComposeScreen.texts(s))
        assertEquals(listOf(0x80), car.commands) // stopped, forward
        return s
    }

    /** Every view of the screen, level by level. */
    private fun views(a: Activity) = generateSequence(listOf(a.window.decorView)) { level ->
        level.flatMap { v -> (v as? ViewGroup)?.let { g -> (0 until g.childCount).map(g::getChildAt) } ?: emptyList() }.ifEmpty { null }
    }.flatten()

    /** The car's control byte becomes control after the action: bits 0-2 turn, 3 left, 4-6 speed, 7 forward. */
    private fun drives(control: Int, action: () -> Unit) {
        action()
        until("control %02x, have %s".format(control, car.commands)) { car.commands.last() == control }
    }

    @Test
    @Config(qualifiers = "w720dp-h360dp-land")
    fun carPairsOnItsEchoThenDrivesByRemote() {
        val s = paired()
        // the pictures in the screen's order: … the speed level (13), the forward/back pad (14) and its knob, the turn pad and its knob, the quick shows S, R, C
        val images = ComposeScreen.images(s)
        val (level, pad, _, turn) = images.slice(13..16)
        val plus = level.center + Offset(1.5f * level.width, 0f) // the pads around the speed level's picture: − left, + right
        drives(0xD8) { touch(s, 0, Offset(pad.center.x, pad.top + 30)) } // held forward: speed level 5
        drives(0xDF) { touch(s, 1, Offset(turn.left + 30, turn.center.y)) } // and left
        drives(0xD8) { touch(s, 1, null) }
        drives(0xE8) { ComposeScreen.tap(s, plus) }
        drives(0xD8) { ComposeScreen.tap(s, level.center - Offset(1.5f * level.width, 0f)) }
        drives(0xE8) { ComposeScreen.tap(s, plus) }
        drives(0x68) { touch(s, 0, Offset(pad.center.x, pad.bottom - 30)) } // the finger slid back
        drives(0x88) { touch(s, 0, null) }
        drives(0xE7) { ComposeScreen.tap(s, images[18].center) } // S: straight 500 ms, then right
        assertEquals(0x60, car.commands[car.commands.size - 2] and 0x77) // straight at speed 6
        drives(0x80) { ComposeScreen.tap(s, images[18].center) } // S again stops it
    }

    @Test
    fun lineDrawnOnTheScreenAndTheTiltDriveTheCar() {
        val s = paired()
        ComposeScreen.clicks(s)[3]() // mode: line
        assertEquals(SmartControlMode.Mode_Line, s.viewModel.controlMode)
        val (w, h) = ComposeScreen.images(s)[0].let { it.width to it.height }
        square(0.25f * w, 0.4f * h, 0.5f * w, 0.25f * h).forEach { touch(s, 0, it) } // a finger draws the line
        touch(s, 0, null)
        ComposeScreen.clicks(s)[5]() // start
        until("path driven", 30_000) { car.commands.size > 3 && car.commands.last() == 0x80 }
        val driven = car.commands.drop(1)
        assertEquals(0xD0, driven.first()) // forward at speed level 5
        assertTrue(0xD7 in driven) // right turns at the corners
        assertFalse(0xDF in driven)

        ComposeScreen.clicks(s)[4]() // mode: gyroscope
        fun tilt(x: Float, y: Float, z: Float) = shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, floatArrayOf(x, y, z)).build())
        drives(0x87) { tilt(0f, 5f, 8.5f) } // tilted right: turn in place
        drives(0xD0) { tilt(-5f, 0f, 8.5f) } // forward
        drives(0x80) { tilt(0f, 0f, 9.8f) } // flat: stop
    }

    @Test
    fun programmePageDrivesTheCar() {
        val s = paired()
        ComposeScreen.clicks(s)[1]() // programme
        var web: WebView? = null
        until("programme page") {
            web = views(s).filterIsInstance<WebView>().firstOrNull()
            s.viewModel.page == SmartPage.Program && web != null
        }
        assertEquals("file:///android_asset/smart/index.html?lang=en", shadowOf(web!!).lastLoadedUrl)
        val bridge = shadowOf(web!!).getJavascriptInterface("app")
        fun js(name: String, arg: String) = bridge.javaClass.getMethod(name, String::class.java).apply { isAccessible = true }.invoke(bridge, arg)
        drives(0xCF) { js("blueSend", """{"blueStr":"01010100","status":0}""") } // speed 1 (= 4), front, turning left
        assertTrue(shadowOf(web!!).lastEvaluatedJavascript.startsWith("blueSendDataCallbackAB("))
        drives(0x87) { js("blueSend", """{"blueStr":"00000200","status":0}""") } // stopped, turning right
        js("getBackFn", "")
        assertEquals(SmartPage.Main, s.viewModel.page)
    }

    @Test
    fun suit12ChooserShowsTheModelsAndOpensTheChosenCar() {
        BlePhone.setUp(12, id = "1007")
        val chooser = BlePhone.open<SmartAllActivity>(Intent(app, SmartAllActivity::class.java))
        val pictures = listOf(R.id.iv_large, R.id.iv_medium, R.id.iv_mini_car).map { chooser.findViewById<View>(it) }
        until("model pictures") { pictures.all { showsPicture(it, "pics/model.png") } }
        for ((picture, type) in pictures.zip(listOf(1, 2, 3))) {
            BlePhone.tap(picture)
            val next = shadowOf(chooser).nextStartedActivity
            assertEquals(SmartActivity::class.java.name, next.component!!.className)
            assertEquals(type, next.getIntExtra("smart_type", 0))
        }
        BlePhone.leave(chooser)
    }

    @Test
    fun packetCarriesThePayloadWhitenedWithItsCrc() {
        val address = byteArrayOf(0xC2.toByte(), 0xC3.toByte(), 0xC4.toByte(), 0xC5.toByte(), 0xC6.toByte())
        val payload = byteArrayOf(0x7D, 0x12, 0x34, 0x56, 0x5A, 0x1C, 0x42, SmartUtils.createControlByte(true, false, 5, true), 0x72)
        val packet = ByteArray(19).also { SmartUtils.getRfPayload(address, 5, payload, 9, it) }
        assertArrayEquals(payload, SmartCar.payload(packet))
        for (i in 0 until 19) assertNull("bit flipped in byte $i", SmartCar.payload(packet.copyOf().also { it[i] = (it[i].toInt() xor 0x10).toByte() }))
        assertEquals(0xD7.toByte(), payload[7]) // turning (bits 0-2), right, speed 5, forward
        assertEquals(0x18.toByte(), SmartUtils.createControlByte(false, true, 9, false)) // left; speed keeps 3 bits
    }

    @Test
    fun analyzerTurnsADrawnSquareIntoStraightsAndRightTurns() {
        fun commands(points: List<Offset>) = TrajectoryAnalyzer().processTrajectory(points)
        val clockwise = commands(square(60f, 150f, 200f, 200f))
        assertTrue(clockwise.first() is Command.Straight)
        val turns = clockwise.filterIsInstance<Command.Turn>()
        assertTrue(turns.all { it.direction == TrajectoryAnalyzer.TurnType.Right })
        assertEquals(270.0, turns.sumOf { it.angle }, 5.0) // three corners
        assertTrue(clockwise.filterIsInstance<Command.Straight>().sumOf { it.durationMs } in 650..790) // about the 790 px drawn
        assertTrue(commands(square(60f, 150f, 200f, 200f).reversed()).filterIsInstance<Command.Turn>().all { it.direction == TrajectoryAnalyzer.TurnType.Left })
        val line = commands((0..20).map { Offset(50f + 10 * it, 200f) })
        assertEquals(1, line.size)
        assertTrue((line.single() as Command.Straight).durationMs in 150..200) // 200 px, ends smoothed
    }

    /** A square traced clockwise on the screen (right, down, left, up), stopping just short of its start. */
    private fun square(x: Float, y: Float, w: Float, hgt: Float): List<Offset> {
        val corners = listOf(Offset(x, y), Offset(x + w, y), Offset(x + w, y + hgt), Offset(x, y + hgt), Offset(x, y + 10))
        return corners.zipWithNext().flatMap { (a, b) -> (0 until 20).map { a + (b - a) * (it / 20f) } } + corners.last()
    }
}
