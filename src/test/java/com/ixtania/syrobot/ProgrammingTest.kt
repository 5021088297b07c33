/*
 * Exercises the programming WebView pages for several suits without running any page script.
 * Helpers read the JavascriptInterface object registered as "app" and the last url the WebView
 * loaded, and tests call the interface's methods with JSON strings as the page would. Each hub
 * test starts from hubPage, which selects suit 0, opens the page from the main screen, connects
 * the advertised hub through the device list and clears its recorded frames. Later assertions
 * therefore see only the frames the test provoked. Frames are compared as lowercase hex strings
 * built by frame, and replies are matched against the javascript: url that callback formats; until
 * and settle wait out the asynchronous BLE work.
 */
package com.ixtania.syrobot

import android.app.Activity
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.webkit.JavascriptInterface
import android.widget.SeekBar
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.ixtania.syrobot.BlePhone.leave
import com.ixtania.syrobot.BlePhone.next
import com.ixtania.syrobot.BlePhone.tap
import com.ixtania.syrobot.BlePhone.until
import com.ixtania.syrobot.ble.BleHelper
import com.ixtania.syrobot.feature.drawbot.view.DrawBotModeSelectActivity
import com.ixtania.syrobot.feature.program.ProgramDetailsActivity
import com.ixtania.syrobot.feature.program.ProgrammeActivity
import com.ixtania.syrobot.feature.program.ProgrammeBle0xActivity
import com.ixtania.syrobot.feature.program.ProgrammeMonitorActivity
import com.ixtania.syrobot.util.common.Preference
import com.ixtania.syrobot.widget.CustomWebView
import com.luck.picture.lib.photoview.PhotoView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import stubs.device.DrawBotReplies
import stubs.device.ProgrammingReplies
import stubs.device.Robot
import stubs.device.Robot.Companion.FFE9
import stubs.device.Robot.Companion.FFF1
import stubs.device.Robot.Companion.FFF2
import stubs.device.Robot.Companion.P
import java.net.URI
import java.util.concurrent.TimeUnit

/**
 * The programming pages. Robolectric's WebView runs no script, so the test plays the
 * page: it calls the "app" object as the page's controls do and reads what the app hands the
 * WebView (the last javascript: url).
 */
@RunWith(RobolectricTestRunner::class)
class ProgrammingTest {
    /**
     * Every helper below reads the page through this shadow, which records the loaded urls and the
     * registered interfaces.
     */
    private fun web(a: Activity) = shadowOf(a.findViewById<CustomWebView>(R.id.webview).webView)
    /**
     * The app hands data to the page by loading javascript: urls, so the last loaded url is the
     * latest call into the page's script.
     */
    private fun js(a: Activity): String = web(a).lastLoadedUrl
    /**
     * The cast fails on pages that register a different interface class, which is why the Ble0x
     * test fetches ProgrammeBle0xActivity's interface itself.
     */
    private fun app(a: ProgrammeActivity) = web(a).getJavascriptInterface("app") as ProgrammeActivity.JsInterface
    /**
     * The page writes with status 0, and callback expects the app's answer to carry status 1.
     */
    private fun send(a: ProgrammeActivity, hex: String) = app(a).blueSend("""{"blueStr":"$hex","status":0}""")
    /**
     * For example, callback("ab") is javascript:blueSendDataCallback(
     * '{"blueStr":"ab","status":1}'). Tests compare the whole string, so the space and quotes must
     * match exactly what the app writes.
     */
    private fun callback(hex: String, name: String = "blueSendDataCallback") = """javascript:$name( '{"blueStr":"$hex","status":1}')"""

    /** A hub frame: 33, the payload, its sum, CC. */
    private fun frame(vararg p: Int) = "33" + (p.toList() + (p.sum() and 0xFF)).joinToString("") { "%02x".format(it) } + "cc"

