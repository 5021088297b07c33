package com.ixtania.syrobot

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothManager
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.ixtania.syrobot.ble.BleHelper
import com.ixtania.syrobot.ble.DeviceAdapter
import com.ixtania.syrobot.util.common.Preference
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit
import stubs.device.Robot

/** The phone side of the BLE tests: stored suit, Bluetooth on, permissions, and the device list. */
object BlePhone {
    var suitType by Preference.int("suitType")
    var suitId by Preference.string("suitId")
    val BLE_PERMISSIONS = arrayOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT)

    /**
     * A phone whose user chose a suit: clean app state and the server stand-in (TestServer), Bluetooth
     * on, a BleHelper on this test's BLE library (the helper is a singleton that outlives a test).
     */
    fun setUp(type: Int, id: String = "7", granted: Boolean = true) {
        TestServer.fresh()
        BleHelper.get().destroy()
        opened.clear()
        suitType = type
        suitId = id
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.getSystemService(BluetoothManager::class.java).adapter).setEnabled(true)
        if (granted) shadowOf(app).grantPermissions(*BLE_PERMISSIONS)
    }

    /** Lets time pass (20 ms steps, on the main looper's clock too) until the condition holds. */
    fun until(what: String, timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
        ShadowLooper.idleMainLooper()
    }

    /** Waits until the kit's last frame on fff2 is this one. */
    fun last(kit: Robot, frame: String) = until("$frame on ${kit.name}") { kit.frames(Robot.FFF2).lastOrNull() == frame }

    /** Lets ms of main-looper time pass. */
    fun pass(ms: Long) = repeat((ms / 20).toInt()) { ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS) }

    private val opened = HashMap<Activity, ActivityController<*>>()

    fun <T : Activity> open(intent: Intent): T {
        @Suppress("UNCHECKED_CAST")
        val controller = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup()
        return controller.get().also { opened[it] = controller }
    }

    fun main(): MainActivity = open(Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java))

    /** The user comes back to a screen that stayed underneath (paused, resumed). */
    fun back(activity: Activity) {
        opened[activity]!!.pause().resume()
        ShadowLooper.idleMainLooper()
    }

    /** The user leaves the screen (Back): paused, stopped, destroyed. */
    fun leave(activity: Activity) {
        opened.remove(activity)!!.pause().stop().destroy()
        ShadowLooper.idleMainLooper()
    }

    /** The activity the given one started last, opened with the intent it built. */
    fun <T : Activity> next(from: Activity): T = open(shadowOf(from).nextStartedActivity)

    private val tapped = java.util.WeakHashMap<View, Long>()

    /** Clicks a view; a second click on the same view waits out the app's click throttle (800 ms). */
    fun tap(activity: Activity, id: Int) = tap(activity.findViewById(id))

    fun tap(view: View) {
        tapped[view]?.let { Thread.sleep(maxOf(0, it + 850 - System.currentTimeMillis())) }
        view.performClick()
        tapped[view] = System.currentTimeMillis()
        ShadowLooper.idleMainLooper()
    }

    fun shows(activity: Activity, id: Int) = activity.findViewById<View>(id) != null

    fun rows(list: Activity): List<String> =
        list.findViewById<RecyclerView>(R.id.recyclerView)?.let { rv -> (rv.adapter as DeviceAdapter).data.map { it.bleName } } ?: emptyList()

    fun highlighted(list: Activity) = (list.findViewById<RecyclerView>(R.id.recyclerView).adapter as DeviceAdapter).seachMac

    /** Taps the row of the kit in a device list (BleDevListStateActivity or Ble0xDevListStateActivity). */
    fun tapRow(list: Activity, kit: Robot) {
        until("${kit.name} listed") { kit.name in rows(list) }
        val rv = list.findViewById<RecyclerView>(R.id.recyclerView)
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 1920)
        rv.findViewHolderForAdapterPosition(rows(list).indexOf(kit.name))!!.itemView.performClick()
    }

    /** Connects the kit the way the user does: its device list, tap its row, wait until ready. */
    fun connect(list: Activity, kit: Robot) {
        tapRow(list, kit)
        until("${kit.name} connected") { BleHelper.get().isCurrentDeviceOnline() && shows(list, R.id.btn_search2) }
    }
}
