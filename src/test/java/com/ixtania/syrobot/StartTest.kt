/*
 * Drives a first app launch under Robolectric, from the launcher intent to a filled suit list. It
 * clears what earlier tests left through TestServer.fresh, checks that the launcher intent targets
 * SplashScreenActivity, and runs the main looper past the splash delay until the privacy dialog
 * shows. Accepting must start SuitListActivityNew and leave the isFirst preference true. The suit
 * screen is then built from that same intent, and the test polls until the server's suits are
 * stored in LitePal; Screens.print dumps each screen reached.
 */
package com.ixtania.syrobot

import android.content.Intent
import com.ixtania.syrobot.db.SuitInfo
import com.ixtania.syrobot.feature.splash.SplashScreenActivity
import com.ixtania.syrobot.feature.suit.view.SuitListActivityNew
import com.ixtania.syrobot.net.HttpClient
import com.ixtania.syrobot.util.common.Preference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.litepal.extension.findAll
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** Starts the app from its launcher intent, with the server stand-in running, and prints each screen it reaches. */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun firstLaunchShowsPrivacyDialogAndAcceptOpensSuitList() {
        // This must run before anything else touches HttpClient, because fresh points the one
        // retrofit instance at the test server's port.
        TestServer.fresh()
        println("[server] stand-in at " + HttpClient.baseUrl)
        // The delegate is read on each access, so the check after the accept click sees the value
        // written then, not the value at this line.
        val isFirst by Preference.boolean("isFirst")
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashScreenActivity::class.java.name, launch.component!!.className)
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java, launch).setup().get()
        Screens.print(splash)
        // This moves the paused main looper's clock on by 3.2 s, so work that the splash posts
        // with a delay within that span runs now.
        ShadowLooper.idleMainLooper(3200, java.util.concurrent.TimeUnit.MILLISECONDS)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        Screens.print(dialog.window!!.decorView, "PrivacyDialog")
        // in English only the single privacy link shows, not the Chinese link row
        assertTrue(dialog.findViewById<android.view.View>(R.id.tvGoto).isShown && dialog.findViewById<android.view.View>(R.id.llCnp).visibility == android.view.View.GONE)
        dialog.findViewById<android.view.View>(R.id.btn_accept).performClick()
        // This runs the work posted by the click, so the start of the next activity is recorded on
        // the splash's shadow.
        ShadowLooper.idleMainLooper()
        val next: Intent = shadowOf(splash).nextStartedActivity
        assertEquals(SuitListActivityNew::class.java.name, next.component!!.className)
        assertTrue(isFirst)
        val suits = Robolectric.buildActivity(SuitListActivityNew::class.java, next).setup().get()
        // Suits arrive on OkHttp threads; waitUntil idles the main looper between checks and gives
        // up after 10 s.
        waitUntil("suits from the stand-in") { LitePal.findAll<SuitInfo>().isNotEmpty() }
        Screens.print(suits)
    }
}