    /** Real time passes (the resend countdown runs on Rx's clock), the main looper with it. */
    private fun settle(ms: Long) {
        // The loop runs on wall-clock time because the resend countdown uses Rx's clock, and
        // idling the looper alone would not advance it.
        val end = System.currentTimeMillis() + ms
        // Each 20 ms step idles the main looper by the same amount, so callbacks posted for that
        // window run before the thread sleeps.
        while (System.currentTimeMillis() < end) { ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS); Thread.sleep(20) }
    }

    /** MainActivity's programme tile opens the hub page offline; the page's Devices button connects the hub. */
    private fun hubPage(ports: Map<Int, Pair<Int, Int>> = emptyMap()): Pair<ProgrammeActivity, Robot> {
        // Suit 0 is the suit whose programme tile opens the hub page.
        BlePhone.setUp(0)
        // Each port maps to a module type and a reading, as the monitor tests show; advertising
        // lets the device list find the hub.
        val hub = ProgrammingReplies.hub(Robot.gatt("$P Hub A"), ports).apply { advertise() }
        val main = BlePhone.main()
        tap(main, R.id.iv_program)
        val page = next<ProgrammeActivity>(main)
        // Before the hub connects, the page is told blueCallback(0).
        assertEquals("javascript:blueCallback(0)", js(page))
        // This is the call the page's Devices button makes; it opens the device list activity.
        app(page).ShowBlueListFn("")
        val list = next<Activity>(page)
        BlePhone.connect(list, hub)
        leave(list)
        // Going back to the page after the list closes is what makes it report the connection as
        // blueCallback(1).
        BlePhone.back(page)
        assertEquals("javascript:blueCallback(1)", js(page))
        // Clearing drops the frames the connection itself wrote, so tests count only their own
        // writes.
        hub.clearFrames()
        return page to hub
    }

    /**
     * For example, frame(0x50, 1, 3, 0, 0) gives "33" + "5001030000" + "54" + "cc": the sum 0x54
     * fits in a byte, so masking with 0xFF leaves it unchanged.
     */
    private val setPort = frame(0x50, 1, 3, 0, 0)

    /**
     * getUserInfo returns the stored token with deviceType and type both "0". A setPort write
     * reaches FFF2 once and its reply reaches the page, and getBackFn finishes the activity.
     */
    @Test
    fun hubPageSendsAFrameAndGetsTheReply() {
        val (page, hub) = hubPage()
        var token by Preference.string("token")
        token = "tk1"
        assertEquals("""{"token":"tk1","deviceType":"0","type":"0"}""", app(page).getUserInfo(""))
        send(page, setPort)
        // The hub answers setPort with the same frame, so the page receives the hex it sent.
        until("reply on the page") { js(page) == callback(setPort) }
        // Exactly one write is expected, because a reply that arrives in time leaves nothing to
        // resend.
        assertEquals(listOf(setPort), hub.frames(FFF2))
        app(page).getBackFn("")
        assertTrue(page.isFinishing)
    }

    @Test
    fun suit0ResendsAFrameUntilAReplyComes() {
        val (page, hub) = hubPage()
        val motor = "3334f050ffffffffffffffffffff6acc" // motors: the hub does not answer
        send(page, motor)
        // Six writes are the original plus five resends; the settle that follows confirms that no
        // seventh write comes.
        until("five resends") { hub.frames(FFF2).size == 6 }
        settle(1000)
        assertEquals(List(6) { motor }, hub.frames(FFF2))
        // a frame answered while an earlier one still waits: the reply ends all resending
        hub.clearFrames()
        send(page, motor)
        // setPort is sent while motor still waits for its resend, so setPort's reply must stop
        // both.
        send(page, setPort)
        until("reply") { js(page) == callback(setPort) }
        // Waiting after the reply gives any resend that was still due time to show up among the
        // frames.
        settle(1800)
        // setPort twice when its reply came before its countdown was armed: the resend's reply ends it
        val sent = hub.frames(FFF2)
        assertTrue("$sent", sent == listOf(motor, setPort) || sent == listOf(motor, setPort, setPort))
        // 0x67 frames wait 16 s before a resend
        hub.clearFrames()
        val video = frame(0x67, 0, 0, 0, 0)
        send(page, video)
        // After 1.2 s only the first write exists, far short of the 16 s wait for this frame type.
        settle(1200)
        assertEquals(listOf(video), hub.frames(FFF2))
        leave(page)
    }

    /**
     * Replies whose types the app lists reach the page, sometimes with a different type from the
     * frame that was written, such as 0x49 answered by 0x23 or 0x12. The battery answer only
     * updates BleHelper.
     */
    @Test
    fun hubRepliesOfTheListedTypesReachThePage() {
        val (page, hub) = hubPage(mapOf(2 to (3 to 1)))
        // written -> handed to the page: echoes of 0x19 / 0x78, 0x23 (empty port), 0x12 (port 2's reading)
        val cases = listOf(frame(0x19, 1, 0, 0, 0) to frame(0x19, 1, 0, 0, 0), frame(0x78, 1, 0, 0, 0) to frame(0x78, 1, 0, 0, 0),
            frame(0x49, 1, 3, 0, 0) to frame(0x23, 1, 3, 0, 0), frame(0x49, 2, 3, 0, 0) to frame(0x12, 2, 3, 0, 1))
        for ((written, reply) in cases) {
            // The frame is sent in uppercase, and the hub still answers and the lowercase callback
            // matches, so the case of the page's hex does not matter to the app.
            send(page, written.uppercase())
            until("reply to $written") { js(page) == callback(reply) }
        }
        // the battery answer is not the page's
        val before = js(page)
        hub.battery = 33
        send(page, frame(0x56, 0, 0, 0, 0))
        // Waiting on BleHelper's value proves the battery reply arrived before the test checks
        // that the page received nothing new.
        until("battery read") { BleHelper.get().electric == 33 }
        assertEquals(before, js(page))
        leave(page)
    }

    /**
     * Suit 4's draw page receives each reply unchanged through blueSendDataCallbackAB, and a frame
     * that gets no answer is written only once.
     */
    @Test
    fun drawPageGetsEveryReplyRawAndNothingIsResent() {
        BlePhone.setUp(4)
        val kit = DrawBotReplies.attach(Robot.gatt("$P Draw 1")).apply { advertise() }
        val mode = BlePhone.open<DrawBotModeSelectActivity>(Intent(RuntimeEnvironment.getApplication(), DrawBotModeSelectActivity::class.java))
        Controls.composeClicks(mode)[3]() // BLE
        val list = next<Activity>(mode)
        BlePhone.connect(list, kit)
        leave(list)
        BlePhone.back(mode)
        // Connecting makes the app ask the kit for its battery on FFF1. Waiting for that write and
        // settling keeps it and its reply out of the later checks.
        until("battery asked") { "33010607cc" in kit.frames(FFF1) }
        settle(100)
        Controls.composeClicks(mode)[1]() // program
        val page = next<ProgrammeActivity>(mode)
        kit.clearFrames()
        val speed = "330601011414000030cc" // both wheels forward at 20: no answer
        send(page, speed)
        settle(1200)
        // After 1.2 s there is still one write: unlike the hub page, this page resends nothing.
        assertEquals(listOf(speed), kit.frames(FFF1))
        send(page, "33010607cc") // battery
        // The kit's battery reply goes to blueSendDataCallbackAB as raw hex, not to
        // blueSendDataCallback.
        until("raw reply") { js(page) == callback("33565000a6cc", "blueSendDataCallbackAB") }
        leave(page)
    }

    /**
     * The monitor queries one port for each module chosen on the wheel and shows the module's name
     * and state. The final list checks the order of every write, including the calibration frame.
     */
    @Test
    fun portMonitorShowsEachPortsModule() {
        val (page, hub) = hubPage(mapOf(1 to (3 to 1), 2 to (4 to 300), 0 to (5 to 2)))
        app(page).reviewPort("")
        val monitor = next<ProgrammeMonitorActivity>(page)
        // row holds the wheel's current row, so each drag moves only by the difference from it.
        var row = 0 // the wheel stays where it was left
        fun pick(module: Int) { // the sensor type wheel (five rows shown): drag to the module's row, confirm
            tap(monitor, R.id.txt_monitor_type)
            val dialog = ShadowDialog.getLatestDialog()
            val wheel = dialog.findViewById<View>(R.id.view_date_wheel)
            val y = wheel.height / 2f
            // Five rows fill the wheel's height, so one row is height / 5, and the drag goes up by
            // (module - 1 - row) rows. For example, from row 0, module 3 needs a drag of two rows.
            for ((action, at) in listOf(MotionEvent.ACTION_DOWN to y, MotionEvent.ACTION_MOVE to y - (module - 1 - row) * wheel.height / 5f,
                    MotionEvent.ACTION_UP to y - (module - 1 - row) * wheel.height / 5f))
                // Down, move and up at x 10 form a single drag on the wheel.
                wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10f, at, 0))
            row = module - 1
            tap(dialog.findViewById<View>(R.id.btn_confirm))
        }
        fun shown() = listOf(R.id.txt_monitor_type, R.id.txt_monitor_state).map { monitor.findViewById<TextView>(it).text.toString() }
        pick(3)
        tap(monitor, R.id.txt_a)
        // Port A is hub port 1, which holds module 3 with reading 1, as its 0x49 frame below
        // shows.
        until("port A") { shown() == listOf("Touch sensor", monitor.getString(R.string.cmos_touch_yes)) }
        pick(4)
        tap(monitor, R.id.txt_b)
        // The ultrasonic state is the string followed by port 2's reading, 300.
        until("port B") { shown() == listOf("Ultrasonic sensor", monitor.getString(R.string.cmos_ultrasonic) + 300) }
        tap(monitor, R.id.btn_balance_calibration)
        // Calibration adds the third write, which goes to port 0.
        until("calibrated") { hub.frames(FFF2).size == 3 }
        tap(monitor, R.id.btn_balance_testing)
        // Balance testing queries port 0, which holds module 5 with reading 2, and the screen
        // shows it as Tilted right.
        until("balance") { shown() == listOf("Balance sensor", "Tilted right") }
        // The writes follow the taps: two port queries, the calibration frame, then the balance
        // query.
        assertEquals(listOf(frame(0x49, 1, 3, 0, 0), frame(0x49, 2, 4, 0, 0), frame(0x51, 0, 5, 0x43, 0x42), frame(0x49, 0, 5, 0, 0)),
            hub.frames(FFF2))
    }

    @Test
    fun portMonitorShowsADistanceOf200() {
        val (page, _) = hubPage(mapOf(2 to (4 to 200)))
        app(page).reviewPort("")
        val monitor = next<ProgrammeMonitorActivity>(page)
        tap(monitor, R.id.txt_monitor_type) // the sensor type wheel: drag three rows up to the ultrasonic sensor, confirm
        val dialog = ShadowDialog.getLatestDialog()
        val wheel = dialog.findViewById<View>(R.id.view_date_wheel)
        val y = wheel.height / 2f
        // Three rows up from row 0 reaches the fourth row, module 4.
        for ((action, at) in listOf(MotionEvent.ACTION_DOWN to y, MotionEvent.ACTION_MOVE to y - 3 * wheel.height / 5f, MotionEvent.ACTION_UP to y - 3 * wheel.height / 5f))
            wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10f, at, 0))
        tap(dialog.findViewById<View>(R.id.btn_confirm))
        tap(monitor, R.id.txt_b)
        val state = monitor.findViewById<TextView>(R.id.txt_monitor_state)
        // The test waits for any text and then compares the whole of it, so a wrong number fails
        // the assertion instead of timing out.
        until("port B") { state.text.isNotEmpty() }
        assertEquals(monitor.getString(R.string.cmos_ultrasonic) + 200, state.text.toString())
    }

    /**
     * For each suit and language, the four help pictures must be the drawables named
     * instruct_<set>_0N_<suffix>, where the suffix is tc only for tc and en for every other
     * language.
     */
    @Test
    fun helpShowsTheSuitsFourPicturesInTheLanguage() {
        for ((type, lang, set) in listOf(Triple(0, "tc", "middle"), Triple(1, "fr", "double"))) {
            BlePhone.setUp(type)
            var language by Preference.string("com.miveria.base.LANGUAGE")
            language = lang
            val main = BlePhone.main()
            tap(main, R.id.iv_program)
            val page = next<ProgrammeActivity>(main)
            app(page).help("")
            val help = next<ProgramDetailsActivity>(page)
            val pager = help.findViewById<ViewPager>(R.id.view_page)
            val pictures = (0..3).map { i ->
                help.findViewById<SeekBar>(R.id.seekBar).progress = i
                // createdFromResId gives the drawable resource the picture was loaded from.
                shadowOf((pager.adapter as ProgramDetailsActivity.MyViewPagerAdapter).getPositionView(i).let { it as PhotoView }.drawable).createdFromResId
            }
            // For example, type 0 with tc wants instruct_middle_01_tc to instruct_middle_04_tc,
            // and type 1 with fr wants instruct_double_01_en to instruct_double_04_en.
            val want = (1..4).map { help.resources.getIdentifier("instruct_${set}_0${it}_${if (lang == "tc") "tc" else "en"}", "drawable", help.packageName) }
            assertEquals(want, pictures)
            // After the loop the counter reads the last page, with two spaces before the slash as
            // the app formats it.
            assertEquals("4  / 4", help.findViewById<TextView>(R.id.tv_number).text)
            leave(page)
        }
    }

    /**
     * Suit 5's page writes through FFE9. Connecting first writes f9 to check the model, and
     * replies reach the page through blueSendDataCallbackBLE.
     */
    @Test
    fun ble0xPageWritesToFfe9AndGetsNotifications() {
        BlePhone.setUp(5)
        // The reply e007 asserted below carries the first of these input values, 7.
        val kit = ProgrammingReplies.ble0x(Robot.ble0x("$P-01", 0x0A), intArrayOf(7, 0, 0, 0)).apply { advertise() }
        val main = BlePhone.main()
        tap(main, R.id.iv_program)
        val page = next<ProgrammeBle0xActivity>(main)
        val list = next<Activity>(page) // offline: the Ble0x device list opens first
        BlePhone.connect(list, kit)
        // Connecting writes f9 once, before the page can send anything.
        until("model checked") { kit.frames(FFE9) == listOf("f9") }
        leave(list)
        BlePhone.back(page)
        assertEquals("javascript:blueCallback(1)", js(page))
        val app = web(page).getJavascriptInterface("app") as ProgrammeBle0xActivity.JsInterface
        app.blueSend("""{"blueStr":"f0a50201","status":0}""")
        app.blueSend("""{"blueStr":"e0","status":0}""")
        until("input read") { js(page) == callback("e007", "blueSendDataCallbackBLE") }
        // F9: the write is acknowledged to the page, the kit's F9 answer is not passed on
        app.blueSend("""{"blueStr":"f9","status":0}""")
        until("f9 written") { kit.frames(FFE9).size == 4 }
        // The short wait gives a forwarded F9 answer time to arrive, so its absence is really
        // checked.
        settle(100)
        assertEquals(callback("f9", "blueSendDataCallbackBLE"), js(page))
        // FFE9 saw the connect check, the page's two writes and the page's f9, in that order.
        assertEquals(listOf("f9", "f0a50201", "e0", "f9"), kit.frames(FFE9))
        leave(page)
    }

    /**
     * The programme url gets a lang query. Suit 0 turns fr into en and keeps tc, while suit 4
     * keeps fr.
     */
    @Test
    fun pagesGetTheLanguageTheyKnow() {
        TestServer.fresh()
        var language by Preference.string("com.miveria.base.LANGUAGE")
        var suitType by Preference.int("suitType")
        val url = App.PROGRAMME_URL
        val loaded = listOf(0 to "fr", 0 to "tc", 4 to "fr").map { (type, lang) ->
            suitType = type
            language = lang
            val controller = Robolectric.buildActivity(ProgrammeActivity::class.java,
                Intent(RuntimeEnvironment.getApplication(), ProgrammeActivity::class.java).putExtra("url", url)).create()
            // create() is enough for the page to load its url; destroy releases each activity
            // before the next case runs.
            js(controller.get()).also { controller.destroy() }
        }
        assertEquals(listOf("$url?lang=en", "$url?lang=tc", "$url?lang=fr"), loaded)
    }

    @Test
    fun pagesCallOnlyWhatTheAppObjectOffersAndDefineItsCallbacks() {
        val assets = RuntimeEnvironment.getApplication().assets
        fun read(url: URI) = assets.open(url.path.removePrefix("/android_asset/")).bufferedReader().readText()
        fun offered(c: Class<*>) = c.methods.filter { it.isAnnotationPresent(JavascriptInterface::class.java) }.map { it.name }.toSet()
        val pages = mapOf(ProgrammeActivity.JsInterface::class.java to listOf(App.PROGRAMME_URL, App.PROGRAMME_URL_JV, App.PROGRAMME_URL_BOX, App.PROGRAMME_URL_DRAW),
            ProgrammeBle0xActivity.JsInterface::class.java to listOf(App.PROGRAMME_URL_BLE01, App.PROGRAMME_URL_BLE02))
        for ((iface, urls) in pages) for (url in urls.map(::URI)) {
            val html = read(url)
            // Script files named by src are resolved against the page url and appended, so calls
            // and definitions inside them count too.
            val text = html + Regex("""<script src="([^"]+)"""").findAll(html).joinToString("") { read(url.resolve(it.groupValues[1])) }
            val called = Regex("""app\.(\w+)\(""").findAll(text).map { it.groupValues[1] }.toSet()
            // The set difference lists calls the interface does not offer; an empty set means
            // every call is offered.
            assertEquals("$url calls", emptySet<String>(), called - offered(iface))
            for (f in listOf("blueCallback", "blueSendDataCallback", "blueSendDataCallbackAB", "blueSendDataCallbackBLE"))
                assertTrue("$url defines $f", "function $f(" in text)
        }
    }
}
