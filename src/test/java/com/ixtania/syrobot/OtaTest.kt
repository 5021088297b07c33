/*
 * Runs the firmware update from Settings → Version against stub kits and the stub server's
 * firmware files, for the hub, the paired kit and the draw bot. Each case connects a kit from
 * MainActivity's device list, opens the Version tab and taps the device update. A newer server
 * version brings up a tip, and its confirm opens that family's update dialog. The tests compare
 * what the kit's onWrite handler received, and the frames seen on each characteristic, with the
 * server image or with a file placed beforehand in the download folder. Further cases cover a
 * refused link, a bad CRC, low battery, no connection and a kit already up to date.
 */
package com.ixtania.syrobot

import android.app.Dialog
import android.widget.ProgressBar
import android.widget.TextView
import com.ixtania.syrobot.BlePhone.next
import com.ixtania.syrobot.BlePhone.tap
import com.ixtania.syrobot.BlePhone.until
import com.ixtania.syrobot.ble.BleHelper
import com.ixtania.syrobot.data.FileConfig
import com.ixtania.syrobot.feature.search.BleDevListStateActivity
import com.ixtania.syrobot.feature.setting.SettingActivity
import com.ixtania.syrobot.widget.dialog.OtaPowerTipDialog
import com.ixtania.syrobot.widget.dialog.OtaTipDialog
import com.ixtania.syrobot.widget.dialog.OtaUpdateDialog
import com.ixtania.syrobot.widget.dialog.OtaUpdateDrawDialog
import com.ixtania.syrobot.widget.dialog.OtaUpdateJvDialog
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.device.DrawOta
import stubs.device.HubOta
import stubs.device.KudeOta
import stubs.device.Robot
import stubs.device.Robot.Companion.P

