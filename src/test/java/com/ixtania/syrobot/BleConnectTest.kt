/*
 * Exercises the device-list screens: each test calls BlePhone.setUp with a suit type, makes Robot
 * kits advertise, opens the list from MainActivity's BLE button or directly, and checks the rows,
 * toasts and the BleHelper singleton. BlePhone.until polls while advancing the main looper, so
 * connection callbacks and scans run between checks. ble0xCheck covers the Ble0x family, where
 * after connecting the app writes an f9 frame on FFE9 and relabels btn_search2 once the kit
 * answers.
 */
package com.ixtania.syrobot

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import com.ixtania.syrobot.BlePhone.BLE_PERMISSIONS
import com.ixtania.syrobot.BlePhone.next
import com.ixtania.syrobot.BlePhone.rows
import com.ixtania.syrobot.BlePhone.shows
import com.ixtania.syrobot.BlePhone.tap
import com.ixtania.syrobot.BlePhone.until
import com.ixtania.syrobot.ble.BleHelper
import com.ixtania.syrobot.feature.search.Ble0xDevListStateActivity
import com.ixtania.syrobot.feature.search.BleDevListStateActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.device.Robot
import stubs.device.Robot.Companion.P

/** Finding and connecting the kits through the device lists. */
@RunWith(RobolectricTestRunner::class)
class BleConnectTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Null until some toast has been shown.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()?.toString()

    /**
     * Which list class opens depends on the suit type passed to setUp.
     */
    private fun deviceList(): Activity {
        val main = BlePhone.main()
        tap(main, R.id.imgbtn_ble)
        return next(main)
    }

    @Test
    fun permissionPageThenScanTapConnects() {
        // With permissions withheld, the list first shows its Allow page instead of scanning.
        BlePhone.setUp(0, granted = false)
        val hub = Robot.gatt("$P Hub A").apply { battery = 77; advertise() }
        val list = deviceList()
        assertTrue(list is BleDevListStateActivity)
        assertTrue(shows(list, R.id.btn_allow))
        tap(list, R.id.btn_allow)
        val asked = shadowOf(list).lastRequestedPermission
        shadowOf(app).grantPermissions(*BLE_PERMISSIONS)
        // Robolectric does not answer permission requests by itself: the permissions are granted,
        // then the result is fed back with every entry 0, which is
        // PackageManager.PERMISSION_GRANTED.
        list.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size))
        BlePhone.connect(list, hub)
        assertEquals(app.getString(R.string.blu_connect_succeed), toast())
        // notifications on: the kit's battery frame reaches the helper
        until("battery") { BleHelper.get().electric == 77 }
    }

    @Test
    fun failedConnectShowsErrorAndScansAgain() {
        BlePhone.setUp(0)
        // With refuse set, the kit is expected to fail the connection attempt.
        val hub = Robot.gatt("$P Hub A").apply { refuse = true; advertise() }
        val list = deviceList()
        BlePhone.tapRow(list, hub)
        until("error toast") { ShadowToast.showedToast(app.getString(R.string.cmos_connect_error)) }
        // After the failure the helper is scanning again and reports no device online.
        assertTrue(BleHelper.get().ble.isScanning())
        until("listed again") { rows(list) == listOf(hub.name) }
        assertTrue(!BleHelper.get().isCurrentDeviceOnline())
    }

    private fun ble0xCheck(type: Int, kit: Robot): Activity {
        BlePhone.setUp(type)
        kit.advertise()
        val list = deviceList()
        assertTrue(list is Ble0xDevListStateActivity)
        BlePhone.connect(list, kit)
        // Waits for exactly one f9 frame on FFE9 and for the button to leave its "check..." label,
        // which marks the model answer as handled.
        until("F9 answered") { kit.frames(Robot.FFE9) == listOf("f9") && list.findViewById<TextView>(R.id.btn_search2).text != "check..." }
        return list
    }

    @Test
    fun modelCheckPassesForSuit5And6() {
        // Pairs each suit type with the model value its kit reports.
        for ((type, model) in listOf(5 to 0x0A, 6 to 0x0B)) {
            val list = ble0xCheck(type, Robot.ble0x("$P-0$type", model))
            assertEquals(app.getString(R.string.confirm), list.findViewById<TextView>(R.id.btn_search2).text.toString())
            assertTrue(BleHelper.get().isCurrentDeviceOnline())
            // Leaving destroys the list before the next pass calls setUp again.
            BlePhone.leave(list)
        }
    }

    @Test
    fun wrongModelDisconnectsAndScansAgain() {
        // A suit-6 kit under suit type 5: the model check should reject it.
        val kit = Robot.ble0x("${P.uppercase()}-06", 0x0B)
        val list = ble0xCheck(5, kit)
        assertTrue(ShadowToast.showedToast("设备不匹配"))
        assertTrue(!kit.connected && !BleHelper.get().isCurrentDeviceOnline())
        until("listed again") { rows(list) == listOf(kit.name) }
    }

    @Test
    fun scanListsOnlyTheFamilyOfTheSuitType() {
        // Eight GATT kits of different name families plus two Ble0x kits, all advertising at once
        // for every suit type.
        val kits = listOf("$P Hub 1", "$P PAIR 1", "Hi-${P}_PAIR 1", "$P P TC 1", "$P BLE 1", "$P Draw 1", "$P Kid 1", "$P L Hub 1")
            .map { Robot.gatt(it) } + listOf(Robot.ble0x("$P-01", 0x0A), Robot.ble0x("${P.uppercase()}-02", 0x0A))
        val names = kits.map { it.name }
        // suit type → the rows its list shows (5: the Ble0x list)
        val table = mapOf(0 to names.slice(0..0), 1 to names.slice(1..3), 2 to names.slice(4..4), 9 to names.slice(4..4),
            4 to names.slice(5..6), 20 to names.slice(7..7), 5 to names.slice(8..9))
        for ((type, expected) in table) {
            BlePhone.setUp(type)
            kits.forEach { it.advertise() }
            val screen = if (type == 5) Ble0xDevListStateActivity::class.java else BleDevListStateActivity::class.java
            val list = BlePhone.open<Activity>(Intent(app, screen))
            until("rows of suit type $type") { rows(list).size >= expected.size }
            // Waiting for at least the expected count, then another 300 ms, gives any wrong row
            // time to appear before the exact comparison.
            BlePhone.pass(300) // more sightings: no other row comes
            assertEquals("suit type $type", expected, rows(list))
            BlePhone.leave(list)
        }
    }

    @Test
    fun advertBlockGivesTheVersionAndTheHighlightedKit() {
        BlePhone.setUp(0)
        // The advert block's major and minor give the version; flag 1 marks the highlighted kit; a
        // kit advertising without the block is left out of the list.
        val plain = Robot.gatt("$P Hub A", major = 2, minor = 5).apply { advertise() }
        val marked = Robot.gatt("$P Hub B", flag = 1).apply { advertise() }
        val bare = Robot.gatt("$P Hub C", block = false).apply { advertise() }
        val list = deviceList()
        until("both listed") { rows(list).size == 2 }
        assertEquals(listOf(plain.name, marked.name), rows(list))
        assertEquals(marked.address, BlePhone.highlighted(list))
        assertTrue(bare.name !in rows(list))
        bare.stopAdvertising() // each sighting of an unlisted hub turns the screen back to the list
        BlePhone.connect(list, plain)
        // Major 2 and minor 5 from the advert are shown as "2.05".
        assertEquals("2.05", BleHelper.get().otaVer)
    }
}
