/*
 * Drives MainActivity for several suit types by tapping its tiles and reading the intents they
 * start through Robolectric's activity shadows. The opens helper turns each started intent into a
 * short "ClassName url" string. It can also open that screen and leave it, so the screen's own
 * start-up runs. The table test compares those strings for each suit type. The other tests check
 * the BLE icon's drawable after connecting a stub hub, and that an empty suit id sends
 * MainActivity and every tile to the suit list. Each case calls BlePhone.setUp before
 * BlePhone.main.
 */
package com.ixtania.syrobot

import android.app.Activity
import android.view.View
import com.ixtania.syrobot.BlePhone.tap
import com.ixtania.syrobot.feature.batterbox.view.common.MouldControlBatteryActivity
import com.ixtania.syrobot.feature.beijing.MouldBeijingActivity
import com.ixtania.syrobot.feature.doublemotor.view.DoubleMotorActivity
import com.ixtania.syrobot.feature.middlerank.RemoteControlActivity
import com.ixtania.syrobot.feature.mould.MouldListActivity
import com.ixtania.syrobot.feature.program.ProgrammeActivity
import com.ixtania.syrobot.feature.program.ProgrammeBle0xActivity
import com.ixtania.syrobot.feature.search.Ble0xDevListStateActivity
import com.ixtania.syrobot.feature.search.BleDevListStateActivity
import com.ixtania.syrobot.feature.setting.SettingActivity
import com.ixtania.syrobot.feature.suit.view.SuitListActivityNew
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.device.Robot
import stubs.device.Robot.Companion.P

/** MainActivity for every suit type that reaches it: tiles, BLE icon, and no suit chosen. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /** The screen a tap starts; with [open], it is also opened from that intent and left (what it starts in turn is dropped). */
    private fun opens(main: Activity, id: Int, open: Boolean = true): String {
        tap(main, id)
        // nextStartedActivity takes the oldest intent that main has started and that has not yet
        // been read.
        val next = shadowOf(main).nextStartedActivity
        if (open) {
            BlePhone.leave(BlePhone.open<Activity>(next))
            // Drops any further intents main queued, so the next tap's nextStartedActivity is that
            // tap's own intent.
            shadowOf(main).clearNextStartedActivities()
        }
        // For suit 1's programming tile this gives "ProgrammeActivity " plus PROGRAMME_URL_JV. A
        // screen with no url extra gives the bare class name.
        return next.component!!.shortClassName.substringAfterLast('.') + (next.getStringExtra("url")?.let { " $it" } ?: "")
    }

    /**
     * The drawable resource that the BLE button's background was inflated from, compared with
     * main_ble or main_ble_online.
     */
    private fun icon(main: Activity) = shadowOf(main.findViewById<View>(R.id.imgbtn_ble).background).createdFromResId

    @Test
    fun tilesOpenTheScreensOfEachSuitType() {
        val program = ProgrammeActivity::class.simpleName
        val ble0x = ProgrammeBle0xActivity::class.simpleName
        // suit type → control screen, programming page, device list (null: the BLE icon is hidden)
        val table = mapOf(
            0 to listOf(RemoteControlActivity::class.simpleName, "$program ${App.PROGRAMME_URL}", BleDevListStateActivity::class.simpleName),
            1 to listOf(DoubleMotorActivity::class.simpleName, "$program ${App.PROGRAMME_URL_JV}", BleDevListStateActivity::class.simpleName),
            2 to listOf(MouldControlBatteryActivity::class.simpleName, "$program ${App.PROGRAMME_URL_BOX}", null),
            5 to listOf(MouldBeijingActivity::class.simpleName, "$ble0x ${App.PROGRAMME_URL_BLE01}", Ble0xDevListStateActivity::class.simpleName),
            6 to listOf(MouldBeijingActivity::class.simpleName, "$ble0x ${App.PROGRAMME_URL_BLE02}", Ble0xDevListStateActivity::class.simpleName),
            11 to listOf(DoubleMotorActivity::class.simpleName, "$program ${App.PROGRAMME_URL_JV}", BleDevListStateActivity::class.simpleName),
            13 to listOf(DoubleMotorActivity::class.simpleName, "$program ${App.PROGRAMME_URL_JV}", BleDevListStateActivity::class.simpleName))
        // Each suit type gets a fresh setUp and its own MainActivity. The list built below lines
        // up with the table row and holds null where the icon is hidden.
        for ((type, screens) in table) {
            BlePhone.setUp(type)
            val main = BlePhone.main()
            val seen = listOf(opens(main, R.id.iv_subject), opens(main, R.id.iv_program),
                if (main.findViewById<View>(R.id.imgbtn_ble).visibility == View.VISIBLE) opens(main, R.id.imgbtn_ble) else null)
            assertEquals("suit type $type", screens, seen)
            // The shape and setting tiles open the same screens for every type.
            assertEquals(MouldListActivity::class.simpleName, opens(main, R.id.iv_shape))
            assertEquals(SettingActivity::class.simpleName, opens(main, R.id.imgbtn_setting))
            // Nothing is connected in this loop, so the icon stays the offline drawable.
            assertEquals(R.drawable.main_ble, icon(main))
        }
    }

    @Test
    fun bleIconShowsOnlineAfterConnecting() {
        BlePhone.setUp(0)
        val hub = Robot.gatt("$P Hub A").apply { advertise() }
        val main = BlePhone.main()
        tap(main, R.id.imgbtn_ble)
        // The BLE icon opens a device list. Connecting there and coming back must switch main's
        // icon.
        val list = BlePhone.next<Activity>(main)
        BlePhone.connect(list, hub)
        BlePhone.leave(list)
        BlePhone.back(main)
        assertEquals(R.drawable.main_ble_online, icon(main))
    }

    @Test
    fun noSuitChosenSendsEveryTileToTheSuitList() {
        // An empty suit id stands for no suit chosen.
        BlePhone.setUp(0, id = "")
        val main = BlePhone.main()
        val suitList = SuitListActivityNew::class.simpleName
        // MainActivity starts the suit list by itself as soon as it opens.
        assertEquals(suitList, shadowOf(main).nextStartedActivity.component!!.shortClassName.substringAfterLast('.'))
        for (tile in listOf(R.id.iv_shape, R.id.iv_subject, R.id.iv_program)) assertEquals(suitList, opens(main, tile, open = false)) // an opened suit list picks a suit
    }
}
