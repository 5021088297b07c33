package com.ixtania.syrobot

import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import androidx.lifecycle.ViewModelProvider
import com.ixtania.syrobot.BlePhone.until
import com.ixtania.syrobot.BoxControls.STOP
import com.ixtania.syrobot.BoxControls.power
import com.ixtania.syrobot.feature.batterbox.view.u9.U9Activity
import com.ixtania.syrobot.feature.batterbox.view.u9.data.CommandType
import com.ixtania.syrobot.feature.batterbox.view.u9.data.ControlViewType
import com.ixtania.syrobot.feature.batterbox.view.u9.model.SensorViewModel
import com.ixtania.syrobot.feature.batterbox.view.u9.model.U9ConnectStep
import com.ixtania.syrobot.feature.batterbox.view.u9.model.YunNianWheelStatus
import com.ixtania.syrobot.feature.batterbox.view.u9.view.rc.U9RCControlTurnType
import com.ixtania.syrobot.feature.batterbox.view.u9.view.yunnian.U9YunNianQuickShowType
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorBuilder
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowLooper
import stubs.device.Robot
import stubs.device.Robot.Companion.FFF2
import stubs.device.Robot.Companion.P

/** J29: the two-box car (suit 9), its button and tilt modes and the YunNian wheel panel. */
@RunWith(RobolectricTestRunner::class)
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
    private fun twoBoxes(): SensorViewModel {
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
        return vm
    }

    /** Box 1 and box 2 have last received these frames. */
    private fun boxes(one: String, two: String) =
        until("$one / $two") { first.frames(FFF2).lastOrNull() == one && second.frames(FFF2).lastOrNull() == two }

    @Test
    fun twoBoxesConnectInTurnDriveAndSwapOrder() {
        val vm = twoBoxes()
        until("lowest battery of the two") { vm.bleMinBattery == 40 }
        vm.speed = 100; vm.moveForwardOrBack(100) // box 1 port A and box 2 port C drive
        boxes(power(1, 128, 128, 128), power(128, 128, 1, 128))
        vm.updateLight() // box 2 port B
        vm.updateTurn(U9RCControlTurnType.Left) // box 2 port D
        boxes(power(1, 128, 128, 128), power(128, 255, 1, 255))
        vm.toggleDeviceOrder()
        boxes(power(128, 255, 1, 255), power(1, 128, 128, 128))
        vm.roundTurnRight(true)
        boxes(power(128, 255, 255, 255), power(0, 128, 128, 128))
    }

    @Test
    fun yunNianPanelRunsShowsWheelsAndTilt() {
        val vm = twoBoxes()
        vm.updateControlViewType(ControlViewType.ByButtonAndSensor) // the panel, closed: quick shows
        boxes(STOP, STOP)
        vm.updateQuickShow(U9YunNianQuickShowType.up) // all four wheels up
        boxes(power(128, 255, 0, 0), power(0, 128, 128, 128))
        vm.updateQuickShow(U9YunNianQuickShowType.up) // again: back down
        boxes(STOP, STOP)
        vm.sendUpDownCommand(YunNianWheelStatus.FL_DOWN) // one wheel: front left is box 2 port A
        boxes(STOP, power(255, 128, 128, 128))

        val mark = first.frames(FFF2).size
        vm.updateQuickShow(U9YunNianQuickShowType.head) // nod: front wheels down, up, down, up, rest
        until("nod done") { vm.quickShowType == U9YunNianQuickShowType.none && first.frames(FFF2).last() == STOP }
        val nod = first.frames(FFF2).drop(mark).dropWhile { it == STOP }.fold(listOf<String>()) { l, f -> if (l.lastOrNull() == f) l else l + f }
        assertEquals(listOf(power(128, 128, 255, 128), power(128, 128, 0, 128), power(128, 128, 255, 128), power(128, 128, 0, 128), STOP), nod)

        vm.toggleYunNianClose() // the panel on: the tilt drives the wheels
        tilt(null, -5f, 0f, 8.5f) // leaning forward
        assertEquals(CommandType.F, vm.command)
        boxes(power(128, 255, 255, 0), power(255, 128, 128, 128))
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
