/*
 * Opens SettingActivity from the suit list and checks its language, about and update tabs. After a
 * language is chosen, the test launches the restart intent itself, so later assertions see screens
 * built after the change; language is read straight from preferences. The update test waits for
 * the download and the install intent, then raises the installed version code and expects the
 * up-to-date toast.
 */
package com.ixtania.syrobot

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixtania.syrobot.BlePhone.next
import com.ixtania.syrobot.BlePhone.tap
import com.ixtania.syrobot.data.FileConfig
import com.ixtania.syrobot.feature.setting.LanguageListAdapter
import com.ixtania.syrobot.feature.setting.SettingActivity
import com.ixtania.syrobot.feature.splash.PrivacyWebActivity
import com.ixtania.syrobot.feature.suit.view.SuitListActivityNew
import com.ixtania.syrobot.util.common.Preference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.nio.file.Path

/** Language, about and app update: the Settings tabs, opened from the suit list's settings icon. */
@RunWith(RobolectricTestRunner::class)
class SettingTest {
    /**
     * A getter, so each use fetches the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The delegated preference is read on each access, so it reflects the value the settings
     * screen stored.
     */
    private val language by Preference.string("com.miveria.base.LANGUAGE")

    /**
     * The default intent opens the list fresh, and choose passes the restart intent instead.
     */
    private fun suitList(intent: Intent = Intent(app, SuitListActivityNew::class.java)) = BlePhone.open<SuitListActivityNew>(intent)

    private fun settings(from: Activity): SettingActivity {
        tap(from, R.id.iv_setting)
        return next(from)
    }

    private fun languageRows(settings: Activity) = settings.findViewById<RecyclerView>(R.id.recyclerView)

    /** Taps a language row; the task restarts at the suit list, which is opened with the intent built. */
    private fun choose(settings: SettingActivity, row: Int): SuitListActivityNew {
        tapItem(languageRows(settings), row)
        val restart = shadowOf(settings).nextStartedActivity
        // New task plus clear task discards the back stack, so the suit list becomes the only
        // activity left.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.flags)
        assertTrue(settings.isFinishing)
        // The test launches the restart intent itself, which is what the restart would do.
        return suitList(restart)
    }

    private fun startText(list: Activity) = list.findViewById<TextView>(R.id.btn_start).text.toString()

    @Test
    fun chineseRowStoresCnAndTheRestartedScreensSpeakChinese() {
        TestServer.fresh()
        val settings = settings(suitList())
        // There are eleven language rows. Row 0 stores cn and row 2 stores de, as the tests that
        // pick them assert.
        assertEquals(11, languageRows(settings).adapter!!.itemCount)
        val list = choose(settings, 0)
        assertEquals("cn", language)
        // The Chinese label on the restarted list proves the stored language reached the
        // resources.
        assertEquals("开始", startText(list))
        // every screen opened afterwards applies it: the settings show the row checked, and the About tab its Chinese block
        val again = settings(list)
        // single fails if no row or more than one row is checked.
        assertEquals("简体中文", (languageRows(again).adapter as LanguageListAdapter).data.single { it.checked }.languageName)
        tap(again, R.id.btn_about)
        assertEquals(View.VISIBLE, again.findViewById<View>(R.id.ll_cn_p).visibility)
        // In Chinese the About tab shows the ll_cn_p block and hides the agreement link.
        assertEquals(View.GONE, again.findViewById<View>(R.id.txtAgreement).visibility)
    }

    @Test
    fun languageWithoutTranslationFallsBackToTheDefaultStrings() {
        TestServer.fresh()
        val list = choose(settings(suitList()), 2)
        assertEquals("de", language)
        assertEquals("Start", startText(list))
    }

    @Test
    fun aboutShowsNameAndVersionAndOpensThePrivacyPage() {
        TestServer.fresh()
        val settings = settings(suitList())
        tap(settings, R.id.btn_about)
        // The label joins the app name and the version name.
        assertEquals("Syrobot 1.0.0", settings.findViewById<TextView>(R.id.tvAdoutVistion).text.toString())
        tap(settings, R.id.txtAgreement)
        val page = shadowOf(settings).nextStartedActivity
        assertEquals(PrivacyWebActivity::class.java.name, page.component!!.className)
        assertEquals(app.getString(R.string.privacy_url), page.getStringExtra("url"))
    }

    @Test
    fun newerAppVersionDownloadsToTheInstallerAndTheSameVersionSaysSo() {
        TestServer.fresh()
        // FileConfig keeps the folders of the JVM's first test; this test's storage is put there, as a phone's stays put,
        // so that the FileProvider's roots hold the download
        ShadowEnvironment.setExternalStoragePublicDirectory(Path.of(FileConfig.PATH_DOWNLOAD.substringBefore("/Android/")))
        val settings = settings(suitList())
        tap(settings, R.id.btn_version)
        tap(settings, R.id.btn_app_update) // the stand-in offers versionNum 2, the app is 1
        var install: Intent? = null
        // The install activity is started from the application context, so it is read from the
        // app's shadow rather than the settings screen's.
        waitUntil("install step") { install = shadowOf(app).nextStartedActivity; install != null }
        // The OTA progress dialog is the latest dialog and is still showing when the install step
        // starts.
        assertTrue(ShadowDialog.getLatestDialog().run { isShowing && findViewById<View>(R.id.otaProgress) != null })
        val apk = File(FileConfig.PATH_DOWNLOAD + "com.ixtania.syrobot_1.0.1.apk")
        // The saved file is compared in full with the served apk, proving the whole download was
        // written.
        assertEquals(File("stubs/server/data/files/app/app_2.apk").readText(), apk.readText())
        assertEquals(listOf(Intent.ACTION_VIEW, "application/vnd.android.package-archive", apk.name),
            listOf(install!!.action, install!!.type, install!!.data!!.lastPathSegment))
        // A versionCode of 2 makes the offered version no longer newer, so the second tap must
        // only show the hint.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionCode = 2
        Thread.sleep(850) // the button drops taps within 800 ms
        tap(settings, R.id.btn_app_update)
        waitUntil("up-to-date toast") { ShadowToast.getTextOfLatestToast() == app.getString(R.string.update_version_hint) }
    }
}