/** The device's firmware update from Settings → Version, against the server and device stand-ins. */
@RunWith(RobolectricTestRunner::class)
class OtaTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * A relative path, resolved against the test's working directory, where the stub server's
     * files live.
     */
    private fun firmware(name: String) = File("stubs/server/data/files/firmware/$name").readBytes()
    private fun dialog(): Dialog = ShadowDialog.getLatestDialog()
    /**
     * Matches a shown toast by the text of its string resource.
     */
    private fun toasted(id: Int) = ShadowToast.showedToast(app.getString(id))

    /** MainActivity's settings icon → the Version tab. */
    private fun versionTab(main: MainActivity): SettingActivity {
        tap(main, R.id.imgbtn_setting)
        return next<SettingActivity>(main).also { tap(it, R.id.btn_version) }
    }

    /** The kit connected from MainActivity's BLE icon (its device list, then confirm), then Settings → Version. */
    private fun versionTabWith(kit: Robot, suit: Int = 0): SettingActivity {
        BlePhone.setUp(suit)
        // Emptied so each test starts with no downloaded file, unless the test writes one itself.
        File(FileConfig.PATH_DOWNLOAD).deleteRecursively()
        kit.advertise()
        val main = BlePhone.main()
        tap(main, R.id.imgbtn_ble)
        val list = next<BleDevListStateActivity>(main)
        BlePhone.connect(list, kit)
        // Confirms the choice; the list must finish, after which main is brought back.
        tap(list, R.id.btn_search2)
        assertTrue(list.isFinishing)
        BlePhone.back(main)
        return versionTab(main)
    }

    /** Taps the device update; the server's newer firmware brings the tip, whose confirm opens the update dialog. */
    private fun confirmUpdate(settings: SettingActivity): Dialog {
        tap(settings, R.id.btn_ble_update)
        // The version check is asynchronous, so the test waits for the tip instead of expecting it
        // at once.
        until("update tip") { ShadowDialog.getLatestDialog() is OtaTipDialog }
        tap(dialog().findViewById(R.id.btn_confirm))
        return dialog()
    }

    @Test
    fun hubTakesTheNewFirmwareInPagesOnFff3() {
        val kit = Robot.gatt("$P Hub A", minor = 4).apply { onWrite = HubOta() }
        val settings = versionTabWith(kit)
        // minor = 4 is shown as 1.04.
        assertEquals("1.04", settings.findViewById<TextView>(R.id.txtVersion).text.toString())
        val update = confirmUpdate(settings)
        assertTrue(update is OtaUpdateDialog)
        until("upgrade done") { toasted(R.string.upgrade_succeed) }
        val image = firmware("hub_105.bin") // 300 bytes: 18 full pages and one of 12
        assertArrayEquals(image, (kit.onWrite as HubOta).firmware)
        // The downloaded image is kept as robot_1.05105.bin.
        assertTrue(File(FileConfig.PATH_DOWNLOAD, "robot_1.05105.bin").readBytes().contentEquals(image))
        val frames = kit.frames(Robot.FFF3)
        // 21 frames: one start frame, 19 data pages of 16 bytes (18 full, plus one of 12 covering
        // bytes 288 to 300) and one end frame.
        assertEquals(21, frames.size)
        // After 33a1 come the version 0105, the page count 0x13 = 19 and the size 0x12c = 300.
        assertTrue(frames.first().startsWith("33a1" + "0105" + "0013" + "012c"))
        // The short last page is padded with ff after its 12 bytes.
        assertTrue(frames[19].startsWith("33a20013" + image.copyOfRange(288, 300).joinToString("") { "%02x".format(it) } + "ffffffff"))
        // The end frame gives 19 pages and 0x0c = 12 bytes in the last one.
        assertTrue(frames.last().startsWith("33a3" + "0013" + "0c"))
        assertFalse(update.isShowing)
        update.findViewById<ProgressBar>(R.id.otaProgress).let { assertEquals(it.max, it.progress) }
    }

    @Test
    fun kudeExchangesVersionSizeDataCrcAndResetOnFd00() {
        val kit = Robot.gatt("$P PAIR A", minor = 4).apply { onWrite = KudeOta() }
        val update = confirmUpdate(versionTabWith(kit, 1))
        assertTrue(update is OtaUpdateJvDialog)
        val ota = kit.onWrite as KudeOta
        until("reset") { ota.updated }
        val file = firmware("kude_105.bin") // 16-byte head (code 400 bytes, CRC af05), then the code
        assertArrayEquals(file.copyOfRange(16, file.size), ota.code())
        // The size frame carries 400 as 90 01 00 00, least significant byte first, and the CRC
        // frame carries af05 as 05 af.
        assertEquals(listOf("01", "0290010000", "0305af", "04"), kit.frames(Robot.uuid(0xfd02)))
        // [index LE16] + 178 bytes, the last one shorter
        assertEquals(listOf(180, 180, 46), kit.frames(Robot.uuid(0xfd01)).map { it.length / 2 })
        // 178 + 178 + 44 = 400, so the last frame is 2 + 44 = 46 bytes, and the indexes run 0, 1,
        // 2.
        assertEquals(listOf("0000", "0100", "0200"), kit.frames(Robot.uuid(0xfd01)).map { it.take(4) })
        // After the reset the dialog closes and the kit is disconnected.
        until("dialog closed and kit let go") { !update.isShowing && !kit.connected }
    }

    @Test
    fun drawBotTakesTheNewFirmwareOverItsOwnLink() {
        // DrawOta(100) makes the kit report 100, which is shown as the version below.
        val kit = Robot.gatt("$P Draw A").apply { onWrite = DrawOta(100) }
        val settings = versionTabWith(kit, 4)
        // The draw bot reports its version through its own exchange, so the test waits for it.
        until("draw version") { settings.findViewById<TextView>(R.id.txtVersion).text.toString() == "100" }
        assertTrue(kit.frames(Robot.FFF1).contains("33011112cc"))
        val update = confirmUpdate(settings)
        assertTrue(update is OtaUpdateDrawDialog)
        val progress = update.findViewById<ProgressBar>(R.id.otaProgress)
        until("draw dialog closed") { !update.isShowing }
        val image = firmware("draw_105.bin")
        // The draw image is saved under its own name, draw_1.05105.bin.
        assertArrayEquals(image, File(FileConfig.PATH_DOWNLOAD, "draw_1.05105.bin").readBytes())
        assertArrayEquals(image, (kit.onWrite as DrawOta).firmware)
        // 256 bytes in pieces of the default link's 20: 12 full, then 16
        assertEquals(List(12) { 20 } + 16, kit.frames(Robot.FFF3).map { it.length / 2 })
        // The bar is full once the last piece is sent.
        assertEquals(progress.max, progress.progress)
    }

    @Test
    fun drawBotThatRefusesTheUpdateLinkGetsNoDownload() {
        val kit = Robot.gatt("$P Draw A").apply { onWrite = DrawOta(100) }
        val settings = versionTabWith(kit, 4)
        until("draw version") { settings.findViewById<TextView>(R.id.txtVersion).text.toString() == "100" }
        // Set after connecting, so only the update's own link is refused.
        kit.refuse = true
        val update = confirmUpdate(settings)
        // Advances the looper, lets real threads run for 0.5 s, then advances the looper again, so
        // timers of both kinds get a chance to fire.
        BlePhone.pass(500)
        Thread.sleep(500)
        BlePhone.pass(500)
        // The dialog stays up, nothing is downloaded and the kit receives no firmware.
        assertTrue(update.isShowing)
        assertFalse(File(FileConfig.PATH_DOWNLOAD, "draw_1.05105.bin").exists())
        assertEquals(0, (kit.onWrite as DrawOta).firmware.size)
    }

    @Test
    fun offlineUpdateOpensTheDeviceListOfEveryFamily() {
        BlePhone.setUp(0)
        val pair = Robot.gatt("$P PAIR A").apply { advertise() }
        val settings = versionTab(BlePhone.main())
        tap(settings, R.id.btn_ble_update)
        // With no kit connected, the tap toasts the connect hint and opens a device list.
        assertTrue(toasted(R.string.ble_connect_hint))
        val list = next<BleDevListStateActivity>(settings)
        // The list is told it was opened for an update.
        assertTrue(list.intent.getBooleanExtra("fromOta", false))
        BlePhone.connect(list, pair) // listed though the stored suit is the hub's; the suit follows the kit
        // Connecting the PAIR kit switches the stored suit type to 1.
        assertEquals(1, BlePhone.suitType)
    }

    @Test
    fun batteryAt10ShowsThePowerTip() {
        val settings = versionTabWith(Robot.gatt("$P Hub A", minor = 4).apply { battery = 10 })
        // The update check reads this value, so the test waits for the battery report before
        // tapping.
        until("battery reported") { BleHelper.get().electric == 10 }
        tap(settings, R.id.btn_ble_update)
        // A battery level of 10 stops the update with the power tip.
        assertTrue(dialog() is OtaPowerTipDialog && dialog().isShowing)
    }

    @Test
    fun sameVersionAsTheServerIsTheLatest() {
        // minor = 5 equals the server's 1.05, so no update is offered.
        val settings = versionTabWith(Robot.gatt("$P Hub A", minor = 5))
        tap(settings, R.id.btn_ble_update)
        until("latest-version hint") { toasted(R.string.update_version_hint) }
        assertFalse(ShadowDialog.getLatestDialog() is OtaTipDialog)
    }

    @Test
    fun hubUpdateFromAFileAlreadyDownloadedEndsOnAFullLastPage() {
        val kit = Robot.gatt("$P Hub A", minor = 4).apply { onWrite = HubOta() }
        val settings = versionTabWith(kit)
        // 32 bytes make two full 16-byte pages, so there is no padding.
        val image = ByteArray(32) { (it * 3).toByte() }
        File(FileConfig.PATH_DOWNLOAD).mkdirs()
        // Written under the name the download would use; the update then sends this file, not the
        // server's.
        File(FileConfig.PATH_DOWNLOAD, "robot_1.05105.bin").writeBytes(image)
        confirmUpdate(settings)
        until("upgrade done") { toasted(R.string.upgrade_succeed) }
        assertArrayEquals(image, (kit.onWrite as HubOta).firmware)
        val frames = kit.frames(Robot.FFF3)
        // 4 frames: start, 2 pages, end. The start frame gives 2 pages and 0x20 = 32 bytes, and
        // the end frame a last page of 0x10 = 16.
        assertEquals(4, frames.size)
        assertTrue(frames.first().startsWith("33a1" + "0105" + "0002" + "0020"))
        assertTrue(frames.last().startsWith("33a3" + "0002" + "10"))
    }

    @Test
    fun kudeCrcTheKitRejectsGetsNoReset() {
        val kit = Robot.gatt("$P PAIR A", minor = 4).apply { onWrite = KudeOta() }
        val settings = versionTabWith(kit, 1)
        // a file already downloaded whose code no longer matches the CRC its head announces
        val file = firmware("kude_105.bin").also { it[100] = (it[100] + 1).toByte() }
        File(FileConfig.PATH_DOWNLOAD).mkdirs()
        File(FileConfig.PATH_DOWNLOAD, "robot_1.05105.bin").writeBytes(file)
        confirmUpdate(settings)
        // The version, size and CRC frames go out; the test waits for the third.
        until("crc sent") { kit.frames(Robot.uuid(0xfd02)).size == 3 }
        // the dialog lets the kit go 2 s after the CRC's answer (a timer of its own), with no reset
        until("kit let go") { !kit.connected }
        // No 04 frame follows, and the kit never reports itself updated.
        assertEquals(listOf("01", "0290010000", "0305af"), kit.frames(Robot.uuid(0xfd02)))
        assertFalse((kit.onWrite as KudeOta).updated)
    }
}
