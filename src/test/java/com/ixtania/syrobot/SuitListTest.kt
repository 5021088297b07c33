/*
 * Tests SuitListActivityNew against the test server. The server's suits replace the LitePal cache,
 * and picking a row stores suitType and suitId and loads its pictures. With the server stopped,
 * the cached suit still shows along with a network_error toast. A refused update dialog is not
 * offered again on resume, and the quit icon finishes every open screen. Each test begins with
 * TestServer.fresh, so preferences, LitePal tables and image files start empty, and NoKill
 * replaces Process.killProcess so that quitting ends in an exception instead of a dead process.
 */
package com.ixtania.syrobot

import android.Manifest
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixtania.syrobot.db.SuitInfo
import com.ixtania.syrobot.feature.drawbot.view.DrawBotModeSelectActivity
import com.ixtania.syrobot.feature.suit.view.AppUpdateDialog
import com.ixtania.syrobot.feature.suit.view.SuitListActivityNew
import com.ixtania.syrobot.feature.user.LoginActivity
import com.ixtania.syrobot.util.common.Preference
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.litepal.extension.findAll
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowProcess
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

/** Picking a suit (its banner and logo from the server), the new-version prompt, quitting. */
@RunWith(RobolectricTestRunner::class)
class SuitListTest {
    /**
     * These are read through the delegates at each access, so they show what the screen stored
     * during the test.
     */
    private val suitType by Preference.int("suitType")
    private val suitId by Preference.string("suitId")
    private val ignoreAppVersion by Preference.int("ignoreAppVersion")

    @Test
    fun serverSuitsReplaceTheCacheAndStartOpensTheChosenSuitsScreen() {
        TestServer.fresh()
        // This is saved before launch so the wait below can show that it is replaced: the expected
        // cacheIds are exactly 1001 to 1007, with no 9.
        SuitInfo().apply { name = "Old Kit"; cacheId = "9" }.save()
        val list = launch<SuitListActivityNew>()
        // The list comparison is ordered, so the rows must be stored as "1001" through "1007" in
        // that order.
        waitUntil("suits cached") { LitePal.findAll<SuitInfo>().map { it.cacheId } == (1001..1007).map { "$it" } }
        assertEquals("Hub Kit", list.findViewById<TextView>(R.id.tv_suit_name).text)

        tapItem(list.findViewById<RecyclerView>(R.id.rcv_suit), 4) // Draw Bot, after the header
        assertEquals(4, suitType)
        assertEquals("1004", suitId)
        for (id in listOf(R.id.iv_device, R.id.iv_suit_logo)) { // banner and logo, from the stand-in
            waitUntil("picture") { showsPicture(list.findViewById(id), "pics/suit.png") }
        }
        // With these granted, Start can go on without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT)
        // This moves the looper clock on by 1.1 s, so delayed work posted after the pick has run
        // before Start is tapped.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS)
        list.findViewById<View>(R.id.btn_start).performClick()
        waitStarted(DrawBotModeSelectActivity::class)
    }

    @Test
    fun withServerDownTheCachedSuitsShowWithNetworkError() {
        TestServer.fresh()
        SuitInfo().apply { type = 1; name = "Cached Kit"; cacheId = "77" }.save()
        // down restarts the server on the same port in a finally block, so a failed assertion here
        // does not leave later tests without a server.
        TestServer.down {
            val list = launch<SuitListActivityNew>()
            waitUntil("network_error toast") { ShadowToast.showedToast(list.getString(R.string.network_error)) }
            assertEquals("Cached Kit", list.findViewById<TextView>(R.id.tv_suit_name).text)
        }
    }

    @Test
    fun newerAppVersionIsOfferedUntilRefused() {
        TestServer.fresh()
        val controller = Robolectric.buildActivity(SuitListActivityNew::class.java).setup()
        // The dialog appears only after the server's reply is handled, hence polling instead of a
        // single idle.
        waitUntil("update dialog") { ShadowDialog.getLatestDialog() is AppUpdateDialog }
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.btn_not_to_use).performClick()
        assertFalse(dialog.isShowing)
        // Refusing records 2 in ignoreAppVersion, and the resume below is expected to honour it.
        assertEquals(2, ignoreAppVersion)
        // Next resume: the request runs at once, and its reply is handled by the idle below.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        try {
            controller.pause().resume()
            ShadowLooper.idleMainLooper()
        } finally {
            // Clearing this in finally gives later tests in the same sandbox the normal io
            // scheduler again.
            RxJavaPlugins.setIoSchedulerHandler(null)
        }
        // assertSame shows that no new dialog was created on resume, and the next line that the
        // old one stayed hidden.
        assertSame(dialog, ShadowDialog.getLatestDialog())
        assertFalse(dialog.isShowing)
    }

    /** The quit icon finishes every screen, then kills the process: here the kill throws, so the JVM lives on. */
    @Test
    @Config(shadows = [NoKill::class])
    fun quitFinishesEveryOpenScreen() {
        TestServer.fresh()
        var isFirst by Preference.boolean("isFirst")
        // This is written through the delegate before both screens are created, so each of them
        // starts with it true.
        isFirst = true
        val screens = listOf(launch<SuitListActivityNew>(), launch<LoginActivity>())
        // The click reaches the shadowed killProcess, whose exception is caught here, so the test
        // goes on to check the screens.
        assertThrows(NoKill.Killed::class.java) { screens[0].findViewById<View>(R.id.iv_add).performClick() }
        assertTrue(screens.all { it.isFinishing })
    }
}

/** Process.killProcess throws instead of returning, so the click never reaches exitProcess. */
@Implements(android.os.Process::class)
class NoKill : ShadowProcess() {
    /**
     * A type of its own lets assertThrows tell this exit apart from any other runtime error.
     */
    class Killed : RuntimeException()

    companion object {
        @JvmStatic @Implementation
        fun killProcess(pid: Int): Nothing = throw Killed() // Nothing: a JVM signature apart from the inherited one
    }
}
