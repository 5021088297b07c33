package com.ixtania.syrobot

import android.content.Intent
import androidx.compose.ui.geometry.Offset
import androidx.lifecycle.ViewModelProvider
import cn.com.heaton.blelibrary.ble.Ble
import com.ixtania.syrobot.BlePhone.last
import com.ixtania.syrobot.BlePhone.until
import com.ixtania.syrobot.ComposeScreen.touch
import com.ixtania.syrobot.feature.batterbox.view.u8.U8Activity
import com.ixtania.syrobot.feature.batterbox.view.u8.model.U8ConnectStep
import com.ixtania.syrobot.feature.batterbox.view.u8.model.U8ViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubs.device.Robot
import stubs.device.Robot.Companion.FFF1
import stubs.device.Robot.Companion.P

/** The one-box car (suit 21), against a battery-box stand-in, driven from its screen. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w720dp-h360dp-land")
class CarU8Test {
    private var screen: U8Activity? = null

    @After
    fun leave() { screen?.let(BlePhone::leave) }

    @Test
    fun carConnectsTheFirstBoxAndDrives() {
        BlePhone.setUp(21)
        ComposeScreen.animationsOff()
        Ble.options().setUuidWriteCha(FFF1) // as a draw-bot connection leaves the app's BLE options
        val kit = Robot.gatt("$P BLE 1").apply { battery = 60; advertise() }
        val car = BlePhone.open<U8Activity>(Intent(RuntimeEnvironment.getApplication(), U8Activity::class.java)).also { screen = it }
        val vm = ViewModelProvider(car)[U8ViewModel::class.java]
        until("box connected") { vm.u8ConnectStep == U8ConnectStep.CONNECT1_SUCCESS }
        ComposeScreen.clicks(car).last()() // next
        until("battery shown") { "60%" in ComposeScreen.texts(car) }

        // the pictures in the screen's order: background … up, down, horn, wheel | round left, right, lever, thumb, brake
        val images = ComposeScreen.images(car)
        val (up, down, horn, wheel) = images.slice(10..13)
        val (roundLeft, _, lever, _, brake) = images.slice(14..18)
        fun sends(frame: String, finger: Int, at: Offset?) { touch(car, finger, at); last(kit, frame) }
        // the lever's thumb (height t = H·1.58/6) rests c = H/4 − t/4 below its top: a finger c/2 + t/4 down is half speed
        val t = images[0].height * 1.58f / 6
        val c = images[0].height / 4 - t / 4
        sends("3349f080f0bff080f04008cc", 0, Offset(lever.right - 20, lever.top + c / 2 + t / 4)) // forward at 50: B 191, D 64 (the lever's left part lies under the brake)
        val ring = wheel.width * 0.3f
        touch(car, 1, wheel.center + Offset(ring, 0f))
        touch(car, 1, wheel.center + Offset(ring * 0.7f, -ring * 0.7f))
        sends("3349f080f0bff0fff04087cc", 1, wheel.center + Offset(0f, -ring)) // the wheel turned a quarter left: C 255
        sends("3349f080f080f0fff08088cc", 0, null) // the lever let go springs back: B and D 128
        sends("3349f080f080f080f08009cc", 1, null) // and so does the wheel: all four 128
        sends("3349f080f000f080f00009cc", 0, roundLeft.center) // turning on the spot: B and D 0
        sends("3349f080f080f080f08009cc", 1, brake.center) // the brake ends it
        touch(car, 1, null)
        touch(car, 0, null)
        sends("3349f040f080f080f080c9cc", 0, up.center) // A 64
        sends("3349f080f080f080f08009cc", 0, null)
        sends("3349f0bff080f080f08048cc", 0, down.center) // A 191
        touch(car, 0, null)

        ComposeScreen.tap(car, horn.center)
        assertTrue(vm.voiceOn)
        BlePhone.pass(700)
        assertEquals(false, vm.voiceOn)

        BlePhone.leave(car).also { screen = null }
        BlePhone.pass(1000) // the box, let go, advertises again
        assertFalse(kit.connected) // the screen's scan ended with it: nothing takes the box back
    }
}
