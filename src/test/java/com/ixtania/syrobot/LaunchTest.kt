/*
 * Launches the app through its launcher intent into the splash screen, then waits until the suit
 * list starts, and checks what the launch did to App.userInfo. A signed-in session's user is
 * restored. An unknown token toasts "token invalid" and leaves userInfo null, yet the suit list
 * still opens.
 */
package com.ixtania.syrobot

import com.ixtania.syrobot.feature.splash.SplashScreenActivity
import com.ixtania.syrobot.feature.suit.view.SuitListActivityNew
import com.ixtania.syrobot.util.common.Preference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

/** A stored token is resumed at launch; a failed resume still opens the suit list. */
@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    /**
     * Backed by the app's Preference store, so assigning it here writes the same key the launch
     * reads.
     */
    private var token by Preference.string("token")
    private var isFirst by Preference.boolean("isFirst")

    private fun launchFromLauncher() {
        val app = RuntimeEnvironment.getApplication()
        launch<SplashScreenActivity>(app.packageManager.getLaunchIntentForPackage(app.packageName))
        // Runs main-looper work posted up to 3.2 s ahead before waiting for the suit list.
        ShadowLooper.idleMainLooper(3200, TimeUnit.MILLISECONDS)
        waitStarted(SuitListActivityNew::class)
    }

    @Test
    fun storedTokenResumesTheSession() {
        TestServer.fresh()
        val user = TestServer.signIn()
        // Cleared so the assert can only pass if the launch fills it in again.
        App.userInfo = null
        isFirst = true
        launchFromLauncher()
        assertEquals(user.userId, App.userInfo!!.userId)
    }

    @Test
    fun failedResumeToastsAndStillOpensSuitList() {
        TestServer.fresh()
        // After fresh(), the server has no session for this token.
        token = "ended-token"
        isFirst = true
        launchFromLauncher()
        assertTrue(ShadowToast.showedToast("token invalid"))
        assertNull(App.userInfo)
    }
}
