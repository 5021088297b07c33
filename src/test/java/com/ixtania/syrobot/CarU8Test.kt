package com.ixtania.syrobot

import android.content.Intent
import androidx.lifecycle.ViewModelProvider
import cn.com.heaton.blelibrary.ble.Ble
import com.ixtania.syrobot.BlePhone.last
import com.ixtania.syrobot.BlePhone.until
import com.ixtania.syrobot.BoxControls.STOP
import com.ixtania.syrobot.BoxControls.power
import com.ixtania.syrobot.feature.batterbox.view.u8.U8Activity
import com.ixtania.syrobot.feature.batterbox.view.u8.model.U8ConnectStep
import com.ixtania.syrobot.feature.batterbox.view.u8.model.U8ViewModel
import com.ixtania.syrobot.feature.batterbox.view.u8.view.rc.U8RCControlTurnType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.device.Robot
import stubs.device.Robot.Companion.FFF1
import stubs.device.Robot.Companion.P

/** J28: the one-box car (suit 21), against a battery-box stand-in. */
@RunWith(RobolectricTestRunner::class)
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
        assertEquals(U8ConnectStep.NOT_SHOW, vm.u8ConnectStep)
        until("battery shown") { vm.bleMinBattery == 60 }

        fun sends(frame: String, press: () -> Unit) {
            press()
            last(kit, frame)
        }
        sends(power(128, 191, 128, 64)) { vm.speed = 50; vm.moveForwardOrBack(50) } // forward at half speed
        sends(power(128, 191, 255, 64)) { vm.updateTurn(U8RCControlTurnType.Left) }
        sends(power(128, 128, 255, 128)) { vm.stopMove() }
        sends(STOP) { vm.updateTurn(U8RCControlTurnType.Center) }
        sends(power(128, 0, 128, 0)) { vm.roundTurnLeft(true) }
        sends(STOP) { vm.roundTurnLeft(false) }
        sends(power(64, 128, 128, 128)) { vm.deviceUp(true) }
        sends(power(191, 128, 128, 128)) { vm.deviceDown(true) }

        vm.toggleVoice(car) // horn
        assertTrue(vm.voiceOn)
        BlePhone.pass(700)
        assertEquals(false, vm.voiceOn)

        BlePhone.leave(car).also { screen = null }
        BlePhone.pass(1000) // the box, let go, advertises again
        assertFalse(kit.connected) // the screen's scan ended with it: nothing takes the box back
    }
}
