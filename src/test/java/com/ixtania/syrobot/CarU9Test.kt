package com.ixtania.syrobot

import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import androidx.compose.ui.geometry.Offset
import androidx.lifecycle.ViewModelProvider
import com.ixtania.syrobot.BlePhone.until
import com.ixtania.syrobot.feature.batterbox.view.u9.U9Activity
import com.ixtania.syrobot.feature.batterbox.view.u9.data.CommandType
import com.ixtania.syrobot.feature.batterbox.view.u9.model.SensorViewModel
import com.ixtania.syrobot.feature.batterbox.view.u9.model.U9ConnectStep
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorBuilder
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowLooper
import stubs.device.Robot
import stubs.device.Robot.Companion.FFF2
import stubs.device.Robot.Companion.P

/** The two-box car (suit 9), its button and tilt modes and the YunNian wheel panel. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w720dp-h360dp-land")
class CarU9Test {
    private val app get() = RuntimeEnvironment.getApplication()
    private val sensors get() = app.getSystemService(SensorManager::class.java)
    private val accelerometer by lazy { SensorBuilder.newBuilder().setType(Sensor.TYPE_ACCELEROMETER).build() }
    private lateinit var first: Robot
    private lateinit var second: Robot
    private var screen: U9Activity? = null

    @After
    fun leave() { screen?.let(BlePhone::leave) }

    /** The phone held with gravity (x, y, z) m/s² on its axes. */
    private fun tilt(vm: SensorViewModel?, x: Float, y: Float, z: Float) {
        val event = SensorEventBuilder.newBuilder(accelerometer, floatArrayOf(x, y, z)).build()
        if (vm == null) shadowOf(sensors).sendSensorEventToListeners(event) else vm.onSensorChanged(event)
    }

    /** Suit 9's screen connects box 1, then (next) box 2; the change-order hint is closed. */
    private fun twoBoxes(): U9Activity {
        BlePhone.setUp(9)
        ComposeScreen.animationsOff()
        shadowOf(sensors).addSensor(accelerometer)
        first = Robot.gatt("$P BLE A").apply { battery = 70; advertise() }
        val car = BlePhone.open<U9Activity>(Intent(app, U9Activity::class.java)).also { screen = it }
        val vm = ViewModelProvider(car)[SensorViewModel::class.java]
        until("box 1 connected") { vm.u9ConnectStep == U9ConnectStep.CONNECT1_SUCCESS }
        second = Robot.gatt("$P BLE B").apply { battery = 40; advertise() }
        val next = { ComposeScreen.clicks(car) { it.left > car.window.decorView.width / 2 }.last()() } // bottom right
        next()
        until("box 2 connected") { vm.u9ConnectStep == U9ConnectStep.CONNECT2_SUCCESS }
        next() // the change-order hint
        ComposeScreen.tap(car, car.getString(R.string.box_change_device))
        assertEquals(U9ConnectStep.NOT_SHOW, vm.u9ConnectStep)
        return car
    }

    /** Box 1 and box 2 have last received these frames. */
    private fun boxes(one: String, two: String) =
        until("$one / $two") { first.frames(FFF2).lastOrNull() == one && second.frames(FFF2).lastOrNull() == two }

    /** Finger n touches (or, at null, leaves) the screen; then the boxes have last received these frames. */
    private fun U9Activity.touch(n: Int, at: Offset?, one: String, two: String) { ComposeScreen.touch(this, n, at); boxes(one, two) }

    @Test
    fun twoBoxesConnectInTurnDriveAndSwapOrder() {
        val car = twoBoxes()
        until("lowest battery of the two") { "40%" in ComposeScreen.texts(car) }
        // the pictures in the screen's order: background, back, change order … horn, light, wheel, round left, right, lever, thumb, brake
        val images = ComposeScreen.images(car)
        val (_, light, wheel, _, roundRight) = images.slice(13..17)
        val lever = images[18]
        car.touch(0, Offset(lever.right - 20, lever.top), "3349f001f080f080f0808acc", "3349f080f080f001f0808acc") // lever up: box 1 port A and box 2 port C at full
        ComposeScreen.tap(car, light.center) // box 2 port B
        boxes("3349f001f080f080f0808acc", "3349f080f0fff001f08009cc")
        val ring = wheel.width * 0.3f
        ComposeScreen.touch(car, 1, wheel.center + Offset(ring, 0f))
        ComposeScreen.touch(car, 1, wheel.center + Offset(ring * 0.7f, -ring * 0.7f))
        car.touch(1, wheel.center + Offset(0f, -ring), "3349f001f080f080f0808acc", "3349f080f0fff001f0ff88cc") // the wheel a quarter left: box 2 port D
        ComposeScreen.tap(car, images[2].center) // change order
        boxes("3349f080f0fff001f0ff88cc", "3349f001f080f080f0808acc")
        car.touch(2, roundRight.center, "3349f080f0fff0fff0ff86cc", "3349f000f080f080f08089cc")
    }

    @Test
    fun yunNianPanelRunsShowsWheelsAndTilt() {
        val car = twoBoxes()
        val stop = "3349f080f080f080f08009cc"
        ComposeScreen.tap(car, ComposeScreen.images(car)[6].center) // the YunNian mode: the panel, closed: quick shows
        boxes(stop, stop)
        // the pictures in the screen's order: background, back, change order, logo, modes (3), panel, knob, quick shows (up, dance, down, dance | nod, shake, left, right)
        val images = ComposeScreen.images(car)
        val up = images[9]
        val (head, _, left) = images.slice(13..15)
        ComposeScreen.tap(car, up.center) // all four wheels up
        boxes("3349f080f0fff000f00088cc", "3349f000f080f080f08089cc")
        ComposeScreen.tap(car, up.center) // again: back down
        boxes(stop, stop)
        car.touch(0, left.center, "3349f080f000f000f00089cc", "3349f0fff080f080f08088cc") // held: leaning left, front left is box 2 port A
        car.touch(0, null, stop, stop)

        val mark = first.frames(FFF2).size
        ComposeScreen.tap(car, head.center) // nod: front wheels down, up, down, up, rest
        fun nod() = first.frames(FFF2).drop(mark).dropWhile { it == stop }.fold(listOf<String>()) { l, f -> if (l.lastOrNull() == f) l else l + f }
        until("nod done") { nod().lastOrNull() == stop }
        assertEquals(listOf("3349f080f080f0fff08088cc", "3349f080f080f000f08089cc", "3349f080f080f0fff08088cc", "3349f080f080f000f08089cc", stop), nod())

        ComposeScreen.tap(car, ComposeScreen.images(car)[8].center) // the knob (sized once the panel is laid out): the panel on, the tilt drives the wheels
        tilt(null, -5f, 0f, 8.5f) // leaning forward
        boxes("3349f080f0fff0fff00087cc", "3349f0fff080f080f08088cc")
    }

    @Test
    fun tiltOutsideTheDeadZonePicksTheCommand() {
        TestServer.fresh() // the view model builds the app's HTTP client
        val vm = SensorViewModel()
        fun command(x: Float, y: Float, z: Float): CommandType { tilt(vm, x, y, z); return vm.command }
        assertEquals(CommandType.NONE, command(0f, 0f, 9.8f)) // flat
        assertEquals(CommandType.NONE, command(-3f, 3f, 9.3f)) // within ±20°
        assertEquals(CommandType.F, command(-5f, 0f, 8.5f))
        assertEquals(CommandType.B, command(5f, 0f, 8.5f))
        assertEquals(CommandType.L, command(0f, -5f, 8.5f))
        assertEquals(CommandType.R, command(0f, 5f, 8.5f))
        assertEquals(CommandType.RF, command(-5f, 5f, 8f))
        assertEquals(CommandType.LB, command(5f, -5f, 8f))
        vm.updatePitchAndRoll() // the phone held that way becomes level
        assertEquals(CommandType.NONE, command(5f, -5f, 8f))
        assertEquals(CommandType.RF, command(0f, 0f, 9.8f))
        vm.pitchRollSen = 40 // a wider dead zone
        assertEquals(CommandType.NONE, command(0f, 0f, 9.8f))
        ShadowLooper.idleMainLooper() // Compose takes in the state written here, before the next test resets the looper
    }
}
