package com.ixtania.syrobot

import android.app.Activity
import android.content.Intent
import androidx.compose.ui.graphics.Color
import com.ixtania.syrobot.BlePhone.until
import com.ixtania.syrobot.ble.BleHelper
import com.ixtania.syrobot.ble.CodeHelper
import com.ixtania.syrobot.feature.lighthub.LightHubActivity
import com.ixtania.syrobot.feature.lighthub.model.LightHubViewModel
import com.ixtania.syrobot.feature.search.BleDevListStateActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import stubs.device.LightHubReplies
import stubs.device.Robot
import stubs.device.Robot.Companion.FFF2
import stubs.device.Robot.Companion.P

/** The light hub (suit 20): a port's effect read from the hub, edited and sent back. */
@RunWith(RobolectricTestRunner::class)
class LightHubTest {
    private fun hex(vararg b: Int) = b.joinToString("") { "%02x".format(it) }
    private fun bytes(vararg b: Int) = ByteArray(b.size) { b[it].toByte() }
    private val none = IntArray(6)
    private var screen: LightHubActivity? = null

    @After
    fun leave() { screen?.let(BlePhone::leave) }

    @Test
    fun portEffectComesFromTheHubAndGoesBackEdited() {
        BlePhone.setUp(20)
        val kit = Robot.lightHub("$P L Hub 1", major = 2, minor = 3)
        val ports = LightHubReplies.attach(kit)
        // port 2: gradient (1), two slots: red at 80 for 30.0 s, blue at 50 for 1.0 s
        ports[2] = bytes(1, 2, 255, 0, 0, 80, 0x01, 0x2C, 0, 0, 255, 50, 0, 10, *none, *none, *none)
        kit.advertise()
        val screen = BlePhone.open<LightHubActivity>(Intent(RuntimeEnvironment.getApplication(), LightHubActivity::class.java)).also { this.screen = it }
        val list = BlePhone.next<Activity>(screen) // offline: the device list
        assertTrue(list is BleDevListStateActivity)
        BlePhone.connect(list, kit)
        assertEquals("2.3", BleHelper.get().otaVer) // from the advert
        BlePhone.leave(list)
        BlePhone.back(screen)
        val vm = LightHubActivity::class.java.getDeclaredField("viewModel").apply { isAccessible = true }.get(screen) as LightHubViewModel

        ComposeScreen.tap(screen, "2") // port 2
        until("port 2 asked and shown") { kit.frames(FFF2).lastOrNull() == "cc630133" && vm.portSelectedIndex == 2 && vm.portColorCount == 2 }
        assertEquals(1, vm.portType)
        assertEquals(listOf(300, 10, 0, 0, 0), vm.portTimeList)
        assertEquals(listOf(Color(255, 0, 0), Color(0, 0, 255)), vm.portColorList.take(2))
        assertEquals(listOf(80, 50), vm.portBrightnessList.take(2))

        ComposeScreen.tap(screen, "跳变") // type: jump (2)
        ComposeScreen.tap(screen, "+") // a third slot, chosen
        ComposeScreen.slide(screen, 0, 120f) // hue: green
        ComposeScreen.slide(screen, 1, 0.5f) // brightness 50
        ComposeScreen.tap(screen, "预览") // send
        val sent = hex(0xCC, 0x62, 2, 3, 255, 0, 0, 80, 0x01, 0x2C, 0, 0, 255, 50, 0, 10, 0, 255, 0, 50, 0, 10, *none, *none, 0x33)
        BlePhone.last(kit, sent)

        ComposeScreen.tap(screen, "2") // asked again, the hub gives back what it was sent
        until("port 2 as sent") { vm.portType == 2 && vm.portColorCount == 3 }
        assertEquals(Color(0, 255, 0), vm.portColorList[2])
    }

    @Test
    fun portFramesAndTheReplyParse() {
        BlePhone.setUp(20)
        val code = CodeHelper.get()
        assertEquals(listOf("cc610133", "cc630133", "cc650133", "cc670133", "cc690133", "cc6b0133", "cc610133"),
            (1..7).map { code.getLightParamCommand(it).joinToString("") { b -> "%02x".format(b) } }) // port 7: port 1
        val vm = LightHubViewModel()
        // port 3, gradient, two slots; bytes above 0x7F read unsigned (red 200, time 0x8000)
        vm.readData(bytes(0xCC, 0x65, 1, 2, 200, 0, 0, 100, 0x80, 0, 0, 200, 0, 100, 0, 5, *none, *none, *none, 0x33))
        assertEquals(3, vm.portSelectedIndex)
        assertEquals(listOf(32768, 5, 0, 0, 0), vm.portTimeList)
        assertEquals(Color(200, 0, 0), vm.portColorList[0])
        vm.chosenPortType(0) // standard: the slots' times are not sent
        vm.setLightPortParam()
        assertEquals(hex(0xCC, 0x64, 0, 2, 200, 0, 0, 100, 0, 0, 0, 200, 0, 100, 0, 0, *none, *none, *none, 0x33),
            BleHelper.get().cmdList.last().joinToString("") { "%02x".format(it) })
        ShadowLooper.idleMainLooper() // Compose takes in the state written here, before the next test resets the looper
    }
}
